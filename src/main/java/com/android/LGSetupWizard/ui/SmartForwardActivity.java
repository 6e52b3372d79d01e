/*
 * Shows a screen with a button that starts a call-forwarding activity by action string, plus a
 * footer next button. A successful result from that activity and a tap on next end the screen the
 * same way: goNextPage with GOTO_AMAZON when CommonUtil.isAmazonSupported() is true, otherwise
 * GOTO_EXIT, then finish. If no activity handles the action, the screen calls skip and finishes.
 * setScreen must come first, because setGoogleView and setButton look up views in the inflated
 * layout, and setButton uses the button that setGoogleView creates.
 */
package com.android.LGSetupWizard.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.template.ButtonFooterMixin;

public class SmartForwardActivity extends BaseActivity {
    private static final String TAG = "[Setup]" + SmartForwardActivity.class.getSimpleName();

    /**
     * Makes the next button call goNextPage at most once, even on repeated taps.
     */
    private boolean mIsNextBtnClicked = false;
    private Button mNextButton;
    private GlifLayout mRootView;
    private static final String GOTO_EXIT = "0";
    private static final String GOTO_AMAZON = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setScreen();
        setGoogleView();
        setButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "[onActivityResult] requestCode : " + requestCode
                + ", resultCode : " + resultCode);
        // REQUEST_CODE is the inherited code passed in setSmartForwardButton; results for other
        // codes are ignored. A cancelled result leaves this screen open, so the user can retry or
        // press next.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "[onActivityResult] RESULT_OK");
                //Go to the Amazon page when supported
                if (CommonUtil.isAmazonSupported()) {
                    goNextPage(GOTO_AMAZON);
                } else {
                    goNextPage(GOTO_EXIT);
                }
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "[onActivityResult] RESULT_CANCELED");
            }
        }
    }

    private void setScreen() {
        setContentView(R.layout.activity_smart_forward);
        setSmartForwardButton();
    }

    private void setGoogleView() {
        // The null check keeps a second call from adding another footer button.
        if (mRootView == null) {
            mRootView = findViewById(R.id.rootLayout);
            ButtonFooterMixin mixin = new ButtonFooterMixin(mRootView);
            mixin.addSpace();
            mNextButton = mixin.addButton(getString(R.string.wizard_next), R.style.SuwGlifButton_Primary);
        }
    }

    private void setSmartForwardButton() {
        TextView smartForwardButton = findViewById(R.id.btn_setup_smartforward);
        smartForwardButton.setSelected(true);
        smartForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("com.lge.phone.action.CALL_FORWARD_FROM_SETUPWIZARD");
                    // Throws ActivityNotFoundException when no activity matches the action; that
                    // case is handled below.
                    startActivityForResult(intent, REQUEST_CODE);
                    Log.d(TAG, "[setSmartForwardButton] XDivertPhoneNumbers called");
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "[setSmartForwardButton] ActivityNotFoundException", e);
                    skip();
                    finish();
                }
            }
        });
    }

    private void setButton() {
        // The label matches the branch the click handler takes: wizard_next when it will pass
        // GOTO_AMAZON, sp_Done_NORMAL when it will pass GOTO_EXIT.
        if (CommonUtil.isAmazonSupported()) {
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
                if (!mIsNextBtnClicked) {
                    // Set before goNextPage, so a second tap while the screen finishes does
                    // nothing.
                    mIsNextBtnClicked = true;
                    if (CommonUtil.isAmazonSupported()) {
                        goNextPage(GOTO_AMAZON);
                    } else {
                        goNextPage(GOTO_EXIT);
                    }
                    finish();
                }
            }
        });
    }
}
