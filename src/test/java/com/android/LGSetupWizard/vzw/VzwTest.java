package com.android.LGSetupWizard.vzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** VZW runs: the model's firmware configs, SIM, network and background tasks as a test sets them. */
@Config(shadows = VzwTest.ModelConfig.class)
public abstract class VzwTest extends WizardTest {
    /** Background tasks (AsyncTask) in the order they were started; a test runs them. */
    protected final List<Runnable> tasks = new ArrayList<>();

    @Before
    public void vzwDevice() {
        Device.setOperator("VZW");
        ModelConfig.BOOLS.clear();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    /** The model's firmware configs: PCO support and prepaid. */
    protected static void model(boolean pco, boolean prepaid) {
        ModelConfig.BOOLS.put(R.bool.config_support_vzw_pco, pco);
        ModelConfig.BOOLS.put(R.bool.config_vzw_prepaid_phone, prepaid);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void runTask(int index, List<Runnable> tasks) {
        tasks.get(index).run();
        idle();
    }

    protected static TelephonyManager telephony() {
        return (TelephonyManager) Device.app().getSystemService(Context.TELEPHONY_SERVICE);
    }

    protected static void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) Device.app()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED
                        : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(type, info);
        if (connected) {
            shadowOf(cm).setActiveNetworkInfo(info);
        }
    }

    protected static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(Device.app().getPackageManager()).installPackage(info);
    }

    protected static Activity start(String action) {
        return Device.start(new Intent("com.android.LGSetupWizard." + action)).get();
    }

    /** The next wizard move: L.NEXT / NEXT_SKIP / BACK, with its condition. */
    protected static void assertMove(String move, String condition) {
        Intent next = Device.nextStarted();
        assertNotNull("no move, wanted " + move + " " + condition, next);
        assertEquals("com.android.LGSetupWizard." + move, next.getAction());
        assertEquals(condition, next.getStringExtra("condition"));
    }

    /** The firmware's boolean configs of the model under test; others as the app's resources. */
    @Implements(Resources.class)
    public static class ModelConfig extends ShadowResources {
        static final Map<Integer, Boolean> BOOLS = new HashMap<>();
        @RealObject
        private Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            Boolean value = BOOLS.get(id);
            return value != null ? value : reflector(Original.class, real).getBoolean(id);
        }

        @ForType(Resources.class)
        interface Original {
            @Direct
            boolean getBoolean(int id);
        }
    }
}
