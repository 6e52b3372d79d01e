/*
 * Reads and writes device and user settings through Settings.Global, Settings.Secure and
 * Settings.System, keyed either by platform constants or by vendor string keys. Getters pass a
 * default of 0, so a key that was never written reads as 0. Each boolean getter is true only when
 * the stored value is exactly 1. Each setter and getter pair shares a key and a table, so a value
 * set here is read back by its matching getter. The user queries go to UserHandle and UserManager
 * instead of settings.
 */
package com.android.LGSetupWizard.util;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Log;

public class SettingUtil {

    private static final String TAG = "[Setup]" + SettingUtil.class.getSimpleName();

    /**
     * Named NFC state codes. setNFCEnable passes its int argument through unchanged.
     */
    public static final int NFC_STATE_P2P_OFF = 31;
    public static final int NFC_STATE_P2P_ON = 33;
    public static final int NFC_STATE_OFF = 41;
    public static final int NFC_STATE_ON = 43;

    public static void setDeviceProvisioned(Context context, int value) {
        // The Global table is shared by all users, so this marks provisioning for the whole
        // device. Writing the Global and Secure tables needs WRITE_SECURE_SETTINGS.
        Settings.Global.putInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, value);
    }

    public static boolean isDeviceProvisioned(Context context) {
        // Any stored value other than 1, such as 2, reads as not provisioned.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0) == 1;
    }

    public static void setUserSetupComplete(Context context, int value) {
        // Secure settings are kept per user, so this completes setup only for the user this
        // process runs as.
        Settings.Secure.putInt(context.getContentResolver(),
                Settings.Secure.USER_SETUP_COMPLETE, value);
    }

    public static boolean isUserSetupCompleted(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.USER_SETUP_COMPLETE, 0) == 1;
    }

    public static boolean isSecondUser() {
        // The owner is user 0
        return UserHandle.myUserId() != 0;
    }

    public static boolean isLinkedUser(Context context) {
        // Asks UserManager about the user this process runs as. A linked or guest user also makes
        // isSecondUser true, because neither has id 0.
        return UserManager.get(context).isLinkedUser();
    }
    public static boolean isGuest(Context context){
        return UserManager.get(context).isGuestUser();
    }


    public static void setAccelerometerRotation(Context context, int value) {
        // Both System keys take the platform's own values: 1 or 0 for accelerometer rotation, and
        // milliseconds for the screen-off timeout.
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, value);
    }

    public static void setScreenOffTimeout(Context context, int value) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, value);
    }

    public static boolean isAccessibilityEnabled(Context context) {
       return Settings.Secure.getInt(context.getContentResolver(),
            Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1;
    }

    public static void setUserSetLocale(Context context, int value) {
        Settings.System.putInt(context.getContentResolver(),
                "user_set_locale", value);
    }

    public static void setOffloadingNotifyMe(Context context, int value) {
        Settings.System.putInt(context.getContentResolver(),
                "com.lge.settings.wifi.wifiOffloadingNotifyMe", value);
    }

    /**
     * The skip and completion values are plain ints returned as stored, unlike the boolean getters
     * that compare against 1.
     */
    public static int getSkipCloud(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                "isSkipCloud", 0);
    }

    public static void setSkipCloud(Context context, int value) {
        Settings.System.putInt(context.getContentResolver(),
                "isSkipCloud", value);
    }

    public static int getCloudComplete(Context context){
        return Settings.System.getInt(context.getContentResolver(),
                "isCloudComplete", 0);
    }

    public static void setCloudComplete(Context context, int value) {
        Settings.System.putInt(context.getContentResolver(),
                "isCloudComplete", value);
    }

    public static void setOllehModeEnable(Context context, int value) {
        Settings.System.putInt(context.getContentResolver(),
                "kt_ollehphone_enabled", value);
    }

    public static boolean isOllehModeEnable(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                "kt_ollehphone_enabled", 0) == 1;
    }

    public static void setTModeEnable(Context context, int value) {
        Settings.System.putInt(context.getContentResolver(),
                "phone_mode_set", value);
    }

    public static boolean isTModeEnable(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                "phone_mode_set", 0) == 1;
    }

    public static void setTModeAgreed(Context context, int value) {
        // The agreement flag is stored in Global while phone_mode_set lives in System, so the two
        // phone_mode keys sit in different tables.
        Settings.Global.putInt(context.getContentResolver(),
                "phone_mode_agree", value);
    }

    public static boolean isTModeAgreed(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                "phone_mode_agree", 0) == 1;
    }

    public static void setTalkBack(Context context) {
        // putString replaces the whole granted-services list with the single component in the
        // string. No other setting, such as ACCESSIBILITY_ENABLED, is written here.
        Settings.Secure.putString(context.getContentResolver(),
                Settings.Secure.TOUCH_EXPLORATION_GRANTED_ACCESSIBILITY_SERVICES,
                "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService");
    }

    public static boolean getHfaConfigured(Context context) {
        // A missing key reads as 0, so only a stored 1 reports configured.
        int isHfa = Settings.System.getInt(context.getContentResolver(),
                "ishfaDatareboot", 0);
        return (1 == isHfa);
    }

    public static void setHfaConfigured(Context context, int value){
        Settings.System.putInt(context.getContentResolver(),
                "ishfaDatareboot", value);
    }

    public static void setNFCEnable(Context context, int state){
        Log.d(TAG, "setNFCEnable = "+state);
        // This vendor key is written to the Secure table, while most other vendor keys in this
        // class use System.
        Settings.Secure.putInt(context.getContentResolver(), "nfc_forced_on_mode", state);
    }
}
