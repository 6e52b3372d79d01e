package com.android.LGSetupWizard.screens;

import static com.android.LGSetupWizard.screens.Screens.footer;
import static com.android.LGSetupWizard.screens.Screens.sent;
import static com.android.LGSetupWizard.screens.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

    private static void simState(String state) {
        Device.app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED")
                .putExtra("ss", state));
        Screens.idle();
    }

    @Test
    public void warnsUntilASimIsReady() {
        USIMWarningActivity warning = Screens.open("USIM_WARNING");
        assertEquals("Insert a SIM card", header(warning));
        simState("ABSENT");
        assertEquals("", sent());
        simState("READY");
        assertEquals("NEXT 0", sent());
        assertTrue(warning.isFinishing());
        simState("LOADED");
        assertEquals("", sent());
    }

    @Test
    public void skipGoesOnByOperator() {
        USIMWarningActivity warning = Screens.open("USIM_WARNING");
        footer(warning).performClick();
        footer(warning).performClick();
        assertEquals("NEXT 0", sent());
        Device.setOperator("MPCS");
        footer(Screens.open("USIM_WARNING")).performClick();
        assertEquals("NEXT 1", sent());
        SetupData.getInstance().setSimState(4);
        Screens.open("USIM_WARNING");
        assertEquals("NEXT 1", sent());                    // a SIM is in already: leaves at once
    }

    @Test
    public void koreaAsksForAUsim() {
        TargetInfo.sCountry = "KR";
        USIMWarningActivity warning = Screens.open("USIM_WARNING");
        assertEquals("Insert a USIM card", header(warning));
        assertEquals("Insert a USIM card to use calls and mobile data.",
                text(warning, R.id.description));
        assertFalse(warning.isFinishing());
    }
}
