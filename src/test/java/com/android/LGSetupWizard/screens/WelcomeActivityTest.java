/*
 * Exercises the welcome screen's buttons, its Next routing, the second-user variant, a hidden tap
 * sequence and two entry paths. The screen is opened either through Device.launch and
 * Device.follow or through Device.start with a wizard step intent. Results are read from sent(),
 * Device.nextStarted() and Robolectric's dialog and toast shadows. Checks change shared static
 * state such as TargetInfo.sCountry, ConfigBuildFlags, the operator and SetupData before opening
 * the screen, so the order of steps in each test matters.
 */
package com.android.LGSetupWizard.screens;

import static com.android.LGSetupWizard.screens.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.PhoneNetworks;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.ui.LocalePickerActivity;
import com.android.LGSetupWizard.ui.WelcomeActivity;
import com.android.LGSetupWizard.util.TargetInfo;
import com.lge.config.ConfigBuildFlags;
import com.lge.os.Build;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@Config(shadows = PhoneNetworks.class)
public class WelcomeActivityTest extends WizardTest {
    private static final String ACCESSIBILITY =
            "com.android.settings.Settings$AccessibilitySettingsActivity";

    /**
     * Starts the wizard from its launcher entry and follows the activity it started, which is
     * expected to be the welcome screen.
     */
    private static WelcomeActivity launch() {
        Device.launch();
        return (WelcomeActivity) Device.follow().get();
    }

    @Test
    public void languageRowShowsTheLanguageAndOpensThePicker() {
        WelcomeActivity welcome = launch();
        assertEquals("English (United States)", text(welcome, R.id.language_text));

        click(welcome, R.id.language_button);
        assertTrue(Device.follow().get() instanceof LocalePickerActivity);
    }

