/*
 * Sets up a panel for a required term, either the privacy policy or the type named VIEW_CUP, and
 * selects its heading, divider and body files from mViewType. The preview block is always hidden.
 * The body scroll area gets the tall fixed height, a scroll bar that does not fade and the same
 * touch listener the EULA panel uses. setContent loads one file, plus a translation when two are
 * found and TermsUtil allows it, and does nothing for other types.
 */
package com.android.LGSetupWizard.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.util.TargetInfo;

import java.util.List;

/**
 * Set Required view
 *
 */
public class RequiredView extends TermsView {
    private static final String TAG = "[Setup]" + RequiredView.class.getSimpleName();

    /**
     * Constructor of RequiredView.
     * @param viewType type of view. ( 2 : Privacy Policy, 5: Required)
     * @param termsView term View
     * @param context Context
     * @param isOneTerms if Only EULA, set true.
     * @param listener CheckBox click listener
     */
    public RequiredView(int viewType, ViewGroup termsView, Context context,
            boolean isOneTerms, TermsClickListener listener) {
        super(viewType, termsView, context, isOneTerms, listener);
        setTitle();
        setScroll();
        setDivider();
    }

    private void setTitle() {
        mTitleAndPreviewLayout.setVisibility(View.GONE);
        // The trailing space separates the required prefix from the term name appended below it.
        String title = mContext.getString(R.string.registration_eula_required) + " ";
        if (mViewType == VIEW_CUP) {
            // For VIEW_CUP, the KR country gets the personal-info collection title. Elsewhere,
            // and for VIEW_PRIVACY_POLICY_1, the privacy policy title is used. Other types get
            // only the required prefix.
            if("KR".equalsIgnoreCase(TargetInfo.sCountry)) {
                title += mContext.getString(R.string.collection_and_personal_info);
            } else {
                title += mContext.getString(R.string.sp_phone_mode_setting_privacy_policy);
            }
        } else if (mViewType == VIEW_PRIVACY_POLICY_1) {
            title += mContext.getString(R.string.sp_phone_mode_setting_privacy_policy);
        } 
        mTitle.setText(title);
    }

    private void setScroll() {
        // The height comes from terms_body_height_long, the same dimension EulaView uses when it
        // is not the only term.
        int scrollHeight = (int)mContext.getResources().getDimension(R.dimen.terms_body_height_long);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                scrollHeight);
        mScroll.setLayoutParams(layoutParam);
        mScroll.setScrollbarFadingEnabled(false);
        mScroll.setOnTouchListener(mEssentialTermScrollListener);
    }

    private void setDivider() {
        // Only VIEW_PRIVACY_POLICY_1 hides its divider; VIEW_CUP keeps it.
        if (mViewType == VIEW_PRIVACY_POLICY_1) {
            mDivider.setVisibility(View.GONE);
        }
    }

    public void setContent() {
        Log.d(TAG, "[setContent] ViewType = " + mViewType);
        List<String> filePathList;
        // The privacy policy reads list 5 from TermsUtil, and VIEW_CUP reads list 4.
        if (mViewType == VIEW_PRIVACY_POLICY_1) {
            filePathList = mTermsUtil.getFileList(5);
        } else if (mViewType == VIEW_CUP) {
            filePathList = mTermsUtil.getFileList(4);
        } else {
            // Any other type logs and returns before any text or link is set.
            Log.e(TAG, "[setContent] Error");
            return;
        }
        if (filePathList.size() == 0) {
            Log.e(TAG, "[setContent] File path is null");
            mOriginText.setText("There is no files.");
        } else {
            mOriginText.setText(mTermsUtil.getContent(filePathList.get(0)));
        }
        // With exactly two paths and translation allowed, the second file fills mTransText and
        // both link views get an underline and a click handler. A single path shows only the
        // original text.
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
        // The original-text link is wired even when only the placeholder message is shown.
        mTermsUtil.addUnderlineToTextView(mOriginLink);
        mTermsUtil.addLinkClickListener(mOriginLink, mOriginText, mScroll);
    }
}
