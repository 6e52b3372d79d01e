/*
 * Stand-in for the device firmware's MiniActivity (not served by any registry): a small window
 * that shows a layout over the screen; its orientation and window type are the firmware's.
 */
package com.lge.app;

import android.app.Dialog;
import android.content.Context;

public class MiniActivity {
    private final Dialog mWindow;

    public MiniActivity(Context context) {
        mWindow = new Dialog(context);
    }

    public void setContentView(int layoutResId) {
        mWindow.setContentView(layoutResId);
    }

    public void setFixOrientation(boolean fix) {
    }

    public void setWindowType(int type) {
    }

    public void show() {
        mWindow.show();
    }

    public void hide() {
        mWindow.hide();
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
