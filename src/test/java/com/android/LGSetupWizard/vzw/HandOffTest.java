/*
 * Tests of wizard steps that hand off to another app and route on its reply, using VzwTest's
 * start, next, skip, back, install, network and model. Steps start by the action WIZARD plus the
 * step name. answer() reads the request the step started for a result and feeds back a result
 * code. The route is then checked through next, skip or back with the value expected. State set on
 * SetupData, SetupVZWSIMData, TargetInfo or the operator lasts for the rest of a test, so each
 * check builds on those before it.
 */
package com.android.LGSetupWizard.vzw;

import static com.android.LGSetupWizard.Device.WIZARD;
import static android.app.Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.data.*;
import com.android.LGSetupWizard.util.TargetInfo;
import org.junit.Test;

/** Steps that hand off to another app and route on its answer. */
public class HandOffTest extends VzwTest {

    @Test
    public void startActivationStartsTheActivationApp() {
        // Without the activation app a plain start goes back, while a start marked forward goes on
        // with next "0".
        start("START_ACTIVATION");
        back();
        Device.start(new Intent(WIZARD + "START_ACTIVATION").putExtra("direction", "forward"));
        next("0");
        install("com.lge.activation");
        SetupVZWSIMData sim = SetupVZWSIMData.getInstance();
        // Rows are {PCO type, cold SIM, expected fromSetupWizard}: PCO 5 gives 105 and PCO 2 gives
        // 102, but a cold SIM gives 100 even with PCO 2.
        for (int[] sent : new int[][] {{0, 0, 1}, {5, 0, 105}, {2, 0, 102}, {2, 1, 100}}) {
            sim.setPcoType(sent[0]);
            sim.setIsColdSim(sent[1] == 1);
            start("START_ACTIVATION");
            Intent activation = Device.nextStarted();
            assertEquals("com.lge.activation.LGActivationActivity",
                    activation.getComponent().getClassName());
            assertEquals(sent[2], activation.getIntExtra("fromSetupWizard", 0));
        }
        // A canceled activation goes back.
        start("ACTIVATION_CANCELED");
        back();
    }

    private static void complete(String calledFrom) {
        // Starts ACTIVATION_COMPLETE with the calledFrom extra that routes it.
        Device.start(new Intent(WIZARD + "ACTIVATION_COMPLETE").putExtra("calledFrom", calledFrom));
    }

    @Test
    public void activationCompleteRouting() {
        // OTA routes next "1", "3" once Wi-Fi is connected, "2" with FRP required, "1" again under
        // model(true, false) with PCO 3, and "1" on a tablet with PCO 1. FAIL gives "0", USC skips
        // "0" and CCT gives next "0".
        complete("OTA");
        next("1");
        network(ConnectivityManager.TYPE_WIFI, true);
        complete("OTA");
        next("3");
        SetupData.getInstance().setFrpRequired(true);
        complete("OTA");
        next("2");
        model(true, false);
        SetupVZWSIMData.getInstance().setPcoType(3);
        complete("OTA");
        next("1");
        SetupVZWSIMData.getInstance().setPcoType(1);
        TargetInfo.sCharacter = "tablet";
        complete("OTA");
        next("1");
        complete("FAIL");
        next("0");
        Device.setOperator("USC");
        complete("OTA");
        skip("0");
        Device.setOperator("CCT");
        complete("OTA");
        next("0");
    }

    @Test
    public void poaEntryStartsPoaWithTheLookupAndRoutesItsAnswer() {
        install("com.lge.activation");
        SetupPOAData poa = SetupPOAData.getInstance();
        // A successful lookup passes its ids, order type and length on; password_exist is 0 and
        // test mode false.
        poa.setIsPOALookupOrderSuccess(true);
        poa.setPOACorrelationID("corr-7");
        poa.setPOARequestID("lge42");
        poa.setPOASecurityID("001");
        poa.setPOAOrderType("NEW");
        poa.setPOASecurityResponseLength("6");
        start("START_POA");
        Intent i = Device.nextStarted();
        assertEquals("com.lge.activation.LGPoaActivity", i.getComponent().getClassName());
        assertEquals("corr-7 lge42 0 NEW 6 false", i.getStringExtra("correlation_id") + " "
                + i.getStringExtra("request_id") + " " + i.getIntExtra("password_exist", -1) + " "
                + i.getStringExtra("order_type") + " " + i.getIntExtra("password_length", -1) + " "
                + i.getBooleanExtra("poa_testmode_enabled", true));
        // After POA, FAIL skips "2" and OTA goes on with "0", while FAIL with FRP required goes on
        // with "1".
        complete("FAIL");
        skip("2");
        complete("OTA");
        next("0");
        SetupData.getInstance().setFrpRequired(true);
        complete("FAIL");
        next("1");

        // A failed lookup sends "dummy" as correlation id, password_exist 2, order type "N" and
        // length 0.
        poa.setIsPOALookupOrderSuccess(false);
        start("START_POA");
        i = Device.nextStarted();
        assertEquals("dummy 2 N 0", i.getStringExtra("correlation_id") + " "
                + i.getIntExtra("password_exist", -1) + " " + i.getStringExtra("order_type") + " "
                + i.getIntExtra("password_length", -1));
    }

