/*
 * Shows a setup step that waits for Wi-Fi to connect and ends on one of three screens: trying,
 * connected or timed out. onCreate picks the first screen from the current Wi-Fi state. It then
 * registers a receiver for network-state broadcasts and, when not yet connected, starts a
 * 45-second timer and a progress thread. The broadcast or the timer sets the shared mNext flag and
 * posts a message to the main-thread handler, which unregisters the receiver and switches the
 * screen. The footer button advances only once mNext is set and offers a skip dialog before that,
 * while mViewType records the screen so a configuration change can restore it.
 */
package com.android.LGSetupWizard.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.task.TurnOffXfinityTask;
import com.android.LGSetupWizard.util.NetworkUtil;
import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.template.ButtonFooterMixin;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectNetworkActivity extends BaseActivity {

    private static final String TAG = "[Setup]"+ ConnectNetworkActivity.class.getSimpleName();

    private TextView mDescription;
    private TextView mSubTitle;
    private Button mNextButton;
    private ProgressBar mProgressbar;
    private Timer mTimer;
    private TurnOffXfinityTask mTurnOffTask;
    private GlifLayout mRootView;

    /**
     * Guards against a double tap moving to the next page twice; once set it is never cleared.
     */
    private boolean mIsNextBtnClicked = false;
    /**
     * Screen states stored in mViewType and replayed by onConfigurationChanged.
     */
    private static final int TYPE_TRYING = 0;
    private static final int TYPE_SUCCESS = 1;
    private static final int TYPE_TIMEOUT = 2;
    /**
     * Milliseconds per progress step; against the 45-second timeout that is at most about 900
     * steps.
     */
    private static final int SLEEP_TIME = 50;
    /**
     * Message codes for mHandler, a separate set from the TYPE_ values even where the numbers
     * match.
     */
    private static final int CONNECT_TIME_OUT = 0;
    private static final int CONNECT_SUCCESS = 1;
    private static final int CONNECT_TIME_OUT_MS = 45000; // 45 sec
    /**
     * Set by the connection broadcast, by the timeout task, at start when Wi-Fi is already
     * connected, or at destroy. Setting it ends the progress loop and turns the button into a
     * plain Next. It is written from other threads than the one reading it.
     */
    private volatile boolean mNext = false;
    /**
     * Starts as trying; each set...View method overwrites it with the screen it just drew.
     */
    private int mViewType = TYPE_TRYING;

     /**
     * <p>time out 45 sec when connecting wifi</p>
     */
    private TimerTask mTask = new TimerTask() {
        @Override
        public void run() {
            Log.i(TAG, "time out");
            // Set before the message is sent, so the progress loop stops and the button already
            // acts as Next by the time the handler runs.
            mNext = true;
            mHandler.sendEmptyMessage(CONNECT_TIME_OUT);
        }
    };

    /**
     * Thread to update the progressbar
     */
    private class UpdateProgressBar implements Runnable {
        public void run() {
            int progressValue = 0;
            try {
                // The field is read on each pass, so the loop stops as soon as any writer sets
                // mNext. After a configuration change it drives whichever progress bar
                // mProgressbar then holds.
                while (!mNext) {
                    progressValue = progressValue + 1;
                    mProgressbar.setProgress(progressValue);
                    Thread.sleep(SLEEP_TIME);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception ");
            }
        }
    }

    /**
     * Created during field initialization, so it is bound to the thread building the activity and
     * runs both outcomes there, where the views may be changed; the timer thread and the receiver
     * only post to it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Unregistering on either outcome stops later broadcasts from posting a second result,
            // and the helper nulls mReceiver so onDestroy does not unregister it again.
            unregisterReceiver();
            switch (msg.what) {
                case CONNECT_TIME_OUT:
                    setTimeOutView();
                    break;
                case CONNECT_SUCCESS:
                    // mTimer is null when onCreate found Wi-Fi already connected; cancelling drops
                    // the pending timeout so it cannot replace the success screen.
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    setSuccessView();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle icicle) {

        super.onCreate(icicle);
        Log.i(TAG, "[onCreate]");

        //if already connected auto connect
        if( NetworkUtil.isWiFiConnected(this)) {
              mNext = true;
        }

        setScreen();
        setView();

        if (mNext) {
            setSuccessView();
        }
        else {
            setTryView();
        }

        setButton();
        // Registered even when already connected; the handler or onDestroy unregisters it.
        registerReceiver();
        // Already connected, there is nothing to time out.
        if (!mNext) {
            setTimer();
        }
    }

    private void setScreen() {
        setContentView(R.layout.activity_connect_network);
    }

    private void setGoogleView() {
        // Builds the footer once per layout; onConfigurationChanged clears mRootView so a new
        // button is added to the new layout.
        if (mRootView == null) {
            mRootView = findViewById(R.id.rootLayout);
            ButtonFooterMixin footerMixin = new ButtonFooterMixin(mRootView);
            footerMixin.addSpace();
            mNextButton = footerMixin.addButton(getString(R.string.wizard_next),
                                                R.style.SuwGlifButton_Primary);
        }
    }

    private void setView() {
        setGoogleView();
        mDescription = findViewById(R.id.description);
        mSubTitle = findViewById(R.id.sub_title);
        mProgressbar = findViewById(R.id.progressbar);
    }

    /**
     * Must run after setView so mNextButton exists, and again after a configuration change to wire
     * the new button.
     */
    private void setButton(){
        mNextButton.setSelected(true);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mNext is read at click time, so the same button acts as Skip while trying and as
                // Next after success or timeout.
                if(mNext) {
                    if (!mIsNextBtnClicked) {
                        mIsNextBtnClicked = true;
                        moveToNextPage();
                    }
                }
                else{
                    showSkipDialog(ConnectNetworkActivity.this);
                }
            }
        });
    }

    private void setSuccessView() {
        mRootView.setHeaderText(R.string.auto_connect_success_title);
        setTitle(R.string.auto_connect_success_title);
        mSubTitle.setVisibility(View.GONE);
        mDescription.setText(R.string.auto_connect_success);
        mProgressbar.setVisibility(View.INVISIBLE);
        mNextButton.setText(R.string.wizard_next);
        mViewType = TYPE_SUCCESS;

    }

    private void setTimeOutView() {
        // Uses the same title as the success screen; only the description text tells the timeout
        // apart.
        mRootView.setHeaderText(R.string.auto_connect_success_title);
        setTitle(R.string.auto_connect_success_title);
        mSubTitle.setVisibility(View.GONE);
        mDescription.setText(R.string.auto_connect_with_no_xfinity);
        mProgressbar.setVisibility(View.INVISIBLE);
        mNextButton.setText(R.string.wizard_next);
        mViewType = TYPE_TIMEOUT;
    }

    private void setTryView() {
        mRootView.setHeaderText(R.string.auto_connect_title);
        setTitle(R.string.auto_connect_title);
        mSubTitle.setVisibility(View.VISIBLE);
        mSubTitle.setText(R.string.sp_auto_connect_wait);
        mDescription.setText(R.string.auto_connect_wait_desc);
        // While trying, the button is labeled as skip, matching the dialog the click handler
        // shows.
        mNextButton.setText(R.string.wizard_email_skip);
        mNextButton.setContentDescription(getString(R.string.wizard_email_skip));
        mViewType = TYPE_TRYING;
    }

    private void registerReceiver() {
        // Only NETWORK_STATE_CHANGED is acted on; WIFI_STATE_CHANGED broadcasts reach the receiver
        // but fall through.
        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mReceiver, intentFilter);
    }

    private void setTimer() {
        mTimer = new Timer();
        // One-shot: mTask runs once after 45,000 ms unless the timer is cancelled first. A
        // TimerTask can be scheduled only once, which is why setTimer is called only from
        // onCreate.
        mTimer.schedule(mTask, CONNECT_TIME_OUT_MS);
        new Thread(new UpdateProgressBar()).start();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                // Wi-Fi connection state is changed
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only the CONNECTED detailed state counts; connecting, disconnected and other
                // states are ignored and the timer keeps running.
                if ((info != null) && (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)) {
                    Log.i(TAG, "DetailedState.CONNECTED");
                    WifiInfo wInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    Log.i(TAG, "wifiInfo.getSSID() :" + wInfo.getSSID());
                    mNext = true;
                    mHandler.sendEmptyMessage(CONNECT_SUCCESS);
                }
            }
        }
    };

    // ====================================
    //      UI Init With Language
    // ====================================
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloading the layout discards every view the fields pointed to, so all of them are
        // looked up again below.
        setScreen();
        // The new layout needs its own footer button.
        mRootView = null;
        setView();
        setButton();

        // Replays the last screen onto the fresh views; the progress thread, timer and receiver
        // keep running unchanged.
        if( mViewType == TYPE_TRYING ) {
            setTryView();
        }
        else if(mViewType == TYPE_SUCCESS ) {
            setSuccessView();
        }
        else if(mViewType == TYPE_TIMEOUT) {
            setTimeOutView();
        }
    }

    // ====================================
    //      ACT Cycle Related
    // ====================================
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the progress loop, which nothing else ends once the timer is cancelled.
        mNext = true;
        // Does nothing if the handler already unregistered the receiver.
        unregisterReceiver();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void unregisterReceiver() {
        // mReceiver doubles as a registered flag: it stays non-null until the first unregister, so
        // repeated calls do nothing, whereas unregistering twice would throw
        // IllegalArgumentException.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Shown only while not connected. Turn off starts the background task and leaves the step
     * without waiting for it. Back or cancel only closes the dialog, and the connection attempt
     * goes on.
     */
    private void showSkipDialog(final Activity context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.auto_connect_skip);
        builder.setMessage(R.string.auto_connect_skip_desc);
        builder.setNeutralButton(context.getString(R.string.auto_connect_turn_off),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.i(TAG, "Click Turn Off Button");
                                        startTurnOffTask();
                                        dialog.dismiss();
                                        moveToNextPage();
                                    }
                                });

        builder.setNegativeButton(context.getString(R.string.accessibility_button_back),
                                 new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         dialog.dismiss();
                                     }
                                 });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void startTurnOffTask() {
        // Cancels any earlier task first, so at most one is held in mTurnOffTask.
        stopTurnOffTask();
        Log.d(TAG, "[startTurnOffTask]");
        mTurnOffTask = new TurnOffXfinityTask(getContentResolver());
        mTurnOffTask.execute();
    }

    private void stopTurnOffTask() {
        if (mTurnOffTask != null) {
            mTurnOffTask.cancel(true);
            mTurnOffTask = null;
            Log.d(TAG, "[stopTurnOffTask]");
        }
    }

    private void moveToNextPage() {
        // Records the skip in shared preferences before handing off; both the Next button and the
        // dialog's turn-off path come through here.
        mSharedPref.setXinityHotspotSkip();
        goNextPageWithSkip();
        finish();
    }

}
