/*
 * Shows an "insert SIM" prompt during setup, with USIM wording for Korea, and leaves the page on
 * its own once the SIM reports ready or loaded. onCreate runs the SIM check first, then inflates
 * the layout, adds a footer skip button and sets the header text. simStateCallBack, inherited from
 * the parent activity, reruns the same check, so a SIM inserted while the page is visible also
 * moves setup on. Two flags keep the automatic skip from happening twice and stop the check once
 * the button has been pressed.
 */
package com.android.LGSetupWizard.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.data.SetupConstant;
import com.android.LGSetupWizard.util.TargetInfo;
import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.template.ButtonFooterMixin;

public class USIMWarningActivity extends BaseActivity {
    private static final String TAG = "[Setup]" + USIMWarningActivity.class.getSimpleName();

    /**
     * Operator-specific result codes handed forward: TMO targets pass "0" and MPCS targets pass
     * "1".
     */
    private static final class TMO_Flow {
        private static final String GOTO_GOOGLE_SUW = "0";
    }

    private static final class MPCS_Flow {
        private static final String GOTO_GOOGLE_SUW = "1";
    }

    private GlifLayout mRootView;
    private Button mSkipButton;
    /**
     * Set on the first automatic skip, so a later SIM callback reporting ready again does not skip
     * a second time.
     */
    private boolean mIsReceivedSimEvent = false;
    /**
     * Set by the first button press; after that, further clicks and SIM checks do nothing.
     */
    private boolean mIsGoToNextPage = false;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.i(TAG, "[onCreate]");
        checkSIMState();
        setScreen();
        setGoogleView();
        setHeader();
        setButton();
    }

    private void checkSIMState() {
        if (mIsGoToNextPage) {
            Log.i(TAG, "[checkSIMState] Already go to next page");
        } else {
            Log.i(TAG, "mIsReceivedSimEvent : " + mIsReceivedSimEvent);
            // Only SIM_STATE_READY and SIM_STATE_LOADED from getSimState() count as a SIM being
            // present. Any other value keeps the page on screen.
            if (((SetupConstant.SIM_STATE_READY == mSetupData.getSimState()) ||
                    (SetupConstant.SIM_STATE_LOADED == mSetupData.getSimState())) &&
                    !mIsReceivedSimEvent) {
                Log.i(TAG, "[checkSIMState] Sim already inserted. Skip this page");
                mIsReceivedSimEvent = true;
                // MPCS targets pass their own flow code to skip; every other operator uses the
                // no-argument skip.
                if ("MPCS".equals(TargetInfo.sOperator)) {
                    skip(MPCS_Flow.GOTO_GOOGLE_SUW);
                } else {
                    skip();
                }
                // finish() does not return from onCreate, so the layout, header and button setup
                // after checkSIMState still run on the finishing activity.
                finish();
            }
        }
    }

    @Override
    public void simStateCallBack() {
        checkSIMState();
    }

    private void setScreen() {
        setContentView(R.layout.activity_usim_warning);
    }

    /**
     * The null check makes a second call a no-op, so the footer never gets two skip buttons.
     */
    private void setGoogleView() {
        if (mRootView == null) {
            mRootView = findViewById(R.id.rootLayout);
        } else {
            return;
        }

        ButtonFooterMixin mixin = new ButtonFooterMixin(mRootView);
        mixin.addSpace();
        mSkipButton = mixin.addButton(getString(R.string.wizard_email_skip),
                R.style.SuwGlifButton_Primary);
    }

    /**
     * Korea gets USIM wording in the header, the window title and the description; other countries
     * keep the description text from the layout.
     */
    private void setHeader() {
        if ("KR".equals(TargetInfo.sCountry)) {
            mRootView.setHeaderText(R.string.setup_insert_usim);
            setTitle(R.string.setup_insert_usim);
        } else {
            mRootView.setHeaderText(R.string.setup_insert_sim);
            setTitle(R.string.setup_insert_sim);
        }

        if ("KR".equals(TargetInfo.sCountry)) {
            final TextView description = findViewById(R.id.description);
            if (description != null) {
                description.setText(R.string.setup_insert_usim_desc_kr);
            }
        }
    }

    private void setButton() {
        mSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Next button clicked");
                if (!mIsGoToNextPage) {
                    mIsGoToNextPage = true;
                    // MPCS and TMO targets forward their own result codes, and other operators use
                    // the default next page.
                    if ("MPCS".equals(TargetInfo.sOperator)) {
                        goNextPage(MPCS_Flow.GOTO_GOOGLE_SUW);
                    } else if ("TMO".equals(TargetInfo.sOperator)) {
                        goNextPage(TMO_Flow.GOTO_GOOGLE_SUW);
                    } else {
                        goNextPage();
                    }
                    finish();
                }
            }
        });
    }
}
