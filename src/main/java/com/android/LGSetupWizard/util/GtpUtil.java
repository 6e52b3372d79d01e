/*
 * Handles the GTP opt-in and the privacy-policy reachability check through one shared, lazily
 * created instance. isGtpSupport must succeed before startGtpService, because only it assigns
 * mGtpHelper, which startGtpService reads for the on/off status; setGtpService takes the status as
 * an argument instead. Both start the location service with the forced opt-in action and
 * FORCED_OPTIN set to 1 or 0. checkGtpUrl builds a language-specific policy URL and probes it on a
 * new thread. checkUrl stores the HTTP status and calls mCallback, after which callers compare
 * getUrlCode with HTTP_OK.
 */
package com.android.LGSetupWizard.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.LGSetupWizard.helper.GTPLoadHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class GtpUtil {
    private static final String TAG = "[Setup]" + GtpUtil.class.getSimpleName();

    private static GtpUtil sGtpUtil = null;
    private GTPLoadHelper mGtpHelper;
    public Callback mCallback;
    private String mGtpUrl;
    /**
     * Holds -1 until a check completes, and is reset to -1 after a failed connection.
     */
    private int mUrlCode = -1;

    /**
     * Created on the first call and reused afterwards, so mGtpHelper, mCallback and the last URL
     * result are shared by all callers.
     */
    public static GtpUtil getInstance() {
        if(sGtpUtil == null) {
            sGtpUtil = new GtpUtil();
        }
        return sGtpUtil;
    }

    public boolean isGtpSupport(Context context) {
        boolean result = false;
        if(!PackageUtil.isPackageExist(context, "com.qualcomm.location.XT")) {
            Log.d(TAG, "[isGtpSupport] GTP package does not exist!!");
        }
        else if(!NetworkUtil.isNetworkConnected(context)) {
            Log.d(TAG, "[isGtpSupport] Network disconnected. So does not show GTP terms");
        }
        else {
            mGtpHelper = GTPLoadHelper.getInstance(context);
            // mGtpHelper is assigned only on this path, after the package and network checks pass.
            result = GTPLoadHelper.isSupportGTPProxy();
        }

        return result;
    }

    public void startGtpService(Context context) {
        final boolean isChecked = mGtpHelper.isGTPStatusOn();
        final Intent intent = new Intent();
        intent.setClassName("com.qualcomm.location.XT","com.qualcomm.location.XT.XTSrv");
        intent.setAction("izat.xt.srv.FORCE_OPTIN");
        if(isChecked){
            Log.d(TAG, "[startGtpService] Turn on gtp");
            intent.putExtra("FORCED_OPTIN", 1);
        } else {
            Log.d(TAG, "[startGtpService] Turn off gtp");
            intent.putExtra("FORCED_OPTIN", 0);
        }
        context.startService(intent);
    }

    public void setGtpService(Context context, boolean isChecked) {
        final Intent intent = new Intent();
        intent.setClassName("com.qualcomm.location.XT","com.qualcomm.location.XT.XTSrv");
        intent.setAction("izat.xt.srv.FORCE_OPTIN");
        if(isChecked){
            Log.d(TAG, "[setGtpService] Turn on gtp");
            intent.putExtra("FORCED_OPTIN", 1);
        } else {
            Log.d(TAG, "[setGtpService] Turn off gtp");
            intent.putExtra("FORCED_OPTIN", 0);
        }
        context.startService(intent);
    }

    public static final int HTTP_OK = HttpURLConnection.HTTP_OK;
    public String getGtpUrl(){
        return mGtpUrl;
    }

    public int getUrlCode(){
        return mUrlCode;
    }

    public void checkGtpUrl(){
        Locale locale = Locale.getDefault();
        final String gtpPreUrl = "http://xt.qsp.qualcomm.com/privacy/";
        final String gtpPostUrl = "/privacy_policy.html";
        String gtpLanUrl = null;

        // With an English default locale, getLanguage() returns "en", which becomes the "EN" path
        // segment between the fixed prefix and suffix.
        gtpLanUrl = locale.getLanguage().toUpperCase();
        mGtpUrl = gtpPreUrl + gtpLanUrl + gtpPostUrl;
        Log.i(TAG, "[checkGtpUrl] Url = " +  mGtpUrl);

        // The request runs off the caller's thread, so doneConnect is invoked on this worker
        // thread rather than the caller's. mGtpUrl is read when the thread runs, so a later
        // checkGtpUrl call can change it first.
        Thread urlThread = new Thread(new Runnable() {
            public void run() {
                checkUrl(mGtpUrl);
            }
        });

        try {
            urlThread.start();
        }
        catch (IllegalThreadStateException e) {
            urlThread.interrupt();
            Log.e(TAG, e.toString());
        }
    }

    /**
     * mCallback must be set before this runs. doneConnect fires on both success and IOException.
     * On failure, mUrlCode is reset to -1, so an earlier success is not reported again.
     */
    public void checkUrl(String url){
        HttpURLConnection conn = null;

        try {
            URL targetUrl = new URL(url);

            Log.i(TAG, "Start : GTP Url check");
            conn = (HttpURLConnection) targetUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            // Any HTTP status, including an error code, is stored here; only an IOException leads
            // to -1.
            mUrlCode = conn.getResponseCode();

            mCallback.doneConnect();

        } catch (IOException e) {
            e.printStackTrace();
            mUrlCode = -1;
            mCallback.doneConnect();

        }
        finally{
            if(conn != null)
            {
                // Releases the connection on both the success and the failure path.
                conn.disconnect();
            }
        }
    }

    public interface Callback {
        public void doneConnect();
    }
}
