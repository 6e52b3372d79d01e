/*
 * Binds one terms-agreement section inside an already inflated layout. The constructor looks up
 * the title, scroll body, links and agree row by id, taking titles from two sub-layouts when the
 * section is one of several and from the root when it stands alone. The agree row toggles the
 * checkbox and reports the new state through TermsClickListener, while setCheckBox(boolean) and
 * isChecked let the owner set and read it directly. Two touch listeners are offered for the scroll
 * body; the optional one resizes it between short and long heights on a tap, using the view's
 * scrollbar-fading flag as its collapsed state and swapping the expand icon to match.
 */
package com.android.LGSetupWizard.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.util.TargetInfo;
import com.android.LGSetupWizard.util.TermsUtil;

import java.util.Calendar;

/**
 * Not a View itself: it holds references into the ViewGroup passed to the constructor, so that
 * layout must already contain every id looked up there.
 */
public class TermsView {

    private static final String TAG = "[Setup]" + TermsView.class.getSimpleName();

    /**
     * Values passed as viewType. In this class only isExpandIcon inspects them, so a new value
     * gets no expand icon unless it is added there.
     */
    public static final int VIEW_EULA = 1;
    public static final int VIEW_CUP = 2;
    public static final int VIEW_FOTA = 3;
    public static final int VIEW_MLT = 4;
    public static final int VIEW_PRIVACY_POLICY_1 = 5;
    public static final int VIEW_PRIVACY_POLICY_2 = 6;
    public static final int VIEW_ACTIVITY_LOGS = 7;
    public static final int VIEW_MY_PLACE_1 = 8;
    public static final int VIEW_MY_PLACE_2 = 9;

    protected int mViewType;
    protected Context mContext;
    protected TermsUtil mTermsUtil;
    protected TermsClickListener mListener;

    protected ViewGroup mTermsView;

    protected ViewGroup mTitleLayout, mTitleAndPreviewLayout;
    protected TextView mTitle, mTitleOnPreview;
    protected TextView mPreview;
    protected View mDivider;
    protected ScrollView mScroll;
    protected TextView mViewOriginLink;
    protected TextView mOriginText;
    protected ViewGroup mOriginLink;
    protected TextView mTransText;
    protected ViewGroup mTransLink;
    protected ImageView mExpandIcon;

    protected CheckBox mCheckBox;
    protected LinearLayout mCheckLayout;

    /**
     * Chooses how titles are found in the constructor; when true, mTitleLayout,
     * mTitleAndPreviewLayout, mTitleOnPreview, mPreview and mDivider stay null.
     */
    private boolean mIsOneTerms;
    /**
     * Touch-down and touch-up Y positions in pixels, compared on ACTION_UP to tell a tap from a
     * drag.
     */
    private int mTouchDownY = 0;
    private int mTouchUpY = 0;
    /**
     * Height last applied to the body; recomputed from dimension resources on every ACTION_UP of
     * the optional listener.
     */
    private int mTermsViewSize;

