/*
 * Launches the explicit TMUS_CIQ_COMPONENT activity in TMUS_CIQ_PACKAGE for result when that
 * package is installed. Otherwise it skips the step according to the incoming direction. Whatever
 * the launched screen returns, setup then continues forward: TMO targets use condition "2",
 * devices with smart forward support use "1", and all others use the default "0".
 */
package com.android.LGSetupWizard.uiadapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.PackageUtil;
import com.android.LGSetupWizard.util.TargetInfo;

public class CIQAdapter extends BaseAdapter {
    private static final String TAG = "[Setup]" + CIQAdapter.class.getSimpleName();

    private static final String TMUS_CIQ_PACKAGE = "com.tmobile.pr.mytmobile";
    private static final String TMUS_CIQ_ACTION = "com.carrieriq.tmobile.OOBE";
    private static final String TMUS_CIQ_COMPONENT = "com.tmobile.pr.mytmobile.iqtoggle.ui.IQToggleActivity";

    private static final String GOTO_SMARTFOWARD = "1";
    private static final String GOTO_HOME_SELECT = "2";

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.d(TAG, "[onCreate]");
        // A missing package skips the step, following the "direction" extra handled by
        // BaseAdapter.skip, and closes it without launching anything.
        if (!PackageUtil.isPackageExist(this, TMUS_CIQ_PACKAGE)) {
            Log.e(TAG, "CIQ package does not exist!!");
            skip();
            finish();
        } else {
            startCIQ();
        }
    }

    /**
     * Does not call BaseAdapter's handler, so the result code is ignored and a REQUEST_CODE result
     * always goes forward. Other request codes neither navigate nor finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,
                "[onActivityResult] requestCode = " + requestCode
                        + ", resultCode = " + resultCode);
        if (REQUEST_CODE == requestCode) {
            if ("TMO".equalsIgnoreCase(TargetInfo.sOperator)) {
                goNextPage(GOTO_HOME_SELECT);
            } else if (CommonUtil.isSmartForwardSupported(this)) {
                goNextPage(GOTO_SMARTFOWARD);
            } else {
                goNextPage();
            }
            finish();
        }
    }

    private void startCIQ() {
        Log.i(TAG, "[startCIQ]");
        Intent intent = new Intent(TMUS_CIQ_ACTION);
        // Both the action and an explicit class are set, so only this exact component is started.
        intent.setClassName(TMUS_CIQ_PACKAGE, TMUS_CIQ_COMPONENT);
        intent.putExtra("forbidBackKey", true);
        startActivityForResult(intent, REQUEST_CODE);
    }

}
