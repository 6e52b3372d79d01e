/*
 * Stand-in for the device firmware's VZW POA library (not served by any registry): keeps the
 * IOT test mode in the system property persist.lge.vzwpoa.iot_test.
 */
package com.lge.vzwpoa.lib;

import android.os.SystemProperties;

public class VZWPOA {
    public static void setIotTestMode(boolean enabled) {
        SystemProperties.set("persist.lge.vzwpoa.iot_test", enabled ? "1" : "0");
    }
}
