/*
 * Serves as the common parent of the setup screens: it fetches the shared setup singletons,
 * watches SIM broadcasts, and moves between pages by starting activities for the implicit NEXT,
 * NEXT_SKIP, BACK and FINISH actions. mCurrentScreenFinished lets each instance send at most one
 * of those navigation intents, so a screen that navigates and then calls finish() cannot trigger a
 * second move. SIM state changes are recorded in SetupData and may schedule a reboot on some
 * operators. They end in simStateCallBack, which subclasses override to react. Both receivers are
 * registered in onCreate and released in onDestroy.
 */
package com.android.LGSetupWizard.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.control.ISetupDirection;
import com.android.LGSetupWizard.data.SetupConstant;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.data.SetupVZWSIMData;
import com.android.LGSetupWizard.data.SharedPreferenceData;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.SimInfo;
import com.android.LGSetupWizard.util.TargetInfo;
import com.android.setupwizardlib.util.SystemBarHelper;

public class BaseActivity extends Activity implements ISetupDirection {
    private static final String TAG = "[Setup]" + BaseActivity.class.getSimpleName();
    /**
     * Only listened for when the operator is "CCT"; see registerColdSimListener.
     */
    private static final String ACTION_COLD_SIM_DETECTED = "com.lge.intent.COLD_SIM_DETECTED";
    protected Context mBaseContext;
    protected SetupData mSetupData;
    protected SetupVZWSIMData mVZWSIMData;
    protected SharedPreferenceData mSharedPref;

    private BroadcastReceiver mSimStateReceiver = null;
    private BroadcastReceiver mColdSimReceiver = null;

    /**
     * The intent that started the screen; skip() reads its "direction" extra.
     */
    protected Intent mReceivedIntent;
    protected String mReceivedAction;
    protected static final int REQUEST_CODE = 10000;

    private Handler mHandler;
    /**
     * Built in onCreate and posted after a delay by recoverySimReboot to reboot the device through
     * CommonUtil.
     */
    private Runnable mSimRecoverRunnable;

    /**
     * Becomes true on the first navigation call and is never reset, so later navigation calls on
     * this instance only log an error.
     */
    private boolean mCurrentScreenFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBaseContext = this.getBaseContext();
        mSetupData = SetupData.getInstance();
        mVZWSIMData = SetupVZWSIMData.getInstance();
        mSharedPref = SharedPreferenceData.getInstance(this.getApplicationContext());
        mReceivedIntent = this.getIntent();
        mSimRecoverRunnable = new Runnable() {
            public void run() {
                Log.i(TAG, "[recoverySimReboot] reboot");
                CommonUtil.simStateChangedReboot();
            }
        };

        if (mReceivedIntent != null) {
            mReceivedAction = mReceivedIntent.getAction();
        }

