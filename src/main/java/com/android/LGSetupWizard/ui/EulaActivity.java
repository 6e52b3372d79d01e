/*
 * Shows the end-user license agreement and returns the user's choice to the caller. onCreate runs
 * in a fixed order: TermsUtil is fetched before content is loaded, and the footer Agree button is
 * built before its listener is set. setContent fills the original text from the first listed file.
 * When two files exist and translated text is enabled, it also fills the translated text and links
 * each text to the scroll view. Agree stores consent in shared preferences and finishes with
 * RESULT_OK, Back finishes with RESULT_CANCELED, and the screen is kept on while visible.
 */
package com.android.LGSetupWizard.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.util.TargetInfo;
import com.android.LGSetupWizard.util.TermsUtil;
import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.template.ButtonFooterMixin;

import java.util.List;

public class EulaActivity extends BaseActivity {

    private static final String TAG = "[Setup]"+EulaActivity.class.getSimpleName();

    private TextView mEulaText;
    private TextView mOriginEulaText;
    private ViewGroup mOriginEulaLink;
    private TextView mTransEulaText;
    private ViewGroup mTransEulaLink;
    private TextView mViewOriginEula;
    private Button mAgreeButton;
    private ScrollView mScroll;
    private View mBottomArea;

    private TermsUtil mTermsUtil;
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
        setContent();
        setScroll();
    }

    private void initData() {
        mTermsUtil = TermsUtil.getInstance();
    }

    private void setScreen() {
        setContentView(R.layout.activity_eula);
    }

    private void setGoogleView() {
        if (mRootView == null) {
            mRootView = findViewById(R.id.rootLayout);
            ButtonFooterMixin footerMixin = new ButtonFooterMixin(mRootView);
            footerMixin.addSpace();
            // The button lives in the setup library footer rather than the layout file, so
            // setButton depends on this having run first.
            mAgreeButton = footerMixin.addButton(getString(R.string.agree),
                                                 R.style.SuwGlifButton_Primary);
        }
    }

    private void setView() {
        mScroll = findViewById(R.id.terms_scroll);
        mViewOriginEula = findViewById(R.id.view_original_text);
        mOriginEulaText = findViewById(R.id.terms_original_text);
        mOriginEulaLink = findViewById(R.id.terms_original_link);
        mTransEulaText = findViewById(R.id.terms_translate_text);
        mTransEulaLink = findViewById(R.id.terms_translate_link);
        mBottomArea = findViewById(R.id.bottom_area);
        mEulaText = findViewById(R.id.eula_desc_text);
    }

    private void setButton() {
        mAgreeButton.setContentDescription(getString(R.string.agree));
        mAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is kept in preferences in addition to the RESULT_OK handed back to the
                // caller.
                mSharedPref.setEulaAgree();
                Log.d(TAG, "User select Agree button");
                setResult(RESULT_OK);
                finish();
            }
        } );
    }

    private void setContent() {
        List<String> filePathList;
        filePathList = mTermsUtil.getFileList(TermsUtil.TYPE_EULA);
        // With no file listed, falls back to a single "eula.txt" entry so that get(0) below has
        // something to load.
        if (filePathList.size() == 0) {
            Log.e(TAG, "[setContent] Eula File path is null");
            filePathList.add("eula.txt");
        }

        mOriginEulaText.setText(mTermsUtil.getContent(filePathList.get(0)));
        // Exactly two entries means original plus translation; with any other count, for example
        // one file, only the original text and its link are shown.
        if (filePathList.size() == 2 && mTermsUtil.isShowTranslatedText()) {
            mViewOriginEula.setVisibility(View.VISIBLE);
            mTransEulaText.setVisibility(View.VISIBLE);
            mTransEulaLink.setVisibility(View.VISIBLE);

            mTransEulaText.setText(mTermsUtil.getContent(filePathList.get(1)));
            mTermsUtil.addUnderlineToTextView(mViewOriginEula);
            mTermsUtil.addUnderlineToTextView(mTransEulaLink);
            // Each link is paired with the text it belongs to and with the shared scroll view.
            mTermsUtil.addLinkClickListener(mViewOriginEula, mOriginEulaText, mScroll);
            mTermsUtil.addLinkClickListener(mTransEulaLink, mTransEulaText, mScroll);
        }

        mTermsUtil.addUnderlineToTextView(mOriginEulaLink);
        mTermsUtil.addLinkClickListener(mOriginEulaLink, mOriginEulaText, mScroll);

        // The toast language is chosen by country: Korean for KR, compared without case, and
        // English for every other value.
        if (mTermsUtil.isTranslateWarningPopup()) {
            String message = null;
            if ("KR".equalsIgnoreCase(TargetInfo.sCountry)) {
                message = String.format(getString(R.string.detail_language_description_default),
                                        getString(R.string.setup_korean));
            }
            else {
                message = String.format(getString(R.string.detail_language_description_default),
                                        getString(R.string.setup_english));
            }

            Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        }
    }

    private void setScroll() {
        RelativeLayout.LayoutParams param =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Fits the scroll view between the description text above and the bottom area below,
        // filling the space left; the bottom margin is zero so it meets the bottom area directly.
        param.addRule(RelativeLayout.ABOVE, mBottomArea.getId());
        param.addRule(RelativeLayout.BELOW, mEulaText.getId());
        param.setMargins((int) getResources().getDimension(R.dimen.body_horizontal_margin),
                         (int) getResources().getDimension(R.dimen.vzw_eula_top_margin),
                         (int) getResources().getDimension(R.dimen.body_horizontal_margin),
                         0);
        mScroll.setLayoutParams(param);
    }

    // ====================================
    //      Global
    // ====================================
    @Override
    public void onBackPressed() {
        Log.d(TAG, "[onBackPressed]");
        // Back counts as not agreeing, and no preference is written.
        setResult(RESULT_CANCELED);
        finish();
    }

    // ====================================
    //      ACT Cycle Related
    // ====================================
    @Override
    protected void onResume() {
        Log.i(TAG, "[onResume]");
        super.onResume();
        // Paired with keepScreenOff in onStop and onDestroy, so the screen-on request is dropped
        // whenever the activity leaves view.
        keepScreenOn();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "[onStop]");
        super.onStop();
        keepScreenOff();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "[onDestroy]");
        super.onDestroy();
        keepScreenOff();
    }
}
