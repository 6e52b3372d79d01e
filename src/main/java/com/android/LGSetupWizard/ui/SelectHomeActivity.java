/*
 * Lets the user choose between two home screen layouts, recorded as the app drawer flag in
 * mSetupData. The initial choice comes from mSetupData, and tapping either image moves the visible
 * selector marker and updates mSelect. For country KR there is no footer button: the screen gets a
 * header instead, and the choice is saved when Back is pressed. In other countries a footer button
 * saves the choice and moves on, to the smart forward step when supported and otherwise with
 * GOTO_EXIT. A configuration change re-inflates the layout and rebuilds the header or button while
 * keeping the current selection.
 */
package com.android.LGSetupWizard.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.TargetInfo;
import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.template.ButtonFooterMixin;

public class SelectHomeActivity extends BaseActivity {
    private static final String TAG = "[Setup]" + SelectHomeActivity.class.getSimpleName();

    /**
     * Values of mSelect. mSelect survives onConfigurationChanged, so setView can redraw the same
     * selection.
     */
    private static final int SELECT_HOME = 1;
    private static final int SELECT_APP_DRAWER = 2;
    /**
     * Arguments passed to goNextPage to pick the following step.
     */
    private static final String GOTO_SMART_FORWARD = "1";
    private static final String GOTO_EXIT = "0";

    private int mSelect = SELECT_HOME;

    private ImageView mHomeSelector1;
    private ImageView mHomeSelector2;

    private boolean mSupportSmartForward = false;
    /**
     * Set on the first Next tap, so repeated taps do not save or navigate twice.
     */
    private boolean mIsNextBtnClicked = false;

    /**
     * Stays null when the country is KR, since no footer is added then; setButton skips the button
     * in that case.
     */
    private Button mNextButton;

    private GlifLayout mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "[onCreate]");

        initData();

        setScreen();
        setGoogleView();
        setView();
        setButton();
    }

    private void initData() {
        mSupportSmartForward = CommonUtil.isSmartForwardSupported(this);
        // Preselects the app drawer layout when mSetupData already holds that choice.
        if (mSetupData.getAppDrawer()) {
            mSelect = SELECT_APP_DRAWER;
        }
    }

    private void setScreen() {
        setContentView(R.layout.activity_select_home);
    }

    private void setGoogleView() {
        if (mRootView == null) {
            mRootView = findViewById(R.id.rootLayout);
            // KR gets a header and title and relies on Back to leave; other countries get the
            // footer button instead.
            if ("KR".equalsIgnoreCase(TargetInfo.sCountry)) {
                mRootView.setHeaderText(R.string.sp_home_screen_NORMAL);
                setTitle(R.string.sp_home_screen_NORMAL);
            } else {
                ButtonFooterMixin mixin = new ButtonFooterMixin(mRootView);
                mixin.addSpace();
                mNextButton = mixin.addButton(getString(R.string.wizard_next),
                        R.style.SuwGlifButton_Primary);

            }
        }
    }

    private void setView() {
        mHomeSelector1 = findViewById(R.id.home1_selector);
        mHomeSelector2 = findViewById(R.id.home2_selector);

        ImageView home1 = findViewById(R.id.home1_img);
        ImageView home2 = findViewById(R.id.home2_img);

        Log.i(TAG, "[setView] mSelect = " + mSelect);

        if (mSelect == SELECT_HOME) {
            mHomeSelector1.setVisibility(View.VISIBLE);
            mHomeSelector2.setVisibility(View.INVISIBLE);
        } else if (mSelect == SELECT_APP_DRAWER) {
            mHomeSelector1.setVisibility(View.INVISIBLE);
            mHomeSelector2.setVisibility(View.VISIBLE);
        }

        home1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Home selected");

                mHomeSelector1.setVisibility(View.VISIBLE);
                mHomeSelector2.setVisibility(View.INVISIBLE);

                mSelect = SELECT_HOME;
            }
        });

        home2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "App Drawer selected");

                mHomeSelector1.setVisibility(View.INVISIBLE);
                mHomeSelector2.setVisibility(View.VISIBLE);

                mSelect = SELECT_APP_DRAWER;
            }
        });
    }

    /**
     * The Done label replaces Next when smart forward is not supported, since the button then
     * passes GOTO_EXIT instead of going to the smart forward step.
     */
    private void setButton() {
        if (!"KR".equalsIgnoreCase(TargetInfo.sCountry)) {
            if (mSupportSmartForward) {
                mNextButton.setText(R.string.wizard_next);
                mNextButton.setContentDescription(getString(R.string.wizard_next));
            } else {
                mNextButton.setText(R.string.sp_Done_NORMAL);
                mNextButton.setContentDescription(getString(R.string.sp_Done_NORMAL));
            }
            mNextButton.setSelected(true);

            mNextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "Next button clicked");

                    if (!mIsNextBtnClicked) {
                        mIsNextBtnClicked = true;
                        setDefaultHome();
                        if (mSupportSmartForward) {
                            goNextPage(GOTO_SMART_FORWARD);
                        } else {
                            goNextPage(GOTO_EXIT);
                        }
                        finish();
                    }
                }
            });
        }
    }

    private void setDefaultHome() {
        // Reads the choice from which marker is visible rather than from mSelect; setView and both
        // click handlers change the two together.
        boolean isAppDrawer = mHomeSelector2.getVisibility() == View.VISIBLE;
        Log.i(TAG, "[setDefaultHome] isAppDrawer = " + isAppDrawer);
        mSetupData.setAppDrawer(isAppDrawer);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "[onConfigurationChanged]");

        // Re-inflating discards the old views and listeners, so setView and setButton attach new
        // ones. mSelect and mIsNextBtnClicked are fields and keep their values.
        super.onConfigurationChanged(newConfig);
        setScreen();
        // The new layout needs its own header or footer button.
        mRootView = null;
        setGoogleView();
        setView();
        setButton();
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "Back button clicked");

        // For KR, Back is the only way out, so the choice is saved before finishing; in other
        // countries Back leaves without saving.
        if ("KR".equalsIgnoreCase(TargetInfo.sCountry)) {
            setDefaultHome();
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
