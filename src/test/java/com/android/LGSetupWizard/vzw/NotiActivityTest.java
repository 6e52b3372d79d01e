package com.android.LGSetupWizard.vzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.util.TargetInfo;
import com.android.setupwizardlib.GlifLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

public class NotiActivityTest extends VzwTest {
    private Activity mNotice;

    private void open(String action) {
        mNotice = start(action);
    }

    /** The header and the shown texts, in order, as one line each. */
    private String texts() {
        StringBuilder out = new StringBuilder(((GlifLayout) mNotice.findViewById(R.id.rootLayout))
                .getHeaderTextView().getText());
        for (int id : new int[] {R.id.noti_text1, R.id.noti_text2, R.id.noti_text3, R.id.noti_text4}) {
            TextView text = mNotice.findViewById(id);
            if (text.getVisibility() == View.VISIBLE) {
                out.append('\n').append(text.getText());
            }
        }
        return out.toString();
    }

    private String s(int id) {
        return mNotice.getString(id);
    }

    /** The shown footer buttons' labels; [0] left, [1] right ("" when hidden). */
    private Button[] buttons() {
        ViewGroup root = mNotice.findViewById(R.id.rootLayout);
        ViewGroup footer = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        return new Button[] {(Button) footer.getChildAt(0), (Button) footer.getChildAt(2)};
    }

    private void assertButtons(int left, int right) {
        Button[] b = buttons();
        assertEquals(left == 0 ? View.GONE : View.VISIBLE, b[0].getVisibility());
        if (left != 0) {
            assertEquals(s(left), b[0].getText().toString());
        }
        assertEquals(s(right), b[1].getText().toString());
    }

    private void click(int which) {
        buttons()[which].performClick();
    }

    private void assertEmergencyCall(int which) {
        click(which);
        assertEquals("com.android.phone.EmergencyDialer",
                Device.nextStarted().getComponent().getClassName());
        assertFalse(mNotice.isFinishing());
    }

