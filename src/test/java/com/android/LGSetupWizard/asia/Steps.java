/*
 * Finds footer buttons by their visible text, walking the activity's view tree depth-first from
 * the decor view; button fails the test when nothing matches.
 */
package com.android.LGSetupWizard.asia;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/** Shared steps of the Korea, China and Japan tests. */
final class Steps {

    private Steps() {
    }

    /** The footer button showing this text. */
    static Button button(Activity activity, String text) {
        Button found = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, found);
        return found;
    }

    private static Button find(View view, String text) {
        // Returns the first matching Button in depth-first child order; null means nothing below
        // view matches.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
