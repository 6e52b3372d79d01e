package com.android.LGSetupWizard.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.widget.TextView;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.ui.ConeUIService;
import com.android.LGSetupWizard.util.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

public class ConeUIServiceTest extends WizardTest {

    /** A device whose firmware enables the mini activity (config_miniactivity_enabled). */
    private static Context miniActivityDevice() {
        Resources own = Device.app().getResources();
        Resources firmware = new Resources(own.getAssets(), own.getDisplayMetrics(),
                own.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == com.lge.R.bool.config_miniactivity_enabled || super.getBoolean(id);
            }
        };
        return new ContextWrapper(Device.app()) {
            @Override
            public Resources getResources() {
                return firmware;
            }
        };
    }

    @Test
    public void startsWithTheWizardShowsItsWindowAndStopsWithIt() {
        CommonUtil.setConeUI(Device.app(), true);
        assertNull(shadowOf(Device.app()).getNextStartedService());

        CommonUtil.setConeUI(miniActivityDevice(), true);
        ServiceController<ConeUIService> cone = Robolectric.buildService(ConeUIService.class,
                shadowOf(Device.app()).getNextStartedService()).create().startCommand(0, 1);
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        assertEquals("Setting up",
                ((TextView) window.findViewById(R.id.description)).getText().toString());

        CommonUtil.setConeUI(miniActivityDevice(), false);
        assertEquals(ConeUIService.class.getName(),
                shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
        cone.destroy();
        assertFalse(window.isShowing());
    }
}
