/*
 * Hands setup off to an external flow through the shared finish intent when
 * CommonUtil.isAmazonSupported is true, and otherwise continues with exit code "0". The launch
 * uses startActivityForResult with the inherited REQUEST_CODE. That way, BaseAdapter's result
 * handling moves forward on RESULT_OK or back on any other result, then finishes.
 */
package com.android.LGSetupWizard.uiadapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.data.SetupNextIntent;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.PackageUtil;

public class AmazonAdapter extends BaseAdapter {
    private static final String TAG = "[Setup]" + AmazonAdapter.class.getSimpleName();
    private static final int RESULT_AMAZON_FLOW = 101;
    private static final String GO_TO_EXIT = "0";

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (CommonUtil.isAmazonSupported()) {
            goToAmazonFlow();
        } else {
            Log.i(TAG, "Amazon does not supported");
            goNextPage(GO_TO_EXIT);
            finish();
        }
    }

    private void goToAmazonFlow() {
        Log.i(TAG, "[goToAmazonFlow]");
        // sFinishIntent is a shared static. The ResultCode extra of 101 is written onto that same
        // object, so it remains on it after this call.
        if (SetupNextIntent.sFinishIntent != null) {
            Intent intent = SetupNextIntent.sFinishIntent;
            intent.putExtra("com.android.setupwizard.ResultCode", RESULT_AMAZON_FLOW);
            // Checks that some activity resolves the intent before launching it; if none does,
            // setup continues with the exit code and this step closes.
            if (PackageUtil.isIntentReceiverExist(this, intent)) {
                Log.d(TAG, "[goToAmazonFlow] Call Amazon OOBE via wizard_script");
                startActivityForResult(intent, REQUEST_CODE);
            } else {
                Log.e(TAG, "[goToAmazonFlow] Intent Receiver doesn't exist");
                goNextPage(GO_TO_EXIT);
                finish();
            }
        } else {
            Log.w(TAG, "sFinishIntent is null, go to Exit");
            goNextPage(GO_TO_EXIT);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,
                "[onActivityResult] requestCode = " + requestCode
                        + ", resultCode = " + resultCode);
        // Delegates to BaseAdapter, which routes REQUEST_CODE results and then finishes.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
