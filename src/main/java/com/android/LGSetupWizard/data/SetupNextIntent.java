/*
 * Builds the two wizard-script intents used to move on or to finish. Each setter creates a fresh
 * intent with action SetupConstant.WIZARD_SCRIPT_NEXT and copies five wizard extras into it from
 * the intent it was given. The results sit in public static fields that stay null until their
 * setter runs, and each later call replaces them.
 */
package com.android.LGSetupWizard.data;

import android.content.Intent;
import android.util.Log;

public class SetupNextIntent {

    private static final String TAG = SetupConstant.TAG_PRIFIX + SetupNextIntent.class.getSimpleName();

    public static Intent sNextIntent;

    public static Intent sFinishIntent;

    private static final String EXTRA_WIZARD_BUNDLE = "wizardBundle";
    private static final String EXTRA_IS_FIRST_RUN = "firstRun";
    private static final String EXTRA_SCRIPT_URI = "scriptUri";
    private static final String EXTRA_ACTION_ID = "actionId";
    public static final String EXTRA_THEME = "theme";

    public static void setNextIntent(Intent intent) {
        Log.i(TAG, "[setNextIntent]");
        sNextIntent = new Intent(SetupConstant.WIZARD_SCRIPT_NEXT);
        copyWizardManagerExtras(intent, sNextIntent);
    }

    public static void setFinishIntent(Intent intent) {
        Log.i(TAG, "[setsFinishIntent]");
        sFinishIntent = new Intent(SetupConstant.WIZARD_SCRIPT_NEXT);
        copyWizardManagerExtras(intent, sFinishIntent);
    }

    /**
     * A missing boolean extra is copied as false, while missing bundle and string extras are still
     * written, as keys holding null. A null origIntent throws NullPointerException.
     */
    public static void copyWizardManagerExtras(Intent origIntent, Intent newIntent) {
        newIntent.putExtra(EXTRA_WIZARD_BUNDLE, origIntent.getBundleExtra(EXTRA_WIZARD_BUNDLE));
        newIntent.putExtra(EXTRA_IS_FIRST_RUN, origIntent.getBooleanExtra(EXTRA_IS_FIRST_RUN, false));
        newIntent.putExtra(EXTRA_SCRIPT_URI, origIntent.getStringExtra(EXTRA_SCRIPT_URI));
        newIntent.putExtra(EXTRA_ACTION_ID, origIntent.getStringExtra(EXTRA_ACTION_ID));
        newIntent.putExtra(EXTRA_THEME, origIntent.getStringExtra(EXTRA_THEME));
    }
}
