/*
 * Shows a screen with one checkbox that decides whether location access stays on, then moves the
 * setup flow forward. On creation the location mode is switched on first. The checkbox reads the
 * mode back, so it starts checked whenever that write took effect. The footer Next button writes
 * the final choice, then hands off to the next page, passing a different condition string on GDPR
 * models.
 */
package com.android.LGSetupWizard.ui;

import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.template.ButtonFooterMixin;

public class AutoNaviActivity extends BaseActivity {

	private static final String TAG = "[Setup]" + AutoNaviActivity.class.getSimpleName();

	private GlifLayout mRootView;
	private CheckBox mCheckBox = null;
	private Button mNextButton;
	/**
	 * Set on the first Next tap, so repeated taps before the activity closes do not save or
	 * navigate twice.
	 */
	private boolean mIsNextBtnClicked = false;

    /**
     * Condition strings passed to goNextPage; the base class sends "0" when none is given.
     */
    private static final class EUFlow {
        // To go next page - GDPR select page
        private static final String GOTO_GDPR_SELECT = "1";
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "OnCreate");
		allowLocationAccess(true);
		setScreen();
		setGoogleView();
		setButton();
	}

	/**
	 * Keeps whether the GPS sensor is in use and only toggles network-based access. For example,
	 * HIGH_ACCURACY with allow false becomes SENSORS_ONLY, and BATTERY_SAVING with allow false
	 * becomes OFF. A missing setting leaves current_mode at OFF, so it counts as no GPS.
	 */
	private void allowLocationAccess(boolean allow) {
		int locationMode = Settings.Secure.LOCATION_MODE_OFF;
		boolean gps_on = false;
		int current_mode = Settings.Secure.LOCATION_MODE_OFF;
		try {
			current_mode = Settings.Secure.getInt(getContentResolver(),
					Settings.Secure.LOCATION_MODE);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		if (Settings.Secure.LOCATION_MODE_HIGH_ACCURACY == current_mode
				|| Settings.Secure.LOCATION_MODE_SENSORS_ONLY == current_mode) {
			gps_on = true;
		}

		if (allow) {
			if (gps_on)
				locationMode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
			else
				locationMode = Settings.Secure.LOCATION_MODE_BATTERY_SAVING;
		} else {
			if (gps_on)
				locationMode = Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
			else
				locationMode = Settings.Secure.LOCATION_MODE_OFF;
		}

		Settings.Secure.putInt(getContentResolver(),
				Settings.Secure.LOCATION_MODE, locationMode);
		Log.i(TAG, "[allowLocationAccess] allow = " + locationMode);
	}

	/**
	 * Any mode other than OFF counts as allowed, SENSORS_ONLY included; a missing setting returns
	 * false.
	 */
	private boolean isLocationAccessAllowed() {
		try {
			if (Settings.Secure.getInt(getContentResolver(),
					Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF) {
				return true;
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void setScreen() {
		setContentView(R.layout.activity_auto_navi);
		mCheckBox = findViewById(R.id.checkbox);
		if (mCheckBox != null) {
			mCheckBox.setChecked(isLocationAccessAllowed());
		}
	}

	private void setGoogleView() {
		if (mRootView == null) {
			mRootView = findViewById(R.id.rootLayout);
			ButtonFooterMixin mixin = new ButtonFooterMixin(mRootView);
			mixin.addSpace();
			mNextButton = mixin.addButton(getString(R.string.wizard_next),
					R.style.SuwGlifButton_Primary);
		}
	}

	private void setButton() {
		mNextButton.setSelected(true);
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsNextBtnClicked) {
					mIsNextBtnClicked = true;
					// The choice is written before navigation so the next page sees the final
					// location mode.
					saveCheckboxResult();
	                if (CommonUtil.isGDPRModel()) {
	                    goNextPage(EUFlow.GOTO_GDPR_SELECT);
	                } else {
	                    goNextPage();
	                }
					finish();
				}
			}
		});
	}

	private void saveCheckboxResult() {
		boolean checked = mCheckBox.isChecked();
		Log.d(TAG, "[saveCheckboxResult]checked = " + checked);

		allowLocationAccess(checked);
	}
}
