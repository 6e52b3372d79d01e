/*
 * Passes a wizard step through with one of two result codes: after copying the wizard-manager
 * extras onto a new NEXT intent, it reports 101 when the operator code matches and the device is
 * not flagged by the ro.dcm.osu system property, and RESULT_OK otherwise. Both paths start the
 * next page and finish this activity at once, with no screen of its own.
 */
package com.android.LGSetupWizard.wizard_script_linker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;

import com.android.LGSetupWizard.data.SetupNextIntent;
import com.android.LGSetupWizard.util.TargetInfo;

public class DCMCoreSetupLinker extends Activity {

    private static final String TAG = "[Setup]" + DCMCoreSetupLinker.class.getSimpleName();

    /**
     * Return value of DCM core setup
     */
    private static final int RESULT_DCM_CORE_SETUP = 101;

    private Intent srcIntent;

    /**
     * Request code
     */
    protected static final int REQUEST_CODE = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "[onCreate] DCMCoreSetupLinker");

        // 1. WizardScript에서 넘어온 Intent를 받아온다.
        srcIntent = getIntent();

        // 2. 다음 화면의 인텐트를 생성하여 WizardScript에서 넘어온 정보로 인텐트 엑스트라를 채운다.
        Intent destIntent = new Intent("com.android.wizard.NEXT");
        SetupNextIntent.copyWizardManagerExtras(srcIntent, destIntent);

        // The property check runs only when the operator code matches, because of short-circuit
        // evaluation.
        if ("DCM".equalsIgnoreCase(TargetInfo.sOperator) && !isDocomoOSUModel()) {
            // 3-1. [DCM Only] Can execute applications
            doDCMFlow(destIntent);
        } else { 
            // 3-2. Call next page
            doCommonFlow(destIntent);
        }
    }

    private void doDCMFlow (Intent destIntent){
        // The wizard script reads this extra to pick the branch; 101 differs from RESULT_OK, which
        // the common flow sends.
        destIntent.putExtra("com.android.setupwizard.ResultCode", RESULT_DCM_CORE_SETUP); // Return value : 101 (RESULT_DCM_CORE_SETUP)
        startActivity(destIntent);
        Log.i(TAG, "[doDCMFlow]");
        finish();
    }

    private void doCommonFlow (Intent destIntent){
        destIntent.putExtra("com.android.setupwizard.ResultCode", Activity.RESULT_OK);
        startActivity(destIntent);
        Log.i(TAG, "[doCommonFlow]");
        finish();
    }

    /**
     * True only when the property value equals "1" ignoring case; any other value gives false.
     */
    private boolean isDocomoOSUModel(){
        String value = SystemProperties.get("ro.dcm.osu");
        Log.i(TAG, "[isDocomoOSUModel] DCM OSU Config = " + value);
        return "1".equalsIgnoreCase(value);
    }
}
