/*
 * Base for the VZW screen tests: it sets the operator to VZW before each test and offers helpers
 * to set firmware flags, networks and installed apps, start a wizard screen by action, reach its
 * footer buttons and check what it started or sent. AsyncTask work is queued in tasks instead of
 * run, so each test decides when and in what order background work executes.
 */
package com.android.LGSetupWizard.vzw;

import static com.android.LGSetupWizard.Device.WIZARD;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.content.res.*;
import android.net.*;
import android.os.*;
import android.telephony.*;
import android.view.*;
import android.widget.*;
import com.android.LGSetupWizard.*;
import java.util.*;
import org.junit.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** VZW runs: the model's configs, SIM, network and background tasks as a test sets them. */
@Config(shadows = FirmwareConfig.class)
public abstract class VzwTest extends WizardTest {
    /**
     * Filled by the executor set in vzwDevice; indices follow submit order.
     */
    protected final List<Runnable> tasks = new ArrayList<>();

    @Before
    public void vzwDevice() {
        Device.setOperator("VZW");
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    static void model(boolean pco, boolean prepaid) {
        // The two firmware booleans for PCO support and prepaid, served through FirmwareConfig.
        FirmwareConfig.BOOLS.put(com.lge.R.bool.config_support_vzw_pco, pco);
        FirmwareConfig.BOOLS.put(com.lge.R.bool.config_vzw_prepaid_phone, prepaid);
    }

    void runTask(int index) {
        // Runs one queued task on the test thread, then idles so work it posts to the main looper
        // is handled.
        tasks.get(index).run();
        Device.idle();
    }

    static void network(int type, boolean up) {
        NetworkInfo info = Device.network(type, up);
        ShadowConnectivityManager cm = shadowOf(Device.app().getSystemService(ConnectivityManager.class));
        // Both the per-type and the active network info are set, so code reading either sees the
        // same state.
        cm.setNetworkInfo(type, info);
        cm.setActiveNetworkInfo(info);
    }

    static void install(String pkg, Intent... intent) {
        Device.install(pkg, 0);
        for (Intent i : intent) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            // Each intent resolves to a made-up activity named pkg.Main, e.g.
            // com.example.home.Main.
            info.activityInfo.name = pkg + ".Main";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = pkg;
            shadowOf(Device.app().getPackageManager()).addResolveInfoForIntent(i, info);
        }
    }


    static Activity start(String action) {
        // WIZARD prefixes the short action, e.g. LANGUAGE_SELECTION.
        return Device.start(new Intent(WIZARD + action)).get();
    }

    static Button footer(Activity screen, int index) {
        ViewGroup root = screen.findViewById(R.id.rootLayout);
        // GlifLayout.addFooter appends the footer row after the header and scroll area, making it
        // the root's last child. index picks a child within that row.
        return (Button) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(index);
    }

    static String startedClass() {
        // Takes the next started intent and throws if none was started or it has no component.
        return Device.nextStarted().getComponent().getClassName();
    }

    static void next(String condition) {
        Device.assertSent("NEXT", condition);
    }

    static void skip(String condition) {
        Device.assertSent("NEXT_SKIP", condition);
    }

    static void back() {
        Device.assertSent("BACK", null);
    }

}
