/*
 * Checks how the small-window service follows CommonUtil.setConeUI. Turning it on starts
 * ConeUIService only when the firmware flag config_miniactivity_enabled is true, and the service
 * then shows a dialog reading "Setting up". Turning it off stops the service, and destroying the
 * service dismisses the dialog.
 */
package com.android.LGSetupWizard.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.FirmwareConfig;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.ui.ConeUIService;
import com.android.LGSetupWizard.util.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class ConeUIServiceTest extends WizardTest {

    @Test
    @Config(shadows = FirmwareConfig.class)
    public void startsWithTheWizardShowsItsWindowAndStopsWithIt() {
        CommonUtil.setConeUI(Device.app(), true);
        // The flag isn't set yet, so the call starts no service.
        assertNull(shadowOf(Device.app()).getNextStartedService());

        // FirmwareConfig, registered as a shadow for this test, serves the flag from its BOOLS
        // map.
        FirmwareConfig.BOOLS.put(com.lge.R.bool.config_miniactivity_enabled, true);
        CommonUtil.setConeUI(Device.app(), true);
        // The service is built from the very intent setConeUI started, then created and sent one
        // start command (flags 0, start id 1).
        ServiceController<ConeUIService> cone = Robolectric.buildService(ConeUIService.class,
                shadowOf(Device.app()).getNextStartedService()).create().startCommand(0, 1);
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        assertEquals("Setting up",
                ((TextView) window.findViewById(R.id.description)).getText().toString());

        CommonUtil.setConeUI(Device.app(), false);
        assertEquals(ConeUIService.class.getName(),
                shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stop request, so destroy() has to be called before the
        // dialog is gone.
        cone.destroy();
        assertFalse(window.isShowing());
    }
}
