/*
 * Acts as a pass-through screen: it saves the intent that started it as the setup finish intent,
 * fires an implicit intent whose action depends on the operator, and then closes right away. VZW
 * gets its own skip action, and every other operator value gets the generic one.
 */
package com.android.LGSetupWizard.wizard_script_linker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.data.SetupNextIntent;
import com.android.LGSetupWizard.util.TargetInfo;

public class PostProvisioningLinker extends Activity {

    private static final String TAG = "[Setup]" + PostProvisioningLinker.class.getSimpleName();

    private static final String ACTION_SKIP_VZW_PRE_SETUP = "com.android.LGSetupWizard.SKIP_VZW_PRE_SETUP";
    private static final String ACTION_SKIP_PRE_SETUP = "com.android.LGSetupWizard.SKIP_PRE_SETUP";

    protected String mReceivedAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "[onCreate] PostProvisioningLinker");
        SetupNextIntent.setFinishIntent(getIntent());

        Intent newIntent;
        // Calling equals on the constant keeps a null operator from throwing, so a null operator
        // takes the else branch.
        if("VZW".equals(TargetInfo.sOperator)){
            newIntent = new Intent();
            newIntent.setAction(ACTION_SKIP_VZW_PRE_SETUP);
            startActivity(newIntent);
        }else{
            newIntent = new Intent();
            newIntent.setAction(ACTION_SKIP_PRE_SETUP);
            startActivity(newIntent);
        }
        // Finishing right after the launch keeps this linker off the back stack.
        finish();
    }

}
