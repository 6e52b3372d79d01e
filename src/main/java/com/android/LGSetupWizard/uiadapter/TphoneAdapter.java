/*
 * Runs an agreement screen from the com.lge.LGSetupView package for this step. When it returns
 * RESULT_OK, two settings are set to 1 through SettingUtil before moving on. A missing package
 * skips the step at once, and any other result goes back.
 */
package com.android.LGSetupWizard.uiadapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.util.PackageUtil;
import com.android.LGSetupWizard.util.SettingUtil;

public class TphoneAdapter extends BaseAdapter {
    private static final String TAG = "[Setup]" + TphoneAdapter.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PackageUtil.isPackageExist(this, "com.lge.LGSetupView")) {
            Log.e(TAG, "LGSetupView package does not exist!!");
            skip();
            finish();
        } else {
            startActivityForResult(new Intent("com.lge.LGSetupView.START_TPHONE_EULA_AGREE"), REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so every returned result lands here. Only RESULT_OK
        // writes both settings and then advances with goNextPageWithSkip.
        if (resultCode == RESULT_OK) {
            SettingUtil.setTModeEnable(this, 1);
            SettingUtil.setTModeAgreed(this, 1);
            goNextPageWithSkip();
        } else {
            goPreviousPage();
        }
        finish();
    }
}
