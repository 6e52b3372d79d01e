/*
 * Tests the AUTO_NAVI step. Opening it raises the location mode and checks the box. Unchecking the
 * box before Next puts back the mode the device had before the screen opened. The condition sent
 * with NEXT depends on the region and a file on disk.
 */
package com.android.LGSetupWizard.asia;

import static com.android.LGSetupWizard.asia.Steps.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;
import android.widget.CheckBox;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.util.TargetInfo;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class AutoNaviTest extends WizardTest {
    private final ContentResolver mResolver = Device.app().getContentResolver();

    @Test
    public void locationIsTurnedOnAndTheCheckboxDecides() throws Exception {
        Settings.Secure.putInt(mResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        Activity screen = Device.start(Device.step("AUTO_NAVI")).get();
        assertEquals(Settings.Secure.LOCATION_MODE_BATTERY_SAVING, locationMode());
        CheckBox box = screen.findViewById(R.id.checkbox);
        assertTrue(box.isChecked());

        // Unchecking here returns the mode from battery saving to off, the value it had before the
        // screen opened.
        box.performClick();
        button(screen, "Next").performClick();
        assertEquals(Settings.Secure.LOCATION_MODE_OFF, locationMode());
        Device.assertSent("NEXT", "0");
    }

    @Test
    public void gpsStaysAsItWasAndEuModelsGoToGdpr() throws Exception {
        // This time the earlier mode is sensors only. The screen raises it to high accuracy, and
        // unchecking restores sensors only.
        Settings.Secure.putInt(mResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
        // Setting the static field directly lasts only for this test, because Device.reset
        // restores static fields before the next one.
        TargetInfo.sTargetRegion = "EU";
        File gdpr = new File("system/etc/gdpr.xml"); // the path the code reads, from its working directory
        gdpr.getParentFile().mkdirs();
        // With the EU region and this file present, NEXT carries condition 1 instead of the 0 of
        // the first test.
        Files.write(gdpr.toPath(), "<gdpr/>".getBytes());
        try {
            Activity screen = Device.start(Device.step("AUTO_NAVI")).get();
            assertEquals(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY, locationMode());
            CheckBox box = screen.findViewById(R.id.checkbox);
            box.performClick();
            assertFalse(box.isChecked());
            button(screen, "Next").performClick();
            assertEquals(Settings.Secure.LOCATION_MODE_SENSORS_ONLY, locationMode());
            Device.assertSent("NEXT", "1");
        } finally {
            // Deletes walk up the relative path: system/etc/gdpr.xml, then system/etc, then
            // system. File.delete returns false on a folder that still has files, and the loop
            // stops at the null parent of system.
            for (File f = gdpr; f != null; f = f.getParentFile()) {
                f.delete(); // the file, then its folders if empty
            }
        }
    }

    /**
     * Without a default this throws SettingNotFoundException for an unwritten setting; each test
     * writes the mode before reading it.
     */
    private int locationMode() throws Exception {
        return Settings.Secure.getInt(mResolver, Settings.Secure.LOCATION_MODE);
    }
}
