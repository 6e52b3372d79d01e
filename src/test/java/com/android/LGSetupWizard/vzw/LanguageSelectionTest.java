/*
 * Drives the language selection screen as a VZW device: picking a language, its accessibility,
 * emergency and EULA buttons, a volume-key entry to POA test mode, and the condition its Next
 * press sends for each mix of PCO support, PCO type, POA lookup result and device state. Settings
 * on the SIM, POA and setup data singletons and on TargetInfo are made before the screen starts.
 * route resets none of them, so later calls see what earlier ones set.
 */
package com.android.LGSetupWizard.vzw;

import static com.android.LGSetupWizard.Device.WIZARD;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.admin.*;
import android.content.*;
import android.os.*;
import android.provider.*;
import android.view.*;
import android.widget.*;
import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.data.*;
import com.android.LGSetupWizard.ui.*;
import com.android.LGSetupWizard.util.*;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

public class LanguageSelectionTest extends VzwTest {

    @Test
    public void pickALanguageFromTheList() {
        Activity screen = start("LANGUAGE_SELECTION");
        TextView current = screen.findViewById(R.id.current_language);
        ListView list = screen.findViewById(R.id.listView);
        screen.findViewById(R.id.language_selector).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Linear search for the first entry starting with Fran. There is no bound, so the adapter
        // must hold one or getItem runs past its end.
        int french = 0;
        while (!list.getAdapter().getItem(french).toString().startsWith("Fran")) {
            french++;
        }
        // Builds the row as the adapter shows it, with no recycled view, and clicks it with the
        // found index as both position and id. The current-language label must then equal the
        // row's text.
        TextView row = (TextView) list.getAdapter().getView(french, null, list);
        list.performItemClick(row, french, french);
        assertEquals(row.getText().toString(), current.getText().toString());
    }

    @Test
    public void visionSettingsEmergencyCallAndEula() {
        Activity screen = start("LANGUAGE_SELECTION");
        screen.findViewById(R.id.accessibility_button).performClick();
        assertEquals("com.android.settingsaccessibility.SettingsAccessibilityActivity", startedClass());
        screen.findViewById(R.id.emergency_call_button).performClick();
        assertEquals("com.android.phone.EmergencyDialer", startedClass());
        screen.findViewById(R.id.eula_links_text).performClick();
        // The EULA is started for a result, so it is read from the for-result queue. Feeding
        // RESULT_OK back makes the screen send condition 0.
        Intent eula = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(WIZARD + "EULA", eula.getAction());
        shadowOf(screen).receiveResult(eula, Activity.RESULT_OK, null);
        next("0");
    }

    /**
     * Sets the PCO flag with prepaid off, the SIM's PCO type and the POA lookup outcome, order and
     * error code. Then it presses Next on a fresh screen and checks the condition sent.
     */
    private void route(String condition, boolean poa, int pco, boolean found, String order,
            String error) {
        model(poa, false);
        SetupVZWSIMData.getInstance().setPcoType(pco);
        SetupPOAData.getInstance().setIsPOALookupOrderSuccess(found);
        SetupPOAData.getInstance().setPOAOrderFound(order);
        SetupPOAData.getInstance().setPOAErrorCode(error);
        start("LANGUAGE_SELECTION").findViewById(R.id.next_button).performClick();
        next(condition);
    }

    @Test
    public void nextRouting() {
        // Rows read condition, PCO flag, PCO type, lookup found, order, error. For example, a
        // found order Y with error 00009 gives 7, and order N with the same error gives 6.
        route("0", false, 5, false, "", "");
        route("7", true, 5, false, "", "");
        route("7", true, 5, true, "Y", "00009");
        route("6", true, 5, true, "N", "00009");
        route("5", true, 5, true, "N", "00005");
        route("0", true, 5, true, "N", "00001");
        route("4", true, 5, false, "", "00006");
        // The tablet character stays set for every later route in this test.
        TargetInfo.sCharacter = "tablet";
        route("2", true, 3, false, "", "");
        // FRP required is added on top of the tablet character for the last route.
        SetupData.getInstance().setFrpRequired(true);
        route("1", true, 5, false, "", "00006");

        Device.reset();
        Activity screen = start("LANGUAGE_SELECTION");
        // Action i % 2 alternates 0 and 1 (ACTION_DOWN, ACTION_UP), so twelve events make six taps
        // at (100, 300). The screen then sends 8 with no button pressed.
        for (int i = 0; i < 12; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, i % 2, 100, 300, 0));
        }
        next("8");

        // The skip action must resolve to this activity, and creating it with that intent sends 9.
        Intent skip = new Intent("com.android.LGSetupWizard.SKIP_VZW_PRE_SETUP");
        assertEquals(LanguageSelectionActivity.class.getName(), Device.app().getPackageManager()
                .resolveActivity(skip, 0).activityInfo.name);
        Robolectric.buildActivity(LanguageSelectionActivity.class, skip).create();
        next("9");

        // With provisioning finalized, just starting the screen sends 10.
        shadowOf(Device.app().getSystemService(DevicePolicyManager.class))
                .setUserProvisioningState(DevicePolicyManager.STATE_USER_SETUP_FINALIZED);
        start("LANGUAGE_SELECTION");
        next("10");

        // Comes last because the uid it sets holds for the rest of the test. The same no-PCO
        // inputs as the first route now give 3.
        ShadowProcess.setUid(1010000);
        route("3", false, 0, false, "", "");
    }

    /**
     * Each code goes out as a down then an up event, one press per code.
     */
    private static void keys(Activity screen, int... codes) {
        for (int code : codes) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    private static final int UP = KeyEvent.KEYCODE_VOLUME_UP;
    private static final int DOWN = KeyEvent.KEYCODE_VOLUME_DOWN;

    /**
     * Puts the password into the latest dialog, whose view must be an EditText, and presses the
     * positive button. It idles so the outcome is applied before the caller checks prefs and the
     * property.
     */
    private static void answer(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
    }

    @Test
    public void poaTestModeDialog() {
        // Without PCO support the run UP, DOWN, UP, DOWN, UP opens no dialog.
        keys(start("LANGUAGE_SELECTION"), UP, DOWN, UP, DOWN, UP);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        model(true, false);
        Activity screen = start("LANGUAGE_SELECTION");
        // None of these seven keys form a contiguous UP, DOWN, UP, DOWN, UP run, so no dialog
        // opens.
        keys(screen, UP, DOWN, UP, UP, DOWN, UP, DOWN);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The exact run opens the password dialog. A wrong answer leaves test mode and its
        // property unset.
        keys(screen, UP, DOWN, UP, DOWN, UP);
        answer("wrong");
        SharedPreferenceData prefs = SharedPreferenceData.getInstance(screen);
        assertFalse(prefs.getIsPOATestModeSet());
        assertEquals("", SystemProperties.get("persist.lge.vzwpoa.iot_test"));

        // Four keys suffice: with the UP that ended the last burst they repeat UP, DOWN, UP, DOWN,
        // UP.
        keys(screen, DOWN, UP, DOWN, UP);
        // The accepted password records test mode in shared preferences and sets the property to
        // 1.
        answer("VZPOATEST");
        assertTrue(prefs.getIsPOATestModeSet());
        assertEquals("1", SystemProperties.get("persist.lge.vzwpoa.iot_test"));
    }
}
