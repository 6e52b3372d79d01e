package com.android.LGSetupWizard.vzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.util.TargetInfo;

import org.junit.Test;

/** Steps that start another app for a result and route on its result code. */
public class HandOffAdaptersTest extends VzwTest {

    /** Starts the step; the other app answers the request it made with resultCode. */
    private static Intent answer(String action, String expectedRequest, int resultCode) {
        Activity step = Device.start(new Intent("com.android.LGSetupWizard." + action)
                .putExtra("direction", "forward")).get();
        Intent request = shadowOf(step).getNextStartedActivityForResult().intent;
        assertEquals(expectedRequest, request.getAction());
        shadowOf(step).receiveResult(request, resultCode, null);
        assertTrue(step.isFinishing());
        return request;
    }

    @Test
    public void captivePortal() {
        install("com.lge.LGSetupView");
        String portal = "com.lge.LGSetupView.START_VZW_CAPTIVE_PORTAL";
        network(ConnectivityManager.TYPE_MOBILE, false);
        answer("START_CAPTIVE_PORTAL", portal, Activity.RESULT_OK);
        assertMove("NEXT_SKIP", "1");
        network(ConnectivityManager.TYPE_WIFI, true);
        answer("START_CAPTIVE_PORTAL", portal, Activity.RESULT_OK);
        assertMove("NEXT_SKIP", "0");
        SetupData.getInstance().setFrpRequired(true);
        answer("START_CAPTIVE_PORTAL", portal, Activity.RESULT_OK);
        assertMove("NEXT_SKIP", "2");
        answer("START_CAPTIVE_PORTAL", portal, Activity.RESULT_CANCELED);
        assertMove("BACK", null);
    }

    @Test
    public void broadbandPortal() {
        install("com.lge.LGSetupView");
        answer("START_BB_PORTAL", "com.lge.LGSetupView.START_VZW_BB_PORTAL", Activity.RESULT_OK);
        assertMove("NEXT", "0");
        answer("START_BB_PORTAL", "com.lge.LGSetupView.START_VZW_BB_PORTAL", Activity.RESULT_CANCELED);
        assertMove("BACK", null);
    }

    @Test
    public void emailList() {
        String email = "com.lge.intent.action.EMAIL_SETUP_WIZARD_ACCOUNT";
        start("CALL_EMAILLIST");
        assertMove("BACK", null); // no email app: passed over in the way it came

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.lge.email";
        info.activityInfo.name = "com.lge.email.SetupWizardAccount";
        shadowOf(Device.app().getPackageManager()).addResolveInfoForIntent(new Intent(email), info);
        SetupData.getInstance().setFrpRequired(true);
        Intent request = answer("CALL_EMAILLIST", email, Activity.RESULT_OK);
        assertTrue(request.getBooleanExtra("UntrustedFR", false));
        assertEquals("LGSetupWizard", request.getStringExtra("SetupWizard"));
        assertMove("NEXT", "2");
        install("com.securityandprivacy.android.verizon.vms");
        answer("CALL_EMAILLIST", email, Activity.RESULT_OK);
        assertMove("NEXT", "0");
        answer("CALL_EMAILLIST", email, Activity.RESULT_FIRST_USER);
        assertMove("NEXT", "1");
        assertTrue(SetupData.getInstance().getWifiPopupMode());
        answer("CALL_EMAILLIST", email, Activity.RESULT_CANCELED);
        assertMove("BACK", null);
    }

    @Test
    public void vzwCloud() {
        install("com.lge.LGSetupView");
        String cloud = "com.lge.LGSetupView.START_VZW_CLOUD";
        Intent request = answer("VZW_CLOUD", cloud, Activity.RESULT_OK);
        assertFalse(request.getBooleanExtra("SummaryMode", true));
        assertMove("NEXT", "0");
        assertEquals(1, Settings.System.getInt(Device.app().getContentResolver(), "isCloudComplete", 0));

        // Once done, the step is passed over without the cloud app.
        start("VZW_CLOUD");
        assertMove("BACK", null);

        Settings.System.putInt(Device.app().getContentResolver(), "isCloudComplete", 0);
        answer("VZW_CLOUD", cloud, Activity.RESULT_FIRST_USER);
        assertMove("NEXT", "0");
        answer("VZW_CLOUD", cloud, Activity.RESULT_CANCELED);
        assertMove("BACK", null);
        TargetInfo.sCharacter = "tablet";
        Device.start(new Intent("com.android.LGSetupWizard.VZW_CLOUD").putExtra("direction", "forward"));
        assertMove("NEXT", "0");
    }
}
