/*
 * Answers connectivity questions for the setup flow by asking ConnectivityManager for the Wi-Fi
 * and mobile NetworkInfo entries and checking whether each is connected. isVZWNetworkAvailable
 * combines the Wi-Fi and mobile checks with SIM status read from the SetupVZWSIMData singleton.
 * disableHotspot stops a running soft access point through WifiManager. Every method is static and
 * keeps no state, so they can be called in any order.
 */
package com.android.LGSetupWizard.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemProperties;

import com.android.LGSetupWizard.data.SetupConstant;
import com.android.LGSetupWizard.data.SetupVZWSIMData;

public class NetworkUtil {

    public static boolean isNetworkConnected(Context context){
        /* check hidden property that forces no connectivity */
        boolean noconnectivity = SystemProperties.getBoolean("sys.suw.noconnectivity",
                false);
        if (noconnectivity) {
            return false;
        }
        /* check connectivity */
        ConnectivityManager connectManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


        // Either transport is enough. A missing NetworkInfo for a type (null) counts as not
        // connected rather than causing a failure.
        if ((wifiInfo != null && wifiInfo.isConnected()) ||
            (mobileInfo != null && mobileInfo.isConnected())) {
            return true;
        }
        return false;
    }

    public static boolean isWiFiConnected(Context context) {

        ConnectivityManager connectManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isMobileNetworkConnected(Context context) {

        ConnectivityManager connectManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        return mobileInfo != null && mobileInfo.isConnected();
    }

    public static boolean isVZWNetworkAvailable(Context context) {
        SetupVZWSIMData vzwSimInfo = SetupVZWSIMData.getInstance();
        // Wi-Fi alone is enough. Mobile data counts only when getIsColdSim and getIsPrepayZeroSim
        // are both false and the PCO type is not PCO_2. For example, mobile connected with PCO_2
        // and no Wi-Fi gives false, while the same state with Wi-Fi connected gives true.
        return isWiFiConnected(context) || (isMobileNetworkConnected(context) &&
                !vzwSimInfo.getIsColdSim() && !vzwSimInfo.getIsPrepayZeroSim()
                && vzwSimInfo.getPcoType() != SetupConstant.PCO_2);
    }

    public static void disableHotspot(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiConfiguration wifiConf = wifiManager.getWifiApConfiguration();
            // The soft AP is stopped only when a hotspot configuration exists and the AP state is
            // exactly enabled. An AP that is enabling, disabling or failed is left alone.
            if (wifiConf != null && wifiManager.getWifiApState() == WifiManager.WIFI_AP_STATE_ENABLED) {
                wifiManager.stopSoftAp();
            }
        }
    }

    /**
     * @param context
     * @return wifi only model
     */
    public static boolean isWifiOnly(Context context){
        // This reflects whether the platform supports mobile networks at all, not whether a mobile
        // network is connected now.
        ConnectivityManager connService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return !connService.isNetworkSupported(ConnectivityManager.TYPE_MOBILE);
    }

}
