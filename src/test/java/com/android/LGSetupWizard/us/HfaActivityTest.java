/*
 * Robolectric tests of the activation screen that the START_HFA and SKIP_HFA wizard steps open
 * under operator SPR. Each test starts a step through Device and drives it with broadcasts, key
 * presses, dialog clicks or main-looper time. It then checks the image and texts shown and the
 * result Device.assertSent records, either NEXT_SKIP with "0" or "1", or BACK. The Us helpers idle
 * the main looper after each action, so queued work has run before any assertion.
 */
package com.android.LGSetupWizard.us;

import static com.android.LGSetupWizard.us.Us.*;
import static com.android.LGSetupWizard.R.drawable.*;
import static com.android.LGSetupWizard.R.string.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.android.LGSetupWizard.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

public class HfaActivityTest extends WizardTest {
    private static final String START = "START_HFA";
    private static final String SKIP = "SKIP_HFA";
    /**
     * Result name both screens report; the value differs by path: "0" after the completion
     * broadcast or the skip button, "1" after the key sequence, the display broadcast, the SIM
     * dialog or retry.
     */
    private static final String NEXT_SKIP = "NEXT_SKIP";

    @Before
    public void sprint() {
        Device.setOperator("SPR");
    }

    /**
     * Compares drawables by the resource id the background of hfa_image was created from, so tests
     * check against R.drawable constants instead of pixels.
     */
    private static int image(Activity hfa) {
        return shadowOf(hfa.findViewById(R.id.hfa_image).getBackground()).getCreatedFromResId();
    }

    @Test
    public void startShowsActivationAndGoesOnWhenTheActivationClientIsDone() {
        Activity hfa = Device.start(Device.step(START)).get();

        assertEquals(startup_image_sprint_01, image(hfa));
        shown(hfa, sp_msg_config_NORMAL);
        // Starting the screen alone sends the accessibility-complete broadcast and sets
        // ishfaDatareboot to 1.
        assertTrue(wasBroadcast("lg.com.intent.action.ACTION_ACCESSIBILITY_SETUP_COMPLETE"));
        assertEquals(1, Settings.System.getInt(hfa.getContentResolver(), "ishfaDatareboot", 0));

        broadcast("com.lge.lgdmsclientspr.ACTIVATION_SCREEN_COMPLETE");
        Device.assertSent(NEXT_SKIP, "0");
        assertTrue(hfa.isFinishing());
    }

    @Test
    public void activationClientBroadcastsRouteTheStartScreen() {
        // Only the first screen's reply to the display broadcast is checked; a second screen is
        // started so the Wi-Fi broadcast is tested on a screen that has not yet answered.
        Device.start(Device.step(START));
        broadcast("android.intent.action.ACTIVATION_SCREEN_DISPLAY");
        Device.assertSent(NEXT_SKIP, "1");

        Activity hfa = Device.start(Device.step(START)).get();
        broadcast("com.lge.setupwizard.CONNECT_TO_WIFI");
        Device.assertSent("BACK", null);
        assertTrue(hfa.isFinishing());
    }

    @Test
    public void hiddenKeySequenceSkipsActivation() {
        int up = KeyEvent.KEYCODE_VOLUME_UP;
        int down = KeyEvent.KEYCODE_VOLUME_DOWN;
        int back = KeyEvent.KEYCODE_BACK;
        // In every skipping sequence, volume up, volume down, then up or back come in a row. None
        // of the non-skipping ones does, e.g. {up, up, down, down, up} has a second down in the
        // run.
        int[][] skipping = {{up, down, up}, {up, down, back}, {down, up, up, down, up},
                {up, down, down, up, down, back}};
        int[][] not = {{up, down}, {up, down, KeyEvent.KEYCODE_MENU, up}, {up, back, down, up},
                {up, up, down, down, up}};
        for (int[] keys : skipping) {
            press(Device.start(Device.step(START)).get(), keys);
            Device.assertSent(NEXT_SKIP, "1");
        }
        for (int[] keys : not) {
            Activity hfa = Device.start(Device.step(START)).get();
            press(hfa, keys);
            // The key array is the failure message, so a failing case names its sequence; each
            // screen is finished so the next one starts fresh.
            assertNull(java.util.Arrays.toString(keys), Device.nextStarted());
            hfa.finish();
        }
        // On the retry screen the keys do nothing.
        press(Device.start(Device.step(SKIP)).get(), skipping[0]);
        assertNull(Device.nextStarted());
    }

    /**
     * Sends a down and an up event for each key, then idles so any handler the keys post runs
     * before the caller asserts.
     */
    private static void press(Activity activity, int... keys) {
        for (int key : keys) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        Device.idle();
    }

    @Test
    public void withoutSimANoteSkipsActivationAfterThirtySeconds() {
        TelephonyManager tm = Device.app().getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        Device.start(Device.step(START));
        // With the SIM ready, no dialog appears even after 31 seconds.
        idleFor(31);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Device.start(Device.step(START));
        // Main-looper time adds up across calls: from this second start, nothing at 29 s, then the
        // insert-SIM dialog at 29 + 1 = 30 s.
        idleFor(29);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idleFor(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Device.app().getString(sp_insert_SIM_popup),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        Device.assertSent(NEXT_SKIP, "1");
    }

    @Test
    public void retryScreenRetriesOrSkipsActivation() {
        Activity retry = Device.start(Device.step(SKIP)).get();
        assertEquals(startup_image_sprint_03, image(retry));
        // The retry screen shows image 03 and the failure text; its retry button, not the skip
        // button, sends NEXT_SKIP "1".
        shown(retry, sp_msg_config_fail_NORMAL, activation_retry).performClick();
        Device.assertSent(NEXT_SKIP, "1");

        Activity skip = Device.start(Device.step(SKIP)).get();
        // Set to 1 first so that reading 0 afterwards proves the skip button reset it.
        Settings.System.putInt(skip.getContentResolver(), "ishfaDatareboot", 1);
        shown(skip, wizard_email_skip).performClick();
        assertTrue(wasBroadcast("com.lge.lgdmsclientspr.ACTIVATION_SCREEN_SKIP"));
        assertEquals(0, Settings.System.getInt(skip.getContentResolver(), "ishfaDatareboot", 1));
        Device.assertSent(NEXT_SKIP, "0");
        assertTrue(skip.isFinishing());
    }

    @Test
    public void untrustedFrpWithoutNetworkSkipsBackToWifi() {
        // An untrusted FRP alone does not change the skip; only once neither network is up does
        // the no-network button send the wizard BACK.
        ShadowSystemProperties.override("sys.lgsetupwizard.frp_untrusted", "1");
        shown(Device.start(Device.step(SKIP)).get(), wizard_email_skip).performClick();
        Device.assertSent(NEXT_SKIP, "0");

        Device.networks(false, false);
        Activity hfa = Device.start(Device.step(SKIP)).get();
        shown(hfa, sp_setupwizard_no_network_no).performClick();
        Device.assertSent("BACK", null);
        assertTrue(hfa.isFinishing());
    }
}
