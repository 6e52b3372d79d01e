/*
 * Persists setup-wizard flags in a private SharedPreferences file named setup_wizard_data so they
 * survive process restarts. A single lazily created instance holds the preferences object and one
 * editor. Each setter writes one key through that editor and commits it synchronously, while each
 * getter reads the key directly with a fixed default. dataClear wipes every key in the file, after
 * which all getters fall back to those defaults.
 */
package com.android.LGSetupWizard.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPreferenceData {
    private static final String TAG = "[Setup]" + SharedPreferenceData.class.getSimpleName();

    private static final String SETUP_DATA = "setup_wizard_data";
    private static final String PREF_DEVICE_PROVISIONED = "device_provisioned";
    private static final String PREF_SELECTED_PHONEMODE = "selected_phonemode";
    private static final String PREF_FIRST_TOUCH = "first_touch";
    private static final String PREF_ACCESSIBILITY_POPUP_SKIP = "accessibility_popup_skip";
    private static final String PREF_AFW_PROVISIONED = "afw_provisioned";
    private static final String PREF_POA_TESTMODE_STATUS_KEY = "poa_testmode_status_key";
    private static final String PREF_XFINITY_HOTSPOT_SKIP = "xfinity_hotspot_skip";

    private static final String PREF_EULA_AGREE = "eula_agreement";

    /**
     * Built from the Context given on the first getInstance call; later calls return it and ignore
     * their Context argument.
     */
    private static SharedPreferenceData sSharedPref = null;
    private SharedPreferences mShared = null;
    /**
     * One editor is reused by every setter, so any put staged on it is written by whichever commit
     * runs next.
     */
    private SharedPreferences.Editor mEditor = null;

    private SharedPreferenceData(Context context) {
        if (mShared == null) {
            mShared = context.getSharedPreferences(SharedPreferenceData.SETUP_DATA,
                    Context.MODE_PRIVATE);
            mEditor = mShared.edit();
        }
    }

    public static SharedPreferenceData getInstance(Context context) {
        if (sSharedPref == null) {
            sSharedPref = new SharedPreferenceData(context);
        }
        return sSharedPref;
    }

    public void setSelectedPhoneMode(int mode) {
        Log.d(TAG, "[setSelectedPhoneMode] start = " + mode);
        // commit() writes to storage before returning; its boolean result is not checked, so a
        // failed write goes unreported.
        mEditor.putInt(SharedPreferenceData.PREF_SELECTED_PHONEMODE, mode).commit();
    }

    public int getSelectedPhoneMode() {
        // Returns 0 when no mode has been stored yet.
        int mode = mShared.getInt(SharedPreferenceData.PREF_SELECTED_PHONEMODE, 0);
        Log.d(TAG, "[getSelectedPhoneMode] " + mode);
        return mode;
    }

    public void setFirstTouch(boolean isFirstTouch) {
        Log.d(TAG, "[setFirstTouch] start = " + isFirstTouch);
        mEditor.putBoolean(SharedPreferenceData.PREF_FIRST_TOUCH, isFirstTouch).commit();
    }

    public boolean getFirstTouch() {
        boolean isFirstTouch = mShared.getBoolean(SharedPreferenceData.PREF_FIRST_TOUCH, false);
        Log.d(TAG, "[getFirstTouch] " + isFirstTouch);
        return isFirstTouch;
    }

    public void setIsAccessibilityPopupSkip(boolean isAccessibilityPopupSkip) {
        Log.d(TAG, "[setIsAccessibilityPopupSkip] isAccessibilityPopupSkip = " + isAccessibilityPopupSkip);
        mEditor.putBoolean(SharedPreferenceData.PREF_ACCESSIBILITY_POPUP_SKIP, isAccessibilityPopupSkip).commit();
    }

    public boolean getIsAccessibilityPopupSkip() {
        boolean value =
                mShared.getBoolean(SharedPreferenceData.PREF_ACCESSIBILITY_POPUP_SKIP, false);
        Log.d(TAG, "[getIsAccessibilityPopupSkip] " + value);
        return value;
    }

    /**
     * Only ever writes true; apart from dataClear nothing here sets it back to false.
     */
    public void setAFWProvisioned() {
        Log.d(TAG, "[setAFWProvisioned] start ");
        mEditor.putBoolean(SharedPreferenceData.PREF_AFW_PROVISIONED, true).commit();
    }

    public boolean getAFWProvisioned() {
        boolean value = mShared.getBoolean(SharedPreferenceData.PREF_AFW_PROVISIONED, false);
        Log.d(TAG, "[getAFWProvisioned] " + value);
        return value;
    }

    /* Toggles the stored POA test mode status */
    public void togglePOATestMode() {
        // Reads the current value, false when the key is absent, and stages the opposite, so the
        // first call on a fresh file stores true and a second call stores false.
        boolean isPoatestModeStatus =
                mShared.getBoolean(SharedPreferenceData.PREF_POA_TESTMODE_STATUS_KEY, false);
        if (isPoatestModeStatus) {
            mEditor.putBoolean(SharedPreferenceData.PREF_POA_TESTMODE_STATUS_KEY, false);
        } else {
            mEditor.putBoolean(SharedPreferenceData.PREF_POA_TESTMODE_STATUS_KEY, true);
        }
        Log.d(TAG, "[togglePOATestMode] Poa testmode status is toggled to " + !isPoatestModeStatus);
        // The staged value reaches storage only at this commit, after the log line.
        mEditor.commit();
    }

    public boolean getIsPOATestModeSet() {
        boolean isPoaTestModeSet =
                mShared.getBoolean(SharedPreferenceData.PREF_POA_TESTMODE_STATUS_KEY, false);
        Log.d(TAG, "[getIsPOATestModeSet] " + isPoaTestModeSet);
        return isPoaTestModeSet;
    }

    public void setDeviceProvisioned() {
        Log.d(TAG, "[setDeviceProvisioned] start ");
        // Stored as the int 1 rather than a boolean; getDeviceProvisioned returns 0 until this
        // runs.
        mEditor.putInt(SharedPreferenceData.PREF_DEVICE_PROVISIONED, 1).commit();
    }

    public int getDeviceProvisioned() {
        int value = mShared.getInt(SharedPreferenceData.PREF_DEVICE_PROVISIONED, 0);
        Log.d(TAG, "[getDeviceProvisioned] " + value);
        return value;
    }

    /* For xfinity hotspot provisioning : set true */
    public void setXinityHotspotSkip() {
        Log.d(TAG, "[setXinityHotspotSkip] start ");
        mEditor.putBoolean(SharedPreferenceData.PREF_XFINITY_HOTSPOT_SKIP, true).commit();
    }

    public boolean getXinityHotspotSkip() {
        boolean value =
                mShared.getBoolean(SharedPreferenceData.PREF_XFINITY_HOTSPOT_SKIP, false);
        Log.d(TAG, "[getXinityHotspotSkip] " + value);
        return value;
    }

    public void setEulaAgree() {
        Log.d(TAG, "[setEulaAgree]");
        // Writes true under eula_agreement; like the other one-way setters, only dataClear removes
        // it.
        mEditor.putBoolean(SharedPreferenceData.PREF_EULA_AGREE, true).commit();
    }

    /**
     *  clear all
     */
    public void dataClear() {
        // SharedPreferences applies clear() ahead of any staged puts at commit, so every key,
        // including device_provisioned and eula_agreement, is removed and each getter returns its
        // default afterwards.
        mEditor.clear().commit();
        Log.i(TAG, "[dataClear]");
    }

}
