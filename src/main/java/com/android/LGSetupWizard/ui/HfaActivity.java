/*
 * Runs the handset-activation step of setup in one of three modes picked from the received action:
 * start, retry or error. In start mode it shows a working screen, sends the setup-complete
 * broadcast, listens for success, retry-screen and go-to-Wi-Fi broadcasts, marks activation as
 * configured and, when no SIM is present, checks again after 30 seconds. In retry mode it shows
 * Retry and Skip buttons, and error mode only logs. onCreate must set the view type before
 * building footer buttons and finding views, because both branch on it, and doHfa runs last
 * because it uses those views. Receivers and the timer are released in onDestroy.
 */
package com.android.LGSetupWizard.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.data.SetupConstant;
import com.android.LGSetupWizard.util.GMSInfo;
import com.android.LGSetupWizard.util.NetworkUtil;
import com.android.LGSetupWizard.util.SettingUtil;
import com.android.LGSetupWizard.util.SimInfo;
import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.template.ButtonFooterMixin;

public class HfaActivity extends BaseActivity {

    private static final String TAG = "[Setup]" + HfaActivity.class.getSimpleName();

    /**
     * Broadcast actions the three receivers filter on; each receiver also compares the action
     * before acting.
     */
    private static final String ACTION_HFA_SUCCESS = "com.lge.lgdmsclientspr.ACTIVATION_SCREEN_COMPLETE";
    private static final String ACTION_GO_TO_WIFI_SCREEN = "com.lge.setupwizard.CONNECT_TO_WIFI";
    private static final String ACTIVATION_SCREEN_DISPLAY = "android.intent.action.ACTIVATION_SCREEN_DISPLAY";

    /**
     * States of the hidden key sequence: 1 is the initial state, 2 follows volume up, and 3
     * follows volume up then volume down.
     */
    private static final int SKIP_ACTIVATION_STEP_1 = 1;
    private static final int SKIP_ACTIVATION_STEP_2 = 2;
    private static final int SKIP_ACTIVATION_STEP_3 = 3;

    private GlifLayout mRootView;
    private ImageView mHfaImg;
    private TextView mHfaText;
    private Button mLeftButton;
    private Button mRightButton;
    /**
     * Stays at the error type until setViewType runs, so every mode check made before then sees
     * the error mode.
     */
    private int mViewType = SetupConstant.VIEW_TYPE_HFA_ERROR;
    /**
     * Set on the first Skip tap and never cleared, so a quick second tap cannot send the skip
     * broadcast or navigate twice.
     */
    private boolean mIsSkipBtnClicked = false;

    //HFA broadcast listener
    private BroadcastReceiver mHfaSuccessReceiver = null;
    private BroadcastReceiver mHfaFailReceiver = null;
    private BroadcastReceiver mGoToWifiReceiver = null;

    //Skip flag for activation screen
    private int mActivationSkip = SKIP_ACTIVATION_STEP_1;

    //Count down time to check sim insertion
    private CountDownTimer mTimer;

    /**
     * String arguments passed to goNextPageWithSkip when leaving this screen.
     */
    private static final class HfaStart {
        private static final String GOTO_HFA_SUCCESS = "0";
        private static final String GOTO_HFA_SKIP = "1";
    }

    private static final class HfaSkip {
        private static final String GOTO_GOOGLE_FLOW = "0";
        private static final String GOTO_HFA_START = "1";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "[onCreate]");

        hideNavigationBar();

        // The view type must be known before setGoogleView and initViews, which both branch on it.
        setScreen();
        setViewType();
        setGoogleView();
        initViews();

