/*
 * Hands setup to the Google setup wizard and routes back into this wizard once it ends. On a plain
 * launch, onCreate runs doFirst, which may stop early for FRP without a network. It then calls
 * callGoogleSetupWizard, which puts a result code (chosen by operator, network and FRP state) on
 * the shared next intent and starts it for a result. When Google's wizard later sends the
 * OEM_POST_SETUP action, this class is created again, stores the finish intent and picks the next
 * page through doNext, whose branch ids depend on the operator flow. Separate actions add a Google
 * account or force QR provisioning.
 */
package com.android.LGSetupWizard.uiadapter;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.data.SetupConstant;
import com.android.LGSetupWizard.data.SetupNextIntent;
import com.android.LGSetupWizard.helper.IFrpHelperListener;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.GMSInfo;
import com.android.LGSetupWizard.util.NetworkUtil;
import com.android.LGSetupWizard.util.PackageUtil;
import com.android.LGSetupWizard.util.SettingUtil;
import com.android.LGSetupWizard.util.TargetInfo;

import java.io.IOException;

public class GoogleSUWAdapter extends BaseAdapter {

    private static final String TAG = "[Setup]" + GoogleSUWAdapter.class.getSimpleName();

    /**
     * Action Google's wizard uses to call back into this class when its own flow ends;
     * startGoogleSUW treats it as the return path, not as a launch.
     */
    private static final String GOOGLE_INTENT_OEM_POST_SETUP = "com.android.setupwizard.OEM_POST_SETUP";
    /**
     * Matched as a substring of the top activity name in onResume.
     */
    private static final String GOOGLE_WIFI_SETUP = "WifiSetupActivity";

    /**
     * Values for the com.android.setupwizard.ResultCode extra sent to Google's wizard;
     * callGoogleSetupWizard and its helpers set exactly one per launch.
     */
    private static final int RESULT_QR_PROVISIONING_SETUP = 101;   // QR Provisioning
    private static final int RESULT_NO_ACCOUNT_SETUP = 102;       // No Account Setup
    private static final int RESULT_VZW_FRP_SETUP = 103;          // VZW FRP Setup
    private static final int RESULT_OEM_POST_SETUP = 104;     // Device owner case
    private static final int RESULT_GOOGLE_WIFI_SETUP = 105;      // Google Wifi Setup Case
    private static final int RESULT_GOOGLE_WIFI_FRP_FLOW = 106;       // Google Wifi Setup Case FRP case

    private static final String LG_INTENT_ADD_ACCOUNT = "com.android.LGSetupWizard.ADD_GOOGLEACCOUNT";
    private static final String QR_PROVISIONING_GOOGLESUW = "com.android.LGSetupWizard.CALL_QR_PROVISIONING_GOOGLESUW";

    /**
     * Set only for the QR action before doFirst. callGoogleSetupWizard then sends
     * RESULT_QR_PROVISIONING_SETUP unless a device owner exists, because that check comes first.
     */
    private boolean mIsQRcodeFlow = false;

    /**
     * Passed to GMSInfo.setFrpData while startGoogleSUW returns without finishing. Once the FRP
     * data is updated, it checks FRP again: it goes back a page if verification is still needed,
     * otherwise moves on, and finishes the activity in both cases.
     */
    private IFrpHelperListener mFrpHelperListener = new IFrpHelperListener() {
        @Override
        public void updateFrpData() {
            Log.e(TAG, "[IFrpHelperListener] updateFrpData");
            if (GMSInfo.isFrpVerificationNecessary()) {
                goPreviousPage();
            } else {
                doNext();
            }
            finish();
        }
    };

    /**
     * Branch ids passed to goNextPage by doNextForCommon. GOTO_R2G and GOTO_OLLEH_TWOPHONE_EXIT
     * both equal "2", the same as EUFlow.GOTO_GDPR_SELECT, and only one of them is sent per call.
     */
    private static final String GOTO_EULA = "0";
    private static final String GOTO_EXIT = "1";
    private static final String GOTO_R2G = "2";
    private static final String GOTO_OLLEH_TWOPHONE_EXIT = "2";

