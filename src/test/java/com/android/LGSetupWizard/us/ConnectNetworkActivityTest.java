package com.android.LGSetupWizard.us;

import static com.android.LGSetupWizard.us.Us.assertSent;
import static com.android.LGSetupWizard.us.Us.await;
import static com.android.LGSetupWizard.us.Us.idle;
import static com.android.LGSetupWizard.us.Us.shown;
import static com.android.LGSetupWizard.us.Us.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.View;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.data.SharedPreferenceData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectNetworkActivityTest extends WizardTest {
    private static final String STEP = "com.android.LGSetupWizard.CONNECT_NETWORK";
    private static final String NEXT_SKIP = "com.android.LGSetupWizard.NEXT_SKIP";

    /**
     * The cable carrier's Wi-Fi connection manager as its provider answers: start_service starts
     * it (ready 1.5 s later), shutdown_cm shuts it down once ready; result codes in the order
     * the wizard reads them (0 OK, 1 not running, 2 not ready).
     */
    public static class NetWiseProvider extends ContentProvider {
        final List<String> calls = new CopyOnWriteArrayList<>();
        private long mReadyAt = -1;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection,
                String[] args, String sortOrder) {
            String call = uri.getLastPathSegment();
            calls.add(call);
            long now = SystemClock.elapsedRealtime();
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
            return null;
        }

        private static Cursor row(String column, int value) {
            MatrixCursor cursor = new MatrixCursor(new String[] {column});
            cursor.addRow(new Object[] {value});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void comcast() {
        Device.setOperator("CCT");
    }

    private static boolean skipRecorded() {
        return SharedPreferenceData.getInstance(Device.app()).getXinityHotspotSkip();
    }

    private static void header(Activity screen, int title, int description) {
        shown(screen, title);
        shown(screen, description);
    }

    @Test
    public void waitsForWifiThenNextGoesOn() {
        Activity screen = Device.start(step(STEP)).get();
        header(screen, R.string.auto_connect_title, R.string.auto_connect_wait_desc);
        shown(screen, R.string.sp_auto_connect_wait);
        shown(screen, R.string.wizard_email_skip);

        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Device.app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected)
                .putExtra(WifiManager.EXTRA_WIFI_INFO, ShadowWifiInfo.newInstance()));
        idle();
        header(screen, R.string.auto_connect_success_title, R.string.auto_connect_success);
        assertEquals(View.GONE, screen.findViewById(R.id.sub_title).getVisibility());
        shown(screen, R.string.wizard_next).performClick();
        assertSent(NEXT_SKIP, "0");
        assertTrue(skipRecorded());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void connectedAtStartOrTimedOutTheScreenOffersNext() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) Device.app()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        Activity screen = Device.start(step(STEP)).get();
        header(screen, R.string.auto_connect_success_title, R.string.auto_connect_success);
        shown(screen, R.string.wizard_next).performClick();
        assertSent(NEXT_SKIP, "0");

        Us.noNetwork();
        screen = Device.start(step(STEP)).get();
        // 45 s on, the screen's timer runs its task (a java.util.Timer: real time, not run here).
        java.lang.reflect.Field task = screen.getClass().getDeclaredField("mTask");
        task.setAccessible(true);
        ((Runnable) task.get(screen)).run();
        idle();
        header(screen, R.string.auto_connect_success_title, R.string.auto_connect_with_no_xfinity);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressbar).getVisibility());
        shown(screen, R.string.wizard_next).performClick();
        assertSent(NEXT_SKIP, "0");
    }

    @Test
    public void skipAsksFirstAndTurnOffShutsDownTheConnectionManager() {
        NetWiseProvider provider = Robolectric.setupContentProvider(NetWiseProvider.class,
                "com.smithmicro.netwise.director.comcast.oem.apiprovider");
        Device.launch();
        Device.nextStarted();
        assertEquals(List.of("start_service"), provider.calls);

        Activity screen = Device.start(step(STEP)).get();
        shown(screen, R.string.wizard_email_skip).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.auto_connect_skip_desc),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(Device.nextStarted());
        assertFalse(skipRecorded());

        shown(screen, R.string.wizard_email_skip).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.auto_connect_turn_off),
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertSent(NEXT_SKIP, "0");
        assertTrue(skipRecorded());
        // Not ready at first: asked again each second until it has shut down.
        await(() -> provider.calls.size() == 4);
        assertEquals(List.of("start_service", "shutdown_cm", "shutdown_cm", "shutdown_cm"),
                provider.calls);
    }
}
