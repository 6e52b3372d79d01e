/*
 * Starts linker activities by intent action and checks the NEXT intent each one starts in reply,
 * whose ResultCode extra is the answer. DCM_CORE passes back the wizardBundle, firstRun and
 * actionId extras it was started with. NO_ACCOUNT and PAI answer by operator and SIM, with the SIM
 * given as a group id level 1 and an MCC+MNC. reply and resultCode do the start and the read,
 * giving 0 when the extra is missing.
 */
package com.android.LGSetupWizard.asia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.WizardTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;

public class WizardScriptLinkersTest extends WizardTest {
    private static final String DCM_CORE = "com.android.LGSetupWizard.DCM_CORE_SETUP";
    private static final String NO_ACCOUNT = "com.android.LGSetupWizard.NO_ACCOUNT_START_DOWNLOAD";
    private static final String PAI = "com.android.LGSetupWizard.PAI";
    private static final int OK = Activity.RESULT_OK;

    @Test
    public void dcmCoreSetupRepliesWithTheWizardExtrasAnd101OnDocomo() {
        Device.setOperator("DCM");
        Bundle bundle = new Bundle();
        bundle.putString("step", "dcm");
        // The extras go in and must come back unchanged on the NEXT intent; the linker also
        // finishes itself after replying.
        Activity linker = Device.start(new Intent(DCM_CORE).putExtra("wizardBundle", bundle)
                .putExtra("firstRun", true).putExtra("actionId", "dcm_core")).get();
        Intent next = Device.nextStarted();
        assertEquals("com.android.wizard.NEXT", next.getAction());
        assertEquals("dcm", next.getBundleExtra("wizardBundle").getString("step"));
        assertTrue(next.getBooleanExtra("firstRun", false));
        assertEquals("dcm_core", next.getStringExtra("actionId"));
        assertEquals(101, resultCode(next));
        assertTrue(linker.isFinishing());

        ShadowSystemProperties.override("ro.dcm.osu", "1");
        // The reply is RESULT_OK instead of 101 both with ro.dcm.osu at 1 on the same operator and
        // on another operator with it at 0.
        assertEquals(OK, reply(DCM_CORE));
        Device.setOperator("KDDI");
        ShadowSystemProperties.override("ro.dcm.osu", "0");
        assertEquals(OK, reply(DCM_CORE));
    }

    @Test
    public void noAccountDownloadAndPaiAnswerByOperatorAndSim() {
        // operator, SIM (null: none; else gid/mcc+mnc), NoAccountStartDownloadLinker, PAILinker
        Object[][] table = {
                {"DCM", "BA01450000000000/311480", 101, 101},
                {"TEL", null, 101, 101},
                {"CCT", "BA01450000000000/311480", 101, 102},
                {"CCT", "ba01450000000000/20404", 101, 102},
                {"CCT", null, 101, 102},
                {"CCT", "BA01450000000000/310260", OK, OK},
                {"CCT", "0000000000000000/311480", OK, OK},
                {"VZW", null, OK, OK},
        };
        // Each row sets the operator and SIM before both linkers start. An absent SIM gets a null
        // group id and an empty operator string.
        for (Object[] row : table) {
            Device.setOperator((String) row[0]);
            ShadowTelephonyManager phone = shadowOf(Device.app().getSystemService(TelephonyManager.class));
            String sim = (String) row[1];
            phone.setSimState(sim == null ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
            // The SIM string splits at the slash, e.g. "BA01450000000000/311480" gives group id
            // "BA01450000000000" and operator "311480"; the lowercase group id row expects the
            // same answers.
            phone.setGroupIdLevel1(sim == null ? null : sim.split("/")[0]);
            phone.setSimOperator(sim == null ? "" : sim.split("/")[1]);
            // Names the row in failure messages.
            String at = row[0] + " " + sim;
            assertEquals(at, row[2], reply(NO_ACCOUNT));
            assertEquals(at, row[3], reply(PAI));
        }
    }

    private static int reply(String action) {
        // Starts the linker with no extras and returns the result code of the intent it started.
        Device.start(new Intent(action));
        Intent next = Device.nextStarted();
        assertEquals("com.android.wizard.NEXT", next.getAction());
        return resultCode(next);
    }

    private static int resultCode(Intent next) {
        // Gives 0 when the extra is absent, which matches none of the expected values.
        return next.getIntExtra("com.android.setupwizard.ResultCode", 0);
    }
}
