/*
 * Shows a setup-wizard page that lets the user choose between the operator's calling mode and the
 * device maker's mode, using KT or SKT variants according to TargetInfo.sOperator. The page is
 * skipped when CommonUtil reports the feature as unsupported. Tapping a row updates the radio
 * buttons, the description and the preview image, and writes the operator mode setting at once.
 * Next then stores the choice in shared preferences, sets the default dialer and the mode
 * settings, and calls goNextPage with an exit or terms code. The selected mode survives
 * configuration changes through the retained non-configuration instance.
 */
package com.android.LGSetupWizard.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.PackageUtil;
import com.android.LGSetupWizard.util.SettingUtil;
import com.android.LGSetupWizard.util.TargetInfo;
import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.template.ButtonFooterMixin;
import com.lge.os.Build;

public class PhoneModeSelectionActivity extends BaseActivity {
    private static final String TAG = "[Setup]" + PhoneModeSelectionActivity.class.getSimpleName();
    /**
     * Codes passed to goNextPage: GOTO_EXIT once the choice is complete, and
     * GOTO_TERMS_OF_CONDITIONS when the operator mode still needs its terms shown.
     */
    private static final String GOTO_EXIT = "0";
    private static final String GOTO_TERMS_OF_CONDITIONS = "1";

    /**
     * Mode values shared by mSelectedMode, the retained instance and the stored preference; NONE
     * means nothing has been chosen and keeps Next disabled.
     */
    private static final int NONE = 0;
    private static final int OEM_MODE = 1;
    private static final int OPERATOR_MODE = 2;

