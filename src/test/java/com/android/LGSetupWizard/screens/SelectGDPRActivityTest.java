/*
 * Tests SelectGDPRActivity with a relative gdpr.xml and the marker directory /data/misc/user/0.
 * The country list comes from the file, Next waits for a choice, and each choice writes a marker
 * file and sets the GDPR flag. A second visit restores the earlier choice.
 */
package com.android.LGSetupWizard.screens;

import static com.android.LGSetupWizard.screens.Screens.*;
import static org.junit.Assert.*;

import android.widget.RadioButton;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.ui.SelectGDPRActivity;

import org.junit.Rule;
import org.junit.Test;

import java.io.File;

public class SelectGDPRActivityTest extends WizardTest {
    @Rule
    public final DeviceFiles files = new DeviceFiles();

    @Test
    public void choiceWritesItsMarkerAndGoesOn() throws Exception {
        // The message text is shown without its surrounding newlines. The marker directory is made
        // beforehand so the activity has somewhere to write.
        files.put("system/etc/gdpr.xml",
                "<gdpr>\n<message>\nAustria, Belgium, Bulgaria\n</message>\n</gdpr>\n")
                .dir("/data/misc/user/0");
        SelectGDPRActivity gdpr = open("SELECT_GDPR");
        assertEquals("Austria, Belgium, Bulgaria", text(gdpr, R.id.country_list));
        // Next stays disabled until one of the two layouts is chosen.
        assertFalse(footer(gdpr).isEnabled());
        click(gdpr, R.id.select_eu_layout);
        assertTrue(footer(gdpr).isEnabled());
        // On the first visit, two presses lead to a single NEXT 0, which writes the GDPR marker
        // and sets the flag.
        footer(gdpr).performClick();
        footer(gdpr).performClick();
        assertEquals("NEXT 0", sent());
        assertTrue(new File("/data/misc/user/0/GDPR").exists());
        assertTrue(SetupData.getInstance().getIsGDPRCountry());

        // The EU choice is restored from the earlier visit, so Next is enabled at once.
        gdpr = open("SELECT_GDPR");
        assertTrue(((RadioButton) gdpr.findViewById(R.id.radio_btn_eu)).isChecked());
        assertTrue(footer(gdpr).isEnabled());
        click(gdpr, R.id.select_none_eu_layout);
        // With non-EU chosen, one press removes the GDPR file, writes NONGDPR and clears the flag.
        footer(gdpr).performClick();
        assertEquals("NEXT 0", sent());
        assertFalse(new File("/data/misc/user/0/GDPR").exists());
        assertTrue(new File("/data/misc/user/0/NONGDPR").exists());
        assertFalse(SetupData.getInstance().getIsGDPRCountry());
    }
}
