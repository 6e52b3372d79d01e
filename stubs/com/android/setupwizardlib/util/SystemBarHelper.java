/*
 * Stand-in for the setup wizard library's SystemBarHelper (not served by any registry).
 */
package com.android.setupwizardlib.util;

import android.view.View;
import android.view.Window;

public class SystemBarHelper {
    /** Hides the navigation and status bars, immersive. */
    public static void hideSystemBars(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
