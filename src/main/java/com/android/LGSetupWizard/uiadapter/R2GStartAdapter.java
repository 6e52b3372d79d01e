/*
 * Starts the R2G_POST_OEM activity when R2G_PACKAGE is installed and moves to the next page when
 * it returns; without the package the page is skipped.
 */
package com.android.LGSetupWizard.uiadapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.util.PackageUtil;

public class R2GStartAdapter extends BaseAdapter {

    private static final String TAG = "[Setup]" + R2GStartAdapter.class.getSimpleName();
    private static final String R2G_PACKAGE = "com.synchronoss.dcs.att.r2g";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!PackageUtil.isPackageExist(this, R2G_PACKAGE)) {
            Log.e(TAG, "R2G package does not exist!!");
            skip();
            finish();
        } else {
            startR2G();
        }
    }

    private void startR2G() {
        Intent intent = new Intent();
        intent.setAction("com.synchronoss.dcs.r2g.R2G_POST_OEM");
        // The activity is resolved by action alone; the only guard is the package check in
        // onCreate.
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "[onActivityResult] requestCode = " + requestCode + ", resultCode = " + resultCode);

        // Any result code, including a cancel, leads to the default next page.
        if (REQUEST_CODE == requestCode) {
            goNextPage();
            finish();
        }
    }
}
