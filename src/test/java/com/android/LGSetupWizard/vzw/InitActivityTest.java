package com.android.LGSetupWizard.vzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.data.SetupVZWSIMData;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

public class InitActivityTest extends VzwTest {

    static void pco(int profile, int value) {
        Device.app().sendBroadcast(new Intent("com.lge.android.LTE_PCO")
                .putExtra("extra_pco_profile_num", profile).putExtra("extra_pco_value", value));
        idle();
    }

    static void simReady() {
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    @Test
    public void simReadyAndPcoGoOnToLanguageSelection() {
        simReady();
        Activity init = start("INIT");
        pco(3, 1);
        runTask(0, tasks);
        assertMove("NEXT_SKIP", "0");
        assertTrue(init.isFinishing());
    }

    @Test
    public void coldSimGoesOnAtOnce() {
        start("INIT");
        Device.app().sendBroadcast(new Intent("com.lge.intent.COLD_SIM_DETECTED"));
        idle();
        assertTrue(SetupVZWSIMData.getInstance().getIsColdSim());
        assertMove("NEXT_SKIP", "0");
    }

    @Test
    public void backDoesNothing() {
        Activity init = start("INIT");
        init.onBackPressed();
        init.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(Device.nextStarted());
        assertFalse(init.isFinishing());
    }

    /** Prepaid phones with a zero-balance SIM (PCO 3 or 5) go to the portal, or Google on FRP. */
    @Test
    public void prepaidZeroSimRouting() {
        model(true, true);
        simReady();
        start("INIT");
        pco(3, 3);
        runTask(0, tasks);
        assertMove("NEXT_SKIP", "1");

        Device.reset();
        tasks.clear();
        vzwDevice();
        model(true, true);
        simReady();
        SetupData.getInstance().setFrpRequired(true);
        start("INIT");
        pco(3, 5);
        runTask(0, tasks);
        assertMove("NEXT_SKIP", "2");
    }

    /** How long UICCTask waits (device time) before it lets the wizard go on. */
    private long waited() {
        long before = SystemClock.uptimeMillis();
        runTask(0, tasks);
        assertMove("NEXT_SKIP", "0");
        return SystemClock.uptimeMillis() - before;
    }

    @Test
    public void uiccTaskEndConditions() {
        // No SIM: the 30 s limit.
        start("INIT");
        long noSim = waited();
        assertTrue(noSim > 30000 && noSim < 31000);

        // A first PCO 0 with the SIM ready: about a second more.
        Device.reset();
        tasks.clear();
        simReady();
        start("INIT");
        pco(3, 0);
        assertTrue(waited() < 2000);

        // PCO 5 on a POA model with no lookup answer: 40 s.
        Device.reset();
        tasks.clear();
        model(true, false);
        simReady();
        start("INIT");
        pco(3, 5);
        long poa = waited();
        assertTrue(poa > 40000 && poa < 41000);

        // An absent SIM ends the wait once the phone app is up.
        Device.reset();
        tasks.clear();
        Settings.System.putInt(Device.app().getContentResolver(), "phoneAppLoaded", 1);
        start("INIT");
        Device.app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED")
                .putExtra("ss", "ABSENT"));
        idle();
        assertEquals(0, waited());

        // The init delay replaces every check: 50 s even with SIM and PCO ready.
        Device.reset();
        tasks.clear();
        ShadowSystemProperties.override("ro.product.vzw_init_delay", "50");
        simReady();
        start("INIT");
        pco(3, 1);
        long delayed = waited();
        assertTrue(delayed > 50000 && delayed < 51000);
    }
}
