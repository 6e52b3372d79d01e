/*
 * Shows a consent screen for a security and privacy service, with a switch that enables the accept
 * button, and with bold runs and a tappable terms link both marked by braces in string resources.
 * On creation it binds, through the application context, to a remote registration service whose
 * binder is stored in mService when it connects. Skip calls the service on the UI thread, while
 * accept sends the registration from a worker thread; both then move to the next page and finish.
 * The binding is released by whichever of these calls or onDestroy reaches unbindService first,
 * and the synchronized flag makes later calls no-ops.
 */
package com.android.LGSetupWizard.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.util.SimInfo;
import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.template.ButtonFooterMixin;
import com.mcafee.verizonoobe.aidl.IVZWMMSOOBERegistration;

import java.util.List;

public class SecurityAndPrivacyActivity extends BaseActivity {
    private static final String TAG = "[Setup]" + SecurityAndPrivacyActivity.class.getSimpleName();

    /**
     * Braces mark the text to style in the string resources; the REG_ forms are escaped because
     * replaceFirst takes a regular expression, where a bare brace is a quantifier.
     */
    private static final String DELIMITER_START = "{";
    private static final String REG_DELIMITER_START = "\\{";
    private static final String DELIMITER_END = "}";
    private static final String REG_DELIMITER_END = "\\}";

    private static final String ACTION_TERMS_OF_SECURITY_AND_PRIVACY =
            "com.lge.LGSetupView.TERMS_OF_SECURITY_AND_PRIVACY";

    private GlifLayout mRootView;
    private Button mSkipBtn;
    private Button mAcceptBtn;
    private TextView mAcceptText;

    /**
     * Phone number read in initData and sent under the MSISDN key when registering.
     */
    private String mMDN = "";

    IVZWMMSOOBERegistration mService = null;
    /**
     * True only after bindService reported success, so unbindService never unbinds a connection
     * that was not registered; reset to false once unbound.
     */
    private boolean mIsServiceBinding = false;

    private boolean mSkipBtnClicked = false;
    private boolean mAcceptBtnClicked = false;

