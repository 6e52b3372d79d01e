/*
 * Forwards the setup wizard to its next step and closes at once, choosing the result code from
 * device-owner state. It copies the wizard manager extras from the incoming intent onto a
 * com.android.wizard.NEXT intent and starts that intent for a result. The code is RESULT_OK unless
 * the device has an owner and some receiver handles the SB waiting action, in which case it is
 * 101.
 */
package com.android.LGSetupWizard.uiadapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.data.SetupNextIntent;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.PackageUtil;

public class DOCheckerAdapter extends Activity {
    private static final int RESULT_SB_WAITING_ACTIVITY = 101;
    private Intent srcIntent;
    private static final String TAG = "[Setup]" + DOCheckerAdapter.class.getSimpleName();
    protected static final int REQUEST_CODE = 10000;
    private static final String SB_WAITING_ACTION = "com.lge.appbox.action.ACTION_SB_WAITING_ACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "DOCheckerAdapter onCreate");
        srcIntent = getIntent();

        Intent nextIntent = new Intent("com.android.wizard.NEXT");
        SetupNextIntent.copyWizardManagerExtras(srcIntent, nextIntent);

        final Intent sbWaitingIntent = new Intent(SB_WAITING_ACTION);

        // Both conditions must hold for 101: a device owner with no receiver for the waiting
        // action still gets RESULT_OK, and so does a device that has the receiver but no owner.
        if (!CommonUtil.hasDeviceOwner(this) || !PackageUtil.isIntentReceiverExist(this, sbWaitingIntent)) {
            nextIntent.putExtra("com.android.setupwizard.ResultCode", Activity.RESULT_OK);
            startActivityForResult(nextIntent, REQUEST_CODE);
        } else {
            nextIntent.putExtra("com.android.setupwizard.ResultCode", RESULT_SB_WAITING_ACTIVITY);
            startActivityForResult(nextIntent, REQUEST_CODE);
        }
        finish();
    }
}
