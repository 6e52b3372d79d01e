/*
 * Runs the first screen of the setup wizard. It picks a layout by user, operator and device flags,
 * wires the language, accessibility, emergency-call and next buttons, and sends the user on to a
 * page code chosen by country, operator and device checks. An incoming skip-pre-setup action, or
 * CommonUtil.isAFWProvisioned returning true on resume, bypasses the screen and jumps straight to
 * a later page. Lifecycle callbacks switch NFC values and the UI flag, and start or stop an
 * SPR-only voice prompt that a static MediaPlayer and a CountDownTimer repeat. Touch input feeds a
 * tap detector that can divert to QR provisioning, and a locale popup waits on SIM state before
 * dismissing itself.
 */
package com.android.LGSetupWizard.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemProperties;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.helper.ConsecutiveTapsDetector;
import com.android.LGSetupWizard.helper.GoogleRoundSearchWidgetHelper;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.NetworkUtil;
import com.android.LGSetupWizard.util.PackageUtil;
import com.android.LGSetupWizard.util.SettingUtil;
import com.android.LGSetupWizard.util.SimInfo;
import com.android.LGSetupWizard.util.StatusBarUtil;
import com.android.LGSetupWizard.util.TargetInfo;
import com.lge.app.LocalePickerEx;
import com.lge.os.Build;

import java.util.Locale;

/**
 * Welcome page activity; BaseActivity supplies mReceivedAction, mSharedPref, mSetupData and
 * goNextPage, which the flows below depend on.
 */
public class WelcomeActivity extends BaseActivity {
    private static final String TAG = "[Setup]" + WelcomeActivity.class.getSimpleName();
    /**
     * Extra key read from the SIM state broadcast; the receiver compares its value with
     * INTENT_VALUE_ICC_LOADED to decide when the locale popup is no longer needed.
     */
    private static final String INTENT_KEY_ICC_STATE = "ss";
    private static final String INTENT_VALUE_ICC_LOADED = "LOADED";

    private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    private TelephonyManager mTelephonyManager;

    private static final String ACCESSIBILITY_PACKAGE = "com.android.settingsaccessibility";
    private static final String ACCESSIBILITY_SCREEN = "com.android.settingsaccessibility.SettingsAccessibilityActivity";
    private static final String WIFI_MODEL_ACCESSIBILITY_PACKAGE = "com.android.settings";
    private static final String WIFI_MODEL_ACCESSIBILITY_SCREEN = "com.android.settings.AccessibilityActivity";
    private static final String NATIVE_ACCESSIBILITY_PACKAGE = "com.android.settings";
    private static final String NATIVE_ACCESSIBILITY_SCREEN = "com.android.settings.Settings$AccessibilitySettingsActivity";

    private static final String EXTRA_FIELD_ACCESSIBILITY = "where_are_you_from";
    private static final String EXTRA_VALUE_ACCESSIBILITY = "from_startup_wizard";
    private static final String BOSNIA_MCC = "218";

    /**
     * When onCreate sees this action, the screen shows nothing and forwards at once to the GDPR
     * selection or EULA page.
     */
    private static final String ACTION_SKIP_PRE_SETUP = "com.android.LGSetupWizard.SKIP_PRE_SETUP";
    private ImageButton mNextBtn;
    private ConsecutiveTapsDetector mConsecutiveTapsDetector;
    private ConsecutiveTapsDetector.QRProvisioningListener mQRCodeListener;
    private GoogleRoundSearchWidgetHelper mSearchWidgetHelper;

    /**
     * Registered only when the locale popup is shown, so onDestroy must null-check before
     * unregistering.
     */
    private BroadcastReceiver mSimStateChangeReceiver = null;
    private AlertDialog mLocaleDialog;

    private boolean mIsSignatureModel = false;
    /**
     * Set on the first next-button click so that repeated taps before finish() takes effect cannot
     * call doNext twice.
     */
    private boolean mIsNextBtnClicked = false;

    private static final String GOTO_EULA = "12";
    private static final String GOTO_USIM_WARNING = "1";
    private static final String GOTO_ACTIVATION = "1";
    private static final String GOTO_WIFI_SETTINGS = "0";
    private static final String GOTO_GDPR_SELECT = "11";
    private boolean mIsAFWProvisioned = false;

