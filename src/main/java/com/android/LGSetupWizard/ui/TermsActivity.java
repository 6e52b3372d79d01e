/*
 * Shows the setup wizard's terms-of-use screen, decides which terms apply to the device, and holds
 * back Next until the required ones are checked and the content has been scrolled to its end.
 * initData sets one flag per optional term and counts them; when only the EULA applies, a one-term
 * layout is used and the agree-all row and other term views are never built. setButton is the
 * single gate for the footer button: while the content overflows and is not yet scrolled to the
 * bottom, the button is "More" and pages the scroll; afterwards it becomes Next or Done, enabled
 * only when the required terms are checked. On Next, the check states are copied into static
 * fields and log files, and the screen routes to the next page chosen from the supported features.
 */
package com.android.LGSetupWizard.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.util.AppUpdateCenterUtil;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.GtpUtil;
import com.android.LGSetupWizard.util.StatusBarUtil;
import com.android.LGSetupWizard.util.TargetInfo;
import com.android.LGSetupWizard.util.TermsUtil;
import com.android.LGSetupWizard.view.EulaView;
import com.android.LGSetupWizard.view.GtpView;
import com.android.LGSetupWizard.view.OptionalView;
import com.android.LGSetupWizard.view.RequiredView;
import com.android.LGSetupWizard.view.TermsView;
import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.template.ButtonFooterMixin;
import com.lge.sprint.service.ExtensionManager;

public class TermsActivity extends BaseActivity {

    private static final String TAG = "[Setup]" + TermsActivity.class.getSimpleName();

    // Agreement states kept across instances of this activity
    private static boolean sIsEulaAgree = false;
    /**
     * Written only in setTermsAgreement, so they are saved only after Next or the completion
     * dialog; a new instance restores them in initCheckBox, and checks changed before going back
     * are not kept.
     */
    private static boolean sIsPPAgree1 = false;
    private static boolean sIsPPAgree2 = false;
    private static boolean sIsCupAgree = false;
    private static boolean sIsFotaAgree = false;
    private static boolean sIsActivityLogsAgree = false;
    private static boolean sIsMltAgree = false;
    private static boolean sIsMyPlaceAgree1 = false;
    private static boolean sIsMyPlaceAgree2 = false;
    private static boolean sIsGtpAgree = false;

    /**
     * Guards the non-"SPR" Next path against a second tap; it is never reset because the activity
     * finishes right after.
     */
    private boolean mIsNextBtnClicked = false;
    /**
     * The term flags below are set once in initData; each true flag means that term's view object
     * is built, while a false flag leaves the matching field null.
     */
    private boolean mIsPrivacyPolicy = false;
    private boolean mIsCup = false;
    private boolean mIsFota = false;
    private boolean mIsActivityLogs = false;
    private boolean mIsMlt = false;
    private boolean mIsMyPlace = false;
    private boolean mIsGtp = false;
    /**
     * True when only the EULA applies; then mAgreeAllCkbox, mAgreeAllView and every term view
     * except mEulaView stay null.
     */
    private boolean mIsOneTerms = false;
    /**
     * Filled in as a side effect of isNextSetupExist; the first four pick the route in
     * doNextClickListener.
     */
    private boolean mSupportSmartForward = false;
    private boolean mSupportCIQSupport = false;
    private boolean mSupportSelectHome = false;
    private boolean mSupportAmazon = false;
    private boolean mSupportSmartCA = false;
    private boolean mIsNextSetupExist = true;
    private int mTotalNumOfTerms = 0;

    /**
     * Makes setButton label the button Done instead of Next.
     */
    boolean mIsDoneButton = false;
    /**
     * Both start false, so any setButton call made before the first layout pass shows Next or Done
     * rather than More.
     */
    private boolean mIsScrollable = false;
    private boolean mIsScrollDone = false;

    /**
     * Null in one-term mode, so each use of it sits behind a mIsOneTerms check.
     */
    private CheckBox mAgreeAllCkbox;
    private Button mNextButton;
    /**
     * Assigned in isGtpSupport and later used by the GTP view's listener.
     */
    private GtpUtil mGtpUtil;
    private TermsUtil mTermsUtil;
    private GlifLayout mRootView;
    private ScrollView mScroll;

    private LinearLayout mAgreeAllView;

    private EulaView mEulaView;
    private RequiredView mPPView1;
    private OptionalView mPPView2;
    private RequiredView mCupView;
    private OptionalView mFotaView;
    private OptionalView mActivityLogsView;
    private OptionalView mMltView;
    private OptionalView mMyPlaceView1;
    private OptionalView mMyPlaceView2;
    private GtpView mGtpView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");

