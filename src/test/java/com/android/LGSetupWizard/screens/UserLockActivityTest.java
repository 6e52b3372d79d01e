/*
 * Checks that the user lock screen, started as a step of the setup wizard script, shows a spinner
 * while the user is locked and replies to the wizard once the user is unlocked. The reply must
 * carry back the scriptUri, actionId and firstRun extras the step was started with, plus RESULT_OK
 * as the result code extra.
 */
package com.android.LGSetupWizard.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.UserManager;
import android.view.View;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.ui.UserLockActivity;

import org.junit.Test;

public class UserLockActivityTest extends WizardTest {

    /**
     * Mirrors how the wizard starts the step; these values are echoed in the reply that
     * assertWizardNext checks.
     */
    private static Intent fromWizard() {
        return new Intent(Device.WIZARD + "USER_LOCK").putExtra("scriptUri", "script")
                .putExtra("actionId", "user_lock").putExtra("theme", "glif").putExtra("firstRun", true);
    }

    private static void assertWizardNext(Intent next) {
        assertEquals("com.android.wizard.NEXT", next.getAction());
        assertEquals("script", next.getStringExtra("scriptUri"));
        assertEquals("user_lock", next.getStringExtra("actionId"));
        assertTrue(next.getBooleanExtra("firstRun", false));
        assertEquals(Activity.RESULT_OK, next.getIntExtra("com.android.setupwizard.ResultCode", 0));
    }

    @Test
    public void waitsForTheUnlockThenHandsBackToTheWizard() {
        UserManager users = (UserManager) Device.app().getSystemService(Context.USER_SERVICE);
        shadowOf(users).setUserUnlocked(false);
        UserLockActivity lock = (UserLockActivity) Device.start(fromWizard()).get();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.spinner).getVisibility());
        assertNull(Device.nextStarted());

        // The user is marked unlocked in UserManager before the USER_UNLOCKED broadcast reaches
        // the screen.
        shadowOf(users).setUserUnlocked(true);
        Device.app().sendBroadcast(new Intent("android.intent.action.USER_UNLOCKED"));
        Device.idle();
        assertWizardNext(Device.nextStarted());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void anUnlockedUserGoesOnAtOnce() {
        // Without setUserUnlocked(false) the user counts as unlocked, so the reply is sent during
        // start.
        UserLockActivity lock = (UserLockActivity) Device.start(fromWizard()).get();
        assertWizardNext(Device.nextStarted());
        assertTrue(lock.isFinishing());
    }
}
