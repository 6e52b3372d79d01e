/*
 * Shows one of several setup-wizard notice screens, picked from the action string the activity was
 * started with, and then sends the user on through the inherited page navigation. onCreate calls
 * initScreen, which maps the action to mViewType, adds a two-button footer to the Glif layout,
 * binds four text views, and then calls one per-type method to set the header, texts, button
 * labels and click handlers. Each button handler passes a short string code from one of the nested
 * constant classes to goNextPage or goNextPageWithSkip, then finishes. The two portal screens also
 * read the PCO mode system property to switch mobile data or radio power. The description screen
 * runs a DataConnectionTask, and its completion is posted back through mHandler to open the portal
 * page.
 */
package com.android.LGSetupWizard.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.data.SetupConstant;
import com.android.LGSetupWizard.task.DataConnectionTask;
import com.android.LGSetupWizard.util.NetworkUtil;
import com.android.LGSetupWizard.util.SimInfo;
import com.android.LGSetupWizard.util.TargetInfo;
import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.template.ButtonFooterMixin;

public class NotiActivity extends BaseActivity {
    private static final String TAG = "[Setup]"
            + NotiActivity.class.getSimpleName();

    /**
     * The only message code mHandler acts on; it is sent by the DataConnectionTask listener
     * created in startDataConnectionTask.
     */
    private static final int MESSAGE_DATA_CONNECTION_COMPLETE = 0;

    private GlifLayout mRootView;
    private Button mLeftButton;
    private Button mRightButton;
    /**
     * These flags are set on the first tap of the guarded handlers, so repeated taps before
     * finish() takes effect cannot navigate twice. They are never reset because the activity
     * finishes right after.
     */
    private boolean mIsLeftBtnClicked = false;
    private boolean mIsRightBtnClicked = false;

    private TextView mNotiText1;
    private TextView mNotiText2;
    private TextView mNotiText3;
    private TextView mNotiText4;

    /**
     * Starts as VIEW_TYPE_ERROR and is overwritten once in setViewType. It is read again by
     * setScreen, by both back paths and by onDestroy, so it must stay fixed after creation.
     */
    private int mViewType = SetupConstant.VIEW_TYPE_ERROR;

    /**
     * Navigation codes are passed as strings to the inherited goNextPage methods, and the same
     * value means a different target in each class. For example, "0" is the Google wizard here but
     * Wi-Fi settings in AuthenticationNeeded, so always take the code from the class that matches
     * the current screen.
     */
    private static final class NoNetworkConnection {
        private static final String GOTO_GOOGLE_SUW = "0";
        private static final String GOTO_EMAIL_LIST = "1";
    }

    private static final class AuthenticationNeeded {
        private static final String GOTO_WIFI_SETTINGS = "0";
    }

    /**
     * Chosen in doActivationFailNext from the Wi-Fi state and the FRP flag.
     */
    private static final class ActivationFail {
        private static final String GOTO_WIFI_SETTINGS = "0";
        private static final String GOTO_GOOGLE_SUW = "1";
        private static final String GOTO_EMAIL_LIST = "2";
    }

    /**
     * Chosen in the cancel screen's right-button handler from the tablet check and the FRP flag.
     */
    private static final class BBPortalCanceled {
        private static final String GOTO_GOOGLE_SUW = "0";
        private static final String GOTO_ACTIVATION_FAILED = "1";
        private static final String GOTO_SUMMARY = "2";
    }

    /**
     * "0" is sent by the no-thanks button and "1" by mHandler after the data connection completes.
     */
    private static final class BBPortalDescription {
        private static final String GOTO_ACTIVATION_FAILED = "0";
        private static final String GOTO_MOBILE_BB_PORTAL = "1";
    }

