/*
 * Entry activity that decides whether setup should run for the current user. If it should, it
 * applies a set of per-operator device settings, picks the starting flow type and launches the
 * first SetupAction held by the shared SetupActionHandler. onCreate runs the eligibility check,
 * then doInit, then startSetupWizard. When setup does not apply, or a skip broadcast arrives,
 * finishSetup starts the EXIT action and closes this activity. After the first resume, onResume
 * launches the first action again whenever this activity is back on top, so the user is not left
 * on its bare progress screen.
 */
package com.android.LGSetupWizard;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.control.SetupAction;
import com.android.LGSetupWizard.control.SetupActionHandler;
import com.android.LGSetupWizard.data.SetupNextIntent;
import com.android.LGSetupWizard.helper.PreferredActivityHelper;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.GMSInfo;
import com.android.LGSetupWizard.util.NetworkUtil;
import com.android.LGSetupWizard.util.SettingUtil;
import com.android.LGSetupWizard.util.StatusBarUtil;
import com.android.LGSetupWizard.util.TargetInfo;

/**
 * This Activity is the main entry point and initializes
 * additional services.
 * Then proceeds to bootstrap the wizard.
 */
public class SetupHomeInit extends Activity{

    private static final String TAG = "[Setup]" + SetupHomeInit.class.getSimpleName();

    /**
     * Singleton handler shared across the wizard. The first action chosen in startSetupWizard is
     * read from it again in onResume, so both places depend on getting the same instance.
     */
    private SetupActionHandler mActionHandler = SetupActionHandler.getInstance();
    /**
     * Non-null only while the skip receiver is registered. That happens only for the owner, in
     * doInit, so unregisterSkipSetupWizard uses null to tell that there is nothing to remove.
     */
    private BroadcastReceiver mSkipSetupWizardReceiver; // ATOS_INTENT [SKIP_SETUPWIZARD]
    /**
     * True only from the end of a successful onCreate until the first onResume. This stops that
     * first resume from starting the first action a second time, right after startSetupWizard has
     * already started it.
     */
    private boolean mIsActivityNewCreated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turn on ProgressBar for status.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setProgressBarIndeterminateVisibility(true);
        setContentView(R.layout.activity_base);

        showAppVersion();

