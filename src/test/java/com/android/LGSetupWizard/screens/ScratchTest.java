package com.android.LGSetupWizard.screens;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.WizardTest;
import org.junit.Test;

public class ScratchTest extends WizardTest {
    @Test
    public void scratch() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.out.println("WIFIONLY " + com.android.LGSetupWizard.util.NetworkUtil.isWifiOnly(Device.app()));
        System.out.println("USIM " + com.android.LGSetupWizard.util.CommonUtil.showUSIMWarning(Device.app()));
    }
}
