/*
 * Runs the first setup screen, which waits on SIM state, cold-SIM and PCO broadcasts and then
 * sends the device on to the next setup step. On each resume it registers two broadcast receivers
 * and starts a UICC task. On pause it removes both, so every resume starts fresh. PCO events on
 * the internet profile update the shared mVZWSIMData flags, and when POA is supported one of those
 * events starts an EAS connection task through mHandler. The UICC task's completion callback, or a
 * cold-SIM broadcast, posts MESSAGE_UICC_COMPLETE, which stops all work, picks the next page and
 * finishes the activity.
 */
package com.android.LGSetupWizard.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.NetworkPolicyManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.data.SetupConstant;
import com.android.LGSetupWizard.data.SharedPreferenceData;
import com.android.LGSetupWizard.task.EASConnectionTask;
import com.android.LGSetupWizard.task.UICCTask;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.SettingUtil;
import com.android.LGSetupWizard.util.SimInfo;
import com.android.LGSetupWizard.util.TargetInfo;

public class InitActivity extends BaseActivity{

	private static final String TAG = "[Setup]" + InitActivity.class.getSimpleName();
	
	/**
	 * PCO profile whose events are processed; events for any other profile number are ignored.
	 */
	private static final int PCO_PROFILE_INTERNET     = 3;
	/**
	 * Milliseconds to wait after a first PCO 0 before marking PCO complete, so that a second PCO
	 * value can still arrive and take over.
	 */
	private static final int PCO_EVENT_WAITING_TIME   = 1*1000;      // 1sec

	private static final int MESSAGE_PCO_COMPLETE     = 0;
	private static final int MESSAGE_UICC_COMPLETE    = 1;
	private static final int MESSAGE_GET_POA_INFO     = 2;

	/**
	 * Compared with mPcoReceiveCnt, so only the first internet-profile PCO value since
	 * registration can start the delayed completion.
	 */
	private static final int NUM_FIRST_TIME_PCO_RECEIVED = 1;

	private static final String SIM_OPERATOR    = "ril.card_operator";
	private static final String VZW_4G_SIM = "VZW4G";

	private static final String ACTION_COLD_SIM_DETECTED = "com.lge.intent.COLD_SIM_DETECTED";
	private static final String ACTION_PCO_RECEIVED      = "com.lge.android.LTE_PCO";

	private static final String EXTRA_PCO_PROFILE = "extra_pco_profile_num";
	private static final String EXTRA_PCO_VALUE   = "extra_pco_value";

	/**
	 * Codes passed to goNextPageWithSkip to choose the page that follows this screen.
	 */
	private static final String GOTO_LANGUAGE_SELECTION = "0";
	private static final String GOTO_BB_PORTAL          = "1";
	private static final String GOTO_GOOGLE_SUW         = "2";

	private NetworkPolicyManager mNetworkPolicyManager;

	private BroadcastReceiver mColdSimReceiver = null;
	private BroadcastReceiver mPcoValueReceiver = null;
	private UICCTask mUiccTask;
	private EASConnectionTask mEASConnTask;
	private TelephonyManager mTelephonyManager;
	
