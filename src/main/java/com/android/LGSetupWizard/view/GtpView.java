/*
 * Fills in an optional terms panel that is not a TermsView subclass and has no body text: only a
 * title, a short description, a link to an external page and an agree checkbox. The constructor
 * looks up each child view in the supplied layout by id, so the layout must contain terms_title,
 * terms_preview, gtp_link, agree_ckbox and agree_view. Checkbox changes made by the user are
 * reported through the nested TermsClickListener. Tapping the link asks GtpUtil for a page address
 * before opening it in a browser.
 */
package com.android.LGSetupWizard.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.util.GtpUtil;
import com.android.LGSetupWizard.util.TargetInfo;
import com.android.LGSetupWizard.util.TermsUtil;

import java.util.Locale;

public class GtpView {
    private static final String TAG = "[Setup]" + GtpView.class.getSimpleName();
    /**
     * Compared with the full Locale toString, so only an exact German-Germany default matches; de,
     * de_AT or de_CH fall through to the country check.
     */
    private static final String LOCALE_GERMAN = "de_DE";

    protected Context mContext;
    protected ViewGroup mTermsView;
    protected TermsClickListener mListener;

    protected TermsUtil mTermsUtil;
    protected CheckBox mCheckBox;
    protected LinearLayout mCheckLayout;
    private TextView mGtpLink;
    
    private GtpUtil mGtpUtil;

    /**
     * Constructor of GtpView.
     * @param termsView term View
     * @param context Context
     * @param listener CheckBox click listener
     */
    
    public GtpView(ViewGroup termsView, Context context, TermsClickListener listener) {
        mContext = context;
        mTermsUtil = TermsUtil.getInstance();
        mTermsView = termsView;
        mListener = listener;
        mGtpUtil = GtpUtil.getInstance();
        setTitle();
        setPreview();
        setGtpLink();
        setCheckBox();
    }

    private void setTitle() {
        TextView title = mTermsView.findViewById(R.id.terms_title);
        String titleText = mContext.getString(R.string.registration_eula_optional)
                + " " + mContext.getString(R.string.sp_gtp_title);
        title.setText(titleText);
    }

    private void setPreview() {
        TextView preview = mTermsView.findViewById(R.id.terms_preview);
        // Locale is checked before country, so a German-Germany device shows the German text even
        // when sCountry is KR.
        if (LOCALE_GERMAN.equalsIgnoreCase(Locale.getDefault().toString())) {
            preview.setText(R.string.gtp_desc_german);
        } else {
            if ("KR".equalsIgnoreCase(TargetInfo.sCountry)) {
                preview.setText(R.string.gtp_desc_kor);
            } else {
                preview.setText(R.string.gtp_desc_global);
            }
        }
    }
    private void setGtpLink() {
        mGtpLink = mTermsView.findViewById(R.id.gtp_link);
        mTermsUtil.addUnderlineToTextView(mGtpLink);
        mGtpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "GTP Link clicked");
                goToGtpPage();
            }
        });
    }

    private void setCheckBox() {
        mCheckBox = mTermsView.findViewById(R.id.agree_ckbox);
        mCheckLayout = mTermsView.findViewById(R.id.agree_view);
        // The listener sits on the whole row rather than the checkbox itself. It flips the box,
        // then notifies mListener with the new state: an unchecked box becomes checked and
        // onChecked(true) is sent.
        mCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "[setCheckBox] User select check box : isChecked = "
                        + mCheckBox.isChecked());
                if (mCheckBox.isChecked()) {
                    mCheckBox.setChecked(false);
                    mListener.onChecked(false);
                } else {
                    mCheckBox.setChecked(true);
                    mListener.onChecked(true);
                }
            }
        });
    }
    
    /**
     * Sets the state without calling mListener, unlike a tap on the row.
     */
    public void setCheckBox(boolean isChecked) {
        mCheckBox.setChecked(isChecked);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }
    
    /**
     * Receives the checkbox state after each user tap on the agree row.
     */
    public static interface TermsClickListener {
        public void onChecked(boolean isChecked);
    }

    // Opens the GTP page in a browser once the URL check has finished
    private void goToGtpPage() {
        // The check is started before the callback is assigned, and doneConnect later reads the
        // result from mGtpUtil.
        mGtpUtil.checkGtpUrl();
        mGtpUtil.mCallback = new GtpUtil.Callback() {
            String gtpUrl;
            Intent browserIntent;

            @Override
            public void doneConnect() {
                // A fixed fallback address is used unless getUrlCode equals GtpUtil.HTTP_OK, in
                // which case the address from getGtpUrl replaces it.
                gtpUrl = "http://xt.qsp.qualcomm.com/privacy/privacy_policy.html";
                if (mGtpUtil.getUrlCode() == GtpUtil.HTTP_OK) {
                    gtpUrl = mGtpUtil.getGtpUrl();
                }
                Log.i(TAG, "HTTP Redirection Callback : Url : " + gtpUrl);

                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gtpUrl));
                // The page opens in whichever activity handles ACTION_VIEW for the parsed URI.
                mContext.startActivity(browserIntent);
            }
        };
    }
}
