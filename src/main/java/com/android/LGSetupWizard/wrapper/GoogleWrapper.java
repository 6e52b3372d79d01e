/*
 * Launches the Play Store's app selection screen as a setup subactivity and closes this wrapper
 * when that screen returns the skip code. The installed version code of com.android.vending
 * decides the target class, because older builds keep the activity under a different package path.
 */
package com.android.LGSetupWizard.wrapper;

import android.content.Intent;
import android.util.Log;

import com.android.LGSetupWizard.util.PackageUtil;

public class GoogleWrapper extends SubactivityWrapper {

    private static final String APP_DOWNLOAD_CLASS_OLD = "com.google.android.finsky.setup.VpaSelectionActivity";
    private static final String APP_DOWNLOAD_CLASS = "com.google.android.finsky.setupui.VpaSelectionActivity";

    static final String TAG = "[Setup]" + GoogleWrapper.class.getSimpleName();

    /**
     * These are the request and result codes for the subactivity; RESULT_NOT_OPTED_IN works out to
     * 102.
     */
    public interface OpaSubactivity {
        int REQUEST_CODE = 1;

        int RESULT_OPTED_IN = 101;
        int RESULT_NOT_OPTED_IN = RESULT_OPTED_IN + 1;
    }
    @Override
    protected void onStartSubactivity() {
        Intent intent = new Intent();

        // Versions below 80881200 use the old class path, so for example 80881199 selects
        // APP_DOWNLOAD_CLASS_OLD.
        boolean isOldGPlay =
                PackageUtil.getPackageVersionCode(this, "com.android.vending") < 80881200;
        intent.setClassName("com.android.vending",
                isOldGPlay ? APP_DOWNLOAD_CLASS_OLD : APP_DOWNLOAD_CLASS);

        intent.putExtra("useImmersiveMode", true);
        startSubactivity(intent, OpaSubactivity.REQUEST_CODE);
    }

    @Override
    protected void onSubactivityResult(int requestCode, int resultCode, Intent data) {
        super.onSubactivityResult(requestCode, resultCode, data);
        Log.d(TAG,"[onSubactivityResult] requestCode = " + requestCode + ", resultCode = " + resultCode);
        Log.d(TAG,"[onSubactivityResult] ResultCodes.RESULT_SKIP = 1");

        if (data != null) {
            Log.i(TAG, "[onSubactivityResult] intent  = " + data.toString());
        }

        // 1 is the skip result code
        if(resultCode == RESULT_FIRST_USER){
            // Only the skip code finishes here, so any other result code leaves this activity
            // running after the superclass call.
            finish();
        }
    }

}
