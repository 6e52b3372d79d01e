/*
 * Drives the SIM warning screen with simulated SIM state broadcasts and footer clicks, and checks
 * the NEXT result it sends, which sent() reports as text. The state each check needs is set before
 * the screen opens. The country changes the wording, the operator changes the skip result, and
 * SetupData's SIM state decides whether the screen leaves at once.
 */
package com.android.LGSetupWizard.screens;

import static com.android.LGSetupWizard.screens.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.ui.USIMWarningActivity;
import com.android.LGSetupWizard.util.TargetInfo;
import com.android.setupwizardlib.GlifLayout;

import org.junit.Test;

public class USIMWarningActivityTest extends WizardTest {

    private static String header(USIMWarningActivity warning) {
        return ((GlifLayout) warning.findViewById(R.id.rootLayout)).getHeaderTextView()
                .getText().toString();
    }

    /**
     * Broadcasts SIM_STATE_CHANGED with the state in the "ss" extra, then calls Device.idle so the
     * screen has handled it before the caller checks what was sent.
     */
    private static void simState(String state) {
        Device.app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED")
                .putExtra("ss", state));
        Device.idle();
    }

    @Test
    public void warnsUntilASimIsReady() {
        USIMWarningActivity warning = open("USIM_WARNING");
        assertEquals("Insert a SIM card", header(warning));
        // ABSENT sends nothing; READY sends NEXT 0 and finishes the screen; a later LOADED sends
        // nothing more.
        simState("ABSENT");
        assertEquals("", sent());
        simState("READY");
        assertEquals("NEXT 0", sent());
        assertTrue(warning.isFinishing());
        simState("LOADED");
        assertEquals("", sent());

        TargetInfo.sCountry = "KR";
        warning = open("USIM_WARNING");
        assertEquals("Insert a USIM card", header(warning));
        assertEquals("Insert a USIM card to use calls and mobile data.",
                text(warning, R.id.description));
    }

    @Test
    public void skipGoesOnByOperator() {
        USIMWarningActivity warning = open("USIM_WARNING");
        // Two clicks on the footer send a single NEXT 0.
        footer(warning).performClick();
        footer(warning).performClick();
        assertEquals("NEXT 0", sent());
        Device.setOperator("MPCS");
        footer(open("USIM_WARNING")).performClick();
        assertEquals("NEXT 1", sent());
        SetupData.getInstance().setSimState(4);
        open("USIM_WARNING");
        assertEquals("NEXT 1", sent());  // a SIM is in already: leaves at once
    }
}
