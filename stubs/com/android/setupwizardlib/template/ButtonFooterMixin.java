/*
 * Stand-in for the setup wizard library's ButtonFooterMixin (not served by any registry): a row
 * of buttons at the bottom of a GlifLayout.
 */
package com.android.setupwizardlib.template;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.setupwizardlib.GlifLayout;

public class ButtonFooterMixin {
    private final GlifLayout mLayout;
    private LinearLayout mFooter;

    public ButtonFooterMixin(GlifLayout layout) {
        mLayout = layout;
    }

    private LinearLayout getFooter() {
        if (mFooter == null) {
            mFooter = new LinearLayout(mLayout.getContext());
            mFooter.setPadding(24, 16, 24, 16);
            mLayout.addFooter(mFooter);
        }
        return mFooter;
    }

    public Button addButton(CharSequence text, int theme) {
        Button button = new Button(mLayout.getContext(), null, 0, theme);
        button.setText(text);
        getFooter().addView(button);
        return button;
    }

    public View addSpace() {
        View space = new View(mLayout.getContext());
        getFooter().addView(space, new LinearLayout.LayoutParams(0, 0, 1f));
        return space;
    }
}
