/*
 * Polls shared SIM state every 300 ms in the background until the SIM is judged ready or invalid,
 * or time runs out, then tells the listener on the UI thread. Each pass checks, in order:
 * cancellation, an invalid SIM, a timer reset after unlock, SIM ready with PCO complete, a short
 * extra wait after the first PCO zero, and the overall time limit. When the
 * ro.product.vzw_init_delay property is positive, only cancellation, the reset and the time limit
 * apply, and the property becomes the limit. Only a true result reaches the listener.
 */
package com.android.LGSetupWizard.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.android.LGSetupWizard.data.SetupVZWSIMData;
import com.android.LGSetupWizard.util.TargetInfo;

public class UICCTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "[Setup]" + UICCTask.class.getSimpleName();
    private static final long SLEEP_INTERVAL = 300;
    private static final int UICC_TASK_MAX_TIME = 30 * 1000;
    private static final int UICC_TASK_MAX_TIME_POA = 40 * 1000;
    // Time to keep waiting for PCO after the first PCO 0 has been received.
    private static final int PCO_WAIT_MAX_TIME = 1 * 1000;

    private int mUiccTaskMaxTime = UICC_TASK_MAX_TIME;

    public interface UICCTaskListener {
        void onUICCComplete();
    }

    private UICCTaskListener mListener;
    private Context mContext;
    private SetupVZWSIMData mSimData;
    private boolean mIsRunning = true;
    private boolean mIsTablet = false;

    private int mDurationTime = 0;
    private int mPCOCheckingTime = 0;
    private int mDelayMillis = 0;

    public UICCTask(Context context, UICCTaskListener listener) {
        mContext = context;
        mListener = listener;

        mSimData = SetupVZWSIMData.getInstance();
        mIsTablet = TargetInfo.isTablet();
        // The property is in seconds. The default -1 gives -1000, so no delay applies and the
        // limit stays 30000. For example, a value of 60 sets the limit to 60000.
        mDelayMillis = SystemProperties.getInt("ro.product.vzw_init_delay", -1) * 1000;
        Log.i(TAG, "[UICCTask] mDelayMillis : " + mDelayMillis);
        if(mDelayMillis > 0)
            mUiccTaskMaxTime = mDelayMillis;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mIsRunning = true;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        Log.i(TAG, "Start UICC Task");

        while (mIsRunning) {

            // Checking here lets cancel() end the loop within one interval. AsyncTask then calls
            // onCancelled instead of onPostExecute, so the listener is not called.
            if (isCancelled()) {
                Log.i(TAG, "UICC Task is cancelled");
                return false;
            }
//In delayed case don't check SIM state as invalid.
            if((mDelayMillis <= 0) && isInvalidSIMState()) {
                return true;
            }

            // The reset runs before the limit check, so an unlock that arrives late can extend the
            // total wait beyond mUiccTaskMaxTime.
            setDurationTime();

            if((mDelayMillis <=0) && isSIMCheckComplete()) {
                return true;
            }

          //In delayed case don't scan PCO as additional information.
            if((mDelayMillis <=0) && mSimData.getIsSimReady() && mSimData.getFirstTimePcoZeroReceived()) {
                Log.d(TAG, "mPCOCheckingTime = " + mPCOCheckingTime);
                // mPCOCheckingTime goes 0, 300, 600, 900, 1200 on qualifying passes. It first
                // exceeds 1000 on the fifth pass, about 1.2 seconds after the first PCO zero.
                if (mPCOCheckingTime > PCO_WAIT_MAX_TIME) {
                    return true;
                }
                mPCOCheckingTime += SLEEP_INTERVAL;
            }

            // With the 30000 limit, mDurationTime first exceeds it at 30300, on the 102nd pass
            // after 101 sleeps, unless a reset set it back to 0.
            if (mDurationTime > mUiccTaskMaxTime) {
                Log.e(TAG, "mDurationTime is over mUiccTaskMaxTime / mDurationTime = "
                        + mDurationTime);
                return true;
            }

            mDurationTime += SLEEP_INTERVAL;
            Log.i(TAG, "mDurationTime is : " + mDurationTime);

            SystemClock.sleep(SLEEP_INTERVAL);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean isUiccTaskComplete) {
        Log.d(TAG, "onPostExecute() / isUiccTaskComplete = " + isUiccTaskComplete);

        // A timeout also returns true, so the listener is called for ready, invalid and timed-out
        // SIMs alike.
        if (isUiccTaskComplete) {
            stopUiccChecking();
        }

        super.onPostExecute(isUiccTaskComplete);
    }

    @Override
    public void onCancelled() {
        Log.d(TAG, "onCancelled()");
        super.onCancelled();
    }

    private boolean isPhoneAppAwake() {
        boolean isPhoneAppAwake = false;

        // The phone app is treated as awake only when this system setting equals 1. A missing
        // setting counts as 0.
        int value = Settings.System.getInt(mContext.getContentResolver(),
                "phoneAppLoaded", 0);

        isPhoneAppAwake = value == 1;

        return isPhoneAppAwake;
    }

    private boolean isInvalidSIMState() {
        // An invalid SIM ends the wait only on a tablet or once the phone app is awake.
        return mSimData.isInvalidVZWSim() && (mIsTablet || isPhoneAppAwake());
    }

    private void setDurationTime() {
        // SIM has been unlock. So need to check SIM state again.
        if (!mIsTablet && mSimData.getIsSimReady() && mSimData.getIsUiccTaskTimeReset()) {
            Log.d(TAG, "Lock SIM has been unlock. So SIM loading restart");
            mSimData.setIsUiccTaskTimeReset(false);
            mDurationTime = 0;
        }
    }

    private boolean isSIMCheckComplete() {
        return mSimData.getIsSimReady() && mSimData.getIsPcoComplete();
    }

    private void stopUiccChecking() {
        mIsRunning = false;
        mListener.onUICCComplete();
    }

    /**
     * Raises the limit to 40000 ms, or keeps a larger delay taken from the property.
     */
    public void setUiccTaskTimerForPOA() {
        if(mDelayMillis > UICC_TASK_MAX_TIME_POA)
            mUiccTaskMaxTime =  mDelayMillis;
        else
            mUiccTaskMaxTime = UICC_TASK_MAX_TIME_POA;
        Log.i(TAG, "Set UICC Task Timer as 4000 ms");
    }
    /**
     * True when the delay property was positive, that is, when the checks for invalid SIM, SIM
     * ready and PCO are skipped.
     */
    public boolean getDelayTimeSeted() {
        return mDelayMillis > 0;
    }

}
