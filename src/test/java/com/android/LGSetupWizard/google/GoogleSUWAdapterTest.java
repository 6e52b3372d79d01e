/*
 * Tests the adapter activities that link the wizard with Google's setup wizard. Google.startSetup
 * first makes the wizard run as Google's lg_setup step. GOOGLE_SUW and the QR provisioning call
 * then hand control to com.android.wizard.NEXT with a result code chosen from network, operator,
 * FRP, cold SIM and device-owner state, while OEM_POST_SETUP, sent back by Google's wizard, is
 * routed to a NEXT condition, BACK or FINISH. Further tests cover the step without Google setup,
 * adding a Google account and a canceled Google step. State left in SetupData and the other
 * singletons carries from one assertion to the next within a test, so the order of calls matters.
 */
package com.android.LGSetupWizard.google;

import static com.android.LGSetupWizard.Device.WIZARD;
import static com.android.LGSetupWizard.google.Google.NEXT;
import static com.android.LGSetupWizard.google.Google.RESULT_CODE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.FirmwareConfig;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.data.SetupNextIntent;
import com.android.LGSetupWizard.data.SetupVZWSIMData;
import com.android.LGSetupWizard.data.SharedPreferenceData;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The shadow is in force for every test here, so a device owner set with Google.deviceOwner also
 * has a name.
 */
@Config(shadows = Google.OwnerNamingPolicyManager.class)
public class GoogleSUWAdapterTest extends WizardTest {

    /**
     * Every adapter start in these tests is marked as a forward move.
     */
    private static Activity start(String action) {
        return Device.start(new Intent(action).putExtra("direction", "forward")).get();
    }

    /** The result code the adapter hands Google's wizard for the step LG setup was started as. */
    private static int handOff(String action) {
        // The started-for-result call must be NEXT; its result-code extra is returned, or 0 when
        // the extra is absent.
        ShadowActivity.IntentForResult call = shadowOf(start(action)).getNextStartedActivityForResult();
        assertEquals(NEXT, call.intent.getAction());
        return call.intent.getIntExtra(RESULT_CODE, 0);
    }

    /** Google's wizard comes back with OEM_POST_SETUP; returns the step the wizard goes to. */
    private static String postSetup() {
        Device.start(Google.step("com.android.setupwizard.OEM_POST_SETUP", "oem_post_setup"));
        Intent next = Device.nextStarted();
        // Joins the action without the wizard prefix to the condition, so NEXT with condition 2
        // reads "NEXT 2" and FINISH with no condition reads "FINISH null".
        return next.getAction().replace(WIZARD, "") + " " + next.getStringExtra("condition");
    }

    @Test
    public void handsOffToGoogleSetupWithTheWizardExtras() {
        Google.startSetup();
        Activity adapter = start(WIZARD + "GOOGLE_SUW");

        Intent intent = shadowOf(adapter).getNextStartedActivityForResult().intent;
        assertEquals(NEXT, intent.getAction());
        assertEquals("lg_setup", intent.getStringExtra("actionId"));
        assertTrue(intent.getBooleanExtra("firstRun", false));
        assertEquals(Activity.RESULT_OK, intent.getIntExtra(RESULT_CODE, 0));
        // The adapter does not finish when it hands off; canceledGoogleSetupStepsBack shows it
        // acting on the result that comes back.
        assertFalse(adapter.isFinishing());
    }

    @Test
    public void resultCodeFollowsDeviceOwnerQrFrpNetworkAndOperator() {
        Google.startSetup();
        Device.networks(false, false);
        assertEquals(102, handOff(WIZARD + "GOOGLE_SUW"));               // no network: no account
        assertEquals(101, handOff(WIZARD + "CALL_QR_PROVISIONING_GOOGLESUW"));
        Device.setOperator("TMO");
        // Each assertion builds on the state before it: TMO with no network gives 105, FRP on top
        // gives 106, switching to VZW gives 103, and dropping FRP there brings back 102.
        assertEquals(105, handOff(WIZARD + "GOOGLE_SUW"));               // Google's Wi-Fi setup
        SetupData.getInstance().setFrpRequired(true);
        assertEquals(106, handOff(WIZARD + "GOOGLE_SUW"));
        Device.setOperator("VZW");
        assertEquals(103, handOff(WIZARD + "GOOGLE_SUW"));
        SetupData.getInstance().setFrpRequired(false);
        assertEquals(102, handOff(WIZARD + "GOOGLE_SUW"));
        Device.networks(true, false);
        // Once the first network is up, VZW without FRP hands off RESULT_OK.
        assertEquals(Activity.RESULT_OK, handOff(WIZARD + "GOOGLE_SUW"));
        Device.setOperator("CCT");
        Device.networks(false, true);
        SetupData.getInstance().setComcastColdSim(true);
        assertEquals(102, handOff(WIZARD + "GOOGLE_SUW"));               // cold SIM on mobile data
        Google.deviceOwner();
        // A device owner gives 104 even with the cold SIM on mobile data.
        assertEquals(104, handOff(WIZARD + "GOOGLE_SUW"));
    }