    /**
     * Assigned only by the cancel-portal screen and by the description screen on tablets. Every
     * telephony call below checks it for null first, so on other screens those calls do nothing.
     */
    private TelephonyManager mTelephonyManager;
    /**
     * At most one task is kept here; startDataConnectionTask cancels any earlier task before it
     * stores a new one.
     */
    private DataConnectionTask mDataConnectionTask;
    /**
     * Created when the activity is constructed, so messages are handled on that thread's looper.
     * The goNextPage and finish calls therefore run there, whatever thread the task's listener
     * calls back on.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "mHander message = " + msg.what);
            switch (msg.what) {
                case MESSAGE_DATA_CONNECTION_COMPLETE:
                    // Reaching this point means the connection task reported completion, so the
                    // flow goes on to the mobile portal with code "1" and this notice closes.
                    goNextPage(BBPortalDescription.GOTO_MOBILE_BB_PORTAL);
                    finish();
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.i(TAG, "onCreate");
        // The whole screen is built in onCreate, so a recreated activity rebuilds the same notice
        // from the same received action.
        initScreen();
    }

    private void initScreen() {
        // The layout must be set before setGoogleViews and setViews look up views by id, or those
        // lookups find nothing.
        setContentView(R.layout.activity_noti_viewer);

        // The order matters: the view type is needed by setScreen, and the footer buttons must
        // exist before setViews and the per-screen methods use mLeftButton and mRightButton.
        setViewType();
        setGoogleViews();
        setViews();
        setScreen();
    }

    /**
     * The inherited mReceivedAction is compared by exact string match, with the literal on the
     * left so a null action is handled. Any unknown or missing action falls through to
     * VIEW_TYPE_ERROR, and setScreen then leaves the layout defaults in place.
     */
    private void setViewType() {

        if ("com.android.LGSetupWizard.POA_RESTRICTED_BY_BUSINESS"
                .equals(this.mReceivedAction)) {
            mViewType = SetupConstant.VIEW_TYPE_POA_RESTRICTED_BY_BUSINESS;
        } else if ("com.android.LGSetupWizard.POA_AUTHENTICATION_NEEDED"
                .equals(this.mReceivedAction)) {
            mViewType = SetupConstant.VIEW_TYPE_POA_AUTHENTICATION_NEEDED;
        } else if ("com.android.LGSetupWizard.POA_LOST_OR_STOLEN".equals(this.mReceivedAction)) {
            mViewType = SetupConstant.VIEW_TYPE_POA_LOST_OR_STOLEN;
        } else if ("com.android.LGSetupWizard.CANCEL_BB_PORTAL"
                .equals(this.mReceivedAction)) {
            mViewType = SetupConstant.VIEW_TYPE_CANCEL_BB_PORTAL;
        } else if ("com.android.LGSetupWizard.ACTIVATION_FAIL"
                .equals(this.mReceivedAction)) {
            mViewType = SetupConstant.VIEW_TYPE_ACTIVATION_FAIL;
        } else if ("com.android.LGSetupWizard.WIFI_NO_CONNECTION"
                .equals(this.mReceivedAction)) {
            mViewType = SetupConstant.VIEW_TYPE_WIFI_NO_CONNECTION;
        } else if ("com.android.LGSetupWizard.BB_PORTAL_DESCRIPTION"
                .equals(this.mReceivedAction)) {
            mViewType = SetupConstant.VIEW_TYPE_BB_PORTAL_DESCRIPTION;
        } else {
            mViewType = SetupConstant.VIEW_TYPE_ERROR;
        }
    }

    private void setGoogleViews() {
        // The guard keeps the footer from getting a second pair of buttons if this is ever called
        // again.
        if (mRootView == null) {
            mRootView = findViewById(R.id.rootLayout);
            ButtonFooterMixin buttonFooterMixin = new ButtonFooterMixin(mRootView);

            // The left button starts as Back with the secondary style and the right as Next with
            // the primary style. Each per-screen method later relabels, hides or wires them.
            mLeftButton = buttonFooterMixin
                    .addButton(
                            getString(R.string.STR_LGSetupWizard_BACKBTN_NORMAL),
                            R.style.SuwGlifButton_Secondary);
            // Adds a space between the two buttons in the footer.
            buttonFooterMixin.addSpace();
            mRightButton = buttonFooterMixin.addButton(
                    getString(R.string.wizard_next),
                    R.style.SuwGlifButton_Primary);

        }
    }