    /**
     * Returns false, so after blocking parent interception the scroll view still receives and
     * handles the event itself.
     */
    protected View.OnTouchListener mEssentialTermScrollListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Keep the parent from intercepting the scroll of the terms body
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    protected View.OnTouchListener mOptionalTermScrollListener = new View.OnTouchListener() {
        // Set on ACTION_DOWN; ACTION_UP subtracts it to get how long the finger stayed down.
        private long startClickTime;
        private long clickDuration;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Block the parent first on every event; ACTION_MOVE may hand interception back when
            // the body is collapsed.
            v.getParent().requestDisallowInterceptTouchEvent(true);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    mTouchDownY = (int) event.getY();
                    startClickTime = Calendar.getInstance().getTimeInMillis();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    mTouchUpY = (int) event.getY();
                    clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    // Example: down at y=300 and up at y=310 give move 10, which with a duration
                    // under 200 ms counts as a tap.
                    int move = Math.abs(mTouchUpY - mTouchDownY);
                    Log.d(TAG, "move : " + move + " clickDuration : " + clickDuration);

                    // Scrollbar fading enabled marks the collapsed (small) state
                    boolean isSmallView = v.isScrollbarFadingEnabled();
                    Log.i(TAG, "Is small view : " + isSmallView);

                    // A tap needs both under 200 ms and under 15 px of travel; a tap flips the
                    // size and the icon, while anything longer falls through to the branches that
                    // reapply the current size.
                    if (clickDuration < 200L && move < 15) {
                        // A short tap toggles between small and large size
                        if (isSmallView) {
                            mTermsViewSize = (int) mContext.getResources().getDimension(R.dimen.terms_body_height_long);
                            v.setScrollbarFadingEnabled(false);
                            setExpandIcon(true);
                            Log.d(TAG, "Expand view");
                        } else {
                            mTermsViewSize = (int) mContext.getResources().getDimension(R.dimen.terms_body_height_short);
                            v.setScrollbarFadingEnabled(true);
                            setExpandIcon(false);
                            Log.d(TAG, "Shrink view");
                        }
                    } else if (isSmallView) {
                        mTermsViewSize = (int) mContext.getResources().getDimension(R.dimen.terms_body_height_short);
                        v.setScrollbarFadingEnabled(true);
                        Log.d(TAG, "Maintain small size view");
                    } else {
                        mTermsViewSize = (int) mContext.getResources().getDimension(R.dimen.terms_body_height_long);
                        v.setScrollbarFadingEnabled(false);
                        Log.d(TAG, "Maintain large size view");
                    }

                    Log.d(TAG, "mTermsViewSize : " + mTermsViewSize);
                    // New params carry only width and height, so any margins or rules previously
                    // set on the body are not kept.
                    v.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTermsViewSize));
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                    // A small view lets the parent scroll instead
                    if (v.isScrollbarFadingEnabled()) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Called only from the agree-row click, with the checkbox state after the toggle.
     */
    public interface TermsClickListener {
        void onChecked(boolean isChecked);
    }

    /**
     * When isOneTerms is false the layout must contain both title sub-layouts, since their lookups
     * are chained and a missing one makes findViewById return null and the next call throw
     * NullPointerException.
     */
    public TermsView(int viewType, ViewGroup termsView, Context context, boolean isOneTerms, TermsClickListener listener) {
        Log.i(TAG, "[TermsView] Create ViewType = " + viewType + ",  isOneTerms = " + isOneTerms);

        mViewType = viewType;
        mContext = context;
        mIsOneTerms = isOneTerms;
        mTermsUtil = TermsUtil.getInstance();
        mListener = listener;

        mTermsView = termsView;

        if (!mIsOneTerms) {
            mTitleLayout = mTermsView.findViewById(R.id.terms_title_layout);
            mTitle = mTitleLayout.findViewById(R.id.terms_title);
            mTitleAndPreviewLayout = termsView.findViewById(R.id.terms_title_and_preview_layout);
            // Same id looked up in two containers, so each title variant gets its own TextView.
            mTitleOnPreview = mTitleAndPreviewLayout.findViewById(R.id.terms_title);
            mPreview = mTermsView.findViewById(R.id.terms_preview);
            mDivider = mTermsView.findViewById(R.id.terms_divider);
        } else {
            mTitle = mTermsView.findViewById(R.id.terms_title);
        }

        mScroll = mTermsView.findViewById(R.id.terms_scroll);
        mViewOriginLink = mTermsView.findViewById(R.id.view_original_text);
        mOriginText = mTermsView.findViewById(R.id.terms_original_text);
        mOriginLink = mTermsView.findViewById(R.id.terms_original_link);
        mTransText = mTermsView.findViewById(R.id.terms_translate_text);
        mTransLink = mTermsView.findViewById(R.id.terms_translate_link);

        // mExpandIcon stays null unless this holds; setExpandIcon repeats the same check before
        // touching it.
        if (isExpandIcon()) {
            mExpandIcon = mTermsView.findViewById(R.id.expand_icon);
            mExpandIcon.setVisibility(View.VISIBLE);
        }
        // Runs last, after all other lookups; a listener given as null would fail only when the
        // user taps the row.
        setCheckBox();
    }

    /**
     * The click goes on the whole row, not the checkbox alone, so tapping the label also toggles
     * agreement.
     */
    private void setCheckBox() {
        mCheckBox = mTermsView.findViewById(R.id.agree_ckbox);
        mCheckLayout = mTermsView.findViewById(R.id.agree_view);
        mCheckLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "[setCheckBox] User select check box : isChecked = " + mCheckBox.isChecked());
                // Reads the current state, sets the opposite, then passes that new value to the
                // listener.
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
     * Sets the state without going through the row click, so mListener is not notified.
     */
    public void setCheckBox(boolean isChecked) {
        mCheckBox.setChecked(isChecked);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    private void setExpandIcon(boolean isExpand) {
        if (isExpandIcon()) {
            int drawableid;

            // Expanded shows the close drawable and collapsed the open drawable.
            if (isExpand) {
                drawableid = R.drawable.eula_btn_close;
            } else {
                drawableid = R.drawable.eula_btn_open;
            }

            // A missing drawable is only logged; the icon keeps whatever image it had.
            try {
                mExpandIcon.setImageDrawable(mContext.getResources().getDrawable(drawableid, null));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Depends on the static TargetInfo.sOperator matching one operator code exactly
     * (case-sensitive) and on the view type being one of six listed types.
     */
    private boolean isExpandIcon() {
        return "KDDI".equals(TargetInfo.sOperator) && (mViewType == VIEW_FOTA || mViewType == VIEW_MLT || mViewType == VIEW_PRIVACY_POLICY_2 || mViewType == VIEW_ACTIVITY_LOGS
                || mViewType == VIEW_MY_PLACE_1 || mViewType == VIEW_MY_PLACE_2);
    }
}
