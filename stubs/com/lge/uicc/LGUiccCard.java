/*
 * Stand-in for the device firmware's UICC card access (not served by any registry): reads the
 * SIM's group identifier through the framework's TelephonyManager.
 */
package com.lge.uicc;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.TelephonyManager;

public class LGUiccCard {
    public String getGid1() {
        TelephonyManager tm = (TelephonyManager) ActivityThread.currentApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getGroupIdLevel1();
    }
}
