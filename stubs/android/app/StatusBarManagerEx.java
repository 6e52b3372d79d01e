/*
 * Stand-in for the device firmware's status bar manager (not served by any registry): the
 * framework's StatusBarManager with the firmware's second set of flags kept beside it.
 */
package android.app;

import android.content.Context;

public class StatusBarManagerEx extends StatusBarManager {
    private int mLgFlags;

    public StatusBarManagerEx(Context context) {
        super(context);
    }

    public void disable(int nativeFlags, int lgFlags) {
        disable(nativeFlags);
        mLgFlags = lgFlags;
    }
}
