/*
 * Holds the user on a waiting screen until UserManager reports the user as unlocked, then
 * continues to the next wizard step. onCreate registers a USER_UNLOCKED receiver and builds a
 * "com.android.wizard.NEXT" intent from the launching intent's wizard extras. If the user is
 * already unlocked, it moves on at once. Otherwise it shows an operator-specific layout with a
 * device-specific background. Both paths end in finishUserLockScreen, which adds a ResultCode
 * extra of RESULT_OK, starts the next intent and finishes. The receiver is released in onDestroy.
 */
package com.android.LGSetupWizard.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.SystemProperties;
import android.os.UserManager;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.data.SetupNextIntent;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.StatusBarUtil;
import com.android.LGSetupWizard.util.TargetInfo;
import com.android.setupwizardlib.util.SystemBarHelper;

public class UserLockActivity extends Activity {
    private static final String TAG = "[Setup]" + UserLockActivity.class.getSimpleName();

    /**
     * Kept so onDestroy can unregister it, and set back to null afterwards so a repeated
     * unregister is skipped.
     */
    private BroadcastReceiver mUserUnlockReceiver = null;
    private Intent srcIntent;
    /**
     * Built once by copyWizardIntent and shared by the immediate exit and the broadcast-driven
     * exit.
     */
    private Intent mNextIntent;

    protected SetupData mSetupData;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.i(TAG, "[onCreate]");
        // Registered before the unlock check. This way an unlock arriving during setup is not
        // missed. Broadcasts are delivered on the main thread after onCreate returns, so
        // mNextIntent is already built by then.
        registerReceiver();
        copyWizardIntent();

        // When already unlocked, data, layout, bar hiding and background are all skipped, and the
        // activity only forwards.
        if (isUserUnlocked()) {
            Log.i(TAG, "[onCreate] Already user unlocked. Go next page");
            finishUserLockScreen();
        } else {
            initData();
            setScreen();
            hideNavigationBar();
            setBackground();
        }
    }

    private void initData() {
        mSetupData = SetupData.getInstance();
    }

    /**
     * Relies on copyWizardIntent() having built mNextIntent.
     */
    private void finishUserLockScreen() {
        // finish screen
        mNextIntent.putExtra("com.android.setupwizard.ResultCode", RESULT_OK);
        startActivity(mNextIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the status bar is disabled again whenever the screen comes back
        // to the front.
        StatusBarUtil.disableAllStatusBar(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "[onDestroy]");
        unregisterReceiver();
    }

    /**
     * A fresh intent with the wizard NEXT action is created, and
     * SetupNextIntent.copyWizardManagerExtras receives the launching intent as source and the new
     * intent as target.
     */
    private void copyWizardIntent() {
        srcIntent = getIntent();
        mNextIntent = new Intent("com.android.wizard.NEXT");
        SetupNextIntent.copyWizardManagerExtras(srcIntent, mNextIntent);
    }

    private void setScreen() {
        if ("VZW".equalsIgnoreCase(TargetInfo.sOperator)) {
            setContentView(R.layout.activity_user_lock_vzw);
        } else {
            setContentView(R.layout.activity_user_lock);
        }
    }

    protected void hideNavigationBar() {
        SystemBarHelper.hideSystemBars(getWindow());
    }

    private void registerReceiver() {
        Log.i(TAG, "[registerReceiver]");
        IntentFilter filter = new IntentFilter("android.intent.action.USER_UNLOCKED");
        mUserUnlockReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "User Unlock Received");
                finishUserLockScreen();
            }
        };
        registerReceiver(mUserUnlockReceiver, filter);
    }

    private void unregisterReceiver() {
        if (mUserUnlockReceiver != null) {
            unregisterReceiver(mUserUnlockReceiver);
            mUserUnlockReceiver = null;
        }
    }

    /**
     * Any exception from the service lookup or the call is logged and counted as locked, so the
     * screen is shown and waits for the broadcast instead.
     */
    private boolean isUserUnlocked() {
        boolean isUserUnlock = false;

        try {
            UserManager um = (UserManager) getSystemService(Context.USER_SERVICE);
            isUserUnlock = um.isUserUnlocked();
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
        Log.i(TAG, "[isUserUnlocked] isUserUnlock = " + isUserUnlock);
        return isUserUnlock;
    }

    /**
     * Branches are checked in order: DCM with the ro.product.brand_dsny property true, then
     * CommonUtil.isGiovanna, then CommonUtil.isSignatureDevice; any other device keeps the
     * layout's own background.
     */
    private void setBackground() {
        RelativeLayout mainView = findViewById(R.id.main_screen);
        ProgressBar progress = findViewById(R.id.spinner);
        boolean isDisney = SystemProperties.getBoolean("ro.product.brand_dsny", false);

        if ("DCM".equals(TargetInfo.sOperator) && isDisney) {
            mainView.setBackgroundResource(R.drawable.startup_image_bg_disney);
        } else if (CommonUtil.isGiovanna()) {
            mainView.setBackgroundResource(R.drawable.startup_image_bg_giovanna);

            // The spinner tint is applied only when the inflated layout has an R.id.spinner view;
            // MULTIPLY blends the accent colour into the indeterminate drawable.
            if (progress != null) {
                progress.getIndeterminateDrawable().setColorFilter(
                        getResources().getColor(R.color.giovanna_accent_color, getTheme()),
                        PorterDuff.Mode.MULTIPLY);
            }
        } else if (CommonUtil.isSignatureDevice()) {
            mainView.setBackgroundColor(getResources().getColor(R.color.signature_welcome_background,
                    getTheme()));

            // The description text colour is changed only if the layout contains R.id.description.
            TextView descriptionText = findViewById(R.id.description);
            if (descriptionText != null) {
                descriptionText.setTextColor(getResources().getColor(R.color.signature_text_color,
                        getTheme()));
            }

            if (progress != null) {
                progress.getIndeterminateDrawable().setColorFilter(
                        getResources().getColor(R.color.signature_accent_color, getTheme()),
                        PorterDuff.Mode.MULTIPLY);
            }
        }
    }
}
