/*
 * Drives the wizard's step routing through intents. Each test launches setup, sends NEXT,
 * NEXT_SKIP, BACK or FINISH with a condition as a screen would, and checks the step action and
 * direction the wizard starts next. The cases cover the default flow, an operator flow chosen with
 * Device.setOperator, the return from QR or NFC provisioning, the first step for different kinds
 * of start, and a walk down the condition-0 path of every shipped flow file. Settings, system
 * properties and the process uid are set just before the launch they should affect, and
 * Device.reset separates runs within one test.
 */
package com.android.LGSetupWizard.flow;

import static com.android.LGSetupWizard.Device.WIZARD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.os.UserManager;
import android.provider.Settings;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.SetupHomeExit;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.screens.DeviceFiles;
import com.android.LGSetupWizard.util.TargetInfo;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;

public class NavigationTest extends WizardTest {
    /**
     * Lets a test place files such as system/etc/gdpr.xml on the simulated device.
     */
    @Rule
    public final DeviceFiles files = new DeviceFiles();

    /** Sends a navigation intent as a screen does; returns what SetupBridge started. */
    private static Intent send(String action, String condition) {
        // condition is null for BACK and FINISH, and the extra is then put with a null value.
        Device.start(new Intent(WIZARD + action).putExtra("condition", condition));
        return Device.nextStarted();
    }

    /**
     * Checks that the intent is EXIT and returns the class of the activity it resolves to; an
     * unresolved intent fails here with a NullPointerException.
     */
    private static String exitActivity(Intent exit) {
        assertEquals(WIZARD + "EXIT", exit.getAction());
        return Device.app().getPackageManager().resolveActivity(exit, 0).activityInfo.name;
    }

    private static void assertStep(String action, String direction, Intent started) {
        assertEquals(WIZARD + action, started.getAction());
        assertEquals(direction, started.getStringExtra("direction"));
    }

    @Test
    public void defaultFlowGoesNextSkipsBackAndFinishes() {
        Device.launch();
        // Launch alone starts the default flow's first step, WELCOME, before any send.
        assertEquals(WIZARD + "WELCOME", Device.nextStarted().getAction());
        assertStep("WIFI_SETTINGS", "forward", send("NEXT", "0"));
        assertStep("GOOGLE_SUW", "forward", send("NEXT_SKIP", "0"));
        // Wi-Fi was left with a skip, so Back returns past it to the welcome.
        assertStep("WELCOME", "backward", send("BACK", null));
        assertStep("TERMS", "forward", send("NEXT", "12"));
        // The terms have no route for 7: condition 0, the exit, is taken.
        assertStep("FINISH", "forward", send("NEXT", "7"));
        assertEquals(SetupHomeExit.class.getName(), exitActivity(send("FINISH", null)));
    }

    @Test
    public void backPassesOverGoogleSetupWhenWorkProfileProvisioned() {
        Device.launch();
        Device.nextStarted();
        // Three NEXT 0 sends from the welcome pass through Wi-Fi and one more step before TERMS.
        send("NEXT", "0");
        send("NEXT", "0");
        assertStep("TERMS", "forward", send("NEXT", "0"));
        DevicePolicyManager dpm = (DevicePolicyManager) Device.app()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setUserProvisioningState(DevicePolicyManager.STATE_USER_SETUP_FINALIZED);
        // Once the user provisioning state is finalized, BACK from TERMS is expected to skip the
        // step in between and land on WIFI_SETTINGS.
        assertStep("WIFI_SETTINGS", "backward", send("BACK", null));
    }

    @Test
    public void operatorFlowRoutesEachConditionToItsScreen() {
        Device.setOperator("VZW");
        Device.launch();
        assertEquals(WIZARD + "INIT", Device.nextStarted().getAction());
        assertStep("LANGUAGE_SELECTION", "forward", send("NEXT_SKIP", "0"));
        assertStep("START_POA", "forward", send("NEXT", "7"));
        assertStep("VZW_CLOUD", "forward", send("NEXT", "1"));
        // BACK from VZW_CLOUD returns to START_POA, and there condition 2 leads to WIFI_SETTINGS
        // rather than to VZW_CLOUD, which condition 1 opened.
        assertStep("START_POA", "backward", send("BACK", null));
        assertStep("WIFI_SETTINGS", "forward", send("NEXT", "2"));
        assertStep("START_CAPTIVE_PORTAL", "forward", send("NEXT", "2"));
        assertStep("WIFI_NO_CONNECTION", "forward", send("NEXT_SKIP", "1"));
        assertStep("CALL_EMAILLIST", "forward", send("NEXT_SKIP", "1"));
        assertStep("READY_TO_GO", "forward", send("NEXT", "2"));
        assertStep("FINISH", "forward", send("NEXT", "0"));
    }

    /** Google's script starts post-provisioning; returns where the skipped first screen leads. */
    private static Intent postProvisioning() {
        // Each pass feeds the intent just started back into Device.start, following the chain one
        // activity at a time; after the third pass the returned intent is the step to check.
        Intent intent = new Intent(WIZARD + "POST_PROVISIONING");
        for (int i = 0; i < 3; i++) {           // the linker, the skipped first screen, SetupBridge
            Device.start(intent);
            intent = Device.nextStarted();
        }
        return intent;
    }

