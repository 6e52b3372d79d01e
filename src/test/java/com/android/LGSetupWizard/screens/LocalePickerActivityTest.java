package com.android.LGSetupWizard.screens;

import static com.android.LGSetupWizard.screens.Screens.click;
import static com.android.LGSetupWizard.screens.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.ui.LocalePickerActivity;
import com.android.LGSetupWizard.ui.WelcomeActivity;
import com.lge.app.LocalePickerEx.LocaleInfo;
import com.lge.os.Build;

import org.junit.Test;

import java.util.Locale;

public class LocalePickerActivityTest extends WizardTest {

    private static LocalePickerActivity openFromWelcome() {
        Device.launch();
        WelcomeActivity welcome = (WelcomeActivity) Device.follow().get();
        click(welcome, R.id.language_button);
        return (LocalePickerActivity) Device.follow().get();
    }

    private static int position(ListAdapter adapter, String locale) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((LocaleInfo) adapter.getItem(i)).getLocale().toString().equals(locale)) {
                return i;
            }
        }
        throw new AssertionError("no " + locale);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void pickingALanguageSetsItAndTheWelcomeScreenShowsIt() {
        LocalePickerActivity picker = openFromWelcome();
        ListView list = picker.findViewById(R.id.listView);
        int current = position(list.getAdapter(), "en_US");
        int french = position(list.getAdapter(), "fr_FR");
        assertTrue(((RadioButton) row(list, current).findViewById(R.id.locale_select_btn)).isChecked());
        assertFalse(((RadioButton) row(list, french).findViewById(R.id.locale_select_btn)).isChecked());
        assertEquals("Français (France)", ((android.widget.TextView) row(list, french)
                .findViewById(R.id.locale_text)).getText().toString());

        list.performItemClick(row(list, french), french, french);
        assertTrue(picker.isFinishing());
        assertEquals(Locale.FRANCE, Locale.getDefault());
        assertEquals(1, Settings.System.getInt(picker.getContentResolver(), "user_set_locale", 0));

        WelcomeActivity welcome = Screens.open("WELCOME");
        assertEquals("Français (France)", text(welcome, R.id.language_text));
    }

    @Test
    public void olderUiListsRowsInTheOldLayout() {
        Build.LGUI_VERSION.RELEASE = 8;
        ListView list = ((LocalePickerActivity) Screens.open("LOCALE_PICKER"))
                .findViewById(R.id.listView);
        assertTrue(((ViewGroup) row(list, 0)).getChildAt(0) instanceof RadioButton);
    }
}
