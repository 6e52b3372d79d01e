/*
 * Receives one navigation intent (next, next with skip, back or finish), asks the shared
 * SetupActionHandler which step follows, starts that step's intent action with a direction extra,
 * and finishes itself. It keeps no wizard state of its own: the path lives in the handler
 * instance, and SetupData is told after each forward move whether the new step can lead to exit.
 */
package com.android.LGSetupWizard.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.util.CommonUtil;

public class SetupBridge extends Activity {
    private static final String TAG = "[Setup]" + SetupBridge.class.getSimpleName();

    private SetupActionHandler mActionHandler = null;
    private SetupData mSetupData = null;

    /**
     * Step name whose back target is passed over when CommonUtil.isAFWProvisioned reports true.
     */
    private final String GOOGLE_SUW_ACTION = "google_suw";

    public SetupBridge() {
        mActionHandler = SetupActionHandler.getInstance();
        mSetupData = SetupData.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Returning here skips the finish() at the end, so the activity stays open.
        if (intent == null) {
            Log.e(TAG, "intent is null, returned");
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            Log.e(TAG, "action is empty, returned");
            return;
        }

        if (SetupIntent.ACTION_NEXT.equals(action)) {
            // The extra must be an integer string: Integer.valueOf, both in this log and in
            // doNextAction, throws NumberFormatException on null or non-numeric text.
            String condition = intent.getStringExtra("condition");
            Log.d(TAG, "[onCreate]condition = " + condition + ", "
                    + Integer.valueOf(condition));
            doNextAction(condition, false);
        } else if (SetupIntent.ACTION_NEXT_SKIP.equals(action)) {
            String condition = intent.getStringExtra("condition");
            Log.d(TAG, "[onCreate]condition = " + condition + ", "
                    + Integer.valueOf(condition));
            doNextAction(condition, true);
        } else if (SetupIntent.ACTION_BACK.equals(action)) {
            Log.d(TAG, "action is back, returned");
            doBackAction();
        } else if (SetupIntent.ACTION_FINISH.equals(action)) {
            doFinishAction();
        } else {
            Log.e(TAG, "action is not available, returned");
            return;
        }

        // Reached only for the four recognised actions.
        finish();
    }

    /**
     * With skip true the page being left is kept out of the back history; the exit flag is
     * computed after the move, so it describes the step just entered.
     */
    private void doNextAction(String condition, boolean skip) {
        SetupAction action = mActionHandler.getNextAction(Integer.valueOf(condition), skip);
        mSetupData.setNextActionIncludeExit(mActionHandler.checkCurrentActionResult("exit"));
        if (action != null) {
            Log.d(TAG, "[doNextAction]" + action.getName()
                    + ", " + action.getIntentAction());
            sendAction(action, true);
        }
    }

    /**
     * Discards all navigation state first, then starts the exit action directly without consulting
     * the parsed map.
     */
    private void doFinishAction() {
        mActionHandler.cleanAction();

        SetupAction action = new SetupAction();
        action.setIntentAction(SetupIntent.ACTION_EXIT);

        Log.d(TAG, "[doFinishAction] " + SetupIntent.ACTION_EXIT);
        sendAction(action, true);
    }

    /**
     * If the popped step is google_suw and the device is provisioned, pops once more so back lands
     * on the step before it; if that second pop finds the stack empty, nothing is started.
     */
    private void doBackAction() {
        SetupAction action = mActionHandler.getBackAction();
        if (action != null && GOOGLE_SUW_ACTION.equals(action.getName())) {
            if (CommonUtil.isAFWProvisioned(this)) {
                action = mActionHandler.getBackAction();
            }
        }
        if (action != null) {
            Log.d(TAG, "[doBackAction]" + action.getName()
                    + ", " + action.getIntentAction());
            sendAction(action, false);
        }
    }

    /**
     * Builds an implicit intent from the step's intent action; a step with no intentaction gives
     * an intent with a null action.
     */
    private void sendAction(SetupAction action, boolean forward) {

        Log.d(TAG, "[actioninfo]" + action.getName() + ", " + action.getIntentAction());
        Intent intent = new Intent(action.getIntentAction());

        if (forward) {
            intent.putExtra("direction", "forward");
            Log.d(TAG, "[sendAction]Go Forward!!");
        } else {
            intent.putExtra("direction", "backward");
            Log.d(TAG, "[sendAction]Go Backward!!");
        }
        startActivity(intent);
    }

}
