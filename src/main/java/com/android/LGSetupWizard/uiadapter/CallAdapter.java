/*
 * Routes the setup wizard into and out of an external activation app and its POA screen, and ends
 * onCreate with finish(). The received action picks the step: START_ACTIVATION launches the
 * activation activity, ACTIVATION_COMPLETE routes onward, ACTIVATION_CANCELED goes back, and any
 * other action launches the POA activity. The static sIsPOAMode flag is set by one instance when
 * it launches activation or POA and read by a later instance that receives the completion, so the
 * launch has to come first for the right follow-up route to be taken. Completion routing then
 * branches on TargetInfo.sOperator and the calledFrom extra.
 */
package com.android.LGSetupWizard.uiadapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.data.SetupConstant;
import com.android.LGSetupWizard.data.SetupPOAData;
import com.android.LGSetupWizard.data.SharedPreferenceData;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.NetworkUtil;
import com.android.LGSetupWizard.util.PackageUtil;
import com.android.LGSetupWizard.util.SettingUtil;
import com.android.LGSetupWizard.util.TargetInfo;

public class CallAdapter extends BaseAdapter {
    private static final String TAG = "[Setup]" + CallAdapter.class.getSimpleName();
    /**
     * Static so it lasts from the instance that starts activation or POA to the later instance
     * that receives ACTIVATION_COMPLETE; it is false by default, so a completion with no earlier
     * launch in this process takes the doNext route.
     */
    private static boolean sIsPOAMode = false;

    private static final String EXTRA_FIELD = "fromSetupWizard";

    /**
     * Sent under the fromSetupWizard extra to tell the activation activity which SIM case it
     * handles; goToActivation puts exactly one of these four.
     */
    private static final int NORMAL_SIM = 1;
    private static final int COLD_SIM = 100;
    private static final int PCO2_SIM = 102;
    private static final int PCO5_SIM = 105;

    private SetupPOAData mPoaData;

    /**
     * Extra keys for the POA activity: callPOAActivityForEAS fills them from SetupPOAData, and
     * callPOAActivityForGeneralTimeout fills them with fixed values.
     */
    private static final String EXTRA_CORRELATION_ID = "correlation_id";
    private static final String EXTRA_REQUEST_ID = "request_id";
    private static final String EXTRA_BILLING_PASSWORD_EXIST = "password_exist";
    private static final String EXTRA_ORDER_TYPE = "order_type";
    private static final String EXTRA_PASSWORD_LENGTH = "password_length";
    private static final String EXTRA_POA_TESTMODE_ENABLED = "poa_testmode_enabled";
    private static final String VALUE_DUMMY = "dummy";

    /**
     * Values for the password_exist extra, chosen from the POA security ID: "001" gives 0, "002"
     * gives 1, and anything else gives 2.
     */
    private static final int VALUE_PASSWORD_REGISTERED = 0;
    private static final int VALUE_PASSWORD_SOCIAL_NUMBER = 1;
    private static final int VALUE_PASSWORD_ERROR_CASE = 2;

    /**
     * Each nested class holds the string keys of one route, which are handed to the inherited
     * goNextPage and goNextPageWithSkip. The same name can have a different value in another
     * route, e.g. GOTO_WIFI_SETTING is "0" for USC but "2" for CCT.
     */
    private static final class USCFlow {
        private static final String GOTO_WIFI_SETTING = "0";
    }

    private static final class CCTFlow {
        private static final String GOTO_CONNECT_NETWORK = "0";
        private static final String GOTO_ACTIVATION_FAIL = "1";
        private static final String GOTO_WIFI_SETTING = "2";
    }

    private static final class CHTFlow {
        private static final String GOTO_SPECTRUM_MOBILE = "0";
        private static final String GOTO_ACTIVATION_FAIL = "1";
        private static final String GOTO_WIFI_SETTING = "2";
    }

