package com.android.LGSetupWizard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemProperties;

import com.android.LGSetupWizard.util.TargetInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

/** Runs the wizard as the device would: starts activities the way the system resolves intents. */
public final class Device {
    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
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

    /** Starts the activity of this package that the system resolves the intent to. */
    public static ActivityController<? extends Activity> start(Intent intent) {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app().getPackageName().equals(info.activityInfo.packageName)) {
            throw new AssertionError("no activity of this package for " + intent);
        }
        try {
            Class<? extends Activity> cls =
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup();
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
