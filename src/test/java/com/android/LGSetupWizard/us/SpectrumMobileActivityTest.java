package com.android.LGSetupWizard.us;

import static com.android.LGSetupWizard.us.Us.assertSent;
import static com.android.LGSetupWizard.us.Us.await;
import static com.android.LGSetupWizard.us.Us.shown;
import static com.android.LGSetupWizard.us.Us.step;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;

import org.junit.Test;

public class SpectrumMobileActivityTest extends WizardTest {

    @Test
    public void loadsForTenSecondsThenNextGoesOn() {
        Device.setOperator("CHT");
        Activity screen = Device.start(step("com.android.LGSetupWizard.SPECTRUM_MOBILE")).get();
        shown(screen, R.string.auto_connect_title);
        shown(screen, R.string.auto_connect_spectrum_wifi);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressbar).getVisibility());

        // The screen's java.util.Timer waits 10 s of real time.
        await(() -> screen.findViewById(R.id.sub_title).getVisibility() == View.GONE);
        shown(screen, R.string.auto_connect_success_title);
        shown(screen, R.string.spectrum_wifi_successful);
        shown(screen, R.string.wizard_next).performClick();
        assertSent("com.android.LGSetupWizard.NEXT", "0");

        // Coming back to it: loading is over, the success view shows at once.
        Activity again = Device.start(step("com.android.LGSetupWizard.SPECTRUM_MOBILE")).get();
        shown(again, R.string.spectrum_wifi_successful);
        shown(again, R.string.wizard_next);
    }
}
