package com.android.LGSetupWizard.vzw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.data.SetupPOAData;
import com.android.LGSetupWizard.data.SetupVZWSIMData;
import com.android.LGSetupWizard.task.EASConnectionTask;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

public class PoaLookupTest extends VzwTest {

    @Test
    public void pco5LooksUpTheOrderAndItsNoticeFollows() throws Exception {
        try (EasServer server = new EasServer("<EAS_USER_ID>", "<EAS_PASSWORD>")) {
            server.orders.put("311480000000042", "<orderFound>N</orderFound><errorCode>00009</errorCode>"
                    + "<securityQuestionID>001</securityQuestionID><securityResponseLength>6"
                    + "</securityResponseLength><correlationID>corr-7</correlationID>");

            model(true, false);
            shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_PRIVILEGED_PHONE_STATE);
            shadowOf(telephony()).setSubscriberId("311480000000042");
            shadowOf(telephony()).setDeviceId("990000862471854");
            InitActivityTest.simReady();
            network(ConnectivityManager.TYPE_MOBILE, true);
            start("INIT");
            InitActivityTest.pco(3, 5);

            runTask(1, tasks); // the lookup
            assertTrue(server.lastBody.contains("<imei>990000862471854</imei>"));
            SetupPOAData poa = SetupPOAData.getInstance();
            assertTrue(poa.getIsPOALookupOrderSuccess());
            assertEquals("00009", poa.getPOAErrorCode());
            assertEquals("N", poa.getPOAOrderFound());
            assertEquals("001", poa.getPOASecurityID());
            assertEquals(6, poa.getPOASecurityResponseLength());
            assertEquals("corr-7", poa.getPOACorrelationID());
            assertTrue(poa.getPOARequestID().startsWith("lge"));
            assertTrue(SetupVZWSIMData.getInstance().getIsPcoComplete());

            runTask(0, tasks); // SIM and PCO ready
            assertMove("NEXT_SKIP", "0");
            start("LANGUAGE_SELECTION").findViewById(R.id.next_button).performClick();
            assertMove("NEXT", "6");
            Activity notice = start("POA_LOST_OR_STOLEN");
            assertEquals(notice.getString(R.string.startup_poa_problem_occurred),
                    ((TextView) notice.findViewById(R.id.noti_text1)).getText().toString());
        }
    }

    private static void reply(String xml) {
        EASConnectionTask task = new EASConnectionTask(Device.app());
        ReflectionHelpers.callInstanceMethod(EASConnectionTask.class, task, "onPostExecute",
                ClassParameter.from(String.class, xml));
        idle();
    }

    private static String[] broadcastValues() {
        List<Intent> sent = shadowOf(Device.app()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.lge.android.intent.ACTION_POA_LOOKUP_ORDER_RESULT_SEND", last.getAction());
        return last.getStringArrayExtra("POA_LOOKUP_ORDER_RESULT");
    }

    /** How a reply fills SetupPOAData and the result broadcast. */
    @Test
    public void lookupReplyParsing() {
        SetupPOAData poa = SetupPOAData.getInstance();
        // Two questions: the ID reported is "001"; the length counts after question "001".
        reply("<service><statusCode>0</statusCode><securityQuestionID>002</securityQuestionID>"
                + "<securityQuestionID>001</securityQuestionID>"
                + "<securityResponseLength>8</securityResponseLength></service>");
        assertTrue(poa.getIsPOALookupOrderSuccess());
        assertEquals("001", poa.getPOASecurityID());
        assertEquals(8, poa.getPOASecurityResponseLength());
        assertArrayEquals(new String[] {"0", null, null, null, "001", null, null, null, "8"},
                broadcastValues());

        // A length after another question is not read; the broadcast sends "4" for it.
        reply("<service><securityQuestionID>002</securityQuestionID>"
                + "<securityResponseLength>8</securityResponseLength></service>");
        assertEquals("002", poa.getPOASecurityID());
        assertEquals(0, poa.getPOASecurityResponseLength());
        assertEquals("4", broadcastValues()[8]);

        // Broken or empty replies fail the lookup and still end the PCO wait.
        int sent = shadowOf(Device.app()).getBroadcastIntents().size();
        for (String bad : new String[] {"<service><statusCode>", "", null}) {
            Device.reset();
            SetupPOAData.getInstance().setIsPOALookupOrderSuccess(true);
            reply(bad);
            assertFalse(SetupPOAData.getInstance().getIsPOALookupOrderSuccess());
            assertTrue(SetupVZWSIMData.getInstance().getIsPcoComplete());
        }
        assertEquals(sent, shadowOf(Device.app()).getBroadcastIntents().size());
    }
}
