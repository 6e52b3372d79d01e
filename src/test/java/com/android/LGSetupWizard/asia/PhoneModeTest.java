/*
 * Covers the phone mode step, where the user picks either the operator's mode or the OEM mode.
 * Picking a mode at once changes settings and the preview picture. Next sets the default dialer
 * and reports a NEXT result: 1 where the terms are still due, 0 otherwise. Each test starts the
 * screen a second time to check the state left by the first pass. preview and defaultDialer read
 * the shown picture's resource id and the default dialer package from Robolectric's shadows.
 */
package com.android.LGSetupWizard.asia;

import static com.android.LGSetupWizard.asia.Steps.button;
import static com.android.LGSetupWizard.asia.TwoPhoneTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;
import com.lge.os.Build;

import org.junit.Test;

import java.util.List;

public class PhoneModeTest extends WizardTest {
    /**
     * Installed in the first test; without it the operator mode step is skipped, as
     * sktWithoutItsDialerSkipsTheStep shows.
     */
    private static final String SKT_DIALER = "com.skt.prod.dialer";

    private final ContentResolver mResolver = Device.app().getContentResolver();

    @Test
    public void sktModeSetsItsDialerAndAsksForTermsUntilAgreed() throws Exception {
        Device.setOperator("SKT");
        Device.install(SKT_DIALER, 700);
        Activity screen = Device.start(Device.step("PHONE_MODE_SELECTION")).get();
        Button next = button(screen, "Next");
        // Next stays disabled until a mode is picked.
        assertFalse(next.isEnabled());
        assertEquals(screen.getString(R.string.sp_t_phone_mode_title), text(screen, R.id.operator_mode_text));

        screen.findViewById(R.id.operator_mode_layout).performClick();
        assertTrue(next.isEnabled());
        assertTrue(((RadioButton) screen.findViewById(R.id.operator_mode_radio_button)).isChecked());
        assertEquals(screen.getString(R.string.sp_phone_mode_setting_t_summary_first),
                text(screen, R.id.selected_mode_description));
        assertEquals(R.drawable.startup_phone_mode_skt, preview(screen));
        // phone_mode_set is written by the pick itself, before Next is tapped.
        assertEquals(1, Settings.System.getInt(mResolver, "phone_mode_set"));

        next.performClick();
        // SKT_DIALER only becomes the default dialer once Next is tapped.
        assertEquals(SKT_DIALER, defaultDialer());
        Device.assertSent("NEXT", "1");

        // Agreed on the terms step: a return to this screen shows the mode chosen and goes out.
        Settings.Global.putInt(mResolver, "phone_mode_agree", 1);
        screen = Device.start(Device.step("PHONE_MODE_SELECTION")).get();
        // The radio is checked without a tap, from the state the first pass stored.
        assertTrue(((RadioButton) screen.findViewById(R.id.operator_mode_radio_button)).isChecked());
        button(screen, "Next").performClick();
        Device.assertSent("NEXT", "0");
    }

    @Test
    public void ktModeTellsOllehCallAndShowsItsTermsFirst() throws Exception {
        Device.setOperator("KT");
        Activity screen = Device.start(Device.step("PHONE_MODE_SELECTION")).get();
        assertEquals(screen.getString(R.string.sp_wizard_olleh_call_title), text(screen, R.id.operator_mode_text));
        screen.findViewById(R.id.operator_mode_layout).performClick();
        assertEquals(R.drawable.startup_phone_mode_kt, preview(screen));
        button(screen, "Next").performClick();

        assertEquals(1, Settings.System.getInt(mResolver, "kt_ollehphone_enabled"));
        List<Intent> broadcasts = shadowOf(Device.app()).getBroadcastIntents();
        // Only the last broadcast is checked, so broadcasts sent earlier do not affect the test.
        assertEquals("com.kt.ollehcall.CHANGE_MODE_SETTING", broadcasts.get(broadcasts.size() - 1).getAction());
        Device.assertSent("NEXT", "1");

        // Olleh mode already on when the screen opens: no terms again.
        screen = Device.start(Device.step("PHONE_MODE_SELECTION")).get();
        screen.findViewById(R.id.operator_mode_layout).performClick();
        button(screen, "Next").performClick();
        // kt_ollehphone_enabled is still 1 from the first pass, so this Next reports 0.
        Device.assertSent("NEXT", "0");
    }

    @Test
    public void lgModeClearsTheOperatorModesAndExits() throws Exception {
        Device.setOperator("KT");
        // LGUI_VERSION.RELEASE picks the layout: at 8 the preview is its parent's first child, at
        // 9 it is not, as the end of this test checks.
        Build.LGUI_VERSION.RELEASE = 8;
        // Both flags are set to 1 first, so that clearing them can be seen.
        Settings.System.putInt(mResolver, "kt_ollehphone_enabled", 1);
        Settings.System.putInt(mResolver, "phone_mode_set", 1);
        Activity screen = Device.start(Device.step("PHONE_MODE_SELECTION")).get();
        View preview = screen.findViewById(R.id.selected_mode_preview);
        assertEquals(0, ((ViewGroup) preview.getParent()).indexOfChild(preview)); // the old layout

        screen.findViewById(R.id.oem_mode_layout).performClick();
        // The pick clears kt_ollehphone_enabled at once, but phone_mode_set is only cleared by
        // Next.
        assertEquals(0, Settings.System.getInt(mResolver, "kt_ollehphone_enabled"));
        assertEquals(R.drawable.startup_phone_mode_lg, preview(screen));
        button(screen, "Next").performClick();
        // Tapping Next on the OEM mode makes the contacts package the default dialer.
        assertEquals("com.android.contacts", defaultDialer());
        assertEquals(0, Settings.System.getInt(mResolver, "phone_mode_set"));
        Device.assertSent("NEXT", "0");

        Build.LGUI_VERSION.RELEASE = 9;
        screen = Device.start(Device.step("PHONE_MODE_SELECTION")).get();
        preview = screen.findViewById(R.id.selected_mode_preview);
        assertNotEquals(0, ((ViewGroup) preview.getParent()).indexOfChild(preview));
    }

    @Test
    public void sktWithoutItsDialerSkipsTheStep() {
        Device.setOperator("SKT");
        Device.start(Device.step("PHONE_MODE_SELECTION"));
        // With no dialer installed, starting the screen alone reports NEXT 0, with no tap needed.
        Device.assertSent("NEXT", "0");
    }

    private static int preview(Activity screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.selected_mode_preview)).getDrawable())
                .getCreatedFromResId();
    }

    private static String defaultDialer() {
        return ((TelecomManager) Device.app().getSystemService(TelecomManager.class))
                .getDefaultDialerPackage();
    }
}
