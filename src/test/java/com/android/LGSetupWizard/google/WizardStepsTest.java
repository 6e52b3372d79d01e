/*
 * Tests the step adapters that the wizard script launches. Each helper starts a step intent built
 * from the WIZARD action prefix, then reads the next started intent to see the route, the
 * condition or the result code the step chose. Within a test, operator, networks, the FRP flag,
 * installed packages and system properties all build up line by line, so each assertion depends on
 * the settings made by the lines before it. reply, wifi and appSelection each bundle one
 * start-and-read sequence.
 */
package com.android.LGSetupWizard.google;

import static com.android.LGSetupWizard.Device.WIZARD;
import static com.android.LGSetupWizard.google.Google.NEXT;
import static com.android.LGSetupWizard.google.Google.RESULT_CODE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemProperties;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.data.SetupNextIntent;
import com.android.LGSetupWizard.data.SetupVZWSIMData;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Every test in the class runs with Google.OwnerNamingPolicyManager registered as a Robolectric
 * shadow.
 */
@Config(shadows = Google.OwnerNamingPolicyManager.class)
public class WizardStepsTest extends WizardTest {

    /** Starts a step as Google's wizard script does; returns the result code of its reply. */
    private static int reply(String action) {
        // Google.step gets the full action plus its lower-cased id, so for "DO_CHECKER" the reply
        // must carry actionId "do_checker".
        Device.start(Google.step(WIZARD + action, action.toLowerCase()));
        Intent next = Device.nextStarted();
        assertEquals(NEXT, next.getAction());
        assertEquals(action.toLowerCase(), next.getStringExtra("actionId"));
        // A reply without the extra reads as 0, so a code of 0 can't be told apart from a missing
        // one.
        return next.getIntExtra(RESULT_CODE, 0);
    }

    /**
     * Overwritten on each wifi() call, so it always holds the adapter from the latest run.
     */
    private static Activity wifiPicker;

    /** Runs the Wi-Fi step, the picker answers resultCode; returns the route taken. */
    private static String wifi(int resultCode) {
        // The adapter is entered with direction "forward". Its pending for-result call to the
        // picker is then answered with the given resultCode.
        wifiPicker = Device.start(new Intent(WIZARD + "WIFI_SETTINGS").putExtra("direction", "forward")).get();
        ShadowActivity.IntentForResult call = shadowOf(wifiPicker).getNextStartedActivityForResult();
        shadowOf(wifiPicker).receiveResult(call.intent, resultCode, null);
        Intent next = Device.nextStarted();
        // The route is the action without the WIZARD prefix, then a space and the condition. NEXT
        // with condition "2" gives "NEXT 2", and BACK with no condition gives "BACK null", because
        // string concatenation prints null.
        return next.getAction().replace(WIZARD, "") + " " + next.getStringExtra("condition");
    }

    @Test
    public void wifiStepStartsThePickerAndGoesOn() {
        // With the picker package installed at version 1, the adapter starts the picker for
        // result; without it, the step passes straight on, as the next test checks first.
        Device.install("com.lge.wifisettings", 1);
        Activity adapter = Device.start(new Intent(WIZARD + "WIFI_SETTINGS")).get();

        ShadowActivity.IntentForResult call = shadowOf(adapter).getNextStartedActivityForResult();
        assertEquals("com.lge.wifisettings.WifiPickerForLGSetupWizard", call.intent.getComponent().getClassName());
        assertEquals("true", call.intent.getStringExtra("SetupWizard"));
        // After RESULT_OK the adapter sets both system properties to "1", advances with condition
        // "0" and finishes.
        shadowOf(adapter).receiveResult(call.intent, Activity.RESULT_OK, null);
        Intent next = Device.nextStarted();
        assertEquals(WIZARD + "NEXT", next.getAction());
        assertEquals("0", next.getStringExtra("condition"));                   // Google setup
        assertEquals("1", SystemProperties.get("sys.SetupDataEnable.status"));
        assertEquals("1", SystemProperties.get("sys.lgsetupwizard.wifistatus"));
        assertTrue(adapter.isFinishing());
    }

