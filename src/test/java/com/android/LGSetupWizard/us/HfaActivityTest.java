package com.android.LGSetupWizard.us;

import static com.android.LGSetupWizard.us.Us.assertSent;
import static com.android.LGSetupWizard.us.Us.idle;
import static com.android.LGSetupWizard.us.Us.idleFor;
import static com.android.LGSetupWizard.us.Us.shown;
import static com.android.LGSetupWizard.us.Us.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

public class HfaActivityTest extends WizardTest {
    private static final String START = "com.android.LGSetupWizard.START_HFA";
    private static final String SKIP = "com.android.LGSetupWizard.SKIP_HFA";
    private static final String NEXT_SKIP = "com.android.LGSetupWizard.NEXT_SKIP";

    @Before
    public void sprint() {
        Device.setOperator("SPR");
    }

    @Test
    public void startShowsActivationAndGoesOnWhenTheActivationClientIsDone() {
        Activity hfa = Device.start(step(START)).get();

        assertEquals(R.drawable.startup_image_sprint_01, shadowOf(
                ((ImageView) hfa.findViewById(R.id.hfa_image)).getBackground()).getCreatedFromResId());
        shown(hfa, R.string.sp_msg_config_NORMAL);
        assertTrue(shadowOf(Device.app()).getBroadcastIntents().stream().anyMatch(i ->
                "lg.com.intent.action.ACTION_ACCESSIBILITY_SETUP_COMPLETE".equals(i.getAction())));
        assertEquals(1, Settings.System.getInt(hfa.getContentResolver(), "ishfaDatareboot", 0));

        Device.app().sendBroadcast(new Intent("com.lge.lgdmsclientspr.ACTIVATION_SCREEN_COMPLETE"));
        idle();
        assertSent(NEXT_SKIP, "0");
        assertTrue(hfa.isFinishing());
    }

    @Test
    public void activationClientBroadcastsRouteTheStartScreen() {
        Device.start(step(START));
        Device.app().sendBroadcast(new Intent("android.intent.action.ACTIVATION_SCREEN_DISPLAY"));
        idle();
        assertSent(NEXT_SKIP, "1");

        Activity hfa = Device.start(step(START)).get();
        Device.app().sendBroadcast(new Intent("com.lge.setupwizard.CONNECT_TO_WIFI"));
        idle();
        assertSent("com.android.LGSetupWizard.BACK", null);
        assertTrue(hfa.isFinishing());
    }

    @Test
    public void hiddenKeySequenceSkipsActivation() {
        int up = KeyEvent.KEYCODE_VOLUME_UP;
        int down = KeyEvent.KEYCODE_VOLUME_DOWN;
        int back = KeyEvent.KEYCODE_BACK;
        int[][] skipping = {{up, down, up}, {up, down, back}, {down, up, up, down, up},
                {up, down, down, up, down, back}};
        int[][] not = {{up, down}, {up, down, KeyEvent.KEYCODE_MENU, up}, {down, back, up},
                {up, up, down, down, up}, {up, back, down, up}};
        for (int[] keys : skipping) {
            press(Device.start(step(START)).get(), keys);
            assertSent(NEXT_SKIP, "1");
        }
        for (int[] keys : not) {
            Activity hfa = Device.start(step(START)).get();
            press(hfa, keys);
            assertNull(java.util.Arrays.toString(keys), Device.nextStarted());
            hfa.finish();
        }
        // On the retry screen the keys do nothing.
        press(Device.start(step(SKIP)).get(), skipping[0]);
        assertNull(Device.nextStarted());
    }

    private static void press(Activity activity, int... keys) {
        for (int key : keys) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        idle();
    }

    @Test
    public void withoutSimANoteSkipsActivationAfterThirtySeconds() {
        TelephonyManager tm = (TelephonyManager) Device.app()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        Device.start(step(START));
        idleFor(31);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Device.start(step(START));
        idleFor(29);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idleFor(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Device.app().getString(R.string.sp_insert_SIM_popup),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertSent(NEXT_SKIP, "1");
    }

    @Test
    public void retryScreenRetriesOrSkipsActivation() {
        Activity retry = Device.start(step(SKIP)).get();
        assertEquals(R.drawable.startup_image_sprint_03, shadowOf(
                ((ImageView) retry.findViewById(R.id.hfa_image)).getBackground()).getCreatedFromResId());
        assertEquals(retry.getString(R.string.sp_msg_config_fail_NORMAL),
                ((TextView) retry.findViewById(R.id.hfa_text)).getText().toString());
        shown(retry, R.string.activation_retry).performClick();
        assertSent(NEXT_SKIP, "1");

        Activity skip = Device.start(step(SKIP)).get();
        Settings.System.putInt(skip.getContentResolver(), "ishfaDatareboot", 1);
        shown(skip, R.string.wizard_email_skip).performClick();
        assertTrue(shadowOf(Device.app()).getBroadcastIntents().stream().anyMatch(i ->
                "com.lge.lgdmsclientspr.ACTIVATION_SCREEN_SKIP".equals(i.getAction())));
        assertEquals(0, Settings.System.getInt(skip.getContentResolver(), "ishfaDatareboot", 1));
        assertSent(NEXT_SKIP, "0");
        assertTrue(skip.isFinishing());
    }

    @Test
    public void untrustedFrpWithoutNetworkSkipsBackToWifi() {
        ShadowSystemProperties.override("sys.lgsetupwizard.frp_untrusted", "1");
        shown(Device.start(step(SKIP)).get(), R.string.wizard_email_skip).performClick();
        assertSent(NEXT_SKIP, "0");

        Us.noNetwork();
        Activity hfa = Device.start(step(SKIP)).get();
        shown(hfa, R.string.sp_setupwizard_no_network_no).performClick();
        assertSent("com.android.LGSetupWizard.BACK", null);
        assertTrue(hfa.isFinishing());
    }
}
