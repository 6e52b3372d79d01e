/*
 * Static helpers shared by the screen tests. They open a screen through Device.step, click a view,
 * find the footer's last button and read a text view. sent() turns the wizard navigation intents
 * started since the last read into a short string such as "NEXT 1".
 */
package com.android.LGSetupWizard.screens;


import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;

/** Opens the screens as their flow step does and reads what they send back to the wizard. */
final class Screens {

    private Screens() {
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(String action) {
        return (T) Device.start(Device.step(action)).get();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Device.idle follows each click so that work the click queues has run before the test
        // checks its effects.
        Device.idle();
    }

    /** The footer's last button (Next, Agree, Skip or Done). */
    static Button footer(Activity activity) {
        ViewGroup root = activity.findViewById(R.id.rootLayout);
        // The last child of rootLayout is taken as the footer, and the footer's last child as the
        // button. Moving the footer in the layout would break every test that uses this.
        ViewGroup footer = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        return (Button) footer.getChildAt(footer.getChildCount() - 1);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The wizard navigations started since the last call: "NEXT 0", "BACK"... */
    static String sent() {
        StringBuilder sent = new StringBuilder();
        // Drains every started intent, so each call also empties the queue for the next one.
        // Intents without a WIZARD action are dropped.
        for (Intent intent = Device.nextStarted(); intent != null; intent = Device.nextStarted()) {
            String action = intent.getAction();
            if (action == null || !action.startsWith(Device.WIZARD)) {
                continue;
            }
            String name = action.substring(Device.WIZARD.length());
            // Only the four navigation names are kept; other wizard actions are skipped.
            if (name.equals("NEXT") || name.equals("NEXT_SKIP") || name.equals("BACK")
                    || name.equals("FINISH")) {
                String condition = intent.getStringExtra("condition");
                // Entries are joined with ", " and the condition is added only when present: NEXT
                // with "1" followed by BACK gives "NEXT 1, BACK". An empty queue gives "".
                sent.append(sent.length() > 0 ? ", " : "").append(name)
                        .append(condition == null ? "" : " " + condition);
            }
        }
        return sent.toString();
    }
}
