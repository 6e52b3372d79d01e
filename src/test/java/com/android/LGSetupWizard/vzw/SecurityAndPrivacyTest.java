package com.android.LGSetupWizard.vzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.R;
import com.mcafee.verizonoobe.aidl.IVZWMMSOOBERegistration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SecurityAndPrivacyTest extends VzwTest {
    /** The security app's registration service, as the device has it: calls are queued. */
    private final LinkedBlockingQueue<String> mCalls = new LinkedBlockingQueue<>();
    private Activity mScreen;

    @Before
    public void securityApp() {
        ComponentName service = new ComponentName("com.securityandprivacy.android.verizon.vms",
                "com.mcafee.oobe.VerizonOOBEService");
        ShadowPackageManager pm = shadowOf(Device.app().getPackageManager());
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service,
                new IntentFilter("com.mcafee.oobe.aidl.VerizonOOBEService"));
        shadowOf(Device.app()).setComponentNameAndServiceForBindService(service,
                new IVZWMMSOOBERegistration.Stub() {
                    @Override
                    public void initiateRegistration(Bundle args) {
                        mCalls.add("initiate " + args.getString("MSISDN"));
                    }

                    @Override
                    public void skipRegistration(Bundle args) {
                        mCalls.add("skip");
                    }
                });
        shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf(telephony()).setLine1Number("9255551234");
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_READY);
        mScreen = start("SECURITY_AND_PRIVACY");
        idle();
    }

    private Button footer(int index) {
        ViewGroup root = mScreen.findViewById(R.id.rootLayout);
        return (Button) ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(index);
    }

    private static String run(Spanned text, Object span) {
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void textsWithBoldAndLinkRunsAndTheSwitch() {
        Spanned accept = (Spanned) ((TextView) mScreen.findViewById(R.id.accept_text)).getText();
        assertEquals("Turn on for security scans and privacy protection on this device.",
                accept.toString());
        StyleSpan[] bold = accept.getSpans(0, accept.length(), StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals("security scans", run(accept, bold[0]));
        assertEquals("privacy protection", run(accept, bold[1]));

        TextView link = mScreen.findViewById(R.id.link_text);
        Spanned terms = (Spanned) link.getText();
        ClickableSpan[] spans = terms.getSpans(0, terms.length(), ClickableSpan.class);
        assertEquals("terms and privacy policy", run(terms, spans[0]));
        spans[0].onClick(link);
        assertEquals("com.lge.LGSetupView.WebViewActivity",
                Device.nextStarted().getComponent().getClassName());

        Switch consent = mScreen.findViewById(R.id.switch_btn);
        consent.setChecked(true);
        assertTrue(footer(2).isEnabled());
        assertTrue(mScreen.findViewById(R.id.accept_text).isEnabled());
        consent.setChecked(false);
        assertFalse(footer(2).isEnabled());
        assertEquals(mScreen.getString(R.string.sp_accept_normal), footer(2).getText().toString());
    }

    @Test
    public void skipTellsTheServiceAndGoesOn() {
        assertEquals(mScreen.getString(R.string.wizard_email_skip), footer(0).getText().toString());
        footer(0).performClick();
        assertEquals("skip", mCalls.poll());
        assertMove("NEXT", "0");
    }

    @Test
    public void acceptRegistersTheLineAndGoesOn() throws InterruptedException {
        ((Switch) mScreen.findViewById(R.id.switch_btn)).setChecked(true);
        footer(2).performClick();
        assertMove("NEXT", "0");
        assertEquals("initiate 9255551234", mCalls.poll(10, TimeUnit.SECONDS));
    }
}
