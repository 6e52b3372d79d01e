/*
 * Chooses between two wizard branches for the assistant step without showing any UI. It copies the
 * wizard-manager extras onto a new NEXT intent and sets the result-code extra to 101 when the
 * operator code matches either of two values, or RESULT_OK otherwise. Either way the next page is
 * started and this activity finishes immediately.
 */
package com.android.LGSetupWizard.wizard_script_linker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.data.SetupNextIntent;
import com.android.LGSetupWizard.util.TargetInfo;

public class GoogleAssistantLinker extends Activity {

    private static final String TAG = "[Setup]" + GoogleAssistantLinker.class.getSimpleName();

    /**
     * Return value of Google Assistant with hot-word
     */
    private static final int RESULT_HOT_WORD = 101;

    private Intent srcIntent;

    /**
     * Request code
     */
    protected static final int REQUEST_CODE = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "[onCreate] GoogleAssistantLinker");

        // 1. WizardScript에서 넘어온 Intent를 받아온다.
        srcIntent = getIntent();

        // 2. 다음 화면의 인텐트를 생성하여 WizardScript에서 넘어온 정보로 인텐트 엑스트라를 채운다.
        Intent destIntent = new Intent("com.android.wizard.NEXT");
        SetupNextIntent.copyWizardManagerExtras(srcIntent, destIntent);

        // Operator codes are compared ignoring case; any other value, including an unset one,
        // takes the RESULT_OK branch.
        if ("TMO".equalsIgnoreCase(TargetInfo.sOperator)
                || "MPCS".equalsIgnoreCase(TargetInfo.sOperator)) {
            // 3-1. Decide to execute Google Assistant with Hot-word
            doGoogleAssistantWithHotword(destIntent);
        } else { 
            // 3-2. Execute Google Assistant without Hot-word
            doGoogleAssistant(destIntent);
        }
    }

    /**
     * Sends 101 so the wizard script follows its hot-word branch.
     */
    private void doGoogleAssistantWithHotword (Intent destIntent){
        destIntent.putExtra("com.android.setupwizard.ResultCode", RESULT_HOT_WORD); // Return value : 101 (RESULT_HOT_WORD)
        startActivity(destIntent);
        Log.i(TAG, "[doGoogleAssistantWithHotword] Start Google Assistant with Hotword");
        finish();
    }

    /**
     * RESULT_OK sends the wizard script down its default branch.
     */
    private void doGoogleAssistant (Intent destIntent){
        destIntent.putExtra("com.android.setupwizard.ResultCode", Activity.RESULT_OK);
        startActivity(destIntent);
        Log.i(TAG, "[doGoogleAssistant] Start Google Assistant without Hotword");
        finish();
    }
}
