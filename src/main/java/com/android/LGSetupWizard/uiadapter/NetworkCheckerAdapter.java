/*
 * Sends the wizard on to its next step with a result code chosen from operator, FRP and network
 * state, then finishes at once. onCreate builds a com.android.wizard.NEXT intent carrying the
 * wizard-manager extras of the launching intent and passes it to one of three flow methods. Each
 * method sets the com.android.setupwizard.ResultCode extra and starts the intent. Unlike the other
 * adapters, this class extends Activity directly and reads SetupData itself.
 */
package com.android.LGSetupWizard.uiadapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.data.SetupNextIntent;
import com.android.LGSetupWizard.util.NetworkUtil;
import com.android.LGSetupWizard.util.TargetInfo;

public class NetworkCheckerAdapter extends Activity {

    private static final String TAG = "[Setup]" + NetworkCheckerAdapter.class.getSimpleName();

    /**
     * These codes differ from GoogleSUWAdapter's: no-account setup is 1 here, not 102.
     */
    private static final int RESULT_NO_ACCOUNT_SETUP = 1;       // No Account Setup
    private static final int RESULT_NETWORK_SETTING = 101;       // Network Setting
    protected static final int REQUEST_CODE = 10000;

    private Intent srcIntent;
    protected SetupData mSetupData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "[onCreate] NetworkCheckerAdapter");

        mSetupData = SetupData.getInstance();

        srcIntent = getIntent();
        Intent intent = new Intent("com.android.wizard.NEXT");
        // The NEXT intent is built with the copied extras before branching, so every flow sends
        // the same base intent.
        SetupNextIntent.copyWizardManagerExtras(srcIntent, intent);

        if ("VZW".equals(TargetInfo.sOperator)) {
            doVZWFlow(intent);
        } else if ("TMO".equals(TargetInfo.sOperator) || "MPCS".equals(TargetInfo.sOperator)) {
            doGoogleWiFiFlow(intent);
        } else {
            doCommonFlow(intent);
        }

        finish();
    }

    private void doVZWFlow(Intent intent) {
        // For "VZW": FRP required gives 101 (network settings), no VZW network gives 1, otherwise
        // RESULT_OK. RESULT_OK is the only VZW case started for a result.
        if (mSetupData.getFrpRequired()) {
            intent.putExtra("com.android.setupwizard.ResultCode", RESULT_NETWORK_SETTING);  // Show Network Setting
            startActivity(intent);
        } else if (!NetworkUtil.isVZWNetworkAvailable(this)) {
            intent.putExtra("com.android.setupwizard.ResultCode", RESULT_NO_ACCOUNT_SETUP); // Skip Google Account Setup
            startActivity(intent);
        } else {
            intent.putExtra("com.android.setupwizard.ResultCode", Activity.RESULT_OK);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    private void doGoogleWiFiFlow(Intent intent) {
        // "TMO" and "MPCS" always get 101, whatever the FRP or connectivity state.
        intent.putExtra("com.android.setupwizard.ResultCode", RESULT_NETWORK_SETTING);
        startActivity(intent);
    }

    private void doCommonFlow(Intent intent) {
        // Disconnected devices get 1 through startActivity; connected ones get RESULT_OK through
        // startActivityForResult.
        if (!NetworkUtil.isNetworkConnected(this)) {
            intent.putExtra("com.android.setupwizard.ResultCode", RESULT_NO_ACCOUNT_SETUP);

            startActivity(intent);
        } else {
            intent.putExtra("com.android.setupwizard.ResultCode", Activity.RESULT_OK);

            startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
