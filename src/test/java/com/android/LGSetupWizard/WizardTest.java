package com.android.LGSetupWizard;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the wizard's tests: each starts from a new process's state on a plain model. */
@RunWith(RobolectricTestRunner.class)
public abstract class WizardTest {
    @Before
    public void resetProcessState() {
        Device.reset();
        FirmwareConfig.BOOLS.clear();
    }
}
