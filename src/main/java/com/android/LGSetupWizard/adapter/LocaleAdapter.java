/*
 * ArrayAdapter over a fixed LocaleInfo array that marks one row as selected with a radio button.
 * getItem and getCount read the same array passed to the constructor. getView lets ArrayAdapter
 * bind the row text, then checks the button only on the row whose position equals the stored
 * current position.
 */
package com.android.LGSetupWizard.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import com.android.LGSetupWizard.R;
import com.lge.app.LocalePickerEx.LocaleInfo;

/**
 * An adapter used for locale list
 */
public class LocaleAdapter extends ArrayAdapter<LocaleInfo> {

    private static final String TAG = "[Setup]" + LocaleAdapter.class.getSimpleName();

    private LocaleInfo[] mLocaleInfo;
    /**
     * -1 matches no position, so no row is checked until setCurLocalePosition is called.
     */
    private int mCurrentPosition = -1;

    public LocaleAdapter(final Context context, final int layout, final int textViewId,
            final LocaleInfo[] objects) {
        super(context, layout, textViewId, objects);
        mLocaleInfo = objects;
    }

    public void setCurLocalePosition(final int position) {
        Log.i(TAG, "[setCurLocalePosition] position = " + position);
        mCurrentPosition = position;
    }

    public LocaleInfo[] getLocaleInfo() {
        return mLocaleInfo;
    }

    @Override
    public LocaleInfo getItem(final int position) {
        return mLocaleInfo != null ? mLocaleInfo[position] : null;
    }

    @Override
    public int getCount() {
        return mLocaleInfo == null ? 0 : mLocaleInfo.length;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        final RadioButton radioBtn = view.findViewById(R.id.locale_select_btn);
        if (radioBtn != null) {
            // Both states are set explicitly because a recycled view can still carry a checked
            // button from another row.
            if (mCurrentPosition == position) {
                radioBtn.setChecked(true);
            } else {
                radioBtn.setChecked(false);
            }
        }

        return view;
    }

}
