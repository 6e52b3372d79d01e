/*
 * Covers the two-phone start and end screens, and the action handler's first condition for a
 * second user. The start screen sets one set of status bar disable flags while shown and another
 * while paused, and statusBarFlags reads them from the status bar shadow. Both screens report NEXT
 * 0 when their button is tapped. text is shared with the other tests, and firstCondition reads a
 * private field of the SetupActionHandler singleton through reflection.
 */
package com.android.LGSetupWizard.asia;

import static com.android.LGSetupWizard.asia.Steps.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.UserManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.control.SetupActionHandler;
import com.android.setupwizardlib.GlifLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatusBarManager;

import java.lang.reflect.Field;

public class TwoPhoneTest extends WizardTest {
    /**
     * Whole flag values expected on the start screen while resumed and while paused; the asserts
     * compare the full values, not single bits.
     */
    private static final int HOLD_STATUS_BAR = 0x3E30000;
    private static final int DISABLE_STATUS_BAR = 0x3A30000;

    @Test
    public void ktTwoPhoneUserStartsAtTheConditionOneStep() throws Exception {
        Device.setOperator("KT");
        // Android uids are userId * 100000 + appId, so this uid belongs to user 10, the user added
        // on the next line.
        ShadowProcess.setUid(10 * 100000 + 10001); // a second user
        shadowOf((UserManager) Device.app().getSystemService(Context.USER_SERVICE))
                .addUser(10, "second", 0);
        ContentResolver resolver = Device.app().getContentResolver();
        Settings.Global.putInt(resolver, Settings.Global.DEVICE_PROVISIONED, 1);

        Device.launch();
        // After each fresh launch, the first condition is 0 by default and 1 once the global
        // management type is 1.
        assertEquals(0, firstCondition());

        Settings.Global.putInt(resolver, "android.msg.twophone.management.type", 1);
        Device.launch();
        assertEquals(1, firstCondition());
    }

    @Test
    public void startScreenHoldsTheStatusBarAndGoesOn() {
        ActivityController<? extends Activity> controller =
                Device.start(Device.step("START_OLLEH_TWOPHONE"));
        Activity screen = controller.get();
        assertEquals(screen.getString(R.string.sp_wizard_kt_two_phone_title1), header(screen));
        assertEquals(screen.getString(R.string.sp_wizard_kt_two_phone_msg1), text(screen, R.id.two_phone_desc_1));
        assertEquals(View.GONE, screen.findViewById(R.id.two_phone_desc_2).getVisibility());
        assertEquals(HOLD_STATUS_BAR, statusBarFlags());

        controller.pause();
        // The flags change on pause and change back on resume, so they follow the screen's
        // visibility instead of being set once.
        assertEquals(DISABLE_STATUS_BAR, statusBarFlags());
        controller.resume();
        assertEquals(HOLD_STATUS_BAR, statusBarFlags());

        button(screen, "Next").performClick();
        Device.assertSent("NEXT", "0");
        // Next also finishes the start screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void endScreenShowsItsNotesAndIsDone() {
        Activity screen = Device.start(Device.step("END_OLLEH_TWOPHONE")).get();
        assertEquals(screen.getString(R.string.sp_wizard_kt_two_phone_title2), header(screen));
        assertEquals(screen.getString(R.string.sp_wizard_kt_two_phone_msg2), text(screen, R.id.two_phone_desc_1));
        assertEquals(screen.getString(R.string.sp_wizard_kt_two_phone_msg3), text(screen, R.id.two_phone_desc_2));
        assertEquals(screen.getString(R.string.sp_wizard_kt_two_phone_msg4), text(screen, R.id.two_phone_desc_3));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.two_phone_desc_3).getVisibility());
        // Only this one bit is checked, and the end screen must leave it clear; other bits may be
        // set.
        assertEquals(0, statusBarFlags() & 0x400000);

        button(screen, "Done").performClick();
        Device.assertSent("NEXT", "0");
    }

    private static int firstCondition() throws Exception {
        // The field is private, so it is made accessible before being read from the singleton.
        Field field = SetupActionHandler.class.getDeclaredField("mFirstCondition");
        field.setAccessible(true);
        return field.getInt(SetupActionHandler.getInstance());
    }

    private static String header(Activity screen) {
        return ((GlifLayout) screen.findViewById(R.id.rootLayout)).getHeaderTextView().getText().toString();
    }

    /**
     * Package-visible because PersonalizeTest and PhoneModeTest import it.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int statusBarFlags() {
        ShadowStatusBarManager bar = Shadow.extract(
                Device.app().getSystemService(Context.STATUS_BAR_SERVICE));
        return bar.getDisableFlags();
    }
}
