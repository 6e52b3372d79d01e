/*
 * Stand-in for the device firmware's build configuration flags (not served by any registry),
 * read from system properties.
 */
package com.lge.config;

import android.os.SystemProperties;

public class ConfigBuildFlags {
    /** "NOTCH" on devices with a notch display. */
    public static String CAPP_DISPLAY_SHAPE = SystemProperties.get("ro.lge.display_shape", "NORMAL");
    public static boolean USE_STARTUP_DOWNLOAD = SystemProperties.getBoolean("ro.lge.startup_download", false);
    public static boolean USE_DP_PRELOAD = SystemProperties.getBoolean("ro.lge.dp_preload", false);
}
