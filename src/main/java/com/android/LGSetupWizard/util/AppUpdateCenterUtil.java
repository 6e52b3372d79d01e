/*
 * Decides whether an app-update flow from the com.lge.appbox.client package should run, and in
 * which form, then launches it. getAppUpdateType first checks the device state, then reads a
 * system property chosen by model kind plus network connectivity to pick one of the int constants
 * below. triggerAppUpdateCenter takes those same constants and starts an activity or a service in
 * the appbox client, passing the home component as extras. Each picker returns an *_APP type when
 * the network is connected and a *_SERVICE type when it is not. The class holds no state.
 */
package com.android.LGSetupWizard.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.UserInfo;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;

import com.lge.config.ConfigBuildFlags;

import java.util.List;

public class AppUpdateCenterUtil {

    private static final String TAG = "[Setup]" + AppUpdateCenterUtil.class.getSimpleName();

    /**
     * Returned when the device state or configuration rules out any update flow; like
     * UPDATE_CENTER_UNSUPPORTED and SMART_CA_UNSUPPORTED, it matches no branch in
     * triggerAppUpdateCenter, so nothing is started.
     */
    public static final int APP_UPDATE_UNSUPPORTED = -1;
    /* UPDATE CENTER */
    public static final int UPDATE_CENTER_UNSUPPORTED = 0;
    public static final int UPDATE_CENTER_APP = 1;
    public static final int UPDATE_CENTER_SERVICE = 2;
    /* SmartCA */
    public static final int SMART_CA_UNSUPPORTED = 3;
    public static final int SMART_CA_APP = 4;
    public static final int SMART_CA_SERVICE = 5;

    /**
     * Values other than 1, 2, 4 and 5 fall through silently. For the four handled types,
     * homeComponent must be non-null, because each start method reads its package and class name.
     */
    public static void triggerAppUpdateCenter(int type, Context context, ComponentName homeComponent) {
        if (type == UPDATE_CENTER_APP) {
            startUpdateCenterApp(context, homeComponent);
        } else if (type == UPDATE_CENTER_SERVICE) {
            startUpdateCenterService(context, homeComponent);
        } else if (type == SMART_CA_APP) {
            startSmartCAApp(context, homeComponent);
        } else if (type == SMART_CA_SERVICE) {
            startSmartCAService(context, homeComponent);
        }
    }

    /**
     * Check which kind of App Update module will be started
     *
     * @param context context
     * @return AppUpdate module type
     */
    public static int getAppUpdateType(Context context) {
        // Any failed precondition short-circuits here, so the property and network checks below
        // only run on an eligible device.
        if (!isValidStateForAppUpdate(context)) return APP_UPDATE_UNSUPPORTED;

        int updateType;
        if (CommonUtil.isLAOPModel()) {
            updateType = getAppUpdateTypeForLAOPModel(context);
        } else {
            updateType = getAppUpdateTypeForSingleModel(context);
        }
        return updateType;
    }

    /**
     * Reads persist.sys.appbox.smartca with case-insensitive matching. For example, "DPPreload"
     * with no network yields UPDATE_CENTER_SERVICE (2), and an empty value is treated like
     * "SmartCA". Any unlisted value keeps the -1 default, which is the same result as "LGHome".
     */
    public static int getAppUpdateTypeForLAOPModel(Context context) {
        int updateType = APP_UPDATE_UNSUPPORTED;
        boolean isNetworkConnected = NetworkUtil.isNetworkConnected(context);
        String appUpdateConfig = SystemProperties.get("persist.sys.appbox.smartca");
        Log.i(TAG, "[getAppUpdateTypeForLAOPModel] appUpdateConfig = " + appUpdateConfig);
        if ("DPPreload".equalsIgnoreCase(appUpdateConfig)) {
            updateType = isNetworkConnected ? UPDATE_CENTER_APP : UPDATE_CENTER_SERVICE;
        } else if ("SmartCA".equalsIgnoreCase(appUpdateConfig) ||
                "".equalsIgnoreCase(appUpdateConfig)) {
            updateType = isNetworkConnected ? SMART_CA_APP : SMART_CA_SERVICE;
        } else if ("LGHome".equalsIgnoreCase(appUpdateConfig)) {
            updateType = APP_UPDATE_UNSUPPORTED;
        }

        Log.i(TAG, "[getAppUpdateTypeForLAOPModel] appUpdateType = " + updateType);
        return updateType;
    }