    private static final class VZWFlow {
        private static final String GOTO_ACTIVATION_FAIL = "0";
        private static final String GOTO_WIFI_SETTING = "1";
        private static final String GOTO_VZW_CLOUD = "2";
        private static final String GOTO_GOOGLE_SUW = "3";
    }

    private static final class POAFlow {
        private static final String GOTO_GOOGLE_SUW = "0";
        private static final String GOTO_VZW_CLOUD = "1";
        private static final String GOTO_WIFI_SETTING = "2";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The NFC setting is applied only for operator USC, and it happens before any routing.
        if ("USC".equals(TargetInfo.sOperator)) {
            SettingUtil.setNFCEnable(this, 31);
        }

        Log.d(TAG, "[onCreate] mReceivedAction : " + mReceivedAction);
        if ("com.android.LGSetupWizard.ACTIVATION_COMPLETE".equals(mReceivedAction)) {
            // if POA flow needs to go after POA flow, otherwise, go after
            // activation
            if (sIsPOAMode) {
                doPoaNext();
            } else {
                doNext();
            }
        } else if ("com.android.LGSetupWizard.ACTIVATION_CANCELED".equals(mReceivedAction)) {
            goPreviousPage();
        } else if ("com.android.LGSetupWizard.START_ACTIVATION".equals(mReceivedAction)) {
            // Clearing the flag here means a later ACTIVATION_COMPLETE is routed through doNext.
            sIsPOAMode = false;
            goToActivation();
        } else {
            // Any action not matched above counts as a POA start; the flag sends the later
            // completion through doPoaNext.
            sIsPOAMode = true;
            goToPOA();
        }
        // Runs after every branch, so this screen closes even after it starts an external
        // activity.
        finish();
    }

    // for POA
    private void doPoaNext() {
        mSetupData.setPOAActivationCompleted(true);

        // calledFrom stays empty when there are no extras, and getString may also give null; both
        // count as non-FAIL and lead to the Google setup key unless FRP is required.
        Bundle myExtras = mReceivedIntent.getExtras();
        String calledFrom = "";
        if (myExtras != null) {
            calledFrom = myExtras.getString("calledFrom");
            Log.d(TAG, "[doPoaNext] calledFrom : " + calledFrom);
        }

        // A required FRP takes priority over calledFrom and always routes to the GOTO_VZW_CLOUD
        // key.
        if (!mSetupData.getFrpRequired()) {
            if ("FAIL".equals(calledFrom)) {
                goNextPageWithSkip(POAFlow.GOTO_WIFI_SETTING);
            } else {
                goNextPage(POAFlow.GOTO_GOOGLE_SUW);
            }
        } else {
            goNextPage(POAFlow.GOTO_VZW_CLOUD);
        }
    }

    /* Activation end, go next after check the case */
    private void doNext() {
        Log.d(TAG, "[doNext]" + TargetInfo.sOperator);
        // Any operator other than USC, CCT or CHT falls through to the VZW route.
        mSetupData.setActivationComplete(true);
        if ("USC".equals(TargetInfo.sOperator)) {
            goNextPageWithSkip(USCFlow.GOTO_WIFI_SETTING);
        } else if ("CCT".equals(TargetInfo.sOperator)) {
            goNextCCT();
        } else if ("CHT".equals(TargetInfo.sOperator)) {
            goNextCHT();
        } else {
            goNextVZW();
        }
    }

    private void goNextCCT() {
        Bundle myExtras = mReceivedIntent.getExtras();
        // With no extras there is no calledFrom to route on, so the page is skipped.
        if (null == myExtras) {
            skip();
            finish();
        } else {
            String calledFrom = myExtras.getString("calledFrom");
            Log.d(TAG, "[doNext] calledFrom : " + calledFrom);
            // OTA goes to the connect-network key only while the hotspot skip preference is off.
            // OTA with that preference set falls to the activation-fail branch below, as does a
            // null or unknown calledFrom.
            if ("OTA".equals(calledFrom) && !mSharedPref.getXinityHotspotSkip()) {
                goNextPage(CCTFlow.GOTO_CONNECT_NETWORK);
            } else {
                if ("INVALID".equals(calledFrom)) {
                    goNextPageWithSkip(CCTFlow.GOTO_WIFI_SETTING);
                } else {
                    goNextPageWithSkip(CCTFlow.GOTO_ACTIVATION_FAIL);
                }
            }
        }
    }

