/*
 * Repeatedly queries a shutdown URI on another package's content provider until a reply reports OK
 * or the retry cap is passed. The Boolean result shows which of the two happened. turnOffXfinity
 * makes one query and clears mIsRunning on OK, and doInBackground's loop reads that flag to stop.
 * Only a known non-OK result code sleeps 1 second before the next try. A null cursor or an
 * unexpected row count retries at once. onPostExecute only logs, so callers must get the outcome
 * from the task's result.
 */
package com.android.LGSetupWizard.task;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

/**
 * Asks the provider to shut down its connection manager, retrying until it answers OK. Returns
 * false once the count exceeds 30 without an OK, that is after 31 failed queries.
 */
public class TurnOffXfinityTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "[Setup]" + TurnOffXfinityTask.class.getSimpleName();
    private static final int MAX_RETRY_TURN_OFF = 30;
    private static final int TURN_OFF_DELAY_TIME = (1 * 1000);
    private final String NWD_PACKAGE_NAME = "com.smithmicro.netwise.director.comcast.oem";

    private int mRetryCount = 0;
    private boolean mIsRunning = true;
    private ContentResolver mContentResolver;

    public TurnOffXfinityTask(ContentResolver contentResolver) {
        Log.i(TAG, "Start TurnOffXfinityTask");
        mContentResolver = contentResolver;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Both fields are reset here as well as at declaration, so every execution starts from
        // zero retries.
        mIsRunning = true;
        mRetryCount = 0;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.d(TAG, "[doInBackground]");

        while (mIsRunning) {
            turnOffXfinity();

            mRetryCount++;
            Log.i(TAG, "Retry Count : " + mRetryCount);
            // The mIsRunning test means an OK on the final allowed query still returns true
            // instead of false.
            if (mIsRunning && mRetryCount > MAX_RETRY_TURN_OFF) {
                mIsRunning = false;
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean isTurnOffSuccess) {
        Log.d(TAG, "[onPostExecute]");
        super.onPostExecute(isTurnOffSuccess);
    }

    private void turnOffXfinity() {
        Log.i(TAG, "[turnOffXfinity]");

        String strUri = "content://" + NWD_PACKAGE_NAME
                + ".apiprovider/shutdown_cm";
        Uri uri = Uri.parse(strUri);
        Cursor cursor = mContentResolver.query(uri, null, null,
                null, null);
        if (cursor != null) {
            // Exactly one row means the provider answered. Zero or several rows count as failure
            // and are retried without a delay.
            if (cursor.getCount() == 1) { // Success
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex("result");
                int nResult = cursor.getInt(idx);
                // The provider's integer is compared with an enum ordinal, so OK must be code 0
                // and the enum order must match the provider's codes.
                if (nResult == NWD_SDK_API_RESULT.OK.ordinal()) {
                    Log.i(TAG, "[turnOffXfinity] Shutdown CM succeeded");
                    mIsRunning = false;
                } else {
                    try {
                        // A code outside 0 to 10 makes values() throw inside this try. The error
                        // is logged, the sleep is skipped, and the next query follows at once.
                        Log.e(TAG, "[turnOffXfinity] Shutdown CM failed. Result : "
                                + NWD_SDK_API_RESULT.values()[nResult].toString());

                        SystemClock.sleep(TURN_OFF_DELAY_TIME);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            } else // Fail
            {
                Log.e(TAG, "[turnOffXfinity] Error in shutting down CM!");
            }

            cursor.close();
        } else {
            Log.e(TAG, "[turnOffXfinity] Cursor is null");
        }
    }

    /**
     * Declaration order gives each constant its numeric code through ordinal(), so constants must
     * not be reordered or inserted.
     */
    private enum NWD_SDK_API_RESULT {
        OK
        , SERVICE_NOT_RUNNING
        , SERVICE_NOT_READY
        , SERVICE_SHUTTING_DOWN
        , SERVICE_DISABLED
        , NO_EFFECT
        , INVALID_PARAM
        , CONFLICTS_PENDING_ACTION
        , SERVICE_NEED_PERMISSIONS
        , API_NOT_SUPPORTED
        , SUSPENDED_BY_PRIORITY_CHECK
    }
}
