/*
 * Shows one of two information screens, chosen by the inherited mReceivedAction. The start screen
 * has one message and a next button; the end screen has three messages and a done button.
 * setViewType must run before setScreen, because setScreen, setGoogleView and the lifecycle
 * methods all branch on mViewType. On the start screen, StatusBarUtil.disableAllStatusBar is
 * applied at creation and on each resume, and disableStatusBar on pause and destroy. Any other
 * action shows the layout with a footer button that has no click listener.
 */
package com.android.LGSetupWizard.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.util.StatusBarUtil;
import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.template.ButtonFooterMixin;

public class TwoPhoneActivity extends BaseActivity {
    private static final String TAG = "[Setup]" + TwoPhoneActivity.class.getSimpleName();

    /**
     * VIEW_TYPE_ERROR matches neither screen branch below, so only the shared layout and footer
     * button are set up.
     */
    private static final int VIEW_TYPE_ERROR = -1;
    private static final int VIEW_TYPE_TWO_PHONE_START = 1;
    private static final int VIEW_TYPE_TWO_PHONE_END = 2;
    /**
     * Both constants hold "0", so goNextPage receives the same argument from the next button and
     * the done button.
     */
    private static final String GO_TO_WIFI_SETTINGS = "0";
    private static final String GO_TO_EXIT = "0";

    private Button mNextButton;
    private GlifLayout mRootView;
    /**
     * Default only; setViewType always overwrites it in onCreate.
     */
    private int mViewType = VIEW_TYPE_TWO_PHONE_START;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.i(TAG, "onCreate");
        setViewType();
        setScreen();
    }

    private void setViewType() {
        // Putting the constant first means a null mReceivedAction reaches the error branch instead
        // of throwing.
        if ("com.android.LGSetupWizard.START_OLLEH_TWOPHONE".equals(mReceivedAction)) {
            mViewType = VIEW_TYPE_TWO_PHONE_START;
        } else if ("com.android.LGSetupWizard.END_OLLEH_TWOPHONE".equals(mReceivedAction)) {
            mViewType = VIEW_TYPE_TWO_PHONE_END;
        } else {
            mViewType = VIEW_TYPE_ERROR;
            Log.e(TAG, "[setViewType] View Type Error");
        }
        Log.d(TAG, "[setViewType] ViewType = " + mViewType);
    }

    private void setScreen() {
        setContentView(R.layout.activity_two_phone);
        ImageView twoPhoneLogo = findViewById(R.id.twophone_logo);
        twoPhoneLogo.setBackgroundResource(R.drawable.startup_twophone_kt);
        // setGoogleView creates mNextButton, which the start and end screen methods then
        // configure, so it must run before them.
        setGoogleView();
        if (mViewType == VIEW_TYPE_TWO_PHONE_START) {
            setTwoPhoneStartScreen();
        } else if (mViewType == VIEW_TYPE_TWO_PHONE_END) {
            setTwoPhoneEndScreen();
        }
    }

    private void setGoogleView() {
        // The guard stops a repeated call from adding a second footer button.
        if (mRootView == null) {
            mRootView = findViewById(R.id.rootLayout);
            if (mViewType == VIEW_TYPE_TWO_PHONE_START) {
                mRootView.setHeaderText(R.string.sp_wizard_kt_two_phone_title1);
                setTitle(R.string.sp_wizard_kt_two_phone_title1);
            } else if (mViewType == VIEW_TYPE_TWO_PHONE_END) {
                mRootView.setHeaderText(R.string.sp_wizard_kt_two_phone_title2);
                setTitle(R.string.sp_wizard_kt_two_phone_title2);
            }
            ButtonFooterMixin mixin = new ButtonFooterMixin(mRootView);
            mixin.addSpace();
            mNextButton = mixin.addButton(getString(R.string.wizard_next), R.style.SuwGlifButton_Primary);
        }
    }

    private void setTwoPhoneStartScreen() {
        TextView twoPhoneDesc1 = findViewById(R.id.two_phone_desc_1);
        twoPhoneDesc1.setText(R.string.sp_wizard_kt_two_phone_msg1);
        // Applied here during onCreate and again in onResume, so the setting returns each time the
        // screen comes back to the foreground.
        StatusBarUtil.disableAllStatusBar(getApplicationContext());
        setNextButton();
    }

    private void setTwoPhoneEndScreen() {
        TextView twoPhoneDesc1 = findViewById(R.id.two_phone_desc_1);
        twoPhoneDesc1.setText(R.string.sp_wizard_kt_two_phone_msg2);
        TextView twoPhoneDesc2 = findViewById(R.id.two_phone_desc_2);
        twoPhoneDesc2.setText(R.string.sp_wizard_kt_two_phone_msg3);
        twoPhoneDesc2.setVisibility(View.VISIBLE);
        TextView twoPhoneDesc3 = findViewById(R.id.two_phone_desc_3);
        twoPhoneDesc3.setText(R.string.sp_wizard_kt_two_phone_msg4);
        twoPhoneDesc3.setVisibility(View.VISIBLE);
        setFinishButton();
    }

    private void setNextButton() {
        mNextButton.setSelected(true);
        mNextButton.setVisibility(View.VISIBLE);
        mNextButton.setContentDescription(getString(R.string.wizard_next));
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextPage(GO_TO_WIFI_SETTINGS);
                finish();
            }
        });
    }

    private void setFinishButton() {
        mNextButton.setVisibility(View.VISIBLE);
        // Relabels the footer button, which setGoogleView created with wizard_next.
        mNextButton.setText(getString(R.string.sp_Done_NORMAL));
        mNextButton.setContentDescription(getString(R.string.sp_Done_NORMAL));
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNextPage(GO_TO_EXIT);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "[onResume]");
        // Only the start screen changes the status bar; the end and error screens leave it
        // unchanged.
        if (mViewType == VIEW_TYPE_TWO_PHONE_START) {
            StatusBarUtil.disableAllStatusBar(getApplicationContext());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "[onPause]");
        if (mViewType == VIEW_TYPE_TWO_PHONE_START) {
            // On pause and destroy the start screen switches from disableAllStatusBar to
            // disableStatusBar. What each call covers is defined in StatusBarUtil.
            StatusBarUtil.disableStatusBar(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mViewType == VIEW_TYPE_TWO_PHONE_START) {
            StatusBarUtil.disableStatusBar(getApplicationContext());
        }
    }
}
