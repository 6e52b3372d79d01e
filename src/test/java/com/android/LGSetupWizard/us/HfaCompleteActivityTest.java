/*
 * Tests of the SUCCESS_HFA screen, which checks data by fetching a page over cellular data and
 * messaging by sending an SMS to the phone's own number. Each check shows a spinner until it gets
 * a done or failed mark. Setup starts a LoopbackHttps site that records each request head and
 * answers with mStatus, and gives telephony an in-service state and a line number. Tests open the
 * screen with start(), raise data with cellularDataUp(), take each SMS with awaitSms(), confirm it
 * with the SMS_SETUP_WIZARD broadcast and move time with idleFor. marks() reads the outcome, and
 * closeSite ends the site and any screen still open.
 */
package com.android.LGSetupWizard.us;

import static com.android.LGSetupWizard.us.Us.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.*;
import android.widget.ImageView;

import com.android.LGSetupWizard.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.*;

/** Conscrypt off: the JDK's TLS (the loopback site's) does not start with it installed. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HfaCompleteActivityTest extends WizardTest {
    /**
     * Line number given to telephony; awaitSms checks the self SMS is addressed to it.
     */
    private static final String NUMBER = "5555550123";
    /**
     * The marks that marks() compares against: DONE for a passed check, FAILED for a failed one.
     */
    private static final int DONE = R.drawable.ic_startup_done_tint;
    private static final int FAILED = R.drawable.ic_startup_clear_tint;
    /**
     * Safe for a concurrent add and read, since the site's handler records requests while the test
     * reads them.
     */
    private final List<String> mRequests = new CopyOnWriteArrayList<>();
    /**
     * Status line the site answers with; a test sets it before start() to make the data check
     * fail.
     */
    private volatile String mStatus = "200 OK";
    private LoopbackHttps mSite;
    /**
     * Kept so closeSite can tear down a screen a test leaves open; a test that destroys it itself
     * sets it to null.
     */
    private ActivityController<? extends Activity> mScreen;

    @Before
    public void activatedPhone() throws Exception {
        Device.setOperator("SPR");
        mSite = new LoopbackHttps("www.sprint.com", (head, body) -> {
            mRequests.add(head);
            return new String[] {mStatus, ""};
        });
        TelephonyManager tm = Device.app().getSystemService(TelephonyManager.class);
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
        mScreen = Device.start(Device.step("SUCCESS_HFA"));
        Activity screen = mScreen.get();
        // The "ss" extra LOADED stands for the SIM having loaded, which the screen waits for.
        Device.app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED")
                .putExtra("ss", "LOADED"));
        Device.idle();
        return screen;
    }

    /** The cellular data network comes up, as the system tells the screen's callback. */
    private static void cellularDataUp() {
        ConnectivityManager cm = Device.app().getSystemService(ConnectivityManager.class);
        // Calls onAvailable on every callback the screen registered, with network id 100, as the
        // system would when cellular data connects.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(100));
        }
        Device.idle();
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    /** Waits for the self SMS, checks it and takes it from the SMS stack. */
    private static ShadowSmsManager.TextSmsParams awaitSms() {
        // The send can happen off the main looper, so this polls; the message text and destination
        // are checked before the SMS is cleared.
        await(() -> sms().getLastSentTextMessageParams() != null);
        ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
        assertEquals(NUMBER, sent.getDestinationAddress());
        assertEquals("Messaging Service Test", sent.getText());
        // Clearing means the next await waits for a new send, and a later null check proves no
        // resend happened.
        sms().clearLastSentTextMessageParams();
        return sent;
    }

    /** What each check shows, data then messaging: 0 while its spinner turns, else its mark. */
    private static List<Integer> marks(Activity screen) {
        List<Integer> marks = new ArrayList<>();
        for (int[] ids : new int[][] {{R.id.data_connection_spinner, R.id.data_connection_icon},
                {R.id.messaging_spinner, R.id.messaging_icon}}) {
            ImageView mark = screen.findViewById(ids[1]);
            // For each check exactly one of spinner and icon is shown; 0 stands for the spinner.
            assertTrue(screen.findViewById(ids[0]).isShown() != mark.isShown());
            marks.add(mark.isShown() ? shadowOf(mark.getDrawable()).getCreatedFromResId() : 0);
        }
        return marks;
    }

    @Test
    public void dataAndMessagingChecksPassAndNextGoesOn() {
        Activity screen = start();
        assertEquals(List.of(0, 0), marks(screen));

        cellularDataUp();
        await(() -> screen.findViewById(R.id.data_connection_icon).isShown());
        assertTrue(mRequests.get(0).startsWith("GET / HTTP/1.1\r\n"));
        // The screen's fetch is a plain GET of / with the Host header naming the site.
        assertEquals("www.sprint.com", LoopbackHttps.find(mRequests.get(0), "^Host: ([^\r]*)"));

        awaitSms();
        broadcast("com.lge.intent.action.SMS_SETUP_WIZARD");
        assertEquals(List.of(DONE, DONE), marks(screen));

        // Forty more seconds leave both DONE marks in place: passed checks are not overturned by
        // the time limit.
        idleFor(40);
        assertEquals(List.of(DONE, DONE), marks(screen));
        shown(screen, R.string.wizard_next).performClick();
        Device.assertSent("NEXT", "0");
        assertTrue(screen.isFinishing());
        mScreen.pause().stop().destroy();
        mScreen = null;
        // After destroy no network callback remains registered.
        ConnectivityManager cm = Device.app().getSystemService(ConnectivityManager.class);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void siteErrorAndUnconfirmedMessageFailAtTheLimit() throws Exception {
        mStatus = "503 Service Unavailable";
        Activity screen = start();
        cellularDataUp();
        await(() -> screen.findViewById(R.id.data_connection_icon).isShown());
        assertEquals(List.of(FAILED, 0), marks(screen));

        // Sent but never confirmed: no retry, and at 33 s the check fails.
        awaitSms().getSentIntent().send(Device.app(), Activity.RESULT_OK, null);
        // The limit is 33 s: at 32 s plus half a second of real time for any background send there
        // is no resend and still a spinner; one more second gives FAILED.
        idleFor(32);
        Thread.sleep(500);
        Device.idle();
        assertNull(sms().getLastSentTextMessageParams());
        assertEquals(List.of(FAILED, 0), marks(screen));
        idleFor(1);
        assertEquals(List.of(FAILED, FAILED), marks(screen));

        // A confirmation after the limit changes nothing.
        broadcast("com.lge.intent.action.SMS_SETUP_WIZARD");
        assertEquals(List.of(FAILED, FAILED), marks(screen));
    }

    @Test
    public void failedSendsAreRetriedSevenTimesAndNoDataNetworkFailsAtTheLimit()
            throws Exception {
        Activity screen = start();
        // One first send plus seven retries: each of the 8 sends fails and 3 s pass, so 8 × 3 = 24
        // s have gone by.
        for (int send = 1; send <= 8; send++) {
            awaitSms().getSentIntent().send(Device.app(),
                    SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
            Device.idle();
            idleFor(3);
        }
        // A second of real time gives a ninth send the chance to appear; none does, and both
        // checks still spin.
        Thread.sleep(1000);
        Device.idle();
        assertNull(sms().getLastSentTextMessageParams());
        assertEquals(List.of(0, 0), marks(screen));

        // 24 + 9 = 33 s reaches the limit; data never came up, so both checks fail together.
        idleFor(9);
        assertEquals(List.of(FAILED, FAILED), marks(screen));
    }

    @Test
    public void testCallAndNextToWifiWhenFrpNeedsANetwork() {
        Activity screen = start();
        // The test-call button starts ACTION_CALL to a fixed tel: number.
        screen.findViewById(R.id.test_call_btn).performClick();
        Intent call = Device.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:15555550100", call.getDataString());

        // With an untrusted FRP and neither network up, Next reports "1" instead of "0".
        ShadowSystemProperties.override("sys.lgsetupwizard.frp_untrusted", "1");
        Device.networks(false, false);
        shown(screen, R.string.wizard_next).performClick();
        Device.assertSent("NEXT", "1");
    }
}