        initData();

        setScreen();
        setView();
        initCheckBox();
        setButton();
        setContent();
        showTranslateWarningPopup();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(TAG, "[onResume]");

        setButton();

        // On back-disabled devices every status bar function is turned off while the screen is
        // visible; onPause only calls disableStatusBar, whatever the operator.
        if (isBackButtonDisable()) {
            StatusBarUtil.disableAllStatusBar(getApplicationContext());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i(TAG, "[onPause]");

        StatusBarUtil.disableStatusBar(getApplicationContext());
    }

    /**
     * Term selection is a chain of exclusions: the privacy policy shuts out CUP and FOTA, CUP
     * shuts out FOTA, and activity logs shut out MLT. For example, a GDPR country with FOTA and
     * LDB support shows the privacy policy and activity logs and never checks for the CUP, FOTA or
     * MLT folders.
     */
    private void initData() {

        mTermsUtil = TermsUtil.getInstance();
        mTermsUtil.setTranslateWarningPopup(false);

        if (TermsUtil.isFotaSupport(this)) {
            TermsUtil.setEulaFolderName(true);

            if (mSetupData.getIsGDPRCountry()) {
                mIsPrivacyPolicy = true;
            }

            if (!mIsPrivacyPolicy) {
                mIsCup = mTermsUtil.isCupFolderExist(this);
            }

            if (!mIsPrivacyPolicy && !mIsCup) {
                mIsFota = mTermsUtil.isFotaFolderExist(this);
            }
        }

        if (mTermsUtil.isLDBSupport(this)) {
            if (mSetupData.getIsGDPRCountry()) {
                mIsActivityLogs = true;
            }

            if (!mIsActivityLogs) {
                mIsMlt = mTermsUtil.isMLTFolderExist(this);
            }
        }

        // The My Place and GTP terms are decided independently of the chains above.
        mIsMyPlace = mTermsUtil.isMyPlaceSupport(this);

        mIsGtp = isGtpSupport();

        // Must run after every term flag is set, since it counts them.
        initScrollVars();

        // Besides its result, this call sets the mSupport* fields used later for routing.
        mIsNextSetupExist = isNextSetupExist();

        // Done is shown when no further setup step exists or the operator is "ATT".
        if (!mIsNextSetupExist || "ATT".equalsIgnoreCase(TargetInfo.sOperator)) {
            mIsDoneButton = true;
        }

        setDataForChameleonReBranding();
    }

    /**
     * Despite its name, this only counts the shown terms. For example, the EULA plus the privacy
     * policy, activity logs and My Place gives 4, so mIsOneTerms stays false.
     */
    private void initScrollVars() {
        Log.d(TAG, "[initScrollVars] isPrivacyPolicy : " + mIsPrivacyPolicy +
            ", isCUP : " + mIsCup +
            " , isFota : " + mIsFota +
            ", isActivityLogs : " + mIsActivityLogs +
            ", isMlt : " + mIsMlt +
            ", isMyPlace : " + mIsMyPlace +
            ", isGtp : " + mIsGtp);

        // The EULA is always shown; each supported term adds one more
        mTotalNumOfTerms = 1;

        if (mIsPrivacyPolicy) {
            mTotalNumOfTerms++;
        }

        if (mIsCup) {
            mTotalNumOfTerms++;
        }

        if (mIsFota) {
            mTotalNumOfTerms++;
        }

        if (mIsActivityLogs) {
            mTotalNumOfTerms++;
        }

        if (mIsMlt) {
            mTotalNumOfTerms++;
        }

        if (mIsMyPlace) {
            mTotalNumOfTerms++;
        }

        if (mIsGtp) {
            mTotalNumOfTerms++;
        }

        // Only the EULA is left, which selects the one-term layout.
        if (mTotalNumOfTerms == 1) {
            mIsOneTerms = true;
        }
    }

    private void setDataForChameleonReBranding() {
        // This applies to "SPR" models only; when the service is missing, the step is logged and
        // skipped, and setup continues.
        if (TargetInfo.isSPRModel()) {
            ExtensionManager em = (ExtensionManager) getSystemService(
                    ExtensionManager.getServiceName());

            if (em == null) {
                Log.i(TAG, "ExtensionManager is null");
            } else {
                em.chameleonObjectProcess();
            }
        }
    }