        doHfa();
    }

    private void setScreen() {
        setContentView(R.layout.activity_hfa);
    }

    private void setViewType() {
        // Calling equals on the literal means a null action falls through to the error type
        // instead of throwing.
        if ("com.android.LGSetupWizard.START_HFA".equals(mReceivedAction)) {
            mViewType = SetupConstant.VIEW_TYPE_HFA_START;
        } else if ("com.android.LGSetupWizard.SKIP_HFA".equals(mReceivedAction)) {
            mViewType = SetupConstant.VIEW_TYPE_HFA_SKIP;
        } else {
            mViewType = SetupConstant.VIEW_TYPE_HFA_ERROR;
        }
    }

    private void setGoogleView() {
        // The null check means a repeated call neither adds a second set of footer buttons nor
        // looks up the root again.
        if (mRootView == null) {
            mRootView = findViewById(R.id.rootLayout);

            // The start screen gets no footer, so mLeftButton and mRightButton stay null there;
            // only the retry screen uses them.
            if (mViewType != SetupConstant.VIEW_TYPE_HFA_START) {
                final ButtonFooterMixin mixin = new ButtonFooterMixin(mRootView);
                // The single-space label is a placeholder; setRetryButton and setSkipButton set
                // the real text.
                mLeftButton = mixin.addButton(" ",
                        R.style.SuwGlifButton_Secondary);
                mixin.addSpace();
                mRightButton = mixin.addButton(" ",
                        R.style.SuwGlifButton_Primary);
            }
        }
    }

    private void initViews() {
        // In error mode mHfaImg and mHfaText stay null, and doHfa does nothing for that type, so
        // they are never dereferenced.
        if (mViewType == SetupConstant.VIEW_TYPE_HFA_ERROR) {
            Log.e(TAG, "[initViews] View type error");
        } else {
            mHfaImg = findViewById(R.id.hfa_image);
            mHfaText = findViewById(R.id.hfa_text);
        }
    }

    private void doHfa() {
        Log.e(TAG, "View Type = " + mViewType);
        if (mViewType != SetupConstant.VIEW_TYPE_HFA_ERROR) {
            switch (mViewType) {
                case SetupConstant.VIEW_TYPE_HFA_START:
                    // The working screen is shown first, then the start broadcast is sent, then
                    // the listeners for its outcome are registered.
                    setHfaWorkingScreen();
                    sendHfaBroadcast();
                    registerHfaSuccessListener();
                    registerHfaFailListener();
                    registerGoToWifiListener();
                    // Stores 1 as the configured value; the Skip button later overwrites it with
                    // 0.
                    SettingUtil.setHfaConfigured(this, 1);
                    // The timer only starts when the SIM is absent at this moment.
                    startCountDownTimer();
                    break;
                case SetupConstant.VIEW_TYPE_HFA_SKIP:
                    // No receiver is registered in retry mode, so these fields are still null on a
                    // fresh instance and the calls do nothing.
                    unregisterHfaSuccessListener();
                    unregisterHfaFailListener();
                    unregisterGoToWifiListener();
                    setHfaRetryScreen();
                    break;
                default:
                    Log.e(TAG, "View type error");
                    break;
            }
        }
    }

    private void setHfaWorkingScreen() {
        mHfaImg.setBackgroundResource(R.drawable.startup_image_sprint_01);
        mHfaText.setText(R.string.sp_msg_config_NORMAL);
    }

    private void setHfaRetryScreen() {
        mHfaImg.setBackgroundResource(R.drawable.startup_image_sprint_03);
        mHfaText.setText(R.string.sp_msg_config_fail_NORMAL);
        setRetryButton();
        setSkipButton();
    }

    private void setRetryButton() {
        mLeftButton.setVisibility(View.VISIBLE);
        mLeftButton.setText(R.string.activation_retry);
        mLeftButton.setContentDescription(getString(R.string.activation_retry));
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "[setRetryButton] Retry button clicked");
                // Retry leaves with HfaStart.GOTO_HFA_SKIP rather than returning to this screen
                // directly, and then closes this one.
                goNextPageWithSkip(HfaStart.GOTO_HFA_SKIP);
                finish();
            }
        });
    }

    private void setSkipButton() {
        mRightButton.setVisibility(View.VISIBLE);
        // When FRP verification is needed and there is no network, the right button reads as a
        // "no" choice and leads back; otherwise it is a plain Skip that goes forward.
        if (GMSInfo.isFrpVerificationNecessary()
                && !NetworkUtil.isNetworkConnected(this)) {
            mRightButton.setText(R.string.sp_setupwizard_no_network_no);
            mRightButton.setContentDescription(getString(R.string.sp_setupwizard_no_network_no));
        } else {
            mRightButton.setText(R.string.wizard_email_skip);
            mRightButton.setContentDescription(getString(R.string.wizard_email_skip));
        }
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsSkipBtnClicked) {
                    mIsSkipBtnClicked = true;
                    // Resets the configured value that start mode set to 1.
                    SettingUtil.setHfaConfigured(HfaActivity.this, 0);
                    Intent iSkip = new Intent("com.lge.lgdmsclientspr.ACTIVATION_SCREEN_SKIP");
                    // Also deliver to receivers of background apps
                    iSkip.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                    sendBroadcast(iSkip);
                    // The condition is checked again at tap time, so the action follows the
                    // current network state even if the label was chosen under a different one.
                    if (GMSInfo.isFrpVerificationNecessary()
                            && !NetworkUtil.isNetworkConnected(HfaActivity.this)) {
                        goPreviousPage();
                        Log.i(TAG, "[setSkipButton] Back to Wifi button clicked");
                    } else {
                        goNextPageWithSkip(HfaStart.GOTO_HFA_SUCCESS);
                        Log.i(TAG, "[setSkipButton] Skip button clicked");
                    }
                    finish();
                }
            }
        });
    }

    private void sendHfaBroadcast() {
        Intent iSetup = new Intent("lg.com.intent.action.ACTION_ACCESSIBILITY_SETUP_COMPLETE");
        iSetup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Also deliver to receivers of background apps
        iSetup.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        sendBroadcast(iSetup);
        Log.d(TAG, "[sendHfaBroadcast] Start Hfa");
    }

    private void registerHfaSuccessListener() {
        if (mHfaSuccessReceiver == null) {
            mHfaSuccessReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The filter admits only this action, so the comparison is an extra guard
                    // before leaving for the success page.
                    if (intent.getAction().equals(ACTION_HFA_SUCCESS)) {
                        Log.i(TAG, "[registerHfaSuccessListener] : Go to Hfa Success Screen");

                        goToHfaSuccess();
                    }
                }
            };

            IntentFilter iFilter = new IntentFilter(ACTION_HFA_SUCCESS);
            registerReceiver(mHfaSuccessReceiver, iFilter);
        }
    }

    /**
     * The field is not cleared after unregistering, so a second call throws
     * IllegalArgumentException, which is caught. For example, goToHfaSuccess unregisters the
     * success receiver, then onDestroy tries again and only logs.
     */
    private void unregisterHfaSuccessListener() {
        if (mHfaSuccessReceiver != null) {
            try {
                unregisterReceiver(mHfaSuccessReceiver);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "[unregisterHfaSuccessListener] : Receiver not registered");
            }
        }
    }

    private void registerHfaFailListener() {
        if (mHfaFailReceiver == null) {
            mHfaFailReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // This action does not mean success; it sends start mode on to the retry path
                    // through skipHfa.
                    if (intent.getAction().equals(ACTIVATION_SCREEN_DISPLAY)) {
                        Log.i(TAG, "[registerHfaFailListener] : Go to Hfa Retry Screen");

                        skipHfa();
                    }
                }
            };

            IntentFilter iFilter = new IntentFilter(ACTIVATION_SCREEN_DISPLAY);
            registerReceiver(mHfaFailReceiver, iFilter);
        }
    }

    private void unregisterHfaFailListener() {
        if (mHfaFailReceiver != null) {
            try {
                unregisterReceiver(mHfaFailReceiver);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "[unregisterHfaFailListener] : Receiver not registered");
            }
        }
    }

    private void registerGoToWifiListener() {
        if (mGoToWifiReceiver == null) {
            mGoToWifiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ACTION_GO_TO_WIFI_SCREEN)) {
                        Log.i(TAG, "[registerGoToWifiListener] : Go to WiFi Screen");

                        // Navigates back and closes this screen while the receiver is still
                        // registered; onDestroy then unregisters it.
                        goPreviousPage();
                        finish();
                    }
                }
            };

            IntentFilter iFilter = new IntentFilter(ACTION_GO_TO_WIFI_SCREEN);
            registerReceiver(mGoToWifiReceiver, iFilter);
        }
    }

    private void unregisterGoToWifiListener() {
        if (mGoToWifiReceiver != null) {
            try {
                unregisterReceiver(mGoToWifiReceiver);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "[unregisterGoToWifiListener] : Receiver not registered");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true when a case breaks without setting it, so the key is consumed. Volume and
        // back keys on the retry screen end up here.
        boolean isHandled = true;
        // Cases fall through when not on the HFA start screen
        switch (keyCode) {
            // Without a break, this case falls into the volume-down case, then the back case. On
            // the retry screen it ends at the back case's break. On the error screen it reaches
            // default and super.
            case KeyEvent.KEYCODE_VOLUME_UP:
                Log.i(TAG, "[onKeyDown] Volume Up Key");
                if (mViewType == SetupConstant.VIEW_TYPE_HFA_START) {
                    isHandled = doKeyVolumeUp();
                    break;
                }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.i(TAG, "[onKeyDown] Volume Down Key");
                if (mViewType == SetupConstant.VIEW_TYPE_HFA_START) {
                    isHandled = doKeyVolumeDown();
                    break;
                }
            case KeyEvent.KEYCODE_BACK:
                Log.i(TAG, "[onKeyDown] Back Key");
                if (mViewType == SetupConstant.VIEW_TYPE_HFA_SKIP) {
                    break;
                } else if (mViewType == SetupConstant.VIEW_TYPE_HFA_START) {
                    isHandled = doKeyBack();
                    break;
                }
            // Any other key on the start screen resets the hidden sequence, so the three keys must
            // be pressed one after another.
            default:
                if (mViewType == SetupConstant.VIEW_TYPE_HFA_START) {
                    mActivationSkip = SKIP_ACTIVATION_STEP_1;
                }
                isHandled = super.onKeyDown(keyCode, event);
                break;
        }

        return isHandled;
    }

    // Hidden skip sequence: volume up, volume down, then volume up or back
    private boolean doKeyVolumeUp() {
        // Completes the sequence from step 3. From any other step it moves to step 2. For example,
        // up, up, down, up gives 2, 2, 3, then skips.
        if (mActivationSkip == SKIP_ACTIVATION_STEP_3) {
            skipHfa();
        } else {
            mActivationSkip = SKIP_ACTIVATION_STEP_2;
        }

        return true;
    }

    private boolean doKeyVolumeDown() {
        // Only volume up followed by volume down advances the sequence. A volume-down press from
        // step 1 or 3 starts it over.
        if (mActivationSkip == SKIP_ACTIVATION_STEP_2) {
            mActivationSkip = SKIP_ACTIVATION_STEP_3;
        } else {
            mActivationSkip = SKIP_ACTIVATION_STEP_1;
        }

        return true;
    }

    private boolean doKeyBack() {
        if (mActivationSkip == SKIP_ACTIVATION_STEP_3) {
            skipHfa();
        } else {
            mActivationSkip = SKIP_ACTIVATION_STEP_1;
        }

        // Returns false so this method does not consume the back event, even when it triggers a
        // skip.
        return false;
    }

    private void goToHfaSuccess() {
        // Acts only in start mode, so a late success broadcast cannot move any other mode forward.
        if (mViewType == SetupConstant.VIEW_TYPE_HFA_START) {
            unregisterHfaSuccessListener();

            goNextPageWithSkip(HfaStart.GOTO_HFA_SUCCESS);
            Log.d(TAG, "[goToHfaSuccess]");
            finish();
        }
    }

    private void skipHfa() {
        if (mViewType == SetupConstant.VIEW_TYPE_HFA_START) {
            // The fail receiver, the hidden key sequence and the no-SIM dialog all leave through
            // this call with HfaSkip.GOTO_HFA_START.
            goNextPageWithSkip(HfaSkip.GOTO_HFA_START);
            Log.d(TAG, "[skipHfa]");
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(TAG, "[onResume]");
        // Hidden again on every resume as well as in onCreate, so returning to the screen keeps
        // the navigation bar hidden.
        hideNavigationBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "[onDestroy]");
        unregisterHfaSuccessListener();
        unregisterHfaFailListener();
        unregisterGoToWifiListener();
        // Cancelling here stops onFinish from showing the no-SIM dialog after the activity is
        // destroyed.
        cancelCountDownTimer();
    }

    private void startCountDownTimer() {
        if (SimInfo.getSIMState(this) == TelephonyManager.SIM_STATE_ABSENT) {
            // Cancels any earlier timer before mTimer is replaced, so only one check can be
            // pending.
            cancelCountDownTimer();

            Log.d(TAG, "[startCountDownTimer]");
            // Runs for 30,000 ms and ticks every 10,000 ms. The ticks do nothing, so the SIM state
            // is checked only once, at 30 seconds.
            mTimer = new CountDownTimer(30 * 1000, 10 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // A SIM inserted during the wait lets activation go on.
                    if (SimInfo.getSIMState(HfaActivity.this) == TelephonyManager.SIM_STATE_ABSENT) {
                        showNoSimDialog();
                    }
                }
            };

            mTimer.start();
        }
    }

    private void cancelCountDownTimer() {
        Log.d(TAG, "[cancelCountDownTimer] " + mTimer);
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void showNoSimDialog() {
        Log.d(TAG, "[showNoSimDialog]");
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.sp_Note_NORMAL);
        dialog.setMessage(R.string.sp_insert_SIM_popup);
        // Tapping OK or cancelling the dialog both lead to skipHfa, so the user cannot stay on the
        // start screen without a SIM.
        dialog.setPositiveButton(getString(R.string.sp_ok_SHORT),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        skipHfa();
                    }
                });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                skipHfa();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Only logs, so the system back press does not close this screen; leaving happens through
        // the buttons, receivers or the key sequence.
        Log.i(TAG, "Back button clicked");
    }
}