    /**
     * Reads ro.lge.smartca.suw. A null, empty or "0" value takes the update-center path, "1"
     * defers to getSmartCAType, and anything else yields -1. For example, "1" with
     * persist.sys.appbox.smartca set to "0", update center supported and the network up gives
     * UPDATE_CENTER_APP (1).
     */
    public static int getAppUpdateTypeForSingleModel(Context context) {
        int updateType;
        String appUpdateConfig = SystemProperties.get("ro.lge.smartca.suw");
        Log.i(TAG, "[getAppUpdateTypeForSingleModel] appUpdateConfig = " + appUpdateConfig);
        if (appUpdateConfig == null || "".equalsIgnoreCase(appUpdateConfig) ||
                "0".equalsIgnoreCase(appUpdateConfig)) {
            updateType = getUpdateCenterType(context);
        } else if ("1".equalsIgnoreCase(appUpdateConfig)) {
            updateType = getSmartCAType(context);
        } else {
            updateType = APP_UPDATE_UNSUPPORTED;
        }

        Log.i(TAG, "[getAppUpdateTypeForSingleModel] appUpdateType = " + updateType);
        return updateType;
    }

    /**
     * All four checks must pass: no managed profile, the appbox client installed, not a secondary
     * user, and no device owner. All four are evaluated and logged before the combined result is
     * returned.
     */
    public static boolean isValidStateForAppUpdate(Context context) {
        boolean hasManagedProfile = hasManagedProfile(context);
        boolean isAppBoxExist = PackageUtil.isPackageExist(context, "com.lge.appbox.client");
        boolean isSecondaryUser = SettingUtil.isSecondUser();
        boolean hasDeviceOwner = CommonUtil.hasDeviceOwner(context);
        Log.i(TAG, "[isValidStateForAppUpdate] hasManagedProfile = " + hasManagedProfile
                + ", isAppBoxExist = " + isAppBoxExist + ", isSecondaryUser = "
                + isSecondaryUser + ", hasDeviceOwner = " + hasDeviceOwner);

        return (!hasManagedProfile) && isAppBoxExist && (!isSecondaryUser) && (!hasDeviceOwner);
    }

    public static boolean isSupportUpdateCenter() {
        boolean config_startup_download = ConfigBuildFlags.USE_STARTUP_DOWNLOAD;
        boolean config_use_dp_preload = ConfigBuildFlags.USE_DP_PRELOAD;
        Log.i(TAG, "[isSmartCAConfig] config_startup_download : " + config_startup_download
                + " , config_use_dp_preload : " + config_use_dp_preload);

        // The startup-download flag alone is enough. The DP-preload flag only counts when
        // CommonUtil.isOOBE() is false.
        return config_startup_download || (config_use_dp_preload && (!CommonUtil.isOOBE()));
    }

    public static int getUpdateCenterType(Context context) {
        int updateType;
        if (!isSupportUpdateCenter()) {
            // Unlike the other pickers, this one reports lack of support as 0 rather than -1. The
            // 0 still reaches triggerAppUpdateCenter as a no-op.
            updateType = UPDATE_CENTER_UNSUPPORTED;
        } else {
            updateType = NetworkUtil.isNetworkConnected(context) ? UPDATE_CENTER_APP :
                    UPDATE_CENTER_SERVICE;
        }
        return updateType;
    }

