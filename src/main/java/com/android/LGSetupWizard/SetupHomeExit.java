/*
 * An invisible activity that runs the last step of the setup wizard and then finishes at once.
 * onCreate either hands control to another wizard activity through startActivityForResult or calls
 * doExit directly. doExit runs a fixed sequence: it adjusts device settings, picks and starts a
 * default home, notifies other packages, marks the device and user as set up, and disables this
 * app's home component and package. State is shared through the SetupData singleton (user choices
 * such as app drawer and the two click flags), SharedPreferenceData (the AFW-provisioned flag) and
 * the static TargetInfo operator and country fields.
 */
package com.android.LGSetupWizard;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.android.LGSetupWizard.data.SetupConstant;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.data.SetupNextIntent;
import com.android.LGSetupWizard.data.SharedPreferenceData;
import com.android.LGSetupWizard.helper.PreferredActivityHelper;
import com.android.LGSetupWizard.helper.RecentAppHelper;
import com.android.LGSetupWizard.util.AppUpdateCenterUtil;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.NetworkUtil;
import com.android.LGSetupWizard.util.PackageUtil;
import com.android.LGSetupWizard.util.SettingUtil;
import com.android.LGSetupWizard.util.StatusBarUtil;
import com.android.LGSetupWizard.util.TargetInfo;

public class SetupHomeExit extends Activity{

	private final static String TAG = "[Setup]"+SetupHomeExit.class.getSimpleName();

	private static final String SETTINGS_NOTI_ACTION = "com.lge.setupwizard.ACTION_SHOW_DATA_CONSUMPTION_WARNING";
	private static final String WEATHER_NOTI_ACTION = "com.lge.startupwizard.action.notifyendwizard";
	private static final String AFW_FLOW_ACTION = "android.app.action.PROVISION_FINALIZATION";
	private static final String AFW_FLOW_EXTRA_VALUE = "com.android.managedprovisioning.extra.LG_SETUPWIZARD";

	private static final String MTP_NOTI_ACTION = "com.lge.setup_wizard.AUTORUNON";

	/**
	 * Request code for both handoffs, the ATOS load script and the finish intent.
	 */
	private static final int REQUEST_CODE = 1000;

	/**
	 * Both are assigned in onCreate before any branch runs, so every helper below may use them.
	 */
	protected SetupData mSetupData;
	protected SharedPreferenceData mSharedPref;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSetupData = SetupData.getInstance();
		mSharedPref = SharedPreferenceData.getInstance(getApplicationContext());

		// doExit ends by disabling SetupHomeInit and this package; when this check fails, nothing
		// runs except the error log and finish.
		if(PackageUtil.isHomeCompoenentEnabled(this)) {
			// The ATOS extra is checked first, so it wins even when the provisioning flags are
			// already set. Otherwise the handoff runs unless both flags are set. For example,
			// provisioned=1 with user setup complete=0 still goes to doGoogleSUWExit.
			if(isFromATOSExit()) {
				doGoogleSUWExitForATOS();
			} else if (!isGoogleSUWExit()) {
				doGoogleSUWExit();
			} else {
				doExit();
			}
		} else {
			Log.e(TAG, "SetupHomeInit is disabled");
		}

