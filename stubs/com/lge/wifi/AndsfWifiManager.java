/*
 * Stand-in for the ANDSF methods that the device firmware adds to WifiManager (not served by any
 * registry). Where the WifiManager has them they answer; elsewhere the firmware's state is read
 * from Settings.Global "andsf_enabled" and "andsf_user_ctrl" (1 is on).
 */
package com.lge.wifi;

import android.app.ActivityThread;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class AndsfWifiManager {

    public static boolean isAndsfEnabled(WifiManager wm) {
        return ask(wm, "isAndsfEnabled", "andsf_enabled");
    }

    public static boolean isAllowedUserCtrlAndsf(WifiManager wm) {
        return ask(wm, "isAllowedUserCtrlAndsf", "andsf_user_ctrl");
    }

    private static boolean ask(WifiManager wm, String method, String setting) {
        try {
            return (Boolean) WifiManager.class.getMethod(method).invoke(wm);
        } catch (ReflectiveOperationException e) {
            return Settings.Global.getInt(ActivityThread.currentApplication().getContentResolver(),
                    setting, 0) == 1;
        }
    }
}
