/*
 * Tests the CCT connect-network step, which waits for Wi-Fi, offers Next once connected or once
 * its 45 s timer runs out, and asks before a skip. NetWiseProvider answers the connection
 * manager's queries, so the test can see the start_service query sent at launch and the
 * shutdown_cm queries that follow a confirmed skip. Every test opens the screen through open,
 * which keeps its controller in mScreen so closeScreen can destroy it and end the timer thread.
 */
package com.android.LGSetupWizard.us;

import static com.android.LGSetupWizard.us.Us.*;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static com.android.LGSetupWizard.R.string.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.View;

import com.android.LGSetupWizard.*;

import com.android.LGSetupWizard.data.SharedPreferenceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectNetworkActivityTest extends WizardTest {
    private static final String STEP = "CONNECT_NETWORK";
    private static final String NEXT_SKIP = "NEXT_SKIP";

    /**
     * The cable carrier's Wi-Fi connection manager as its provider answers: start_service starts
     * it (ready 1.5 s later), shutdown_cm shuts it down once ready; result 0 OK, 1 not running,
     * 2 not ready.
     */
    public static class NetWiseProvider extends ContentProvider {
        /**
         * The last path segment of every query, in arrival order; a copy-on-write list lets the
         * test read it while later queries are still being appended.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * Elapsed-realtime millisecond at which the manager counts as ready, or -1 when it is not
         * running.
         */
        private long mReadyAt = -1;

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection,
                String[] args, String sortOrder) {
            String call = uri.getLastPathSegment();
            calls.add(call);
            long now = SystemClock.elapsedRealtime();
            // Example: start_service at 10000 ms sets ready to 11500; shutdown_cm at 10900 gets 2,
            // at 11600 gets 0 and resets to -1, after which another shutdown_cm gets 1.
            if ("start_service".equals(call)) {
                mReadyAt = now + 1500;
                return row("service_start_state", 1);
            }
            if ("shutdown_cm".equals(call)) {
                if (mReadyAt < 0) {
                    return row("result", 1);
                }
                if (now < mReadyAt) {
                    return row("result", 2);
                }
                mReadyAt = -1;
                return row("result", 0);
            }
            // Any other query returns no cursor.
            return null;
        }

        private static Cursor row(String column, int value) {
            MatrixCursor cursor = new MatrixCursor(new String[] {column});
            cursor.addRow(new Object[] {value});
            return cursor;
        }

        // @formatter:off
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        // @formatter:on
    }

    private ActivityController<? extends Activity> mScreen;

    @Before
    public void comcast() {
        Device.setOperator("CCT");
    }

    /** The screen's 45 s timer is a real-time thread: destroying the screen stops it. */
    @After
    public void closeScreen() {
        // A test may have destroyed the screen already, as the skip test does, so it is not
        // destroyed twice.
        if (!mScreen.get().isDestroyed()) {
            mScreen.destroy();
        }
    }

    private Activity open() {
        mScreen = Device.start(Device.step(STEP));
        return mScreen.get();
    }

    /**
     * Reads the getXinityHotspotSkip flag the screen stores in shared preferences.
     */
    private static boolean skipRecorded() {
        return SharedPreferenceData.getInstance(Device.app()).getXinityHotspotSkip();
    }

    @Test
    public void waitsForWifiThenNextGoesOn() {
        Activity screen = open();
        shown(screen, auto_connect_title, auto_connect_wait_desc, sp_auto_connect_wait,
                wizard_email_skip);
        // After a configuration change, the title and skip button are still shown.
        screen.onConfigurationChanged(screen.getResources().getConfiguration());  // e.g. rotated
        shown(screen, auto_connect_title, wizard_email_skip);
        // A connected Wi-Fi network state broadcast switches the screen to its success texts and
        // hides the sub title.
        Device.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, Device.network(TYPE_WIFI, true))
                .putExtra(WifiManager.EXTRA_WIFI_INFO, ShadowWifiInfo.newInstance()));
        Device.idle();
        assertEquals(View.GONE, screen.findViewById(R.id.sub_title).getVisibility());
        shown(screen, auto_connect_success_title, auto_connect_success, wizard_next).performClick();
        Device.assertSent(NEXT_SKIP, "0");
        assertTrue(skipRecorded());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void timedOutTheScreenTellsOfNoHotspotAndOffersNext() throws Exception {
        Device.networks(false, false);
        Activity screen = open();
        // 45 s on, the screen's timer runs its task (a java.util.Timer: real time, not run here).
        java.lang.reflect.Field task = screen.getClass().getDeclaredField("mTask");
        task.setAccessible(true);
        ((Runnable) task.get(screen)).run();
        Device.idle();
        // After the timeout the progress bar is invisible, and Next goes on with NEXT_SKIP 0.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressbar).getVisibility());
        shown(screen, auto_connect_success_title, auto_connect_with_no_xfinity, wizard_next)
                .performClick();
        Device.assertSent(NEXT_SKIP, "0");
    }

    @Test
    public void skipAsksFirstAndTurnOffShutsDownTheConnectionManager() {
        // Registers the provider at the authority the screen queries, before the launch so that
        // the launch's start_service reaches it.
        NetWiseProvider provider = Robolectric.setupContentProvider(NetWiseProvider.class,
                "com.smithmicro.netwise.director.comcast.oem.apiprovider");
        // Launching the wizard issues exactly one start_service query; nextStarted drops the
        // activity the launch started.
        Device.launch();
        Device.nextStarted();
        assertEquals(List.of("start_service"), provider.calls);

        Activity screen = open();
        shown(screen, wizard_email_skip).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(auto_connect_skip_desc),
                shadowOf(dialog).getMessage().toString());
        // The negative button cancels the skip: nothing starts and no skip is stored.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Device.idle();
        assertNull(Device.nextStarted());
        assertFalse(skipRecorded());

        shown(screen, wizard_email_skip).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button confirms the skip: NEXT_SKIP 0 is sent and the skip is stored.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Device.idle();
        Device.assertSent(NEXT_SKIP, "0");
        assertTrue(skipRecorded());
        // Destroying the screen stops its progress bar, while the shutdown queries go on being
        // sent.
        mScreen.pause().stop().destroy();
        assertStopped(screen.findViewById(R.id.progressbar));
        // Not ready at first: asked again each second until it has shut down.
        await(() -> provider.calls.size() == 4);
        // Expected: two shutdown_cm queries answered 2 while the 1.5 s delay runs, then one
        // answered 0.
        assertEquals(List.of("start_service", "shutdown_cm", "shutdown_cm", "shutdown_cm"),
                provider.calls);
    }
}