    /**
     * Static, so one player is shared across instances; stopTalkbackSound stops, releases and
     * nulls it, and setTalkbackSound creates a fresh one on every resume.
     */
    private static MediaPlayer sMediaPlayer;
    private CountDownTimer mTimer;
    /**
     * True while the prompt is playing; the timer checks it so it never starts a second playback
     * over a running one, and the completion listener clears it.
     */
    private boolean mIsStartTTS = false;
    /**
     * Sampled each time setCountDownTimer runs, so a TalkBack change takes effect at the next
     * timer cycle rather than immediately.
     */
    boolean mIsEnableTalkBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "[onCreate]");

        // Post-provisioning entry: none of the UI, listeners or detector are set up on this path,
        // which is why onDestroy's cleanup steps all tolerate null or unset state.
        if (ACTION_SKIP_PRE_SETUP.equals(mReceivedAction)) {
            Log.i(TAG, "[onCreate] Post Provisioning process");

            if (CommonUtil.isGDPRModel()) {
                goNextPage(GOTO_GDPR_SELECT);
            } else {
                goNextPage(GOTO_EULA);
            }
            finish();
        } else {
            // initData must run before setButtons and the locale popup, because both use
            // mTelephonyManager and the signature flag it fills in.
            initData();
            setStatusBar();
            hideActionBar();
            hideNavigationBar();
            setScreen();
            setBackground();
            setButtons();
            stopBootAnimation();

            setLocalePopupForLatinAmerica();
            stopTalkbackSound();

            // Runs only on the normal path, after the layout and buttons exist.
            CommonUtil.sendDoProvisionIntent(this);
            bindGoogleRoundSearchWidget();
            setSignatureTheme();
        }
    }

    private void initData() {
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mIsSignatureModel = CommonUtil.isSignatureDevice();

        // A tap sequence recognized by the detector ends this page and opens QR code provisioning
        // instead of the normal next flow.
        mQRCodeListener = new ConsecutiveTapsDetector.QRProvisioningListener() {
            @Override
            public void onStart() {
                Log.i(TAG, "[mQRCodeListener] Go to QR Code Provisioning page");

                goNextPage(Common_Flow.GOTO_QR_CODE_PROVISIONING);
                WelcomeActivity.this.finish();
            }
        };

        mConsecutiveTapsDetector = new ConsecutiveTapsDetector(this, mQRCodeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "[onResume]");
        // Checked on every resume, not just at creation, so a provisioning that completes while
        // the screen is paused is picked up when it returns.
        mIsAFWProvisioned = CommonUtil.isAFWProvisioned(this);
        if (mIsAFWProvisioned) {
            Log.i(TAG, "[onResume] AFW Provisioned");
            goNextPage(Common_Flow.GOTO_NFC_PROVISIONING_FINISHED);
            finish();
        } else {
            hideNavigationBar();
            // Resume and pause pass different values to SettingUtil.setNFCEnable, so the NFC
            // setting follows whether this page is in the foreground.
            SettingUtil.setNFCEnable(this, 33);
            // Clears any partial tap count so taps made before leaving the page cannot combine
            // with new ones to trigger QR provisioning.
            mConsecutiveTapsDetector.resetCount();
            CommonUtil.setConeUI(this, true);
            setTalkbackSound();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        Log.i(TAG, "[onConfigurationChanged]");
        super.onConfigurationChanged(newConfiguration);
        if (hasWindowFocus()) {
            hideNavigationBar();
        }
        // Re-inflating also rebuilds the next button listener, but mIsNextBtnClicked keeps its
        // value across the change.
        setScreen();
        setBackground();
        setButtons();
        setSignatureTheme();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "[onPause]");
        // Paired with the setConeUI(true) call in onResume so the flag is only on while the page
        // is visible.
        CommonUtil.setConeUI(this, false);
        stopTalkbackSound();
        SettingUtil.setNFCEnable(this, 31);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "[onDestroy]");

        // The receiver exists only when setLocalePopupForLatinAmerica showed its popup; clearing
        // the field afterwards keeps a second call from unregistering twice.
        if (mSimStateChangeReceiver != null) {
            unregisterReceiver(mSimStateChangeReceiver);
            mSimStateChangeReceiver = null;
        }
        dismissLatinLanguagePopup();
        unbindGoogleRoundSearchWidget();
    }

    private void setStatusBar() {
        // Lets the layout draw behind the status bar while keeping insets stable when system bars
        // show or hide.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    private void setScreen() {
        // The second-user check wins over the operator check, so a DCM device in a secondary user
        // still gets the multi-user layout.
        if (SettingUtil.isSecondUser()) {
            setContentView(R.layout.activity_welcome_multi_user);
        } else if ("DCM".equalsIgnoreCase(TargetInfo.sOperator)) {
            setContentView(R.layout.activity_welcome_dcm);
        } else {
            setContentView(R.layout.activity_welcome);
        }
    }

    private void setBackground() {
        LinearLayout mainScreen = findViewById(R.id.main_screen);
        // The brand_dsny property is combined with the DCM operator below; on other operators it
        // has no effect on the background.
        boolean isDisney = SystemProperties.getBoolean("ro.product.brand_dsny", false);

        // Any failure here, such as a layout without main_screen or welcome_text, is logged and
        // the layout's own background is kept.
        try {
            if ("DCM".equals(TargetInfo.sOperator) && isDisney) {
                mainScreen.setBackgroundResource(R.drawable.startup_image_bg_disney);
                TextView tv = findViewById(R.id.welcome_text);
                tv.setTextAppearance(this, R.style.welcome_disney_text_view_style);
            } else if (CommonUtil.isGiovanna()) {
                mainScreen.setBackgroundResource(R.drawable.startup_image_bg_giovanna);
            } else if (mIsSignatureModel) {
                mainScreen.setBackgroundColor(getResources().getColor(R.color.signature_welcome_background, getTheme()));
            }
        } catch(Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void setButtons() {
        setLanguageButton();
        setAccessibilityButton();
        setEmergencyCallButton();
        setNextButton();
    }

    private void setLanguageButton() {
        // Both views must exist in the current layout; otherwise the button is left without text
        // or a listener.
        LinearLayout languageBtn = findViewById(R.id.language_button);
        TextView languageTxt = findViewById(R.id.language_text);
        if (languageBtn != null && languageTxt != null) {
            String locale = getLocaleText();
            // Capitalizes only the first character, e.g. "español (España)" becomes "Español
            // (España)"; results of length 0 or 1 keep the layout's default text.
            if (locale != null && locale.length() > 1) {
                locale = Character.toUpperCase(locale.charAt(0)) + locale.substring(1);
                languageTxt.setText(locale);
            }
            languageBtn.setOnClickListener(mLanguageBtnListener);

            ImageView arrowImage = findViewById(R.id.language_arrow);
            if (arrowImage != null) {
                if (CommonUtil.isRTLMode(this)) {
                    Drawable rtlImage = CommonUtil.getRTLImage(this, R.drawable.ic_startupwizard_welcome_arrow, Color.WHITE);
                    arrowImage.setImageDrawable(rtlImage);
                }
                arrowImage.setOnClickListener(mLanguageBtnListener);
            }
        }
    }

    /**
     * The arrow image and the language row share this listener, so tapping either opens the locale
     * picker.
     */
    private View.OnClickListener mLanguageBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(TAG, "Language Button Clicked");
            CommonUtil.notifyUserFirstTouch(WelcomeActivity.this);
            Intent intent = new Intent("com.android.LGSetupWizard.LOCALE_PICKER");
            startActivity(intent);
        }
    };

    private String getLocaleText() {
        // Reads the configured locale and two system properties plus the SIM MCC, then picks a
        // display label by the first matching rule below.
        Locale locale = getResources().getConfiguration().locale;
        String countryCode = SystemProperties.get("ril.temp.countrycodeforoneimage");
        String iccRegionalId = SystemProperties.get("persist.sys.iccid-mcc");
        String mcc = SimInfo.getMccCode(this);
        String languageText = "";

        Log.i(TAG, "[getLocaleText] locale = " + locale.toString() + ", mcc = " + mcc + ", iccRegionalId = " +
              iccRegionalId + ", countryCode = " + countryCode);
        String defaultLang = Locale.getDefault().getLanguage();
        Log.d(TAG, "Default Language : " + defaultLang);

        // Bosnian carrier labels take priority; if the MNC and locale pair does not match,
        // getBosnianLocale returns "" and the normal rules below still apply.
        if (BOSNIA_MCC.equals(mcc)) {
            languageText = getBosnianLocale(locale.toString());
            if (!"".equals(languageText)) {
                Log.d(TAG, "Bosnian Language");
                return languageText;
            }
        }

        // For example a display name "English (United States)" becomes "English" after the
        // parenthetical is cut.
        if ("KR".equalsIgnoreCase(TargetInfo.sCountry)) {
            languageText = locale.getDisplayName(locale);
            languageText = removeCountryNameFromLocale(languageText);
        } else if ("ar".equals(defaultLang) || "fa".equals(defaultLang) || "de".equals(defaultLang) ||
                      "in".equals(defaultLang) || "ro_RO".equals(locale.toString())) {
            // These languages, and the ro_RO locale, show only the language name with no country
            // part.
            languageText = locale.getDisplayLanguage(locale);
        } else if ("es".equals(defaultLang) && SystemProperties.getBoolean("persist.sys.cust.latamspanish", false)) {
            // Display name is rendered in the default locale because the no-argument
            // getDisplayName is used, not in latamSpanish itself.
            Locale latamSpanish = new Locale("es", "419");
            languageText = latamSpanish.getDisplayName();
        } else if (!countryCode.equals("294") && !iccRegionalId.equals("294") &&
                     "mk_MK".equals(locale.toString())) {
            // Applies only when neither the country-code property nor the ICC MCC property equals
            // "294"; if either does, mk_MK falls through to the last rule and uses its display
            // name.
            languageText = "FYROM";
        } else if ("my_MM".equals(locale.toString())) {
            // Both Burmese locales get fixed literal labels that carry the encoding name in
            // parentheses instead of the platform display name.
            languageText = "\u1019\u103c\u1014\u103a\u1019\u102c (Unicode)";
        } else if ("my_ZG".equals(locale.toString())) {
            languageText = "\u103b\u1019\u1014\u1039\u1019\u102c (Zawgyi)";
        } else {
            languageText = locale.getDisplayName(locale);
        }
        Log.d(TAG, "languageText = " + languageText);
        return languageText;
    }

    /**
     * Returns a fixed English label only when the SIM MNC and the current locale form one of three
     * pairs; e.g. MNC "05" with sr_RS gives the Serbian label, while MNC "05" with hr_HR gives "".
     */
    private String getBosnianLocale(String locale) {
        String languageText = "";
        String mnc = SimInfo.getMncCode(this);

        // The first comparison is written constant-first; the later branches call equals on mnc
        // itself.
        if ("03".equals(mnc) && "hr_HR".equals(locale)) {
            languageText = "Croatian (Bosnia and Herzegovina)";
        } else if (mnc.equals("05") && "sr_RS".equals(locale)) {
            languageText = "Serbian (Bosnia and Herzegovina)";
        } else if (mnc.equals("90") && "bs_BA".equals(locale)) {
            languageText = "Bosnian (Bosnia and Herzegovina)";
        }

        return languageText;
    }

    /**
     * Cuts from one character before the first "(", removing the space too: in "English (United
     * States)" the index is 8, so substring(0, 7) is "English".
     */
    private String removeCountryNameFromLocale(String str) {
        if (str != null) {
            int index = str.indexOf("(");
            if (index != -1) {
                str = str.substring(0, index - 1);
            }
        }
        return str;
    }

    private void setAccessibilityButton() {
        LinearLayout accessibilityBtn = findViewById(R.id.accessibility_button);
        // On DCM the accessibility row is left without a listener.
        if (accessibilityBtn != null && ! "DCM".equalsIgnoreCase(TargetInfo.sOperator)) {
            accessibilityBtn.setOnClickListener(mAccessibilityBtnListener);
            ImageView arrowImage = findViewById(R.id.accessibility_arrow);
            if (arrowImage != null) {
                if (CommonUtil.isRTLMode(this)) {
                    Drawable rtlImage = CommonUtil.getRTLImage(this, R.drawable.ic_startupwizard_welcome_arrow, Color.WHITE);
                    arrowImage.setImageDrawable(rtlImage);
                }
                arrowImage.setOnClickListener(mAccessibilityBtnListener);
            }
        }
    }

    private View.OnClickListener mAccessibilityBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonUtil.notifyUserFirstTouch(WelcomeActivity.this);

            // Once the user has ticked the skip box, the popup is bypassed and the settings screen
            // opens directly.
            if (mSharedPref.getIsAccessibilityPopupSkip()) {
                Log.d(TAG, "[setAccessibilityButton] Skip AccessibilityPopup");
                jumpToAccessibilityScreen();
            } else {
                Log.d(TAG, "[setAccessibilityButton] Show AccessibilityPopup");
                showAccessibilityPopup();
            }
        }
    };

    private void jumpToAccessibilityScreen() {
        Intent intent = new Intent();
        // Chooses the target by availability: the dedicated accessibility package if installed,
        // else the Wi-Fi-only settings screen, else the stock settings screen.
        if (PackageUtil.isPackageExist(this, ACCESSIBILITY_PACKAGE)) {
            Log.d(TAG, "[jumpToAccessibilityScreen] Jump to Normal Accessibility Screen");
            intent.setClassName(ACCESSIBILITY_PACKAGE, ACCESSIBILITY_SCREEN);
        } else if (NetworkUtil.isWifiOnly(this)) {
            Log.d(TAG, "[jumpToAccessibilityScreen] Jump to WiFi only Accessibility screen");
            intent.setClassName(WIFI_MODEL_ACCESSIBILITY_PACKAGE, WIFI_MODEL_ACCESSIBILITY_SCREEN);
        } else {
            Log.d(TAG, "[jumpToAccessibilityScreen] Jump to Native Accessibility screen");
            intent.setClassName(NATIVE_ACCESSIBILITY_PACKAGE, NATIVE_ACCESSIBILITY_SCREEN);
        }
        // The same extra is added for all three targets so the opened screen can tell it was
        // launched from setup.
        intent.putExtra(EXTRA_FIELD_ACCESSIBILITY, EXTRA_VALUE_ACCESSIBILITY);
        startActivity(intent);
    }

    private void showAccessibilityPopup() {
        AlertDialog.Builder accessibilityPopup = new AlertDialog.Builder(this);
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_accessibility, null);

        // The box itself only logs; its state is read when the positive button is pressed.
        final CheckBox skipPopup = popupView.findViewById(R.id.skip_popup_chkbox);
        skipPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Accessibility popup skip checkbox clicked");
            }
        });

        accessibilityPopup.setView(popupView);
        accessibilityPopup.setTitle(R.string.accessibility_settings_title);
        accessibilityPopup.setNegativeButton(getResources().getString(R.string.wizard_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "[showAccessibilityPopup] Accessibility popup doesn't skip clicked");
                dialog.dismiss();
            }
        });

        accessibilityPopup.setPositiveButton(getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "[showAccessibilityPopup] Accessibility popup skip clicked");

                // The skip preference is saved only on the positive button, so ticking the box and
                // cancelling leaves the popup enabled.
                if (skipPopup.isChecked()) {
                    mSharedPref.setIsAccessibilityPopupSkip(true);
                }
                jumpToAccessibilityScreen();
                dialog.dismiss();
            }
        });

        // Repeats the skip check so the dialog is never shown once the preference is set, even if
        // this method is reached another way.
        if (!mSharedPref.getIsAccessibilityPopupSkip()) {
            accessibilityPopup.show();
        }
    }

    private void setEmergencyCallButton() {
        Button emergencyBtn = findViewById(R.id.emergency_call_button);
        if (emergencyBtn != null) {
            // When emergency calls are not supported the button is hidden and gets no listener.
            if (!CommonUtil.isEmergencyCallSupported(this)) {
                emergencyBtn.setVisibility(View.GONE);
            } else {
                emergencyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.notifyUserFirstTouch(WelcomeActivity.this);
                        // A non-idle call state, ringing or off-hook, sends the user back to the
                        // ongoing call instead of opening a new dialer.
                        int callstate = mTelephonyManager.getCallState();
                        if (callstate != TelephonyManager.CALL_STATE_IDLE) {
                            Log.d(TAG, "Move to emergency in call page");
                            WelcomeActivity.this.resumeCall();
                        } else {
                            Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
                            intent.setClassName("com.android.phone", "com.android.phone.EmergencyDialer");
                            startActivity(intent);
                        }
                    }
                });

            }

        }
    }

    private void resumeCall() {
        // Passes false so the in-call screen opens without the dialpad; a null manager means
        // nothing happens.
        TelecomManager telecomMgr = (TelecomManager) this.getSystemService(Context.TELECOM_SERVICE);
        if (telecomMgr != null) {
            telecomMgr.showInCallScreen(false);
        }
    }

    private void setNextButton() {
        mNextBtn = findViewById(R.id.next_button);
        if (mNextBtn != null) {
            setArrowImage();
            mNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "[setNextButton] onClick " + TargetInfo.sOperator);
                    CommonUtil.notifyUserFirstTouch(WelcomeActivity.this);
                    Intent appmanagerIntent = new Intent("com.lge.setupwizard.ACTION_START_DELETE_APK");
                    sendStickyBroadcast(appmanagerIntent);
                    // The sticky broadcast above is sent on every click, but only the first click
                    // moves on and finishes the page.
                    if(!mIsNextBtnClicked) {
                        mIsNextBtnClicked = true;
                        doNext();
                        finish();
                    }
                }

                // Precedence matters: for example a KR device with LGUI release 8 and a notch
                // skips the Korea branch and goes to the full vision mode page.
                private void doNext() {
                    int version = Build.LGUI_VERSION.RELEASE;
                    Log.i(TAG, "UI Version = " + version);

                    // The Korea personalization page needs both the KR country and LGUI release 9
                    // or later.
                    if ("KR".equalsIgnoreCase(TargetInfo.sCountry) && version >= 9) {
                        goNextPage(Korea_Flow.GOTO_PERSONALIZE_DEVICE);
                    } else if (StatusBarUtil.isSupportNotch()) {
                        goNextPage(Common_Flow.GOTO_SELECT_FULL_VISION_MODE);
                    } else if (CommonUtil.showUSIMWarning(WelcomeActivity.this)) {
                        goNextPage(GOTO_USIM_WARNING);
                    } else if ("USC".equals(TargetInfo.sOperator)) {
                        doUSCFlow();
                    } else if ("CCT".equals(TargetInfo.sOperator) ||
                             "CHT".equals(TargetInfo.sOperator)) {
                        doCCTFlow();
                    } else if ("TMO".equals(TargetInfo.sOperator)) {
                        goNextPage(TMO_Flow.GOTO_GOOGLE_FLOW);
                    } else if ("MPCS".equals(TargetInfo.sOperator)) {
                        goNextPage(Common_Flow.GOTO_GOOGLE_FLOW);
                    } else {
                        goNextPage(GOTO_WIFI_SETTINGS);
                    }
                    // Runs after the target page is chosen, so the SPR voice prompt does not
                    // continue over the next screen.
                    stopTalkbackSound();
                }
            });
        }
    }

    private void setArrowImage() {
        boolean isDisney = SystemProperties.getBoolean("ro.product.brand_dsny", false);

        // Same priority order as setBackground; each branch clears the button background so only
        // the drawable shows.
        if ("DCM".equals(TargetInfo.sOperator) && isDisney) {
            if (CommonUtil.isRTLMode(this)) {
                Drawable rtlImage = CommonUtil.getRTLImage(this, R.drawable.btn_startupwizard_next_disney, CommonUtil.NO_TINT_EFFECT);
                mNextBtn.setBackground(null);
                mNextBtn.setImageDrawable(rtlImage);

            } else {
                mNextBtn.setBackground(null);
                mNextBtn.setImageResource(R.drawable.btn_startupwizard_next_disney);

            }
        } else if (CommonUtil.isGiovanna()) {
            if (CommonUtil.isRTLMode(this)) {
                Drawable rtlImage = CommonUtil.getRTLImage(this, R.drawable.btn_startupwizard_next_giovanna, CommonUtil.NO_TINT_EFFECT);
                mNextBtn.setBackground(null);
                mNextBtn.setImageDrawable(rtlImage);

            } else {
                mNextBtn.setBackground(null);
                mNextBtn.setImageResource(R.drawable.btn_startupwizard_next_giovanna);
            }
        } else if (mIsSignatureModel) {
            if (CommonUtil.isRTLMode(this)) {
                Drawable rtlImage = CommonUtil.getRTLImage(this, R.drawable.btn_startupwizard_next_signature, CommonUtil.NO_TINT_EFFECT);
                mNextBtn.setBackground(null);
                mNextBtn.setImageDrawable(rtlImage);
            } else {
                mNextBtn.setBackground(null);
                mNextBtn.setImageResource(R.drawable.btn_startupwizard_next_signature);
            }
        } else if (CommonUtil.isRTLMode(this)) {
            // Default styling changes only in right-to-left mode; in left-to-right the layout's
            // own next image is kept.
            Drawable rtlImage = CommonUtil.getRTLImage(this, R.drawable.btn_startupwizard_next, CommonUtil.NO_TINT_EFFECT);
            mNextBtn.setBackground(null);
            mNextBtn.setImageDrawable(rtlImage);
        }
    }

    private void doUSCFlow() {
        // Activation is skipped when it has already completed, for a secondary user, or on a USA
        // open model.
        if ((mSetupData.getActivationComplete()) || (SettingUtil.isSecondUser()) ||
              TargetInfo.isUSAOpenModel()) {
            goNextPage(GOTO_WIFI_SETTINGS);
        } else {
            goNextPage(GOTO_ACTIVATION);
        }
    }

    private void doCCTFlow() {
        // Unlike the USC flow, there is no open-model exception here, and CCTFlow codes are used
        // instead of the top-level ones.
        if (mSetupData.getActivationComplete() || SettingUtil.isSecondUser()) {
            goNextPage(CCTFlow.GOTO_WIFI_SETTINGS);
        } else {
            goNextPage(CCTFlow.GOTO_ACTIVATION);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Starts as true so that a touch swallowed before boot completes counts as handled.
        boolean ret = true;

        // Only finger-up events are counted, so one tap counts once; secondary users never reach
        // QR provisioning this way.
        if (ev.getAction() == MotionEvent.ACTION_UP && !SettingUtil.isSecondUser()) {
            mConsecutiveTapsDetector.onTouchEvent(ev);
        }

        // Until the boot-completed property is "1", touches are logged and consumed, never
        // reaching the views, though the tap detector above still sees them.
        if (!SystemProperties.get("sys.boot_completed").equals("1")) {
            CommonUtil.printTouchLog(ev);
        } else {
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }

    private void stopBootAnimation() {
        // On DCM the boot animation is not stopped from this page.
        if (!"DCM".equalsIgnoreCase(TargetInfo.sOperator)) {
            CommonUtil.stopBootAnimation();
        }
    }

    private void setLocalePopupForLatinAmerica() {
        if (SystemProperties.getBoolean("persist.sys.cust.langselect", false) &&
              mSetupData.getLocalePopupNeeded()) {
            // The popup requires the langselect property and the setup data flag, plus a SIM that
            // is not ready and no language saved yet in persist.sys.locale.nosim.
            int simState = mTelephonyManager.getSimState();
            // USIM state check and will show language selection popup if there is no selected language
            if (TelephonyManager.SIM_STATE_READY != simState &&
                  TextUtils.isEmpty(SystemProperties.get("persist.sys.locale.nosim", ""))) {
                showLocalePopupForLatinAmerica();
                // The receiver lives until onDestroy; once the SIM reports LOADED it closes the
                // popup and clears the flag so later launches skip it.
                IntentFilter filter = new IntentFilter(ACTION_SIM_STATE_CHANGED);
                mSimStateChangeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String stateExtra = intent.getStringExtra(INTENT_KEY_ICC_STATE);
                        Log.i(TAG, "[setLocalePopupForLatinAmerica] stateExtra = " + stateExtra);
                        // Any other SIM state, or a missing extra, leaves the popup open.
                        if (stateExtra != null && INTENT_VALUE_ICC_LOADED.equals(stateExtra)) {
                            dismissLatinLanguagePopup();
                            mSetupData.setLocalePopupNeeded(false);
                        }
                    }
                };
                registerReceiver(mSimStateChangeReceiver, filter);
            }
        }
    }

    private void showLocalePopupForLatinAmerica() {
        Log.i(TAG, "[showLocalePopupForLatinAmerica]");
        // Guards against stacking a second dialog if one is already showing.
        if (mLocaleDialog == null || !mLocaleDialog.isShowing()) {
            Locale locale = new Locale("pt");
            String localePortuguese = locale.getDisplayName(locale);
            locale = new Locale("es");
            String localeSpanish = locale.getDisplayName(locale);

            // An empty display name would make charAt(0) throw; in that case the popup is not
            // shown at all.
            try {
                localePortuguese = Character.toUpperCase(localePortuguese.charAt(0)) + localePortuguese.substring(1);
                localeSpanish = Character.toUpperCase(localeSpanish.charAt(0)) + localeSpanish.substring(1);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "IndexOutOfBoundsException occured !!");
                return;
            }

            AlertDialog.Builder builder = getLatinAmericaLocalePopup(localePortuguese, localeSpanish);
            if (builder != null) {
                mLocaleDialog = builder.create();
                // Together with setCancelable(false) in the builder, the user must pick one of the
                // two languages or wait for the SIM to load.
                mLocaleDialog.setCanceledOnTouchOutside(false);
                mLocaleDialog.show();
                mLocaleDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
    }

    private AlertDialog.Builder getLatinAmericaLocalePopup(String localePt, String localeEs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Back presses cannot close this dialog.
        builder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.popup_locale_setting_for_latin_america, null);
        builder.setView(dialogView);

        Button espanolButton = dialogView.findViewById(R.id.espanol_btn);
        espanolButton.setText(localeEs);
        espanolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The country comes from ro.product.locale.defcountry, falling back to "AR" when
                // unset.
                Locale locale = new Locale("es", SystemProperties.get("ro.product.locale.defcountry", "AR"));
                setLocalePopupButtonAttr(locale);
                Log.i(TAG, "[espanolButton] Select Spanish (ES) Language");
                dismissLatinLanguagePopup();
            }
        });
        Button portuguesButton = dialogView.findViewById(R.id.portugues_btn);
        portuguesButton.setText(localePt);
        portuguesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Portuguese is always paired with the BR country.
                Locale locale = new Locale("pt", "BR");
                setLocalePopupButtonAttr(locale);
                Log.i(TAG, "[portuguesButton] Select Portuguese (PT) Language");
                dismissLatinLanguagePopup();
            }
        });

        return builder;
    }

    private void setLocalePopupButtonAttr(Locale locale) {
        // Saving the chosen locale string, e.g. "pt_BR", fills the property that
        // setLocalePopupForLatinAmerica checks, so the popup is not offered again.
        SystemProperties.set("persist.sys.locale.nosim", locale.toString());
        LocalePickerEx.updateLocale(locale);
        CommonUtil.notifyUserFirstTouch(WelcomeActivity.this);
        mSetupData.setLocalePopupNeeded(false);
    }

    private void dismissLatinLanguagePopup() {
        // Safe to call when the dialog was never created, as in onDestroy or when the SIM receiver
        // fires after a choice was made.
        if (mLocaleDialog != null && mLocaleDialog.isShowing()) {
            mLocaleDialog.dismiss();
        }
    }

    /**
     * Overridden with an empty body so the back key does nothing on this page.
     */
    @Override
    public void onBackPressed() {
        // Do not use backkey at welcomepage
    }

    private void bindGoogleRoundSearchWidget() {
        // The helper is created and bound only when ro.lge.round_search_widget is "1"; the unbind
        // path checks the same property.
        if (SystemProperties.get("ro.lge.round_search_widget").equals("1")) {
            Log.i(TAG, "[bindGoogleRoundSearchWidget] This model supports Google Round Search Widget");
            mSearchWidgetHelper = new GoogleRoundSearchWidgetHelper(getApplicationContext());
            mSearchWidgetHelper.bindService();
        }
    }

    private void unbindGoogleRoundSearchWidget() {
        if (SystemProperties.get("ro.lge.round_search_widget").equals("1")) {
            // The null check covers a destroy that happens before binding ran, such as the
            // skip-pre-setup path.
            if (mSearchWidgetHelper != null) {
                mSearchWidgetHelper.unbindService();
            }
        }
    }

    private void setTalkbackSound() {
        if ("SPR".equalsIgnoreCase(TargetInfo.sOperator)) {
            // A new player is created on each resume; onPause calls stopTalkbackSound, which
            // releases it first.
            sMediaPlayer = MediaPlayer.create(this, R.raw.accessibility_setup_tts);
            setCountDownTimer();
            setRepeatTTS();
        }
    }

    private void stopTalkbackSound() {
        if ("SPR".equalsIgnoreCase(TargetInfo.sOperator)) {
            Log.d(TAG, "[stopTalkbackSound] stop media file play");

            // Stopping resets mIsStartTTS so the next resume can start playback again.
            if (sMediaPlayer != null) {
                Log.d(TAG, "[stopTalkbackSound] mp != null");
                sMediaPlayer.stop();
                sMediaPlayer.release();
                sMediaPlayer = null;
                mIsStartTTS = false;
            }
            if (mTimer != null) {
                Log.d(TAG, "[stopTalkbackSound] timer != null");
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    public void setCountDownTimer() {
        Log.d(TAG, "[CountDownTimer_set] start");
        mIsEnableTalkBack = CommonUtil.isTalkbackServiceEnabled(this);
        // A 5000 ms countdown with 1000 ms ticks; only the finish matters, so the prompt begins
        // about five seconds after the timer starts.
        mTimer = new CountDownTimer(5000L,
                                    1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Do nothing
            }
            @Override
            public void onFinish() {
                // Plays only if the player still exists, nothing is already playing and TalkBack
                // was off when the timer was created.
                if(sMediaPlayer != null && !mIsStartTTS && !mIsEnableTalkBack) {
                    sMediaPlayer.start();
                    mIsStartTTS = true;
                }
            }
        };
        mTimer.start();
    }

    private void setRepeatTTS() {
        Log.d(TAG, "[setRepeatTTS] mIsStartTTS = " + mIsStartTTS);
        if (sMediaPlayer != null) {
            // Each completion arms a new five-second timer, so the prompt repeats every playback
            // plus five seconds until stopTalkbackSound runs.
            sMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mIsStartTTS = false;
                    setCountDownTimer();
                }
            });
        }
    }

    private void setSignatureTheme() {
        // Colors are applied only to views present in the current layout; onConfigurationChanged
        // calls this again after re-inflating.
        if (mIsSignatureModel) {
            Log.i(TAG, "[setSignatureTheme]");
            TextView tempText = findViewById(R.id.welcome_text);
            if (tempText != null) {
                setTextColorForSignatureTheme(tempText);
            }
            tempText = findViewById(R.id.language_text);
            if (tempText != null) {
                setTextColorForSignatureTheme(tempText);
            }
            tempText = findViewById(R.id.accessibility_text);
            if (tempText != null) {
                setTextColorForSignatureTheme(tempText);
            }
            Button tempBtn = findViewById(R.id.emergency_call_button);
            if (tempBtn != null) {
               setTextColorForSignatureTheme(tempBtn);
            }
            // The second-user layout has extra description and hyphen views that also need the
            // signature color.
            if (SettingUtil.isSecondUser()) {
                setSignatureThemeForSecondUser();
            }
        }
    }

    private void setSignatureThemeForSecondUser() {
        Log.i(TAG, "[setSignatureThemeForSecondUser]");
        TextView tempText = findViewById(R.id.desc_1);
        if (tempText != null) {
            setTextColorForSignatureTheme(tempText);
        }
        tempText = findViewById(R.id.desc_2);
        if (tempText != null) {
            setTextColorForSignatureTheme(tempText);
        }
        tempText = findViewById(R.id.desc_3);
        if (tempText != null) {
            setTextColorForSignatureTheme(tempText);
        }
        tempText = findViewById(R.id.hypen_one);
        if (tempText != null) {
            setTextColorForSignatureTheme(tempText);
        }
        tempText = findViewById(R.id.hypen_two);
        if (tempText != null) {
            setTextColorForSignatureTheme(tempText);
        }
    }

    /**
     * Both overloads read signature_text_color with the current theme; the Button overload is
     * chosen for the emergency button.
     */
    private void setTextColorForSignatureTheme(TextView text) {
        text.setTextColor(getResources().getColor(R.color.signature_text_color, getTheme()));
    }

    private void setTextColorForSignatureTheme(Button button) {
        button.setTextColor(getResources().getColor(R.color.signature_text_color, getTheme()));
    }

    /**
     * Page codes passed to goNextPage; identical strings appear in several holders, such as "0"
     * and "1", so the constant name rather than its value tells which page a call means.
     */
    private static final class Common_Flow {
        private static final String GOTO_QR_CODE_PROVISIONING = "2";
        private static final String GOTO_NFC_PROVISIONING_FINISHED = "3";
        private static final String GOTO_GOOGLE_FLOW = "4";
        private static final String GOTO_SELECT_FULL_VISION_MODE = "100";
    }

    /**
     * Used only when the country is KR and the LGUI release is at least 9.
     */
    private static final class Korea_Flow {
        private static final String GOTO_PERSONALIZE_DEVICE = "101";
    }

    /**
     * Codes for the CCT and CHT operator flow, chosen by doCCTFlow from activation state and user
     * type.
     */
    private static final class CCTFlow {
        private static final String GOTO_ACTIVATION= "0";
        private static final String GOTO_WIFI_SETTINGS = "1";
    }

    /**
     * Used for the TMO operator in doNext, while MPCS uses Common_Flow.GOTO_GOOGLE_FLOW instead.
     */
    private static final class TMO_Flow {
        private static final String GOTO_GOOGLE_FLOW = "0";
    }
}
