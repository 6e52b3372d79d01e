/*
 * Checks the keyboard-choice step against an in-memory ImeLayoutProvider that is registered fresh
 * before each test. The provider's Korean row decides which keyboard picture carries the check
 * drawable, and tapping a picture writes that keyboard's layout and input mode back into the row.
 * KEYBOARDS ties each image view id to its own drawable and to the "layout/inputmode" string that
 * korean() reports for it. A keyboard's index in KEYBOARDS is the number that assertMarked
 * expects. setKorean writes a row through the content resolver and is also imported by
 * PersonalizeTest.
 */
package com.android.LGSetupWizard.asia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.widget.ImageView;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class KeyboardTest extends WizardTest {
    /**
     * Drawable that replaces the chosen keyboard's own picture; assertMarked expects that
     * keyboard's own picture to move to the background.
     */
    private static final int CHECK = R.drawable.img_startupwizard_select_keybard_check;
    /** Each keyboard picture, its picture and what the provider holds for it. */
    private static final Object[][] KEYBOARDS = {
            {R.id.keyboard_img_qwerty, R.drawable.img_startupwizard_select_keybard_01, "QWERTY/"},
            {R.id.keyboard_img_danmoum, R.drawable.img_startupwizard_select_keybard_02, "DANMOUM/HANGUL_DANMOUM"},
            {R.id.keyboard_img_naragul, R.drawable.img_startupwizard_select_keybard_03, "PHONEPAD/NARATGUL"},
            {R.id.keyboard_img_chunjiin, R.drawable.img_startupwizard_select_keybard_04, "PHONEPAD/CHUNJIIN_SS"},
            {R.id.keyboard_img_chunjiinpro, R.drawable.img_startupwizard_select_keybard_05, "PHONEPAD/CHUNJIIN"},
            {R.id.keyboard_img_vega, R.drawable.img_startupwizard_select_keybard_06, "PHONEPAD/HANGUL_SKY2"},
    };

    private ImeLayoutProvider mIme;

    @Before
    public void installKeyboard() {
        // Robolectric registers the provider under AUTHORITY, so resolver calls to that authority
        // reach this instance, and korean() then reads what they wrote; each test starts with no
        // rows.
        mIme = Robolectric.setupContentProvider(ImeLayoutProvider.class, ImeLayoutProvider.AUTHORITY);
    }

    @Test
    public void theProvidersLayoutIsMarkedAndATapWritesIt() {
        // PHONEPAD/NARATGUL is KEYBOARDS index 2, so that picture must carry the check as soon as
        // the screen opens.
        setKorean("PHONEPAD", "NARATGUL");
        Activity screen = Device.start(Device.step("SELECT_KEYBOARD")).get();
        assertMarked(screen, 2);

        ImageView vega = screen.findViewById(R.id.keyboard_img_vega);
        // Index 5 gets the mark on the already open screen, with no restart, and its pair is
        // written to the provider at once.
        vega.performClick();
        assertEquals("PHONEPAD/HANGUL_SKY2", mIme.korean());
        assertMarked(screen, 5);
    }

    @Test
    public void eachKeyboardIsWrittenAndReadBackAsItself() {
        for (int i = 0; i < KEYBOARDS.length; i++) {
            // Each pass taps keyboard i on a new screen and then opens another screen, so the mark
            // comes from the provider row and not from the tapped view's state.
            Activity screen = Device.start(Device.step("SELECT_KEYBOARD")).get();
            screen.findViewById((Integer) KEYBOARDS[i][0]).performClick();
            assertEquals(KEYBOARDS[i][2], mIme.korean());
            assertMarked(Device.start(Device.step("SELECT_KEYBOARD")).get(), i);
        }
        // PHONEPAD with an empty mode matches no KEYBOARDS entry, so no picture may be marked; -1
        // never equals a loop index in assertMarked.
        setKorean("PHONEPAD", "");
        assertMarked(Device.start(Device.step("SELECT_KEYBOARD")).get(), -1);
    }

    static void setKorean(String layout, String inputMode) {
        ContentValues values = new ContentValues();
        values.put("keyboard-layout", layout);
        values.put("input-mode", inputMode);
        // Uses the .../update path and the selection "Language" that ImeLayoutProvider.update
        // requires, or nothing is written. Both keys are always put, so an empty inputMode
        // overwrites the stored mode.
        Device.app().getContentResolver().update(Uri.parse("content://" + ImeLayoutProvider.AUTHORITY
                + "/update"), values, "Language", new String[] {"Korean"});
    }

    /** Only keyboard {@code marked} (none for -1) shows the check over its picture. */
    private static void assertMarked(Activity screen, int marked) {
        for (int i = 0; i < KEYBOARDS.length; i++) {
            ImageView view = screen.findViewById((Integer) KEYBOARDS[i][0]);
            // getCreatedFromResId gives the resource id the shown drawable was loaded from.
            // Keyboard i must show CHECK when marked and its own picture otherwise.
            int image = shadowOf(view.getDrawable()).getCreatedFromResId();
            assertEquals("keyboard " + i, i == marked ? CHECK : (int) (Integer) KEYBOARDS[i][1], image);
            if (i == marked) {
                // Only the marked keyboard's background is checked, and it must be that keyboard's
                // own picture.
                assertEquals((int) (Integer) KEYBOARDS[i][1],
                        shadowOf(view.getBackground()).getCreatedFromResId());
            }
        }
    }
}
