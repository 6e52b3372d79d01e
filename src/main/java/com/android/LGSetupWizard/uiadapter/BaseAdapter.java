/*
 * Base activity for setup steps that hand off to another screen. onCreate caches the shared data
 * singletons and the launching intent, shows an indeterminate progress spinner and starts tracking
 * SIM state changes. Navigation is done by starting activities with the LGSetupWizard actions
 * NEXT, NEXT_SKIP, BACK or FINISH, with an optional "condition" extra. Subclasses launch their
 * target with REQUEST_CODE, and onActivityResult turns RESULT_OK into the next page and any other
 * result into the previous one. Back presses go to the previous page. A step closes on resume once
 * CommonUtil.isVZWProvisioned returns true.
 */
package com.android.LGSetupWizard.uiadapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.control.ISetupDirection;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.data.SetupVZWSIMData;
import com.android.LGSetupWizard.data.SharedPreferenceData;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.SimInfo;

public class BaseAdapter extends Activity implements ISetupDirection {
    private static final String TAG = "[Setup]" + BaseAdapter.class.getSimpleName();
    /**
     * Default "condition" value sent when no specific result code is given.
     */
    protected static final String GOTO_NEXT = "0";
    /**
     * Only results carrying this request code are turned into navigation by onActivityResult, so
     * subclasses must launch with it.
     */
    protected static final int REQUEST_CODE = 10000;

    protected String mReceivedAction;
    protected Intent mReceivedIntent;
    private BroadcastReceiver mSimStateReceiver = null;

    protected SetupData mSetupData;
    protected SetupVZWSIMData mVZWSIMData;
    protected SharedPreferenceData mSharedPref;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mSetupData = SetupData.getInstance();
        mVZWSIMData = SetupVZWSIMData.getInstance();
        mSharedPref = SharedPreferenceData.getInstance(getApplicationContext());
        mReceivedIntent = getIntent();
        if (mReceivedIntent != null) {
            mReceivedAction = mReceivedIntent.getAction();
        }

        // requestWindowFeature has to be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(true);

        setContentView(R.layout.activity_base);
        registerSimStateReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setProgressBarIndeterminateVisibility(false);
        unregisterReceiver();
    }

    @Override
    public void onBackPressed() {
        goPreviousPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG,
                "[onActivityResult] requestCode = " + requestCode
                        + ", resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // For example, RESULT_OK (-1) from the launched screen leads to goNextPage("0"), and
        // RESULT_CANCELED (0) leads to goPreviousPage.
        if (REQUEST_CODE == requestCode) {
            if (resultCode == RESULT_OK) {
                goNextPage();
            } else {
                goPreviousPage();
            }
        }
        // Runs for every request code, including ones that did not match REQUEST_CODE.
        finish();
    }

    @Override
    public void skip() {
        // With no launching intent the step moves forward. With an intent, only a "direction"
        // extra equal to "forward" moves forward; a missing or other value, such as "backward",
        // goes to the previous page.
        boolean forward = true;
        if (mReceivedIntent != null) {
            forward = "forward".equals(mReceivedIntent.getStringExtra("direction"));
        }
        if (forward) {
            goNextPage();
        } else {
            goPreviousPage();
        }
    }

    @Override
    public void skip(final String resultCode) {
    }

    @Override
    public void goNextPage() {
        goNextPage(GOTO_NEXT);
    }

    @Override
    public void goNextPage(final String resultCode) {
        // If no activity handles the NEXT action, the error is only logged and no navigation
        // happens.
        Intent intent = new Intent("com.android.LGSetupWizard.NEXT");
        intent.putExtra("condition", resultCode);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void goNextPageWithSkip() {
        goNextPageWithSkip(GOTO_NEXT);
    }

    @Override
    public void goNextPageWithSkip(final String resultCode) {
        // Unlike goNextPage, an ActivityNotFoundException here is not caught and reaches the
        // caller.
        Intent intent = new Intent("com.android.LGSetupWizard.NEXT_SKIP");
        intent.putExtra("condition", resultCode);
        startActivity(intent);
    }

    @Override
    public void goPreviousPage() {
        startActivity(new Intent("com.android.LGSetupWizard.BACK"));
    }

    @Override
    public void goFinishPage() {
        startActivity(new Intent("com.android.LGSetupWizard.FINISH"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CommonUtil.isVZWProvisioned(this)) {
            Log.i(TAG, "[onResume] provisioned finish");
            finish();
        }
    }

    /**
     * The receiver is created only once. Each SIM_STATE_CHANGED broadcast is converted by
     * SimInfo.convertSimState and stored in the SetupData instance while this activity is alive.
     */
    private void registerSimStateReceiver() {
        if (mSimStateReceiver == null) {
            mSimStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                        mSetupData.setSimState(SimInfo.convertSimState(intent));
                    }
                }
            };

            // register SIM State
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
            registerReceiver(mSimStateReceiver, iFilter);
        }
    }

    private void unregisterReceiver() {
        if (mSimStateReceiver != null) {
            unregisterReceiver(mSimStateReceiver);
            mSimStateReceiver = null;
        }
    }
}
