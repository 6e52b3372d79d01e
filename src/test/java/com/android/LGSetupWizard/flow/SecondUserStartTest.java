/*
 * Checks that launching the wizard as a secondary user on a provisioned device switches off a
 * running Wi-Fi hotspot. The HotspotOn shadow replaces WifiManager for this class: it reports the
 * access point enabled until stopSoftAp is called and records that call in a static flag. The test
 * clears the flag first and reads it after the launch.
 */
package com.android.LGSetupWizard.flow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.os.UserManager;
import android.provider.Settings;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.WizardTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiManager;

@Config(shadows = SecondUserStartTest.HotspotOn.class)
public class SecondUserStartTest extends WizardTest {

    /** The device's Wi-Fi service with the hotspot on. */
    @Implements(WifiManager.class)
    public static class HotspotOn extends ShadowWifiManager {
        /**
         * Static and shared by all shadow instances, so the test sets it to false before
         * launching.
         */
        static boolean sStopped;

        @Implementation
        protected int getWifiApState() {
            return sStopped ? WifiManager.WIFI_AP_STATE_DISABLED : WifiManager.WIFI_AP_STATE_ENABLED;
        }

        @Implementation
        protected boolean stopSoftAp() {
            sStopped = true;
            return true;
        }
    }

    @Test
    public void secondUserStartTurnsTheHotspotOff() {
        HotspotOn.sStopped = false;
        shadowOf((UserManager) Device.app().getSystemService(Context.USER_SERVICE))
                .addUser(10, "second", 0);
        // User 10's uid range, the user id times 100000 plus the app id, makes the process a
        // secondary user.
        ShadowProcess.setUid(10 * 100000 + Process.myUid() % 100000);
        Settings.Global.putInt(Device.app().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 1);
        ((WifiManager) Device.app().getSystemService(Context.WIFI_SERVICE))
                .setWifiApConfiguration(new WifiConfiguration());

        Device.launch();
        assertTrue(HotspotOn.sStopped);
    }
}
