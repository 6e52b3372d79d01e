package com.android.LGSetupWizard.screens;

import static com.android.LGSetupWizard.screens.Screens.click;
import static com.android.LGSetupWizard.screens.Screens.footer;
import static com.android.LGSetupWizard.screens.Screens.sent;
import static org.junit.Assert.assertEquals;

import android.provider.Settings;
import android.view.View;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.ui.SelectFullVisionModeActivity;
import com.android.LGSetupWizard.util.TargetInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(shadows = PhoneNetworks.class)
public class SelectFullVisionModeActivityTest extends WizardTest {

    private static int mode() {
        return Settings.System.getInt(Device.app().getContentResolver(), "full_vision_mode", -1);
    }

    @Test
    public void pickWritesTheModeAndNextGoesOn() {
        SelectFullVisionModeActivity select = Screens.open("SELECT_FULL_VISION_MODE");
        assertEquals(View.VISIBLE, select.findViewById(R.id.normal_screen_selector).getVisibility());
        assertEquals(0, mode());
        click(select, R.id.notch_screen_img);
        assertEquals(1, mode());
        assertEquals(View.VISIBLE, select.findViewById(R.id.notch_screen_selector).getVisibility());
        assertEquals(View.INVISIBLE, select.findViewById(R.id.normal_screen_selector).getVisibility());
        footer(select).performClick();
        footer(select).performClick();
        assertEquals("NEXT 1", sent());                       // no SIM: USIM warning

        click(Screens.open("SELECT_FULL_VISION_MODE"), R.id.normal_screen_img);
        assertEquals(0, mode());
    }

    /** The USIM warning first, then each operator's own route. */
    @Test
    public void nextRoutesByOperator() {
        SetupData.getInstance().setSimState(4);
        assertEquals("NEXT 0", next());                       // Wi-Fi settings
        Device.setOperator("TMO");
        assertEquals("NEXT 0", next());
        Device.setOperator("MPCS");
        assertEquals("NEXT 2", next());
        Device.setOperator("USC");
        assertEquals("NEXT 1", next());                       // activation
        TargetInfo.sOperatorExt = "USA_OPEN";
        assertEquals("NEXT 0", next());
        Device.setOperator("CCT");
        assertEquals("NEXT 0", next());                       // activation
        SetupData.getInstance().setActivationComplete(true);
        assertEquals("NEXT 1", next());                       // Wi-Fi settings
    }

    private static String next() {
        SelectFullVisionModeActivity select = Screens.open("SELECT_FULL_VISION_MODE");
        footer(select).performClick();
        return sent();
    }
}
