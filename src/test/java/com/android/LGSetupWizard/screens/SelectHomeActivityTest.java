package com.android.LGSetupWizard.screens;

import static com.android.LGSetupWizard.screens.Screens.click;
import static com.android.LGSetupWizard.screens.Screens.footer;
import static com.android.LGSetupWizard.screens.Screens.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.ui.SelectHomeActivity;
import com.android.LGSetupWizard.util.TargetInfo;

import org.junit.Test;

public class SelectHomeActivityTest extends WizardTest {

    @Test
    public void pickIsRememberedAndNextGoesOn() {
        SelectHomeActivity home = Screens.open("SELECT_HOME");
        assertEquals(View.VISIBLE, home.findViewById(R.id.home1_selector).getVisibility());
        assertEquals("Done", footer(home).getText().toString());
        click(home, R.id.home2_img);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.home1_selector).getVisibility());
        footer(home).performClick();
        footer(home).performClick();
        assertEquals("NEXT 0", sent());
        assertTrue(SetupData.getInstance().getAppDrawer());

        shadowOf((TelephonyManager) Device.app().getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneCount(2);
        home = Screens.open("SELECT_HOME");
        assertEquals(View.VISIBLE, home.findViewById(R.id.home2_selector).getVisibility());
        assertEquals("Next", footer(home).getText().toString());
        click(home, R.id.home1_img);
        footer(home).performClick();
        assertEquals("NEXT 1", sent());                         // smart forward
        assertEquals(false, SetupData.getInstance().getAppDrawer());
    }

    @Test
    public void koreaHasNoNextAndBackKeepsThePick() {
        TargetInfo.sCountry = "KR";
        SelectHomeActivity home = Screens.open("SELECT_HOME");
        ViewGroup root = home.findViewById(R.id.rootLayout);
        assertEquals(2, root.getChildCount());                  // header and content, no footer
        click(home, R.id.home2_img);
        home.onBackPressed();
        assertEquals("", sent());
        assertTrue(home.isFinishing());
        assertTrue(SetupData.getInstance().getAppDrawer());
    }
}
