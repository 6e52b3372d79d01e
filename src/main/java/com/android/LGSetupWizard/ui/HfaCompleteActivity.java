/*
 * Runs two checks side by side and shows a spinner, then a done or clear icon, for each one. The
 * first is cellular data: a network callback posts CHECK_DATA_CONNECTION,
 * CheckNetworkConnectivityTask sets mDataState, and UPDATE_DATA_ICON redraws the icon. The second
 * is a text message to the device's own number: a polling thread waits until service, SIM and line
 * number are ready, then the main-thread handler registers receivers and sends the text; an
 * ACTION_SMS_SUCCESS broadcast marks success. A 33-second timeout fails any check still pending
 * and sets mIsTimeOut, which blocks all later results. The timeout is cancelled once both states
 * are final, and the Next button leaves the screen.
 */
package com.android.LGSetupWizard.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.data.SetupConstant;
import com.android.LGSetupWizard.task.CheckNetworkConnectivityTask;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.GMSInfo;
import com.android.LGSetupWizard.util.NetworkUtil;
import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.template.ButtonFooterMixin;

public class HfaCompleteActivity extends BaseActivity {

    private static final String TAG = "[Setup]" + HfaCompleteActivity.class.getSimpleName();
    private Handler mHandler;
    private ConnectivityManager mConnectivityManager;
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    private ImageView mNetworkConnectionIcon;
    private ImageView mMessageIcon;
    private Button mNextButton;
    private RelativeLayout mCallBtn;
    private TelephonyManager mTelephony;
    private ServiceState mServiceState;
    /**
     * Set on the first Next tap so later taps are ignored while the activity finishes.
     */
    private boolean mIsNextBtnClicked = false;
    private ProgressBar mNetworkConnectionSpinner;
    private ProgressBar mMessageSpinner;
    /**
     * Both receivers stay null until first registered; the register methods use that null check to
     * register each one only once, even across retries.
     */
    private BroadcastReceiver mSMSSuccessReceiver = null;
    private BroadcastReceiver mSMSRetryReceiver = null;
    private GlifLayout mRootView;
    /**
     * Replaced by a new thread on each retry, and onDestroy interrupts only the latest one.
     */
    private Thread mSmsCheckThread;
    /**
     * Written by isPhoneNumberReady on the polling thread and read by sendSelfMessage on the main
     * thread.
     */
    private String mPhoneNumber;

    /**
     * mDataState holds NETWORK_* values, mSMSState holds MESSAGE_* values.
     */
    private int mDataState = NETWORK_CHECKING_NOW;
    private int mSMSState = MESSAGE_CHECKING_NOW;
    /**
     * Set only by the timeout runnable and never reset; the polling loop, both receivers and the
     * data listener check it to drop late results.
     */
    private boolean mIsTimeOut = false;
    private Handler mTimeOutHandler;

    /**
     * Counts retries after a failed send; with SMS_RETRY_MAX_COUNT of 7 it stops at 7, so at most
     * eight sends are made.
     */
    private int mSMSRetryCurCnt = 0;

   /**
     * goNextPage value for the Google setup wizard
     */
    private static final String GOTO_GOOGLE_SUW = "0";
    /**
     * goNextPage value for the Wi-Fi settings
     */
    private static final String GOTO_WIFI_SETTINGS = "1";

    /**
     * Handler message codes; together with the UPDATE_ and RETRY_ codes they use 1 to 6 with no
     * overlap, while the MESSAGE_ and NETWORK_ constants are state values that reuse 1 to 3 in
     * their own fields.
     */
    private static final int CHECK_DATA_CONNECTION = 1;
    private static final int CHECK_SELF_SMS = 2;

    private static final int MESSAGE_CHECKING_NOW = 1;
    private static final int MESSAGE_SUCCESS = 2;
    private static final int MESSAGE_FAIL = 3;

    private static final int UPDATE_DATA_ICON = 3;
    private static final int UPDATE_SMS_ICON = 4;
    private static final int UPDATE_ALL_ICON = 5;

    private static final int RETRY_SELF_SMS = 6;

    private static final int NETWORK_CHECKING_NOW = 1;
    private static final int NETWORK_CONNECTED = 2;
    private static final int NETWORK_DISCONNECTED = 3;

