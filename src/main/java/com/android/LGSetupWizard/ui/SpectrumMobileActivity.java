/*
 * Shows a waiting screen with a progress bar, then after a 10 second timer switches to a success
 * screen with a next button. The completion flag lives in the inherited mSetupData. A new instance
 * that finds the flag already set shows the success view at once and starts no timer. The timer
 * task runs on the Timer thread: it sets the flag and posts CONNECT_TIME_OUT to mHandler, which
 * switches the view on the thread that created the handler. A separate thread advances the bar
 * every SLEEP_TIME ms until the flag is set or the activity is destroyed.
 */
package com.android.LGSetupWizard.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.LGSetupWizard.R;
import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.template.ButtonFooterMixin;

import java.util.Timer;
import java.util.TimerTask;

public class SpectrumMobileActivity extends BaseActivity {
    private static final String TAG = "[Setup]" + SpectrumMobileActivity.class.getSimpleName();
    /**
     * Message code sent on timeout. handleMessage ignores msg.what and switches the view for any
     * message.
     */
    private static final int CONNECT_TIME_OUT = 0;
    /**
     * With the flag unset at onCreate, the success view appears 10000 ms later.
     */
    private static final int CONNECT_TIME_OUT_MS = 10000;
    /**
     * At 20 ms per step the bar gains about 500 steps over the 10 s timeout. How full that makes
     * it depends on the bar's max in the layout.
     */
    private static final int SLEEP_TIME = 20;

    private GlifLayout mRootView;
    private ButtonFooterMixin mMixin;
    private Timer mTimer;
    private Button mNextButton;
    private TextView mSubTitle;
    private TextView mDescription;
    private ProgressBar mProgressbar;
    private boolean mIsNextButtonClicked = false;
    /**
     * A TimerTask can be scheduled only once, which fits the single schedule call made per
     * activity instance.
     */
    private TimerTask mLoadingTask = new TimerTask() {
        @Override
        public void run() {
            Log.i(TAG, "time out");
            // The flag is set before the message is sent, so the progress thread stops and later
            // instances of this screen skip loading.
            mSetupData.setSpectrumLoadingCompleted(true);
            mHandler.sendEmptyMessage(CONNECT_TIME_OUT);
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setTimeOutView();
        }
    };

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.i(TAG, "[onCreate]");
        setScreen();
        setView();
        setLoadingTimer();
    }

    private void setScreen() {
        setContentView(R.layout.activity_spectrum_mobile);
    }

    private void setView() {
        if (mRootView == null) {
            mRootView = findViewById(R.id.rootLayout);
            mMixin = new ButtonFooterMixin(mRootView);
        }
        mDescription = findViewById(R.id.description);
        mSubTitle = findViewById(R.id.sub_title);
        mProgressbar = findViewById(R.id.progressbar);

        // The same flag is checked in setLoadingTimer, so the loading view and the timer always go
        // together.
        if (mSetupData.getSpectrumLoadingCompleted()) {
            setTimeOutView();
        } else {
            setLoadingView();
        }
    }

    private void setLoadingView() {
        Log.i(TAG, "[setLoadingView]");
        mRootView.setHeaderText(R.string.auto_connect_title);
        setTitle(R.string.auto_connect_title);
        mSubTitle.setVisibility(View.VISIBLE);
        mSubTitle.setText(R.string.sp_auto_connect_wait);
        mDescription.setText(R.string.auto_connect_spectrum_wifi);
        mProgressbar.setVisibility(View.VISIBLE);
    }

    private void setTimeOutView() {
        Log.i(TAG, "[setTimeOutView]");
        mRootView.setHeaderText(R.string.auto_connect_success_title);
        setTitle(R.string.auto_connect_success_title);
        mSubTitle.setVisibility(View.GONE);
        mDescription.setText(R.string.spectrum_wifi_successful);
        mProgressbar.setVisibility(View.INVISIBLE);
        setNextButton();
    }

    private void setNextButton(){
        // Each call adds a space and a new button to the footer; it runs once per setTimeOutView
        // call.
        mMixin.addSpace();
        mNextButton = mMixin.addButton(getString(R.string.wizard_next), R.style.SuwGlifButton_Primary);
        mNextButton.setVisibility(View.VISIBLE);
        mNextButton.setSelected(true);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Next Button Clicked");
                // The flag is set after finish, which still blocks later taps because clicks are
                // delivered on the main thread one at a time.
                if (!mIsNextButtonClicked) {
                    goNextPage();
                    finish();
                    mIsNextButtonClicked = true;
                }
            }
        });
    }

    private void setLoadingTimer() {
        if (!mSetupData.getSpectrumLoadingCompleted()) {
            mTimer = new Timer();
            mTimer.schedule(mLoadingTask, CONNECT_TIME_OUT_MS);

            new Thread(new UpdateProgressBar()).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling drops a pending timeout if the screen closes early. The flag then stays
        // unset, so the next instance starts a fresh 10 s wait.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private class UpdateProgressBar implements Runnable {
        @Override
        public void run() {
            // Counts loop passes, one per SLEEP_TIME ms.
            int progress = 0;
            try {
                // Polls the shared flag every SLEEP_TIME ms and ends once the timeout task sets
                // it, or once the screen is destroyed.
                while (!mSetupData.getSpectrumLoadingCompleted() && !isDestroyed()) {
                    progress++;
                    mProgressbar.setProgress(progress);
                    Thread.sleep(SLEEP_TIME);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception ");
            }
        }
    }
}
