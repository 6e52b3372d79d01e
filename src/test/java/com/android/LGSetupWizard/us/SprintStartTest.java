/*
 * Tests which start condition SetupActionHandler picks at launch. The inputs are the operator, the
 * ro.sprint.hfa.flag property, the ishfaDatareboot setting, the carrier id property and whether
 * the com.sprint.dsa package is installed. launch() runs Device.launch, checks the started intent
 * against the handler's first action, and reads the private mFirstCondition.
 */
package com.android.LGSetupWizard.us;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.control.SetupAction;
import com.android.LGSetupWizard.control.SetupActionHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;

public class SprintStartTest extends WizardTest {

    /**
     * Launches, checks that the flow's first step for the condition was started (none where the
     * flow has no step for it) and gives the condition.
     */
    private static int launch() throws Exception {
        Device.launch();
        // Compared with null on both sides, so a condition whose flow has no first step must start
        // nothing.
        Intent started = Device.nextStarted();
        SetupAction first = SetupActionHandler.getInstance().getFirstAction();
        assertEquals(first == null ? null : first.getIntentAction(),
                started == null ? null : started.getAction());
        // The condition is read by reflection from the private field on the singleton.
        Field condition = SetupActionHandler.class.getDeclaredField("mFirstCondition");
        condition.setAccessible(true);
        return condition.getInt(SetupActionHandler.getInstance());
    }

    @Test
    public void afterActivationTheFlowStartsAtConditionOne() throws Exception {
        Device.setOperator("SPR");
        ShadowSystemProperties.override("ro.sprint.hfa.flag", "activationOK");
        Settings.System.putInt(Device.app().getContentResolver(), "ishfaDatareboot", 1);
        // SPR, activated and already configured (ishfaDatareboot 1) gives condition 1.
        assertEquals(1, launch());
    }

    @Test
    public void conditionFollowsActivationAndTheDssApp() throws Exception {
        // Each launch reuses the state left by the one before, so the steps trace one change at a
        // time: clearing the flag gives 2, and the Chameleon carrier id or removing the package
        // each give 0.
        Device.setOperator("BM");
        ShadowSystemProperties.override("ro.sprint.hfa.flag", "activationOK");
        PackageInfo dss = new PackageInfo();
        dss.packageName = "com.sprint.dsa";
        shadowOf(Device.app().getPackageManager()).installPackage(dss);
        // Activated but not configured by this wizard: the DSS start is not taken either.
        assertEquals(0, launch());

        ShadowSystemProperties.override("ro.sprint.hfa.flag", "");
        assertEquals(2, launch());
        ShadowSystemProperties.override("ro.home.operator.carrierid", "Chameleon");
        assertEquals(0, launch());
        ShadowSystemProperties.override("ro.home.operator.carrierid", "");
        shadowOf(Device.app().getPackageManager()).deletePackage("com.sprint.dsa");
        assertEquals(0, launch());

    }
}