	/**
	 * Set while the SIM is PIN or PUK locked; setSimStateReady reads it to ask for a UICC timer
	 * reset once the lock clears.
	 */
	private boolean mIsSimLocked = false;
	/**
	 * Counts internet-profile PCO events; it is reset to 0 each time the PCO receiver is
	 * registered.
	 */
	private int mPcoReceiveCnt = 0;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Log.i(TAG, "onCreate");
		// A secondary user does not wait for SIM or PCO; finishing keeps this screen out of the
		// back stack.
		if (SettingUtil.isSecondUser()) {
			goNextPageWithSkip(GOTO_LANGUAGE_SELECTION);
			finish();
		} else {
			hideNavigationBar();
			setContentView(R.layout.activity_init);
			initData();
		}
	}

	private void initData() {

		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mNetworkPolicyManager = (NetworkPolicyManager) getSystemService(Context.NETWORK_POLICY_SERVICE);

		// If the SIM is already ready at creation, it is recorded now; otherwise simStateCallBack
		// records it later.
		if(SimInfo.getSIMState(this) == TelephonyManager.SIM_STATE_READY){
			setSimStateReady();
		}	
	}

	private void startUICCTask(){
		// Any earlier task is cancelled first, so only one UICC task at a time can report
		// completion.
		stopUICCTask();
		mUiccTask = new UICCTask(InitActivity.this, mUICCTaskListener);
		mUiccTask.execute();
	}

	private void stopUICCTask(){
		if(mUiccTask != null) {
			mUiccTask.cancel(true);
			mUiccTask = null;
			Log.d(TAG,"[stopUICCTask]");
		}
	}

	private void startEASConnectionTask() {
		stopEASConnectionTask();
		mEASConnTask = new EASConnectionTask(this);
		// The thread pool lets this task run alongside the UICC task, which uses execute() and
		// therefore AsyncTask's serial executor.
		mEASConnTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void stopEASConnectionTask() {
		if(mEASConnTask != null) {
			mEASConnTask.cancel(true);
			mEASConnTask = null;
			Log.d(TAG,"[stopEASConnectionTask]");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		hideNavigationBar();
		keepScreenOn();
		registerListeners();
		// The task is restarted on every resume because onPause cancels it.
		startUICCTask();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
		// Receivers are live only while the activity is resumed.
		unregisterReceivers();
		stopUICCTask();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
		keepScreenOff();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		keepScreenOff();
		// The EAS task is not stopped in onPause, so it keeps running until destroy or UICC
		// completion.
		stopEASConnectionTask();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) { 
		// The back key is swallowed here, and onBackPressed does nothing, so the user cannot leave
		// this screen.
		switch(keyCode){ 
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return false;
	}
	@Override
	public void onBackPressed() { 
		return; 
	}

	private void registerListeners() {			
		registerColdSimListener();
		registerPcoListener();
	}

	private void unregisterReceivers() {
		if (null != mColdSimReceiver) {
			unregisterReceiver(mColdSimReceiver);
			mColdSimReceiver = null;
			Log.d(TAG, "unregisterReceiver(mColdSimReceiver)");
		}
		if (null != mPcoValueReceiver) {
			unregisterReceiver(mPcoValueReceiver);
			mPcoValueReceiver = null;
			Log.d(TAG, "unregisterReceiver(mPcoValueReceiver)");
		}
	}

	private void registerColdSimListener() {
		// The null check prevents a second registration; unregisterReceivers clears the field so
		// that the next resume registers again.
		if (null == mColdSimReceiver) {
			mColdSimReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (ACTION_COLD_SIM_DETECTED.equals(action)) {
						Log.d(TAG, "Cold SIM detected");
						mVZWSIMData.setIsColdSim(true);

						// If the UICC task has already set its delay time, a cold SIM only sets
						// the flag and lets the task finish. Otherwise the task is cancelled and
						// completion is posted at once.
						if (!(mUiccTask != null && mUiccTask.getDelayTimeSeted())) {
							if (mUiccTask != null) {
								mUiccTask.cancel(true);
							}
							mHandler.sendEmptyMessage(MESSAGE_UICC_COMPLETE);
						}
					}

				}
			};

			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(ACTION_COLD_SIM_DETECTED);
			registerReceiver(mColdSimReceiver, iFilter);
		}
	}

	private void registerPcoListener() {
		if (null == mPcoValueReceiver) {
			mPcoValueReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (ACTION_PCO_RECEIVED.equals(action)) {
						// A missing extra gives -1, which never matches PCO_PROFILE_INTERNET.
						int pcoProfile = intent.getIntExtra(EXTRA_PCO_PROFILE, -1);
						int pcoValue   = intent.getIntExtra(EXTRA_PCO_VALUE, -1);
						Log.d(TAG, "PCO Event Received : PcoProfile = " + pcoProfile + ",  PcoValue = " + pcoValue);

						if (pcoProfile == PCO_PROFILE_INTERNET) {
							
							// In POA test mode a 0 becomes PCO_5 before any check below sees it.
							pcoValue = poaRedirectionValue(pcoValue);
							mVZWSIMData.setPcoType(pcoValue);
							mPcoReceiveCnt++;

							// Example: PCO 0 and then PCO 3 within one second. The first event
							// posts the delayed completion. The second has a count of 2, takes the
							// else branch, marks PCO complete and removes the pending message.
							if(pcoValue == SetupConstant.PCO_0 && mPcoReceiveCnt == NUM_FIRST_TIME_PCO_RECEIVED) {
								mVZWSIMData.setFirstTimePcoZeroReceived(true);
								mHandler.sendEmptyMessageDelayed(MESSAGE_PCO_COMPLETE, PCO_EVENT_WAITING_TIME);
							} else {
								mVZWSIMData.setFirstTimePcoZeroReceived(false);

								if(CommonUtil.isPOASupported(InitActivity.this) 
										&& (pcoValue == SetupConstant.PCO_5)){
									// This relies on mUiccTask being set, which happens in the
									// same onResume that registers this receiver.
									mUiccTask.setUiccTaskTimerForPOA();
									mHandler.sendEmptyMessage(MESSAGE_GET_POA_INFO);
								} else {
									mVZWSIMData.setIsPcoComplete();
									mHandler.removeMessages(MESSAGE_PCO_COMPLETE);
								}
							}

							// MESSAGE_UICC_COMPLETE reads this prepay/zero flag to decide whether
							// to route to the BB portal.
							if ((pcoValue == SetupConstant.PCO_3) || (pcoValue == SetupConstant.PCO_5)) {
								mVZWSIMData.setIsPrepayZeroSim(true);
							}else{
								mVZWSIMData.setIsPrepayZeroSim(false);
							}

							// On tablets, PCO 3 turns mobile data off.
							if ((pcoValue == SetupConstant.PCO_3) && TargetInfo.isTablet() && (mTelephonyManager != null)) {
								mTelephonyManager.setDataEnabled(false);
							}

							  // PCO 2 or PCO 3 restricts background data.
							  if (((pcoValue == SetupConstant.PCO_2) || (pcoValue == SetupConstant.PCO_3)) && (mNetworkPolicyManager != null)) {
								  mNetworkPolicyManager.setRestrictBackground(true);
							  }
						}
					}
				}
			};

			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(ACTION_PCO_RECEIVED);
			registerReceiver(mPcoValueReceiver, iFilter);
			// Resetting here makes the first-PCO check apply anew on each resume.
			mPcoReceiveCnt = 0;
		}
	}

	@Override
	public void simStateCallBack() {
		int simState = mSetupData.getSimState();
		Log.d(TAG, "[simStateCallBack] : SIM State = " + simState);

		// Each state only updates mVZWSIMData flags; LOCKED records whether the lock is PIN or
		// PUK.
		if (SetupConstant.SIM_STATE_ABSENT == simState) {
			mVZWSIMData.setIsSimAbsent(true);
		} else if (SetupConstant.SIM_STATE_ERROR == simState) {
			mVZWSIMData.setIsUnReadableSim(true);
		} else if (SetupConstant.SIM_STATE_LOCKED == simState) {
			checkIsSimLock();
		} else if (SetupConstant.SIM_STATE_READY == simState) {
			setSimStateReady();
		} else if (SetupConstant.SIM_STATE_LOADED == simState) {
			setSimStateReady();
			if(!mIsSimLocked){
				// Only an exact match with VZW_4G_SIM marks the SIM as VZW; any other value clears
				// the flag.
				String sim_operatorName = SystemProperties.get(SIM_OPERATOR);
				if(sim_operatorName.equals(VZW_4G_SIM)){
					mVZWSIMData.setIsVZWSim(true);
				}else{
					mVZWSIMData.setIsVZWSim(false);
				}
			}
		}
	}

	private void checkIsSimLock(){
		String simLockReason = mSetupData.getSimLockReason();
		Log.d(TAG, "SimLockReason : "+simLockReason);

		// Only PIN and PUK count as a lock; any other reason clears the flag.
		if("PIN".equals(simLockReason) || "PUK".equals(simLockReason)) 
		{
			mIsSimLocked = true;
		}else{
			mIsSimLocked = false;
		}
	}

	private void setSimStateReady(){
		mVZWSIMData.setIsSimAbsent(false);
		// Leaving a PIN or PUK lock asks for a UICC task timer reset. The lock flag is cleared so
		// the reset is requested only once.
		if(mIsSimLocked){
			mVZWSIMData.setIsUiccTaskTimeReset(true);
			mIsSimLocked = false;
		}

		mVZWSIMData.setIsSimReady(true);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (hasWindowFocus()) {
			hideNavigationBar();
		}
		// Inflates the layout again for the new configuration.
		setContentView(R.layout.activity_init);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			hideNavigationBar();
		}
	}

	private UICCTask.UICCTaskListener mUICCTaskListener = new UICCTask.UICCTaskListener() {
		@Override
		public void onUICCComplete() {
			Log.d(TAG, "UICC Task completed");
			mHandler.sendEmptyMessage(MESSAGE_UICC_COMPLETE);
		}
	};

	/**
	 * Runs on the thread that created the activity. Receivers, the UICC listener and the delayed
	 * PCO timeout all meet here.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "mHandler message = " + msg.what);
			switch (msg.what) {
			case MESSAGE_PCO_COMPLETE:
				mVZWSIMData.setIsPcoComplete();
				break;

			case MESSAGE_UICC_COMPLETE:
				// Everything is torn down before leaving, so no late broadcast or task can act on
				// a finished activity.
				unregisterReceivers();
				stopUICCTask();
				stopEASConnectionTask();

				// Prepay OR Zero sim : BB Portal app
				// Non Prepay : language selection
				if (!TargetInfo.isTablet() && CommonUtil.isPrepayModel(InitActivity.this) && mVZWSIMData.getIsPrepayZeroSim()) {
					//Factory Reset Protection
					if (mSetupData.getFrpRequired())
						goNextPageWithSkip(GOTO_GOOGLE_SUW);
					else
						goNextPageWithSkip(GOTO_BB_PORTAL);
				} else {
					// Tablets, models that are not prepay, and SIMs not flagged prepay/zero go to
					// language selection. Otherwise an FRP-required device goes to Google setup
					// and the rest go to the BB portal.
					goNextPageWithSkip(GOTO_LANGUAGE_SELECTION);
				}
				finish();
				break;
				
			case MESSAGE_GET_POA_INFO:
				startEASConnectionTask();
				break;
			}
		}
	};

	
	/**
	 * POA test mode: redirects PCO value 0 to 5 when the test mode is set.
	 * 
	 * */
	private int poaRedirectionValue(int pcoValue) {
		// Only PCO 0 is redirected, and only when the stored test-mode flag is set; every other
		// value is returned unchanged.
		if(pcoValue == SetupConstant.PCO_0 
				&& SharedPreferenceData.getInstance(getApplicationContext())
									.getIsPOATestModeSet() ){
			Log.i(TAG, "POA testmode is set true, PCO value is redirected to PCO_5");
			pcoValue = SetupConstant.PCO_5;
		}
		return pcoValue;
	}
}