    /**
     * Branch ids used only by doNextForVZW.
     */
    private static final class VZWFlow {
        private static final String GOTO_VZW_CLOUD = "0";
        private static final String GOTO_EMAIL_LIST = "1";
        private static final String GOTO_ACTIVATION = "2";
        private static final String GOTO_BB_PORTAL = "3";
        private static final String GOTO_SUMMARY = "4";
    }

    private static final class EUFlow {
        private static final String GOTO_GDPR_SELECT = "2";
    }

    /**
     * The SPR ids are swapped compared with the common ones: exit is "0" and EULA is "1".
     */
    private static final class SPRFlow {
        private static final String GOTO_EXIT = "0";
        private static final String GOTO_EULA = "1";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "[onCreate] start ");

        startGoogleSUW();
    }

    @Override
    protected void onResume() {
        super.onResume();

        String currentActivity = CommonUtil.getTopActivityName(this);
        Log.i(TAG, "[onResume] " + currentActivity);
        // If the Google Wi-Fi setup screen is on top when this activity resumes, step back a page
        // and close instead of staying under it.
        if (currentActivity.contains(GOOGLE_WIFI_SETUP)) { // Activity is covered by Google Setup Wizard
            goPreviousPage();
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "[onActivityResult] requestCode = " + requestCode + ", resultCode = " + resultCode);

        // Once provisioning is complete, the activity closes without any navigation, whatever the
        // result.
        if (CommonUtil.isVZWProvisioned(this)) {  // Device provisioning is completed
          finish();
        } else {
            // For a phone on a prepay model with a prepay zero SIM that needs FRP, a non-OK return
            // from Google's wizard relaunches it. All other results are passed to BaseAdapter.
            if (resultCode != Activity.RESULT_OK && isGoogleFirstStep()) {
                startGoogleSUW();
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * True only for a non-tablet prepay model with a prepay zero SIM and FRP required. This is the
     * same condition under which doNextForVZW sends FRP devices to BB_PORTAL.
     */
    private boolean isGoogleFirstStep() {
        return !TargetInfo.isTablet() && CommonUtil.isPrepayModel(this)
            && mVZWSIMData.getIsPrepayZeroSim() && mSetupData.getFrpRequired();
    }

    private void startGoogleSUW() {
        Log.i(TAG, "[startGoogleSUW] action = " + mReceivedAction);

        // Google's wizard has finished and called back. A null received intent gives nothing to
        // record, so the page is skipped.
        if (GOOGLE_INTENT_OEM_POST_SETUP.equals(mReceivedAction)) {
            // Receive the finish intent from Google SUW
            if (mReceivedIntent == null) {
                skip();
                finish();
            } else {
                SetupNextIntent.setFinishIntent(mReceivedIntent);
                Log.i(TAG, "actionId = " + mReceivedIntent.getStringExtra("actionId"));

                if(!CommonUtil.isAFWProvisioned(this)) {
                     // FRP case : FrpVerification is requested after Google SUW flow is finished
                    if (GMSInfo.isFrpVerificationNecessary()) {
                        // Returning here leaves the activity open; mFrpHelperListener navigates
                        // and finishes once the FRP data update calls back.
                        GMSInfo.setFrpData(getApplicationContext(), mFrpHelperListener);
                        return;
                    }
                    doNext();
                } else {
                    // The stored flag later makes doFirst bypass Google's wizard and keeps
                    // doNextForCommon from choosing R2G.
                    mSharedPref.setAFWProvisioned();
                    Log.i(TAG, "[startGoogleSUW] TargetInfo.sOperator : " + TargetInfo.sOperator);
                     if("VZW".equals(TargetInfo.sOperator)) {   // VZW goes to the finish page
                         goFinishPage();
                     } else {
                         doNext();
                     }
                }
                finish();
            }
        } else if (LG_INTENT_ADD_ACCOUNT.equals(mReceivedAction)) {
            addAccount();
        } else if (QR_PROVISIONING_GOOGLESUW.equals(mReceivedAction)) {
            mIsQRcodeFlow = true;
            doFirst();
        } else {
            doFirst();
        }
    }

    private void doFirst() {
        // On "ATT" the R2G ignore broadcast goes out first, even when the FRP checks below stop
        // the flow.
        if("ATT".equals(TargetInfo.sOperator)) {
            sendIgnoreGoogleIntentToR2G();
        }

        // FRP verification is necessary
        if(GMSInfo.isFrpVerificationNecessary() && !"VZW".equals(TargetInfo.sOperator) && !"TMO".equals(TargetInfo.sOperator) && !"MPCS".equals(TargetInfo.sOperator)) {
            // Reached only when FRP verification is needed on an operator other than "VZW", "TMO"
            // or "MPCS"; those operators pass FRP to Google's wizard as a result code instead.
            // Without any network the flow goes back rather than continuing.
            if (!NetworkUtil.isNetworkConnected(this)) {
                // Active FRP without network connection : don't show the next screen
                goPreviousPage();
                finish();
                return;
            } else {
                // A "CCT" cold SIM is also turned back when only mobile data is up; with Wi-Fi
                // connected it proceeds.
                if("CCT".equals(TargetInfo.sOperator) && !NetworkUtil.isWiFiConnected(this) && (NetworkUtil.isMobileNetworkConnected(this))
                    && mSetupData.getComcastColdSim()) {  // Comcast cold SIM on mobile data only
                    Log.i(TAG, "Comcast Cold SIM with FRP case");
                    goPreviousPage();
                    finish();
                    return;
                }
            }
        }
        // A stored AFW-provisioned flag bypasses Google's wizard entirely and goes straight to
        // doNext.
        if (mSharedPref.getAFWProvisioned()) {
            Log.i(TAG, "[doOnCreateIntentAction] google suw skip ");

            doNext();
            finish();
        } else {
            // False means no activity resolves the intent, so this page is skipped.
            if (!callGoogleSetupWizard()) {
                Log.i(TAG, "[doOnCreateIntentAction] callGoogleSetupWizard return false ");
                skip();
                finish();
            }
        }
    }

    private void doNext() {
        // The operator is checked before the SPR model test, so "VZW" always uses the VZW branch
        // ids.
        if("VZW".equals(TargetInfo.sOperator)) {
            doNextForVZW();
        } else if (TargetInfo.isSPRModel()) {
            doNextForSPR();
        } else {
            doNextForCommon();
        }
    }

    private void doNextForCommon() {
        // Secondary users are handled before GDPR and R2G. For example, a second user on a GDPR
        // model gets GOTO_EXIT "1", or "2" in two-phone mode.
        if (SettingUtil.isSecondUser()) {
            if (CommonUtil.isTwoPhoneMode(this)) {
                goNextPage(GOTO_OLLEH_TWOPHONE_EXIT);   // Two phone mode exit
            } else {
                goNextPage(GOTO_EXIT);
            }
        } else if (CommonUtil.isGDPRModel()) {
            goNextPage(EUFlow.GOTO_GDPR_SELECT);
        } else if (CommonUtil.isR2GSupport(this) && !mSharedPref.getAFWProvisioned()) {
            goNextPage(GOTO_R2G);
        } else {
            goNextPage(GOTO_EULA);
        }
    }

    private void doNextForVZW() {
        if (SettingUtil.isSecondUser()) {
            goNextPage(VZWFlow.GOTO_SUMMARY);
        } else if (mSetupData.getFrpRequired()) {
            if(!TargetInfo.isTablet() && CommonUtil.isPrepayModel(this) && mVZWSIMData.getIsPrepayZeroSim()) {
                goNextPage(VZWFlow.GOTO_BB_PORTAL);
            } else {
                goNextPage(VZWFlow.GOTO_ACTIVATION);
            }
        } else if (!CommonUtil.isPrepayModel(this) && ((mVZWSIMData.getIsActivatedSim() && mVZWSIMData.getPcoType() != SetupConstant.PCO_3) ||
                mSetupData.getPOAActivationCompleted())) {
            goNextPage(VZWFlow.GOTO_VZW_CLOUD);
        } else {
            if (mSetupData.getBBPortalCanceled()) {
                goNextPage(VZWFlow.GOTO_SUMMARY);
            } else {
                goNextPage(VZWFlow.GOTO_EMAIL_LIST);
            }
        }
    }

    private void doNextForSPR() {
        if (SettingUtil.isSecondUser()) {
            goNextPage(SPRFlow.GOTO_EXIT);
        } else {
            goNextPage(SPRFlow.GOTO_EULA);
        }
    }

    private void sendIgnoreGoogleIntentToR2G() {
        Intent intent = new Intent("com.synchronoss.dcs.r2g.R2G_IGNORE_GOOGLE_POST_SETUP");
        // FLAG_RECEIVER_INCLUDE_BACKGROUND lets receivers in background apps get this implicit
        // broadcast.
        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        sendBroadcast(intent);
    }

    private boolean callGoogleSetupWizard() {
        Log.v(TAG, "[callGoogleSetupWizard]");
        // Extras are written straight onto the static SetupNextIntent.sNextIntent, so the
        // ResultCode chosen here stays on that shared object.
        Intent intent = SetupNextIntent.sNextIntent;
        boolean exist = false;

        // The order of checks sets the priority. For example, a QR flow on a "VZW" device gets
        // 101, not a VZW code, and a device owner gets 104 even in the QR flow.
        if (CommonUtil.hasDeviceOwner(this)) {
            intent.putExtra("com.android.setupwizard.ResultCode", RESULT_OEM_POST_SETUP);
        } else if (mIsQRcodeFlow) {
            intent.putExtra("com.android.setupwizard.ResultCode", RESULT_QR_PROVISIONING_SETUP);   // Do QRcode provisioning in Google suw
        } else if ("VZW".equals(TargetInfo.sOperator)) {
            intent = callVZWGoogleFlow(intent);
        } else if ("CCT".equals(TargetInfo.sOperator)) {
            intent = callComcastGoogleFlow(intent);
        } else if ("TMO".equals(TargetInfo.sOperator) || "MPCS".equals(TargetInfo.sOperator)) {
            intent = callGoogleWifiFlow(intent);
        } else {
            // Other operators: no network gives 102 to skip account setup; otherwise RESULT_OK is
            // sent.
            if (!NetworkUtil.isNetworkConnected(this)) {
                intent.putExtra("com.android.setupwizard.ResultCode", RESULT_NO_ACCOUNT_SETUP); // Skip Google Account Setup
            } else {
                intent.putExtra("com.android.setupwizard.ResultCode", Activity.RESULT_OK);
            }
        }

        // Started only if a receiver exists; the result comes back to onActivityResult under
        // REQUEST_CODE.
        if (PackageUtil.isIntentReceiverExist(this, intent)) {
            startActivityForResult(intent, REQUEST_CODE);
            exist = true;
        }

        return exist;
    }

    private Intent callVZWGoogleFlow(Intent intent) {
        Log.d(TAG, "[callVZWGoogleFlow] VZW Google SUW flow");

        // FRP takes precedence over network: an FRP-required device gets 103 even with no VZW
        // network.
        if (mSetupData.getFrpRequired()) {
            intent.putExtra("com.android.setupwizard.ResultCode", RESULT_VZW_FRP_SETUP);  // VZW FRP setup
        } else if (!NetworkUtil.isVZWNetworkAvailable(this)) {
            intent.putExtra("com.android.setupwizard.ResultCode", RESULT_NO_ACCOUNT_SETUP); // Skip Google Account Setup
        } else {
            intent.putExtra("com.android.setupwizard.ResultCode", Activity.RESULT_OK);
        }

        return intent;
    }

    private Intent callComcastGoogleFlow(Intent intent) {

        // A cold SIM on mobile data only gets 102 even though a network is connected; otherwise
        // connectivity alone picks RESULT_OK or 102.
        if(!NetworkUtil.isWiFiConnected(this) && (NetworkUtil.isMobileNetworkConnected(this)) && mSetupData.getComcastColdSim()) {
            Log.d(TAG, "[callComcastGoogleFlow] Comcast Cold SIM / Network disconnected flow");
            intent.putExtra("com.android.setupwizard.ResultCode", RESULT_NO_ACCOUNT_SETUP); // Skip Google suw
        } else {
            if(NetworkUtil.isNetworkConnected(this)) {
                Log.d(TAG, "[callComcastGoogleFlow] Normal Google flow");
                intent.putExtra("com.android.setupwizard.ResultCode", Activity.RESULT_OK);
            } else {
                Log.d(TAG, "[callComcastGoogleFlow] Comcast Network disconnected");
                intent.putExtra("com.android.setupwizard.ResultCode", RESULT_NO_ACCOUNT_SETUP); // Skip Google suw
            }
        }

        return intent;
    }

    private Intent callGoogleWifiFlow(Intent intent) {
        Log.d(TAG, "[callGoogleWifiFlow] Google WiFi flow");
        // "TMO" and "MPCS" always go through Google's Wi-Fi setup; only the FRP flag decides
        // between 106 and 105.
        if(mSetupData.getFrpRequired()) {
            intent.putExtra("com.android.setupwizard.ResultCode", RESULT_GOOGLE_WIFI_FRP_FLOW); // Go Google WIFI setup
        } else {
            intent.putExtra("com.android.setupwizard.ResultCode", RESULT_GOOGLE_WIFI_SETUP); // Go Google WIFI setup
        }
        return intent;
    }

    private void addAccount() {
        Bundle options = new Bundle();
        // Setup-wizard options are attached only when the home component is enabled; otherwise an
        // empty bundle is passed.
        if (PackageUtil.isHomeCompoenentEnabled(this)) {
            options.putBoolean("firstRun", true);
            options.putBoolean("setupWizard", true);
            options.putBoolean("useImmersiveMode", true);
            Bundle accountManagerOptions = new Bundle();
            accountManagerOptions.putBoolean("allowSkip", true);
            options.putBundle("accountManagerOptions", accountManagerOptions);
        }

        // Passing this activity lets AccountManager start the authenticator screen itself;
        // mCallback runs on completion.
        AccountManager.get(this).addAccount("com.google", null, null, options, this,
                mCallback, null);
    }

    /**
     * getResult is called only to log cancellation or failure. The outcome never drives
     * navigation, and finally closes the activity in every case.
     */
    private AccountManagerCallback<Bundle> mCallback = new AccountManagerCallback<Bundle>() {
        public void run(AccountManagerFuture<Bundle> future) {
            Log.e(TAG, "[AccountManagerCallback]run, " + future.isDone() + ", " + future.isCancelled());

            try {
                future.getResult();

            } catch (OperationCanceledException e) {
                Log.e(TAG, "[AccountManagerCallback]OperationCanceledException", e);
            } catch (AuthenticatorException e) {
                Log.e(TAG, "[AccountManagerCallback]AuthenticatorException", e);
            } catch (IOException e) {
                Log.e(TAG, "[AccountManagerCallback]IOException", e);
            } finally {
                finish();
            }
        }
    };
}
