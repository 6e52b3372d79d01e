package com.android.LGSetupWizard;

import static org.junit.Assert.assertEquals;

import com.android.LGSetupWizard.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupHomeInitTest {

    @Test
    public void launchOpensTheFirstScreenOfTheFlow() {
        Device.setOperator("");
        Device.launch();
        assertEquals(WelcomeActivity.class, Device.follow().get().getClass());
    }
}
