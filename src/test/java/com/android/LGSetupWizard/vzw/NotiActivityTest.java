/*
 * Checks the VZW notice screens for POA, activation, network and broadband portal outcomes. open
 * starts a notice by action and compares its footer buttons, header and visible text rows with
 * expected values. Tests then press a footer button and check for the emergency dialer or the
 * NEXT, NEXT_SKIP or BACK report. Looping cases change FRP, the character or the network at the
 * end of each pass, so the next pass runs under that state.
 */
package com.android.LGSetupWizard.vzw;

import static com.android.LGSetupWizard.R.string.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.net.*;
import android.provider.*;
import android.view.*;
import android.widget.*;
import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.data.*;
import com.android.LGSetupWizard.util.*;
import com.android.setupwizardlib.*;
import org.junit.*;
import org.robolectric.shadows.*;

public class NotiActivityTest extends VzwTest {
    private Activity mNotice;

    /** Opens the notice; checks its buttons (0: hidden), header and shown texts. */
    private void open(String action, int left, int right, Object... texts) {
        mNotice = start(action);
        // Both sides take the form left|right, and a hidden first button counts as empty. So left
        // 0 expects |right text.
        assertEquals((left == 0 ? "" : mNotice.getString(left)) + "|" + mNotice.getString(right),
                (footer(mNotice, 0).isShown() ? footer(mNotice, 0).getText() : "") + "|"
                        + footer(mNotice, 2).getText());
        // The header begins the shown string. Each shown row adds its text and a newline; hidden
        // rows add nothing.
        StringBuilder shown = new StringBuilder(((GlifLayout) mNotice.findViewById(R.id.rootLayout))
                .getHeaderTextView().getText() + "\n");
        StringBuilder wanted = new StringBuilder();
        for (int id : new int[] {R.id.noti_text1, R.id.noti_text2, R.id.noti_text3, R.id.noti_text4}) {
            TextView text = mNotice.findViewById(id);
            shown.append(text.isShown() ? text.getText() + "\n" : "");
        }
        for (Object text : texts) {
            // Integers are string ids and get a newline. Anything else is appended as is, so a
            // literal such as the Device ID line carries its own newlines.
            wanted.append(text instanceof Integer ? mNotice.getString((Integer) text) + "\n" : text);
        }
        assertEquals(wanted.toString(), shown.toString());
    }

    private void click(int button) {
        footer(mNotice, button).performClick();
    }

    /**
     * Presses the button and expects the next started activity to be the emergency dialer.
     */
    private void assertEmergencyCall(int button) {
        click(button);
        assertEquals("com.android.phone.EmergencyDialer", startedClass());
    }

    private static final int CALL = sp_wizard_emergencycall_NORMAL;

    @Test
    public void poaRestrictedByBusiness() {
        shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With phone-state permission granted, these ids fill the notice's last row, matching the
        // Device ID / SIM ID text expected below.
        shadowOf(Device.telephony()).setDeviceId("3590");
        shadowOf(Device.telephony()).setSimSerialNumber("8901");
        open("POA_RESTRICTED_BY_BUSINESS", 0, CALL, startup_how_to_activate,
                startup_poa_restricted_case_1, startup_poa_restricted_case_2,
                "Device ID: 3590\nSIM ID: 8901\n");
        assertEmergencyCall(2);
    }

    @Test
    public void poaAuthenticationNeeded() {
        open("POA_AUTHENTICATION_NEEDED", CALL, setup_use_wifi, startup_how_to_activate,
                startup_poa_authentication_needed_1, startup_poa_authentication_needed_2,
                startup_poa_authentication_needed_3, startup_poa_authentication_needed_4);
        assertEmergencyCall(0);
        click(2);
        next("0");
    }

    @Test
    public void poaLostOrStolen() {
        open("POA_LOST_OR_STOLEN", 0, CALL, startup_activation, startup_poa_problem_occurred);
        assertEmergencyCall(2);
    }

