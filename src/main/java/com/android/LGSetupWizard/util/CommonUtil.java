/*
 * Gathers static checks that the setup wizard uses to decide which steps apply to this device.
 * Most of them read TargetInfo operator, region or country fields, system properties, file
 * presence, installed packages or boolean resources, then return a flag and log it. A few act on
 * the system instead: they broadcast the first-touch status, start or stop ConeUIService, mute
 * notifications, reboot, stop the boot animation or launch a provisioning reminder. State that
 * lasts across calls is kept outside this class, in SharedPreferenceData (first touch, AFW
 * provisioned) and SetupData (SIM state, whether this code muted notifications). The mute helper
 * expects a call with true before a call with false.
 */
package com.android.LGSetupWizard.util;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.IPowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.LGSetupWizard.data.SetupConstant;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.data.SharedPreferenceData;
import com.android.LGSetupWizard.ui.ConeUIService;
import com.lge.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

public class CommonUtil {
    private static final String TAG = "[Setup]" + CommonUtil.class.getSimpleName();

    /**
     * Sentinel for the tintColor argument of getRTLImage that skips the color filter; any other
     * value is applied as an SRC_IN tint, which replaces the image colors while keeping its alpha.
     */
    public static final int NO_TINT_EFFECT = -100;

    /**
     * Sends the first-touch signal at most once per stored preference: the SharedPreferenceData
     * flag is checked first, and it is set only after the property write and the broadcast, so
     * later calls return early.
     */
    public static void notifyUserFirstTouch(Context context) {
        if (SharedPreferenceData.getInstance(context).getFirstTouch()) {
            Log.d(TAG, "[notifyUserFirstTouch]First touch event is already sent!!");
            return;
        }

        Log.d(TAG, "[notifyUserFirstTouch]");

        // Writes the wizard status property, then broadcasts the factory-status action. Only
        // receivers holding the named permission get it, and FLAG_RECEIVER_INCLUDE_BACKGROUND also
        // delivers it to manifest receivers of apps in the background.
        SystemProperties.set("sys.lgsetupwizard.status", "2");
        Intent intent = new Intent("com.lge.action.ACTION_SET_FACTORY_STATUS");
        intent.putExtra("FRSTSTATUS", 6);
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        context.sendBroadcast(intent, "com.lge.permission.SET_FACTORY_VALUE");

        // Set last, so if the broadcast throws, the flag stays unset and the next call tries
        // again.
        SharedPreferenceData.getInstance(context).setFirstTouch(true);
    }

    public static boolean isR2GSupport(Context context) {
        return PackageUtil.isPackageExist(context, "com.synchronoss.dcs.att.r2g");
    }

    private static final int TYPE_TWO_PHONE = 1;
    private static final String TWO_PHONE_ATTRIBUTE = "android.msg.twophone.management.type";
    /**
     * Gives true only when all three hold: the operator check passes, the global setting equals
     * TYPE_TWO_PHONE (1), and the current user is a secondary user. A missing setting is caught
     * and leaves twoPhoneType at -1, so the result is false rather than an exception.
     */
    public static boolean isTwoPhoneMode(Context context) {
        boolean isTwoPhone = false;
        if ("KT".equals(TargetInfo.sOperator)) {
            int twoPhoneType = -1;
            try {
                twoPhoneType = Settings.Global.getInt(context.getContentResolver(), TWO_PHONE_ATTRIBUTE);
            } catch (Settings.SettingNotFoundException e) {
                Log.e(TAG, e.toString());
            }
            Log.d(TAG, "[isTwoPhone] twoPhoneType = " + twoPhoneType);
            if (twoPhoneType == TYPE_TWO_PHONE && "KT".equalsIgnoreCase(TargetInfo.sOperator) && SettingUtil.isSecondUser()) {
                isTwoPhone = true;
            }
        }
        return isTwoPhone;
    }

    /**
     * Any provisioning state other than STATE_USER_UNMANAGED counts as provisioned, including
     * states where user setup is still incomplete. The state is queried live on each call.
     */
    public static boolean isAFWProvisioned(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.
                getSystemService(Context.DEVICE_POLICY_SERVICE);
        Log.i(TAG, "DevicePolicyManager.getUserProvisioningState() : " + dpm.getUserProvisioningState());
        return dpm.getUserProvisioningState() != DevicePolicyManager.STATE_USER_UNMANAGED;
    }

