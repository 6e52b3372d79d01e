package com.android.LGSetupWizard.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.LGSetupWizard.data.SetupNextIntent;

/**
 * Starts one subactivity for result when created and hands its result to onSubactivityResult,
 * which passes it on to the wizard as the step's result code.
 */
public abstract class SubactivityWrapper extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            onStartSubactivity();
        }
    }

    protected abstract void onStartSubactivity();

    protected void startSubactivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onSubactivityResult(requestCode, resultCode, data);
    }

    protected void onSubactivityResult(int requestCode, int resultCode, Intent data) {
        Intent nextIntent = new Intent("com.android.wizard.NEXT");
        SetupNextIntent.copyWizardManagerExtras(getIntent(), nextIntent);
        nextIntent.putExtra("com.android.setupwizard.ResultCode", resultCode);
        startActivity(nextIntent);
    }
}
