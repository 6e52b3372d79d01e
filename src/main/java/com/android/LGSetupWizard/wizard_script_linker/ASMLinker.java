/*
 * Routes one wizard step: copies the wizard-manager extras from the launching intent onto a fresh
 * NEXT intent, then either opens an external network-manager screen and waits for it or moves
 * straight on. The optional screen is shown only when the operator code matches and two packages
 * are installed and the Wi-Fi service reports the feature enabled and user-controllable. Moving on
 * always reports RESULT_OK and finishes this activity.
 */
package com.android.LGSetupWizard.wizard_script_linker;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.data.SetupNextIntent;
import com.android.LGSetupWizard.util.PackageUtil;
import com.android.LGSetupWizard.util.TargetInfo;
import com.lge.wifi.AndsfWifiManager;

/**
 * ASMLinker, do linking jobs between WizardScript and GoogleSetupWizard
 */

public class ASMLinker extends Activity {

	private static final String TAG = "[Setup]" + ASMLinker.class.getSimpleName();
	private static final String JANSKY_PACKAGE_NAME = "com.lge.jansky.service";
	private static final String ANDSF_PACKAGE_NAME = "com.lge.andsf";
	/**
	 * Kept as a field because the NEXT intent built in onCreate is sent later from
	 * onActivityResult.
	 */
	private Intent mDestIntent, mSrcIntent;

	/**
	 * Matched in onActivityResult to recognise the return from the network-manager screen.
	 */
	protected static final int REQUEST_CODE = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "[onCreate] ASMLinker");

		// 1. WizardScript에서 넘어온 Intent를 받아온다.
		mSrcIntent = getIntent();

		// 2. 다음 화면의 인텐트를 생성하여 WizardScript에서 넘어온 정보로 인텐트 엑스트라를 채운다.
		mDestIntent = new Intent("com.android.wizard.NEXT");
		SetupNextIntent.copyWizardManagerExtras(mSrcIntent, mDestIntent);

		if (isSupportASM()) {
			// 3-1. ASM 화면으로 넘어간다.
			goToASM();
		} else { 
			// 3-2. 다음 Google 화면으로 넘어간다.
			goNextGooglePage();
		}
	}

	/**
	 * Checks are short-circuited in order: operator code, then both packages, and only then the
	 * Wi-Fi service calls.
	 */
	private boolean isSupportASM() {
		boolean isSupport = false;

		if ("TMO".equalsIgnoreCase(TargetInfo.sOperator) 
				&& PackageUtil.isPackageExist(this, JANSKY_PACKAGE_NAME)
				&& PackageUtil.isPackageExist(this, ANDSF_PACKAGE_NAME)) {
			WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);

			if (AndsfWifiManager.isAndsfEnabled(wm) && AndsfWifiManager.isAllowedUserCtrlAndsf(wm)) {
				Log.i(TAG, "[isSupportASM] This device supports ASM feature");
				isSupport = true;
			} else {
				Log.i(TAG, "[isSupportASM] This device does not support ASM feature");
			}

		}
		return isSupport;
	}

	private void goToASM() {
		Log.i(TAG, "[goToASM]");

		Intent intent = new Intent();
		intent.setClassName("com.lge.wifisettings","com.lge.wifisettings.TmusNetworkManagerActivity");
		// Started for a result so the wizard resumes here and continues when that screen closes.
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.i(TAG, "[onActivityResult] requestCode = " + requestCode + ", resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE:
			// Continues to the next page only if the operator code still matches; otherwise the
			// activity is left open.
			if ("TMO".equalsIgnoreCase(TargetInfo.sOperator)) {
				goNextGooglePage();
			}
			break;
		default:
			Log.e(TAG, "[onActivityResult] Error");
			break;
		}
	}

	private void goNextGooglePage() {
		Log.i(TAG, "[goNextGooglePage]");
		mDestIntent.putExtra("com.android.setupwizard.ResultCode", Activity.RESULT_OK); // Return value : Activity.RESULT_OK
		startActivity(mDestIntent);
		finish();
	}
}
