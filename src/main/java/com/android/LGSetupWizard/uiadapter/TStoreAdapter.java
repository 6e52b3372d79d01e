/*
 * Hands one setup step to an activity in TSTORE_PACKAGE and turns its result into wizard
 * navigation. onCreate either launches it or skips and finishes at once. onActivityResult maps the
 * returned code to next, skip, back, or skip plus a flag saved in mSetupData that stops later
 * launches, and then finishes.
 */
package com.android.LGSetupWizard.uiadapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.util.PackageUtil;

public class TStoreAdapter extends BaseAdapter {
    private static final String TAG = "[Setup]" + TStoreAdapter.class.getSimpleName();

    private static final String TSTORE_PACKAGE = "com.skp.tstore.startup";
    /**
     * Custom result codes from the launched activity. Only these two and RESULT_OK avoid the back
     * branch in onActivityResult.
     */
    private static final int RESULT_NEVER_SHOWN_AGAIN = 1010;
    private static final int RESULT_SKIP = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launches only if the package is installed and the skip flag in mSetupData is unset. If
        // either check fails, this step is skipped and the screen closes.
        if (PackageUtil.isPackageExist(this, TSTORE_PACKAGE) && !mSetupData.getTstoreSkip()) {
            startTStoreService();
        } else {
            Log.e(TAG, "TStore package does not exist!!");
            skip();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "[onActivityResult] requestCode = " + requestCode + ", resultCode = " + resultCode);

        if (REQUEST_CODE == requestCode) {
            if (RESULT_OK == resultCode) {  // Next
                goNextPage();
            } else if (RESULT_SKIP == resultCode) { // Skip
                skip();
            } else if (RESULT_NEVER_SHOWN_AGAIN == resultCode) {  // Do not show again
                // The flag is stored before skip(), so the next onCreate takes the else branch
                // without launching.
                mSetupData.setTstoreSkip(true);
                skip();
            } else {    // Back
                goPreviousPage();
            }
        }
        // Runs for every request code. When requestCode is not REQUEST_CODE, the screen closes
        // with no navigation call.
        finish();
    }

    private void startTStoreService() {
        Log.i(TAG, "[startTStoreService]");
        Intent intent = new Intent();
        intent.setClassName(TSTORE_PACKAGE, "com.skp.tstore.startup.MainActivity");
        startActivityForResult(intent, REQUEST_CODE);
    }

}