    /** After QR or NFC provisioning, the step's own results route what the skipped screen sends. */
    @Test
    public void postProvisioningGoesOnAsTheSkippedScreenWould() throws Exception {
        Device.launch();
        Device.nextStarted();
        // Condition 2 from the welcome opens QR provisioning, and its return lands on TERMS.
        assertStep("QR_CODE_PROVISIONING", "forward", send("NEXT", "2"));
        assertStep("TERMS", "forward", postProvisioning());

        Device.reset();
        Device.launch();
        Device.nextStarted();
        assertStep("NFC_PROVISIONING_FINISHED", "forward", send("NEXT", "3"));
        // In the EU region with a gdpr.xml present, the return from NFC provisioning is expected
        // to go to SELECT_GDPR.
        TargetInfo.sTargetRegion = "EU";
        files.put("system/etc/gdpr.xml", "<gdpr/>");
        assertStep("SELECT_GDPR", "forward", postProvisioning());

        Device.reset();
        Device.setOperator("VZW");
        Device.launch();
        Device.nextStarted();
        send("NEXT_SKIP", "0");
        // In the VZW flow, condition 8 from language selection opens QR provisioning, and its
        // return goes straight to FINISH.
        assertStep("QR_CODE_PROVISIONING", "forward", send("NEXT", "8"));
        assertStep("FINISH", "forward", postProvisioning());
        assertEquals(SetupHomeExit.class.getName(), exitActivity(send("FINISH", null)));
    }

    /** The first screen for each start SetupHomeInit.getInitialAction tells apart. */
    @Test
    public void firstStepFollowsTheKindOfStart() {
        shadowOf((UserManager) Device.app().getSystemService(Context.USER_SERVICE))
                .addUser(10, "second", 0);
        // A uid is the user id times 100000 plus the app id, so for app id 10001 this gives
        // 1010001, a process of user 10.
        ShadowProcess.setUid(10 * 100000 + Process.myUid() % 100000);
        Settings.Global.putInt(Device.app().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 1);
        // As a secondary user on a provisioned device, VZW starts at LANGUAGE_SELECTION, and KT
        // with the two-phone management setting at 1 starts at START_OLLEH_TWOPHONE.
        assertEquals(WIZARD + "LANGUAGE_SELECTION", firstStep("VZW"));
        Settings.Global.putInt(Device.app().getContentResolver(),
                "android.msg.twophone.management.type", 1);
        assertEquals(WIZARD + "START_OLLEH_TWOPHONE", firstStep("KT"));

        // Back to the primary user's uid, the app id alone, and to an unprovisioned device for the
        // SPR cases.
        ShadowProcess.setUid(Process.myUid() % 100000);
        Settings.Global.putInt(Device.app().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0);
        // With the hfa flag property and ishfaDatareboot set, SPR starts at SUCCESS_HFA; clearing
        // the flag and installing the package built below gives WELCOME.
        ShadowSystemProperties.override("ro.sprint.hfa.flag", "activationOK");
        Settings.System.putInt(Device.app().getContentResolver(), "ishfaDatareboot", 1);
        assertEquals(WIZARD + "SUCCESS_HFA", firstStep("SPR"));
        ShadowSystemProperties.override("ro.sprint.hfa.flag", "");
        PackageInfo dss = new PackageInfo();
        dss.packageName = "com.sprint.dsa";
        shadowOf(Device.app().getPackageManager()).installPackage(dss);
        assertEquals(WIZARD + "WELCOME", firstStep("SPR"));
    }

    /**
     * Each call starts from Device.reset and a fresh launch, then returns the action of the first
     * step started.
     */
    private static String firstStep(String operator) {
        Device.reset();
        Device.setOperator(operator);
        Device.launch();
        return Device.nextStarted().getAction();
    }

    /** Taking the Next path ("0") of every screen of every shipped flow ends setup. */
    @Test
    public void nextPathOfEveryFlowReachesTheExit() throws Exception {
        for (String file : Device.app().getAssets().list("setup_action")) {
            // etc.xml stands for no operator (an empty string); any other file names its operator
            // by the upper-cased base name, so a file vzw.xml would give VZW.
            String operator = file.equals("etc.xml") ? "" : file.replace(".xml", "").toUpperCase();
            Device.reset();
            Device.setOperator(operator);
            // Both provisioning flags are cleared so that launch takes the full setup path rather
            // than going straight to the exit.
            Settings.Global.putInt(Device.app().getContentResolver(),
                    Settings.Global.DEVICE_PROVISIONED, 0);
            Settings.Secure.putInt(Device.app().getContentResolver(),
                    Settings.Secure.USER_SETUP_COMPLETE, 0);
            Device.launch();
            Intent step = Device.nextStarted();
            for (int i = 0; !step.getAction().equals(WIZARD + "FINISH"); i++) {
                // The 30-step cap turns a cycle in a flow into a failure instead of a hang.
                assertTrue(operator + " loops at " + step, i < 30);
                // Every step on the way must resolve to an activity before condition 0 is sent
                // from it.
                assertTrue(operator + ": " + step, Device.app().getPackageManager()
                        .resolveActivity(step, 0) != null);
                step = send("NEXT", "0");
            }
            assertEquals(SetupHomeExit.class.getName(), exitActivity(send("FINISH", null)));
        }
    }
}
