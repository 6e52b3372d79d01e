/*
 * Sets up a panel for one optional term, choosing its heading, preview text, body files and
 * divider from mViewType. Each type handled here, as listed in isSupportPreview, shows a combined
 * title-and-preview block and hides the plain title. Any other type falls back to a bare
 * optional-prefix title and gets no body from setContent. The body scroll area is a short fixed
 * height with a fading scroll bar and the optional-term touch listener, unlike the required
 * panels. setContent is called after construction to load the files through TermsUtil.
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
 * Set Optional view
 *
 */
public class OptionalView extends TermsView {
    private static final String TAG = "[Setup]" + OptionalView.class.getSimpleName();

    /**
     * Constructor of OptionalView.
     * @param viewType 3:FOTA, 4:MLT, 6:Transfer of Personal Data, 7:Android Activity Log, 8:Current Location Info, 9:Current Location for My Place
     * @param termsView term View
     * @param context Context
     * @param isOneTerms if Only EULA, set true.
     * @param listener CheckBox click listener
     */
    public OptionalView(int viewType, ViewGroup termsView, Context context, boolean isOneTerms,
            TermsClickListener listener) {
        super(viewType, termsView, context, isOneTerms, listener);
        // isSupportPreview is true for exactly the six types that setContent also maps to a file
        // list.
        if (isSupportPreview()) {
            setPreview();
        } else {
            setTitle();
        }
        setScroll();
        setDivider();
    }

    private void setPreview() {
        mTitleLayout.setVisibility(View.GONE);
        String title = mContext.getString(R.string.registration_eula_optional) + " ";
        String preview = "";
        // VIEW_ACTIVITY_LOGS and VIEW_MLT share the same title and preview strings but load
        // different files in setContent. The privacy type and both location types share
        // notice_for_optional_terms as their preview.
        if (mViewType == VIEW_PRIVACY_POLICY_2) {
            title += mContext.getString(R.string.sp_Transfers_of_personal_data);
            preview = mContext.getString(R.string.notice_for_optional_terms);
        } else if (mViewType == VIEW_FOTA) {
            title += mContext.getString(R.string.sp_fota_title_NORMAL);
            preview = mContext.getString(R.string.fota_label_UI_5);
        } else if (mViewType == VIEW_ACTIVITY_LOGS) {
            title += mContext.getString(R.string.sp_activity_logs_title);
            preview = mContext.getString(R.string.mlt_label_UI_5);
        } else if (mViewType == VIEW_MLT) {
            title += mContext.getString(R.string.sp_activity_logs_title);
            preview = mContext.getString(R.string.mlt_label_UI_5);
        } else if (mViewType == VIEW_MY_PLACE_1) {
            title += mContext.getString(R.string.current_location_info);
            preview = mContext.getString(R.string.notice_for_optional_terms);
        } else if (mViewType == VIEW_MY_PLACE_2) {
            title += mContext.getString(R.string.current_location_for_my_place);
            preview = mContext.getString(R.string.notice_for_optional_terms);
        } 
        // For a type outside the chain, only the prefix and an empty preview would be set, but the
        // constructor reaches this method only for supported types.
        mTitleOnPreview.setText(title);
        mPreview.setText(preview);
    }

    private void setTitle() {
        mTitleAndPreviewLayout.setVisibility(View.GONE);
        String title = mContext.getString(R.string.registration_eula_optional) + " ";
        mTitle.setText(title);
    }

    private void setScroll() {
        int scrollHeight = (int)mContext.getResources()
                .getDimension(R.dimen.terms_body_height_short);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                scrollHeight);
        mScroll.setLayoutParams(layoutParam);
        // Fading is enabled here, while the required and EULA panels keep their scroll bar
        // visible.
        mScroll.setScrollbarFadingEnabled(true);
        mScroll.setOnTouchListener(mOptionalTermScrollListener);
    }

    private void setDivider() {
        // Only Current Location Info (VIEW_MY_PLACE_1) drops its divider.
        if (mViewType == VIEW_MY_PLACE_1) {
            mDivider.setVisibility(View.GONE);
        }
    }

    public void setContent() {
        Log.d(TAG, "[setContent] View Type = " + mViewType);
        List<String> filePathList;
        // Each type maps to its own getFileList argument; for example, VIEW_FOTA asks for list 2
        // and VIEW_MLT asks for list 3.
        if (mViewType == VIEW_PRIVACY_POLICY_2) {
            filePathList = mTermsUtil.getFileList(6);
        } else if (mViewType == VIEW_FOTA) {
            filePathList = mTermsUtil.getFileList(2);
        } else if (mViewType == VIEW_ACTIVITY_LOGS) {
            filePathList = mTermsUtil.getFileList(7);
        } else if (mViewType == VIEW_MLT) {
            filePathList = mTermsUtil.getFileList(3);
        } else if (mViewType == VIEW_MY_PLACE_1) {
            filePathList = mTermsUtil.getFileList(8);
        } else if (mViewType == VIEW_MY_PLACE_2) {
            filePathList = mTermsUtil.getFileList(9);
        } else {
            // An unknown type returns before any text or link is set, so the body keeps whatever
            // the layout already holds.
            Log.e(TAG, "[setContent] Error.");
            return;
        }
        if (filePathList.size() == 0) {
            Log.e(TAG, "[setContent] File path is null");
            mOriginText.setText("There is no files.");
        } else {
            mOriginText.setText(mTermsUtil.getContent(filePathList.get(0)));
        }
        // The translation block is filled only when exactly two paths exist and TermsUtil allows
        // translated text; otherwise only the first file is shown.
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
        // The original-text link is wired in every mapped case, including when the placeholder
        // message is shown.
        mTermsUtil.addUnderlineToTextView(mOriginLink);
        mTermsUtil.addLinkClickListener(mOriginLink, mOriginText, mScroll);
    }

    /**
     * Any type missing from this list loses its preview block and gets only the prefix title.
     */
    private boolean isSupportPreview() {
        return mViewType == VIEW_FOTA
                || mViewType == VIEW_PRIVACY_POLICY_2 //Transfer of Personal Data
                || mViewType == VIEW_ACTIVITY_LOGS //Android Activity Log
                || mViewType == VIEW_MLT
                || mViewType == VIEW_MY_PLACE_1 //Current Location Info
                || mViewType == VIEW_MY_PLACE_2 //Current Location for My Place
                ;
    }
}
