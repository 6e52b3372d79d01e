/*
 * Robolectric tests of how the setup wizard ends. An EXIT intent either completes provisioning and
 * starts the home screen, or, when a finish intent is set and Google's wizard answers it, hands
 * control back through com.android.wizard.NEXT and leaves the device unprovisioned. Two further
 * tests start at SetupHomeInit: a skip broadcast finishes it and the following exit activity loads
 * an exit script, while an already provisioned device goes straight to EXIT. Static helpers shape
 * the shadow package manager before each start and drain the queue of started intents so the
 * assertions can search it.
 */
package com.android.LGSetupWizard.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.SetupHomeExit;
import com.android.LGSetupWizard.SetupHomeInit;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.data.SetupNextIntent;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EndOfSetupTest extends WizardTest {
    /**
     * Action that the last test expects to resolve to SetupHomeExit.
     */
    private static final String EXIT = "com.android.LGSetupWizard.EXIT";
    /**
     * The first of two installed home apps; the exit is expected to make it the only preferred
     * activity.
     */
    private static final ComponentName LAUNCHER =
            new ComponentName("com.lge.launcher3", "com.lge.launcher3.LauncherExtension");
    /**
     * The wizard's own SetupHomeInit component, expected to be disabled once setup ends.
     */
    private static final ComponentName HOME_INIT =
            new ComponentName(Device.app().getPackageName(), SetupHomeInit.class.getName());

    private static ShadowPackageManager packages() {
        return shadowOf(Device.app().getPackageManager());
    }

    private static ContentResolver settings() {
        return Device.app().getContentResolver();
    }

    /** Makes another app's activity answer the intent, as it does on a device. */
    private static void answer(Intent intent, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        // Robolectric returns this ResolveInfo for queries that match the intent, so the package
        // appears able to handle it.
        packages().addResolveInfoForIntent(intent, info);
    }

    /**
     * Declares the activity with MAIN plus the HOME and DEFAULT categories so that home queries
     * list it; implicit activity starts only match filters that carry DEFAULT.
     */
    private static void installHome(ComponentName home) {
        packages().addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages().addIntentFilterForActivity(home, filter);
    }

    /**
     * Pulls intents from Device.nextStarted until it returns null, keeping the order in which they
     * were started.
     */
    private static List<Intent> started() {
        List<Intent> all = new ArrayList<>();
        for (Intent i = Device.nextStarted(); i != null; i = Device.nextStarted()) {
            all.add(i);
        }
        return all;
    }

    @Test
    public void exitEndsSetupAndStartsTheHome() throws Exception {
        // Two homes are installed so the exit has to choose one; LAUNCHER is the one expected to
        // win.
        installHome(LAUNCHER);
        installHome(new ComponentName("com.example.home", "com.example.home.Home"));
        Device.start(new Intent(EXIT));

        // getInt without a default throws SettingNotFoundException, so these lines also fail if
        // the exit never wrote the flags.
        assertEquals(1, Settings.Global.getInt(settings(), Settings.Global.DEVICE_PROVISIONED));
        assertEquals(1, Settings.Secure.getInt(settings(), Settings.Secure.USER_SETUP_COMPLETE));
        List<IntentFilter> filters = new ArrayList<>();
        List<ComponentName> preferred = new ArrayList<>();
        // A null package name asks for the preferred activities of all packages.
        Device.app().getPackageManager().getPreferredActivities(filters, preferred, null);
        assertEquals(List.of(LAUNCHER), preferred);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                Device.app().getPackageManager().getComponentEnabledSetting(HOME_INIT));
        // Any of the started intents may be the home one, so the loop ORs over all of them instead
        // of taking the first.
        boolean home = false;
        for (Intent intent : started()) {
            home |= LAUNCHER.equals(intent.getComponent())
                    && intent.hasCategory(Intent.CATEGORY_HOME);
        }
        assertTrue(home);
        boolean told = false;
        // Robolectric records each sent broadcast on the application shadow; the exit is expected
        // to announce SETUPWIZARD_TERMINATED among them.
        for (Intent intent : shadowOf(Device.app()).getBroadcastIntents()) {
            told |= "com.lge.ims.action.SETUPWIZARD_TERMINATED".equals(intent.getAction());
        }
        assertTrue(told);
    }

    @Test
    public void exitHandsBackToGoogleSetupBeforeProvisioning() {
        // A finish intent that Google's setup package can answer is the case in which the exit
        // hands back instead of completing setup.
        SetupNextIntent.setFinishIntent(new Intent().putExtra("actionId", "oem_setup"));
        answer(new Intent(SetupNextIntent.sFinishIntent), "com.google.android.setupwizard");
        Activity exit = Device.start(new Intent(EXIT)).get();

        // The hand-back is a start-for-result from the exit activity that carries the finish
        // intent's actionId and RESULT_OK in the result-code extra.
        Intent next = shadowOf(exit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.wizard.NEXT", next.getAction());
        assertEquals("oem_setup", next.getStringExtra("actionId"));
        assertEquals(Activity.RESULT_OK, next.getIntExtra("com.android.setupwizard.ResultCode", 0));
        // The three-argument getInt returns 0 when the flag was never written, so this shows
        // provisioning was left undone.
        assertEquals(0, Settings.Global.getInt(settings(), Settings.Global.DEVICE_PROVISIONED, 0));
    }

    @Test
    public void atosSkipLoadsTheExitScript() throws Exception {
        Intent load = new Intent("com.android.wizard.LOAD");
        answer(load, "com.google.android.setupwizard");
        // The first screen SetupHomeInit starts is discarded so that it does not stand before the
        // exit activity in the queue.
        SetupHomeInit init = Device.launch().get();
        Device.nextStarted();

        Device.app().sendBroadcast(new Intent("com.android.LGSetupWizard.ATOS_SETUPWIZARD_SKIP"));
        // The skip broadcast is delivered on the main looper, so it has to be idled before
        // checking that SetupHomeInit is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(init.isFinishing());
        Activity exit = Device.follow().get();

        Intent started = shadowOf(exit).getNextStartedActivityForResult().intent;
        assertEquals(load.getAction(), started.getAction());
        // The script travels as a URI string; a first byte above 0 shows the stream opens and is
        // not empty.
        Uri script = Uri.parse(started.getStringExtra("loadScriptUri"));
        try (InputStream in = settings().openInputStream(script)) {
            assertTrue(in.read() > 0);
        }
        assertEquals(0, Settings.Global.getInt(settings(), Settings.Global.DEVICE_PROVISIONED, 0));
    }

    @Test
    public void provisionedDeviceGoesStraightToTheExit() {
        // With DEVICE_PROVISIONED already 1, launch is expected to start EXIT directly and nothing
        // else.
        Settings.Global.putInt(settings(), Settings.Global.DEVICE_PROVISIONED, 1);
        SetupHomeInit init = Device.launch().get();

        Intent next = Device.nextStarted();
        assertEquals(EXIT, next.getAction());
        assertFalse(next.hasExtra("isFromAtos"));
        assertTrue(init.isFinishing());
        // Null here shows that EXIT was the only activity started.
        assertNull(Device.nextStarted());
        assertEquals(SetupHomeExit.class.getName(), Device.app().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
    }
}