    /** Starts the step; the other app answers its request with resultCode. */
    private static Intent answer(String step, int resultCode) {
        // Starts the step marked forward, takes the request it started for a result and hands the
        // result straight back to it.
        Activity adapter = Device.start(new Intent(WIZARD + step).putExtra("direction", "forward")).get();
        Intent request = shadowOf(adapter).getNextStartedActivityForResult().intent;
        shadowOf(adapter).receiveResult(request, resultCode, null);
        return request;
    }

    @Test
    public void portals() {
        install("com.lge.LGSetupView");
        // With mobile data not connected, an OK from the captive portal skips "1", with Wi-Fi "0"
        // and with FRP required "2"; a cancel goes back.
        network(ConnectivityManager.TYPE_MOBILE, false);
        assertEquals("com.lge.LGSetupView.START_VZW_CAPTIVE_PORTAL",
                answer("START_CAPTIVE_PORTAL", RESULT_OK).getAction());
        skip("1");
        network(ConnectivityManager.TYPE_WIFI, true);
        answer("START_CAPTIVE_PORTAL", RESULT_OK);
        skip("0");
        SetupData.getInstance().setFrpRequired(true);
        answer("START_CAPTIVE_PORTAL", RESULT_OK);
        skip("2");
        answer("START_CAPTIVE_PORTAL", RESULT_CANCELED);
        back();
        // The broadband portal goes on with "0" on OK and back on cancel.
        assertEquals("com.lge.LGSetupView.START_VZW_BB_PORTAL",
                answer("START_BB_PORTAL", RESULT_OK).getAction());
        next("0");
        answer("START_BB_PORTAL", RESULT_CANCELED);
        back();
    }

    @Test
    public void emailList() {
        String email = "com.lge.intent.action.EMAIL_SETUP_WIZARD_ACCOUNT";
        // With no email app the step goes back; once installed, the request carries UntrustedFR
        // under FRP and the SetupWizard extra.
        start("CALL_EMAILLIST");
        back();
        install("com.lge.email", new Intent(email));
        SetupData.getInstance().setFrpRequired(true);
        Intent request = answer("CALL_EMAILLIST", RESULT_OK);
        assertEquals(email, request.getAction());
        assertTrue(request.getBooleanExtra("UntrustedFR", false));
        assertEquals("LGSetupWizard", request.getStringExtra("SetupWizard"));
        next("2");
        // With the vms package installed OK gives next "0". RESULT_FIRST_USER gives next "1" and
        // turns on the Wi-Fi popup mode, and cancel goes back.
        install("com.securityandprivacy.android.verizon.vms");
        answer("CALL_EMAILLIST", RESULT_OK);
        next("0");
        answer("CALL_EMAILLIST", RESULT_FIRST_USER);
        next("1");
        assertTrue(SetupData.getInstance().getWifiPopupMode());
        answer("CALL_EMAILLIST", RESULT_CANCELED);
        back();
    }

    @Test
    public void vzwCloud() {
        install("com.lge.LGSetupView");
        // The cloud request asks for non-summary mode; OK goes on with "0".
        Intent request = answer("VZW_CLOUD", RESULT_OK);
        assertEquals("com.lge.LGSetupView.START_VZW_CLOUD", request.getAction());
        assertFalse(request.getBooleanExtra("SummaryMode", true));
        next("0");
        // Started through start() rather than answer(), the step goes back.
        start("VZW_CLOUD");
        back();
        // With isCloudComplete 0, RESULT_FIRST_USER also goes on with "0".
        Settings.System.putInt(Device.app().getContentResolver(), "isCloudComplete", 0);
        answer("VZW_CLOUD", RESULT_FIRST_USER);
        next("0");
        answer("VZW_CLOUD", RESULT_CANCELED);
        back();
    }
}