    /**
     * Until the service connects, or after it disconnects, mService is null, so the service calls
     * in skipRegistration and the worker thread throw and their catch blocks log it.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "VSP Service connected");
            mService = IVZWMMSOOBERegistration.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "VSP Service disconnected");
            mService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "[onCreate]");

        initData();
        // Bound before the layout is built; the connection arrives asynchronously, so the buttons
        // can be tapped before mService is set.
        bindService();
        setScreen();
        setView();
        setAcceptText();
        setTermsLinkText();
        setButton();
    }

    private void initData() {
        TelephonyManager telephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mMDN = telephonyMgr.getLine1Number();
    }

    private void setScreen() {
        setContentView(R.layout.activity_security_and_privacy);
    }

    private void setView() {
        // Builds the footer once: skip as secondary, a space, then accept as primary; mAcceptText
        // is looked up outside the guard.
        if (mRootView == null) {
            mRootView = findViewById(R.id.rootLayout);
            ButtonFooterMixin buttonFooter = new ButtonFooterMixin(mRootView);
            mSkipBtn = buttonFooter.addButton(
                    getString(R.string.wizard_email_skip), R.style.SuwGlifButton_Secondary);
            mSkipBtn.setContentDescription(
                    getString(R.string.wizard_email_skip));
            buttonFooter.addSpace();
            mAcceptBtn = buttonFooter.addButton(
                    getString(R.string.sp_accept_normal), R.style.SuwGlifButton_Primary);
            mAcceptBtn.setContentDescription(
                    getString(R.string.sp_accept_normal));
        }

        mAcceptText = findViewById(R.id.accept_text);
    }

    private void setAcceptText() {
        String acceptText = getString(R.string.vzw_snp_2_modified);

        // Worked example with "A{bb}C{dd}E": start is 1, and end is the position of the first
        // closing brace minus one, 4 - 1 = 3, which is already the end of "bb" once the opening
        // brace is removed.
        int start = getStartIndexOfDelimiter(acceptText, DELIMITER_START);
        int end = getEndIndexOfDelimiter(acceptText, DELIMITER_END);

        // Swapping keeps setSpan from getting an end before its start, which happens when the
        // closing brace comes first, or is missing and clamps to 0.
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }

        Log.i(TAG, "[setAcceptText] before text = " + acceptText);
        Log.d(TAG, "[setAcceptText] start index : " + start + ", end index : " + end);

        // Only the first pair is removed here, leaving "AbbC{dd}E" in the example, so the second
        // pair is measured on text that already lacks the first pair's braces.
        acceptText = acceptText.replaceFirst(REG_DELIMITER_START, "");
        acceptText = acceptText.replaceFirst(REG_DELIMITER_END, "");

        Log.i(TAG, "[setAcceptText] after text = " + acceptText);

        // To set two bold string
        int start2 = getStartIndexOfDelimiter(acceptText, DELIMITER_START);
        int end2 = getEndIndexOfDelimiter(acceptText, DELIMITER_END);

        // In the example the second search gives 4 and 7 - 1 = 6, which is exactly "dd" in the
        // final "AbbCddE"; the swap handles the same reversed or missing case as above.
        if (start2 > end2) {
            int temp = start2;
            start2 = end2;
            end2 = temp;
        }

        Log.d(TAG, "[setAcceptText] start index 2 : " + start2 + ", end index 2 : " + end2);

        // Every remaining brace is removed, so a third pair would disappear without being bolded;
        // with no braces at all, both spans collapse to 0..0 and nothing is bold.
        acceptText = acceptText.replace(DELIMITER_START, "");
        acceptText = acceptText.replace(DELIMITER_END, "");

        SpannableString spanText = new SpannableString(acceptText);
        spanText.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new StyleSpan(Typeface.BOLD), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mAcceptText.setText(spanText);
    }

    private void setTermsLinkText() {
        String originalText = getString(R.string.vzw_snp_4);

        // Same index rule with a single pair: "Read {terms} now" gives start 5 and end 11 - 1 =
        // 10, which covers "terms" in "Read terms now".
        int start = getStartIndexOfDelimiter(originalText, DELIMITER_START);
        int end = getEndIndexOfDelimiter(originalText, DELIMITER_END);

        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }

        Log.i(TAG, "[setTermsLinkText] start index : " + start + ", end index : " + end);

        // start index & end index already match the text without delimiters
        String newText = originalText.replace(DELIMITER_START, "");
        newText = newText.replace(DELIMITER_END, "");
        SpannableString ss = new SpannableString(newText);

        // Tapping the marked run opens the terms page; updateDrawState keeps the default link
        // paint but turns its underline off.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.i(TAG, "Terms Link Clicked");

                showTermsOfSecurityAndPrivacy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Link color
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
        // Colours the link run with the app's main colour from resources.
        ss.setSpan(fcs, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Underline
        ss.setSpan(new UnderlineSpan(), start, end, 0);

        TextView textView = findViewById(R.id.link_text);
        textView.setText(ss);
        // LinkMovementMethod routes taps on the TextView to the ClickableSpan; the transparent
        // highlight hides the colour drawn while the link is pressed.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    private void showTermsOfSecurityAndPrivacy() {
        // Names the component in a separate package directly, so the result does not depend on
        // which apps handle the action.
        Intent intent = new Intent(ACTION_TERMS_OF_SECURITY_AND_PRIVACY);
        intent.setClassName(
                "com.lge.LGSetupView", "com.lge.LGSetupView.WebViewActivity");

        startActivity(intent);
    }

    private void setButton() {
        setSwitchButton();
        setSkipButton();
        setAcceptButton();
    }

    private void setSwitchButton() {
        Switch consentSwitch = findViewById(R.id.switch_btn);
        // Enables or disables the accept button and its text together with the switch; the state
        // before the first toggle comes from the layout.
        consentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Log.i(TAG, "Switch button is On");
                    mAcceptBtn.setEnabled(true);
                    mAcceptText.setEnabled(true);
                } else {
                    Log.i(TAG, "Switch button is Off");
                    mAcceptBtn.setEnabled(false);
                    mAcceptText.setEnabled(false);
                }
            }
        });
    }

    private void setSkipButton() {
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "[setSkipButton] Click Skip button");

                // The first tap sends the skip once, and later taps before finish do nothing;
                // accept has its own flag.
                if (!mSkipBtnClicked) {
                    mSkipBtnClicked = true;

                    // Runs on the UI thread before moving on; any failure, including no connection
                    // yet, is caught inside, so navigation still happens.
                    skipRegistration();
                    goNextPage();
                    finish();
                }
            }
        });
    }

    private void setAcceptButton() {
        mAcceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "[setAcceptButton] Click Accept button");

                if (!mAcceptBtnClicked) {
                    mAcceptBtnClicked = true;

                    // Returns as soon as the worker thread starts, so navigation and finish
                    // proceed without waiting for the remote call.
                    initiateRegistration();
                    goNextPage();
                    finish();
                }
            }
        });
    }

    private void bindService() {
        try {
            // Looks up the service by action within one package; the intent is then resolved to a
            // concrete component before binding.
            Intent intent = new Intent("com.mcafee.oobe.aidl.VerizonOOBEService");
            intent.setPackage("com.securityandprivacy.android.verizon.vms");

            intent = convertImplicitIntentToExplicitIntent(intent, this);

            // Null means resolution found zero or several services; then no bind is tried and the
            // flag stays false.
            if (intent != null) {
                Log.i(TAG, "[bindService] Service Intent = " + intent.toString());
                // Bound on the application context, which unbindService also uses, because a
                // connection must be unbound on the context that bound it; BIND_AUTO_CREATE starts
                // the service if needed.
                mIsServiceBinding = getApplicationContext().bindService(
                        intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }

        if (!mIsServiceBinding) {
            Log.e(TAG, "[bindService] Fail to bind service");
        }
    }

    /**
     * Returns a copy of the intent with its component set, or null unless exactly one service
     * matches; e.g. two matches give null, as do none.
     */
    private Intent convertImplicitIntentToExplicitIntent(Intent implicitIntent, Context context) {
        Intent explicitIntent = null;

        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentServices(implicitIntent, 0);

        if (resolveInfoList != null) {
            int size = resolveInfoList.size();

            Log.i(TAG, "resolveInfoList.size() = " + size);

            if (size != 1) {
                Log.e(TAG, "[convertImplicitIntentToExplicitIntent] Resolve Info List Size Error");
            } else {
                ResolveInfo resolveInfo = resolveInfoList.get(0);
                ComponentName component = new ComponentName(resolveInfo.serviceInfo.packageName,
                        resolveInfo.serviceInfo.name);

                explicitIntent = new Intent(implicitIntent);
                explicitIntent.setComponent(component);
                Log.i(TAG,
                        "[convertImplicitIntentToExplicitIntent] Explicit Intent = "
                                + explicitIntent.toString());
            }
        } else {
            Log.e(TAG, "[convertImplicitIntentToExplicitIntent] Resolve Info List is Null");
        }

        return explicitIntent;
    }

