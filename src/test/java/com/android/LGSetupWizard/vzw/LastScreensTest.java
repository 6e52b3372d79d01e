/*
 * Checks the last VZW screens: security and privacy consent, which talks to a bound security
 * service, and ready to go, with its optional My Verizon and cloud rows. securityApp registers a
 * fake service whose two binder calls push text into mCalls, then opens the consent screen; tests
 * read that queue to see which call the screen made. exit sends the wizard's EXIT action and lists
 * what it launched, which is how ready-to-go choices are checked once setup ends.
 */
package com.android.LGSetupWizard.vzw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.os.*;
import android.text.*;
import android.text.style.*;
import android.view.*;
import android.widget.*;
import com.android.LGSetupWizard.*;
import com.android.LGSetupWizard.data.*;
import com.android.LGSetupWizard.util.*;
import com.mcafee.verizonoobe.aidl.*;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;

/** The last VZW screens: security and privacy consent, and ready to go. */
public class LastScreensTest extends VzwTest {
    /**
     * Filled by the service stub and drained by tests. Being blocking lets a test wait for a call
     * that arrives after the click.
     */
    private final BlockingQueue<String> mCalls = new LinkedBlockingQueue<>();
    private Activity mScreen;

    /** The security app as the device has it: one service answering its action in its package. */
    private void securityApp() {
        ComponentName service = new ComponentName("com.securityandprivacy.android.verizon.vms",
                "com.mcafee.oobe.VerizonOOBEService");
        shadowOf(Device.app().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(Device.app().getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.mcafee.oobe.aidl.VerizonOOBEService"));
        // Binding to this component returns the stub, so the screen's registration calls land in
        // mCalls.
        shadowOf(Device.app()).setComponentNameAndServiceForBindService(service,
                new IVZWMMSOOBERegistration.Stub() {
                    public void initiateRegistration(Bundle args) {
                        mCalls.add("initiate " + args.getString("MSISDN"));
                    }

                    public void skipRegistration(Bundle args) {
                        mCalls.add("skip");
                    }
                });
        shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS);
        // This number must come back as the MSISDN, so the later check reads initiate 9255551234.
        shadowOf(Device.telephony()).setLine1Number("9255551234");
        mScreen = start("SECURITY_AND_PRIVACY");
        // Runs posted main-looper work so binding and screen setup finish before the test looks.
        Device.idle();
    }

    /**
     * Returns the characters one span covers, e.g. security scans for the first bold span.
     */
    private static String run(Spanned text, Object span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void textsWithBoldAndLinkRunsAndTheSwitch() {
        securityApp();
        TextView accept = mScreen.findViewById(R.id.accept_text);
        Spanned text = (Spanned) accept.getText();
        assertEquals("Turn on for security scans and privacy protection on this device.",
                text.toString());
        StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
        // Relies on getSpans returning the two bold runs in text order.
        assertEquals("security scans", run(text, bold[0]));
        assertEquals("privacy protection", run(text, bold[1]));
        TextView link = mScreen.findViewById(R.id.link_text);
        Spanned terms = (Spanned) link.getText();
        ClickableSpan[] spans = terms.getSpans(0, terms.length(), ClickableSpan.class);
        assertEquals("terms and privacy policy", run(terms, spans[0]));
        spans[0].onClick(link);
        assertEquals("com.lge.LGSetupView.WebViewActivity", startedClass());

        Switch consent = mScreen.findViewById(R.id.switch_btn);
        // The switch starts on, with the third footer child and the accept text enabled. Turning
        // it off disables both.
        assertTrue(consent.isChecked() && footer(mScreen, 2).isEnabled() && accept.isEnabled());
        consent.setChecked(false);
        assertFalse(footer(mScreen, 2).isEnabled() || accept.isEnabled());
    }

    /** A finger's tap: down, then up; a disabled view takes it without a click. */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Device.idle();
    }

    @Test
    public void skipOrAcceptTellsTheServiceAndGoesOn() throws InterruptedException {
        securityApp();
        // The skip call is already queued right after the click, so a non-waiting poll suffices.
        footer(mScreen, 0).performClick();
        assertEquals("skip", mCalls.poll());
        next("0");
        // A fresh screen for the accept path.
        mScreen = start("SECURITY_AND_PRIVACY");
        Device.idle();
        Switch consent = mScreen.findViewById(R.id.switch_btn);
        consent.setChecked(false);
        // With consent off the accept button is disabled, so the tap starts nothing.
        tap(footer(mScreen, 2));
        assertNull(Device.nextStarted());
        consent.setChecked(true);
        // With consent on the tap goes through and Next sends 0. The initiate call may arrive
        // later, hence the ten-second wait.
        tap(footer(mScreen, 2));
        next("0");
        assertEquals("initiate 9255551234", mCalls.poll(10, TimeUnit.SECONDS));
    }

    private static List<String> exit() {
        // Drains earlier starts so the list holds only what EXIT launches.
        while (Device.nextStarted() != null) {
        }
        install("com.example.home", new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME).addCategory(Intent.CATEGORY_DEFAULT));
        Device.start(new Intent("com.android.LGSetupWizard.EXIT"));
        List<String> started = new ArrayList<>();
        for (Intent i = Device.nextStarted(); i != null; i = Device.nextStarted()) {
            // Explicit intents are recorded by package and implicit ones by action, so both the My
            // Verizon package and the cloud action can be matched.
            started.add(i.getComponent() != null ? i.getComponent().getPackageName() : i.getAction());
        }
        return started;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void doneOrMyVerizonFinishSetup() {
        install("com.vzw.hss.myverizon", new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.vzw.hss.myverizon"));
        Activity screen = start("READY_TO_GO");
        // With no cloud app installed the plain text shows and the cloud row is hidden; the second
        // footer child is Done.
        assertEquals("Your phone is ready to use.", text(screen, R.id.ready_to_go_desc));
        assertEquals(View.GONE, screen.findViewById(R.id.vzw_cloud).getVisibility());
        assertEquals("Done", footer(screen, 1).getText().toString());
        footer(screen, 1).performClick();
        next("0");
        // My Verizon also sends Next 0. Its app appears among what EXIT launches, and the clicked
        // flag reads false afterwards.
        start("READY_TO_GO").findViewById(R.id.my_vzw).performClick();
        next("0");
        assertTrue(exit().contains("com.vzw.hss.myverizon"));
        assertFalse(SetupData.getInstance().getMyVZWClicked());
    }

    @Test
    public void cloudRow() {
        install("com.vcast.mediamanager", new Intent("com.vcast.mediamanager.ACTION_SETTINGS"));
        // The cloud app alone does not show the row on the default character; on tablet it does.
        assertEquals(View.GONE, start("READY_TO_GO").findViewById(R.id.vzw_cloud).getVisibility());
        TargetInfo.sCharacter = "tablet";
        assertEquals(View.VISIBLE, start("READY_TO_GO").findViewById(R.id.vzw_cloud).getVisibility());
        TargetInfo.sCharacter = "";
        // PCO and prepaid on switch the description to the cloud text.
        model(true, true);
        Activity screen = start("READY_TO_GO");
        assertEquals("Your phone is ready. Back up your photos and contacts to the cloud.",
                text(screen, R.id.ready_to_go_desc));
        screen.findViewById(R.id.vzw_cloud).performClick();
        next("0");
        // The cloud settings intent is implicit, so exit records its action.
        assertTrue(exit().contains("com.vcast.mediamanager.ACTION_SETTINGS"));
        assertFalse(SetupData.getInstance().getVZWCloudClicked());
    }
}
