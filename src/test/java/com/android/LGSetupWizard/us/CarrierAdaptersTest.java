/*
 * Tests the carrier adapter steps, which start a carrier's own app for result when that app is
 * installed and the device qualifies. Depending on the result, the operator and the SIM setup,
 * each step then reports NEXT with a route number, or BACK. run opens a step and returns the app
 * intent it started with request code 10000, or null when none was started. answer feeds that
 * app's result back and checks that the adapter finished. When the app cannot run, the step is
 * expected to report NEXT 0 at once.
 */
package com.android.LGSetupWizard.us;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.android.LGSetupWizard.us.Us.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.*;
import android.telephony.TelephonyManager;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.data.SetupNextIntent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

public class CarrierAdaptersTest extends WizardTest {
    private static final String NEXT = "NEXT";
    private static final String CIQ = "com.tmobile.pr.mytmobile";
    private static final String CRICKET_WM = "com.smithmicro.netwise.director.cricket";
    /**
     * The adapter opened by the latest run and the request it started, both kept for answer.
     */
    private Activity mAdapter;
    private ShadowActivity.IntentForResult mApp;

    private static void remove(String pkg) {
        shadowOf(Device.app().getPackageManager()).deletePackage(pkg);
    }

    /** Runs the step (going forward); gives the app it started for result, if any. */
    private Intent run(String step) {
        mAdapter = Device.start(Device.step(step)).get();
        mApp = shadowOf(mAdapter).peekNextStartedActivityForResult();
        // Only a request with code 10000 counts as the carrier app; anything else is left in the
        // queue.
        if (mApp == null || mApp.requestCode != 10000) {
            return null;
        }
        // Consumes the peeked request so a later run does not see it again.
        shadowOf(mAdapter).getNextStartedActivityForResult();
        return mApp.intent;
    }

    /** The app finishes with this result, as the system hands it back. */
    private void answer(int resultCode) {
        shadowOf(mAdapter).receiveResult(mApp.intent, resultCode, null);
        assertTrue(mAdapter.isFinishing());
    }

    @Test
    public void ciqRunsTheOptInAndRoutesByOperatorAndSims() {
        Device.setOperator("TMO");
        Device.install(CIQ, 1);
        Intent app = run("CIQ");
        assertEquals("com.carrieriq.tmobile.OOBE", app.getAction());
        assertEquals(CIQ + "/" + CIQ + ".iqtoggle.ui.IQToggleActivity",
                app.getComponent().flattenToString());
        assertTrue(app.getBooleanExtra("forbidBackKey", false));
        answer(RESULT_CANCELED);
        // With TMO, a cancelled opt-in is expected to route to NEXT 2.
        Device.assertSent(NEXT, "2");

        Device.setOperator("MPCS");
        TelephonyManager tm = Device.app().getSystemService(TelephonyManager.class);
        // For MPCS the route follows the SIM setup: one phone slot gives NEXT 0, and two slots
        // with two active modems give NEXT 1.
        shadowOf(tm).setPhoneCount(1);
        run("CIQ");
        answer(RESULT_OK);
        Device.assertSent(NEXT, "0");
        shadowOf(tm).setPhoneCount(2);
        shadowOf(tm).setActiveModemCount(2);
        run("CIQ");
        answer(RESULT_OK);
        Device.assertSent(NEXT, "1");

        remove(CIQ);
        assertNull(run("CIQ"));
        Device.assertSent(NEXT, "0");
        // Started with direction back, the step passes BACK on with no route.
        Device.start(new Intent("com.android.LGSetupWizard.CIQ").putExtra("direction", "back"));
        Device.assertSent("BACK", null);
    }

    @Test
    public void r2gRunsReadyToGoAndAlwaysGoesOn() {
        Device.setOperator("ATT");
        Device.install("com.synchronoss.dcs.att.r2g", 1);
        // The R2G step starts the app's post-OEM action and goes on with NEXT 0 whatever it
        // returns, or at once when the package is missing.
        assertEquals("com.synchronoss.dcs.r2g.R2G_POST_OEM", run("R2G_START").getAction());
        answer(RESULT_CANCELED);
        Device.assertSent(NEXT, "0");

        remove("com.synchronoss.dcs.att.r2g");
        assertNull(run("R2G_START"));
        Device.assertSent(NEXT, "0");
    }

    @Test
    public void cricketWifiManagerEulaRunsFromItsVersionOn() {
        Device.setOperator("CRK");
        // Version 302040120 is the lowest that runs: 302040119, one less, is skipped like a
        // missing app.
        Device.install(CRICKET_WM, 302040120);
        Intent app = run("WIFI_MANAGER_EULA");
        assertEquals("com.smithmicro.mnd.UserAcceptance", app.getAction());
        assertEquals(CRICKET_WM + "/com.smithmicro.mnd.UserAcceptance",
                app.getComponent().flattenToString());
        assertTrue(app.getBooleanExtra("run-as-setupwiz", false));
        answer(RESULT_CANCELED);
        Device.assertSent(NEXT, "0");

        Device.install(CRICKET_WM, 302040119);
        assertNull(run("WIFI_MANAGER_EULA"));
        Device.assertSent(NEXT, "0");
        remove(CRICKET_WM);
        assertNull(run("WIFI_MANAGER_EULA"));
        Device.assertSent(NEXT, "0");
    }

    @Test
    public void amazonHandsTheFinishIntentOnAndRoutesOnItsResult() {
        // With the AMZ brand and a resolvable finish intent, the step starts that finish intent
        // itself, carrying its scriptUri and result code 101.
        ShadowSystemProperties.override("ro.lge.laop.brand", "AMZ");
        SetupNextIntent.setFinishIntent(new Intent().putExtra("scriptUri", "script"));
        ResolveInfo wizard = new ResolveInfo();
        wizard.activityInfo = new ActivityInfo();
        wizard.activityInfo.packageName = "com.google.android.setupwizard";
        wizard.activityInfo.name = "com.google.android.setupwizard.WizardManager";
        shadowOf(Device.app().getPackageManager())
                .addResolveInfoForIntent(SetupNextIntent.sFinishIntent, wizard);
        Intent app = run("AMAZON");
        assertEquals("com.android.wizard.NEXT", app.getAction());
        assertEquals("script", app.getStringExtra("scriptUri"));
        assertEquals(101, app.getIntExtra("com.android.setupwizard.ResultCode", 0));
        // RESULT_OK goes on with NEXT 0; RESULT_CANCELED goes BACK.
        answer(RESULT_OK);
        Device.assertSent(NEXT, "0");
        run("AMAZON");
        answer(RESULT_CANCELED);
        Device.assertSent("BACK", null);

        // Its flow cannot start: no receiver, not the Amazon brand.
        shadowOf(Device.app().getPackageManager()).removeResolveInfosForIntent(
                SetupNextIntent.sFinishIntent, "com.google.android.setupwizard");
        assertNull(run("AMAZON"));
        Device.assertSent(NEXT, "0");
        // A receiver is registered for the NEXT action while the finish intent is reset to an
        // empty one and the brand is cleared; the step is still expected to start nothing and go
        // on with NEXT 0.
        shadowOf(Device.app().getPackageManager())
                .addResolveInfoForIntent(new Intent("com.android.wizard.NEXT"), wizard);
        SetupNextIntent.setFinishIntent(new Intent());
        ShadowSystemProperties.override("ro.lge.laop.brand", "");
        assertNull(run("AMAZON"));
        Device.assertSent(NEXT, "0");
    }
}
