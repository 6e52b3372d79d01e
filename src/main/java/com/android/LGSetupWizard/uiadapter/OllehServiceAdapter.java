/*
 * Runs two "com.kt" companion screens inside the wizard and maps their results to wizard
 * navigation. The received action chooses whether the welcome or the terms screen is started for a
 * result; any other action moves straight to the next page. If the target package is missing, the
 * page is skipped. onActivityResult uses the request code to tell which screen returned, then
 * finishes after handling it.
 */
package com.android.LGSetupWizard.uiadapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.util.PackageUtil;
import com.android.LGSetupWizard.util.SettingUtil;

public class OllehServiceAdapter extends BaseAdapter {

    private static final String TAG = "[Setup]" + OllehServiceAdapter.class.getSimpleName();

    /**
     * Request codes that let onActivityResult tell the welcome result from the terms result.
     */
    private static final int REQUEST_OLLEH_WELCOME = 10000;
    private static final int REQUEST_OLLEH_TERMSOFCONDITIONS = 10001;

    private static final String PACKAGE_OLLEH_WELCOME = "com.kt.welcomelogin";
    private static final String PACKAGE_OLLEH_TERMSOFCONDITIONS = "com.kt.contacts";

    /**
     * Extra result codes the terms screen may return besides OK and CANCELED; each stores the
     * Olleh mode setting before skipping.
     */
    private static final int AGREED_PRESSED = 7;
    private static final int SKIP_PRESSED = 11;

    private static final String GOTO_EXIT = "0";
    private static final String GOTO_PHONE_MODE_SELECTION = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "[onCreate]");

        if("com.android.LGSetupWizard.START_OLLEH_WELCOME".equals(mReceivedAction)) {
            startOllehWelcome();
        } else if ("com.android.LGSetupWizard.SHOW_OLLEH_TERMS_OF_CONDITIONS".equals(mReceivedAction)) {
            showOllehTermsOfConditions();
        } else {
            goNextPage();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "[onActivityResult] requestCode : " + requestCode + ", resultCode : " + resultCode);

        switch(requestCode) {
        case REQUEST_OLLEH_WELCOME :
            if(resultCode == Activity.RESULT_CANCELED) {
                goPreviousPage();
            } else {
                // After the welcome screen, a missing terms package sends the flow to exit "0"
                // instead of phone mode selection "1".
                if (!PackageUtil.isPackageExist(this, PACKAGE_OLLEH_TERMSOFCONDITIONS)) {
                    goNextPage(GOTO_EXIT);
                } else {
                    goNextPage(GOTO_PHONE_MODE_SELECTION);
                }
            }
            finish();
            break;

        case REQUEST_OLLEH_TERMSOFCONDITIONS :
            // For example, 7 writes 1 to the Olleh mode setting and skips, and 11 writes 0 and
            // skips. OK goes on with skip, and any other code navigates nowhere but still
            // finishes.
            switch(resultCode) {
            case Activity.RESULT_CANCELED:
                goPreviousPage();
                break;
            case Activity.RESULT_OK:
                goNextPageWithSkip();
                break;
            case SKIP_PRESSED:
                SettingUtil.setOllehModeEnable(getApplicationContext(), 0);
                skip();
                break;
            case AGREED_PRESSED:
                SettingUtil.setOllehModeEnable(getApplicationContext(), 1);
                skip();
                break;
            }

            finish();
            break;
        }
    }

    private void startOllehWelcome() {
        // The component is named explicitly; a missing package skips this page instead of starting
        // an activity that cannot be found.
        if (!PackageUtil.isPackageExist(this, PACKAGE_OLLEH_WELCOME)) {
            Log.e(TAG, "[startOllehWelcome]package is not exist!");
            skip();
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClassName(PACKAGE_OLLEH_WELCOME, "com.kt.welcomelogin.WLogin_Start");
            startActivityForResult(intent, REQUEST_OLLEH_WELCOME);
            Log.i(TAG, "[startOllehWelcome]");
        }
    }

    private void showOllehTermsOfConditions() {
        if (!PackageUtil.isPackageExist(this, PACKAGE_OLLEH_TERMSOFCONDITIONS)) {
            Log.e(TAG, "[showOllehTermsOfConditions]package is not exist!");
            skip();
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClassName(PACKAGE_OLLEH_TERMSOFCONDITIONS, "com.kt.contacts.OllehContacts_Start");
            startActivityForResult(intent, REQUEST_OLLEH_TERMSOFCONDITIONS);
            Log.i(TAG, "[showOllehTermsOfConditions]");
        }
    }
}