    /**
     * ACTION_SMS_SEND is wrapped in the sent PendingIntent and carries the radio's result code;
     * ACTION_SMS_SUCCESS is only listened for here.
     */
    private static final String ACTION_SMS_SEND = "com.lge.intent.action.SMS_SENT_ACTION";
    private static final String ACTION_SMS_SUCCESS = "com.lge.intent.action.SMS_SETUP_WIZARD";

    /**
     * One deadline for both checks, counted from onCreate; SLEEP_TIME is the polling interval and
     * SMS_DELAY_TIME the wait before a retry.
     */
    private static final int NETWORK_CHECK_TIME_OUT = 33 * 1000; //33 sec.
    private static final int SLEEP_TIME = 300;
    private static final int SMS_DELAY_TIME = 3000;
    private static final int SMS_RETRY_MAX_COUNT = 7;

    private static final String TEST_MESSAGE_TEXT = "Messaging Service Test";
    private static final String TEST_CALL_NUM = "tel:15555550100";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "[onCreate]");
        // Order matters: the handler must exist before any callback or thread posts to it, the
        // footer button must exist before setButton attaches its listener, and the views must be
        // found before any icon update runs.
        initData();
        setScreen();
        setGoogleView();
        setView();
        setButton();
        setDataStateCallBack();
        setSMSStateChecker();
        setTimeOut();
    }

    private void initData() {
        CommonUtil.sendDoProvisionIntent(this);
        mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        initServiceState();
        setHandler();
    }

    /**
     * A SecurityException leaves mServiceState at its earlier value, which is null on the first
     * call.
     */
    private void initServiceState() {
        try {
            mServiceState = mTelephony.getServiceState();
            if(mServiceState == null) {
                Log.e(TAG, "ServiceState is NULL");
            }
        } catch (SecurityException e) {
            Log.e(TAG, e.toString());
        }
    }

    private void setHandler() {
        // Built on the main thread in onCreate without an explicit looper, so every message runs
        // there, even when posted from the polling thread or the network callback.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, "[mHandler] Message = " + msg.what);

                switch (msg.what) {
                case CHECK_DATA_CONNECTION:
                    checkDataConnection();
                    break;
                case CHECK_SELF_SMS:
                    checkSelfSMS();
                    break;
                case UPDATE_DATA_ICON:
                    updateDataConnectionIcon();
                    break;
                case UPDATE_SMS_ICON:
                    updateMessageIcon();
                    break;
                case UPDATE_ALL_ICON:
                    updateDataConnectionIcon();
                    updateMessageIcon();
                    break;
                // A retry restarts the whole polling thread, so it waits again for service, SIM
                // and number before it resends.
                case RETRY_SELF_SMS:
                    setSMSStateChecker();
                    break;
                default:
                    Log.e(TAG, "Message Error");
                    break;
                }
            }
        };
    }

    private void setScreen() {
        setContentView(R.layout.activity_hfa_complete);
    }

    private void setGoogleView() {
        // The null guard makes the footer and Next button get built only once.
        if (mRootView == null) {
            mRootView = findViewById(R.id.rootLayout);
            ButtonFooterMixin mixin = new ButtonFooterMixin(mRootView);
            mixin.addSpace();
            mNextButton = mixin.addButton(getString(R.string.wizard_next),
                    R.style.SuwGlifButton_Primary);
        }
    }

    private void setView() {
        mNetworkConnectionIcon = findViewById(R.id.data_connection_icon);
        mMessageIcon = findViewById(R.id.messaging_icon);
        mNetworkConnectionSpinner = findViewById(R.id.data_connection_spinner);
        mMessageSpinner = findViewById(R.id.messaging_spinner);
    }

    private void setButton() {
        mCallBtn = findViewById(R.id.test_call_btn);
        mCallBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "Test call button clicked");
                // ACTION_CALL dials at once; if the call permission is missing or no activity
                // handles it, the failure is only logged.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(TEST_CALL_NUM));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (SecurityException e) {
                    Log.e(TAG, e.toString());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "Next button clicked");
                // The flag is set before navigating, so a second tap before finish() takes effect
                // does nothing.
                if (!mIsNextBtnClicked) {
                    mIsNextBtnClicked = true;
                    // Wi-Fi settings is chosen only when FRP verification is needed and no network
                    // is connected; every other case goes to the Google setup wizard.
                    if (GMSInfo.isFrpVerificationNecessary()
                            && !NetworkUtil.isNetworkConnected(HfaCompleteActivity.this)) {
                        goNextPage(GOTO_WIFI_SETTINGS);
                    } else {
                        goNextPage(GOTO_GOOGLE_SUW);
                    }
                    finish();
                }
            }
        });
    }

    private void setTimeOut() {
        // Time Out Runnable
        mTimeOutHandler = new Handler();
        mTimeOutHandler.postDelayed(mTimeOutRunnable, NETWORK_CHECK_TIME_OUT);
    }

    private void cancelTimeOut() {
        // Clears only this handler, which holds just the timeout runnable; icon messages on
        // mHandler are left alone.
        if (mTimeOutHandler != null)
            mTimeOutHandler.removeCallbacksAndMessages(null);
    }

    private final Runnable mTimeOutRunnable = new Runnable() {
        public void run() {
            Log.e(TAG, "[mTimeOutRunnable] Time Out !!");
            // Only unresolved states change. Example: data connected at 10 s and the text still
            // pending at 33 s gives data connected and SMS failed, and UPDATE_ALL_ICON redraws
            // both icons.
            if (mDataState == NETWORK_CHECKING_NOW) {
                mDataState = NETWORK_DISCONNECTED;
            }
            if (mSMSState == MESSAGE_CHECKING_NOW) {
                mSMSState = MESSAGE_FAIL;
            }
            mHandler.sendEmptyMessage(UPDATE_ALL_ICON);
            mIsTimeOut = true;
        }
    };

    private void setDataStateCallBack() {
        // Each onAvailable call before the timeout posts CHECK_DATA_CONNECTION, so each call
        // starts a new connectivity task.
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                if (network != null) {
                    Log.i(TAG, "Data network is onAvailable()");
                    if (!mIsTimeOut) {
                        mHandler.sendEmptyMessage(CHECK_DATA_CONNECTION);
                    }
                }
            }
        };

        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing NOT_VPN, NOT_RESTRICTED and TRUSTED, which a NetworkRequest.Builder includes by
        // default, widens the match to any cellular network with internet capability.
        mConnectivityManager.registerNetworkCallback( new NetworkRequest.Builder()
                                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                                .removeCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                                .build(),
                            mNetworkCallback);
    }

    private void checkDataConnection() {
        CheckNetworkConnectivityTask task = new CheckNetworkConnectivityTask(
                new CheckNetworkConnectivityTask.NetworkConnectionCheckListener() {

                    @Override
                    public void onComplete(boolean result) {
                        Log.d(TAG, "[onComplete] Data Connection test result = " + result
                                + ",  SMS state = " + mSMSState + ", mIsTimeOut = " + mIsTimeOut);
                        // Results that arrive after the timeout are dropped, so the disconnected
                        // state the timeout set stays on screen.
                        if (!mIsTimeOut) {
                            if (result)
                                mDataState = NETWORK_CONNECTED;
                            else
                                mDataState = NETWORK_DISCONNECTED;

                            // The timeout is cancelled only when the SMS check has also ended,
                            // because otherwise it is still needed to end that check.
                            if (mSMSState == MESSAGE_SUCCESS || mSMSState == MESSAGE_FAIL)
                                cancelTimeOut();

                            mHandler.sendEmptyMessage(UPDATE_DATA_ICON);
                        }
                    }
                });
        task.execute();
    }

    private void setSMSStateChecker() {
        // Polls every 300 ms until all three readiness checks pass, then hands off to the main
        // thread. Example: ready after 2 s means about seven sleeps, then one CHECK_SELF_SMS.
        mSmsCheckThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Log.i(TAG, "[setSMSStateChecker] mIsTimeOut = " + mIsTimeOut);
                    while (!mIsTimeOut) {
                        // isSMSStateAvailable refreshes the service state first, and
                        // short-circuiting means the line number is read only once service and SIM
                        // are ready.
                        if (isSMSStateAvailable() && isSIMStateLoaded() && isPhoneNumberReady()) {
                            mHandler.sendEmptyMessage(CHECK_SELF_SMS);
                            break;
                        }
                        Thread.sleep(SLEEP_TIME);
                    }
                } catch (InterruptedException e) {
                    Log.e(TAG, "[setSMSStateChecker] InterruptedException : " + e.toString());
                    mSMSState = MESSAGE_FAIL;
                } catch (Exception e) {
                    Log.e(TAG, "[setSMSStateChecker] Exception : " + e.toString());
                    mSMSState = MESSAGE_FAIL;
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(UPDATE_SMS_ICON);
                }
            }
        });
        mSmsCheckThread.start();
    }

    private boolean isSIMStateLoaded() {
        return SetupConstant.SIM_STATE_LOADED == mSetupData.getSimState();
    }

    private boolean isSMSStateAvailable() {
        boolean isAvailable = false;

        initServiceState();

        if (mServiceState != null) {
            int voiceState = mServiceState.getVoiceRegState();
            int dataState = mServiceState.getDataRegState();
            Log.d(TAG, "[isSMSStateAvailable] getVoiceRegState : " + voiceState + " getDataState:" + dataState);
            // Voice and data registration must both be in service; either alone, or a null
            // ServiceState, returns false.
            if (voiceState == ServiceState.STATE_IN_SERVICE && dataState == ServiceState.STATE_IN_SERVICE) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    private void checkSelfSMS() {
        Log.i(TAG, "[checkSelfSMS]");
        // A CHECK_SELF_SMS queued before the timeout can still run after it, so the flag is
        // checked again here.
        if (!mIsTimeOut) {
            registerSMSSuccessReceiver();
            registerSMSRetryReceiver();
            sendSelfMessage();
        }
    }

    private boolean isPhoneNumberReady() {
        // A null or empty number counts as not ready; an exception keeps whatever number an
        // earlier poll read.
        boolean isAvailable = true;

        try {
            mPhoneNumber = mTelephony.getLine1Number();
        } catch (SecurityException e) {
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        if (TextUtils.isEmpty(mPhoneNumber)) {
            isAvailable = false;
            Log.e(TAG, "[isPhoneNumberReady] MDN is not ready");
        }

        return isAvailable;
    }

    private void registerSMSSuccessReceiver() {
        if (mSMSSuccessReceiver == null) {
            Log.i(TAG, "[registerSMSSuccessReceiver]");
            mSMSSuccessReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (mIsTimeOut) {
                        Log.i(TAG, "[registerSMSSuccessReceiver - onReceive] TimeOut");
                        return;
                    }

                    if (intent.getAction().equals(ACTION_SMS_SUCCESS)) {
                        Log.i(TAG, "Self SMS is success / mDataState state = " + mDataState);

                        mSMSState = MESSAGE_SUCCESS;
                        // The timeout is cancelled only when the data check has also reached a
                        // final state.
                        if (mDataState == NETWORK_CONNECTED || mDataState == NETWORK_DISCONNECTED)
                            cancelTimeOut();

                        mHandler.sendEmptyMessage(UPDATE_SMS_ICON);

                        // The field stays non-null after this, so the unregister in onDestroy runs
                        // again and its IllegalArgumentException is caught.
                        unregisterSMSSuccessReceiver();
                    }
                }
            };
            IntentFilter iFilter = new IntentFilter(ACTION_SMS_SUCCESS);
            registerReceiver(mSMSSuccessReceiver, iFilter);
        }
    }

    private void unregisterSMSSuccessReceiver() {
        if (mSMSSuccessReceiver != null) {
            try {
                unregisterReceiver(mSMSSuccessReceiver);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "[unregisterSMSSuccessReceiver] : Receiver not registered");
            }
        }

    }

    private void registerSMSRetryReceiver() {
        if (mSMSRetryReceiver == null) {
            Log.i(TAG, "[registerSMSRetryReceiver]");
            mSMSRetryReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (mIsTimeOut) {
                        Log.i(TAG, "[registerSMSRetryReceiver - onReceive] TimeOut");
                        return;
                    }

                    // Any result other than RESULT_OK schedules a resend. Example: on the first
                    // failure the count goes from 0 to 1, and RETRY_SELF_SMS fires 3 s later.
                    if (getResultCode() != Activity.RESULT_OK) {
                        Log.i(TAG, "[registerSMSRetryReceiver for Retry]");
                        if (SMS_RETRY_MAX_COUNT > mSMSRetryCurCnt) {
                            mSMSRetryCurCnt++;
                            mSmsCheckThread.interrupt();
                            // Once the count reaches 7 nothing is scheduled, and the SMS state
                            // stays pending until the timeout fails it.
                            mHandler.sendEmptyMessageDelayed(RETRY_SELF_SMS, SMS_DELAY_TIME);
                        }
                    }
                }
            };
            IntentFilter iFilter = new IntentFilter(ACTION_SMS_SEND);
            registerReceiver(mSMSRetryReceiver, iFilter);
        }
    }

    private void unregisterSMSRetryReceiver() {
        if (mSMSRetryReceiver != null) {
            try {
                unregisterReceiver(mSMSRetryReceiver);
            } catch (IllegalArgumentException e) {
                Log.i(TAG, "[unregisterSMSRetryReceiver] : Receiver not registered");
            }
        }

    }

    private void sendSelfMessage() {
        // The same action and request code are used on every retry, so each send reports through
        // the one retry receiver.
        PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_SMS_SEND), 0);
        SmsManager smsManager = SmsManager.getDefault();

        try {
            // The text goes to the device's own number with no delivery intent; success is judged
            // only by the separate ACTION_SMS_SUCCESS broadcast.
            smsManager.sendTextMessage(mPhoneNumber, null, TEST_MESSAGE_TEXT, sentIntent, null);
            Log.i(TAG, "[sendMessage]");
        } catch (IllegalArgumentException e) {
            mSMSState = MESSAGE_FAIL;
            Log.e(TAG, "[checkSelfMessage] Exception : " + e.toString());
            mHandler.sendEmptyMessage(UPDATE_SMS_ICON);
        } catch (Exception e) {
            mSMSState = MESSAGE_FAIL;
            Log.e(TAG, "[checkSelfMessage] Exception : " + e.toString());
            mHandler.sendEmptyMessage(UPDATE_SMS_ICON);
        }

        // Both checks are finished, so the time out is no longer needed.
        if (mSMSState == MESSAGE_FAIL && (mDataState == NETWORK_CONNECTED || mDataState == NETWORK_DISCONNECTED)) {
            cancelTimeOut();
        }
    }

    private void updateDataConnectionIcon() {
        Log.i(TAG, "[updateDataConnectionIcon] mDataState = " + mDataState);

        // A state still being checked matches neither branch, so the spinner keeps showing.
        if (mDataState == NETWORK_CONNECTED) {
            mNetworkConnectionSpinner.setVisibility(View.GONE);
            mNetworkConnectionIcon.setVisibility(View.VISIBLE);
            mNetworkConnectionIcon.setImageResource(R.drawable.ic_startup_done_tint);
        } else if (mDataState == NETWORK_DISCONNECTED) {
            mNetworkConnectionSpinner.setVisibility(View.GONE);
            mNetworkConnectionIcon.setVisibility(View.VISIBLE);
            mNetworkConnectionIcon.setImageResource(R.drawable.ic_startup_clear_tint);
        }
    }

    /**
     * Same pattern as the data icon: a pending state keeps the spinner, and a final state swaps in
     * a done or clear icon.
     */
    private void updateMessageIcon() {
        Log.i(TAG, "[updateMessageIcon] mSMSState = " + mSMSState);

        if (mSMSState == MESSAGE_SUCCESS) {
            mMessageSpinner.setVisibility(View.GONE);
            mMessageIcon.setVisibility(View.VISIBLE);
            mMessageIcon.setImageResource(R.drawable.ic_startup_done_tint);
        } else if (mSMSState == MESSAGE_FAIL) {
            mMessageSpinner.setVisibility(View.GONE);
            mMessageIcon.setVisibility(View.VISIBLE);
            mMessageIcon.setImageResource(R.drawable.ic_startup_clear_tint);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "[onDestroy]");

        unregisterSMSSuccessReceiver();
        unregisterSMSRetryReceiver();
        cancelTimeOut();
        // mSmsCheckThread is always set, because onCreate starts the first polling thread before
        // any teardown can happen.
        mSmsCheckThread.interrupt();
        mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);

    }
}