    @Test
    public void accessibilityPopupOpensSettingsAndRemembersDontShowAgain() {
        WelcomeActivity welcome = launch();
        click(welcome, R.id.accessibility_button);
        // The second click further down relies on the don't-show box being ticked before the
        // positive button is pressed.
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) popup.findViewById(R.id.skip_popup_chkbox)).setChecked(true);
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        Intent settings = Device.nextStarted();
        assertEquals(ACCESSIBILITY, settings.getComponent().getClassName());
        assertEquals("from_startup_wizard", settings.getStringExtra("where_are_you_from"));

        // With the choice remembered, a second click opens accessibility settings directly and no
        // dialog is created.
        ShadowAlertDialog.reset();
        click(welcome, R.id.accessibility_button);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(ACCESSIBILITY, Device.nextStarted().getComponent().getClassName());
    }

    @Test
    public void emergencyButtonStartsTheEmergencyDialer() {
        click(launch(), R.id.emergency_call_button);
        assertEquals("com.android.phone.EmergencyDialer.DIAL", Device.nextStarted().getAction());
    }

    /** Next's rules in their order: Korea, notch, no SIM, then the operators' own flows; a double
     * tap goes on once. */
    @Test
    public void nextRoutesByItsRules() {
        assertEquals("NEXT 1", next());  // no SIM: USIM warning
        SetupData.getInstance().setSimState(4);
        assertEquals("NEXT 0", next());  // Wi-Fi settings
        TargetInfo.sCountry = "KR";
        assertEquals("NEXT 101", next());  // personalize (KR, UI 9)
        // With LGUI release 8, the Korean personalize route no longer applies.
        Build.LGUI_VERSION.RELEASE = 8;
        assertEquals("NEXT 0", next());
        TargetInfo.sCountry = "";
        ConfigBuildFlags.CAPP_DISPLAY_SHAPE = "NOTCH";
        assertEquals("NEXT 100", next());  // full vision
        ConfigBuildFlags.CAPP_DISPLAY_SHAPE = "NORMAL";
        // The shape is reset first so the notch rule, which is checked before the operators, does
        // not decide.
        Device.setOperator("TMO");
        assertEquals("NEXT 0", next());
        Device.setOperator("MPCS");
        assertEquals("NEXT 4", next());
        SetupData.getInstance().setSimState(2);
        Device.setOperator("USC");
        assertEquals("NEXT 1", next());  // activation
        Device.setOperator("CCT");
        assertEquals("NEXT 0", next());  // activation
        SetupData.getInstance().setActivationComplete(true);
        Device.setOperator("CHT");
        assertEquals("NEXT 1", next());  // Wi-Fi settings
    }

    @Test
    public void secondUserSeesItsOwnWelcomeAndSkipsActivation() {
        // Adds user 10 and makes this process run as that user: a uid is the user id times 100000
        // plus the app id, so an app id of 10050 gives 1010050, which is user 10.
        shadowOf(Device.app().getSystemService(UserManager.class)).addUser(10, "second", 0);
        ShadowProcess.setUid(10 * 100000 + Process.myUid() % 100000);
        // Marks the device provisioned before the second user's launch.
        Settings.Global.putInt(Device.app().getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Device.setOperator("USC");
        WelcomeActivity welcome = launch();
        assertEquals(welcome.getString(R.string.welcome_multi_user_desc_1), text(welcome, R.id.desc_1));
        sent();
        welcome.findViewById(R.id.next_button).performClick();
        assertEquals("NEXT 0", sent()); // Wi-Fi settings, not the activation of the owner
    }

    /**
     * Opens the WELCOME step directly, discards what opening sent, then clicks Next twice; only
     * one NEXT is expected, so the second click must be ignored.
     */
    private static String next() {
        WelcomeActivity welcome = (WelcomeActivity) Device.start(Device.step("WELCOME")).get();
        sent();
        welcome.findViewById(R.id.next_button).performClick();
        welcome.findViewById(R.id.next_button).performClick();
        return sent();
    }

    @Test
    public void sixTapsOnOneSpotStartQrProvisioning() {
        WelcomeActivity welcome = launch();
        sent();
        // Five taps on one spot leave a toast counting the one tap still needed and send nothing;
        // the sixth tap sends NEXT 2.
        for (int tap = 1; tap <= 5; tap++) {
            tap(welcome, 100, 100);
        }
        assertEquals("Tap 1 more times to start QR code setup.", ShadowToast.getTextOfLatestToast());
        assertEquals("", sent());
        tap(welcome, 100, 100);
        assertEquals("NEXT 2", sent());
    }

    /**
     * Only an ACTION_UP event is dispatched, with down time and event time both set to now and no
     * meta state.
     */
    private static void tap(WelcomeActivity welcome, float x, float y) {
        long now = SystemClock.uptimeMillis();
        welcome.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Lets a test place files the screen reads, here the GDPR message file.
     */
    @Rule
    public final DeviceFiles files = new DeviceFiles();

    @Test
    public void skipPreSetupPassesOnToTheEulaOrTheGdprChoice() throws Exception {
        // On the device a screen that finishes in onCreate is never resumed.
        Intent skip = new Intent(Device.WIZARD + "SKIP_PRE_SETUP");
        Robolectric.buildActivity(WelcomeActivity.class, skip).create();
        assertEquals("NEXT 12", sent());
        // With region EU and a gdpr.xml holding a message element, the step sends NEXT 11 instead
        // of NEXT 12.
        TargetInfo.sTargetRegion = "EU";
        files.put("system/etc/gdpr.xml", "<message>\n</message>");
        Robolectric.buildActivity(WelcomeActivity.class, skip).create();
        assertEquals("NEXT 11", sent());
    }

    @Test
    public void latinAmericaPopupSetsSpanishOfTheProductCountry() {
        // With the language select property on, a product default country of CO and no SIM, the
        // launch shows the language popup.
        ShadowSystemProperties.override("persist.sys.cust.langselect", "true");
        ShadowSystemProperties.override("ro.product.locale.defcountry", "CO");
        shadowOf(Device.telephony()).setSimState(TelephonyManager.SIM_STATE_ABSENT);

        launch();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing Spanish combines es with the product country, sets it as the default locale,
        // stores es_CO in the no-SIM locale property and closes the popup.
        popup.findViewById(R.id.espanol_btn).performClick();
        assertEquals(new Locale("es", "CO"), Locale.getDefault());
        assertEquals("es_CO", android.os.SystemProperties.get("persist.sys.locale.nosim"));
        assertTrue(!popup.isShowing());

        // A second launch with the same setup shows no popup.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