    @Test
    public void poaRestrictedByBusiness() {
        shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PRIVILEGED_PHONE_STATE);
        shadowOf(telephony()).setDeviceId("990000862471854");
        shadowOf(telephony()).setSimSerialNumber("89148000001234567890");
        open("POA_RESTRICTED_BY_BUSINESS");
        assertEquals(s(R.string.startup_how_to_activate) + "\n" + s(R.string.startup_poa_restricted_case_1)
                + "\n" + s(R.string.startup_poa_restricted_case_2)
                + "\n" + s(R.string.setup_device_id) + " 990000862471854"
                + "\n" + s(R.string.setup_sim_id) + " 89148000001234567890", texts());
        assertButtons(0, R.string.sp_wizard_emergencycall_NORMAL);
        assertEmergencyCall(1);
    }

    @Test
    public void poaAuthenticationNeeded() {
        open("POA_AUTHENTICATION_NEEDED");
        assertEquals(s(R.string.startup_how_to_activate)
                + "\n" + s(R.string.startup_poa_authentication_needed_1)
                + "\n" + s(R.string.startup_poa_authentication_needed_2)
                + "\n" + s(R.string.startup_poa_authentication_needed_3)
                + "\n" + s(R.string.startup_poa_authentication_needed_4), texts());
        assertButtons(R.string.sp_wizard_emergencycall_NORMAL, R.string.setup_use_wifi);
        assertEmergencyCall(0);
        click(1);
        assertMove("NEXT", "0");
    }

    @Test
    public void poaLostOrStolen() {
        open("POA_LOST_OR_STOLEN");
        assertEquals(s(R.string.startup_activation) + "\n" + s(R.string.startup_poa_problem_occurred),
                texts());
        assertButtons(0, R.string.sp_wizard_emergencycall_NORMAL);
        assertEmergencyCall(1);
    }

    @Test
    public void cancelBroadbandPortal() {
        open("CANCEL_BB_PORTAL");
        assertEquals(s(R.string.sp_not_activated_title_NORMAL)
                + "\n" + s(R.string.sp_not_activated_body1_NORMAL)
                + "\n" + s(R.string.sp_not_activated_body2_NORMAL)
                + "\n" + s(R.string.sp_not_activated_body3_NORMAL), texts());
        assertButtons(R.string.sp_wizard_emergencycall_NORMAL, R.string.sp_setupwizard_no_activation);
        click(1);
        assertMove("NEXT", "0");
        assertTrue(SetupData.getInstance().getBBPortalCanceled());

        SetupData.getInstance().setFrpRequired(true);
        open("CANCEL_BB_PORTAL");
        click(1);
        assertMove("NEXT", "2");
        TargetInfo.sCharacter = "tablet";
        open("CANCEL_BB_PORTAL");
        click(1);
        assertMove("NEXT", "1");

        // Back turns PCO 3's mobile data on again.
        ShadowSystemProperties.override("persist.lg.data.internet_pco", "3");
        shadowOf(telephony()).setDataEnabled(false);
        open("CANCEL_BB_PORTAL");
        mNotice.onBackPressed();
        assertTrue(telephony().isDataEnabled());
        assertMove("BACK", null);
    }

    @Test
    public void activationFail() {
        open("ACTIVATION_FAIL");
        assertEquals(s(R.string.sp_setupwizard_NORMAL) + "\n" + s(R.string.setup_activation_fail_1)
                + "\n" + s(R.string.setup_activation_fail_2), texts());
        assertEquals(View.GONE, mNotice.findViewById(R.id.subtitle).getVisibility());
        assertButtons(R.string.sp_wizard_emergencycall_NORMAL, R.string.wizard_next);
        click(1);
        assertMove("NEXT_SKIP", "0");
        network(ConnectivityManager.TYPE_WIFI, true);
        open("ACTIVATION_FAIL");
        click(1);
        assertMove("NEXT_SKIP", "1");
        SetupData.getInstance().setFrpRequired(true);
        open("ACTIVATION_FAIL");
        click(1);
        assertMove("NEXT_SKIP", "2");
    }

    @Test
    public void wifiNoConnection() {
        open("WIFI_NO_CONNECTION");
        assertEquals(s(R.string.setup_no_network_connection)
                + "\n" + s(R.string.sp_setupwizard_no_network_next), texts());
        assertButtons(R.string.wifi_skip_anyway, R.string.sp_setupwizard_no_network_no);
        click(0);
        assertMove("NEXT_SKIP", "0");
        SetupData.getInstance().setFrpRequired(true);
        open("WIFI_NO_CONNECTION");
        click(0);
        assertMove("NEXT_SKIP", "1");
        open("WIFI_NO_CONNECTION");
        click(1);
        assertMove("BACK", null);
    }

    @Test
    public void broadbandPortalDescription() {
        TargetInfo.sCharacter = "tablet";
        ShadowSystemProperties.override("persist.lg.data.internet_pco", "3");
        shadowOf(telephony()).setDataEnabled(true);
        open("BB_PORTAL_DESCRIPTION");
        assertEquals(s(R.string.sp_setup_dataasyougo_title_NORMAL1)
                + "\n" + s(R.string.setup_data_to_go_msg_1) + "\n" + s(R.string.setup_data_to_go_msg_2)
                + "\n" + s(R.string.setup_data_to_go_msg_3)
                + "\n" + s(R.string.sp_setup_dataasyougo_summary_second_NORMAL1), texts());
        assertButtons(R.string.sp_setup_dataasyougo_nothanks_NORMAL,
                R.string.sp_setup_dataasyougo_signup_NORMAL);
        // Mobile data is off while the offer shows; signing up turns it on and goes to the portal.
        assertFalse(telephony().isDataEnabled());
        click(1);
        assertTrue(telephony().isDataEnabled());
        assertNull(Device.nextStarted());
        network(ConnectivityManager.TYPE_MOBILE, true);
        runTask(0, tasks);
        assertMove("NEXT", "1");

        // No thanks with PCO 5: the radio goes off and that is recorded.
        ShadowSystemProperties.override("persist.lg.data.internet_pco", "5");
        open("BB_PORTAL_DESCRIPTION");
        click(0);
        assertEquals(1, Settings.Secure.getInt(mNotice.getContentResolver(), "radio_off_by_pco5", 0));
        assertMove("NEXT", "0");
    }
}
