/*
 * Checks which term text files TermsUtil.getFileList returns for the device country and default
 * locale. The files are placed under the terms folder by the DeviceFiles rule. Each case sets
 * TargetInfo.sCountry and the default Locale first and only then reads the list, so the order of
 * those steps matters. Global cases expect the global English file first and the matching language
 * file after it, while a region folder replaces that pair.
 */
package com.android.LGSetupWizard.screens;

import static org.junit.Assert.*;

import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.util.TargetInfo;
import com.android.LGSetupWizard.util.TermsUtil;

import org.junit.Rule;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/** The term files TermsUtil picks: region and language folders, original first. */
public class TermsUtilTest extends WizardTest {
    /**
     * Root of the terms folders; EULA texts sit under its eula_without_fota folder, then a region
     * folder, then a language folder.
     */
    private static final String T = "/system/etc/terms/";
    private static final String EULA = T + "eula_without_fota/";

    @Rule
    public final DeviceFiles files = new DeviceFiles();

    /**
     * Returns Object, so assertEquals compares the returned list with the expected list by equals.
     */
    private static Object eula() {
        return TermsUtil.getInstance().getFileList(TermsUtil.TYPE_EULA);
    }

    @Test
    public void eulaIsTheOriginalAndTheTranslationOfTheLanguage() throws Exception {
        files.put(EULA + "global/en/eula.txt", "en").put(EULA + "global/fr_fr/eula.txt", "fr_fr")
                .put(EULA + "global/fr/eula.txt", "fr").put(EULA + "global/es_mx/eula.txt", "es")
                .put(EULA + "us/en/eula.txt", "us").put(EULA + "kr/ko/eula.txt", "ko");
        Locale.setDefault(Locale.FRANCE);
        assertEquals(Arrays.asList(EULA + "global/en/eula.txt", EULA + "global/fr_fr/eula.txt"), eula());
        Locale.setDefault(Locale.FRENCH);
        assertEquals(Arrays.asList(EULA + "global/en/eula.txt", EULA + "global/fr/eula.txt"), eula());
        // Spanish of Argentina has no folder of its own and is expected to get the es_mx
        // translation.
        Locale.setDefault(new Locale("es", "AR"));
        assertEquals(Arrays.asList(EULA + "global/en/eula.txt", EULA + "global/es_mx/eula.txt"), eula());

        // German has no folder, so only the English original is listed and the translation warning
        // popup is called for.
        Locale.setDefault(Locale.GERMANY);
        assertEquals(Collections.singletonList(EULA + "global/en/eula.txt"), eula());
        assertTrue(TermsUtil.getInstance().isTranslateWarningPopup());

        // CA with US English reads the us region folder, and KR with Korean the kr folder, each
        // alone without the global original.
        TargetInfo.sCountry = "CA";
        Locale.setDefault(Locale.US);
        assertEquals(Collections.singletonList(EULA + "us/en/eula.txt"), eula());
        TargetInfo.sCountry = "KR";
        Locale.setDefault(Locale.KOREA);
        assertEquals(Collections.singletonList(EULA + "kr/ko/eula.txt"), eula());
    }

    /** Australia and New Zealand have one FOTA text whatever the language. */
    @Test
    public void fotaOfAustraliaAndNewZealandIsOneFile() throws Exception {
        files.put(T + "fota/global/au_nz/fota.txt", "fota");
        Locale.setDefault(Locale.FRANCE);
        for (String country : new String[] {"AU", "NZ"}) {
            TargetInfo.sCountry = country;
            assertEquals(Collections.singletonList(T + "fota/global/au_nz/fota.txt"),
                    TermsUtil.getInstance().getFileList(TermsUtil.TYPE_FOTA));
        }
    }
}
