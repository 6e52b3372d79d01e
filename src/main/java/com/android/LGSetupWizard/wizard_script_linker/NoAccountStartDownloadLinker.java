/*
 * Decides whether the wizard runs its download branch after setup without an account.
 * Wizard-manager extras are copied onto a new NEXT intent; three operator codes get result code
 * 101, except that for the third the SIM must either be that operator's own or absent, and every
 * other case gets RESULT_OK. Each path starts the next page and finishes this activity straight
 * away, so it never shows UI.
 */
package com.android.LGSetupWizard.wizard_script_linker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.LGSetupWizard.data.SetupNextIntent;
import com.android.LGSetupWizard.util.SimInfo;
import com.android.LGSetupWizard.util.TargetInfo;

/**
 * NoAccountStartDownloadLinker, do linking jobs between WizardScript and GoogleSetupWizard
 */

public class NoAccountStartDownloadLinker extends Activity {

    private static final String TAG = "[Setup]" + NoAccountStartDownloadLinker.class.getSimpleName();
    /**
     * Result-code extra that sends the wizard script to its download branch; every other path
     * sends RESULT_OK.
     */
    private static final int RESULT_START_DOWNLOAD_FLOW = 101;

    private Intent srcIntent;

    /**
     * Request code
     */
    protected static final int REQUEST_CODE = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "[onCreate] NoAccountStartDownloadLinker");

        // 1. WizardScript에서 넘어온 Intent를 받아온다.
        srcIntent = getIntent();

        // 2. 다음 화면의 인텐트를 생성하여 WizardScript에서 넘어온 정보로 인텐트 엑스트라를 채운다.
        Intent destIntent = new Intent("com.android.wizard.NEXT");
        SetupNextIntent.copyWizardManagerExtras(srcIntent, destIntent);

        // Operator codes are tested in order with case ignored; the first match decides and the
        // final else covers all remaining codes.
        if ("DCM".equalsIgnoreCase(TargetInfo.sOperator)) {
            // 3-1. [DCM Only] Execute applications for DCM job
            doDocomoFlow(destIntent);
        } else if ("TEL".equalsIgnoreCase(TargetInfo.sOperator)) {
            // 3-2. [Telstra Only] Execute applications for Telstra job
            doTelstraFlow(destIntent);
        } else if ("CCT".equalsIgnoreCase(TargetInfo.sOperator)) {
            // 3-3. [Comcast Only] Execute applications for Comcast job
            doComcastFlow(destIntent);
        } else { 
            // 3-4. Call next page
            doCommonFlow(destIntent);
        }
    }

    private void doDocomoFlow (Intent destIntent){
        destIntent.putExtra("com.android.setupwizard.ResultCode", RESULT_START_DOWNLOAD_FLOW);
        startActivity(destIntent);
        Log.i(TAG, "[doDCMFlow]");
        finish();
    }
    
    private void doTelstraFlow (Intent destIntent){
        destIntent.putExtra("com.android.setupwizard.ResultCode", RESULT_START_DOWNLOAD_FLOW);
        startActivity(destIntent);
        Log.i(TAG, "[doTelstraFlow]");
        finish();
    }
    
    /**
     * Both SIM checks are computed before branching so both can be logged.
     */
    private void doComcastFlow(Intent destIntent) {
        boolean isCCTSIM = SimInfo.isComcastSIM(this);
        boolean isNoSIM = isNoSIM();

        Log.i(TAG, "[doComcastFlow] is CCT SIM = " + isCCTSIM + ", isNoSIM = " + isNoSIM);

        // Example: no SIM inserted gives isNoSIM true, so 101 is sent even without the operator's
        // own SIM; a SIM from another operator gives RESULT_OK.
        if (isCCTSIM || isNoSIM) {
            destIntent.putExtra("com.android.setupwizard.ResultCode", RESULT_START_DOWNLOAD_FLOW);
            startActivity(destIntent);
            Log.i(TAG, "[doComcastFlow]");
            finish();
        } else {
            destIntent.putExtra("com.android.setupwizard.ResultCode", Activity.RESULT_OK);
            startActivity(destIntent);
            finish();
        }
    }

    private void doCommonFlow (Intent destIntent){
        destIntent.putExtra("com.android.setupwizard.ResultCode", Activity.RESULT_OK);
        startActivity(destIntent);
        Log.i(TAG, "[doCommonFlow]");
        finish();
    }
    
    /**
     * Only the absent state counts; a SIM that is locked or not ready is treated as present.
     */
    private boolean isNoSIM() {
        return SimInfo.getSIMState(this) == TelephonyManager.SIM_STATE_ABSENT;
    }
}
