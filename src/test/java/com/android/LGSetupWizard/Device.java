package com.android.LGSetupWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.android.LGSetupWizard.util.TargetInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/** Runs the wizard as the device would: starts activities the way the system resolves intents. */
public final class Device {
    /** Every static field of the app's classes that the app may change, with its first value. */
    /** The wizard's own actions start so. */
    public static final String WIZARD = "com.android.LGSetupWizard.";

    private static final Map<Field, Object> INITIAL = new HashMap<>();

    private Device() {
    }

    /**
     * Puts the app's static state back as a new process has it (singletons, flags, TargetInfo
     * read again from the system properties), since the test JVM keeps classes between tests.
     */
    public static void reset() {
        try {
            if (INITIAL.isEmpty()) {
                Path root = Paths.get(SetupHomeInit.class.getResource("SetupHomeInit.class")
                        .toURI()).getParent().getParent().getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String name = root.relativize(file).toString();
                        if (!name.endsWith(".class") || name.startsWith("android" + File.separator)) {
                            continue;
                        }
                        Class<?> cls = Class.forName(name.substring(0, name.length() - 6)
                                .replace(File.separatorChar, '.'));
                        for (Field field : cls.getDeclaredFields()) {
                            int mods = field.getModifiers();
                            if (Modifier.isStatic(mods) && !Modifier.isFinal(mods)) {
                                field.setAccessible(true);
                                INITIAL.put(field, field.get(null));
                            }
                        }
                    }
                }
            }
            for (Map.Entry<Field, Object> entry : INITIAL.entrySet()) {
                entry.getKey().set(null, entry.getValue());
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        TargetInfo.sOperator = SystemProperties.get("ro.build.target_operator");
        TargetInfo.sOperatorExt = SystemProperties.get("ro.build.target_operator_ext");
        TargetInfo.sCountry = SystemProperties.get("ro.build.target_country");
        TargetInfo.sCharacter = SystemProperties.get("ro.build.characteristics");
        TargetInfo.sTargetRegion = SystemProperties.get("ro.build.target_region");
        TargetInfo.sQuaBrand = SystemProperties.getBoolean("ro.product.brand_qua", false);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes another app present on the device, at this version. */
    public static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Sets what the device's Wi-Fi and mobile networks report. */
    public static void networks(boolean wifi, boolean mobile) {
        ShadowConnectivityManager cm = shadowOf(app().getSystemService(ConnectivityManager.class));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, wifi));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, mobile));
    }

    /** A network of this type, connected or not. */
    public static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected
                ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    public static TelephonyManager telephony() {
        return app().getSystemService(TelephonyManager.class);
    }

    /** The intent that SetupBridge starts for the step of this action name, going forward. */
    public static Intent step(String name) {
        return new Intent(WIZARD + name).putExtra("direction", "forward");
    }

    /** Asserts the next intent started: the wizard's move (NEXT, NEXT_SKIP, BACK...) and condition. */
    public static Intent assertSent(String move, String condition) {
        Intent intent = nextStarted();
        assertNotNull("nothing started, expected " + move, intent);
        assertEquals(WIZARD + move, intent.getAction());
        assertEquals(condition, intent.getStringExtra("condition"));
        return intent;
    }

    /** Sets the build's operator, as ro.build.target_operator gives it. */
    public static void setOperator(String operator) {
        ShadowSystemProperties.override("ro.build.target_operator", operator);
        TargetInfo.sOperator = SystemProperties.get("ro.build.target_operator");
    }

    /** Takes the next intent started by any activity; null when none is left. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Starts the activity of this package that the system resolves the intent to; as the system
     * does, one that finishes while being created is not started or resumed.
     */
    public static ActivityController<? extends Activity> start(Intent intent) {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app().getPackageName().equals(info.activityInfo.packageName)) {
            throw new AssertionError("no activity of this package for " + intent);
        }
        try {
            Class<? extends Activity> cls =
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(cls, intent).create();
            return controller.get().isFinishing() ? controller : controller.start()
                    .postCreate(null).resume().visible();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Follows the next started intent; null when nothing was started. */
    public static ActivityController<? extends Activity> follow() {
        Intent intent = nextStarted();
        return intent == null ? null : start(intent);
    }

    /** Launches SetupHomeInit as the launcher does. */
    public static ActivityController<SetupHomeInit> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(app().getPackageName());
        return Robolectric.buildActivity(SetupHomeInit.class, intent).setup();
    }
}
