/*
 * Tests SmartForwardActivity. Its setup button starts the CALL_FORWARD activity for result. A
 * cancelled setup sends nothing and keeps the screen open, while RESULT_OK routes on. If no app
 * handles the action, the button skips straight to NEXT 0.
 */
package com.android.LGSetupWizard.screens;

import static com.android.LGSetupWizard.screens.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.ui.SmartForwardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

public class SmartForwardActivityTest extends WizardTest {
    private static final String CALL_FORWARD = "com.lge.phone.action.CALL_FORWARD_FROM_SETUPWIZARD";

    @Test
    public void callForwardSetupOkGoesOnAndCancelStays() {
        // "START_SMRATFORWARD" is the step's action exactly as the screen's step expects it.
        SmartForwardActivity forward = open("START_SMRATFORWARD");
        assertEquals("Done", footer(forward).getText().toString());
        click(forward, R.id.btn_setup_smartforward);
        ShadowActivity.IntentForResult setup = shadowOf(forward).getNextStartedActivityForResult();
        assertEquals(CALL_FORWARD, setup.intent.getAction());
        // The cancelled setup leads to no navigation, and the screen doesn't finish.
        shadowOf(forward).receiveResult(setup.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", sent());
        assertFalse(forward.isFinishing());

        click(forward, R.id.btn_setup_smartforward);
        setup = shadowOf(forward).getNextStartedActivityForResult();
        // The brand property is overridden before the OK result arrives, and the route becomes
        // NEXT 1.
        ShadowSystemProperties.override("ro.lge.laop.brand", "AMZ");
        shadowOf(forward).receiveResult(setup.intent, Activity.RESULT_OK, null);
        assertEquals("NEXT 1", sent());  // Amazon
    }

    @Test
    public void withoutTheCallForwardSetupItSkips() {
        // This makes Robolectric fail to start any activity it can't resolve, so the CALL_FORWARD
        // start fails and the screen goes on with NEXT 0.
        shadowOf(Device.app()).checkActivities(true);  // the system finds no such app
        click(open("START_SMRATFORWARD"), R.id.btn_setup_smartforward);
        assertEquals("NEXT 0", sent());
    }
}