    /**
     * Synchronized because the worker thread and onDestroy on the main thread can both call it;
     * the flag reset makes every call after the first a no-op.
     */
    private synchronized void unbindService() {
        if (mIsServiceBinding) {
            getApplicationContext().unbindService(mServiceConnection);
        }

        mIsServiceBinding = false;
    }

    private void skipRegistration() {
        try {
            // Sends an empty bundle, unlike the SIM-absent path in initiateRegistration, which
            // still includes MSISDN.
            mService.skipRegistration(new Bundle());
            unbindService();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
    }

    private void initiateRegistration() {
        Thread registrationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle regBundle = new Bundle();
                    regBundle.putString("MSISDN", mMDN);

                    // skipRegistration is used for Absent SIM case
                    if (SimInfo.getSIMState(SecurityAndPrivacyActivity.this) == TelephonyManager.SIM_STATE_ABSENT) {
                        Log.e(TAG, "SIM Card absent , Skip Registration for VSP");
                        mService.skipRegistration(regBundle);
                    } else {
                        Log.i(TAG, "SIM Card inserted. Initiate Registration for VSP");
                        mService.initiateRegistration(regBundle);
                    }
                    // Reached only when the remote call succeeds; if it throws, the binding is
                    // left for onDestroy to release.
                    unbindService();
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });

        registrationThread.start();
    }

    /**
     * Returns the first position of the delimiter, clamped to 0..length-1; not found gives 0.
     */
    private int getStartIndexOfDelimiter(String text, String delimiter) {
        int index = text.indexOf(delimiter);

        if (index < 0) {
            index = 0;
        } else if (index > text.length() - 1) {
            index = text.length() - 1;
        }

        return index;
    }

    /**
     * Returns the delimiter position minus one, which is the exclusive span end once the opening
     * brace before it is removed; not found, or a delimiter at index 0, gives 0.
     */
    private int getEndIndexOfDelimiter(String text, String delimiter) {
        int index = text.indexOf(delimiter) - 1;

        if (index < 0) {
            index = 0;
        } else if (index > text.length() - 1) {
            index = text.length() - 1;
        }

        return index;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");

        // Releases the binding if neither skip nor the registration thread has done so already.
        unbindService();
    }
}
