package com.android.LGSetupWizard.util;

import android.app.StatusBarManagerEx;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.lge.config.ConfigBuildFlags;

public class StatusBarUtil {

    private static final String TAG = "[Setup]" + StatusBarUtil.class.getSimpleName();

    /**
     * Zero for both flag sets clears every restriction set by disableStatusBar or
     * disableAllStatusBar.
     */
    public static void enableStatusBar(Context context) {
        int nativeflags = 0;
        int lgflags = 0;
        StatusBarManagerEx bar =
                (StatusBarManagerEx) context.getSystemService(Context.STATUS_BAR_SERVICE);
        if (bar != null) {
            bar.disable(nativeflags, lgflags);
        }
    }

    /**
     * The ORed native mask is 0x3A30000. The LG mask 262151 is passed as is.
     */
    public static void disableStatusBar(Context context) {
        StatusBarManagerEx bar =
                (StatusBarManagerEx) context.getSystemService(Context.STATUS_BAR_SERVICE);
        if (bar != null) {
            int nativeflags = 0x10000;
            nativeflags |= 0x2000000;
            nativeflags |= 0x1000000;
            nativeflags |= 0x200000;
            nativeflags |= 0x800000;
            nativeflags |= 0x20000;

            int lgflags = 262151;

            bar.disable(nativeflags, lgflags);
        }
    }

    /**
     * The ORed native mask is 0x3E30000, i.e. 0x3A30000 | 0x400000.
     */
    public static void disableAllStatusBar(Context context) {
        StatusBarManagerEx bar =
                (StatusBarManagerEx) context.getSystemService(Context.STATUS_BAR_SERVICE);
        if (bar != null) {
            // Same as disableStatusBar, plus 0x400000
            int nativeflags = 0x10000;
            nativeflags |= 0x400000;
            nativeflags |= 0x2000000;
            nativeflags |= 0x1000000;
            nativeflags |= 0x200000;
            nativeflags |= 0x800000;
            nativeflags |= 0x20000;

            int lgflags = 262151;

            bar.disable(nativeflags, lgflags);
        }
    }

    /**
     * Always false on VZW builds. If the config class lacks CAPP_DISPLAY_SHAPE, the
     * NoSuchFieldError is caught and false is returned.
     */
    public static boolean isSupportNotch() {
        boolean result = false;
        if (!TargetInfo.VZW.equals(TargetInfo.sOperator)) {
            try {
                if ("NOTCH".equals(ConfigBuildFlags.CAPP_DISPLAY_SHAPE)) {
                    result = true;
                    Log.d(TAG, "[isSupportNotch] This device support NOTCH display");
                } else {
                    Log.d(TAG, "[isSupportNotch] This device doesn't support NOTCH display");
                }
            } catch (NoSuchFieldError e) {
                Log.d(TAG, "[isSupportNotch] Exception : " + e.toString());
            } catch (Exception e) {
                Log.d(TAG, "[isSupportNotch] Exception : " + e.toString());
            }
        }

        return result;
    }

    /**
     * Returns 0 when the setting is unset.
     */
    public static int getFullVisionMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                "full_vision_mode", 0);
    }

    public static void setFullVisionMode(Context context, int state) {
        Log.i(TAG, "[setFullVisionMode] state = " + state);
        Settings.System.putInt(context.getContentResolver(),
                "full_vision_mode", state);
    }
}
