package com.android.LGSetupWizard.wizard_script_linker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.data.SetupNextIntent;

/**
 * AFWProvisioningLinker, do linking jobs between WizardScript and GoogleSetupWizard
 */
public class AFWProvisioningLinker extends Activity {

    private static final String TAG = "[Setup]" + AFWProvisioningLinker.class.getSimpleName();

    /**
     * Return value of QR code provisioning page
     */
    private static final int RESULT_QR_CODE_PROVISIONING = 101;
    
    /**
     * Return value of NFC provisioning page
     */
    private static final int RESULT_NFC_PROVISIONING_FINISHED = 107;

    /**
     * Request code
     */
    protected static final int REQUEST_CODE = 10000;
    
    /**
     * 이 액티비티가 호출된 Action 이름
     */
    protected String mReceivedAction;

    /**
     * Action for QR code provisioning
     */
    private static final String ACTION_QR_CODE_PROVISIONING =
            "com.android.LGSetupWizard.QR_CODE_PROVISIONING";
    
    /**
     * Action for finished NFC provisioning
     */
    private static final String ACTION_NFC_PROVISIONING_FINISHED =
            "com.android.LGSetupWizard.NFC_PROVISIONING_FINISHED";    

    /**
     * Forwards to the stored next-page intent, with a result code chosen by the action this
     * activity was started with, then closes. SetupNextIntent.sNextIntent must already be set, and
     * the extras are copied onto that same intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "[onCreate] AFWProvisioningLinker");

        // 1. 저장된 다음 화면의 Intent를 받아온다.
        Intent destIntent = SetupNextIntent.sNextIntent;

        // 2. 인텐트 엑스트라를 채운다.
        SetupNextIntent.copyWizardManagerExtras(destIntent, destIntent);

        // 3. 받은 액션 얻기
        String receivedAction = getIntent().getAction();

        // 4. 해당 액션에 따라 다른 결과값을 put한다.
        if (ACTION_QR_CODE_PROVISIONING.equals(receivedAction)){
            // The wizard reads this result code to pick the next page. Here, 101 means QR code
            // provisioning.
            destIntent.putExtra("com.android.setupwizard.ResultCode", RESULT_QR_CODE_PROVISIONING); // Return value : 101
            Log.i(TAG, "[onCreate] Go to QR Code Provisioning");
        } else if (ACTION_NFC_PROVISIONING_FINISHED.equals(receivedAction)){
            destIntent.putExtra("com.android.setupwizard.ResultCode", RESULT_NFC_PROVISIONING_FINISHED); // Return value : 107
            Log.i(TAG, "[onCreate] Go to NFC Provisioning finished page");
        } else{
            // An unknown action still starts the next intent, just without a result code.
            Log.e(TAG, "[onCreate] Error : No such page");
        }

        // 5. 다음 액티비티로 넘어간다.
        startActivity(destIntent);

        // 6. 현재 액티비티를 종료한다.
        finish();
    }
}
