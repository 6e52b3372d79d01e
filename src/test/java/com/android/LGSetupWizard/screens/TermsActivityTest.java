package com.android.LGSetupWizard.screens;

import static com.android.LGSetupWizard.screens.Screens.click;
import static com.android.LGSetupWizard.screens.Screens.footer;
import static com.android.LGSetupWizard.screens.Screens.sent;
import static com.android.LGSetupWizard.screens.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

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
    private static final String T = "/system/etc/terms/";
    private static final String AGREE = "/data/misc/user/0/";

    @Rule
    public final DeviceFiles files = new DeviceFiles();

    /** The update client is installed and says its FOTA type is the maker's own. */
    private static void fotaClient() {
        PackageInfo client = new PackageInfo();
        client.packageName = "com.lge.lgdmsclient";
        shadowOf(Device.app().getPackageManager()).installPackage(client);
        Resources own = Device.app().getResources();
        ShadowPackageManager.resources.put(client.packageName, new Resources(own.getAssets(),
                own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                return "com.lge.lgdmsclient:string/fota_type".equals(name) ? 1 : 0;
            }

            @Override
            public String getString(int id) {
                return id == 1 ? "LGFOTA" : super.getString(id);
            }
        });
    }

    /**
     * Presses More until the button turns. Each press is followed by what the device's next frame
     * does: its draw pass tells the scroll listeners (Robolectric draws no frames).
     */
    private static void readToTheEnd(TermsActivity terms) {
        for (int page = 0; page < 20 && "More".contentEquals(footer(terms).getText()); page++) {
            footer(terms).performClick();
            Screens.idle();
            ReflectionHelpers.callInstanceMethod(
                    terms.getWindow().getDecorView().getViewTreeObserver(), "dispatchOnScrollChanged");
        }
    }

    private static void tick(TermsActivity terms, int block) {
        terms.findViewById(block).findViewById(R.id.agree_view).performClick();
    }

    private static boolean ticked(TermsActivity terms, int block) {
        return ((CheckBox) terms.findViewById(block).findViewById(R.id.agree_ckbox)).isChecked();
    }

    @Test
    public void eulaAloneShowsItsTextAndTranslationAndItsBoxGatesNext() throws Exception {
        files.put(T + "eula_without_fota/global/en/eula.txt", "The license.")
                .put(T + "eula_without_fota/global/fr_fr/eula.txt", "La licence.");
        Locale.setDefault(Locale.FRANCE);
        TermsActivity terms = Screens.open("TERMS");
        assertNull(terms.findViewById(R.id.view_agree_all));
        assertEquals("(Required) End user license agreement", text(terms, R.id.terms_title));
        assertEquals("The license.", text(terms, R.id.terms_original_text));
        assertEquals("La licence.", text(terms, R.id.terms_translate_text));
        assertEquals(View.VISIBLE, terms.findViewById(R.id.terms_translate_link).getVisibility());

        Button next = footer(terms);
        assertEquals("Done", next.getText().toString());
        assertFalse(next.isEnabled());
        click(terms, R.id.agree_view);
        assertTrue(next.isEnabled());
        next.performClick();
        next.performClick();
        assertEquals("NEXT 0", sent());
    }

    @Test
    public void gdprTermsPageDownAgreeAllAndWriteTheAgreeFiles() throws Exception {
        fotaClient();
        SetupData.getInstance().setIsGDPRCountry(true);
        files.put(T + "eula/global/en/eula.txt", "The license.")
                .put(T + "GDPR_PP/global/en/GDPR_PP.txt", "The privacy policy.")
                .put(T + "GDPR_TRAN/global/en/GDPR_TRAN.txt", "The transfer.").dir(AGREE);
        TermsActivity terms = Screens.open("TERMS");
        ViewGroup policy = terms.findViewById(R.id.view_privacy_policy_1);
        assertEquals("The privacy policy.", ((android.widget.TextView)
                policy.findViewById(R.id.terms_original_text)).getText().toString());
        assertEquals(View.GONE, terms.findViewById(R.id.view_cup).getVisibility());

        Button next = footer(terms);
        assertEquals("More", next.getText().toString());
        assertTrue(next.isEnabled());
        readToTheEnd(terms);
        assertEquals("Done", next.getText().toString());
        assertFalse(next.isEnabled());

        click(terms, R.id.agree_all_view);
        assertTrue(ticked(terms, R.id.view_eula));
        assertTrue(ticked(terms, R.id.view_privacy_policy_1));
        assertTrue(ticked(terms, R.id.view_privacy_policy_2));
        assertTrue(next.isEnabled());
        next.performClick();
        assertEquals("NEXT 0", sent());
        assertEquals("Y", DeviceFiles.read(AGREE + "agree_GDPRPrivacyPolish"));
        assertEquals("Y", DeviceFiles.read(AGREE + "agree_GDPRTransfer"));
    }

    /** Only the EULA, the first privacy policy and the CUP are required; optional boxes never gate. */
    @Test
    public void nextWaitsForEveryRequiredBox() throws Exception {
        fotaClient();
        SetupData.getInstance().setIsGDPRCountry(true);
        files.put(T + "eula/global/en/eula.txt", "").dir(AGREE);
        TermsActivity terms = Screens.open("TERMS");
        readToTheEnd(terms);
        tick(terms, R.id.view_eula);
        assertFalse(footer(terms).isEnabled());
        tick(terms, R.id.view_privacy_policy_2);
        assertFalse(footer(terms).isEnabled());
        tick(terms, R.id.view_privacy_policy_1);
        assertTrue(footer(terms).isEnabled());
        assertTrue(((CheckBox) terms.findViewById(R.id.agree_all_ckbox)).isChecked());

        SetupData.getInstance().setIsGDPRCountry(false);
        files.dir(T + "CollectionAndUseOfPersonalInformation");
        terms = Screens.open("TERMS");
        assertEquals(View.GONE, terms.findViewById(R.id.view_privacy_policy_all).getVisibility());
        readToTheEnd(terms);
        tick(terms, R.id.view_eula);
        assertFalse(footer(terms).isEnabled());
        tick(terms, R.id.view_cup);
        assertTrue(footer(terms).isEnabled());
        footer(terms).performClick();
        assertEquals("Y", DeviceFiles.read(AGREE + "agree_CollectionAndUseOfPersonalInformation"));
    }

    /** Next's rules in their order: TMO with a work profile, CIQ, select home, smart forward, Amazon. */
    @Test
    public void nextRoutesByItsRules() throws Exception {
        files.put(T + "eula_without_fota/global/en/eula.txt", "");
        assertEquals("NEXT 0", next());
        TelephonyManager telephony = (TelephonyManager)
                Device.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setPhoneCount(2);
        assertEquals("NEXT 1", next());                          // smart forward
        Device.setOperator("TMO");
        assertEquals("NEXT 3", next());                          // select home
        PackageInfo ciq = new PackageInfo();
        ciq.packageName = "com.tmobile.pr.mytmobile";
        shadowOf(Device.app().getPackageManager()).installPackage(ciq);
        assertEquals("NEXT 2", next());                          // CIQ
        shadowOf((DevicePolicyManager) Device.app().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setUserProvisioningState(DevicePolicyManager.STATE_USER_SETUP_FINALIZED);
        assertEquals("NEXT 0", next());                          // exit
        Device.setOperator("");
        shadowOf(telephony).setPhoneCount(1);
        shadowOf((DevicePolicyManager) Device.app().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setUserProvisioningState(DevicePolicyManager.STATE_USER_UNMANAGED);
        ShadowSystemProperties.override("ro.lge.laop.brand", "AMZ");
        assertEquals("NEXT 2", next());                          // Amazon
    }

    private static String next() {
        TermsActivity terms = Screens.open("TERMS");
        click(terms, R.id.agree_view);
        sent();
        footer(terms).performClick();
        return sent();
    }

    @Test
    public void backGoesBackUnlessTheOperatorBlocksIt() throws Exception {
        files.put(T + "eula_without_fota/global/en/eula.txt", "");
        TermsActivity terms = Screens.open("TERMS");
        terms.onBackPressed();
        assertEquals("BACK", sent());
        Device.setOperator("ATT");
        terms = Screens.open("TERMS");
        terms.onBackPressed();
        assertEquals("", sent());
        assertFalse(terms.isFinishing());
    }
}