        // Receivers registered here are released in onDestroy, so they live for the lifetime of
        // this activity instance.
        registerSimStateReceiver();
        registerColdSimListener();
   }

    protected void onResume() {
        super.onResume();

        // provision check
        if (CommonUtil.isVZWProvisioned(this)) {
            // Checked on every resume, so a screen reopened after provisioning closes itself
            // without navigating.
            Log.i(TAG, "[onResume] provisioned finish");
            finish();
        }
    }

    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver();
    }

    /**
     * Sends BACK and then always finishes; if this screen already navigated, the BACK intent is
     * skipped but the activity still closes.
     */
    public void onBackPressed() {
        Log.i(TAG, "Back button clicked");
        goPreviousPage();
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Logs each touch through CommonUtil before normal dispatch; the return value is unchanged.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        CommonUtil.printTouchLog(ev);
        return super.dispatchTouchEvent(ev);
    }

    /*
     * LGSetupWizard direction related Override methods
     */
    @Override
    public void skip() {
        // Only the exact extra value "forward" moves on, so an intent with no "direction" extra or
        // any other value goes back, while a null intent defaults to forward.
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
    public void skip(String condition) {
        boolean forward = true;
        if (mReceivedIntent != null) {
            forward = "forward".equals(mReceivedIntent.getStringExtra("direction"));
        }
        // Same direction rule as skip(), but the condition is only passed on when moving forward;
        // going back drops it.
        if (forward) {
            goNextPage(condition);
        } else {
            goPreviousPage();
        }
    }

    @Override
    public void goNextPage() {
        // "0" is the default condition; screens pass other strings, such as "1", to steer the
        // flow.
        goNextPage("0");
    }

    @Override
    public void goNextPage(String condition) {
        if (mCurrentScreenFinished) {
            Log.e(TAG, "[goNextPage] Current screen already finished");
            return;
        }
        // Set before startActivity so a second call arriving during the switch is rejected.
        mCurrentScreenFinished = true;
        Intent intent = new Intent("com.android.LGSetupWizard.NEXT");
        intent.putExtra("condition", condition);
        startActivity(intent);
    }

    @Override
    public void goNextPageWithSkip() {
        goNextPageWithSkip("0");
    }

    @Override
    public void goNextPageWithSkip(String condition) {
        if (mCurrentScreenFinished) {
            Log.e(TAG, "[goNextPageWithSkip] Current screen already finished");
            return;
        }
        mCurrentScreenFinished = true;
        // Same guard and condition extra as goNextPage, but with the NEXT_SKIP action.
        Intent intent = new Intent("com.android.LGSetupWizard.NEXT_SKIP");
        intent.putExtra("condition", condition);
        startActivity(intent);
    }

    public void goPreviousPage() {
        if (mCurrentScreenFinished) {
            Log.e(TAG, "[goPreviousPage] Current screen already finished");
            return;
        }
        mCurrentScreenFinished = true;
        startActivity(new Intent("com.android.LGSetupWizard.BACK"));
    }

    public void goFinishPage() {
        if (mCurrentScreenFinished) {
            Log.e(TAG, "[goFinishPage] Current screen already finished");
            return;
        }
        mCurrentScreenFinished = true;
        startActivity(new Intent("com.android.LGSetupWizard.FINISH"));
    }

    /*
     * LGSetupWizard window helper methods
     */
    protected void hideActionBar() {
        // getActionBar returns null when the window has no action bar, as with a NoActionBar
        // theme.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    // Hide navigation bar
    protected void hideNavigationBar() {
        SystemBarHelper.hideSystemBars(this.getWindow());
    }

    // Keep the screen on(backlight)
    protected void keepScreenOn() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Allow the screen to turn off again(backlight)
    protected void keepScreenOff() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The null check keeps a second call from registering a duplicate receiver.
     */
    private void registerSimStateReceiver() {
        if (mSimStateReceiver == null) {
            mSimStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                        int state = SimInfo.convertSimState(intent);
                        // The "reason" extra is stored only for SIM_STATE_LOCKED.
                        if (state == SetupConstant.SIM_STATE_LOCKED) {
                            mSetupData.setSimLockReason(intent.getStringExtra("reason"));
                        }
                        // Runs before setSimState so checkSimRecovery compares the new state with
                        // the previously stored one; swapping the two would make the LOADED to
                        // ABSENT check never match.
                        checkSimRecovery(state);

                        mSetupData.setSimState(state);
                        simStateCallBack();
                    }
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
            this.registerReceiver(mSimStateReceiver, iFilter);
        }
    }

    /**
     * Distinct from Context.unregisterReceiver(BroadcastReceiver); nulling each field makes a
     * repeated call do nothing.
     */
    private void unregisterReceiver() {
        if (mSimStateReceiver != null) {
            unregisterReceiver(mSimStateReceiver);
            mSimStateReceiver = null;
            Log.i(TAG, "unregisterReceiver(mSimStateReceiver)");
        }

        if (mColdSimReceiver != null) {
            unregisterReceiver(mColdSimReceiver);
            mColdSimReceiver = null;
            Log.i(TAG, "unregisterReceiver(mColdSimReceiver)");
        }
    }

    /**
     * Empty hook run on each SIM state change after the new state is saved in mSetupData;
     * subclasses override it.
     */
    protected void simStateCallBack() {
    }

    // Reboots when the SIM state changes from SIM_STATE_LOADED to SIM_STATE_ABSENT
    private void checkSimRecovery(int state) {
        // Only the "VZW" and "SPR" operators reboot. For example, a stored LOADED followed by
        // ABSENT schedules the reboot, while ABSENT after ABSENT, or LOADED after anything, does
        // nothing; any other new state only logs.
        if ("VZW".equals(TargetInfo.sOperator) || "SPR".equals(TargetInfo.sOperator)) {
            int saveState = mSetupData.getSimState();
            if (state == SetupConstant.SIM_STATE_LOADED || state == SetupConstant.SIM_STATE_ABSENT) {
                if (saveState == SetupConstant.SIM_STATE_LOADED
                        && state == SetupConstant.SIM_STATE_ABSENT) {
                    recoverySimReboot();
                }
            } else {
                Log.i(TAG, "[checkSimRecovery] start setupwizard & skip");
            }
        } else {
            Log.i(TAG, "[checkSimRecovery] not support sim recover");
        }
    }

    private void recoverySimReboot() {
        Toast.makeText(this, getString(R.string.sp_sim_recovery_restart), Toast.LENGTH_SHORT).show();
        // The Handler binds to the calling thread's looper, the main thread for a receiver
        // registered without a handler, and the runnable fires after
        // SetupConstant.SIM_RECOVER_REBOOT milliseconds.
        mHandler = new Handler();
        mHandler.postDelayed(mSimRecoverRunnable, SetupConstant.SIM_RECOVER_REBOOT);
    }

    /*
     *  Cold SIM Process for Comcast
     */
    private void registerColdSimListener() {
        Log.d(TAG, "[registerColdSimListener]");

        // Registers only for operator "CCT" and only once; otherwise, including when already
        // registered, it logs the failure message.
        if ("CCT".equals(TargetInfo.sOperator) && mColdSimReceiver == null ) {
            mColdSimReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (ACTION_COLD_SIM_DETECTED.equals(action)) {
                        Log.d(TAG, "[Comcast ColdSIM] Cold SIM detected");
                        // This receiver only sets the flag to true; nothing in this class clears
                        // it.
                        mSetupData.setComcastColdSim(true);
                    }
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(ACTION_COLD_SIM_DETECTED);
            this.registerReceiver(mColdSimReceiver, iFilter);
        } else {
            Log.d(TAG, "[registerColdSimListener] Fail to register cold sim");
        }
    }
}
