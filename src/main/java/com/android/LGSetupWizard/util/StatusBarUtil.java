/*
 * Locks and unlocks the system status bar and navigation keys during setup. It passes two flag
 * words to StatusBarManagerEx.disable: the platform StatusBarManager flags and a vendor flag word.
 * enableStatusBar clears both words, and disableStatusBar and disableAllStatusBar set them. The
 * display helpers report notch support and read or write the full_vision_mode setting.
 */
package com.android.LGSetupWizard.util;

import android.app.StatusBarManager;
import android.app.StatusBarManagerEx;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.lge.config.ConfigBuildFlags;

public class StatusBarUtil {

    private static final String TAG = "[Setup]" + StatusBarUtil.class.getSimpleName();

    public static void enableStatusBar(Context context) {
        // DISABLE_NONE and a zero vendor word clear the restrictions that either disable method
        // set.
        int nativeflags = StatusBarManager.DISABLE_NONE;
        int lgflags = 0;
        StatusBarManagerEx bar =
                (StatusBarManagerEx) context.getSystemService(Context.STATUS_BAR_SERVICE);
        // Without a status bar service the call does nothing.
        if (bar != null) {
            bar.disable(nativeflags, lgflags);
        }
    }

    public static void disableStatusBar(Context context) {
        StatusBarManagerEx bar =
                (StatusBarManagerEx) context.getSystemService(Context.STATUS_BAR_SERVICE);
        if (bar != null) {
            // Blocks expanding the shade, search, recents, home, the clock and notification icons,
            // but leaves the back key working.
            int nativeflags = StatusBarManager.DISABLE_EXPAND;
            nativeflags |= StatusBarManager.DISABLE_SEARCH;
            nativeflags |= StatusBarManager.DISABLE_RECENT;
            nativeflags |= StatusBarManager.DISABLE_HOME;
            nativeflags |= StatusBarManager.DISABLE_CLOCK;
            nativeflags |= StatusBarManager.DISABLE_NOTIFICATION_ICONS;

            // The same vendor word is used in disableAllStatusBar, so the two methods differ only
            // in DISABLE_BACK.
            int lgflags = 262151;

            bar.disable(nativeflags, lgflags);
        }
    }

    public static void disableAllStatusBar(Context context) {
        StatusBarManagerEx bar =
                (StatusBarManagerEx) context.getSystemService(Context.STATUS_BAR_SERVICE);
        if (bar != null) {
            // Same as disableStatusBar, plus DISABLE_BACK
            int nativeflags = StatusBarManager.DISABLE_EXPAND;
            nativeflags |= StatusBarManager.DISABLE_BACK;
            nativeflags |= StatusBarManager.DISABLE_SEARCH;
            nativeflags |= StatusBarManager.DISABLE_RECENT;
            nativeflags |= StatusBarManager.DISABLE_HOME;
            nativeflags |= StatusBarManager.DISABLE_CLOCK;
            nativeflags |= StatusBarManager.DISABLE_NOTIFICATION_ICONS;

            int lgflags = 262151;

            bar.disable(nativeflags, lgflags);
        }
    }

    public static boolean isSupportNotch() {
        boolean result = false;
        // VZW builds always report no notch without reading the build flag.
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

    public static int getFullVisionMode(Context context) {
        // Defaults to 0 when the setting has never been written.
        return Settings.System.getInt(context.getContentResolver(),
                "full_vision_mode", 0);
    }

    public static void setFullVisionMode(Context context, int state) {
        Log.i(TAG, "[setFullVisionMode] state = " + state);
        Settings.System.putInt(context.getContentResolver(),
                "full_vision_mode", state);
    }
}