    /**
     * Decided only by whether the marker file exists; its contents are never read.
     */
    public static boolean isOOBE() {
        boolean isOOBE = false;
        String path = "/data/factory/newdevice.xml";
        Log.d(TAG, "File path = " + path);
        File file = new File(path);
        isOOBE = file.exists();
        Log.d(TAG, "[isAfterFactoryReset]isOOBE? : " + isOOBE);
        return isOOBE;
    }

    public static boolean isPrepayModel(Context context) {
        // Goes through getConfigBool, so a key missing from the resource class reads as false.
        return getConfigBool(context, "config_vzw_prepaid_phone");
    }

    public static boolean isPCOSupported(Context context) {
        return getConfigBool(context, "config_support_vzw_pco");
    }

    /**
     * Needs all three: not a tablet, the PCO config true and the prepaid config false. Because a
     * missing config reads as false, a missing PCO key turns this off, while a missing prepaid key
     * does not block it.
     */
    public static boolean isPOASupported(Context context) {
        boolean result;
        if (!TargetInfo.isTablet() && isPCOSupported(context) && !isPrepayModel(context)) {
            Log.d(TAG, "isPOASupported : true");
            result = true;
        } else {
            Log.d(TAG, "isPOASupported : false");
            result = false;
        }
        return result;
    }

    /**
     * True only on multi-SIM devices that are not China models and whose country and region codes
     * are not the two excluded ones.
     */
    public static boolean isSmartForwardSupported(Context context) {
        TelephonyManager mgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean isMultiSimEnabled = mgr.isMultiSimEnabled();
        boolean returnValue = false;
        if(isMultiSimEnabled && !TargetInfo.isChinaModel() && !"HK".equals(TargetInfo.sCountry)
                && !"SCA".equals(TargetInfo.sTargetRegion)) {
            returnValue = true;
        }

        Log.d(TAG, "[isSupportSmartForward] returnValue : " + returnValue);
        return returnValue;
    }

    /**
     * The package named by TMUS_CIQ_PACKAGE is only checked when the operator matches; for any
     * other operator the result is false without a package lookup.
     */
    public static boolean isCIQSupported(Context context) {
        boolean result = false;
        if("TMO".equalsIgnoreCase(TargetInfo.sOperator)) {
            if(!PackageUtil.isPackageExist(context, TMUS_CIQ_PACKAGE)) {
                Log.e(TAG, "CIQ package does not exist!!");
            }
            else {
                result = true;
            }
        }

        return result;
    }

    public static boolean isHomeSelectSupported(){
        return "TMO".equalsIgnoreCase(TargetInfo.sOperator);
    }

    public static boolean isAmazonSupported(){
        boolean result = false;

        // SystemProperties.get returns an empty string rather than null for an unset property, so
        // calling equals on the result cannot throw.
        if(SystemProperties.get("ro.lge.laop.brand").equals("AMZ")){
            Log.i(TAG, "This device supports Amazon flow");
            result = true;
        }
        else{
            Log.i(TAG, "This device does not support Amazon flow");
        }
        return result;
    }

    public static boolean isPhoneModeSelectionSupported(Context context) {
        // For the first operator the dialer package must also be installed; for the second, the
        // operator match alone is enough. Both comparisons ignore case.
        return ("SKT".equalsIgnoreCase(TargetInfo.sOperator) && PackageUtil.isPackageExist(context, "com.skt.prod.dialer")) ||
                ("KT".equalsIgnoreCase(TargetInfo.sOperator));
    }

    public static boolean isConeUISupported(Context context) {
        return getConfigBool(context, "config_miniactivity_enabled");
    }

    /**
     * Does nothing, not even a stop, unless the config flag is on and the current user is not
     * secondary. Otherwise it starts ConeUIService when start is true and stops it when false.
     */
    public static void setConeUI(Context context, boolean start) {
        if(isConeUISupported(context) && !SettingUtil.isSecondUser()) {
            Log.d(TAG, "[setConeUI] : " + start);
            Intent i = new Intent(context, ConeUIService.class);
            if(start)
                context.startService(i);
            else
                context.stopService(i);
        }
    }

