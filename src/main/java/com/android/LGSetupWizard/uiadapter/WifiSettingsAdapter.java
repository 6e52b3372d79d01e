/*
 * Runs the Wi-Fi picker activity from PACKAGE_LGE_WIFI_SETTINGS as a setup step, then picks the
 * next page from the result, the operator and device state. onCreate skips when the package is
 * missing; otherwise startWifiSettings launches the picker with setup extras. onActivityResult
 * writes a mobile-data status system property for the OK and no-SIM results. doNext marks Wi-Fi
 * setup done in a second property and branches into VZW, SPR or common routing, each passing a
 * selector string to goNextPage. The popup mode flag in mSetupData is consumed by the first launch
 * after it is set.
 */
package com.android.LGSetupWizard.uiadapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;

import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.NetworkUtil;
import com.android.LGSetupWizard.util.PackageUtil;
import com.android.LGSetupWizard.util.SettingUtil;
import com.android.LGSetupWizard.util.TargetInfo;

public class WifiSettingsAdapter extends BaseAdapter {
    private static final String TAG = "[Setup]" + WifiSettingsAdapter.class.getSimpleName();

    private static final String PACKAGE_LGE_WIFI_SETTINGS = "com.lge.wifisettings";
    private static final String CLASS_LGE_WIFI_SETTINGS = "com.lge.wifisettings.WifiPickerForLGSetupWizard";

    /**
     * SETUP_WIZARD is an extra key. The string values are written to a system property or passed
     * to goNextPage as branch selectors.
     */
    private static final String SETUP_WIZARD = "SetupWizard";
    private static final String MOBILE_DATA_ENABLED_PROPERLY = "1";
    private static final String MOBILE_DATA_DOES_NOT_ENABLED = "0";
    private static final String GOTO_GOOGLE_SUW = "0";
    /**
     * Custom result code from the picker meaning the Wi-Fi screen was skipped with no SIM card. It
     * is tested before RESULT_FIRST_USER.
     */
    private static final int SKIPPED_WIFI_SCREEN_WITHOUT_SIM_CARD = 3;

    /**
     * These nested classes group selector strings per operator flow. The values overlap across
     * flows: "1" is GOTO_NOWIFI for VZW, GOTO_AUTO_NAVI for China and GOTO_SUWS for SPR. So the
     * meaning depends on which doNext method passes the string.
     */
    private static final class VZWFlow {
        private static final String GOTO_NOWIFI = "1";
        private static final String GOTO_CAPTIVE_PORTAL = "2";
        private static final String GOTO_EMAIL_LIST = "3";
    }

    private static final class ChinaFlow {
        private static final String GOTO_AUTO_NAVI = "1";
        private static final String GOTO_EXIT = "2";
    }

    private static final class SPRFlow {
        private static final String GOTO_SUWS = "1";
        private static final String GOTO_HFA_START = "0";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "[onCreate]");

        if (!PackageUtil.isPackageExist(this, PACKAGE_LGE_WIFI_SETTINGS)) {
            Log.e(TAG, "wifisettings package does not exist!!");
            skip();
            finish();
        } else {
            startWifiSettings();
        }
    }

    private void startWifiSettings() {
        Log.d(TAG, "[startWifiSettings]");
        Intent intent = new Intent();
        intent.setClassName(PACKAGE_LGE_WIFI_SETTINGS, CLASS_LGE_WIFI_SETTINGS);
        intent.putExtra(SETUP_WIZARD, "true");
        intent.putExtra("extra_prefs_show_button_bar", true);

        // The flag is cleared as it is read, so only one launch carries SkipType BACK.
        if (mSetupData.getWifiPopupMode()) {
            mSetupData.setWifiPopupMode(false);
            intent.putExtra("SkipType", "BACK");
        }
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "[onActivityResult] requestCode = " + requestCode + ", resultCode = " + resultCode);

        if (REQUEST_CODE == requestCode) {
            // RESULT_OK and the no-SIM code both run doNext. They differ only in the status
            // written, "1" versus "0".
            if (RESULT_OK == resultCode) {  // Next
                setDataEnableProperty(MOBILE_DATA_ENABLED_PROPERLY);
                doNext();
            } else if (resultCode == SKIPPED_WIFI_SCREEN_WITHOUT_SIM_CARD) {   // Skip
                setDataEnableProperty(MOBILE_DATA_DOES_NOT_ENABLED);
                doNext();
            } else if (RESULT_FIRST_USER == resultCode) {  // Skip
                if ("VZW".equals(TargetInfo.sOperator)) {
                    goNextPage(VZWFlow.GOTO_CAPTIVE_PORTAL);
                } else {
                    doNext();
                }
            } else {    // Back
                goPreviousPage();
            }
        }
        // Finishes for every request code, including ones that took no navigation branch.
        finish();
    }

    private void setDataEnableProperty(String value) {
        Log.i(TAG, "[setDataEnableProperty] value = " + value);
        SystemProperties.set("sys.SetupDataEnable.status", value);
    }

    private void setWifiSettingFinished() {
        SystemProperties.set("sys.lgsetupwizard.wifistatus", "1");
    }

    private void doNext() {
        setWifiSettingFinished();
        // Operator VZW is checked before the SPR model test, so a device matching both takes the
        // VZW route.
        if ("VZW".equals(TargetInfo.sOperator)) {
            doNextForVZW();
        } else if (TargetInfo.isSPRModel()) {
            doNextForSPR();
        } else {
            doNextForCommon();
        }
    }

    private void doNextForVZW() {
        // Secondary users go straight to GOTO_GOOGLE_SUW. Otherwise, a usable VZW network leads to
        // the email list when mSetupData.getFrpRequired() is true and to GOTO_GOOGLE_SUW when it
        // is false. No network leads to GOTO_NOWIFI.
        if (SettingUtil.isSecondUser()) {
            goNextPage(GOTO_GOOGLE_SUW);
        } else {
            if (NetworkUtil.isVZWNetworkAvailable(this)) {
                if (mSetupData.getFrpRequired()) {
                    goNextPage(VZWFlow.GOTO_EMAIL_LIST);
                } else {
                    goNextPage(GOTO_GOOGLE_SUW);
                }
            } else {
                goNextPage(VZWFlow.GOTO_NOWIFI);
            }
        }
    }

    private void doNextForSPR() {
        // Secondary users and a successful HFA check both lead to GOTO_SUWS. Only a primary user
        // without HFA success goes to GOTO_HFA_START.
        if (SettingUtil.isSecondUser()) {
            goNextPage(SPRFlow.GOTO_SUWS);
        } else {
            if (CommonUtil.isHfaSuccess()) {
                goNextPage(SPRFlow.GOTO_SUWS);
            } else {
                goNextPage(SPRFlow.GOTO_HFA_START);
            }
        }
    }

    private void doNextForCommon() {
        // China models send secondary users to GOTO_EXIT and other users to GOTO_AUTO_NAVI. Every
        // other device uses GOTO_GOOGLE_SUW.
        if (TargetInfo.isChinaModel()) {
            if (SettingUtil.isSecondUser()) {
                goNextPage(ChinaFlow.GOTO_EXIT);
            } else {
                goNextPage(ChinaFlow.GOTO_AUTO_NAVI);
            }
        } else {
            goNextPage(GOTO_GOOGLE_SUW);
        }
    }
}
