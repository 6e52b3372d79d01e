/*
 * Wraps PackageManager calls that turn components and whole packages on or off, and that look up
 * installed packages, their version codes and the activities able to handle an intent.
 * isCompoenentEnabled reads back the state that enableCompoenent and the disable helpers write.
 * isHomeCompoenentEnabled applies that check to the SetupHomeInit component of this package.
 * Lookups that fail are logged under TAG and return a fallback value instead of throwing.
 */
package com.android.LGSetupWizard.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

public class PackageUtil {

    private static final String TAG = "[Setup]" + PackageUtil.class.getSimpleName();

    /**
     * Version code that getPackageVersionCode returns when the package is not installed.
     */
    private static final int INVALID_VALUE = -1;

    public static void enableCompoenent(Context context, ComponentName name) {
        PackageManager packageManager = context.getPackageManager();
        // Flags of 0 let the platform kill the app that owns the component, so the new state takes
        // effect at once.
        packageManager.setComponentEnabledSetting(name,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
    }

    public static void disableCompoenentWithoutKillApp(Context context, ComponentName name) {
        PackageManager packageManager = context.getPackageManager();
        // DONT_KILL_APP keeps the owning process alive, so a caller can disable a component of its
        // own app while that app keeps running.
        packageManager.setComponentEnabledSetting(name,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void disableCompoenent(Context context, ComponentName name) {
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(name,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
    }

    public static boolean isCompoenentEnabled(Context context, ComponentName name) {
        PackageManager packageManager = context.getPackageManager();
        int enabled = packageManager.getComponentEnabledSetting(name);

        // Any state other than COMPONENT_ENABLED_STATE_DISABLED counts as enabled. This includes
        // the default state of a component that was never changed at runtime.
        return enabled != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    public static boolean isHomeCompoenentEnabled(final Context context) {
        ComponentName homename = new ComponentName("com.android.LGSetupWizard",
                "com.android.LGSetupWizard.SetupHomeInit");
        return isCompoenentEnabled(context, homename);
    }

    public static void disablePackage(Context context, String pkgname) {
        // Disables the whole application rather than one component, again with flags of 0.
        context.getPackageManager().setApplicationEnabledSetting(pkgname,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
    }

    public static int getPackageVersionCode(Context context, String packageName)
    {
        // Stays INVALID_VALUE when the lookup throws NameNotFoundException. A missing package
        // therefore returns -1, and that value is still logged below.
        int versionCode = INVALID_VALUE;

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                versionCode = info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
        }

        Log.i(TAG, "Package : " + packageName + ",  Version code : " + versionCode);

        return versionCode;
    }

    public static boolean isPackageExist(Context context, String packageName) {
        // The package must be installed and enabled
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // An installed but disabled package is reported as absent. It falls through to the
            // "does not exist" log and returns false.
            if (pkgInfo != null && packageName.equals(pkgInfo.packageName)
                    && pkgInfo.applicationInfo.enabled) {
                Log.i(TAG, "[isPackageExist] packageName = " + packageName + " is exist");
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "[isPackageExist] packageName = " + packageName
                + ", Exception occured : " + e.toString());
            return false;
        }
        Log.e(TAG, "[isPackageExist] packageName = " + packageName + " does not exist");
        return false;
    }

    public static boolean isIntentReceiverExist(final Context context, Intent intent) {
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        final int size = resolveInfo.size();
        Log.i(TAG, "[isIntentReceiverExist]size = " + size);

        // Because of MATCH_DEFAULT_ONLY, only activities that accept CATEGORY_DEFAULT are counted.
        // One match is enough to return true.
        if (resolveInfo.size() > 0) {
            return true;
        }
        return false;
    }
}