    private void setViews() {
        mNotiText1 = findViewById(R.id.noti_text1);
        mNotiText2 = findViewById(R.id.noti_text2);
        mNotiText3 = findViewById(R.id.noti_text3);
        mNotiText4 = findViewById(R.id.noti_text4);

        mLeftButton.setSelected(true);
        mRightButton.setSelected(true);
    }

    private void setScreen() {
        Log.e(TAG, "View Type = " + mViewType);
        // VIEW_TYPE_ERROR skips the switch entirely, and the default branch only logs a value that
        // none of the cases cover.
        if (mViewType != SetupConstant.VIEW_TYPE_ERROR) {
            switch (mViewType) {
                case SetupConstant.VIEW_TYPE_POA_RESTRICTED_BY_BUSINESS:
                    setRestrictedByBusinessScreen();
                    break;

                case SetupConstant.VIEW_TYPE_POA_AUTHENTICATION_NEEDED:
                    setAuthenticationNeededScreen();
                    break;

                case SetupConstant.VIEW_TYPE_POA_LOST_OR_STOLEN:
                    setLostOrStolenScreen();
                    break;

                case SetupConstant.VIEW_TYPE_CANCEL_BB_PORTAL:
                    setBBPortalCancelScreen();
                    break;

                case SetupConstant.VIEW_TYPE_ACTIVATION_FAIL:
                    setActivationFailScreen();
                    break;

                case SetupConstant.VIEW_TYPE_WIFI_NO_CONNECTION:
                    setNoWifiConnectionScreen();
                    break;

                case SetupConstant.VIEW_TYPE_BB_PORTAL_DESCRIPTION:
                    setBBPortalDescScreen();
                    break;

                default:
                    Log.e(TAG, "View type error");
                    break;
            }
        }
    }

    private void setRestrictedByBusinessScreen() {
        mRootView.setHeaderText(R.string.startup_how_to_activate);
        setTitle(R.string.startup_how_to_activate);

        setButtonForRestrictedByBusinessScreen();
        // Text views two to four are made visible here, while the first is only given text, so it
        // relies on its layout visibility.
        mNotiText2.setVisibility(View.VISIBLE);
        mNotiText3.setVisibility(View.VISIBLE);
        mNotiText4.setVisibility(View.VISIBLE);

        mNotiText1.setText(R.string.startup_poa_restricted_case_1);
        mNotiText2.setText(R.string.startup_poa_restricted_case_2);
        // The device and SIM identifiers are read from SimInfo when the screen is built and
        // appended after their labels with a single space.
        mNotiText3.setText(getString(R.string.setup_device_id) + " "
                + SimInfo.getIMEI(this));
        mNotiText4.setText(getString(R.string.setup_sim_id) + " "
                + SimInfo.getSIMId(this));
    }

    private void setAuthenticationNeededScreen() {
        mRootView.setHeaderText(R.string.startup_how_to_activate);
        setTitle(R.string.startup_how_to_activate);

        setButtonForAuthenticationNeededScreen();
        mNotiText2.setVisibility(View.VISIBLE);
        mNotiText3.setVisibility(View.VISIBLE);
        mNotiText4.setVisibility(View.VISIBLE);

        mNotiText1.setText(R.string.startup_poa_authentication_needed_1);
        mNotiText2.setText(R.string.startup_poa_authentication_needed_2);
        mNotiText3.setText(R.string.startup_poa_authentication_needed_3);
        mNotiText4.setText(R.string.startup_poa_authentication_needed_4);
    }

    private void setLostOrStolenScreen() {
        mRootView.setHeaderText(R.string.startup_activation);
        setTitle(R.string.startup_activation);

        setButtonForLostOrStolenScreen();
        // Only the first text view and a single emergency-call button are set, so the other text
        // views keep their layout state.
        mNotiText1.setText(R.string.startup_poa_problem_occurred);
    }

