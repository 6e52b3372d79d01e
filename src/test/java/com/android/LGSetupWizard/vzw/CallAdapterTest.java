package com.android.LGSetupWizard.vzw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.LGSetupWizard.Device;
import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.data.SetupPOAData;
import com.android.LGSetupWizard.data.SetupVZWSIMData;
import com.android.LGSetupWizard.util.TargetInfo;

import org.junit.Test;

public class CallAdapterTest extends VzwTest {

    private static Intent started() {
        Intent intent = Device.nextStarted();
        assertEquals("com.lge.activation", intent.getComponent().getPackageName());
        return intent;
    }

    @Test
    public void startActivationStartsTheActivationApp() {
        install("com.lge.activation");
        Device.start(new Intent("com.android.LGSetupWizard.START_ACTIVATION")
                .putExtra("direction", "forward"));
        Intent activation = started();
        assertEquals("com.lge.activation.LGActivationActivity", activation.getComponent().getClassName());
        assertEquals(1, activation.getIntExtra("fromSetupWizard", 0));

        SetupVZWSIMData.getInstance().setPcoType(5);
        start("START_ACTIVATION");
        assertEquals(105, started().getIntExtra("fromSetupWizard", 0));
        SetupVZWSIMData.getInstance().setPcoType(2);
        start("START_ACTIVATION");
        assertEquals(102, started().getIntExtra("fromSetupWizard", 0));
        SetupVZWSIMData.getInstance().setIsColdSim(true);
        start("START_ACTIVATION");
        assertEquals(100, started().getIntExtra("fromSetupWizard", 0));
    }

    @Test
    public void withoutTheActivationAppTheStepIsPassed() {
        Device.start(new Intent("com.android.LGSetupWizard.START_ACTIVATION")
                .putExtra("direction", "forward"));
        assertMove("NEXT", "0");
        Device.start(new Intent("com.android.LGSetupWizard.START_ACTIVATION"));
        assertMove("BACK", null);
    }

    private static void complete(String calledFrom) {
        Intent intent = new Intent("com.android.LGSetupWizard.ACTIVATION_COMPLETE");
        if (calledFrom != null) {
            intent.putExtra("calledFrom", calledFrom);
        }
        Device.start(intent);
    }

    /** Where the activation app's answer leads, per operator. */
    @Test
    public void activationCompleteRouting() {
        complete("OTA");
        assertMove("NEXT", "1");
        assertTrue(SetupVZWSIMData.getInstance().getIsActivatedSim());
        assertTrue(SetupData.getInstance().getActivationComplete());
        network(ConnectivityManager.TYPE_WIFI, true);
        complete("OTA");
        assertMove("NEXT", "3");
        SetupData.getInstance().setFrpRequired(true);
        complete("OTA");
        assertMove("NEXT", "2");
        model(true, false);
        SetupVZWSIMData.getInstance().setPcoType(3);
        complete("OTA");
        assertMove("NEXT", "1");
        SetupVZWSIMData.getInstance().setPcoType(1);
        TargetInfo.sCharacter = "tablet";
        complete("OTA");
        assertMove("NEXT", "1");
        complete("FAIL");
        assertMove("NEXT", "0");
        assertFalse(SetupVZWSIMData.getInstance().getIsActivatedSim());
        Device.start(new Intent("com.android.LGSetupWizard.ACTIVATION_COMPLETE")
                .putExtra("direction", "forward"));
        assertMove("NEXT", "0");

        Device.setOperator("USC");
        complete("OTA");
        assertMove("NEXT_SKIP", "0");
        Device.setOperator("CCT");
        complete("OTA");
        assertMove("NEXT", "0");
        complete("INVALID");
        assertMove("NEXT_SKIP", "2");
        Device.setOperator("CHT");
        complete("FAIL");
        assertMove("NEXT_SKIP", "1");
    }

    @Test
    public void activationCanceledGoesBack() {
        start("ACTIVATION_CANCELED");
        assertMove("BACK", null);
    }

    @Test
    public void poaEntryStartsPoaWithTheLookupAndRoutesItsAnswer() {
        install("com.lge.activation");
        SetupPOAData poa = SetupPOAData.getInstance();
        poa.setIsPOALookupOrderSuccess(true);
        poa.setPOACorrelationID("corr-7");
        poa.setPOARequestID("lge42");
        poa.setPOASecurityID("001");
        poa.setPOAOrderType("NEW");
        poa.setPOASecurityResponseLength("6");
        start("START_POA");
        Intent intent = started();
        assertEquals("com.lge.activation.LGPoaActivity", intent.getComponent().getClassName());
        assertEquals("corr-7", intent.getStringExtra("correlation_id"));
        assertEquals("lge42", intent.getStringExtra("request_id"));
        assertEquals(0, intent.getIntExtra("password_exist", -1));
        assertEquals("NEW", intent.getStringExtra("order_type"));
        assertEquals(6, intent.getIntExtra("password_length", -1));
        assertFalse(intent.getBooleanExtra("poa_testmode_enabled", true));

        complete("FAIL");
        assertMove("NEXT_SKIP", "2");
        assertTrue(SetupData.getInstance().getPOAActivationCompleted());
        complete("OTA");
        assertMove("NEXT", "0");
        SetupData.getInstance().setFrpRequired(true);
        complete("FAIL");
        assertMove("NEXT", "1");

        // Without a lookup answer POA gets placeholders.
        poa.setIsPOALookupOrderSuccess(false);
        start("START_POA");
        intent = started();
        assertEquals("dummy", intent.getStringExtra("correlation_id"));
        assertEquals(2, intent.getIntExtra("password_exist", -1));
        assertEquals("N", intent.getStringExtra("order_type"));
        assertEquals(0, intent.getIntExtra("password_length", -1));
    }
}
