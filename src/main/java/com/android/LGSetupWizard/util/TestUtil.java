/*
 * Builds a dialog that switches the POA test mode when the right password is typed. The current
 * mode comes from SharedPreferenceData: it appears in the title and chooses the server address
 * shown in the message. Pressing OK with a matching password toggles the stored flag and passes
 * the new value to VZWPOA. The dialog is returned unshown, so the caller must call show().
 */
package com.android.LGSetupWizard.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.LGSetupWizard.data.SharedPreferenceData;
import com.lge.vzwpoa.lib.VZWPOA;

public class TestUtil {

    private static final String POA_TESTMODE_PWD = "vzpoatest";

    public static AlertDialog getPOATestModeDialog(Context context) {

        final SharedPreferenceData sharedPref = SharedPreferenceData.getInstance(context);
        final EditText input = new EditText(context);
        final Context finalContext = context;
        final boolean poaModeStatus = sharedPref.getIsPOATestModeSet();
        // One address is shown when the mode is on and the other when it is off, reflecting the
        // state before any toggle.
        final String serverUrl = (poaModeStatus)? "https://poa-test.carrier.example/eas-ws/EASSelfActivation"
                                                                : "https://activation.carrier.example/eas-ws/EASSelfActivation";

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("VZW POA TESTMODE - " + poaModeStatus);
        builder.setMessage("Server URL : " + serverUrl);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The password is compared ignoring case. Wrong or empty input does nothing: the
                // dialog closes with the mode unchanged and no message.
                if(POA_TESTMODE_PWD.equalsIgnoreCase(input.getText().toString())){
                    sharedPref.togglePOATestMode();
                    // The value is read back after togglePOATestMode, so VZWPOA receives the
                    // toggled state. A reboot is needed before it takes effect.
                    VZWPOA.setIotTestMode(sharedPref.getIsPOATestModeSet());
                    Toast.makeText(finalContext, "VZW POA testmode is toggled, please reboot the device",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.setView(input);

        AlertDialog dialog = builder.create();
        // Opens the soft keyboard with the dialog and resizes the window around it, so the
        // password field is ready for typing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;
    }

}