    private void setBBPortalCancelScreen() {
        mRootView.setHeaderText(R.string.sp_not_activated_title_NORMAL);
        setTitle(R.string.sp_not_activated_title_NORMAL);

        // mTelephonyManager is assigned here and for the portal description (view type 7), the
        // screens whose telephony calls setPcoDataSettings, PCO3DataEnable and PCO5RadioDisable use.
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        setButtonForBBPortalCancelScreen();
        mNotiText2.setVisibility(View.VISIBLE);
        mNotiText3.setVisibility(View.VISIBLE);

        mNotiText1.setText(R.string.sp_not_activated_body1_NORMAL);
        mNotiText2.setText(R.string.sp_not_activated_body2_NORMAL);
        mNotiText3.setText(R.string.sp_not_activated_body3_NORMAL);

        // The second body line is coloured red to mark it out from the other two.
        mNotiText2.setTextColor(getResources().getColor(
                R.color.notiviewer_text_red_color));
    }

    private void setActivationFailScreen() {
        // Buttons are set before the operator branches, so every operator gets the same
        // emergency-call and Next buttons.
        setButtonForActivationFailScreen();

        // For the "CHT" and "CCT" operators only the second text view is shown, each with its own
        // string. Any other value of TargetInfo.sOperator uses the generic header, hides the
        // subtitle, and shows the second and third lines with the third in red.
        if ("CHT".equals(TargetInfo.sOperator)) {
            mRootView.setHeaderText(R.string.sp_activation_result_title);
            setTitle(R.string.sp_activation_result_title);

            mNotiText2.setVisibility(View.VISIBLE);
            mNotiText2.setText(R.string.spectrum_activation_fail);

            mNotiText1.setVisibility(View.GONE);
            mNotiText3.setVisibility(View.GONE);
            mNotiText4.setVisibility(View.GONE);
        } else if ("CCT".equals(TargetInfo.sOperator)) {
            mRootView.setHeaderText(R.string.sp_activation_result_title);
            setTitle(R.string.sp_activation_result_title);

            mNotiText2.setVisibility(View.VISIBLE);
            mNotiText2.setText(R.string.sp_activation_result_desc);

            mNotiText1.setVisibility(View.GONE);
            mNotiText3.setVisibility(View.GONE);
            mNotiText4.setVisibility(View.GONE);
        } else {
            mRootView.setHeaderText(R.string.sp_setupwizard_NORMAL);
            setTitle(R.string.sp_setupwizard_NORMAL);

            // The subtitle view is looked up and hidden only in the generic branch; the operator
            // branches leave it as it is.
            TextView subtitle = findViewById(R.id.subtitle);
            subtitle.setVisibility(View.GONE);

            mNotiText1.setVisibility(View.GONE);
            mNotiText4.setVisibility(View.GONE);
            mNotiText2.setVisibility(View.VISIBLE);
            mNotiText3.setVisibility(View.VISIBLE);

            mNotiText2.setText(R.string.setup_activation_fail_1);
            mNotiText3.setText(R.string.setup_activation_fail_2);
            mNotiText3.setTextColor(getResources().getColor(
                    R.color.notiviewer_text_red_color));
        }
    }

    private void setNoWifiConnectionScreen() {
        mRootView.setHeaderText(R.string.setup_no_network_connection);
        setTitle(R.string.setup_no_network_connection);

        setButtonForNoWifiConnectionScreen();

        // A single explanatory line; the two buttons carry the choice between skipping and going
        // back.
        mNotiText1.setText(R.string.sp_setupwizard_no_network_next);
    }

    private void setBBPortalDescScreen() {
        mRootView.setHeaderText(R.string.sp_setup_dataasyougo_title_NORMAL1);
        setTitle(R.string.sp_setup_dataasyougo_title_NORMAL1);

        // On a phone only the header is set and a log is written. mTelephonyManager stays null and
        // the footer keeps the labels from setGoogleViews.
        if (!TargetInfo.isTablet()) {
            Log.e(TAG,
                    "[setDataToGoScreen] This is not Tablet. It doesn't support Data to Go screen.");
        } else {
            mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Turns mobile data off (PCO 3 only) as soon as the description appears. Signing up
            // turns it back on, and either back path turns it on again through setPcoDataSettings.
            PCO3DataEnable(false);
            setButtonForBBPortalDescScreen();

            mNotiText2.setVisibility(View.VISIBLE);
            mNotiText3.setVisibility(View.VISIBLE);
            mNotiText4.setVisibility(View.VISIBLE);

            mNotiText1.setText(R.string.setup_data_to_go_msg_1);
            mNotiText2.setText(R.string.setup_data_to_go_msg_2);
            mNotiText3.setText(R.string.setup_data_to_go_msg_3);
            mNotiText4.setText(R.string.sp_setup_dataasyougo_summary_second_NORMAL1);
        }

    }