        // Either branch leads away from this screen: ineligible users finish at once, and eligible
        // ones get the first wizard screen started on top of it.
        if (isSupportSetupWizard()) {
            doInit();
            startSetupWizard();
            mIsActivityNewCreated = true;
            SetupNextIntent.setNextIntent(getIntent());
        } else {
            finishSetup(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mIsActivityNewCreated) {
            mIsActivityNewCreated = false;
        } else {
            // The relaunch below happens only when the top activity's name contains this class's
            // simple name, meaning this screen, not a wizard page, is what the user sees.
            String topActivity = CommonUtil.getTopActivityName(this);
            Log.i(TAG, "[onResume] Top activity : " + topActivity);

            if (topActivity.contains(SetupHomeInit.class.getSimpleName())) {
                // Starts again from the handler's first action, not from where the user left off.
                // Nothing is launched if the handler has no first action.
                SetupAction action = mActionHandler.getFirstAction();
                if (action != null) {
                    Log.d(TAG, "[ActionInfo]" + action.getName()
                            + ", " + action.getIntentAction());
                    Intent intent = new Intent(action.getIntentAction());
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true for Back keeps Activity's default onKeyUp from treating it as a back
        // press, so this entry screen cannot be left that way. Every other key gets the default
        // handling.
        return KeyEvent.KEYCODE_BACK == keyCode ? true :
            super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Does nothing when the receiver was never registered, as for secondary users or the
        // ineligible path.
        unregisterSkipSetupWizard();

        setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Logs the version of this package and of com.lge.LGSetupView. Both lookups share one try
     * block, so if the second package is missing, only the first version is logged before the
     * stack trace.
     */
    private void showAppVersion() {
        PackageInfo pinfo;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pinfo.versionName;
            Log.i(TAG, "LGSetupWizard Version : " + versionName);

            String setupViewPkgName = "com.lge.LGSetupView";
            pinfo = getPackageManager().getPackageInfo(setupViewPkgName, 0);
            versionName = pinfo.versionName;
            Log.i(TAG, "LGSetupView Version : " + versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void registerSkipSetupWizard() { // ATOS_INTENT [SKIP_SETUPWIZARD]
        Log.i(TAG, "skip_setupwizard_receiver registerReceiver !!");

        // Any matching broadcast ends setup through finishSetup(true), which adds the isFromAtos
        // extra to the exit intent.
        mSkipSetupWizardReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.android.LGSetupWizard.ATOS_SETUPWIZARD_SKIP".equals(action)) {
                    Log.i(TAG, "[onReceive]com.android.LGSetupWizard.ATOS_SETUPWIZARD_SKIP");
                    finishSetup(true); // ATOS_INTENT [SKIP_SETUPWIZARD]
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("com.android.LGSetupWizard.ATOS_SETUPWIZARD_SKIP");
        // Only a sender that may write secure settings, as finishing setup does, can skip it.
        registerReceiver(mSkipSetupWizardReceiver, intentFilter,
                Manifest.permission.WRITE_SECURE_SETTINGS, null);

        Log.i(TAG, "[registerSkipSetupWizard]");
    }

    private void unregisterSkipSetupWizard() { // ATOS_INTENT [SKIP_SETUPWIZARD]
        if (mSkipSetupWizardReceiver != null) {
            // Set to null after unregistering, so a second call does nothing instead of
            // unregistering twice, which the platform rejects with an IllegalArgumentException.
            unregisterReceiver(mSkipSetupWizardReceiver);
            mSkipSetupWizardReceiver = null;
            Log.i(TAG, "[unregisterSkipSetupWizard]");
        }
    }

    /**
     * Linked and guest users never run setup. A second user runs it only when the device is
     * already provisioned but this user's setup is not complete. The owner runs it only when
     * neither flag is set. Example: an owner with provisioned false and user setup completed true
     * gets false, so that mixed state never restarts the wizard.
     */
    private boolean isSupportSetupWizard() {
        boolean result = false;

        if (SettingUtil.isLinkedUser(this) || SettingUtil.isGuest(this)) {
            Log.i(TAG, "isLinkedUser = " + SettingUtil.isLinkedUser(this) + ", isGuest = "
                    + SettingUtil.isGuest(this));

            result = false;
        } else {
            if (SettingUtil.isSecondUser()) {
                if (SettingUtil.isDeviceProvisioned(this)
                        && !SettingUtil.isUserSetupCompleted(this)) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                if (!SettingUtil.isDeviceProvisioned(this)
                        && !SettingUtil.isUserSetupCompleted(this)) {
                    result = true;
                } else {
                    result = false;
                }
            }

            Log.i(TAG, "isSecondUser = " + SettingUtil.isSecondUser() + ", isDeviceProvisioned = "
                    + SettingUtil.isDeviceProvisioned(this) + ", isUserSetupCompleted = "
                    + SettingUtil.isUserSetupCompleted(this));
        }

        return result;
    }

    /**
     * Owner-only steps run first, including the skip receiver registration, then the steps for
     * every user. Most operator helpers check TargetInfo.sOperator themselves and return without
     * acting on other operators. setTouchCoordinates and setWifiNotDisplayed still set their
     * properties for every owner.
     */
    private void doInit() {
        if (!SettingUtil.isSecondUser()) { // Owner
            GMSInfo.setFrpData(getApplicationContext()); // ALL
            setTouchCoordinates(); // TRF
            setDefaultGoogleSearch(); // SBM, DCM, KDDI
            registerSkipSetupWizard(); // ATOS
            resetSettingValue(); // VZW
            sendIgnoreGoogleIntentToR2G(); // ATT
            setWifiNotDisplayed(); // ALL
            startNetWiseService(); // CCT
        }

        // disableHotspot acts only for a second user, even though it is called for every user
        // here.
        disableHotspot(); // Secondary User
        disableStatusBar();
        turnNFCOn();
        turnOffNotiAlarm(); // VZW
    }

    private void setWifiNotDisplayed() {
        SystemProperties.set("sys.lgsetupwizard.wifistatus", "0");
    }

    /**
     * Builds an implicit intent from the first action's intent action string. If the handler has
     * no first action, nothing is started and this activity stays on its progress screen.
     */
    private void startSetupWizard() {
        Log.i(TAG, "[startSetup]");
        mActionHandler.setFirstAction(getInitialAction());

        // Handlers are initialized after the type of setup is determined.
        mActionHandler.getReady(this);

        SetupAction action = mActionHandler.getFirstAction();

        if (action != null) {
            Log.d(TAG, "[actioninfo]" + action.getName()
                    + ", " + action.getIntentAction());
            Intent intent = new Intent(action.getIntentAction());
            startActivity(intent);
        }
    }

    // 0 : default, 1 : two phone cloning, 2 : DSS
    private int getInitialAction() {
        // Later checks overwrite earlier ones, so the SPR checks have the final say. Example: an
        // SPR device in two-phone mode, with HFA not successful, the DSS package present and a
        // carrier id other than "Chameleon", ends at 2, not 1. A VZW second user gets 1 whether or
        // not two-phone mode is on.
        int initialAction = 0;

        /* HERE is 2 phone cloning type decision routine */
        if (CommonUtil.isTwoPhoneMode(this)) {
            initialAction = 1;
        }

        if ("VZW".equals(TargetInfo.sOperator)) {
            if (SettingUtil.isSecondUser()) {
                initialAction = 1;
            }
        }

        if (TargetInfo.isSPRModel()) {
            if (CommonUtil.isHfaSuccess()) { // HFA flow
                // On the HFA path the result becomes 1 only when the HFA configured flag is set;
                // otherwise the earlier value stands.
                if (SettingUtil.getHfaConfigured(this)) {
                    initialAction = 1;
                }
            } else { /* normal spr model */
                if (isDSSpreloaded()) {
                    /* normal */
                    if (!"Chameleon".equals(SystemProperties.get("ro.home.operator.carrierid"))) {
                        // A "Chameleon" carrier id keeps the earlier value even though the package
                        // is present.
                        initialAction = 2;
                    }
                }
            }
        }

        return initialAction;
    }

    /**
     * The activity finishes whether or not the EXIT action could be started. A missing handler for
     * that action is only logged.
     */
    private void finishSetup(boolean isFromATOS) {
        Log.i(TAG, "[finishSetup]");

        Intent intent = new Intent("com.android.LGSetupWizard.EXIT");
        if (isFromATOS) { // ATOS_INTENT [SKIP_SETUPWIZARD]
            intent.putExtra("isFromAtos", true);
        }

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.toString());
        }

        finish();
    }

    private void setTouchCoordinates() {
        // The status property is set to "1" on every owner start. Only the persist property is
        // limited to TRF.
        SystemProperties.set("sys.lgsetupwizard.status", "1");

        if ("TRF".equals(TargetInfo.sOperator)) {
            Log.i(TAG, "[setTouchCoordinates]");
            SystemProperties.set("persist.service.setwiz.enable", "1");
        }
    }

    private void disableHotspot() {
         if (SettingUtil.isSecondUser()) {
             Log.i(TAG, "[disableHotspot]");
             NetworkUtil.disableHotspot(this);
         }
    }

    /**
     * Makes the search package the preferred handler for search and assist actions. SBM and DCM
     * get four actions, KDDI only ACTION_ASSIST, and other operators none. The constant 2 is
     * passed unchanged to PreferredActivityHelper.
     */
    private void setDefaultGoogleSearch() {
        final String googlesearch = "com.google.android.googlequicksearchbox";
        PreferredActivityHelper helper = new PreferredActivityHelper(this);

        if ("SBM".equals(TargetInfo.sOperator) || "DCM".equals(TargetInfo.sOperator)) {
            Log.i(TAG, "[setDefaultGoogleSearch]SBM OR DCM");

            helper.setDefaultGoogleSearch(googlesearch, Intent.ACTION_ASSIST, 2);
            helper.setDefaultGoogleSearch(googlesearch, Intent.ACTION_WEB_SEARCH, 2);
            helper.setDefaultGoogleSearch(googlesearch, SearchManager.INTENT_ACTION_GLOBAL_SEARCH, 2);
            helper.setDefaultGoogleSearch(googlesearch, RecognizerIntent.ACTION_WEB_SEARCH, 2);

        } else if ("KDDI".equals(TargetInfo.sOperator)) {
            Log.i(TAG, "[setDefaultGoogleSearch]KDDI");
            helper.setDefaultGoogleSearch(googlesearch, Intent.ACTION_ASSIST, 2);
        } else {
            Log.w(TAG, "No prefered google search");
        }
    }

    private void resetSettingValue() {
        if ("VZW".equals(TargetInfo.sOperator)) {
            SettingUtil.setScreenOffTimeout(this, 120000); // 120 sec
        }
    }

    private void sendIgnoreGoogleIntentToR2G() {
        if ("ATT".equals(TargetInfo.sOperator)) {
            Intent intent = new Intent("com.synchronoss.dcs.r2g.R2G_IGNORE_GOOGLE_POST_SETUP");
            // include receivers in background
            intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
            sendBroadcast(intent);
            Log.i(TAG, "[sendIgnoreGoogleIntentToR2G]");
        }
    }

    private void disableStatusBar() {
        StatusBarUtil.disableStatusBar(getApplicationContext());
    }

    private void turnNFCOn() {
        SettingUtil.setNFCEnable(this, SettingUtil.NFC_STATE_ON);
    }

    private void turnOffNotiAlarm() {
        if ("VZW".equals(TargetInfo.sOperator)) {
            CommonUtil.setNotificationAlarmMute(this, true);
        }
    }

    /**
     * Querying the provider URI is what asks the service to start. Success is read from a
     * single-row result whose service_start_state column equals 1. Any other row count, or a null
     * cursor, is logged as an error. The cursor is closed once its result has been read.
     */
    private void startNetWiseService() {
        if ("CCT".equals(TargetInfo.sOperator)) {
            String url = "content://com.smithmicro.netwise.director.comcast.oem.apiprovider/start_service";
            Uri start_service = Uri.parse(url);
            Cursor c = getContentResolver().query(start_service, null, null, null, null);
            if (c != null) {
                if (c.getCount() == 1) {
                    c.moveToFirst();
                    int state = c.getInt(c.getColumnIndex("service_start_state"));
                    if (state == 1) {
                        Log.d(TAG, "NWD Service is starting...");
                    } else {
                        Log.d(TAG, "Failed to start NWD Service!");
                    }
                } else {
                    Log.d(TAG, "Error in starting NWD Service!");
                }
                c.close();
            } else {
                Log.d(TAG, "Error in starting NWD Service!");
            }
        }
    }

    private boolean isDSSpreloaded() {
        // Starts as true; only a NameNotFoundException, or a null PackageInfo turned into one,
        // makes it false.
        boolean isDSSpreloaded = true; // pre-loaded by default
        try {
            // Check whether app exists or not.
            PackageInfo dsPackageInfo = getPackageManager().getPackageInfo("com.sprint.dsa", 0);
            if (dsPackageInfo == null) {
                throw new PackageManager.NameNotFoundException();
            }
        } catch (PackageManager.NameNotFoundException e) {
            isDSSpreloaded = false;
        }
        Log.i(TAG, "[isDSSpreloaded] is DSS preloaded = " + isDSSpreloaded);

        return isDSSpreloaded;
    }
}
