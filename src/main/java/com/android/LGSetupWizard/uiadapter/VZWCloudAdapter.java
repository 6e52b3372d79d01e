/*
 * Decides whether the cloud setup step applies and, if so, launches it through an action in the
 * com.lge.LGSetupView package. onCreate reads two stored settings, then doCloudProcess and
 * startCloud each either skip and finish or start the activity. onActivityResult records
 * completion on RESULT_OK, so a later run of this step skips it.
 */
package com.android.LGSetupWizard.uiadapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.util.PackageUtil;
import com.android.LGSetupWizard.util.SettingUtil;
import com.android.LGSetupWizard.util.TargetInfo;

public class VZWCloudAdapter extends BaseAdapter {
    private static final String TAG = "[Setup]" + VZWCloudAdapter.class.getSimpleName();

    /**
     * Both are read in onCreate. mIsSkipCloud is only logged, while mIsCloudComplete decides
     * whether to skip.
     */
    private int mIsSkipCloud = 0;
    private int mIsCloudComplete = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsSkipCloud = SettingUtil.getSkipCloud(this);
        mIsCloudComplete = SettingUtil.getCloudComplete(this);
        Log.d(TAG, "mIsSkipCloud = " + mIsSkipCloud + ", mIsCloudComplete = " + mIsCloudComplete);
        doCloudProcess();
    }

    private void doCloudProcess() {
        // A nonzero completion value makes re-entry skip; it is set to 1 after an accepted result
        // below. Tablets and secondary users skip in every case.
        if (TargetInfo.isTablet() || SettingUtil.isSecondUser() || mIsCloudComplete != 0) {
            skip();
            finish();
        } else {
            startCloud();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "[onActivityResult] requestCode = " + requestCode + ", resultCode = " + resultCode);

        if (REQUEST_CODE == requestCode) {
            if (RESULT_OK == resultCode) {
                SettingUtil.setCloudComplete(this, 1);
                goNextPage();
            } else if (RESULT_FIRST_USER == resultCode) {  // Skip
                skip();
            } else {
                goPreviousPage();
            }
        }
        // Finishes for every request code, so a mismatched code closes the screen with no
        // navigation.
        finish();
    }

    private void startCloud() {
        if (!PackageUtil.isPackageExist(this, "com.lge.LGSetupView")) {
            Log.e(TAG, "LGSetupView package does not exist!!");
            skip();
            finish();
        } else {
            Intent intent = new Intent("com.lge.LGSetupView.START_VZW_CLOUD");
            intent.putExtra("SummaryMode", false);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
