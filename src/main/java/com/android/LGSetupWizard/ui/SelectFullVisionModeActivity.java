/*
 * Lets the user choose between notch (full vision) and normal screen mode, shows one selector mark
 * at a time, and writes the choice to StatusBarUtil as soon as it changes. onCreate reads the
 * current mode first so setView can mark it, and builds the footer before setButton wires the next
 * button. Next passes a route key to goNextPage: the USIM warning key when CommonUtil asks for it,
 * otherwise a key chosen by operator. USC and CCT route to activation unless it is already
 * complete or another listed condition holds.
 */
package com.android.LGSetupWizard.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.SettingUtil;
import com.android.LGSetupWizard.util.StatusBarUtil;
import com.android.LGSetupWizard.util.TargetInfo;
import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.template.ButtonFooterMixin;

public class SelectFullVisionModeActivity extends BaseActivity {
    private static final String TAG = "[Setup]" + SelectFullVisionModeActivity.class.getSimpleName();

    /**
     * Route keys passed to goNextPage; the same string names different pages in each flow, e.g.
     * "1" is the USIM warning here, Wi-Fi settings in the CCT flow and activation in the USC flow.
     */
    private static final String GOTO_USIM_WARNING = "1";
    private static final String GOTO_WIFI_SETTINGS = "0";

    private static final class CCTFlow {
        private static final String GOTO_ACTIVATION = "0";
        private static final String GOTO_WIFI_SETTINGS = "1";
    }

    private static final class USCFlow {
        private static final String GOTO_WIFI_SETTINGS = "0";
        private static final String GOTO_ACTIVATION = "1";
    }

    private static final class TMOFlow {
        private static final String GOTO_GOOGLE_FLOW = "0";
    }

    private static final class MPCSFlow {
        private static final String GOTO_GOOGLE_FLOW = "2";
    }

    private GlifLayout mRootView;
    private ImageView mNotchScreenSelector;
    private ImageView mNormalScreenSelector;
    private Button mNextButton;

    // 1: notch (full vision) screen, 0: normal screen
    private int mSelect = 1;
    /**
     * Stops a second tap from running the routing again before finish takes effect.
     */
    private boolean mIsNextBtnClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        setScreen();
        setGoogleView();
        setView();
        setButton();
    }

    private void initData() {
        // Replaces the default 1 with the stored mode; must run before setView, whose setChecked
        // displays this value and writes it back.
        mSelect = StatusBarUtil.getFullVisionMode(this);
        Log.i(TAG, "[initData] mSelect = " + mSelect);
    }

    private void setScreen() {
        setContentView(R.layout.activity_select_full_vision_mode);
    }

    private void setGoogleView() {
        if (mRootView == null) {
            mRootView = findViewById(R.id.rootLayout);
            ButtonFooterMixin buttonFooter = new ButtonFooterMixin(mRootView);
            buttonFooter.addSpace();
            mNextButton = buttonFooter.addButton(
                    getString(R.string.wizard_next), R.style.SuwGlifButton_Primary);
            mNextButton.setContentDescription(
                    getString(R.string.wizard_next));
        }
    }

    private void setView() {
        mNotchScreenSelector = findViewById(R.id.notch_screen_selector);
        mNormalScreenSelector = findViewById(R.id.normal_screen_selector);

        ImageView notchScreen = findViewById(R.id.notch_screen_img);
        ImageView normalScreen = findViewById(R.id.normal_screen_img);

        // Marks the stored mode on entry; this also writes it back through setFullVisionMode.
        setChecked();

        notchScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Notch Screen selected");
                mSelect = 1;
                setChecked();
            }
        });

        normalScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Normal Screen selected");
                mSelect = 0;
                setChecked();
            }
        });
    }

    /**
     * Only 1 and 0 change the selector marks; any other value leaves both as laid out but is still
     * passed on, so each tap applies the mode at once rather than on Next.
     */
    private void setChecked() {
        if (mSelect == 1) {
            mNotchScreenSelector.setVisibility(View.VISIBLE);
            mNormalScreenSelector.setVisibility(View.INVISIBLE);
        } else if (mSelect == 0) {
            mNotchScreenSelector.setVisibility(View.INVISIBLE);
            mNormalScreenSelector.setVisibility(View.VISIBLE);
        }
        StatusBarUtil.setFullVisionMode(this, mSelect);
    }

    private void setButton() {
        mNextButton.setSelected(true);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Next button clicked");

                if (!mIsNextBtnClicked) {
                    mIsNextBtnClicked = true;

                    // The USIM warning takes precedence over every operator route.
                    if (CommonUtil.showUSIMWarning(SelectFullVisionModeActivity.this)) {
                        goNextPage(GOTO_USIM_WARNING);
                    } else {
                        // The constant comes first in each equals call, so a null operator falls
                        // through to the default Wi-Fi key.
                        if ("USC".equals(TargetInfo.sOperator)) {
                            goToUSCFlow();
                        } else if ("CCT".equals(TargetInfo.sOperator)) {
                            goToCCTFlow();
                        } else if ("TMO".equals(TargetInfo.sOperator)) {
                            goNextPage(TMOFlow.GOTO_GOOGLE_FLOW);
                        } else if ("MPCS".equals(TargetInfo.sOperator)) {
                            goNextPage(MPCSFlow.GOTO_GOOGLE_FLOW);
                        } else {
                            goNextPage(GOTO_WIFI_SETTINGS);
                        }
                    }
                    finish();
                }
            }
        });
    }

    private void goToUSCFlow() {
        // Activation is skipped when it is already complete, for a secondary user, or on a USA
        // open model; the CCT flow below uses the same rule without the open-model check.
        if (mSetupData.getActivationComplete() || SettingUtil.isSecondUser()
                || TargetInfo.isUSAOpenModel()) {
            goNextPage(USCFlow.GOTO_WIFI_SETTINGS);
        } else {
            goNextPage(USCFlow.GOTO_ACTIVATION);
        }
    }

    private void goToCCTFlow() {
        if (mSetupData.getActivationComplete() || SettingUtil.isSecondUser()) {
            goNextPage(CCTFlow.GOTO_WIFI_SETTINGS);
        } else {
            goNextPage(CCTFlow.GOTO_ACTIVATION);
        }
    }
}
