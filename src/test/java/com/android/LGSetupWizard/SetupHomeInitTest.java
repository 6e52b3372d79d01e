/*
 * Checks that a home launch starts the welcome screen as its next intent.
 */
package com.android.LGSetupWizard;

import static org.junit.Assert.assertEquals;

import com.android.LGSetupWizard.ui.WelcomeActivity;

import org.junit.Test;

public class SetupHomeInitTest extends WizardTest {

    @Test
    public void launchOpensTheFirstScreenOfTheFlow() {
        Device.launch();
        assertEquals(WelcomeActivity.class, Device.follow().get().getClass());
    }
}
