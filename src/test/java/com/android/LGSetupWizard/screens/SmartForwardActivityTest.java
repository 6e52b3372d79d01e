package com.android.LGSetupWizard.screens;

import static com.android.LGSetupWizard.screens.Screens.click;
import static com.android.LGSetupWizard.screens.Screens.footer;
import static com.android.LGSetupWizard.screens.Screens.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.ui.SmartForwardActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

public class SmartForwardActivityTest extends WizardTest {
    private static final String CALL_FORWARD = "com.lge.phone.action.CALL_FORWARD_FROM_SETUPWIZARD";

    @Before
    public void startsOnlyWhatIsInstalled() {
        shadowOf(Device.app()).checkActivities(true);
    }

    private static void phoneApp() {
        ResolveInfo phone = new ResolveInfo();
        phone.activityInfo = new android.content.pm.ActivityInfo();
        phone.activityInfo.packageName = "com.android.phone";
        phone.activityInfo.name = "com.android.phone.CallForwardSetup";
        shadowOf(Device.app().getPackageManager())
                .addResolveInfoForIntent(new Intent(CALL_FORWARD), phone);
    }

    @Test
    public void callForwardSetupOkGoesOnAndCancelStays() {
        phoneApp();
        SmartForwardActivity forward = Screens.open("START_SMRATFORWARD");
        assertEquals("Done", footer(forward).getText().toString());
        click(forward, R.id.btn_setup_smartforward);
        ShadowActivity.IntentForResult setup = shadowOf(forward).getNextStartedActivityForResult();
        assertEquals(CALL_FORWARD, setup.intent.getAction());
        shadowOf(forward).receiveResult(setup.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", sent());
        assertFalse(forward.isFinishing());

        click(forward, R.id.btn_setup_smartforward);
        setup = shadowOf(forward).getNextStartedActivityForResult();
        ShadowSystemProperties.override("ro.lge.laop.brand", "AMZ");
        shadowOf(forward).receiveResult(setup.intent, Activity.RESULT_OK, null);
        assertEquals("NEXT 1", sent());                        // Amazon
    }

    @Test
    public void withoutTheCallForwardSetupItSkips() {
        click(Screens.open("START_SMRATFORWARD"), R.id.btn_setup_smartforward);
        assertEquals("NEXT 0", sent());
    }

    @Test
    public void nextGoesOnOnce() {
        SmartForwardActivity forward = Screens.open("START_SMRATFORWARD");
        footer(forward).performClick();
        footer(forward).performClick();
        assertEquals("NEXT 0", sent());
    }
}
