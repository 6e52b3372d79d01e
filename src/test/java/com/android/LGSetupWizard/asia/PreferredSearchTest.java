/*
 * Checks, per operator, which search intents get GOOGLE's SearchActivity as their preferred
 * activity after the wizard launches. addSearchApp registers an activity with one default-category
 * filter for each of the four SEARCHES actions. The table pairs each operator code with the set of
 * actions expected to be preferred. Preferences are cleared before each launch, so each row sees
 * only what its own launch wrote.
 */
package com.android.LGSetupWizard.asia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.WizardTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class PreferredSearchTest extends WizardTest {
    private static final String GOOGLE = "com.google.android.googlequicksearchbox";
    private static final String[] SEARCHES = {Intent.ACTION_ASSIST, Intent.ACTION_WEB_SEARCH,
            SearchManager.INTENT_ACTION_GLOBAL_SEARCH, RecognizerIntent.ACTION_WEB_SEARCH};

    @Test
    public void googleSearchIsPreferredOnSbmDcmAndForAssistOnKddi() {
        PackageManager pm = Device.app().getPackageManager();
        // A second search app first, so Google's has to be picked out of the list.
        addSearchApp(new ComponentName("com.example.search", "com.example.search.Search"));
        addSearchApp(new ComponentName(GOOGLE, GOOGLE + ".SearchActivity"));
        // An empty action array means that no action may be preferred for that operator.
        Object[][] table = {{"SBM", SEARCHES}, {"DCM", SEARCHES},
                {"KDDI", new String[] {Intent.ACTION_ASSIST}}, {"KT", new String[0]}};
        for (Object[] row : table) {
            Device.setOperator((String) row[0]);
            pm.clearPackagePreferredActivities(GOOGLE);
            Device.launch();
            List<IntentFilter> filters = new ArrayList<>();
            List<ComponentName> activities = new ArrayList<>();
            // The two lists are filled in step, one filter per component, and only for GOOGLE's
            // package.
            pm.getPreferredActivities(filters, activities, GOOGLE);
            TreeSet<String> actions = new TreeSet<>();
            for (int i = 0; i < filters.size(); i++) {
                // Every preferred entry must point at GOOGLE's activity; each filter is counted by
                // its first action.
                assertEquals(GOOGLE + ".SearchActivity", activities.get(i).getClassName());
                actions.add(filters.get(i).getAction(0));
            }
            // Comparing sets ignores the order and any repeats of preferences; the operator code
            // is the failure message.
            assertEquals((String) row[0], new TreeSet<>(Arrays.asList((String[]) row[1])), actions);
        }
    }

    private static void addSearchApp(ComponentName activity) {
        ShadowPackageManager pm = shadowOf(Device.app().getPackageManager());
        pm.addActivityIfNotPresent(activity);
        for (String action : SEARCHES) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(activity, filter);
        }
    }
}