		// Runs on every branch, including after startActivityForResult, so this activity never
		// stays in the task.
		finish();
	}

	private boolean isFromATOSExit() {
		// A null intent or a missing extra both give false.
		boolean isAtos = false;
		final Intent intent = getIntent();

		if(intent != null) {
			isAtos = intent.getBooleanExtra("isFromAtos", false);
		}

		Log.i(TAG, "isFromAtos : " + isAtos);

		return isAtos;
	}

	private boolean isGoogleSUWExit() {

		Log.i(TAG, "[isGoogleSUWExit]");
		Log.i(TAG, "isDeviceProvisioned : " + SettingUtil.isDeviceProvisioned(this));
		Log.i(TAG, "isUserSetupCompleted : " + SettingUtil.isUserSetupCompleted(this));

		// True only when both flags are already set, the state doExit itself writes near its end.
		return SettingUtil.isDeviceProvisioned(this) && SettingUtil.isUserSetupCompleted(this);
	}

	/**
	 * Order matters here. The default home is set before it is started. The provisioning flags are
	 * written after home and the broadcasts. Disabling this app's own package comes last, after
	 * every other step.
	 */
	private void doExit() {

		Log.d(TAG, "[doExit]");

		setAutoRotation();

		triggerMinPkg();

		disableAttPackage();

		turnNFCOff();

		turnOnNotiAlarm();

		enableStatusBar();

		disablePersistService();

		setDBValues();

		setPreferedHome();

		clearAllRecentApps();

		startPreferedHome();

		triggerOtherPackages();

		startAFWFinalization();

		// At most one of the two is launched, and MyVZW takes priority when both flags are set.
		if (mSetupData.getMyVZWClicked()) {
			startMyVZW();
		} else if (mSetupData.getVZWCloudClicked()) {
			startVZWCloud();
		}

		notifySetupComplete();

		// The global device-provisioned flag and its shared-preference copy are written only for
		// the primary user. User setup complete is written for every user.
		if(!SettingUtil.isSecondUser()) {
			SettingUtil.setDeviceProvisioned(this, 1);
			mSharedPref.setDeviceProvisioned();
			Log.i(TAG, "isDeviceProvisioned : " + SettingUtil.isDeviceProvisioned(this)
			+ ", getDeviceProvisioned : " + mSharedPref.getDeviceProvisioned());
		}

		SettingUtil.setUserSetupComplete(this, 1);

		disableFRP();

		disableHomeComponent();

		disablePackage();
	}

	/**
	 * Needs the saved next intent to copy its wizard-manager extras onto a LOAD intent that points
	 * at the ATOS exit script. It falls back to doExit when that intent is null or nothing
	 * resolves the LOAD intent.
	 */
	private void doGoogleSUWExitForATOS() {

		if(SetupNextIntent.sNextIntent != null) {

			Intent intent = new Intent("com.android.wizard.LOAD");

			SetupNextIntent.copyWizardManagerExtras(SetupNextIntent.sNextIntent, intent);
			intent.putExtra("loadScriptUri", "android.resource://com.android.LGSetupWizard/raw/wizard_script_atos_exit");

			if(PackageUtil.isIntentReceiverExist(this, intent)) {
				Log.w(TAG, "doGoogleSUWExitForATOS");

				startActivityForResult(intent, REQUEST_CODE);
			} else {
				doExit();
			}
		} else {
			doExit();
		}
	}

	/**
	 * Adds an OK result code to the shared static finish intent and starts it. If it is null or
	 * has no receiver, it runs doExit instead.
	 */
	private void doGoogleSUWExit() {

		if(SetupNextIntent.sFinishIntent != null) {

			// This is the static instance itself, not a copy, so the added extra stays on it for
			// later users.
			final Intent intent = SetupNextIntent.sFinishIntent;
			intent.putExtra("com.android.setupwizard.ResultCode", Activity.RESULT_OK);

			if(PackageUtil.isIntentReceiverExist(this, intent)) {
				Log.w(TAG, "doGoogleSUWExit");

				startActivityForResult(intent, REQUEST_CODE);
			} else {
				doExit();
			}
		} else {
			Log.e(TAG, "sFinishIntent is null, doExit");

			doExit();
		}
	}

	private void turnNFCOff() {
		SettingUtil.setNFCEnable(this, SettingUtil.NFC_STATE_OFF);
	}

	private void turnOnNotiAlarm() {
		// Only for the VZW operator code, where the notification alarm is unmuted.
		if("VZW".equals(TargetInfo.sOperator))
			CommonUtil.setNotificationAlarmMute(this, false);
	}

	private void disablePersistService() {
		// A persist property survives reboots, so it is cleared only for the primary user on the
		// TRF operator code.
		if("TRF".equals(TargetInfo.sOperator)
				&& !SettingUtil.isSecondUser()) {
			SystemProperties.set("persist.service.setwiz.enable", "0");
		}
	}

	private void clearAllRecentApps() {
		// Skipped when AFW is provisioned, like startPreferedHome, because startAFWFinalization
		// takes over that flow.
		if (mSharedPref.getAFWProvisioned()) {
			Log.i(TAG, "[clearAllRecentApps] skip for AFW");
		} else {
			final RecentAppHelper recentAppRemover = new RecentAppHelper(this);
			recentAppRemover.clearAllRecentApps();
			Log.i(TAG, "[clearAllRecentApps]");
		}
	}

	private void disablePackage() {
		PackageUtil.disablePackage(this, "com.android.LGSetupWizard");
		Log.i(TAG, "[disablePackage]");
	}

	private void disableHomeComponent() {
		final ComponentName homename = new ComponentName("com.android.LGSetupWizard", "com.android.LGSetupWizard.SetupHomeInit");
		PackageUtil.disableCompoenentWithoutKillApp(this, homename);
	}

	private void setPreferedHome() {
		final PreferredActivityHelper helper = new PreferredActivityHelper(this);
		// A missing property reads as false.
		final boolean isDsny = SystemProperties.getBoolean("ro.product.brand_dsny",false);

		int appUpdateType = AppUpdateCenterUtil.getAppUpdateType(this);
		Log.i(TAG, "[setPreferedHome] appUpdateType = "+ appUpdateType+", isDsny = "+isDsny);

		// Update-center type, or Smart CA type with its component enabled, makes the appbox client
		// home. Otherwise the launcher is chosen by app drawer, Giovanna or TRF, then brand, then
		// operator. Example: operator DCM, not Giovanna, no app drawer, brand_dsny false gives the
		// dhome package.
		if (appUpdateType == AppUpdateCenterUtil.UPDATE_CENTER_APP
				|| (appUpdateType == AppUpdateCenterUtil.SMART_CA_APP
				&& isSmartCAAppEnabled())) {
			helper.setDefaultHome("com.lge.appbox.client", false);
		} else {
			if (isGiovanna() || mSetupData.getAppDrawer() || "TRF".equals(TargetInfo.sOperator)) {
				helper.setDefaultHome("com.lge.launcher3.AllAppsLauncherExtension", true);
			}
			else if(TargetInfo.sQuaBrand) {
				helper.setDefaultHome("com.kddi.android.auhomelauncher", false);
			} else {
				if("DCM".equals(TargetInfo.sOperator)) {
				    if(isDsny){
				    	helper.setDefaultHome("com.lge.launcher3.AllAppsLauncherExtension", true);
				    }
				    else{
				    helper.setDefaultHome("com.nttdocomo.android.dhome", false);
				    }
				} else {
					helper.setDefaultHome("com.lge.launcher3.LauncherExtension", true);
				}
			}
		}
	}

	private void startPreferedHome() {
		Log.d(TAG, "[startPreferedHome]");
		final boolean isDsny = SystemProperties.getBoolean("ro.product.brand_dsny",false);
		// Builds a HOME intent whose component mirrors setPreferedHome's choice. Here the brand
		// check comes before the app-drawer check, and setPreferedHome uses the reverse order.
		if (mSharedPref.getAFWProvisioned()) {
			Log.d(TAG, "[startPreferedHome] AFW is provisioned. AFW flow will be started");
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_HOME);
			if(TargetInfo.sQuaBrand)
				intent.setComponent(new ComponentName("com.kddi.android.auhomelauncher", "com.kddi.android.auhomelauncher.Launcher"));
			else if (isGiovanna() || mSetupData.getAppDrawer()
					|| "TRF".equals(TargetInfo.sOperator)) {
				intent.setComponent(new ComponentName("com.lge.launcher3", "com.lge.launcher3.AllAppsLauncherExtension"));
			} else {
				if("DCM".equals(TargetInfo.sOperator))
				{
				    if(isDsny){
				    	intent.setComponent(new ComponentName("com.lge.launcher3", "com.lge.launcher3.AllAppsLauncherExtension"));
				    }
				    else{
				    intent.setComponent(new ComponentName("com.nttdocomo.android.dhome", "com.nttdocomo.android.dhome.HomeActivity"));
				    }
				}
				else{
					intent.setComponent(new ComponentName("com.lge.launcher3", "com.lge.launcher3.LauncherExtension"));
				}
			}

			// The update center is told about the chosen home component. The home is started
			// directly only for other update types. For SMART_CA_APP the direct start is skipped
			// whether or not isSmartCAAppEnabled would be true.
			try {
				int appUpdateType = AppUpdateCenterUtil.getAppUpdateType(this);
				AppUpdateCenterUtil.triggerAppUpdateCenter(appUpdateType, this, intent.getComponent());
				if (appUpdateType != AppUpdateCenterUtil.UPDATE_CENTER_APP
						&& appUpdateType != AppUpdateCenterUtil.SMART_CA_APP) {
					startActivity(intent);
				}
			} catch(ActivityNotFoundException e) {
				Log.e(TAG, "[startPreferedHome] not found activity !!!");
			}
		}
	}

	private void enableStatusBar() {
		Log.d(TAG, "[enableStatusBar]");
		StatusBarUtil.enableStatusBar(getApplicationContext());
	}

	/**
	 * Clears wizard-running markers in Settings.System, such as go_home and
	 * lgsetupwizard_runningstatus. For VZW the screen-off timeout is 30 * 1000 = 30000 ms, which
	 * is 30 seconds.
	 */
	private void setDBValues() {
		SettingUtil.setHfaConfigured(this, 0);
		Settings.System.putInt(getContentResolver(), "go_home", 0);
		SettingUtil.setOffloadingNotifyMe(this, 1);
		Settings.System.putString(getContentResolver(), "lgsetupwizard_runningstatus", "0");

		if("VZW".equals(TargetInfo.sOperator))
			SettingUtil.setScreenOffTimeout(this, 30 * 1000 );
	}

	/**
	 * Runs in this fixed order, and each step checks its own operator, device or package
	 * conditions. Most steps are broadcasts, while the LGU, cloud, QPair and WifiUtility steps
	 * start activities.
	 */
	private void triggerOtherPackages() {
		triggerLGULifeSetting();
		triggerCloudProcess();
		triggerQPair();
		triggerDMTimeTable();
		triggerVDFUpdate();
		triggerWeather();
		triggerDataWarning();
		triggerAppCatalog();
		triggerDCMInitialService();
		triggerDCMAutoUpdate();
		triggerKDDIEasySettings();
		triggerIMS();
		triggerGoogleMap();
		triggerFotaEula();
		triggerAutorun();
		triggerConciergeService();
		triggerWifiUtility();
		notifyPCOStatus();
	}

	private void triggerDMTimeTable() {
		Intent intent = new Intent("com.lge.devicemanagement.ACTION_GET_TIME_TABLE");
		// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in apps that were never launched still get
		// the broadcast. The other broadcasts below use it for the same reason.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(intent);
		Log.i(TAG, "[triggerDMTimeTable]");
	}

	private void triggerVDFUpdate() {
		Intent intent = new Intent("com.vodafone.vodafone360updates.intent.action.OEM_SETUP_WIZARD_FINISHED");
		intent.putExtra("SetupWizardLaunchedBy", "LaunchedBySystem");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// Only receivers holding this permission get the broadcast.
		sendBroadcast(intent, "com.vodafone.vodafone360updates.permission.SHOW_SETUP_WIZARD");
		Log.i(TAG, "[triggerVDFUpdate]");
	}

	private void triggerWeather() {
		Intent intent = new Intent(WEATHER_NOTI_ACTION);
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(intent);
		Log.i(TAG, "[triggerWeather]");
	}

	private void triggerDataWarning() {
		// Sent for three operator codes, or when either of the two customer properties is true.
		// Both properties default to false.
		if("TCL".equals(TargetInfo.sOperator)
				|| "UNF".equals(TargetInfo.sOperator)
				|| "CNW".equals(TargetInfo.sOperator)
				|| SystemProperties.getBoolean("persist.sys.cust.data_warning", false)
				|| SystemProperties.getBoolean("persist.sys.cust.start_toast", false)) {
			Intent intent = new Intent(SETTINGS_NOTI_ACTION);
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			sendBroadcast(intent);
			Log.i(TAG, "[triggerDataWarning]");
		}
	}

	private void triggerAppCatalog() {
		// The default "99" means an absent property still sends the broadcast. Only a value of
		// exactly 1 suppresses it.
		if(Integer.parseInt(SystemProperties.get("sys.factory.qem", "99")) != 1) {
			Intent intent = new Intent("com.lge.setupwizard.ACTION_WAKEUP_APPCATALOG");
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			sendBroadcast(intent);
			Log.i(TAG, "[triggerAppCatalog]");
		}
	}

	private void triggerDCMInitialService() {

		if("DCM".equals(TargetInfo.sOperator)) {

			// Returns early when the package is not installed, so no start is attempted.
			if(!PackageUtil.isPackageExist(this, "com.nttdocomo.android.initialization")) {
				Log.e(TAG, "[triggerDCMInitialService]com.nttdocomo.android.initialization is NOT EXIST");
				return;
			}

			try {
				Intent intent = new Intent();
				// Starts the service by explicit class name, with the FeliCaSetting extra set to
				// false.
				intent.putExtra("FeliCaSetting", false);
				intent.setClassName("com.nttdocomo.android.initialization", "com.nttdocomo.android.initialization.InitialSettingService");

				startService(intent);
				Log.i(TAG, "[triggerDCMInitialService]");
			} catch(ActivityNotFoundException e) {
				Log.e(TAG, "[triggerDCMInitialService]Not found nttdocomo InitialSettingService !!!");
			}
		}
	}

	private void triggerDCMAutoUpdate() {
		if("DCM".equals(TargetInfo.sOperator)) {
			Intent intent = new Intent("com.nttdocomo.android.osv.intent.action.AUTO_UPDATE_CONFIRMED");
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			sendBroadcast(intent);
			Log.i(TAG, "[triggerDCMAutoUpdate]");
		}
	}

	private void triggerKDDIEasySettings() {
		if("KDDI".equals(TargetInfo.sOperator)) {
			Intent intent = new Intent();
			// Targets an explicit receiver component rather than an action.
			intent.setComponent(new ComponentName("com.kddi.android.auinitialsetting", "com.kddi.android.auinitialsetting.InitializationSettingFinishBroadcast"));
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			sendBroadcast(intent);
			Log.i(TAG, "[triggerKDDIEasySettings]");
		}
	}

	private void triggerIMS() {
		Intent intent = new Intent("com.lge.ims.action.SETUPWIZARD_TERMINATED");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(intent);
		Log.i(TAG, "[triggerIMS]");
	}

	private void triggerGoogleMap() {
		Intent intent = new Intent("com.lge.setup_wizard.REMOVE_BLACKLIST");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(intent);
		Log.i(TAG, "[triggerGoogleMap]");
	}

	private void triggerFotaEula() {
		Intent intent = new Intent("com.lge.setup_wizard.LGFOTAEULA");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(intent);
		Log.i(TAG, "[triggerFotaEula]");
	}

	private void triggerAutorun() {
		Intent intent = new Intent(MTP_NOTI_ACTION);
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(intent);
		Log.i(TAG, "[triggerAutorun]");
	}

	private void triggerConciergeService(){


		Intent intent = new Intent();
		// Sent on every exit, by explicit class name, with a single long "action" extra packed
		// into a Bundle.
		intent.setClassName("com.lge.mrg.service", "com.lge.mrg.service.internal.ActionManagerService");

		final Bundle log = new Bundle();
		log.putLong("action", 0x04000001);

		intent.putExtras(log);
		startService(intent);
		Log.i(TAG, "[triggerConciergeService]");
	}

    private void notifyPCOStatus() {
        if("VZW".equals(TargetInfo.sOperator))
        {
            Log.i(TAG, "[notifyPCOStatus]");

            // Falls back to SetupConstant.PCO_NONE when the property is unset. The value is
            // forwarded as the PCO_STATUS extra.
            final int pco_status = SystemProperties.getInt("persist.lg.data.internet_pco", SetupConstant.PCO_NONE);

            Intent intent = new Intent("com.android.LGSetupWizard.PCO_STATUS");
            intent.putExtra("PCO_STATUS", pco_status);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            sendBroadcast(intent);
            Log.i(TAG, "[notifyPCOStatus]");
        }
    }

	private void triggerLGULifeSetting() {
		// Only phones on the LGU operator code qualify. The activity starts only during OOBE, on a
		// device that is not Wi-Fi-only, for the primary user, and with the package installed.
		if(!"LGU".equals(TargetInfo.sOperator)) {
			Log.e(TAG, "[triggerLGULifeSetting]Operator is not LGU!!");
		} else if(TargetInfo.isTablet()) {
			Log.e(TAG, "[triggerLGULifeSetting]Tablet!!");
		} else if(CommonUtil.isOOBE() && !(NetworkUtil.isWifiOnly(this)) && !SettingUtil.isSecondUser()) {

			if(!PackageUtil.isPackageExist(this, "com.lguplus.chwizard")) {
				Log.e(TAG, "[triggerLGULifeSetting]com.lguplus.chwizard is NOT EXIST!!");
				return;
			}

			final Intent intent = new Intent();
			intent.setClassName("com.lguplus.chwizard", "com.lguplus.chwizard.Gx2SettingActivity");
			startActivity(intent);
			Log.i(TAG, "[triggerLGULifeSetting]");
		}
	}

	private void triggerCloudProcess() {

		// Tablets are excluded. Otherwise both the country code MEO and the operator code TMN must
		// match, and the package must be installed.
		if(TargetInfo.isTablet()) {	
			Log.e(TAG, "[triggerCloudProcess]Tablet!!");
		} else if(TargetInfo.sCountry.equals("MEO") && TargetInfo.sOperator.equals("TMN")) {

			if(!PackageUtil.isPackageExist(this, "com.example.lgwizardcloud")) {
				Log.e(TAG, "[triggerCloudProcess]com.example.lgwizardcloud is NOT EXIST!!");
				return;
			}

			final Intent intent = getPackageManager().getLaunchIntentForPackage("com.example.lgwizardcloud");
			startActivity(intent);
			Log.i(TAG, "[triggerCloudProcess]");
		}
	}

	private void triggerQPair() {

		// The reverse of triggerCloudProcess: this needs a Wi-Fi-only tablet, for the primary
		// user, during OOBE.
		if(TargetInfo.isTablet() && NetworkUtil.isWifiOnly(this) && !SettingUtil.isSecondUser() && CommonUtil.isOOBE()) {

			if(!PackageUtil.isPackageExist(this, "com.lge.p2p")) {
				Log.e(TAG, "[triggerQPair]com.lge.p2p is NOT EXIST!!");
				return;
			}

			final Intent qpairintent = getPackageManager().getLaunchIntentForPackage("com.lge.p2p");
			qpairintent.putExtra("callFromSetup", true);

			if(TargetInfo.sCountry.equals("MEO") && TargetInfo.sOperator.equals("TMN")) {
				final Intent cloudintent = new Intent();
				cloudintent.setComponent(new ComponentName("com.example.lgwizardcloud", "com.lgepl.lgwizardcloud.WelcomeActivity"));
				qpairintent.setComponent(new ComponentName("com.lge.p2p", "com.lge.p2p.ui.main.P2pMainActivity"));
				// The QPair main activity and its parent stack go first and the cloud welcome
				// activity on top. The welcome screen shows first, and Back returns to QPair.
				TaskStackBuilder.create(this)
				.addNextIntentWithParentStack(qpairintent)
				.addNextIntent(cloudintent)
				.startActivities();
				Log.i(TAG, "[triggerQPair]cloudintent - qpairintent");
			} else {
				startActivity(qpairintent);
				Log.i(TAG, "[triggerQPair]qpairintent");
			}
		}
	}

	private void triggerWifiUtility() {
		// Starts the launch activity only for the TRF operator code, and only when the package is
		// installed.
		if("TRF".equals(TargetInfo.sOperator)
				&& PackageUtil.isPackageExist(this, "com.tracfone.wifiutility")) {
			Log.d(TAG, "[triggerWifiUtility] TRF - WifiUtility exist");
			final Intent wifi = getPackageManager().getLaunchIntentForPackage("com.tracfone.wifiutility");

			startActivity(wifi);
		}
	}

	private void notifySetupComplete() {
		// Sent only on SPR models.
		if (TargetInfo.isSPRModel()) {
			Intent intent = new Intent("lg.com.intent.action.ACTION_ACCESSIBILITY_SETUP_COMPLETE");
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			sendBroadcast(intent);
		}
	}

	private void setAutoRotation() {
		// Auto-rotation is turned on only for the VZW operator code.
		if("VZW".equals(TargetInfo.sOperator)) {
			SettingUtil.setAccelerometerRotation(this, 1);
		}
	}
	private void triggerMinPkg() {
		// Needs an SPR model, the primary user and a successful HFA. The else log fires only when
		// the first two conditions fail, not when HFA fails.
		if (TargetInfo.isSPRModel() && !SettingUtil.isSecondUser()) {
			if (CommonUtil.isHfaSuccess()) {
				Intent intent = new Intent("com.sprint.intent.action.SW_START");
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				sendBroadcast(intent);
				Log.i(TAG, "[triggerMinPkg] send com.sprint.intent.action.SW_START");
			}
		} else {
			Log.e(TAG, "[triggerMinPkg] not sprint or secondary user~");
		}
	}

	private void startAFWFinalization() {
		// Runs only when the AFW flag is set, which is the same case where recent-app clearing and
		// the home start were skipped.
		if (mSharedPref.getAFWProvisioned()) {
			Log.d(TAG, "[startAFWFinalization] Start AFW Finalization");

			Intent intent = new Intent(AFW_FLOW_ACTION);
			intent.putExtra(AFW_FLOW_EXTRA_VALUE, true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	private void disableAttPackage() {
		// Applies only to a secondary user on the ATT operator code. A missing package is logged
		// as a warning, not an error.
		if("ATT".equals(TargetInfo.sOperator)
				&& SettingUtil.isSecondUser()) {

			if(!PackageUtil.isPackageExist(getApplicationContext(), "com.synchronoss.dcs.att.r2g")) {
				Log.w(TAG, "com.synchronoss.dcs.att.r2g is NOT EXIST!!");
			} else {
				PackageUtil.disablePackage(this, "com.synchronoss.dcs.att.r2g");
				Log.i(TAG, "[disableAttPackage]");
			}
		}
	}

	private void disableFRP()
	{
		// Writes "0" to this system property on every exit.
		SystemProperties.set("sys.lgsetupwizard.frp_untrusted", "0");
	}

	private void startMyVZW() {
		String name;

		// Tablets and phones use different package names.
		if(TargetInfo.isTablet())
			name = "com.vzw.hss.myverizontabletlte";
		else
			name = "com.vzw.hss.myverizon";

		if(!PackageUtil.isPackageExist(this, name)) {
			Log.e(TAG, "[goMyVerizon] "+name+" is not exist!!");
			return;
		}

		// The clicked flag is cleared only after a successful launch. When the package exists but
		// has no launch intent, the flag stays set.
		final Intent intent = getPackageManager().getLaunchIntentForPackage(name);

		if (intent != null) {
			Log.i(TAG, "[goMyVerizon] intent = " + intent.toString());
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(intent);
			mSetupData.setMyVZWClicked(false);
		}
	}

	private void startVZWCloud() {
		Log.i(TAG, "[startVZWCloud]");
		final Intent intent = new Intent("com.vcast.mediamanager.ACTION_SETTINGS");
		// Starts only when some activity resolves the action, and then clears the clicked flag.
		if(!getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
			Log.i(TAG, "[startVZWCloud] Start VZW Cloud Activity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			mSetupData.setVZWCloudClicked(false);
		}
	}

	private boolean isGiovanna() {
		boolean result = false;

		// Can be true only for the DCM operator code. The property is compared to "true" ignoring
		// case, so an unset property gives false.
		if ("DCM".equals(TargetInfo.sOperator)) {
			String giovanna = SystemProperties.get("ro.lge.giovanna");
			Log.i(TAG, "[isGiovanna] isGiovanna = "+ giovanna);
			result = "true".equalsIgnoreCase(giovanna);
		}
		return result;
	}

	private boolean isSmartCAAppEnabled() {
		final ComponentName cmpNameSmartCA = new ComponentName("com.lge.appbox.client",
				"com.lge.appbox.initial.InitialSetupManager");

		boolean result;
		// Used by setPreferedHome to decide whether SMART_CA_APP makes the appbox client home.
		if (PackageUtil.isCompoenentEnabled(this, cmpNameSmartCA)) {
			Log.i(TAG, "[isSmartCAAppEnabled] SmartCA App is enabled");
			result = true;
		} else {
			Log.i(TAG, "[isSmartCAAppEnabled] SmartCA App is disabled");
			result = false;
		}
		return result;
	}
}
