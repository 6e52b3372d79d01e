/*
 * Tests of the INIT step, which waits for SIM and PCO signals and runs tasks, taken by index
 * through VzwTest's runTask, before skipping to the next step. pco() and simReady() feed the
 * signals. fresh() clears Device and the recorded tasks between scenarios in one test. waited()
 * measures the device time task 0, the UICC task, takes before the step goes on. reply() feeds
 * lookup replies straight to EASConnectionTask, and one test runs a full order lookup against
 * EasServer over loopback HTTPS.
 */
package com.android.LGSetupWizard.vzw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.provider.*;
import android.telephony.*;
import android.view.*;
import android.widget.*;
import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.data.*;
import com.android.LGSetupWizard.task.*;
import java.util.*;
import org.junit.*;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.*;
import org.robolectric.util.*;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Conscrypt off: the JDK's TLS (the loopback lookup server's) does not start with it installed. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class InitActivityTest extends VzwTest {
    /**
     * Broadcasts a PCO profile and value as the modem would, then idles so INIT's receiver has
     * handled it.
     */
    static void pco(int profile, int value) {
        Device.app().sendBroadcast(new Intent("com.lge.android.LTE_PCO")
                .putExtra("extra_pco_profile_num", profile).putExtra("extra_pco_value", value));
        Device.idle();
    }

    static void simReady() {
        shadowOf(Device.telephony()).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    @Test
    public void simReadyAndPcoGoOnToLanguageSelection() {
        simReady();
        start("INIT");
        pco(3, 1);
        runTask(0);
        skip("0");
    }

    @Test
    public void coldSimGoesOnAtOnce() {
        start("INIT");
        Device.app().sendBroadcast(new Intent("com.lge.intent.COLD_SIM_DETECTED"));
        Device.idle();
        // The cold-SIM broadcast sets the flag and skips "0" without any task being run.
        assertTrue(SetupVZWSIMData.getInstance().getIsColdSim());
        skip("0");
    }

    @Test
    public void backDoesNothing() {
        // Back neither starts a step nor finishes INIT.
        Activity init = start("INIT");
        init.onBackPressed();
        assertNull(Device.nextStarted());
        assertFalse(init.isFinishing());
    }

    private void fresh() {
        Device.reset();
        tasks.clear();
    }

    @Test
    public void prepaidZeroSimRouting() {
        // A prepaid model with PCO 3 value 3 skips "1"; after a reset, FRP required with value 5
        // skips "2".
        model(true, true);
        simReady();
        start("INIT");
        pco(3, 3);
        runTask(0);
        skip("1");
        fresh();
        SetupData.getInstance().setFrpRequired(true);
        start("INIT");
        pco(3, 5);
        runTask(0);
        skip("2");
    }

    /** UICCTask lets the wizard go on after about limit ms (device time). */
    private void waited(long limit) {
        // The wait must fall in [limit, limit + 1000) ms of device uptime.
        long before = SystemClock.uptimeMillis();
        runTask(0);
        skip("0");
        long waited = SystemClock.uptimeMillis() - before;
        assertTrue(waited + " ms", waited >= limit && waited < limit + 1000);
    }

    @Test
    public void uiccTaskEndConditions() {
        // No SIM and no PCO takes 30000 ms, while SIM ready with PCO 0 takes 1000. model(true,
        // false) with PCO 5 takes 40000, phone app loaded with SIM absent takes 0, and
        // vzw_init_delay 50 gives 50000.
        start("INIT");
        waited(30000);
        fresh();
        simReady();
        start("INIT");
        pco(3, 0);
        waited(1000);
        fresh();
        model(true, false);
        start("INIT");
        pco(3, 5);
        waited(40000);
        fresh();
        Settings.System.putInt(Device.app().getContentResolver(), "phoneAppLoaded", 1);
        start("INIT");
        Device.app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED")
                .putExtra("ss", "ABSENT"));
        Device.idle();
        waited(0);
        fresh();
        ShadowSystemProperties.override("ro.product.vzw_init_delay", "50");
        start("INIT");
        pco(3, 1);
        waited(50000);
    }

    @Test
    public void pco5LooksUpTheOrderAndItsNoticeFollows() throws Exception {
        try (EasServer server = new EasServer("<EAS_USER_ID>", "<EAS_PASSWORD>")) {
            // The order stored for this IMSI; the server wraps it with the request's requestID.
            server.orders.put("311480000000042", "<orderFound>N</orderFound><errorCode>00009"
                    + "</errorCode><securityQuestionID>001</securityQuestionID>"
                    + "<securityResponseLength>6</securityResponseLength>");
            model(true, false);
            // Phone-state permission is granted so the IMSI and device id reads work.
            shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            shadowOf(Device.telephony()).setSubscriberId("311480000000042");
            shadowOf(Device.telephony()).setDeviceId("990000862471854");
            simReady();
            network(ConnectivityManager.TYPE_MOBILE, true);
            start("INIT");
            pco(3, 5);

            // Task 1 is the lookup; its reply fills POA error code 00009, question 001 and length
            // 6.
            runTask(1);
            SetupPOAData poa = SetupPOAData.getInstance();
            assertEquals("00009", poa.getPOAErrorCode());
            assertEquals("001", poa.getPOASecurityID());
            assertEquals(6, poa.getPOASecurityResponseLength());

            // Once the UICC task goes on, Next on language selection routes "6".
            runTask(0);
            skip("0");
            start("LANGUAGE_SELECTION").findViewById(R.id.next_button).performClick();
            next("6");
        }
    }

    private static void reply(String xml) {
        // Calls onPostExecute by reflection on a new task, as if the lookup had returned this XML.
        ReflectionHelpers.callInstanceMethod(EASConnectionTask.class,
                new EASConnectionTask(Device.app()), "onPostExecute",
                ClassParameter.from(String.class, xml));
        Device.idle();
    }

    /** Two questions: "001" is reported; a length counts only after question "001". */
    @Test
    public void lookupReplyParsing() {
        SetupPOAData poa = SetupPOAData.getInstance();
        reply("<service><statusCode>0</statusCode><securityQuestionID>002</securityQuestionID>"
                + "<securityQuestionID>001</securityQuestionID>"
                + "<securityResponseLength>8</securityResponseLength></service>");
        assertTrue(poa.getIsPOALookupOrderSuccess());
        assertEquals("0 001 8", poa.getPOAStatusCode() + " " + poa.getPOASecurityID() + " "
                + poa.getPOASecurityResponseLength());
        // Without question 001 the last ID seen, "002", is kept and the length stays 0.
        reply("<service><securityQuestionID>002</securityQuestionID>"
                + "<securityResponseLength>8</securityResponseLength></service>");
        assertEquals("002 0", poa.getPOASecurityID() + " " + poa.getPOASecurityResponseLength());
        // A cut-off reply and an empty one each clear the success flag set just before, and still
        // mark PCO handling complete.
        for (String bad : new String[] {"<service><statusCode>", ""}) {
            Device.reset();
            SetupPOAData.getInstance().setIsPOALookupOrderSuccess(true);
            reply(bad);
            assertFalse(SetupPOAData.getInstance().getIsPOALookupOrderSuccess());
            assertTrue(SetupVZWSIMData.getInstance().getIsPcoComplete());
        }
    }
}