    /**
     * Also caches the GtpUtil instance for the GTP checkbox listener, so this must run before
     * setGtpView.
     */
    private boolean isGtpSupport() {
        mGtpUtil = GtpUtil.getInstance();
        return mGtpUtil.isGtpSupport(this);
    }

    private void setScreen() {
        // Both layouts must contain rootLayout and view_eula, because setGoogleView and
        // setEulaView look them up in either mode.
        if (mIsOneTerms) {
            setContentView(R.layout.activity_one_terms);
        } else {
            setContentView(R.layout.activity_terms);
        }
    }

    private void setView() {
        // Must come first, since it provides mScroll and mNextButton, which setScrollView and the
        // button logic use.
        setGoogleView();
        setScrollView();
        setAgreeAllView();
        setEulaView();
        setPrivacyPolicyView();
        setCupView();
        setFotaView();
        setActivityLogsView();
        setMltView();
        setMyPlaceView();
        setGtpView();
    }

    private void setGoogleView() {
        // The null check makes the footer get built only once. The single footer button becomes
        // mNextButton, whose label and listener setButton swaps later.
        if (mRootView == null) {
            mRootView = findViewById(R.id.rootLayout);
            ButtonFooterMixin mixin = new ButtonFooterMixin(mRootView);
            mixin.addSpace();
            mNextButton = mixin.addButton(getString(R.string.wizard_next),
                    R.style.SuwGlifButton_Primary);
            mScroll = mRootView.getScrollView();
        }
    }

    private void setScrollView() {
        if (mScroll == null) {
            Log.e(TAG, "ScrollView is null");
        } else {
            // In one-term mode no scroll tracking is set up, so mIsScrollable stays false and the
            // button is Next or Done from the start.
            if (mIsOneTerms) {
                Log.d(TAG, "[setScrollView] Parent scroll doesn't needed");
            } else {
                mScroll.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself, so the overflow is measured only
                                // once, after the first layout, with the content scrolled back to
                                // the top.
                                mScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                mScroll.scrollTo(0,0);

                                int remainingHeight = 0;
                                int childHeight = mScroll.getChildAt(0).getHeight();

                                // Example: a viewport 1000 high with 20 padding on each side and a
                                // child 1200 high gives 1000 - 1240 = -240, so the content is
                                // scrollable and the button becomes More.
                                remainingHeight = mScroll.getHeight()
                                    - (mScroll.getPaddingTop() + childHeight + mScroll.getPaddingBottom());

                                if (remainingHeight < 0) {
                                    mIsScrollable = true;
                                } else {
                                    mIsScrollable = false;
                                }

                                // Content that fits counts as already scrolled to its end.
                                mIsScrollDone = !mIsScrollable;

                                setButton();
                                Log.i(TAG, "[onGlobalLayout] mIsScrollable = " + mIsScrollable);
                            }
                        });

