/*
 * Tests TermsActivity against term texts under T and agree files under AGREE, both placed with
 * DeviceFiles. Which blocks appear depends on the folders and packages present and on the GDPR
 * flag in SetupData. The tests pair fotaClient() with the eula folder and use the
 * eula_without_fota folder otherwise. Helpers tick and read boxes by block id and page to the end
 * with More, and next() opens a fresh screen and returns Done's single route.
 */
package com.android.LGSetupWizard.screens;

import static com.android.LGSetupWizard.screens.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.ui.TermsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

public class TermsActivityTest extends WizardTest {
    /**
     * Root of the term texts; each text sits under a kind folder, then a country and a language.
     */
    private static final String T = "/system/etc/terms/";
    /**
     * Folder for the agree files; tests that write them must create it first with dir.
     */
    private static final String AGREE = "/data/misc/user/0/";

    @Rule
    public final DeviceFiles files = new DeviceFiles();

    /** The update client is installed and says its FOTA type is the maker's own. */
    private static void fotaClient() {
        // The package is installed at version 0. Its fake Resources answer only the fota_type
        // name, with id 1, and give every other name 0, which the platform uses to mean not found.
        Device.install("com.lge.lgdmsclient", 0);
        Resources own = Device.app().getResources();
        ShadowPackageManager.resources.put("com.lge.lgdmsclient", new Resources(own.getAssets(),
                own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                return "com.lge.lgdmsclient:string/fota_type".equals(name) ? 1 : 0;
            }

            @Override
            public String getString(int id) {
                // Id 1 reads as "LGFOTA"; other ids fall back to the app's own resources.
                return id == 1 ? "LGFOTA" : super.getString(id);
            }
        });
    }

    /**
     * Presses More until the button turns. Each press is followed by what the device's next frame
     * does: its draw pass tells the scroll listeners (Robolectric draws no frames).
     */
    private static void readToTheEnd(TermsActivity terms) {
        // Stops after 20 pages even if the label never changes. contentEquals compares the
        // button's CharSequence label directly.
        for (int page = 0; page < 20 && "More".contentEquals(footer(terms).getText()); page++) {
            footer(terms).performClick();
            Device.idle();
            // dispatchOnScrollChanged is a hidden ViewTreeObserver method, called by reflection so
            // the scroll listeners see each new position.
            ReflectionHelpers.callInstanceMethod(
                    terms.getWindow().getDecorView().getViewTreeObserver(), "dispatchOnScrollChanged");
        }
    }

    private static void tick(TermsActivity terms, int block) {
        // Presses the agree_view inside the block; ticked() reads that block's agree_ckbox.
        terms.findViewById(block).findViewById(R.id.agree_view).performClick();
    }

    private static boolean ticked(TermsActivity terms, int block) {
        return ((CheckBox) terms.findViewById(block).findViewById(R.id.agree_ckbox)).isChecked();
    }

    @Test
    public void eulaAloneShowsItsTextAndTranslationAndItsBoxGatesNext() throws Exception {
        files.put(T + "eula_without_fota/global/en/eula.txt", "The license.")
                .put(T + "eula_without_fota/global/fr_fr/eula.txt", "La licence.");
        // The French default locale makes the screen read the fr_fr file as the translation, while
        // the original comes from the en folder.
        Locale.setDefault(Locale.FRANCE);
        TermsActivity terms = open("TERMS");
        assertEquals("(Required) End user license agreement", text(terms, R.id.terms_title));
        assertEquals("The license.", text(terms, R.id.terms_original_text));
        assertEquals("La licence.", text(terms, R.id.terms_translate_text));

        // A single short text needs no paging, so the label is Done at once, disabled until the
        // box is ticked.
        assertEquals("Done", footer(terms).getText().toString());
        assertFalse(footer(terms).isEnabled());
        click(terms, R.id.agree_view);
        assertTrue(footer(terms).isEnabled());
        footer(terms).performClick();
        // Two presses again lead to a single NEXT 0.
        footer(terms).performClick();
        assertEquals("NEXT 0", sent());
    }

    /** The activity-log and GTP apps without their ldb_lite switch and XT proxy add no terms. */
    @Test
    public void ldbAndGtpAppsWithoutTheirPartsAddNoTerms() throws Exception {
        files.put(T + "eula_without_fota/global/en/eula.txt", "The license.");
        Device.install("com.lge.mlt", 0);
        Device.install("com.qualcomm.location.XT", 0);
        // With the two packages installed and networks set, only the EULA text appears.
        Device.networks(true, false);
        assertEquals("The license.", text(open("TERMS"), R.id.terms_original_text));
    }

    /**
     * GDPR terms: More pages down to Done; agree-all ticks every box; only the EULA, the first
     * privacy policy and the CUP are required; Done writes the agree files.
     */
    @Test
    public void requiredBoxesGateNextAndTheAgreeFilesAreWritten() throws Exception {
        // GDPR on with fotaClient(): the EULA comes from the eula folder and the privacy policy
        // from GDPR_PP.
        fotaClient();
        SetupData.getInstance().setIsGDPRCountry(true);
        files.put(T + "eula/global/en/eula.txt", "The license.")
                .put(T + "GDPR_PP/global/en/GDPR_PP.txt", "The privacy policy.").dir(AGREE);
        TermsActivity terms = open("TERMS");
        assertEquals("The privacy policy.", ((TextView) terms.findViewById(
                R.id.view_privacy_policy_1).findViewById(R.id.terms_original_text)).getText().toString());
        readToTheEnd(terms);
        assertEquals("Done", footer(terms).getText().toString());
        assertFalse(footer(terms).isEnabled());
        // Agree-all ticks the EULA and both policies and enables Done. Unticking policy 2 keeps
        // Done enabled, and unticking policy 1 disables it.
        click(terms, R.id.agree_all_view);
        assertTrue(ticked(terms, R.id.view_eula) && ticked(terms, R.id.view_privacy_policy_1)
                && ticked(terms, R.id.view_privacy_policy_2) && footer(terms).isEnabled());
        tick(terms, R.id.view_privacy_policy_2);
        assertTrue(footer(terms).isEnabled());
        tick(terms, R.id.view_privacy_policy_1);
        assertFalse(footer(terms).isEnabled());
        tick(terms, R.id.view_privacy_policy_1);
        // A single press routes to NEXT 0 with policy 1 ticked and policy 2 unticked.
        footer(terms).performClick();
        assertEquals("NEXT 0", sent());
        assertEquals("Y", DeviceFiles.read(AGREE + "agree_GDPRPrivacyPolish"));
        assertEquals("N", DeviceFiles.read(AGREE + "agree_GDPRTransfer"));

        SetupData.getInstance().setIsGDPRCountry(false);
        // With GDPR off and an empty CUP folder present, the agree-all row is hidden, and the CUP
        // box alone keeps Done disabled.
        files.dir(T + "CollectionAndUseOfPersonalInformation");
        terms = open("TERMS");
        assertEquals(View.GONE, terms.findViewById(R.id.view_privacy_policy_all).getVisibility());
        readToTheEnd(terms);
        assertTrue(ticked(terms, R.id.view_eula));  // kept from the last visit
        assertFalse(footer(terms).isEnabled());
        tick(terms, R.id.view_cup);
        assertTrue(footer(terms).isEnabled());
        footer(terms).performClick();
        // The CUP agree file is written as "Y" once its box is ticked.
        assertEquals("Y", DeviceFiles.read(AGREE + "agree_CollectionAndUseOfPersonalInformation"));
    }

    /** Next's rules in their order: TMO with a work profile, CIQ, select home, smart forward, Amazon. */
    @Test
    public void nextRoutesByItsRules() throws Exception {
        // An empty EULA text is enough to get a single box and a Done button.
        files.put(T + "eula_without_fota/global/en/eula.txt", "");
        // Each line adds a setting to the earlier ones. AMZ gives 2, two slots 1 and TMO 3. The
        // mytmobile package gives 2, and a finalized provisioning state gives 0.
        assertEquals("NEXT 0", next());
        ShadowSystemProperties.override("ro.lge.laop.brand", "AMZ");
        assertEquals("NEXT 2", next());  // Amazon
        shadowOf(Device.telephony()).setPhoneCount(2);
        assertEquals("NEXT 1", next());  // smart forward
        Device.setOperator("TMO");
        assertEquals("NEXT 3", next());  // select home
        Device.install("com.tmobile.pr.mytmobile", 0);
        assertEquals("NEXT 2", next());  // CIQ
        shadowOf((DevicePolicyManager) Device.app().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setUserProvisioningState(DevicePolicyManager.STATE_USER_SETUP_FINALIZED);
        assertEquals("NEXT 0", next());  // exit
    }

    private static String next() {
        TermsActivity terms = open("TERMS");
        click(terms, R.id.agree_view);
        // Drains what opening and ticking sent, so only Done's route is returned.
        sent();
        footer(terms).performClick();
        return sent();
    }

}
