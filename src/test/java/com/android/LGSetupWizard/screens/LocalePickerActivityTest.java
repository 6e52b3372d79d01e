/*
 * Tests LocalePickerActivity by reading its rows straight from the list adapter. Picking French
 * finishes the picker, sets the default locale, marks the locale as user-set and changes the
 * welcome screen's language text. With an older UI release, the rows use a layout whose first
 * child is the radio button.
 */
package com.android.LGSetupWizard.screens;

import static com.android.LGSetupWizard.screens.Screens.*;
import static org.junit.Assert.*;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.ui.LocalePickerActivity;
import com.lge.app.LocalePickerEx.LocaleInfo;
import com.lge.os.Build;

import org.junit.Test;

import java.util.Locale;

public class LocalePickerActivityTest extends WizardTest {

    /**
     * Linear search by the locale's string form. The locale must be listed: with no match, the
     * loop runs past the end of the list.
     */
    private static int position(ListView list, String locale) {
        int i = 0;
        while (!((LocaleInfo) list.getItemAtPosition(i)).getLocale().toString().equals(locale)) {
            i++;
        }
        return i;
    }

    /**
     * Builds a fresh row view straight from the adapter, whichever rows the list itself has laid
     * out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void pickingALanguageSetsItAndTheWelcomeScreenShowsIt() {
        // Launches the wizard and follows the welcome screen's language button to the picker.
        Device.launch();
        click(Device.follow().get(), R.id.language_button);
        LocalePickerActivity picker = (LocalePickerActivity) Device.follow().get();
        ListView list = picker.findViewById(R.id.listView);
        int french = position(list, "fr_FR");
        // Before any pick, the en_US row's radio button is the checked one.
        assertTrue(((RadioButton) row(list, position(list, "en_US"))
                .findViewById(R.id.locale_select_btn)).isChecked());

        // A click on the French row finishes the picker, sets Locale.FRANCE as default and writes
        // user_set_locale 1. The welcome screen, reopened afterwards, names the language in
        // French.
        list.performItemClick(row(list, french), french, french);
        assertTrue(picker.isFinishing());
        assertEquals(Locale.FRANCE, Locale.getDefault());
        assertEquals(1, Settings.System.getInt(picker.getContentResolver(), "user_set_locale", 0));
        assertEquals("Français (France)", text(open("WELCOME"), R.id.language_text));
    }

    @Test
    public void olderUiListsRowsInTheOldLayout() {
        // RELEASE is a static field; setting it to 8 makes rows start with their radio button.
        Build.LGUI_VERSION.RELEASE = 8;
        ListView list = ((LocalePickerActivity) open("LOCALE_PICKER"))
                .findViewById(R.id.listView);
        assertTrue(((ViewGroup) row(list, 0)).getChildAt(0) instanceof RadioButton);
    }
}