    private void setButtonForRestrictedByBusinessScreen() {
        // Hiding the left button leaves emergency call as the only action on this screen.
        mLeftButton.setVisibility(View.GONE);

        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setText(R.string.sp_wizard_emergencycall_NORMAL);
        mRightButton.setContentDescription(getString(R.string.sp_wizard_emergencycall_NORMAL));
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToEmergencyCallScreen();
            }
        });
    }

    private void setButtonForAuthenticationNeededScreen() {
        mLeftButton.setVisibility(View.VISIBLE);
        mLeftButton.setText(R.string.sp_wizard_emergencycall_NORMAL);
        mLeftButton
                .setContentDescription(getString(R.string.sp_wizard_emergencycall_NORMAL));
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToEmergencyCallScreen();
            }
        });

        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setText(R.string.setup_use_wifi);
        mRightButton.setContentDescription(getString(R.string.setup_use_wifi));
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends code "0" from AuthenticationNeeded, which goNextPage takes as Wi-Fi
                // settings, then closes this notice.
                if (!mIsRightBtnClicked) {
                    mIsRightBtnClicked = true;
                    goNextPage(AuthenticationNeeded.GOTO_WIFI_SETTINGS);
                    finish();
                }
            }
        });
    }

    private void setButtonForLostOrStolenScreen() {
        mLeftButton.setVisibility(View.GONE);

        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setText(R.string.sp_wizard_emergencycall_NORMAL);
        mRightButton.setContentDescription(getString(R.string.sp_wizard_emergencycall_NORMAL));
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToEmergencyCallScreen();
            }
        });
    }

    private void setButtonForBBPortalCancelScreen() {
        mLeftButton.setVisibility(View.VISIBLE);
        mLeftButton.setText(R.string.sp_wizard_emergencycall_NORMAL);
        mLeftButton
                .setContentDescription(getString(R.string.sp_wizard_emergencycall_NORMAL));
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToEmergencyCallScreen();
            }
        });

        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setText(R.string.sp_setupwizard_no_activation);
        mRightButton.setContentDescription(getString(R.string.sp_setupwizard_no_activation));
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsRightBtnClicked) {
                    mIsRightBtnClicked = true;

                    // The cancellation is recorded in the shared setup data before navigating, so
                    // later pages can read it.
                    mSetupData.setBBPortalCanceled(true);

                    // Tablets go to activation failed with code "1". On phones, code "2" (summary)
                    // is used when FRP is required and code "0" (Google setup) otherwise; for
                    // example, a phone with FRP required calls goNextPage("2").
                    if (TargetInfo.isTablet()) {
                        goNextPage(BBPortalCanceled.GOTO_ACTIVATION_FAILED);
                    } else {
                        if (mSetupData.getFrpRequired()) {
                            goNextPage(BBPortalCanceled.GOTO_SUMMARY);
                        } else {
                            goNextPage(BBPortalCanceled.GOTO_GOOGLE_SUW);
                        }
                    }
                    finish();
                }
            }
        });
    }

    private void setButtonForActivationFailScreen() {
        mLeftButton.setVisibility(View.VISIBLE);
        mLeftButton.setText(R.string.sp_wizard_emergencycall_NORMAL);
        mLeftButton.setContentDescription(getString(R.string.sp_wizard_emergencycall_NORMAL));
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToEmergencyCallScreen();
            }
        });

        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setText(R.string.wizard_next);
        mRightButton.setContentDescription(getString(R.string.wizard_next));
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard matters because doActivationFailNext both navigates and finishes.
                if (!mIsRightBtnClicked) {
                    mIsRightBtnClicked = true;
                    doActivationFailNext();
                }
            }
        });

    }

    private void setButtonForNoWifiConnectionScreen() {
        mLeftButton.setVisibility(View.VISIBLE);
        mLeftButton.setText(R.string.wifi_skip_anyway);
        mLeftButton.setContentDescription(getString(R.string.wifi_skip_anyway));
        // Skipping uses goNextPageWithSkip: code "1" (email list) when FRP is required, otherwise
        // code "0" (Google wizard).
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsLeftBtnClicked) {
                    mIsLeftBtnClicked = true;

                    if (mSetupData.getFrpRequired()) {
                        goNextPageWithSkip(NoNetworkConnection.GOTO_EMAIL_LIST);
                    } else {
                        goNextPageWithSkip(NoNetworkConnection.GOTO_GOOGLE_SUW);
                    }
                    finish();
                }
            }
        });

        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setText(R.string.sp_setupwizard_no_network_no);
        mRightButton.setContentDescription(getString(R.string.sp_setupwizard_no_network_no));
        // Declining goes back to the previous page, the same as the back key but without any PCO
        // handling.
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsRightBtnClicked) {
                    mIsRightBtnClicked = true;
                    goPreviousPage();
                    finish();
                }
            }
        });
    }

    private void setButtonForBBPortalDescScreen() {
        mLeftButton.setVisibility(View.VISIBLE);
        mLeftButton.setText(R.string.sp_setup_dataasyougo_nothanks_NORMAL);
        mLeftButton.setContentDescription(getString(R.string.sp_setup_dataasyougo_nothanks_NORMAL));
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsLeftBtnClicked) {
                    mIsLeftBtnClicked = true;
                    // For PCO 5, turn the radio off if the user chooses
                    // 'no thanks'.
                    PCO5RadioDisable();

                    // After the radio is handled, the flow moves to the activation-failed page
                    // with code "0".
                    goNextPage(BBPortalDescription.GOTO_ACTIVATION_FAILED);
                    finish();
                }
            }
        });

        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setText(R.string.sp_setup_dataasyougo_signup_NORMAL);
        mRightButton.setContentDescription(getString(R.string.sp_setup_dataasyougo_signup_NORMAL));
        // Signing up turns data back on for PCO 3 and starts a fresh connection task. Because
        // startDataConnectionTask cancels any earlier task, a repeated tap restarts the wait
        // instead of running two tasks.
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PCO3DataEnable(true);
                startDataConnectionTask();
            }
        });
    }

    private void goToEmergencyCallScreen() {
        // The intent names an explicit component in the phone package. This activity is not
        // finished, so returning from the dialer shows the notice again.
        Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
        intent.setClassName("com.android.phone",
                "com.android.phone.EmergencyDialer");
        startActivity(intent);
    }

    // Power off without confirm popup
    private void doPowerOff() {
        Intent intent = new Intent(Intent.ACTION_REQUEST_SHUTDOWN);
        intent.putExtra(Intent.EXTRA_KEY_CONFIRM, false);
        startActivityAsUser(intent, UserHandle.CURRENT);
    }

    /**
     * The PCO mode is read from the persist.lg.data.internet_pco property, and getInt returns
     * SetupConstant.PCO_NONE when it is unset. Data is turned on for PCO_3 and the radio for
     * PCO_5, in both cases only after a portal screen has assigned mTelephonyManager.
     */
    private void setPcoDataSettings() {
        if (SystemProperties.getInt("persist.lg.data.internet_pco", SetupConstant.PCO_NONE) == SetupConstant.PCO_3
                && mTelephonyManager != null) {
            mTelephonyManager.setDataEnabled(true);
        }
        if (SystemProperties.getInt("persist.lg.data.internet_pco", SetupConstant.PCO_NONE) == SetupConstant.PCO_5
                && mTelephonyManager != null) {
            mTelephonyManager.setRadioPower(true);
        }

    }

    private void startDataConnectionTask() {
        // Cancelling first keeps a single task alive, so only the newest task's completion reaches
        // mHandler.
        stopDataConnectionTask();

        mDataConnectionTask = new DataConnectionTask(this,
                new DataConnectionTask.DataConnectionListener() {

                    @Override
                    public void onDataConnectionComplete() {
                        Log.d(TAG,
                                "[onDataConnectionComplete] Data Connection Task completed");
                        // Posting to mHandler rather than navigating here keeps the goNextPage and
                        // finish calls on the handler's thread.
                        mHandler.sendEmptyMessage(MESSAGE_DATA_CONNECTION_COMPLETE);
                    }
                });

        mDataConnectionTask.execute();
    }

    private void stopDataConnectionTask() {
        // The field is cleared after cancel(true), so a second call, such as the one from
        // onDestroy after a restart, does nothing.
        if (mDataConnectionTask != null) {
            mDataConnectionTask.cancel(true);
            mDataConnectionTask = null;
        }
    }

    private void doActivationFailNext() {
        // Codes come from ActivationFail. With Wi-Fi connected, FRP required gives "2" (email
        // list) and otherwise "1" (Google wizard); with no Wi-Fi, "0" (Wi-Fi settings) is used.
        // For example, Wi-Fi on and FRP off calls goNextPageWithSkip("1").
        if (NetworkUtil.isWiFiConnected(this)) {
            if (mSetupData.getFrpRequired()) {
                goNextPageWithSkip(ActivationFail.GOTO_EMAIL_LIST);
            } else {
                goNextPageWithSkip(ActivationFail.GOTO_GOOGLE_SUW);
            }
        } else {
            goNextPageWithSkip(ActivationFail.GOTO_WIFI_SETTINGS);
        }
        // Every branch above navigates, so the notice is always closed afterwards.
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key returns false after navigating, while any other key returns whatever the
        // superclass reports.
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Log.d(TAG, "onKeyUp : Back Key");
                // The portal-cancel and portal-description screens (view types 4 and 7) restore
                // data and radio state before going back.
                if (mViewType == SetupConstant.VIEW_TYPE_CANCEL_BB_PORTAL || mViewType == SetupConstant.VIEW_TYPE_BB_PORTAL_DESCRIPTION) {
                    setPcoDataSettings();
                }
                // Back always goes to the previous page and closes the notice, whatever the view
                // type is.
                goPreviousPage();
                finish();
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "Back button clicked");
        // This mirrors the back-key branch in onKeyUp, so both back paths restore data or radio
        // power before leaving a portal screen.
        if (mViewType == SetupConstant.VIEW_TYPE_CANCEL_BB_PORTAL || mViewType == SetupConstant.VIEW_TYPE_BB_PORTAL_DESCRIPTION) {
            setPcoDataSettings();
        }
        goPreviousPage();
        finish();
    }

    private void PCO3DataEnable(boolean enable) {
        // Does nothing unless the PCO property equals PCO_3 and a portal screen has assigned
        // mTelephonyManager.
        if (SystemProperties.getInt("persist.lg.data.internet_pco", SetupConstant.PCO_NONE) == SetupConstant.PCO_3
                && mTelephonyManager != null) {
            mTelephonyManager.setDataEnabled(enable); // PCO3 = 3
        }
    }

    private void PCO5RadioDisable() {
        // Only PCO_5 devices are affected. The secure setting is written even when
        // mTelephonyManager is null and the radio call is skipped.
        if (SystemProperties.getInt("persist.lg.data.internet_pco", SetupConstant.PCO_NONE) == SetupConstant.PCO_5) {
            if (mTelephonyManager != null) {
                mTelephonyManager.setRadioPower(false);
            }
            // Record that the radio was turned off for PCO 5.
            Settings.Secure.putInt(getContentResolver(),
                    "radio_off_by_pco5", 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");

        // Only the description screen starts a connection task, so only it needs to cancel one
        // still running when the activity is destroyed.
        if (mViewType == SetupConstant.VIEW_TYPE_BB_PORTAL_DESCRIPTION) {
            stopDataConnectionTask();
        }
    }
}
