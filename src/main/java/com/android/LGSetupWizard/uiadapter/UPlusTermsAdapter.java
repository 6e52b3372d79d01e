/*
 * Starts a fixed activity in LGUP_PHILO_PACKAGE by explicit component for one setup step and
 * leaves navigation to its result. If the package is absent, onCreate skips the step and finishes,
 * so no result arrives. Otherwise onActivityResult chooses back or next and always finishes the
 * screen.
 */
package com.android.LGSetupWizard.uiadapter;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.util.PackageUtil;

public class UPlusTermsAdapter extends BaseAdapter {
    private static final String TAG = "[Setup]" + UPlusTermsAdapter.class.getSimpleName();

    private static final String LGUP_PHILO_PACKAGE = "com.cnas.service";
    private static final String LGUP_PHILO_MAINACTIVITY = "com.cnas.service.activity.CNasDummyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PackageUtil.isPackageExist(this, LGUP_PHILO_PACKAGE)) {
            Log.e(TAG, "UPlus Terms package does not exist!!");
            skip();
            finish();
        } else {
            // An explicit ComponentName targets the activity directly, with no action-based
            // resolution. The log after startActivityForResult records that the launch was
            // requested, not that the screen completed.
            ComponentName philo_cmp = new ComponentName(
                    LGUP_PHILO_PACKAGE, LGUP_PHILO_MAINACTIVITY);
            Intent philo_intent = new Intent();
            philo_intent.setComponent(philo_cmp);
            startActivityForResult(philo_intent, REQUEST_CODE);
            Log.i(TAG, "Start UPlus Terms");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "[onActivityResult] requestCode = " + requestCode + ", resultCode = " + resultCode);
        // RESULT_CANCELED goes back. Every other code, RESULT_OK or a custom value, advances.
        // The request code is not checked.
        if (RESULT_CANCELED == resultCode) {
            goPreviousPage();
        } else {
            goNextPage();
        }
        finish();
    }

}