    public static int getSmartCAType(Context context) {
        String smartCAConfig = SystemProperties.get("persist.sys.appbox.smartca");
        boolean isNetworkConnected = NetworkUtil.isNetworkConnected(context);

        Log.i(TAG, "[getSmartCAType] SmartCA Config Value = " + smartCAConfig
                + " , isNetworkConnected : " + isNetworkConnected);

        // Starts at SMART_CA_UNSUPPORTED (3). That value survives when the property is "0" but
        // update center is unsupported, and when the property holds any value not listed. A value
        // of "0" can redirect to the update-center types, so this method may return 1 or 2 as well
        // as 4 or 5.
        int updateType = SMART_CA_UNSUPPORTED;
        if ("0".equalsIgnoreCase(smartCAConfig)) {
            if (isSupportUpdateCenter()) {
                updateType = isNetworkConnected ? UPDATE_CENTER_APP : UPDATE_CENTER_SERVICE;
            }
        } else if (smartCAConfig == null || "".equalsIgnoreCase(smartCAConfig) || "1"
                .equalsIgnoreCase(smartCAConfig)) {
            updateType = isNetworkConnected ? SMART_CA_APP : SMART_CA_SERVICE;
        }
        return updateType;
    }

    public static void startUpdateCenterApp(Context context, ComponentName homeComponent) {
        Log.i(TAG, "[startUpdateCenterApp]");
        // Targets DpPreloadIntro explicitly, so the MAIN action and HOME category travel with the
        // intent but do not choose the target.
        Intent autoUpdateIntent = new Intent(Intent.ACTION_MAIN, null);
        autoUpdateIntent.addCategory(Intent.CATEGORY_HOME);
        autoUpdateIntent.setComponent(
                new ComponentName("com.lge.appbox.client",
                        "com.lge.appbox.client.DpPreloadIntro"));
        // Every start method passes the home component as these two extras, split into its package
        // name and class name.
        autoUpdateIntent.putExtra("trigger_package", homeComponent.getPackageName());
        autoUpdateIntent.putExtra("trigger_component", homeComponent.getClassName());
        context.startActivity(autoUpdateIntent);
    }

    public static void startUpdateCenterService(Context context, ComponentName homeComponent) {
        Log.i(TAG, "[startUpdateCenterService]");
        // Explicit service intent built by package and class name. It is used when there is no
        // network connection.
        Intent intent = new Intent();
        intent.setClassName("com.lge.appbox.client",
                "com.lge.appbox.service.DpPreloadNotiService");
        intent.putExtra("trigger_package", homeComponent.getPackageName());
        intent.putExtra("trigger_component", homeComponent.getClassName());
        context.startService(intent);
    }

    public static void startSmartCAApp(Context context, ComponentName homeComponent) {
        Log.i(TAG, "[startSmartCAApp]");
        // SmartCA counterpart of the update-center activity launch, with the same HOME-category
        // intent and the same trigger extras.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setComponent(
                new ComponentName("com.lge.appbox.client",
                        "com.lge.appbox.initial.InitialSetupManager"));
        intent.putExtra("trigger_package", homeComponent.getPackageName());
        intent.putExtra("trigger_component", homeComponent.getClassName());

        try {
            context.startActivity(intent);
            Log.i(TAG, "[triggerSmartCA] Launch SmartCA App");
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.toString());
        }
    }

    public static void startSmartCAService(Context context, ComponentName homeComponent) {
        Log.i(TAG, "[startSmartCAService]");
        Intent intent = new Intent();
        // Offline SmartCA path, started as a service rather than an activity.
        intent.setClassName("com.lge.appbox.client",
                "com.lge.appbox.initial.InitialRecoveryService");
        intent.putExtra("trigger_package", homeComponent.getPackageName());
        intent.putExtra("trigger_component", homeComponent.getClassName());
        context.startService(intent);
    }

    /**
     * Lists the profiles of the calling user and stops at the first managed one. An empty or
     * unmanaged profile list returns false.
     */
    public static boolean hasManagedProfile(Context context) {
        final UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        List<UserInfo> profiles = userManager.getProfiles(UserHandle.myUserId());
        boolean hasManagedProfile = false;
        for (UserInfo userInfo : profiles) {
            if (userInfo.isManagedProfile()) {
                hasManagedProfile = true;
                break;
            }
        }
        return hasManagedProfile;
    }
}