                mScroll.getViewTreeObserver().addOnScrollChangedListener(
                        new ViewTreeObserver.OnScrollChangedListener() {
                            @Override
                            public void onScrollChanged() {
                                View view = mScroll.getChildAt(0);
                                // The distance from the visible bottom edge to the child's bottom.
                                // For example, child bottom 1240, height 1000 and scrollY 240 give
                                // 0, which means scrolling is done; removing the listener keeps a
                                // later scroll back up from undoing that.
                                int diff = view.getBottom() -
                                        (mScroll.getHeight() + mScroll.getScrollY());

                                if (diff <= 0) {
                                    Log.i(TAG, "[onScrollChanged] Scroll is Done");
                                    mScroll.getViewTreeObserver().
                                            removeOnScrollChangedListener(this);
                                    mIsScrollDone = true;
                                    setButton();
                                }
                            }
                        });
            }
        }
    }

    private void setAgreeAllView() {
        // The fields are assigned even when the row is hidden, so initCheckBox can still set the
        // box and its click listener.
        if (!mIsOneTerms) {
            ViewGroup agreeAllViewGroup = findViewById(R.id.view_agree_all);
            mAgreeAllCkbox = findViewById(R.id.agree_all_ckbox);
            mAgreeAllView = findViewById(R.id.agree_all_view);

            if (!isAgreeAllView()) {
                agreeAllViewGroup.setVisibility(View.GONE);
            }
        }
    }

    private void setEulaView() {
        ViewGroup eulaView = findViewById(R.id.view_eula);
        // The EULA view is built in both modes. In one-term mode its check directly enables Next,
        // with no scroll gating; otherwise it updates agree-all and reruns setButton, because the
        // EULA is required.
        mEulaView = new EulaView(TermsView.VIEW_EULA, eulaView, this, mIsOneTerms, new TermsView.TermsClickListener() {
            @Override
            public void onChecked(boolean isChecked) {
                Log.i(TAG, "[Eula Checked] isEula Check = " + isChecked);

                if (mIsOneTerms) {
                    setNextButtonEnabled(isChecked);
                } else {
                    mAgreeAllCkbox.setChecked(isAgreeAll());
                    setButton();
                }
            }
        });
    }

    private void setPrivacyPolicyView() {
        if (!mIsOneTerms) {
            ViewGroup ppView_all = findViewById(R.id.view_privacy_policy_all);
            ViewGroup ppView_1 = findViewById(R.id.view_privacy_policy_1);
            ViewGroup ppView_2 = findViewById(R.id.view_privacy_policy_2);

            if (mIsPrivacyPolicy) {
                // Part 1 is required, so its listener reruns setButton; part 2 is optional and
                // only updates the agree-all box.
                mPPView1 = new RequiredView(TermsView.VIEW_PRIVACY_POLICY_1, ppView_1, this, mIsOneTerms, new TermsView.TermsClickListener() {
                    @Override
                    public void onChecked(boolean isChecked) {
                        Log.i(TAG, "[Privacy Policy 1] isChecked = " + isChecked);
                        mAgreeAllCkbox.setChecked(isAgreeAll());
                        setButton();
                    }
                });

                mPPView2 = new OptionalView(TermsView.VIEW_PRIVACY_POLICY_2, ppView_2, this, mIsOneTerms, new TermsView.TermsClickListener() {
                    @Override
                    public void onChecked(boolean isChecked) {
                        Log.i(TAG, "[Privacy Policy 2] isChecked = " + isChecked);
                        mAgreeAllCkbox.setChecked(isAgreeAll());
                    }
                });
            } else {
                ppView_all.setVisibility(View.GONE);
            }
        }
    }

    private void setCupView() {
        if (!mIsOneTerms) {
            ViewGroup cupView = findViewById(R.id.view_cup);
            if (mIsCup) {
                // CUP is required, so a change can enable or disable Next.
                mCupView = new RequiredView(TermsView.VIEW_CUP, cupView, this, mIsOneTerms, new TermsView.TermsClickListener() {
                    @Override
                    public void onChecked(boolean isChecked) {
                        Log.i(TAG, "[CUP Checked] isChecked = " + isChecked);
                        mAgreeAllCkbox.setChecked(isAgreeAll());
                        setButton();
                    }
                });
            } else {
                cupView.setVisibility(View.GONE);
            }
        }
    }

    private void setFotaView() {
        if (!mIsOneTerms) {
            ViewGroup fotaView = findViewById(R.id.view_fota);
            if (mIsFota) {
                // FOTA is optional, so its listener only syncs agree-all. The same holds for
                // activity logs, MLT and both My Place views below.
                mFotaView = new OptionalView(TermsView.VIEW_FOTA, fotaView, this, mIsOneTerms, new TermsView.TermsClickListener() {
                    @Override
                    public void onChecked(boolean isChecked) {
                        Log.i(TAG, "[Fota Checked] isFota Check = " + isChecked);
                        mAgreeAllCkbox.setChecked(isAgreeAll());
                    }
                });
            } else {
                fotaView.setVisibility(View.GONE);
            }
        }
    }

    private void setActivityLogsView() {
        if (!mIsOneTerms) {
            ViewGroup activityLogsView = findViewById(R.id.view_activity_logs);
            if (mIsActivityLogs) {
                mActivityLogsView = new OptionalView(TermsView.VIEW_ACTIVITY_LOGS, activityLogsView, this, mIsOneTerms, new TermsView.TermsClickListener() {
                    @Override
                    public void onChecked(boolean isChecked) {
                        Log.i(TAG, "[Activity Logs] isChecked = " + isChecked);
                        mAgreeAllCkbox.setChecked(isAgreeAll());
                    }
                });
            } else {
                activityLogsView.setVisibility(View.GONE);
            }
        }
    }

    private void setMltView() {
        if (!mIsOneTerms) {
            ViewGroup mltView = findViewById(R.id.view_mlt);
            if (mIsMlt) {
                mMltView = new OptionalView(TermsView.VIEW_MLT, mltView, this, mIsOneTerms, new TermsView.TermsClickListener() {
                    @Override
                    public void onChecked(boolean isChecked) {
                        Log.i(TAG, "[Mlt Checked] isChecked = " + isChecked);
                        mAgreeAllCkbox.setChecked(isAgreeAll());
                    }
                });
            } else {
                mltView.setVisibility(View.GONE);
            }
        }
    }

    private void setMyPlaceView() {
        if (!mIsOneTerms) {
            ViewGroup my_place_all = findViewById(R.id.view_my_place_all);
            ViewGroup my_place_1 = findViewById(R.id.view_my_place_1);
            ViewGroup my_place_2 = findViewById(R.id.view_my_place_2);

            if (mIsMyPlace) {
                mMyPlaceView1 = new OptionalView(TermsView.VIEW_MY_PLACE_1, my_place_1, this, mIsOneTerms, new TermsView.TermsClickListener() {
                    @Override
                    public void onChecked(boolean isChecked) {
                        Log.i(TAG, "[My Place 1] isChecked = " + isChecked);
                        mAgreeAllCkbox.setChecked(isAgreeAll());
                    }
                });

                mMyPlaceView2 = new OptionalView(TermsView.VIEW_MY_PLACE_2, my_place_2, this, mIsOneTerms, new TermsView.TermsClickListener() {
                    @Override
                    public void onChecked(boolean isChecked) {
                        Log.i(TAG, "[My Place 2] isChecked = " + isChecked);
                        mAgreeAllCkbox.setChecked(isAgreeAll());
                    }
                });
            } else {
                my_place_all.setVisibility(View.GONE);
            }
        }
    }

    private void setGtpView() {
        if (!mIsOneTerms) {
            ViewGroup gtpView = findViewById(R.id.view_gtp);

            if (mIsGtp) {
                // Unlike the other terms, a change here turns the GTP service on or off at once
                // through setGtpService, and it touches neither agree-all nor the Next button.
                mGtpView = new GtpView(gtpView, this, new GtpView.TermsClickListener() {
                    @Override
                    public void onChecked(boolean isChecked) {
                        Log.i(TAG, "[Gtp checked] isChecked = " + isChecked);
                        if (isChecked) {
                            mGtpUtil.setGtpService(TermsActivity.this, true);
                        } else {
                            mGtpUtil.setGtpService(TermsActivity.this, false);
                        }
                    }
                });
            } else {
                gtpView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restores saved agreements into the shown views only; the flag checks keep the code away from
     * views that were never created.
     */
    private void initCheckBox() {
        mEulaView.setCheckBox(sIsEulaAgree);

        if (mIsPrivacyPolicy) {
            mPPView1.setCheckBox(sIsPPAgree1);
            mPPView2.setCheckBox(sIsPPAgree2);
        }

        if (mIsCup) {
            mCupView.setCheckBox(sIsCupAgree);
        }

        if (mIsFota) {
            mFotaView.setCheckBox(sIsFotaAgree);
        }

        if (mIsActivityLogs) {
            mActivityLogsView.setCheckBox(sIsActivityLogsAgree);
        }

        if (mIsMlt) {
            mMltView.setCheckBox(sIsMltAgree);
        }

        if (mIsMyPlace) {
            mMyPlaceView1.setCheckBox(sIsMyPlaceAgree1);
            mMyPlaceView2.setCheckBox(sIsMyPlaceAgree2);
        }

        if (mIsGtp) {
            mGtpView.setCheckBox(sIsGtpAgree);
        }

        // The agree-all box starts from the combined state of the terms; tapping the row flips the
        // box's current value and pushes it to every term.
        if (!mIsOneTerms) {
            mAgreeAllCkbox.setChecked(isAgreeAll());
            mAgreeAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "[Agree All] Before touch event, isChecked : "
                            + mAgreeAllCkbox.isChecked());
                    boolean isChecked = !mAgreeAllCkbox.isChecked();

                    setAgreeAllCheckBox(isChecked);
                    setButton();
                }
            });
        }
    }

    /**
     * Returns true only when every term in this list that is shown is checked, required or
     * optional. For example, with the EULA and FOTA checked but My Place part 2 unchecked, it
     * returns false.
     */
    private boolean isAgreeAll() {
        boolean isAgreeAll = true;

        if (!mEulaView.isChecked()) {
            isAgreeAll = false;
        }

        if (mIsPrivacyPolicy) {
            if (!mPPView1.isChecked() || !mPPView2.isChecked()) {
                isAgreeAll = false;
            }
        }

        if (mIsCup) {
            if (!mCupView.isChecked()) {
                isAgreeAll = false;
            }
        }

        if (mIsFota) {
            if (!mFotaView.isChecked()) {
                isAgreeAll = false;
            }
        }

        if (mIsActivityLogs) {
            if (!mActivityLogsView.isChecked()) {
                isAgreeAll = false;
            }
        }

        if (mIsMlt) {
            if (!mMltView.isChecked()) {
                isAgreeAll = false;
            }
        }

        if (mIsMyPlace) {
            if (!mMyPlaceView1.isChecked() || !mMyPlaceView2.isChecked()) {
                isAgreeAll = false;
            }
        }

        Log.i(TAG, "[isAgreeAll] isAgreeAll = " + isAgreeAll);
        return isAgreeAll;
    }

    /**
     * Forces one value onto the agree-all box and each listed term that is shown; it does nothing
     * in one-term mode, where mAgreeAllCkbox is null.
     */
    private void setAgreeAllCheckBox(boolean isChecked) {
        if (!mIsOneTerms) {
            mAgreeAllCkbox.setChecked(isChecked);

            mEulaView.setCheckBox(isChecked);

            if (mIsPrivacyPolicy) {
                mPPView1.setCheckBox(isChecked);
                mPPView2.setCheckBox(isChecked);
            }

            if (mIsCup) {
                mCupView.setCheckBox(isChecked);
            }

            if (mIsFota) {
                mFotaView.setCheckBox(isChecked);
            }

            if (mIsActivityLogs) {
                mActivityLogsView.setCheckBox(isChecked);
            }

            if (mIsMlt) {
                mMltView.setCheckBox(isChecked);
            }

            if (mIsMyPlace) {
                mMyPlaceView1.setCheckBox(isChecked);
                mMyPlaceView2.setCheckBox(isChecked);
            }
        }
    }

    private void setButton() {
        Log.i(TAG, "[setButton] mIsScrollable = " + mIsScrollable +
                ", mIsScrollDone = " + mIsScrollDone +
                ", mIsDoneButton = " + mIsDoneButton);

        // Example: scrollable content that has not been scrolled to the end shows More and keeps
        // it enabled; once mIsScrollDone is true, the button shows Next or Done and is enabled
        // only if isNextButtonEnabled passes. The listener is reassigned on every call so it
        // matches the label.
        if (!mIsScrollable || mIsScrollDone) {
            if (mIsDoneButton) {
                mNextButton.setText(R.string.sp_Done_NORMAL);
                mNextButton.setContentDescription(getString(R.string.sp_Done_NORMAL));
            } else {
                mNextButton.setText(R.string.wizard_next);
                mNextButton.setContentDescription(getString(R.string.wizard_next));
            }
            mNextButton.setOnClickListener(doNextClickListener);
            setNextButtonEnabled(isNextButtonEnabled());
        } else {
            mNextButton.setText(R.string.button_more);
            mNextButton.setContentDescription(getString(R.string.button_more));
            // More is always enabled so the user can page down before agreeing to anything.
            setNextButtonEnabled(true);
            mNextButton.setOnClickListener(moreButtonClickListener);
        }
    }

    private void setNextButtonEnabled(boolean enabled) {
        mNextButton.setEnabled(enabled);
    }

    private void setContent() {
        // Loads the text of each shown term after its checkbox has been restored.
        mEulaView.setContent();

        if (mIsPrivacyPolicy) {
            mPPView1.setContent();
            mPPView2.setContent();
        }

        if (mIsCup) {
            mCupView.setContent();
        }

        if (mIsFota) {
            mFotaView.setContent();
        }

        if (mIsActivityLogs) {
            mActivityLogsView.setContent();
        }

        if (mIsMlt) {
            mMltView.setContent();
        }

        if (mIsMyPlace) {
            mMyPlaceView1.setContent();
            mMyPlaceView2.setContent();
        }
    }

    private void showTranslateWarningPopup() {
        mTermsUtil.showTranslateWarningPopup(this);
    }

    /**
     * Pages down by 90% of the viewport. Example: height 1000 gives a step of 900, and with the
     * child's bottom at 2400 the taps reach 900, then 1800, then 2700, which is clamped to 2400
     * and marks scrolling done.
     */
    private View.OnClickListener moreButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int moveDistance = 0;
            int currentPosition = 0;
            int bottomPosition = 0;

            moveDistance = (int) (mScroll.getHeight() * 0.9);
            currentPosition = mScroll.getScrollY();
            bottomPosition = mScroll.getChildAt(0).getBottom();

            Log.i(TAG, "[More button clicked] currentPosition = " + currentPosition +
                        ", moveDistance = " + moveDistance +
                        ", bottomPosition = " + bottomPosition);

            if (currentPosition < bottomPosition) {
                currentPosition += moveDistance;

                if (currentPosition >= bottomPosition) {
                    currentPosition = bottomPosition;
                    mIsScrollDone = true;
                }

                mScroll.smoothScrollTo(0, currentPosition);
            } else {
                mIsScrollDone = true;
            }

            setButton();
        }
    };

    /**
     * Copies each shown term's check into its static field and passes that state, with a directory
     * and file name, to createLogFile. The EULA gets no log file, and GTP is only stored.
     */
    private void setTermsAgreement() {
        sIsEulaAgree = mEulaView.isChecked();

        if (mIsPrivacyPolicy) {
            sIsPPAgree1 = mPPView1.isChecked();
            mTermsUtil.createLogFile(
                    mPPView1.isChecked(), "/data/misc/user/0", "agree_GDPRPrivacyPolish");

            sIsPPAgree2 = mPPView2.isChecked();
            mTermsUtil.createLogFile(
                    mPPView2.isChecked(), "/data/misc/user/0", "agree_GDPRTransfer");
        }

        if (mIsCup) {
            sIsCupAgree = mCupView.isChecked();
            mTermsUtil.createLogFile(
                    mCupView.isChecked(), "/data/misc/user/0", "agree_CollectionAndUseOfPersonalInformation");
        }

        if (mIsFota) {
            sIsFotaAgree = mFotaView.isChecked();
            mTermsUtil.createLogFile(
                    mFotaView.isChecked(), "/data/misc/user/0", "agree_SoftwareUpdate");
        }

        if (mIsActivityLogs) {
            sIsActivityLogsAgree = mActivityLogsView.isChecked();
            mTermsUtil.createLogFile(
                    mActivityLogsView.isChecked(), TermsUtil.ACTIVITY_LOGS_DIR, "agree");
        }

        if (mIsMlt) {
            sIsMltAgree = mMltView.isChecked();
            mTermsUtil.createLogFile(
                    mMltView.isChecked(), TermsUtil.MLT_DIR, "agree");
        }

        if (mIsMyPlace) {
            sIsMyPlaceAgree1 = mMyPlaceView1.isChecked();
            mTermsUtil.createLogFile(
                    mMyPlaceView1.isChecked(),
                    "/data/misc/user/0", "agree_location");

            sIsMyPlaceAgree2 = mMyPlaceView2.isChecked();
            mTermsUtil.createLogFile(
                    mMyPlaceView2.isChecked(),
                    "/data/misc/user/0", "agree_location_for_myplace");
        }

        if (mIsGtp) {
            sIsGtpAgree = mGtpView.isChecked();
        }
    }

    private View.OnClickListener doNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(TAG, "Next button clicked");

            // On "SPR" the completion dialog handles saving and moving on, and this path has no
            // double-tap guard.
            if ("SPR".equalsIgnoreCase(TargetInfo.sOperator)) {
                showCompleteDialog(TermsActivity.this);
            } else {
                // Saves the agreements, then routes by priority: an AFW-provisioned "TMO" device
                // exits, otherwise CIQ, Select Home, Smart Forward and Amazon are tried in that
                // order before the default next page.
                if (!mIsNextBtnClicked) {
                    mIsNextBtnClicked = true;
                    setTermsAgreement();

                    boolean isAFWProvisioned = CommonUtil.isAFWProvisioned(TermsActivity.this);
                    Log.i(TAG, "Next button clicked : Is AFW Provisioned = " + isAFWProvisioned);

                    if (isAFWProvisioned && "TMO".equalsIgnoreCase(TargetInfo.sOperator)) {
                        goNextPage(TMOFlow.GOTO_EXIT);
                    } else if (mSupportCIQSupport) {
                        goNextPage(TMOFlow.GOTO_CIQ);
                    } else if (mSupportSelectHome) {
                        goNextPage(TMOFlow.GOTO_SELECT_HOME);
                    } else if (mSupportSmartForward) {
                        goNextPage(TermsActivity.GOTO_SMART_FORWARD);
                    } else if (mSupportAmazon) {
                        goNextPage(CommonFlow.GOTO_AMAZON);
                    } else {
                        goNextPage();
                    }

                    // The screen always closes after routing, so the flag set above never needs
                    // resetting.
                    finish();
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        Log.d(TAG, "[onBackPressed]");

        if (!isBackButtonDisable()) {
            goPreviousPage();
            finish();
        }
    }

    /**
     * Back is blocked for the "ATT" and "DCM" operators and on any AFW-provisioned device.
     */
    private boolean isBackButtonDisable() {
        boolean isBackButtonDisable = false;

        if ("ATT".equalsIgnoreCase(TargetInfo.sOperator) ||
                "DCM".equalsIgnoreCase(TargetInfo.sOperator) ||
                CommonUtil.isAFWProvisioned(this)) {
            isBackButtonDisable = true;
        }

        return isBackButtonDisable;
    }

    /**
     * The Done button saves the agreements, moves to the default next page and closes the screen;
     * cancelling only closes the dialog and leaves the screen as it was.
     */
    private void showCompleteDialog(Activity context) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.sp_msg_congratulations_NORMAL));
        dialog.setMessage(context.getString(R.string.sp_spr_exit_body1_NORMAL));
        dialog.setPositiveButton(context.getString(R.string.sp_Done_NORMAL),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i(TAG, "[showCompleteDialog] " +
                                "Sprint Setup complete dialog button clicked");
                        dialog.dismiss();
                        setTermsAgreement();

                        goNextPage();
                        finish();
                    }
                });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns false only when none of the six follow-up features is supported; the support flags
     * it sets are kept for routing.
     */
    private boolean isNextSetupExist() {
        boolean isNextSetupExist = true;

        mSupportSmartForward = CommonUtil.isSmartForwardSupported(this);
        mSupportCIQSupport = CommonUtil.isCIQSupported(this);
        mSupportSelectHome = CommonUtil.isHomeSelectSupported();
        mSupportAmazon = CommonUtil.isAmazonSupported();
        int appUpdateType = AppUpdateCenterUtil.getAppUpdateType(this);

        if (appUpdateType == AppUpdateCenterUtil.SMART_CA_APP) {
            mSupportSmartCA = true;
        }

        boolean isPhoneModeSelection = CommonUtil.isPhoneModeSelectionSupported(this);

        Log.i(TAG, "[isNextSetupExist]" +
                " mSupportSmartForward = " + mSupportSmartForward +
                ", mSupportCIQSupport = " + mSupportCIQSupport +
                ", mSupportSelectHome = " + mSupportSelectHome +
                ", mSupportAmazon = " + mSupportAmazon +
                ", mSupportSmartCA = " + mSupportSmartCA +
                ", isPhoneModeSelection = " + isPhoneModeSelection);

        if (!mSupportSmartForward &&
                !mSupportCIQSupport &&
                !mSupportSelectHome &&
                !mSupportSmartCA &&
                !mSupportAmazon &&
                !isPhoneModeSelection) {
            isNextSetupExist = false;
        }

        return isNextSetupExist;
    }

    /**
     * Only the EULA, privacy policy part 1 and CUP can disable Next; optional terms never do. For
     * example, with the CUP shown and unchecked, Next stays disabled even if the EULA is checked.
     */
    private boolean isNextButtonEnabled() {
        boolean isEnabled = true;

        if (!mEulaView.isChecked()) {
            Log.i(TAG, "[isNextButtonEnabled] Eula is not checked");
            isEnabled = false;
        }

        if (mIsPrivacyPolicy && !mPPView1.isChecked()) {
            Log.i(TAG, "[isNextButtonEnabled] Privacy Policy is not checked");
            isEnabled = false;
        }

        if (mIsCup && !mCupView.isChecked()) {
            Log.i(TAG, "[isNextButtonEnabled] CUP is not checked");
            isEnabled = false;
        }

        return isEnabled;
    }

    /**
     * The agree-all row appears when the privacy policy, CUP, activity logs or My Place is shown,
     * or when MLT is shown and isNewMLT is true; FOTA or GTP alone do not show it.
     */
    private boolean isAgreeAllView() {
        boolean isAgreeAllView = false;

        if (!mIsOneTerms) {
            if (mIsPrivacyPolicy || mIsCup || mIsActivityLogs || mIsMyPlace) {
                isAgreeAllView = true;
            } else if (mIsMlt && TermsUtil.isNewMLT()) {
                isAgreeAllView = true;
            }
        }

        return isAgreeAllView;
    }

    /**
     * Route codes passed to goNextPage from doNextClickListener.
     */
    private static final class TMOFlow {
        private static final String GOTO_EXIT = "0";
        private static final String GOTO_CIQ = "2";
        private static final String GOTO_SELECT_HOME = "3";
    }

    private static final class CommonFlow {
        private static final String GOTO_AMAZON = "2";
    }

    private static final String GOTO_SMART_FORWARD = "1";
}
