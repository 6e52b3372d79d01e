/*
 * Waits in the background until the system reports an active, connected network or about five
 * seconds have passed, then notifies the listener on the UI thread. The task returns no result, so
 * the listener is called the same way whether a connection appeared, the wait ran out, or no
 * ConnectivityManager was available.
 */
package com.android.LGSetupWizard.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

public class DataConnectionTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "[Setup]" + DataConnectionTask.class.getSimpleName();
    /**
     * mDurationTime grows by 300 on each pass, and the loop stops only once it exceeds 5000. That
     * happens at 5100, on the 18th check, after 17 sleeps.
     */
    private static final int MAX_WAIT_TIME = 5000;
    private static final int SLEEP_TIME = 300;

    public interface DataConnectionListener {
        void onDataConnectionComplete();
    }

    private Context mContext;
    private ConnectivityManager mConnectManager;
    private DataConnectionListener mListener;
    private boolean mIsNeedRunning;
    private int mDurationTime = 0;

    public DataConnectionTask(Context context, DataConnectionListener listener) {
        mContext = context;
        mListener = listener;
        mConnectManager = (ConnectivityManager)mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mIsNeedRunning = true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.i(TAG, "[doInBackground]");

        // Without the system service nothing can be polled, so the task ends at once and the
        // listener is still notified.
        if (mConnectManager == null) {
            return null;
        }

        while (mIsNeedRunning) {
            NetworkInfo activeInfo = mConnectManager.getActiveNetworkInfo();

            if ((activeInfo != null) && (activeInfo.isConnected())) {
                mIsNeedRunning = false;
                return null;
            } else if (mDurationTime > MAX_WAIT_TIME) {
                Log.e(TAG, "[doInBackground] mDurationTime is over MAX_TIME");
                mIsNeedRunning = false;
                return null;
            }

            mDurationTime += SLEEP_TIME;
            Log.i(TAG, "[doInBackground] Accumulated Time is : " + mDurationTime);

            SystemClock.sleep(SLEEP_TIME);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Log.d(TAG, "[onPostExecute]");

        // The null check lets callers omit the listener and use the task only as a delay.
        if (mListener != null) {
            mListener.onDataConnectionComplete();
        }

        super.onPostExecute(result);
    }
}