    private void goNextCHT() {
        Bundle myExtras = mReceivedIntent.getExtras();
        if (null == myExtras) {
            skip();
            finish();
        } else {
            String calledFrom = myExtras.getString("calledFrom");
            Log.d(TAG, "[doNext] calledFrom : " + calledFrom);
            // Unlike CCT, OTA here is routed on calledFrom alone, with no preference check;
            // INVALID goes to Wi-Fi, and every other value, null included, goes to activation
            // fail.
            if ("OTA".equals(calledFrom)) {
                goNextPage(CHTFlow.GOTO_SPECTRUM_MOBILE);
            } else {
                if ("INVALID".equals(calledFrom)) {
                    goNextPageWithSkip(CHTFlow.GOTO_WIFI_SETTING);
                } else {
                    goNextPageWithSkip(CHTFlow.GOTO_ACTIVATION_FAIL);
                }
            }
        }
    }

    private void goNextVZW() {
        /* Activation end, go next after check the case */
        if (null == mReceivedIntent) {
            skip();
            finish();
        } else {
            Bundle myExtras = mReceivedIntent.getExtras();
            if (null == myExtras) {
                skip();
                finish();
            } else {
                String calledFrom = myExtras.getString("calledFrom");
                Log.d(TAG, "[goNextVZW] calledFrom : " + calledFrom);
                // OTA marks the SIM activated and then checks tablet, then PCO type 3 on a
                // PCO-capable device, then FRP required, then a live Wi-Fi connection; the first
                // match wins. For example, a phone with FRP required and Wi-Fi connected goes to
                // the cloud key, not to Google setup.
                if ("OTA".equals(calledFrom)) {
                    mVZWSIMData.setIsActivatedSim(true);
                    if (TargetInfo.isTablet()) {
                        goNextPage(VZWFlow.GOTO_WIFI_SETTING);
                        return;
                    }
                    if (CommonUtil.isPCOSupported(this)) {
                        if (mVZWSIMData.getPcoType() == SetupConstant.PCO_3) {
                            goNextPage(VZWFlow.GOTO_WIFI_SETTING);
                            return;
                        }
                    }

                    if (mSetupData.getFrpRequired()) {
                        goNextPage(VZWFlow.GOTO_VZW_CLOUD);
                        return;
                    }
                    if (NetworkUtil.isWiFiConnected(this)) {
                        goNextPage(VZWFlow.GOTO_GOOGLE_SUW);
                        return;
                    }
                    goNextPage(VZWFlow.GOTO_WIFI_SETTING);
                } else {
                    // Any calledFrom other than OTA, including null, marks the SIM not activated.
                    mVZWSIMData.setIsActivatedSim(false);
                    goNextPage(VZWFlow.GOTO_ACTIVATION_FAIL);
                }
            }
        }
    }

    /* Call Activation APK */
    private void goToActivation() {
        // Skips the activation screen when LGActivation is not installed
        if (!PackageUtil.isPackageExist(this, "com.lge.activation")) {
            Log.e(TAG, "LGActivation package does not exist!!");
            skip();
            finish();

        } else {
            Intent intent = new Intent("android.intent.action.MAIN");

            // The cold SIM check comes first, so a cold SIM whose PCO type is PCO_2 still sends
            // 100. PCO types other than 2 and 5 send 1.
            if (mVZWSIMData.getIsColdSim()) {
                intent.putExtra(EXTRA_FIELD, COLD_SIM);
            } else if (mVZWSIMData.getPcoType() == SetupConstant.PCO_2) {
                intent.putExtra(EXTRA_FIELD, PCO2_SIM);
            } else if (mVZWSIMData.getPcoType() == SetupConstant.PCO_5) {
                intent.putExtra(EXTRA_FIELD, PCO5_SIM);
            } else {
                intent.putExtra(EXTRA_FIELD, NORMAL_SIM);
            }

            intent.setClassName("com.lge.activation", "com.lge.activation.LGActivationActivity");
            // The same flags as in startPOAActivity, so both external screens are launched the
            // same way.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            Log.d(TAG, "[goToActivation]");

        }
    }

