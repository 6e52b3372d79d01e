/*
 * Tests SelectHomeActivity. The home pick moves the selector, survives a configuration change and
 * sets the app-drawer flag in SetupData. With one phone slot the footer reads Done, and with two
 * it reads Next and routes to NEXT 1.
 */
package com.android.LGSetupWizard.screens;

import static com.android.LGSetupWizard.screens.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.android.LGSetupWizard.Device;
import android.view.View;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.ui.SelectHomeActivity;

import org.junit.Test;

public class SelectHomeActivityTest extends WizardTest {

    @Test
    public void pickIsRememberedAndNextGoesOn() {
        SelectHomeActivity home = open("SELECT_HOME");
        // With nothing picked, home1's selector is the visible one.
        assertEquals(View.VISIBLE, home.findViewById(R.id.home1_selector).getVisibility());
        assertEquals("Done", footer(home).getText().toString());
        click(home, R.id.home2_img);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.home1_selector).getVisibility());
        // onConfigurationChanged is called directly, and the home2 pick survives it.
        home.onConfigurationChanged(home.getResources().getConfiguration());  // e.g. rotated
        assertEquals(View.VISIBLE, home.findViewById(R.id.home2_selector).getVisibility());
        // Two presses lead to a single NEXT 0, and the home2 pick leaves getAppDrawer true.
        footer(home).performClick();
        footer(home).performClick();
        assertEquals("NEXT 0", sent());
        assertTrue(SetupData.getInstance().getAppDrawer());

        // With two slots the reopened screen still shows the home2 pick. Picking home1 then stores
        // false, and one press routes to NEXT 1.
        shadowOf(Device.telephony()).setPhoneCount(2);
        home = open("SELECT_HOME");
        assertEquals(View.VISIBLE, home.findViewById(R.id.home2_selector).getVisibility());
        assertEquals("Next", footer(home).getText().toString());
        click(home, R.id.home1_img);
        footer(home).performClick();
        assertEquals("NEXT 1", sent());  // smart forward
        assertEquals(false, SetupData.getInstance().getAppDrawer());
    }
}
