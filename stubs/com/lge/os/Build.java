/*
 * Stand-in for the device firmware's com.lge.os.Build (not served by any registry): the LG UI
 * version, from the system property ro.lge.lguiversion (9 when unset).
 */
package com.lge.os;

import android.os.SystemProperties;

public class Build {
    public static class LGUI_VERSION {
        public static int RELEASE = SystemProperties.getInt("ro.lge.lguiversion", 9);
    }
}
