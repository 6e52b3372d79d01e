/*
 * Builds the required end-user license agreement panel on top of TermsView by adjusting its title,
 * preview area and scroll box once in the constructor. The layout depends on whether this
 * agreement is the only term shown. When it is alone, the body fills the space above the checkbox
 * row. Otherwise the body gets a fixed tall height and the title-and-preview block is hidden.
 * setContent must be called afterwards to load the text, plus an optional translation, through
 * TermsUtil.
 */
package com.android.LGSetupWizard.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.LGSetupWizard.R;

import java.util.List;

/**
 * Set EULA View
 *
 */
public class EulaView extends TermsView {
    private static final String TAG = "[Setup]" + EulaView.class.getSimpleName();
    /**
     * Copy of the isOneTerms argument, read by setPreview and setScroll during construction.
     */
    private boolean mIsOneTerms = false;

    /**
     * Constructor of EulaView.
     * @param viewType type of view.
     * @param termsView term View
     * @param context Context
     * @param isOneTerms if Only EULA, set true.
     * @param listener CheckBox click listener
     */
    public EulaView(int viewType, ViewGroup termsView, Context context, boolean isOneTerms,
            TermsClickListener listener) {
        super(viewType, termsView, context, isOneTerms, listener);
        mIsOneTerms = isOneTerms;
        // These setup steps run after the superclass constructor has finished, so the inherited
        // view fields they touch are already in place by then.
        setTitle();
        setPreview();
        setScroll();
    }

    private void setTitle() {
        String title = mContext.getString(R.string.registration_eula_required)
                + " " + mContext.getString(R.string.end_user_license_agreement);
        mTitle.setText(title);
    }

    private void setPreview() {
        if (!mIsOneTerms) {
            mTitleAndPreviewLayout.setVisibility(View.GONE);
        } 
    }

    private void setScroll() {
        if (mIsOneTerms) {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // Anchoring above mCheckLayout makes the MATCH_PARENT height stop at the checkbox row
            // instead of covering it.
            layoutParam.addRule(RelativeLayout.ABOVE, mCheckLayout.getId());
            mScroll.setLayoutParams(layoutParam);
        } else {
            int scrollHeight = (int)mContext.getResources().getDimension(R.dimen.terms_body_height_long);
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    scrollHeight);
            mScroll.setLayoutParams(layoutParam);
        }
        // Fading is turned off so the scroll bar stays visible, and the same essential-term touch
        // listener as RequiredView is attached.
        mScroll.requestFocus();
        mScroll.setScrollbarFadingEnabled(false);
        mScroll.setOnTouchListener(mEssentialTermScrollListener);
    }

    public void setContent() {
        Log.d(TAG, "[setContent] Set EULA View content");
        // getFileList(1) supplies the EULA paths: the first is shown in mOriginText and a second,
        // if present, in mTransText.
        List<String> filePathList = mTermsUtil.getFileList(1);
        if (filePathList.size() == 0) {
            Log.e(TAG, "[setEulaContent] Eula File path is null");
            mOriginText.setText("There is no EULA file.");
        } else {
            mOriginText.setText(mTermsUtil.getContent(filePathList.get(0)));
        }
        // The second block appears only when exactly two paths come back and TermsUtil allows
        // translated text. With one path, or three or more, only the first file is shown and the
        // translation views are left as they were.
        if (filePathList.size() == 2 && mTermsUtil.isShowTranslatedText()) {
            mViewOriginLink.setVisibility(View.VISIBLE);
            mTransText.setVisibility(View.VISIBLE);
            mTransLink.setVisibility(View.VISIBLE);
            mTransText.setText(mTermsUtil.getContent(filePathList.get(1)));
            mTermsUtil.addUnderlineToTextView(mViewOriginLink);
            mTermsUtil.addUnderlineToTextView(mTransLink);
            mTermsUtil.addLinkClickListener(mViewOriginLink, mOriginText, mScroll);
            mTermsUtil.addLinkClickListener(mTransLink, mTransText, mScroll);
        }
        // The original-text link is wired in every case, even when no file was found, so it then
        // acts on the placeholder message.
        mTermsUtil.addUnderlineToTextView(mOriginLink);
        mTermsUtil.addLinkClickListener(mOriginLink, mOriginText, mScroll);
    }

    @Override
    public void setCheckBox(boolean isChecked) {
        mCheckBox.setChecked(isChecked);
    }

    @Override
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }
}