    @Test
    public void wifiStepRoutesPerResultAndOperator() {
        Device.start(new Intent(WIZARD + "WIFI_SETTINGS").putExtra("direction", "forward"));
        // The picker package isn't installed yet, so the step goes to NEXT without any picker
        // call.
        assertEquals(WIZARD + "NEXT", Device.nextStarted().getAction());            // no picker: passed
        Device.install("com.lge.wifisettings", 1);
        assertEquals("BACK null", wifi(Activity.RESULT_CANCELED));
        // Result 3 routes to condition 0 and leaves sys.SetupDataEnable.status at "0".
        assertEquals("NEXT 0", wifi(3));                                        // no SIM
        assertEquals("0", SystemProperties.get("sys.SetupDataEnable.status"));
        // The operator stays VZW for the following lines, and each later setting adds to it.
        Device.setOperator("VZW");
        assertEquals("NEXT 2", wifi(Activity.RESULT_FIRST_USER));              // captive portal
        // Device.networks(false, false) turns RESULT_OK into condition 1; (true, false) brings it
        // back to 0.
        Device.networks(false, false);
        assertEquals("NEXT 1", wifi(Activity.RESULT_OK));                      // no Wi-Fi
        Device.networks(true, false);
        assertEquals("NEXT 0", wifi(Activity.RESULT_OK));
        // The FRP flag stays set from here on. Under VZW it gives condition 3, and under SPR the
        // route is 0 until ro.sprint.hfa.flag reads "activationOK", which gives 1.
        SetupData.getInstance().setFrpRequired(true);
        assertEquals("NEXT 3", wifi(Activity.RESULT_OK));                      // email list
        Device.setOperator("SPR");
        assertEquals("NEXT 0", wifi(Activity.RESULT_OK));                      // HFA
        ShadowSystemProperties.override("ro.sprint.hfa.flag", "activationOK");
        assertEquals("NEXT 1", wifi(Activity.RESULT_OK));
        Device.setOperator("OPEN");
        // sCountry is a static field set directly, so it stays "CN" for the rest of the test.
        com.android.LGSetupWizard.util.TargetInfo.sCountry = "CN";
        assertEquals("NEXT 1", wifi(Activity.RESULT_OK));                      // auto navi
        // The process uid is moved into user 10's range (user id times 100000 plus an app id),
        // which changes the OPEN/CN route from 1 to 2.
        ShadowProcess.setUid(10 * 100000 + 10001);
        assertEquals("NEXT 2", wifi(Activity.RESULT_OK));                      // exit
    }

    @Test
    public void networkCheckerRepliesPerNetworkFrpAndOperator() {
        // Defaults give RESULT_OK (-1). Each later line adds one setting: no networks gives 1, TMO
        // gives 101, VZW gives 1, VZW with FRP gives 101, and VZW without FRP with networks(false,
        // true) and a cold SIM gives 1.
        assertEquals(Activity.RESULT_OK, reply("NETWORK_CHECKER"));
        Device.networks(false, false);
        assertEquals(1, reply("NETWORK_CHECKER"));                             // no account setup
        Device.setOperator("TMO");
        assertEquals(101, reply("NETWORK_CHECKER"));                           // network settings
        Device.setOperator("VZW");
        assertEquals(1, reply("NETWORK_CHECKER"));
        SetupData.getInstance().setFrpRequired(true);
        assertEquals(101, reply("NETWORK_CHECKER"));
        SetupData.getInstance().setFrpRequired(false);
        Device.networks(false, true);
        SetupVZWSIMData.getInstance().setIsColdSim(true);
        assertEquals(1, reply("NETWORK_CHECKER"));
    }

