/*
 * Drives the personalize step. The status bar and home button rows write system settings and move
 * the selection between their options. The home row opens SelectHomeActivity and shows its choice
 * on return. The keyboard row reads and writes the Korean row of ImeLayoutProvider. The summaries
 * shown are refreshed on resume, so the tests change the data and then call pause().resume() on
 * the same controller instead of starting a new screen. What Next reports depends on the display
 * shape, SIM state and system properties set before the screen starts.
 */
package com.android.LGSetupWizard.asia;

import static com.android.LGSetupWizard.asia.KeyboardTest.setKorean;
import static com.android.LGSetupWizard.asia.Steps.button;
import static com.android.LGSetupWizard.asia.TwoPhoneTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.PhoneNetworks;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.ui.SelectHomeActivity;
import com.android.LGSetupWizard.ui.SelectKeyboardActivity;
import com.lge.config.ConfigBuildFlags;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

public class PersonalizeTest extends WizardTest {
    private final ContentResolver mResolver = Device.app().getContentResolver();

    @Test
    @Config(shadows = PhoneNetworks.class)
    public void rowsWriteTheirSettingsAndNextGoesOn() throws Exception {
        // This test sets no Korean locale qualifier and expects the keyboard row gone, while the
        // two keyboard tests below use ko-rKR and expect it visible.
        Device.setOperator("KT");
        ConfigBuildFlags.CAPP_DISPLAY_SHAPE = "NOTCH";
        SetupData.getInstance().setSimState(2); // no SIM
        // The controller is kept so that this same screen can be paused and resumed after the home
        // choice changes.
        ActivityController<? extends Activity> controller = Device.start(Device.step("PERSONALIZE_DEVICE"));
        Activity screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.personalize_status_bar_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.personalize_keyboard_layout).getVisibility());
        assertTrue(screen.findViewById(R.id.status_bar_style1).isSelected());

        // The status bar styles act as a single choice: picking style 2 sets full_vision_mode to 1
        // and clears style 1's selection.
        screen.findViewById(R.id.status_bar_style2).performClick();
        assertEquals(1, Settings.System.getInt(mResolver, "full_vision_mode"));
        assertTrue(screen.findViewById(R.id.status_bar_style2).isSelected());
        assertFalse(screen.findViewById(R.id.status_bar_style1).isSelected());

        screen.findViewById(R.id.home_btn_style2).performClick();
        // The two home button styles store the same three buttons in opposite order, each followed
        // by a bar.
        assertEquals("RecentApps|Home|Back|", Settings.System.getString(mResolver, "button_combination"));
        assertTrue(screen.findViewById(R.id.home_btn_style2).isSelected());
        screen.findViewById(R.id.home_btn_style1).performClick();
        assertEquals("Back|Home|RecentApps|", Settings.System.getString(mResolver, "button_combination"));
        assertFalse(screen.findViewById(R.id.home_btn_style2).isSelected());

        assertEquals(screen.getString(R.string.application_name), text(screen, R.id.startup_home_summary));
        screen.findViewById(R.id.personalize_home_layout).performClick();
        // The row only launches SelectHomeActivity; nextStarted gives the intent the screen
        // started.
        Intent home = Device.nextStarted();
        assertEquals(SelectHomeActivity.class.getName(), home.getComponent().getClassName());
        SetupData.getInstance().setAppDrawer(true); // what the home screen chose
        controller.pause().resume();
        // After setAppDrawer(true) and a resume, the summary switches from application_name to
        // application_name_for_UX4.
        assertEquals(screen.getString(R.string.application_name_for_UX4), text(screen, R.id.startup_home_summary));

        button(screen, "Next").performClick();
        Device.assertSent("NEXT", "1"); // to the USIM warning

        // Second pass: the normal display shape hides the status bar row, and with these SIM
        // settings Next reports 0 instead of 1.
        ConfigBuildFlags.CAPP_DISPLAY_SHAPE = "NORMAL";
        ShadowSystemProperties.override("persist.sys.iccid-mcc", "450");
        SetupData.getInstance().setSimState(4);
        screen = Device.start(Device.step("PERSONALIZE_DEVICE")).get();
        assertEquals(View.GONE, screen.findViewById(R.id.personalize_status_bar_layout).getVisibility());
        button(screen, "Next").performClick();
        Device.assertSent("NEXT", "0");
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void keyboardRowOpensTheKeyboardScreenAndShowsItsChoice() {
        // The provider is registered before the screen starts, because the summary is already
        // asserted right after start.
        Robolectric.setupContentProvider(ImeLayoutProvider.class, ImeLayoutProvider.AUTHORITY);
        setKorean("PHONEPAD", "CHUNJIIN");
        ActivityController<? extends Activity> controller = Device.start(Device.step("PERSONALIZE_DEVICE"));
        Activity screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.personalize_keyboard_layout).getVisibility());
        // PHONEPAD/CHUNJIIN is shown as chunjiin_pro_keyboard, the same pair as KEYBOARDS index 4
        // in KeyboardTest.
        assertEquals(screen.getString(R.string.chunjiin_pro_keyboard), text(screen, R.id.startup_keyboard_summary));

        screen.findViewById(R.id.personalize_keyboard_layout).performClick();
        // This screen stays paused while the keyboard screen is in front, and follow() gives the
        // activity that the tap started.
        controller.pause();
        ActivityController<? extends Activity> keyboards = Device.follow();
        assertEquals(SelectKeyboardActivity.class, keyboards.get().getClass());
        keyboards.get().findViewById(R.id.keyboard_img_danmoum).performClick();
        keyboards.get().onBackPressed();
        // Resuming after back refreshes the summary from the danmoum row the keyboard screen
        // wrote.
        controller.resume();
        assertEquals(screen.getString(R.string.danmoum_keyboard), text(screen, R.id.startup_keyboard_summary));
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void keyboardSummaryNamesEachLayoutAndDefaultsToQwerty() {
        ImeLayoutProvider ime = Robolectric.setupContentProvider(ImeLayoutProvider.class,
                ImeLayoutProvider.AUTHORITY);
        ActivityController<? extends Activity> controller = Device.start(Device.step("PERSONALIZE_DEVICE"));
        Activity screen = controller.get();
        assertEquals("NONE", text(screen, R.id.startup_keyboard_summary)); // the keyboard has no row
        // Each entry is a layout, an input mode and the summary text expected after writing them
        // and resuming.
        String[][] table = {{"QWERTY", "", "QWERTY"}, {"DANMOUM", "HANGUL_DANMOUM", "Danmoum"},
                {"PHONEPAD", "NARATGUL", "Naratgul"}, {"PHONEPAD", "CHUNJIIN_SS", "Chunjiin"},
                {"PHONEPAD", "HANGUL_SKY2", "Hangul Sky 2"}};
        for (String[] row : table) {
            setKorean(row[0], row[1]);
            controller.pause().resume();
            assertEquals(row[2], text(screen, R.id.startup_keyboard_summary));
        }
        // No layout chosen: QWERTY is written and shown.
        setKorean("PHONEPAD", "");
        controller.pause().resume();
        // The layout "QWERTY" with an empty mode reads back as "QWERTY/", since korean() joins the
        // two with a slash.
        assertEquals("QWERTY/", ime.korean());
        assertEquals(screen.getString(R.string.qwerty_keyboard), text(screen, R.id.startup_keyboard_summary));
    }
}
