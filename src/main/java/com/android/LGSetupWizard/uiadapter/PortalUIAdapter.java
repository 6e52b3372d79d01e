/*
 * Starts one of two portal screens in the com.lge.LGSetupView package and turns its result into
 * wizard navigation. onCreate records in a static flag which portal it started. Both portals share
 * BaseAdapter's REQUEST_CODE, so onActivityResult relies on that flag to tell them apart. A
 * captive-portal success chooses Google setup, no Wi-Fi or the email list from VZW network and FRP
 * state. A BB-portal success goes to the default next page, and any non-OK result goes back.
 */
package com.android.LGSetupWizard.uiadapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.util.NetworkUtil;
import com.android.LGSetupWizard.util.PackageUtil;

public class PortalUIAdapter extends BaseAdapter {

    private static final String TAG = "[Setup]" + PortalUIAdapter.class.getSimpleName();

    private static final String ACTION_CAPTIVE_PORTAL = "com.lge.LGSetupView.START_VZW_CAPTIVE_PORTAL";
    private static final String ACTION_BB_PORTAL = "com.lge.LGSetupView.START_VZW_BB_PORTAL";

    /**
     * Static, so its value carries across instances of this activity; onCreate sets it before each
     * portal launch.
     */
    private static boolean sIsCaptivePortalMode = false;

    /**
     * Branch ids used only after a successful captive portal.
     */
    private static final class CaptivePortal {
        private static final String GOTO_GOOGLE_SUW = "0";
        private static final String GOTO_NOWIFI = "1";
        private static final String GOTO_EMAIL_LIST = "2";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "[onCreate]");

        if ("com.android.LGSetupWizard.START_CAPTIVE_PORTAL".equals(mReceivedAction)) {
            sIsCaptivePortalMode = true;
            startCaptivePortal();
        } else if ("com.android.LGSetupWizard.START_BB_PORTAL".equals(mReceivedAction)) {
            sIsCaptivePortalMode = false;
            startBBPortal();
        } else {
            goNextPage();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "[onActivityResult] requestCode = " + requestCode + ", resultCode = "
                + resultCode);

        if (REQUEST_CODE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // For example, with a VZW network and FRP required the result is email list "2";
                // without FRP it is Google setup "0"; with no VZW network it is no Wi-Fi "1".
                if (sIsCaptivePortalMode) {
                    if (NetworkUtil.isVZWNetworkAvailable(this)) {
                        if (mSetupData.getFrpRequired()) {
                            goNextPageWithSkip(CaptivePortal.GOTO_EMAIL_LIST);
                        } else {
                            goNextPageWithSkip(CaptivePortal.GOTO_GOOGLE_SUW);
                        }
                    } else {
                        goNextPageWithSkip(CaptivePortal.GOTO_NOWIFI);
                    }
                } else {
                    goNextPage();
                }
            } else {
                goPreviousPage();
            }
        }

        // Finishes for any request code, not only REQUEST_CODE.
        finish();
    }

    private void startCaptivePortal() {
        Log.d(TAG, "[startCaptivePortal]");
        // Both portals need the same package; if it is absent the page is skipped.
        if (!PackageUtil.isPackageExist(this, "com.lge.LGSetupView")) {
            Log.e(TAG, "LGSetupView package does not exist!!");
            skip();
            finish();
        } else {
            startActivityForResult(new Intent(ACTION_CAPTIVE_PORTAL), REQUEST_CODE);
        }
    }

    private void startBBPortal() {
        Log.d(TAG, "[startBBPortal]");
        if (!PackageUtil.isPackageExist(this, "com.lge.LGSetupView")) {
            Log.e(TAG, "LGSetupView package does not exist!!");
            skip();
            finish();
        } else {
            startActivityForResult(new Intent(ACTION_BB_PORTAL), REQUEST_CODE);
        }
    }
}
