package com.android.LGSetupWizard.wizard_script_linker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.LGSetupWizard.data.SetupNextIntent;
import com.android.LGSetupWizard.util.SimInfo;
import com.android.LGSetupWizard.util.TargetInfo;

/**
 * Picks the following page through the result code: 101 for the first two operator branches, 102
 * for the third when the SIM matches or is absent, and RESULT_OK otherwise.
 */
public class PAILinker extends Activity {

	private static final String TAG = "[Setup]" + PAILinker.class.getSimpleName();

	/**
	 * Return value of Suggested Action Page
	 */
	private static final int RESULT_SUGGESTED_ACTION_FLOW = 101;

	/**
	 * Return value of Review Additional apps Page
	 */
	private static final int RESULT_REVIEW_ADDITIONAL_APPS_FLOW = 102;

	private Intent srcIntent;

	/**
	 * Request code
	 */
	protected static final int REQUEST_CODE = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "[onCreate] PAILinker");

		// 1. WizardScript에서 넘어온 Intent를 받아온다.
		srcIntent = getIntent();

		// 2. 다음 화면의 인텐트를 생성하여 WizardScript에서 넘어온 정보로 인텐트 엑스트라를 채운다.
		Intent destIntent = new Intent("com.android.wizard.NEXT");
		SetupNextIntent.copyWizardManagerExtras(srcIntent, destIntent);

		if ("DCM".equalsIgnoreCase(TargetInfo.sOperator)) {
			// 3-1. [DCM Only] Execute applications for DCM job
			doDocomoFlow(destIntent);
        } else if ("TEL".equalsIgnoreCase(TargetInfo.sOperator)) {
            // 3-2. [Telstra Only] Execute applications for TEL job
            doTelstraFlow(destIntent);
		} else if ("CCT".equalsIgnoreCase(TargetInfo.sOperator)) {
			// 3-3. [Comcast Only] Execute applications for Comcast job
			doComcastFlow(destIntent);
		} else { 
			// 3-4. Call next page
			doCommonFlow(destIntent);
		}
	}

	/**
	 * This and doTelstraFlow send the same code, 101.
	 */
	private void doDocomoFlow (Intent destIntent){
		destIntent.putExtra("com.android.setupwizard.ResultCode", RESULT_SUGGESTED_ACTION_FLOW); // Return value : 101 (RESULT_SUGGESTED_ACTION_FLOW)
		startActivity(destIntent);
		Log.i(TAG, "[doDCMFlow]");
		finish();
	}
	
	private void doTelstraFlow (Intent destIntent){
	    destIntent.putExtra("com.android.setupwizard.ResultCode", RESULT_SUGGESTED_ACTION_FLOW); // Return value : 101 (RESULT_SUGGESTED_ACTION_FLOW)
        startActivity(destIntent);
        Log.i(TAG, "[doTelstraFlow]");
        finish();
	}

	/**
	 * Unlike the other branches, this one returns 102, and only for a matching or absent SIM. Any
	 * other inserted SIM gets RESULT_OK.
	 */
	private void doComcastFlow(Intent destIntent) {
		boolean isCCTSIM = SimInfo.isComcastSIM(this);
		boolean isNoSIM = isNoSIM();

		Log.i(TAG, "[doComcastFlow] is CCT SIM = " + isCCTSIM + ", isNoSIM = " + isNoSIM);

		if (isCCTSIM || isNoSIM) {
			destIntent.putExtra("com.android.setupwizard.ResultCode", RESULT_REVIEW_ADDITIONAL_APPS_FLOW);
			startActivity(destIntent);
			Log.i(TAG, "[doComcastFlow]");
			finish();
		} else {
			destIntent.putExtra("com.android.setupwizard.ResultCode", Activity.RESULT_OK);
			startActivity(destIntent);
			finish();
		}
	}

	private void doCommonFlow (Intent destIntent){
		destIntent.putExtra("com.android.setupwizard.ResultCode", Activity.RESULT_OK);
		startActivity(destIntent);
		Log.i(TAG, "[doCommonFlow]");
		finish();
	}
	
	/**
	 * Only SIM_STATE_ABSENT counts as no SIM. Locked, unknown or not-ready states count as a SIM
	 * being present.
	 */
	private boolean isNoSIM() {
		return SimInfo.getSIMState(this) == TelephonyManager.SIM_STATE_ABSENT;
	}
}
