package com.android.LGSetupWizard.vzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.data.SetupPOAData;
import com.android.LGSetupWizard.data.SetupVZWSIMData;
import com.android.LGSetupWizard.data.SharedPreferenceData;
import com.android.LGSetupWizard.ui.LanguageSelectionActivity;
import com.android.LGSetupWizard.util.TargetInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Locale;

public class LanguageSelectionTest extends VzwTest {

    @Test
    public void pickALanguageFromTheList() {
        Activity screen = start("LANGUAGE_SELECTION");
        TextView current = screen.findViewById(R.id.current_language);
        assertEquals(Locale.getDefault().getDisplayName(), current.getText().toString());
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(View.GONE, list.getVisibility());

        screen.findViewById(R.id.language_selector).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        int french = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith("Fran")) {
                french = i;
            }
        }
        TextView row = (TextView) list.getAdapter().getView(french, null, list);
        list.performItemClick(row, french, french);
        assertEquals(row.getText().toString(), current.getText().toString());
        assertEquals(1, Settings.System.getInt(screen.getContentResolver(), "user_set_locale", 0));
    }

    @Test
    public void visionSettingsEmergencyCallAndEula() {
        Activity screen = start("LANGUAGE_SELECTION");
        screen.findViewById(R.id.accessibility_button).performClick();
        assertEquals("com.android.settingsaccessibility.SettingsAccessibilityActivity",
                Device.nextStarted().getComponent().getClassName());
        screen.findViewById(R.id.emergency_call_button).performClick();
        assertEquals("com.android.phone.EmergencyDialer",
                Device.nextStarted().getComponent().getClassName());

        screen.findViewById(R.id.eula_links_text).performClick();
        Intent eula = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(com.android.LGSetupWizard.ui.EulaActivity.class.getName(),
                screen.getPackageManager().resolveActivity(eula, 0).activityInfo.name);
        shadowOf(screen).receiveResult(eula, Activity.RESULT_OK, null);
        assertMove("NEXT", "0");
    }

    private String next() {
        Activity screen = start("LANGUAGE_SELECTION");
        screen.findViewById(R.id.next_button).performClick();
        Intent next = Device.nextStarted();
        assertEquals("com.android.LGSetupWizard.NEXT", next.getAction());
        return next.getStringExtra("condition");
    }

    private void fresh(boolean poaModel, int pco) {
        Device.reset();
        vzwDevice();
        model(poaModel, false);
        SetupVZWSIMData.getInstance().setPcoType(pco);
    }

    private void lookup(boolean success, String orderFound, String error) {
        SetupPOAData poa = SetupPOAData.getInstance();
        poa.setIsPOALookupOrderSuccess(success);
        poa.setPOAOrderFound(orderFound);
        poa.setPOAErrorCode(error);
    }

    /** Next: FRP, tablet, PCO and the POA lookup decide where setup goes. */
    @Test
    public void nextRouting() {
        assertEquals("0", next());
        fresh(true, 1);
        SetupData.getInstance().setFrpRequired(true);
        assertEquals("1", next());
        fresh(true, 3);
        TargetInfo.sCharacter = "tablet";
        assertEquals("2", next());
        fresh(true, 5);
        lookup(false, "", "00006");
        assertEquals("4", next());
        fresh(true, 5);
        lookup(true, "N", "00005");
        assertEquals("5", next());
        fresh(true, 5);
        lookup(true, "N", "00009");
        assertEquals("6", next());
        fresh(true, 5);
        lookup(true, "N", "00001");
        assertEquals("0", next());
        fresh(true, 5);
        lookup(true, "Y", "00009");
        assertEquals("7", next());
        fresh(true, 5);
        lookup(false, "N", "00009");
        assertEquals("7", next());
        fresh(false, 5);
        assertEquals("0", next());

        fresh(false, -1);
        Activity screen = start("LANGUAGE_SELECTION");
        for (int i = 0; i < 6; i++) {
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, 300, 0));
            }
        }
        assertMove("NEXT", "8");

        fresh(false, -1);
        // It finishes in onCreate, so the system goes no further than create.
        Intent skip = new Intent("com.android.LGSetupWizard.SKIP_VZW_PRE_SETUP");
        assertEquals(LanguageSelectionActivity.class.getName(), Device.app().getPackageManager()
                .resolveActivity(skip, 0).activityInfo.name);
        Robolectric.buildActivity(LanguageSelectionActivity.class, skip).create();
        assertMove("NEXT", "9");

        fresh(false, -1);
        shadowOf((DevicePolicyManager) Device.app().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setUserProvisioningState(DevicePolicyManager.STATE_USER_SETUP_FINALIZED);
        start("LANGUAGE_SELECTION");
        assertMove("NEXT", "10");

        fresh(false, -1);
        ShadowProcess.setUid(1010000); // user 10
        assertEquals("3", next());
    }

    private static void keys(Activity screen, int... codes) {
        for (int code : codes) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    private static final int UP = KeyEvent.KEYCODE_VOLUME_UP;
    private static final int DOWN = KeyEvent.KEYCODE_VOLUME_DOWN;

    private static void answer(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void poaTestModeDialog() {
        Activity plain = start("LANGUAGE_SELECTION");
        keys(plain, UP, DOWN, UP, DOWN, UP);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        model(true, false);
        Activity screen = start("LANGUAGE_SELECTION");
        keys(screen, UP, DOWN, UP, UP, DOWN, UP, DOWN);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        keys(screen, UP, DOWN, UP, DOWN, UP);
        answer("wrong");
        SharedPreferenceData prefs = SharedPreferenceData.getInstance(screen);
        assertEquals(false, prefs.getIsPOATestModeSet());
        assertEquals("", SystemProperties.get("persist.lge.vzwpoa.iot_test"));

        keys(screen, DOWN, UP, DOWN, UP); // the Up that opened the dialog starts this sequence
        answer("VZPOATEST");
        assertEquals(true, prefs.getIsPOATestModeSet());
        assertEquals("1", SystemProperties.get("persist.lge.vzwpoa.iot_test"));
    }
}
