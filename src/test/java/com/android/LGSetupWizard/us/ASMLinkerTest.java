/*
 * Checks the network manager step for the TMO operator. When its packages are installed and the
 * ANDSF settings allow user control, the step starts the network manager activity for result.
 * Whatever that activity returns, the step then replies NEXT to the wizard script and finishes.
 * Setup installs both packages and enables ANDSF with user control, and each test then removes one
 * condition to see the step reply at once.
 */
package com.android.LGSetupWizard.us;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.WizardTest;

import org.junit.Before;
import org.junit.Test;

public class ASMLinkerTest extends WizardTest {

    @Before
    public void tmoWithNetworkManager() {
        // Both packages are installed with only their package names set.
        Device.setOperator("TMO");
        for (String pkg : new String[] {"com.lge.jansky.service", "com.lge.andsf"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(Device.app().getPackageManager()).installPackage(info);
        }
        andsf(1, 1);
    }

    /**
     * Writes the andsf_enabled and andsf_user_ctrl global settings; 1 and 1 is the case in which
     * the network manager is shown.
     */
    private static void andsf(int enabled, int userControl) {
        Settings.Global.putInt(Device.app().getContentResolver(), "andsf_enabled", enabled);
        Settings.Global.putInt(Device.app().getContentResolver(), "andsf_user_ctrl", userControl);
    }

    /** The step as Google's wizard script starts it. */
    private Activity start() {
        return Device.start(new Intent("com.android.LGSetupWizard.ASM").putExtra("firstRun", true)
                .putExtra("scriptUri", "script").putExtra("actionId", "asm")).get();
    }

    private void assertWizardNext() {
        Intent next = Device.nextStarted();
        assertEquals("com.android.wizard.NEXT", next.getAction());
        assertTrue(next.getBooleanExtra("firstRun", false));
        assertEquals("script", next.getStringExtra("scriptUri"));
        assertEquals("asm", next.getStringExtra("actionId"));
        assertEquals(Activity.RESULT_OK,
                next.getIntExtra("com.android.setupwizard.ResultCode", 0));
    }

    @Test
    public void showsTheNetworkManagerThenRepliesNext() {
        Activity linker = start();
        // Takes and removes the request the linker started for result.
        Intent asm = shadowOf(linker).getNextStartedActivityForResult().intent;
        assertEquals("com.lge.wifisettings/com.lge.wifisettings.TmusNetworkManagerActivity",
                asm.getComponent().flattenToString());
        // A cancelled result still leads to NEXT with RESULT_OK.
        shadowOf(linker).receiveResult(asm, Activity.RESULT_CANCELED, null);
        assertWizardNext();
        assertTrue(linker.isFinishing());
    }

    @Test
    public void withoutAndsfUserControlRepliesNextAtOnce() {
        // Losing any one condition (ANDSF off, no user control, the andsf package removed, or
        // another operator) is expected to reply NEXT during start.
        andsf(1, 0);
        assertWizardNext(start());
        andsf(0, 1);
        assertWizardNext(start());
        andsf(1, 1);
        shadowOf(Device.app().getPackageManager()).deletePackage("com.lge.andsf");
        assertWizardNext(start());
        Device.setOperator("ATT");
        assertWizardNext(start());
    }

    private void assertWizardNext(Activity linker) {
        assertWizardNext();
        assertTrue(linker.isFinishing());
    }
}
