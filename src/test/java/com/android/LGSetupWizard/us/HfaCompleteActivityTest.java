package com.android.LGSetupWizard.us;

import static com.android.LGSetupWizard.us.Us.assertSent;
import static com.android.LGSetupWizard.us.Us.await;
import static com.android.LGSetupWizard.us.Us.idle;
import static com.android.LGSetupWizard.us.Us.idleFor;
import static com.android.LGSetupWizard.us.Us.shown;
import static com.android.LGSetupWizard.us.Us.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.WizardTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemProperties;

/** Conscrypt off: the JDK's TLS (the loopback site's) does not start with it installed. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HfaCompleteActivityTest extends WizardTest {
    private static final String NUMBER = "5555550123";
    private LoopbackSite mSite;
    private ActivityController<? extends Activity> mScreen;

    @Before
    public void activatedPhone() throws Exception {
        Device.setOperator("SPR");
        mSite = new LoopbackSite("www.sprint.com");
        TelephonyManager tm = (TelephonyManager) Device.app()
                .getSystemService(Context.TELEPHONY_SERVICE);
        ServiceState inService = new ServiceState();
        inService.setVoiceRegState(ServiceState.STATE_IN_SERVICE);
        inService.setDataRegState(ServiceState.STATE_IN_SERVICE);
        shadowOf(tm).setServiceState(inService);
        shadowOf(tm).setLine1Number(NUMBER);
    }

    @After
    public void closeSite() throws Exception {
        mSite.close();
        if (mScreen != null) {
            mScreen.pause().stop().destroy();
        }
    }

    /** Starts the screen with the SIM loaded, as the SIM broadcast tells it. */
    private Activity start() {
        mScreen = Device.start(step("com.android.LGSetupWizard.SUCCESS_HFA"));
        Activity screen = mScreen.get();
        Device.app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED")
                .putExtra("ss", "LOADED"));
        idle();
        return screen;
    }

    /** The cellular data network comes up, as the system tells the screen's callback. */
    private static void cellularDataUp() {
        ConnectivityManager cm = (ConnectivityManager) Device.app()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(100));
        }
        idle();
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    /** Waits for the self SMS, checks it and takes it from the SMS stack. */
    private static ShadowSmsManager.TextSmsParams awaitSms() {
        await(() -> sms().getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
        assertEquals(NUMBER, sent.getDestinationAddress());
        assertEquals("Messaging Service Test", sent.getText());
        sms().clearLastSentTextMessageParams();
        return sent;
    }

    private static void assertMark(Activity screen, int spinner, int icon, int mark) {
        ImageView view = screen.findViewById(icon);
        if (mark == 0) {
            assertEquals(View.VISIBLE, screen.findViewById(spinner).getVisibility());
            assertEquals(View.GONE, view.getVisibility());
        } else {
            assertEquals(View.GONE, screen.findViewById(spinner).getVisibility());
            assertEquals(View.VISIBLE, view.getVisibility());
            assertEquals(mark, shadowOf(view.getDrawable()).getCreatedFromResId());
        }
    }

    private static void assertMarks(Activity screen, int data, int messaging) {
        assertMark(screen, R.id.data_connection_spinner, R.id.data_connection_icon, data);
        assertMark(screen, R.id.messaging_spinner, R.id.messaging_icon, messaging);
    }

    @Test
    public void dataAndMessagingChecksPassAndNextGoesOn() {
        Activity screen = start();
        assertMarks(screen, 0, 0);

        cellularDataUp();
        await(() -> screen.findViewById(R.id.data_connection_icon).isShown());
        assertEquals("GET / HTTP/1.1 Host: www.sprint.com", mSite.requests.get(0));

        awaitSms();
        Device.app().sendBroadcast(new Intent("com.lge.intent.action.SMS_SETUP_WIZARD"));
        idle();
        assertMarks(screen, R.drawable.ic_startup_done_tint, R.drawable.ic_startup_done_tint);

        idleFor(40);
        assertMarks(screen, R.drawable.ic_startup_done_tint, R.drawable.ic_startup_done_tint);
        shown(screen, R.string.wizard_next).performClick();
        assertSent("com.android.LGSetupWizard.NEXT", "0");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void siteErrorAndUnconfirmedMessageFailAtTheLimit() throws Exception {
        mSite.status = 503;
        Activity screen = start();
        cellularDataUp();
        await(() -> screen.findViewById(R.id.data_connection_icon).isShown());
        assertMarks(screen, R.drawable.ic_startup_clear_tint, 0);

        // Sent but never confirmed: no retry, and at 33 s the check fails.
        awaitSms().getSentIntent().send(Device.app(), Activity.RESULT_OK, null);
        idleFor(32);
        Thread.sleep(500);
        idle();
        assertNull(sms().getLastSentTextMessageParams());
        assertMarks(screen, R.drawable.ic_startup_clear_tint, 0);
        idleFor(1);
        assertMarks(screen, R.drawable.ic_startup_clear_tint, R.drawable.ic_startup_clear_tint);

        // A confirmation after the limit changes nothing.
        Device.app().sendBroadcast(new Intent("com.lge.intent.action.SMS_SETUP_WIZARD"));
        idle();
        assertMarks(screen, R.drawable.ic_startup_clear_tint, R.drawable.ic_startup_clear_tint);
    }

    @Test
    public void failedSendsAreRetriedSevenTimesAndNoDataNetworkFailsAtTheLimit()
            throws Exception {
        Activity screen = start();
        for (int send = 1; send <= 8; send++) {
            awaitSms().getSentIntent().send(Device.app(),
                    SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
            idle();
            idleFor(3);
        }
        Thread.sleep(1000);
        idle();
        assertNull(sms().getLastSentTextMessageParams());
        assertMarks(screen, 0, 0);

        idleFor(9);
        assertMarks(screen, R.drawable.ic_startup_clear_tint, R.drawable.ic_startup_clear_tint);
    }

    @Test
    public void testCallAndNextToWifiWhenFrpNeedsANetwork() {
        Activity screen = start();
        screen.findViewById(R.id.test_call_btn).performClick();
        Intent call = Device.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:15555550100", call.getDataString());

        ShadowSystemProperties.override("sys.lgsetupwizard.frp_untrusted", "1");
        Us.noNetwork();
        shown(screen, R.string.wizard_next).performClick();
        assertSent("com.android.LGSetupWizard.NEXT", "1");
    }
}
