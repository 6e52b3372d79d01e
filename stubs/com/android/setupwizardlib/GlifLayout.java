/*
 * Stand-in for the setup wizard library's GlifLayout (not served by any registry): a header
 * above a scrolling content area that holds the layout's children from XML; ButtonFooterMixin
 * adds a button footer below it.
 */
package com.android.setupwizardlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class GlifLayout extends LinearLayout {
    private final TextView mHeader;
    private final ScrollView mScrollView;
    private final FrameLayout mContent;

    public GlifLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mHeader = new TextView(context);
        mHeader.setTextSize(24);
        mHeader.setPadding(48, 48, 48, 24);
        mScrollView = new ScrollView(context);
        mContent = new FrameLayout(context);
        mScrollView.addView(mContent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(mScrollView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Children from XML go into the scrolling content area. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mContent == null) {
            super.addView(child, index, params);
        } else {
            mContent.addView(child, index, new FrameLayout.LayoutParams(params.width, params.height));
        }
    }

    /** Adds the footer below the scrolling area. */
    public void addFooter(View footer) {
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHeaderText(int title) {
        mHeader.setText(title);
    }

    public void setHeaderText(CharSequence title) {
        mHeader.setText(title);
    }

    public TextView getHeaderTextView() {
        return mHeader;
    }

    public ScrollView getScrollView() {
        return mScrollView;
    }
}
