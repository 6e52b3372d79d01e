/*
 * Tests the steps that hand off to another app. Each case starts the step, checks which app the
 * adapter opens for result, feeds back a result code, and asserts the wizard move and condition
 * that follow. If the app is not installed, the step sends NEXT with condition 0 at once. Result
 * codes besides OK and canceled carry step-specific meanings, such as agreement or
 * do-not-show-again.
 */
package com.android.LGSetupWizard.asia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.WizardTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class CarrierAdaptersTest extends WizardTest {
    private final ContentResolver mResolver = Device.app().getContentResolver();

    @Test
    public void ollehWelcomeGoesBackOrOnToPhoneModeWhenTermsAreThere() {
        Device.start(Device.step("START_OLLEH_WELCOME"));
        Device.assertSent("NEXT", "0"); // no welcome app

        // Once the app is installed the step opens it. A canceled result sends BACK with no
        // condition, and OK sends NEXT.
        Device.install("com.kt.welcomelogin", 1);
        answer("START_OLLEH_WELCOME", "com.kt.welcomelogin/.WLogin_Start", Activity.RESULT_CANCELED);
        Device.assertSent("BACK", null);
        answer("START_OLLEH_WELCOME", "com.kt.welcomelogin/.WLogin_Start", Activity.RESULT_OK);
        Device.assertSent("NEXT", "0");
        // With the terms app installed as well, the same OK answer gives condition 1 rather than
        // 0.
        Device.install("com.kt.contacts", 1);
        answer("START_OLLEH_WELCOME", "com.kt.welcomelogin/.WLogin_Start", Activity.RESULT_OK);
        Device.assertSent("NEXT", "1");
    }

    @Test
    public void ollehTermsSetOllehModeByTheAnswer() throws Exception {
        String terms = "com.kt.contacts/.OllehContacts_Start";
        Device.install("com.kt.contacts", 1);
        answer("SHOW_OLLEH_TERMS_OF_CONDITIONS", terms, Activity.RESULT_CANCELED);
        Device.assertSent("BACK", null);
        answer("SHOW_OLLEH_TERMS_OF_CONDITIONS", terms, Activity.RESULT_OK);
        Device.assertSent("NEXT_SKIP", "0");
        // Result 7 writes kt_ollehphone_enabled as 1 and 11 writes it as 0; both then send NEXT,
        // while RESULT_OK sends NEXT_SKIP.
        answer("SHOW_OLLEH_TERMS_OF_CONDITIONS", terms, 7); // agreed
        assertEquals(1, Settings.System.getInt(mResolver, "kt_ollehphone_enabled"));
        Device.assertSent("NEXT", "0");
        answer("SHOW_OLLEH_TERMS_OF_CONDITIONS", terms, 11); // skipped
        assertEquals(0, Settings.System.getInt(mResolver, "kt_ollehphone_enabled"));
        Device.assertSent("NEXT", "0");
        // Code 3 is none of the codes handled above. The adapter finishes without starting any
        // move, so the wizard gets nothing.
        Activity adapter = answer("SHOW_OLLEH_TERMS_OF_CONDITIONS", terms, 3);
        assertNull(Device.nextStarted());
        assertTrue(adapter.isFinishing());
    }

    @Test
    public void tPhoneAgreementTurnsTModeOn() throws Exception {
        Device.start(Device.step("TPHONE"));
        Device.assertSent("NEXT", "0"); // no setup-view app

        // The agreement screen is opened by action rather than by component, so answer compares
        // the action string.
        Device.install("com.lge.LGSetupView", 1);
        String eula = "com.lge.LGSetupView.START_TPHONE_EULA_AGREE";
        answer("TPHONE", eula, Activity.RESULT_CANCELED);
        Device.assertSent("BACK", null);
        // The default of 0 is passed because a cancel may never write the setting. The reads after
        // OK pass no default and throw if the value is missing.
        assertEquals(0, Settings.System.getInt(mResolver, "phone_mode_set", 0));
        // OK writes phone_mode_set in System and phone_mode_agree in Global, both as 1, and then
        // sends NEXT_SKIP.
        answer("TPHONE", eula, Activity.RESULT_OK);
        assertEquals(1, Settings.System.getInt(mResolver, "phone_mode_set"));
        assertEquals(1, Settings.Global.getInt(mResolver, "phone_mode_agree"));
        Device.assertSent("NEXT_SKIP", "0");
    }

    @Test
    public void tStoreRoutesItsAnswersAndIsNotShownAgainWhenAsked() {
        String store = "com.skp.tstore.startup/.MainActivity";
        Device.start(Device.step("TSTORE"));
        Device.assertSent("NEXT", "0"); // no store app

        Device.install("com.skp.tstore.startup", 1);
        answer("TSTORE", store, Activity.RESULT_OK);
        Device.assertSent("NEXT", "0");
        // Both OK and 7 go on with NEXT and condition 0; only RESULT_CANCELED goes back.
        answer("TSTORE", store, 7); // skip
        Device.assertSent("NEXT", "0");
        answer("TSTORE", store, Activity.RESULT_CANCELED);
        Device.assertSent("BACK", null);
        // After 1010, starting the step again yields NEXT as the first started intent. If the
        // store app were opened, its intent would come first and assertSent would fail.
        answer("TSTORE", store, 1010); // do not show again
        Device.assertSent("NEXT", "0");
        Device.start(Device.step("TSTORE"));
        Device.assertSent("NEXT", "0");
    }

    @Test
    public void uPlusTermsGoBackOnlyWhenCanceled() {
        String terms = "com.cnas.service/.activity.CNasDummyActivity";
        Device.start(Device.step("UPLUS_TERMS"));
        Device.assertSent("NEXT", "0"); // no terms app

        Device.install("com.cnas.service", 1);
        answer("UPLUS_TERMS", terms, Activity.RESULT_CANCELED);
        Device.assertSent("BACK", null);
        answer("UPLUS_TERMS", terms, Activity.RESULT_OK);
        Device.assertSent("NEXT", "0");
        // Code 5 also gives NEXT with condition 0, like OK; only canceled leads to BACK.
        answer("UPLUS_TERMS", terms, 5);
        Device.assertSent("NEXT", "0");
    }

    /** Starts the step, checks the app it opens for result (component or action), answers. */
    private static Activity answer(String action, String app, int resultCode) {
        // The adapter is an activity of this app, which Device.start resolves from the step's
        // action.
        Activity adapter = Device.start(Device.step(action)).get();
        ShadowActivity.IntentForResult started = shadowOf(adapter).getNextStartedActivityForResult();
        // The same launch sits in both the adapter's for-result list and the app's started list.
        // Taking it from the started list here means the caller's assertSent sees the wizard move
        // instead of this launch.
        Intent intent = Device.nextStarted();
        // A component intent compares in package/.Class short form, for example
        // com.cnas.service/.activity.CNasDummyActivity; an intent with no component compares by
        // its action.
        assertEquals(app, intent.getComponent() == null ? intent.getAction()
                : intent.getComponent().flattenToShortString());
        // Delivers the result, with null data, to the adapter for the intent it started; the move
        // the adapter then starts is what the caller asserts.
        shadowOf(adapter).receiveResult(started.intent, resultCode, null);
        return adapter;
    }
}