    private int mSelectedMode = NONE;
    private RadioButton mRadioButtonOperatorMode;
    private RadioButton mRadioButtonOemMode;
    private TextView mTextSelectedModeDescription;
    private ImageView mImageSelectedModePreview;
    private Button mNextButton;
    private GlifLayout mRootView;
    private boolean mIsNextBtnClicked = false;
    /**
     * Captured in onCreate before any row tap. Tapping the operator row writes the olleh setting
     * at once, so reading it later in doNext could not tell a fresh choice from an earlier one.
     */
    private boolean mWasOllehModeEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "[onCreate]");
        if (!CommonUtil.isPhoneModeSelectionSupported(this)) {
            Log.e(TAG, "Package does not exist!!");
            // finish() follows so that this page closes without inflating any layout.
            skip();
            finish();
        } else {
            mWasOllehModeEnabled = SettingUtil.isOllehModeEnable(this);
            // Order matters: setScreen inflates the views, setGoogleView creates the Next button,
            // and setButton then uses both to restore the selection.
            setScreen();
            setGoogleView();
            setButton();
        }
    }

    private void setScreen() {
        int UI_version = Build.LGUI_VERSION.RELEASE;
        Log.i(TAG, "UI Version = " + UI_version);
        // Releases below UI version 9 get the older layout; both layouts must provide the ids
        // looked up in setComponent and setRadioButton.
        if (UI_version < 9) {
            setContentView(R.layout.activity_phonemode_selection_old);
        } else {
            setContentView(R.layout.activity_phonemode_selection);
        }

        setComponent();
        setRadioButton();
    }

    private void setComponent() {
        mRadioButtonOperatorMode = findViewById(R.id.operator_mode_radio_button);
        mRadioButtonOemMode = findViewById(R.id.oem_mode_radio_button);
        mTextSelectedModeDescription = findViewById(R.id.selected_mode_description);
        mImageSelectedModePreview = findViewById(R.id.selected_mode_preview);

        TextView textOperatorMode = findViewById(R.id.operator_mode_text);
        // findViewById returns null when the inflated layout lacks the view, so the title texts
        // are set only where present.
        if (textOperatorMode != null) {
            if ("KT".equalsIgnoreCase(TargetInfo.sOperator)) {
                textOperatorMode.setText(R.string.sp_wizard_olleh_call_title);
            } else {
                textOperatorMode.setText(R.string.sp_t_phone_mode_title);
            }
            textOperatorMode.setSelected(true);
        }

        TextView textOemMode = findViewById(R.id.oem_mode_text);
        if (textOemMode != null) {
            textOemMode.setText(R.string.sp_lg_phone_mode);
            textOemMode.setSelected(true);
        }
    }

    private void setGoogleView() {
        if (mRootView == null) {
            mRootView = findViewById(R.id.rootLayout);
            ButtonFooterMixin buttonFooterMixin = new ButtonFooterMixin(mRootView);
            buttonFooterMixin.addSpace();
            mNextButton = buttonFooterMixin.addButton(getString(R.string.wizard_next), R.style.SuwGlifButton_Primary);
        }
    }

    private void setButton() {
        mNextButton.setSelected(true);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsNextBtnClicked) {
                    mIsNextBtnClicked = true;
                    doNext();
                    finish();
                }
            }
        });

        initButtonState();
    }

    private void initButtonState() {
        // The stored preference is used only to learn whether a mode was chosen before.
        int selected_mode = mSharedPref.getSelectedPhoneMode();
        Log.d(TAG, "[initButtonState]selected_mode = " + selected_mode + ", mSelectedMode = " + mSelectedMode);
        // After a configuration change, the retained value replaces the NONE default so that an
        // unsaved tap survives, for example, a rotation.
        if (getLastNonConfigurationInstance() != null) {
            mSelectedMode = (Integer)getLastNonConfigurationInstance();
            Log.d(TAG, "[initButtonState]getLastNonConfigurationInstance = " + mSelectedMode);
        }
        if (mSelectedMode != NONE) {
            mNextButton.setEnabled(true);
            updateRadioButtonCheckState(mSelectedMode);
        } else {
            boolean is_operator_mode = false;
            if (TargetInfo.sOperator.equals("KT")
            ) {
                is_operator_mode = SettingUtil.isOllehModeEnable(this);
            } else {
                is_operator_mode = SettingUtil.isTModeEnable(this);
            }
            // When a mode was stored earlier, the radio is rebuilt from the live operator setting
            // rather than from the stored value; for example, a stored OEM_MODE with T mode
            // enabled selects OPERATOR_MODE.
            if (selected_mode == NONE) {
                Log.d(TAG,"No phonemode is selected");
                mNextButton.setEnabled(false);
            } else {
                mNextButton.setEnabled(true);
                mSelectedMode = is_operator_mode ? OPERATOR_MODE : OEM_MODE;
                updateRadioButtonCheckState(mSelectedMode);
            }
        }
    }

    private void doNext(){
        // The choice is saved first so that a later return to this page can restore it through
        // initButtonState.
        mSharedPref.setSelectedPhoneMode(mSelectedMode);

        if (mSelectedMode == OPERATOR_MODE) {
            if (TargetInfo.sOperator.equals("KT")) {
                Log.d(TAG, "olleh call mode set clicked");
                SettingUtil.setOllehModeEnable(this, 1);

                Intent olleh_intent = new Intent("com.kt.ollehcall.CHANGE_MODE_SETTING");
                olleh_intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                sendBroadcast(olleh_intent);

                // Goes straight out when operator mode was already enabled when this screen
                // opened (a row tap writes the setting too). Otherwise the terms page is shown
                // first.
                if (mWasOllehModeEnabled) {
                    goNextPage(GOTO_EXIT);
                } else {
                    goNextPage(GOTO_TERMS_OF_CONDITIONS);
                }
            } else {
                Log.d(TAG, "tmode call mode set clicked");
                SettingUtil.setTModeEnable(this, 1);
                // Makes the SKT dialer package the default dialer; the OEM branch below sets the
                // contacts package instead.
                TelecomManager.from(this).setDefaultDialer("com.skt.prod.dialer");

                // The SKT terms page is skipped once isTModeAgreed reports agreement.
                if (SettingUtil.isTModeAgreed(this)) {
                    goNextPage(GOTO_EXIT);
                } else {
                    goNextPage(GOTO_TERMS_OF_CONDITIONS);
                }
            }
        } else {    //selected_mode == OEM_MODE
            Log.d(TAG, "LG call mode set clicked");
            TelecomManager.from(this).setDefaultDialer("com.android.contacts");
            // Both operator settings are cleared whatever the operator, while a row tap clears
            // only the current operator's setting.
            SettingUtil.setOllehModeEnable(this, 0);
            SettingUtil.setTModeEnable(this, 0);
            goNextPage(GOTO_EXIT);
        }
    }
    /**
     * Taps are taken on the whole row layouts, and the radio buttons only reflect the state set in
     * updateRadioButtonCheckState. Each tap also writes the mode setting straight away, before
     * Next is pressed.
     */
    private void setRadioButton() {
        RelativeLayout selectTPhoneMode = findViewById(R.id.operator_mode_layout);
        selectTPhoneMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateRadioButtonCheckState(OPERATOR_MODE);
                if (TargetInfo.sOperator.equals("KT")
                ) {
                    Log.d(TAG, "Olleh Mode Clicked");
                    SettingUtil.setOllehModeEnable(PhoneModeSelectionActivity.this,1);
                } else {
                    Log.d(TAG, "T Mode Clicked");
                    SettingUtil.setTModeEnable(PhoneModeSelectionActivity.this,1);
                }
            }
        });

        RelativeLayout selectLGPhoneMode = findViewById(R.id.oem_mode_layout);
        selectLGPhoneMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateRadioButtonCheckState(OEM_MODE);
                //setLGMode
                if (TargetInfo.sOperator.equals("KT")
                ) {
                    SettingUtil.setOllehModeEnable(PhoneModeSelectionActivity.this,0);
                } else {
                    SettingUtil.setTModeEnable(PhoneModeSelectionActivity.this,0);
                }
            }
        });
    }
    /**
     * The one place that changes the selection: it sets mSelectedMode, checks one radio button,
     * shows the matching description and preview, and enables Next. Any type other than the two
     * modes changes nothing.
     */
    private void updateRadioButtonCheckState(int type) {
        switch (type) {
            case OPERATOR_MODE:
                Log.d(TAG, "updateRadioButtonCheckState : OPERATOR_MODE(" + type + ")");
                mSelectedMode = OPERATOR_MODE;
                mRadioButtonOperatorMode.setChecked(true);
                mRadioButtonOemMode.setChecked(false);

                int stringid;
                int drawableid;
                if (TargetInfo.sOperator.equals("KT")) {
                    stringid = R.string.sp_wizard_olleh_call_msg;
                    drawableid = R.drawable.startup_phone_mode_kt;
                } else {
                    stringid = R.string.sp_phone_mode_setting_t_summary_first;
                    // The SKT preview depends on the installed dialer's version code; for example,
                    // 599 picks the old image and 600 the new one.
                    if (PackageUtil.getPackageVersionCode(this, "com.skt.prod.dialer") < 600) {
                        drawableid = R.drawable.startup_phone_mode_skt_old;
                    } else {
                        drawableid = R.drawable.startup_phone_mode_skt;
                    }
                }

                mTextSelectedModeDescription.setText(stringid);
                // A missing drawable is only logged, and the previous preview stays on screen.
                try {
                    mImageSelectedModePreview.setImageDrawable(getResources().getDrawable(drawableid, null));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

                mNextButton.setEnabled(true);
                break;
            case OEM_MODE:
                Log.d(TAG, "updateRadioButtonCheckState : OEM_MODE(" + type + ")");
                mSelectedMode = OEM_MODE;
                mRadioButtonOperatorMode.setChecked(false);
                mRadioButtonOemMode.setChecked(true);
                mTextSelectedModeDescription.setText(R.string.sp_phone_mode_setting_lg_summary_first);
                drawableid = R.drawable.startup_phone_mode_lg;
                try {
                    mImageSelectedModePreview.setImageDrawable(getResources().getDrawable(drawableid, null));
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

                mNextButton.setEnabled(true);
                break;
            default :
                Log.d(TAG, "updateRadioButtonCheckState : default(" + type + ")");
                break;
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance(){
        // Returned as a boxed Integer, which initButtonState casts back after the activity is
        // recreated.
        return mSelectedMode;
    }
}