    @Test
    public void deviceOwnerCheckerRepliesPerDeviceOwner() {
        assertEquals(Activity.RESULT_OK, reply("DO_CHECKER"));
        // Making a device owner alone still leaves RESULT_OK. The reply turns to 101 only once the
        // package manager resolves the waiting-activity action.
        Google.deviceOwner();
        assertEquals(Activity.RESULT_OK, reply("DO_CHECKER"));                 // nothing waits
        ResolveInfo waiting = new ResolveInfo();
        waiting.activityInfo = new ActivityInfo();
        waiting.activityInfo.packageName = "com.lge.appbox";
        waiting.activityInfo.name = "com.lge.appbox.SbWaitingActivity";
        shadowOf(Device.app().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.lge.appbox.action.ACTION_SB_WAITING_ACTIVITY"), waiting);
        assertEquals(101, reply("DO_CHECKER"));
    }

    @Test
    public void assistantStepRepliesHotwordForTMobile() {
        // Defaults reply RESULT_OK; operator MPCS turns the reply to 101.
        assertEquals(Activity.RESULT_OK, reply("GOOGLE_ASSISTANT"));
        Device.setOperator("MPCS");
        assertEquals(101, reply("GOOGLE_ASSISTANT"));
    }

    /** Started from the LG flow, it replies to Google's wizard for the LG setup step. */
    @Test
    public void provisioningStepsReplyForTheSetupStep() {
        // After startSetup, both provisioning steps reply with actionId "lg_setup" rather than
        // their own id, using the codes in the table: 101 for QR and 107 for NFC.
        Google.startSetup();
        for (String[] step : new String[][] {{"QR_CODE_PROVISIONING", "101"}, {"NFC_PROVISIONING_FINISHED", "107"}}) {
            Device.start(new Intent(WIZARD + step[0]));
            Intent next = Device.nextStarted();
            assertEquals(NEXT, next.getAction());
            assertEquals("lg_setup", next.getStringExtra("actionId"));
            assertEquals(Integer.parseInt(step[1]), next.getIntExtra(RESULT_CODE, 0));
        }
    }

    @Test
    public void postProvisioningHandsOnToPreSetupAndKeepsTheFinishIntent() {
        // The step starts SKIP_PRE_SETUP and leaves its start intent in
        // SetupNextIntent.sFinishIntent, which is checked here by its actionId. Under VZW the same
        // step starts SKIP_VZW_PRE_SETUP instead.
        Device.start(Google.step(WIZARD + "POST_PROVISIONING", "post_provisioning"));
        assertEquals(WIZARD + "SKIP_PRE_SETUP", Device.nextStarted().getAction());
        assertEquals("post_provisioning", SetupNextIntent.sFinishIntent.getStringExtra("actionId"));
        Device.setOperator("VZW");
        Device.start(Google.step(WIZARD + "POST_PROVISIONING", "post_provisioning"));
        assertEquals(WIZARD + "SKIP_VZW_PRE_SETUP", Device.nextStarted().getAction());
    }

    /** Play's answer to the app selection is handed to the wizard; returns the code it gets. */
    private static int appSelectionReply(Activity wrapper, ShadowActivity.IntentForResult call, int resultCode) {
        // Answers the wrapper's pending store call with resultCode. The reply to the wizard must
        // carry actionId "app_selection" and theme "glif_v3".
        shadowOf(wrapper).receiveResult(call.intent, resultCode, null);
        Intent next = Device.nextStarted();
        assertEquals(NEXT, next.getAction());
        assertEquals("app_selection", next.getStringExtra("actionId"));
        assertEquals("glif_v3", next.getStringExtra("theme"));
        return next.getIntExtra(RESULT_CODE, 0);
    }

    /** Starts the Play app selection through the wrapper; returns the class it started. */
    private static String appSelection(int playVersion) {
        Device.install("com.android.vending", playVersion);
        Activity wrapper = Device.start(Google.step(WIZARD + "GOOGLE_APP_SELECTION", "app_selection")).get();
        ShadowActivity.IntentForResult call = shadowOf(wrapper).getNextStartedActivityForResult();
        // The same call is answered twice. RESULT_OK is passed on and the wrapper stays open; code
        // 1 is passed on as 1 and the wrapper finishes.
        assertEquals(Activity.RESULT_OK, appSelectionReply(wrapper, call, Activity.RESULT_OK));
        assertFalse(wrapper.isFinishing());
        assertEquals(1, appSelectionReply(wrapper, call, 1));                  // skipped
        assertTrue(wrapper.isFinishing());
        return call.intent.getComponent().getClassName();
    }

    @Test
    public void appSelectionStartsPlayByItsVersionAndRepliesToTheWizard() {
        // Store version 80881199 makes the wrapper start the finsky.setup class and 80881200 the
        // finsky.setupui class, so the switch lies between these two versions.
        assertEquals("com.google.android.finsky.setup.VpaSelectionActivity", appSelection(80881199));
        assertEquals("com.google.android.finsky.setupui.VpaSelectionActivity", appSelection(80881200));
    }
}
