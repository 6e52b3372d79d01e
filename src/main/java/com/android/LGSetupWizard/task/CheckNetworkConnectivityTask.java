/*
 * Checks whether the internet is reachable, off the main thread, by sending a GET to a fixed HTTPS
 * host and reporting a boolean to the listener passed at construction. doInBackground counts only
 * a 200 or 301 response as connected. Any other code, and any IOException, leaves the result
 * false. onPostExecute then hands the result to the listener on the UI thread.
 */
package com.android.LGSetupWizard.task;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckNetworkConnectivityTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "[Setup]" + CheckNetworkConnectivityTask.class.getSimpleName();

    private static final String TEST_SERVER_URL = "https://www.sprint.com";
    /**
     * Used for both the connect and the read timeout, so one check can take about 30 seconds
     * before it gives up.
     */
    public static final int TIME_OUT = 15000;   // 15 seconds

    public interface NetworkConnectionCheckListener {
        void onComplete(boolean isNetworkConnected);
    }

    private NetworkConnectionCheckListener mListener;

    public CheckNetworkConnectivityTask(NetworkConnectionCheckListener listener) {
        mListener = listener;
        Log.i(TAG, "[CheckNetworkConnectivityTask]");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isNetworkConnected = false;
        HttpURLConnection cConn = null;

        try {
            URL cURL = new URL(TEST_SERVER_URL);
            cConn = (HttpURLConnection)cURL.openConnection();

            if (cConn != null) {
                cConn.setRequestMethod("GET");
                // The connection is closed on the success path here and in the catch below,
                // whatever response code came back.
                cConn.setRequestProperty("Content-length", "0");
                cConn.setUseCaches(false);
                cConn.setAllowUserInteraction(false);
                cConn.setConnectTimeout(TIME_OUT);
                cConn.setReadTimeout(TIME_OUT);
                cConn.connect();

                int nResponseCode = cConn.getResponseCode();
                Log.d(TAG, "[Check Network Connection] Result = " + nResponseCode);

                // A permanent redirect also counts as success, because any answer from the server
                // proves the network path works.
                if (nResponseCode == HttpURLConnection.HTTP_OK
                        || nResponseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    Log.d(TAG, "[Check Network Connection] Network test Success !");
                    isNetworkConnected = true;
                } else {
                    isNetworkConnected = false;
                }

                cConn.disconnect();
            } else {
                Log.e(TAG, "Could not check network connectivity");
            }
        } catch (IOException e) {
            Log.e(TAG, "CheckConnectivity error : " + e.getMessage());
            if (cConn != null) {
                cConn.disconnect();
            }
        }

        return isNetworkConnected;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        Log.i(TAG, "[onPostExecute] result = " + result);
        // This runs on the UI thread and calls mListener without a null check, so a listener must
        // be supplied.
        mListener.onComplete(result);
    }

    @Override
    public void onCancelled() {
        Log.d(TAG, "[onCancelled]");
        super.onCancelled();
    }
}