    private void goToPOA() {
        // in case of POA for EAS
        mPoaData = SetupPOAData.getInstance();
        // A successful order lookup supplies real IDs and order data for the POA extras; otherwise
        // the timeout path sends fixed values.
        if (mPoaData.getIsPOALookupOrderSuccess()) {
            callPOAActivityForEAS();
            // in case of POA for lookup API timeout
        } else {
            callPOAActivityForGeneralTimeout();
        }
    }

    private void callPOAActivityForEAS() {
        Log.i(TAG, "[callPOAActivityForEAS]");
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.putExtra(EXTRA_CORRELATION_ID, mPoaData.getPOACorrelationID());
        intent.putExtra(EXTRA_REQUEST_ID, mPoaData.getPOARequestID());

        // The security ID is compared as text, so a value such as "1" without the leading zeros
        // falls into the error case 2.
        if (mPoaData.getPOASecurityID().equals("001")) {
            intent.putExtra(EXTRA_BILLING_PASSWORD_EXIST, VALUE_PASSWORD_REGISTERED);
        } else if (mPoaData.getPOASecurityID().equals("002")) {
            intent.putExtra(EXTRA_BILLING_PASSWORD_EXIST, VALUE_PASSWORD_SOCIAL_NUMBER);
        } else {
            intent.putExtra(EXTRA_BILLING_PASSWORD_EXIST, VALUE_PASSWORD_ERROR_CASE);
        }

        intent.putExtra(EXTRA_ORDER_TYPE, mPoaData.getPOAOrderType());
        intent.putExtra(EXTRA_PASSWORD_LENGTH, mPoaData.getPOASecurityResponseLength());
        intent.putExtra(EXTRA_POA_TESTMODE_ENABLED,
                SharedPreferenceData.getInstance(getApplicationContext()).getIsPOATestModeSet());

        startPOAActivity(intent);
    }

    private void callPOAActivityForGeneralTimeout() {
        Log.i(TAG, "[callPOAActivityForGeneralTimeout] ");
        Intent intent = new Intent("android.intent.action.MAIN");

        // With no lookup result, the POA screen gets the dummy string for both IDs, the error
        // password case, order type "N" and a length of 0.
        intent.putExtra(EXTRA_CORRELATION_ID, VALUE_DUMMY);
        intent.putExtra(EXTRA_REQUEST_ID, VALUE_DUMMY);
        intent.putExtra(EXTRA_BILLING_PASSWORD_EXIST, VALUE_PASSWORD_ERROR_CASE);
        intent.putExtra(EXTRA_ORDER_TYPE, "N");
        intent.putExtra(EXTRA_PASSWORD_LENGTH, 0);
        intent.putExtra(EXTRA_POA_TESTMODE_ENABLED,
                SharedPreferenceData.getInstance(getApplicationContext()).getIsPOATestModeSet());

        startPOAActivity(intent);
    }

    private void startPOAActivity(Intent intent) {
        // Skips the POA screen when LGActivation is not installed
        if (!PackageUtil.isPackageExist(this, "com.lge.activation")) {
            Log.e(TAG, "LGActivation package does not exist!!");
            skip();
            finish();
        } else {
            // Only the target class differs from goToActivation; both check the same package
            // before launching.
            intent.setClassName("com.lge.activation",
                    "com.lge.activation.LGPoaActivity");
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }
}
