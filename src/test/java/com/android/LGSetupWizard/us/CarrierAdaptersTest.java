package com.android.LGSetupWizard.us;

import static com.android.LGSetupWizard.us.Us.assertSent;
import static com.android.LGSetupWizard.us.Us.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.data.SetupNextIntent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

/** The US carriers' hand-offs to other apps: started for result when present, else skipped. */
public class CarrierAdaptersTest extends WizardTest {
    private static final String NEXT = "com.android.LGSetupWizard.NEXT";
    private static final String BACK = "com.android.LGSetupWizard.BACK";
    private static final String CIQ = "com.android.LGSetupWizard.CIQ";
    private static final String EULA = "com.android.LGSetupWizard.WIFI_MANAGER_EULA";
    private static final String IQ_TOGGLE =
            "com.tmobile.pr.mytmobile/com.tmobile.pr.mytmobile.iqtoggle.ui.IQToggleActivity";
    private static final String CRICKET_WM = "com.smithmicro.netwise.director.cricket";

    private static void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        shadowOf(Device.app().getPackageManager()).installPackage(info);
    }

    /** Starts the step; gives the activity, checking the app it started for result. */
    private Intent mRequest;

    private Activity startsApp(Intent step, String action, String component) {
        Activity adapter = Device.start(step).get();
        ShadowActivity.IntentForResult started =
                shadowOf(adapter).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(component, started.intent.getComponent() == null ? null
                : started.intent.getComponent().flattenToString());
        assertEquals(10000, started.requestCode);
        mRequest = started.intent;
        return adapter;
    }

    /** The other app finishes with this result, as the system hands it back. */
    private void answer(Activity adapter, int resultCode) {
        if (mRequest == null) {
            mRequest = shadowOf(adapter).getNextStartedActivityForResult().intent;
        }
        shadowOf(adapter).receiveResult(mRequest, resultCode, null);
        mRequest = null;
    }

    @Test
    public void ciqRunsTheOptInAndGoesToHomeSelectionForTmo() {
        Device.setOperator("TMO");
        install("com.tmobile.pr.mytmobile", 1);
        Activity adapter = startsApp(step(CIQ), "com.carrieriq.tmobile.OOBE",
                IQ_TOGGLE);
        answer(adapter, Activity.RESULT_CANCELED);
        assertSent(NEXT, "2");
        assertTrue(adapter.isFinishing());
    }

    @Test
    public void ciqRoutesByOperatorAndSimsAndSkipsWithoutTheApp() {
        install("com.tmobile.pr.mytmobile", 1);
        Device.setOperator("MPCS");
        TelephonyManager tm = (TelephonyManager) Device.app()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneCount(1);
        Activity adapter = Device.start(step(CIQ)).get();
        Intent ciq = shadowOf(adapter).getNextStartedActivityForResult().intent;
        assertTrue(ciq.getBooleanExtra("forbidBackKey", false));
        shadowOf(adapter).receiveResult(ciq, Activity.RESULT_OK, null);
        assertSent(NEXT, "0");

        shadowOf(tm).setPhoneCount(2);
        shadowOf(tm).setActiveModemCount(2);
        answer(startsApp(step(CIQ), "com.carrieriq.tmobile.OOBE",
                IQ_TOGGLE), Activity.RESULT_OK);
        assertSent(NEXT, "1");

        shadowOf(Device.app().getPackageManager()).deletePackage("com.tmobile.pr.mytmobile");
        Device.start(step(CIQ));
        assertSent(NEXT, "0");
        Device.start(new Intent(CIQ).putExtra("direction", "backward"));
        assertSent(BACK, null);
    }

    @Test
    public void r2gRunsReadyToGoAndAlwaysGoesOn() {
        Device.setOperator("ATT");
        install("com.synchronoss.dcs.att.r2g", 1);
        Activity adapter = startsApp(step("com.android.LGSetupWizard.R2G_START"),
                "com.synchronoss.dcs.r2g.R2G_POST_OEM", null);
        answer(adapter, Activity.RESULT_CANCELED);
        assertSent(NEXT, "0");
        assertTrue(adapter.isFinishing());

        shadowOf(Device.app().getPackageManager()).deletePackage("com.synchronoss.dcs.att.r2g");
        Device.start(step("com.android.LGSetupWizard.R2G_START"));
        assertSent(NEXT, "0");
    }

    @Test
    public void cricketWifiManagerEulaRunsFromItsVersionOn() {
        Device.setOperator("CRK");
        install(CRICKET_WM, 302040120);
        Activity adapter = startsApp(step(EULA), "com.smithmicro.mnd.UserAcceptance",
                CRICKET_WM + "/com.smithmicro.mnd.UserAcceptance");
        answer(adapter, Activity.RESULT_CANCELED);
        assertSent(NEXT, "0");

        install(CRICKET_WM, 302040119);
        Device.start(step(EULA));
        assertSent(NEXT, "0");
        shadowOf(Device.app().getPackageManager()).deletePackage(CRICKET_WM);
        Device.start(step(EULA));
        assertSent(NEXT, "0");
    }

    @Test
    public void amazonHandsTheFinishIntentOnAndRoutesOnItsResult() {
        ShadowSystemProperties.override("ro.lge.laop.brand", "AMZ");
        SetupNextIntent.setFinishIntent(new Intent().putExtra("scriptUri", "script"));
        ResolveInfo wizard = new ResolveInfo();
        wizard.activityInfo = new ActivityInfo();
        wizard.activityInfo.packageName = "com.google.android.setupwizard";
        wizard.activityInfo.name = "com.google.android.setupwizard.WizardManager";
        shadowOf(Device.app().getPackageManager())
                .addResolveInfoForIntent(SetupNextIntent.sFinishIntent, wizard);

        Activity adapter = Device.start(step("com.android.LGSetupWizard.AMAZON")).get();
        Intent flow = shadowOf(adapter).getNextStartedActivityForResult().intent;
        assertEquals("com.android.wizard.NEXT", flow.getAction());
        assertEquals("script", flow.getStringExtra("scriptUri"));
        assertEquals(101, flow.getIntExtra("com.android.setupwizard.ResultCode", 0));
        shadowOf(adapter).receiveResult(flow, Activity.RESULT_OK, null);
        assertSent(NEXT, "0");

        answer(Device.start(step("com.android.LGSetupWizard.AMAZON")).get(),
                Activity.RESULT_CANCELED);
        assertSent(BACK, null);
    }

    @Test
    public void amazonGoesToExitWhenItsFlowCannotStart() {
        SetupNextIntent.setFinishIntent(new Intent());
        Device.start(step("com.android.LGSetupWizard.AMAZON"));
        assertSent(NEXT, "0");

        ShadowSystemProperties.override("ro.lge.laop.brand", "AMZ");
        Device.start(step("com.android.LGSetupWizard.AMAZON"));
        assertSent(NEXT, "0");
        SetupNextIntent.sFinishIntent = null;
        Device.start(step("com.android.LGSetupWizard.AMAZON"));
        assertSent(NEXT, "0");
    }
}
