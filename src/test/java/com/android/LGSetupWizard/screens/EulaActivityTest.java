/*
 * Drives EulaActivity with a license text placed under the terms folder and the country set to US.
 * Agree finishes with RESULT_OK, and back finishes with RESULT_CANCELED.
 */
package com.android.LGSetupWizard.screens;

import static com.android.LGSetupWizard.screens.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.ui.EulaActivity;

import org.junit.Rule;
import org.junit.Test;

public class EulaActivityTest extends WizardTest {
    @Rule
    public final DeviceFiles files = new DeviceFiles();

    private static EulaActivity open() {
        return (EulaActivity) Device.start(new Intent(Device.WIZARD + "EULA")).get();
    }

    @Test
    public void agreeReturnsOkAndBackCancels() throws Exception {
        // The text sits in the eula_without_fota folder under country "us" and language "en".
        // sCountry is set to US so that this is the folder the activity reads.
        files.put("/system/etc/terms/eula_without_fota/us/en/eula.txt", "The license.");
        com.android.LGSetupWizard.util.TargetInfo.sCountry = "US";
        EulaActivity eula = open();
        assertEquals("The license.", text(eula, R.id.terms_original_text));
        assertEquals("Agree", footer(eula).getText().toString());
        // The footer's last button reads "Agree" here and ends the screen with one press.
        footer(eula).performClick();
        assertTrue(eula.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());

        // A fresh activity is opened, because the first one has already finished.
        eula = open();
        eula.onBackPressed();
        assertTrue(eula.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(eula).getResultCode());
    }
}