    // Looks up a platform boolean config by field name in com.lge.R.bool
    private static boolean getConfigBool(Context context, String key) {
        boolean result = false;
        try {
            Class<R.bool> configFlagsClass = R.bool.class;
            // A key absent from the class throws NoSuchFieldException, which is caught below and
            // leaves result false.
            Field field = configFlagsClass.getField(key);
            if(field != null) {
                // The static field holds a resource id, so the object passed to getInt is ignored.
                // The id is then resolved as a boolean through this context's resources.
                result = context.getResources().getBoolean(field.getInt(context));
            }
            Log.i(TAG, "[getConfigBool]configFlagsClass : " + configFlagsClass + ", field : " + field);
        } catch(NoSuchFieldException e) {
            Log.e(TAG, e.toString());
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.toString());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.toString());
        }
        Log.d(TAG, "[getConfigBool] " + result);
        return result;
    }

    /**
     * A null or empty device-owner name gives false. NoSuchMethodError is caught so that on a
     * platform without getDeviceOwnerNameOnAnyUser the method logs and returns false instead of
     * crashing.
     */
    public static boolean hasDeviceOwner(Context context) {
        boolean result = false;
        DevicePolicyManager dpm = (DevicePolicyManager) context.
                getSystemService(Context.DEVICE_POLICY_SERVICE);
        try {
            if (!TextUtils.isEmpty(dpm.getDeviceOwnerNameOnAnyUser())) {
                result = true;
            } else {
                result = false;
            }
        } catch (NoSuchMethodError e) {
            Log.e(TAG, e.toString());
        }

        Log.d(TAG, "[hasDeviceOwner] " + result);
        return result;
    }

    public static boolean isVZWProvisioned(Context context) {
        boolean result = false;
        // Reads the AFW-provisioned flag stored earlier in SharedPreferenceData, not a live
        // DevicePolicyManager query as isAFWProvisioned does, and only for one operator code.
        if ("VZW".equals(TargetInfo.sOperator) && SharedPreferenceData.getInstance(context).getAFWProvisioned()) {
            result = true;
        }
        Log.i(TAG, "[isVZWProvisioned] provisioned = " + result);
        return result;
    }

    /**
     * Listed operators, secondary users and Wi-Fi-only models never get the warning. Otherwise the
     * SIM counts as absent when SetupData reports SIM_STATE_ABSENT, or when the state is still
     * unknown and the ICC id is empty.
     */
    public static boolean showUSIMWarning(Context context) {
        boolean warningShown = false;
        if (TargetInfo.sOperator.equals("VZW")
                || TargetInfo.sOperator.equals("USC")
                || TargetInfo.sOperator.equals("CCT")
                || TargetInfo.sOperator.equals("CHT")) {
            Log.e(TAG, "[showUSIMWarning] vzw, spr, usc has its own sim activation scenario!");
        } else if (SettingUtil.isSecondUser()) {
            Log.e(TAG, "[showUSIMWarning] Secondary user does not support Insert USIM!");
        } else if (NetworkUtil.isWifiOnly(context)) {
            Log.e(TAG, "[showUSIMWarning] This is wifi only model!");
        } else {
            final String iccid = SimInfo.getIccId();
            Log.i(TAG, "ICC-MCC : " + iccid);

            final SetupData setupData = SetupData.getInstance();
            final int simState = setupData.getSimState();
            // For example, SIM_STATE_UNKNOWN with a non-empty ICC id counts as inserted, so the
            // method returns false; the same state with an empty ICC id returns true.
            if (SetupConstant.SIM_STATE_ABSENT == simState ||
                    (TelephonyManager.SIM_STATE_UNKNOWN == simState && "".equalsIgnoreCase(iccid))) {
                Log.i(TAG, "[showUSIMWarning] SIM is absent");
                warningShown = true;
            } else {
                Log.i(TAG, "[showUSIMWarning] SIM inserted");
            }
        }

        return warningShown;
    }

    /**
     * Muting happens only when the notification volume is non-zero, and the SetupData flag records
     * that this code did it. Unmuting happens only when that flag is set. A stream the user had at
     * volume 0 is therefore never touched, and a later false call restores only what an earlier
     * true call muted.
     */
    public static void setNotificationAlarmMute(Context context, boolean mute) {
        final SetupData setupData = SetupData.getInstance();

        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A null AudioManager makes the whole call a no-op, and the SetupData flag is left
        // unchanged.
        if (audioManager != null) {
            Log.d(TAG, "[setNotifyAlarmMute] isNotiAlarmMute : " + mute);
            if (mute) {
                if(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                    Log.d(TAG, "[setNotifyAlarmMute] : ON ");
                    audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
                    setupData.setIsNotiAlarmMute(true);
                }
            } else {
                if(setupData.getIsNotiAlarmMute()) {
                    Log.d(TAG, "[setNotifyAlarmMute] : OFF ");
                    audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
                    setupData.setIsNotiAlarmMute(false);
                }
            }
        }
    }

    public static boolean isRTLMode(Context context) {
        boolean isRtl = false;
        Configuration config = context.getResources().getConfiguration();
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            isRtl = true;
            Log.i(TAG, "[isRTLMode] : RTL mode now");
        }
        return isRtl;
    }

    /**
     * Mirrors the image horizontally: it scales x by -1 into a new bitmap of the same size and
     * wraps that in a BitmapDrawable. The resource must be a BitmapDrawable, or the cast throws
     * ClassCastException.
     */
    public static Drawable getRTLImage(Context context, int resId, int tintColor) {
        Log.i(TAG, "[getRTLImage]");
        final Resources res = context.getResources();
        final Drawable drawable = res.getDrawable(resId);

        final Bitmap image = ((BitmapDrawable)drawable).getBitmap();

        final Matrix rtlAttr = new Matrix();
        rtlAttr.setScale(-1, 1);

        // Filtering is off, which is enough for a pure mirror because no pixel is resampled.
        final Bitmap rtlImg = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), rtlAttr, false);
        final BitmapDrawable rtlImage = new BitmapDrawable(res, rtlImg);
        if(NO_TINT_EFFECT != tintColor) {
            rtlImage.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        }

        return rtlImage;
    }

    private static final String ACTION_REMIND_PROVISION_MANAGED_DEVICE =
            "com.lge.managedprovisioning.action.REMIND_PROVISION_MANAGED_DEVICE";

    /**
     * Starts the activity only if at least one activity resolves the action, so a device without a
     * handler gets no ActivityNotFoundException.
     */
    public static void sendDoProvisionIntent(Context context) {
        Intent intent = new Intent(ACTION_REMIND_PROVISION_MANAGED_DEVICE);
        if (!context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            Log.i(TAG, "[sendDoProvisionIntent] send intent");
            context.startActivity(intent);
        }
    }

    public static void simStateChangedReboot() {
        try {
            // Calls the power manager binder directly. The first false means reboot without a
            // confirmation prompt, and the last false means the call does not wait for the reboot
            // to finish. The string is the recorded reboot reason.
            IPowerManager pm = IPowerManager.Stub.asInterface(ServiceManager.getService(Context.POWER_SERVICE));
            pm.reboot(false, "SIM is removed", false);
        } catch (RemoteException ex) {
            Log.e(TAG, "PowerManager service died! ");
        }
    }

    public static void stopBootAnimation() {
        Log.i(TAG, "[stopBootAnimation]");
        // Writing the service name to ctl.stop asks init to stop the bootanim service.
        SystemProperties.set("ctl.stop", "bootanim");
    }

    public static boolean isSupportVibrate(Context context) {
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        boolean isVibrate = vibrator.hasVibrator();
        Log.i(TAG, "isSupport Vibrate = " + isVibrate );
        return isVibrate;
    }

    /**
     * The property is read only for one operator code; elsewhere the result is false. Its value
     * must equal "true", ignoring case.
     */
    public static boolean isGiovanna() {
        boolean result = false;

        if("DCM".equals(TargetInfo.sOperator)) {
            String giovanna = SystemProperties.get("ro.lge.giovanna");
            Log.i(TAG, "[isGiovanna] isGiovanna = " + giovanna);
            result = "true".equalsIgnoreCase(giovanna);
        }

        return result;
    }

    /**
     * Requests at most one running task and returns the toString() text of its top activity's
     * ComponentName; a null task list yields an empty string.
     */
    public static String getTopActivityName(Context context) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager
                .getRunningTasks(1);
        String topActivity = "";

        if (runningTaskInfo != null) {
            final ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
            topActivity = componentInfo.toString();
        }

        return topActivity;
    }

    public static void printTouchLog(MotionEvent ev){
        final Resources res = Resources.getSystem();
        // The flag is read from the system resources on every call, so a change to it takes effect
        // without caching.
        boolean isTouchLogEnabled = res.getBoolean(com.lge.internal.R.bool.config_logging_setupwizard_enable);

        if(isTouchLogEnabled){
            // Only down and up events are logged, which keeps move events out of the log.
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_DOWN) {
                Log.d("SetupWizadTouch", "call dispatchTouchEvent =" + ev);
            }
        }
    }

    public static String getDeviceEncryptState() {
        // Returns the raw property, which is an empty string when unset.
        final String cryptoState = SystemProperties.get("ro.crypto.state");
        Log.i(TAG, "[getDeviceEncryptState] DeviceEncryptState = " + cryptoState);
        return cryptoState;
    }

    /**
     * Only EU-region targets are checked; for them the result is true only when isFileExist can
     * open the gdpr.xml path.
     */
    public static boolean isGDPRModel() {
        boolean result = false;

        if ("EU".equalsIgnoreCase(TargetInfo.sTargetRegion)) {
            final String gdprfilePath = "system/etc/gdpr.xml";
            if(isFileExist(gdprfilePath)) {
                Log.i(TAG, "[isGDPRModel] This is GDPR model");
                result = true;
            }
        }
        return result;
    }

    public static boolean isLAOPModel(){
        String laopConfig = SystemProperties.get("ro.lge.laop");
        return "1".equalsIgnoreCase(laopConfig);
    }

    /**
     * Reads the HFA property only when TargetInfo.isSPRModel() holds and the user is primary.
     * Success needs the exact, case-sensitive value activationOK.
     */
    public static boolean isHfaSuccess(){
        boolean isHfaSuccess = false;

        if(TargetInfo.isSPRModel() && !SettingUtil.isSecondUser()) {
            isHfaSuccess = "activationOK".equals(SystemProperties.get("ro.sprint.hfa.flag"));
            Log.i(TAG, "[isHfaSuccess] Is HFA Success = " + isHfaSuccess);
        }
        else{
            Log.e(TAG, "[isHfaSuccess] This is not sprint operator or secondary user");
        }

        return isHfaSuccess;
    }

    public static boolean isEmergencyCallSupported(Context context) {
        final TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // A non-tablet always qualifies, but a tablet qualifies only if it is voice capable, and a
        // secondary user never does. For example, a voice-capable tablet on the primary user gives
        // true, and a data-only tablet gives false.
        return (!TargetInfo.isTablet()
                || telephonyManager.isVoiceCapable())
                && !SettingUtil.isSecondUser();
    }

    public static boolean isFolderExist(String folderPath){
        boolean result = false;
        File dir = new File(folderPath);

        // Both checks are needed because exists() alone is also true for a plain file of that
        // name.
        if(dir.exists() && dir.isDirectory()) {
            Log.i(TAG, "[isFolderExist] Folder : " + folderPath + " : exist");
            result = true;
        }
        else {
            Log.d(TAG, "[isFolderExist] Folder : " + folderPath + " : does not exist");
        }

        return result;
    }

    /**
     * Existence is shown by opening the file for reading, so a file that is present but
     * unreadable, or a directory, also reports false. The stream is always closed in finally,
     * including when the open fails and it is still null.
     */
    public static boolean isFileExist(String filePath) {
        InputStream in = null;
        boolean isFileExists = false;
        try {
            File f = new File(filePath);
            in = new FileInputStream(f);

            isFileExists = true;
        } catch (IOException e) {
            Log.e(TAG, "[isFileExist] File doesn't exist : " + filePath);
        } finally {
            closeStream(in);
        }

        return isFileExists;
    }

    /**
     * Null is ignored and an IOException from close is only logged, so callers can use this from
     * finally blocks without extra handling.
     */
    public static void closeStream(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException ioe) {
            Log.e(TAG, "[closeStream] " + ioe.toString());
        }
    }

    public static boolean isSignatureDevice(){
        // Both checks must pass, ignoring case: the device name and the hydra property. The
        // property defaults to an empty string, so an unset value gives false.
        boolean joan = "Joan".equalsIgnoreCase(Build.DEVICE);
        String hydra = SystemProperties.get("ro.lge.hydra", "");
        boolean result = "signature".equalsIgnoreCase(hydra) && joan;
        Log.d(TAG, "[isSignatureDevice] Build.DEVICE = " + Build.DEVICE + ",  ro.lge.hydra = " + hydra);
        return result;
    }

    private static final String TALKBACK_PREFERENCE_KEY =
            "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService";
    public static boolean isTalkbackServiceEnabled(Context context) {
        // Matches the service id as a substring of the colon-separated enabled-services setting; a
        // null setting means no service is enabled.
        final String enabledServices = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServices != null && enabledServices.contains(TALKBACK_PREFERENCE_KEY)) {
            Log.i(TAG, "[isTalkbackServiceEnabled] Talkback is Enabled");
            return true;
        }
        return false;
    }

    /**
     * Package that isCIQSupported requires to be installed.
     */
    private static final String TMUS_CIQ_PACKAGE = "com.tmobile.pr.mytmobile";
}
