/*
 * Starts the email account setup screen for the wizard and routes on its result. onCreate launches
 * the email setup action for a result only when a receiver exists and the received action is
 * CALL_EMAILLIST, passing the FRP-required flag. With no receiver the page is skipped.
 * onActivityResult then goes forward, to Wi-Fi, or back.
 */
package com.android.LGSetupWizard.uiadapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.PackageUtil;

public class EmailListAdapter extends BaseAdapter {

    private static final String GOTO_READY_TO_GO = "2";
    private static final String GOTO_SECURITY_AND_PRIVACY = "0";
    private static final String GOTO_WIFI = "1";
    private static final String TAG = "[Setup]" + EmailListAdapter.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startEmail();
    }

    private void startEmail() {
        Intent emailSetupIntent = new Intent("com.lge.intent.action.EMAIL_SETUP_WIZARD_ACCOUNT");
        if (!PackageUtil.isIntentReceiverExist(this, emailSetupIntent)) {
            Log.e(TAG, "EMAIL_SETUP_WIZARD_ACCOUNT is NOT EXIST!!");
            skip();
            finish();
        } else {
            if ("com.android.LGSetupWizard.CALL_EMAILLIST".equals(mReceivedAction)) {
                Log.v(TAG, "CALL_EMAILLIST");
                // UntrustedFR carries the FRP-required flag into the email setup screen.
                emailSetupIntent.putExtra("UntrustedFR", mSetupData.getFrpRequired());
                emailSetupIntent.putExtra("SetupWizard", "LGSetupWizard");
                startActivityForResult(emailSetupIntent, REQUEST_CODE);
            } else {
                Log.e(TAG, "Received action is not available~ returned!");
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "[onActivityResult] requestCode = " + requestCode + ", resultCode = " + resultCode);
        // The finish() below runs for every request code, not just REQUEST_CODE.
        if (REQUEST_CODE == requestCode) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the forward key depends on the model: key "0" when
                // isSecurityAndPrivacySupported holds, key "2" otherwise.
                if (isSecurityAndPrivacySupported()) {
                    goNextPage(GOTO_SECURITY_AND_PRIVACY);
                } else {
                    goNextPage(GOTO_READY_TO_GO);
                }

            } else if (resultCode == RESULT_FIRST_USER) {
                mSetupData.setWifiPopupMode(true);
                goNextPage(GOTO_WIFI);
            } else {
                goPreviousPage();
            }
        }
        finish();
    }

    /**
     * True only on a non-prepay model that has the named security package installed; a prepay
     * model gets false without the package check.
     */
    private boolean isSecurityAndPrivacySupported() {
        if (!CommonUtil.isPrepayModel(this)) {
            if (PackageUtil.isPackageExist(this, "com.securityandprivacy.android.verizon.vms")) {
                return true;
            }
        }
        return false;
    }
}