    @Test
    public void withoutGoogleSetupTheStepIsPassed() {
        Device.launch();
        Device.nextStarted();
        // Without Google's wizard installed, the adapter is expected to pass the step by starting
        // the wizard's own NEXT.
        start(WIZARD + "GOOGLE_SUW");
        assertEquals(WIZARD + "NEXT", Device.nextStarted().getAction());
    }

    @Test
    public void postSetupKeepsTheFinishIntentAndRoutesOn() {
        Google.startSetup();
        assertEquals("NEXT 0", postSetup());                        // EULA
        // The OEM_POST_SETUP intent is kept as the finish intent, as its actionId shows.
        assertEquals("oem_post_setup", SetupNextIntent.sFinishIntent.getStringExtra("actionId"));
        Device.install("com.synchronoss.dcs.att.r2g", 1);
        // After the package is installed, post-setup routes to condition 2; SPR and then VZW give
        // condition 1.
        assertEquals("NEXT 2", postSetup());
        Device.setOperator("SPR");
        assertEquals("NEXT 1", postSetup());
        Device.setOperator("VZW");
        assertEquals("NEXT 1", postSetup());                        // email list
        SetupVZWSIMData.getInstance().setIsActivatedSim(true);
        assertEquals("NEXT 0", postSetup());                        // cloud
        SetupData.getInstance().setFrpRequired(true);
        assertEquals("NEXT 2", postSetup());                        // activation
        // The uid 1010001 lies in user 10's range, the user id times 100000 plus the app id.
        ShadowProcess.setUid(10 * 100000 + 10001);                  // a second user
        assertEquals("NEXT 4", postSetup());
        ShadowProcess.setUid(10001);
        shadowOf((DevicePolicyManager) Device.app().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setUserProvisioningState(DevicePolicyManager.STATE_USER_SETUP_FINALIZED);
        assertEquals("FINISH null", postSetup());
        // Reaching FINISH with user setup finalized is expected to store the AFW provisioned flag
        // in shared preferences.
        assertTrue(SharedPreferenceData.getInstance(Device.app()).getAFWProvisioned());
    }

    @Test
    public void postSetupChecksFrpAgainWhenUntrusted() {
        // Background tasks run inline, so the FRP check is done before postSetup reads the started
        // intent.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Google.startSetup();
        // With the untrusted flag set, post-setup is expected to read secure_frp_mode again: 1
        // leads to BACK and 0 lets the flow go on with NEXT 0.
        ShadowSystemProperties.override("sys.lgsetupwizard.frp_untrusted", "1");
        Settings.Global.putInt(Device.app().getContentResolver(), "secure_frp_mode", 1);
        assertEquals("BACK null", postSetup());
        Settings.Global.putInt(Device.app().getContentResolver(), "secure_frp_mode", 0);
        assertEquals("NEXT 0", postSetup());
    }

    @Test
    public void addsAGoogleAccount() {
        AccountManager accounts = AccountManager.get(Device.app());
        // With a com.google authenticator present, the adapter's add-account request is recorded
        // along with its options.
        shadowOf(accounts).addAuthenticator("com.google");
        Activity adapter = Device.start(new Intent(WIZARD + "ADD_GOOGLEACCOUNT")).get();

        Bundle options = shadowOf(accounts).getNextAddAccountOptions();
        assertTrue(options.getBoolean("setupWizard"));
        assertTrue(options.getBundle("accountManagerOptions").getBoolean("allowSkip"));
        assertFalse(adapter.isFinishing());
        shadowOf(accounts).addAccount(new Account("user@gmail.com", "com.google"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The adapter finishes only after an account exists and the main looper has been idled.
        assertTrue(adapter.isFinishing());
    }

    @Test
    public void canceledGoogleSetupStepsBack() {
        Google.startSetup();
        Activity adapter = start(WIZARD + "GOOGLE_SUW");
        Intent call = shadowOf(adapter).getNextStartedActivityForResult().intent;
        // A RESULT_CANCELED from Google's wizard is expected to start BACK and finish the adapter.
        shadowOf(adapter).receiveResult(call, Activity.RESULT_CANCELED, null);
        assertEquals(WIZARD + "BACK", Device.nextStarted().getAction());
        assertTrue(adapter.isFinishing());
    }

    @Test
    @Config(shadows = FirmwareConfig.class)
    public void canceledGoogleSetupAsTheFirstStepStartsItAgain() {
        // FirmwareConfig supplies resource booleans; with the VZW prepaid flag, a prepay-zero SIM
        // and FRP required, a canceled hand-off is expected to start Google's wizard again instead
        // of stepping back.
        FirmwareConfig.BOOLS.put(com.lge.R.bool.config_vzw_prepaid_phone, true);
        Google.startSetup();
        Device.setOperator("VZW");
        SetupVZWSIMData.getInstance().setIsPrepayZeroSim(true);
        SetupData.getInstance().setFrpRequired(true);
        Activity adapter = start(WIZARD + "GOOGLE_SUW");
        Intent call = shadowOf(adapter).getNextStartedActivityForResult().intent;
        shadowOf(adapter).receiveResult(call, Activity.RESULT_CANCELED, null);

        call = shadowOf(adapter).getNextStartedActivityForResult().intent;
        // The repeated call again carries result code 103, and the adapter stays open.
        assertEquals(103, call.getIntExtra(RESULT_CODE, 0));
        assertFalse(adapter.isFinishing());
    }
}
