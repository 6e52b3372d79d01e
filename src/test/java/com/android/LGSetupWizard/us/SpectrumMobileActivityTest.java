/*
 * Tests the SPECTRUM_MOBILE step under operator CHT. It shows a loading state with a progress bar,
 * switches to the success texts once its timer fires, and Next then goes on with "0". A destroyed
 * screen's progress thread is also checked to stop.
 */
package com.android.LGSetupWizard.us;

import static com.android.LGSetupWizard.us.Us.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.android.LGSetupWizard.*;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SpectrumMobileActivityTest extends WizardTest {

    @Test
    public void loadsForTenSecondsThenNextGoesOn() {
        Device.setOperator("CHT");
        // The first screen is destroyed at once; assertStopped checks its progress bar no longer
        // moves afterwards.
        ActivityController<? extends Activity> left = Device.start(Device.step("SPECTRUM_MOBILE"));
        left.pause().stop().destroy();
        assertStopped(left.get().findViewById(R.id.progressbar));

        Activity screen = Device.start(Device.step("SPECTRUM_MOBILE")).get();
        shown(screen, R.string.auto_connect_title);
        shown(screen, R.string.auto_connect_spectrum_wifi);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressbar).getVisibility());

        // The screen's java.util.Timer waits 10 s of real time.
        await(() -> screen.findViewById(R.id.sub_title).getVisibility() == View.GONE);
        shown(screen, R.string.auto_connect_success_title);
        shown(screen, R.string.spectrum_wifi_successful);
        // Next appears only after the success texts are in place.
        shown(screen, R.string.wizard_next).performClick();
        Device.assertSent("NEXT", "0");
    }
}
