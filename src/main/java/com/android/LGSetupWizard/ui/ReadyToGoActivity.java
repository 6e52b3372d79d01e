/*
 * Shows the final setup screen, with a primary done button in a GlifLayout footer, a My Verizon
 * row and, when supported, a cloud row. onCreate must inflate the layout before it builds the
 * footer and before it wires the buttons, because every handler attaches to views found in that
 * layout. Each of the three buttons ends the screen by calling goNextPage and then finish. The two
 * row buttons first record in mSetupData which one was tapped. The My Verizon flag is reset on
 * every creation, and the cloud flag only when the cloud row is supported.
 */
package com.android.LGSetupWizard.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.PackageUtil;
import com.android.LGSetupWizard.util.SettingUtil;
import com.android.LGSetupWizard.util.StatusBarUtil;
import com.android.LGSetupWizard.util.TargetInfo;
import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.template.ButtonFooterMixin;

public class ReadyToGoActivity extends BaseActivity {
    private static final String TAG = "[Setup]" + ReadyToGoActivity.class.getSimpleName();

    private GlifLayout mRootView;
    private Button mDoneButton;

    /**
     * Set by the first tap on the done button, so further taps before finish takes effect do not
     * call goNextPage again.
     */
    private boolean mIsDoneBtnClicked = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "[onCreate]");

        SettingUtil.setOffloadingNotifyMe(this, 0);
        setScreen();
        // Must run after setScreen, because it looks up rootLayout in the inflated layout, and
        // before setButton, which uses the mDoneButton created here.
        setGoogleView();
        setView();
        setButton();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on every resume, so each return to the foreground restores the all-bars
        // variant after onPause applied the other call.
        StatusBarUtil.disableAllStatusBar(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "[onPause]");

        StatusBarUtil.disableStatusBar(getApplicationContext());
    }

    private void setScreen() {
        setContentView(R.layout.activity_ready_to_go);
    }

    private void setGoogleView() {
        // Builds the footer only once per instance: a space, then the done button that
        // setDoneButton later wires.
        if (mRootView == null) {
            mRootView = findViewById(R.id.rootLayout);
            ButtonFooterMixin buttonFooter = new ButtonFooterMixin(mRootView);
            buttonFooter.addSpace();
            mDoneButton = buttonFooter.addButton(
                    getString(R.string.vzw_setup_complete_btn), R.style.SuwGlifButton_Primary);
            mDoneButton.setContentDescription(
                    getString(R.string.vzw_setup_complete_btn));
        }
    }

    private void setView() {
        // Swaps in the prepaid description only when the cloud row is supported; otherwise the
        // text from the layout stays.
        if (isVZWCloudBtnSupported()) {
            TextView readyToGoDesc = findViewById(R.id.ready_to_go_desc);
            readyToGoDesc.setText(R.string.ready_to_go_desc_prepaid);
        }
    }

    private void setButton() {
        setDoneButton();
        setMyVerizonButton();
        setVZWCloudButton();
    }


    private void setDoneButton() {
        mDoneButton.setSelected(true);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "[setDoneButton] Click Done button");

                if (!mIsDoneBtnClicked) {
                    mIsDoneBtnClicked = true;

                    goNextPage();
                    finish();
                }
            }
        });
    }

    private void setMyVerizonButton() {
        // Cleared on every creation, so a true left from an earlier visit survives only if the row
        // is tapped again; a layout without my_vzw gets only this reset.
        mSetupData.setMyVZWClicked(false);
        LinearLayout buttonMyVerizon = findViewById(R.id.my_vzw);

        if (buttonMyVerizon != null) {
            buttonMyVerizon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSetupData.setMyVZWClicked(true);
                    goNextPage();
                    finish();
                }
            });
        }
    }

    private void setVZWCloudButton() {
        if (isVZWCloudBtnSupported()) {
            // The flag is reset and the row made visible only when supported; otherwise the cloud
            // flag in mSetupData is left as it was.
            mSetupData.setVZWCloudClicked(false);
            LinearLayout vzwCloudButton = findViewById(R.id.vzw_cloud);
            vzwCloudButton.setVisibility(View.VISIBLE);
            vzwCloudButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mSetupData.setVZWCloudClicked(true);
                    goNextPage();
                    finish();
                }
            });
        }
    }

    private boolean isVZWCloudBtnSupported() {
        boolean isSupported = false;

        // True only when com.vcast.mediamanager is installed and the device is prepaid or a
        // tablet; e.g. installed on a postpaid phone gives false, and a missing package gives
        // false without checking the model.
        if (!PackageUtil.isPackageExist(this, "com.vcast.mediamanager")) {
            Log.i(TAG, "[isVZWCloudBtnSupported] VZW Cloud package does not exist");
        } else if (CommonUtil.isPrepayModel(this) || TargetInfo.isTablet()) {
            isSupported = true;
        }

        return isSupported;
    }
}