    @Test
    public void cancelBroadbandPortal() {
        // Each pass sets the state for the next. Pass 0 runs with defaults, pass 2 with FRP
        // required, and pass 1 with FRP and the tablet character set after pass 2.
        for (String condition : new String[] {"0", "2", "1"}) {
            open("CANCEL_BB_PORTAL", CALL, sp_setupwizard_no_activation,
                    sp_not_activated_title_NORMAL, sp_not_activated_body1_NORMAL,
                    sp_not_activated_body2_NORMAL, sp_not_activated_body3_NORMAL);
            click(2);
            next(condition);
            assertTrue(SetupData.getInstance().getBBPortalCanceled());
            SetupData.getInstance().setFrpRequired(true);
            TargetInfo.sCharacter = "2".equals(condition) ? "tablet" : "";
        }
        // With PCO type 3 and data off, pressing back enables mobile data before BACK is sent.
        ShadowSystemProperties.override("persist.lg.data.internet_pco", "3");
        shadowOf(Device.telephony()).setDataEnabled(false);
        start("CANCEL_BB_PORTAL").onBackPressed();
        assertTrue(Device.telephony().isDataEnabled());
        back();
    }

    @Test
    public void activationFail() {
        // Pass 0 runs with defaults, pass 1 with FRP off and Wi-Fi up, and pass 2 with FRP on and
        // Wi-Fi up, as the pass before leaves it.
        for (String condition : new String[] {"0", "1", "2"}) {
            open("ACTIVATION_FAIL", CALL, wizard_next, sp_setupwizard_NORMAL,
                    setup_activation_fail_1, setup_activation_fail_2);
            assertFalse(mNotice.findViewById(R.id.subtitle).isShown());
            click(2);
            skip(condition);
            SetupData.getInstance().setFrpRequired("1".equals(condition));
            network(ConnectivityManager.TYPE_WIFI, true);
        }
    }

    @Test
    public void wifiNoConnection() {
        for (String condition : new String[] {"0", "1"}) {
            open("WIFI_NO_CONNECTION", wifi_skip_anyway, sp_setupwizard_no_network_no,
                    setup_no_network_connection, sp_setupwizard_no_network_next);
            // The first button sends NEXT_SKIP. The second pass runs with FRP required.
            click(0);
            skip(condition);
            SetupData.getInstance().setFrpRequired(true);
        }
        mNotice = start("WIFI_NO_CONNECTION");
        // The third footer child sends BACK.
        click(2);
        back();
    }

    @Test
    public void broadbandPortalDescription() {
        TargetInfo.sCharacter = "tablet";
        ShadowSystemProperties.override("persist.lg.data.internet_pco", "3");
        shadowOf(Device.telephony()).setDataEnabled(true);
        open("BB_PORTAL_DESCRIPTION", sp_setup_dataasyougo_nothanks_NORMAL,
                sp_setup_dataasyougo_signup_NORMAL, sp_setup_dataasyougo_title_NORMAL1,
                setup_data_to_go_msg_1, setup_data_to_go_msg_2, setup_data_to_go_msg_3,
                sp_setup_dataasyougo_summary_second_NORMAL1);
        // Opening this notice with PCO type 3 turns mobile data off.
        assertFalse(Device.telephony().isDataEnabled());
        // Signing up turns data on but starts nothing at once. Next 1 comes only after a mobile
        // network is up and the first queued task runs.
        click(2);
        assertTrue(Device.telephony().isDataEnabled());
        assertNull(Device.nextStarted());
        network(ConnectivityManager.TYPE_MOBILE, true);
        runTask(0);
        next("1");

        // With PCO type 5, the first button writes radio_off_by_pco5 = 1 to secure settings and
        // sends Next 0.
        ShadowSystemProperties.override("persist.lg.data.internet_pco", "5");
        mNotice = start("BB_PORTAL_DESCRIPTION");
        click(0);
        assertEquals(1, Settings.Secure.getInt(mNotice.getContentResolver(), "radio_off_by_pco5", 0));
        next("0");
    }
}
