/*
 * Tests SelectFullVisionModeActivity. A pick is written to the full_vision_mode setting at once,
 * and the footer's route depends on the SIM state, the operator and the activation flag. next()
 * opens a fresh screen for each case, and every setting made earlier in the test is still in
 * force.
 */
package com.android.LGSetupWizard.screens;

import static com.android.LGSetupWizard.screens.Screens.*;
import static org.junit.Assert.*;

import android.provider.Settings;
import android.view.View;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.PhoneNetworks;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.ui.SelectFullVisionModeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * PhoneNetworks is registered as a shadow for this class.
 */
@Config(shadows = PhoneNetworks.class)
public class SelectFullVisionModeActivityTest extends WizardTest {

    private static int mode() {
        // -1 is what an unset value reads as, so the 0 seen on opening shows the screen wrote its
        // default.
        return Settings.System.getInt(Device.app().getContentResolver(), "full_vision_mode", -1);
    }

    /** A pick is written at once; Next: the USIM warning first, then each operator's route. */
    @Test
    public void pickWritesTheModeAndNextRoutesByOperator() {
        SelectFullVisionModeActivity select = open("SELECT_FULL_VISION_MODE");
        assertEquals(0, mode());
        // Tapping the notch image writes mode 1 and hides the normal-screen selector.
        click(select, R.id.notch_screen_img);
        assertEquals(1, mode());
        assertEquals(View.INVISIBLE, select.findViewById(R.id.normal_screen_selector).getVisibility());
        // On this first visit the footer is pressed twice, yet sent() returns the single "NEXT 1",
        // so the first press starts no navigation.
        footer(select).performClick();
        footer(select).performClick();
        assertEquals("NEXT 1", sent());  // no SIM: USIM warning
        // From SIM state 4 on, one footer press is enough. The route goes 0, then MPCS gives 2,
        // USC 1 and CCT 0, and CCT with activation complete gives 1.
        SetupData.getInstance().setSimState(4);
        assertEquals("NEXT 0", next());  // Wi-Fi settings
        Device.setOperator("MPCS");
        assertEquals("NEXT 2", next());
        Device.setOperator("USC");
        assertEquals("NEXT 1", next());  // activation
        Device.setOperator("CCT");
        assertEquals("NEXT 0", next());  // activation
        SetupData.getInstance().setActivationComplete(true);
        assertEquals("NEXT 1", next());  // Wi-Fi settings
    }

    private static String next() {
        SelectFullVisionModeActivity select = open("SELECT_FULL_VISION_MODE");
        footer(select).performClick();
        return sent();
    }
}
