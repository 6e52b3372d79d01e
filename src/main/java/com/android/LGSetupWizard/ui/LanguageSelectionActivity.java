/*
 * Shows the first setup screen, with a collapsible language list, a next button, and entries for
 * vision accessibility, emergency calls and the EULA, then sends the user to the next setup page.
 * onCreate either exits at once on the skip action or builds, in a fixed order, the views, the
 * list adapter and the tap and key detectors. onResume may leave immediately once
 * CommonUtil.isAFWProvisioned reports true; otherwise it refreshes the locale data and resets both
 * detectors. doNextButtonOperation picks a GOTO_ code by a fixed priority and hands it to the
 * inherited goNextPage before finishing. Picking a language calls LocalePickerEx.updateLocale and
 * updates the label and the list.
 */
package com.android.LGSetupWizard.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.adapter.LanguageAdapter;
import com.android.LGSetupWizard.data.SetupConstant;
import com.android.LGSetupWizard.data.SetupPOAData;
import com.android.LGSetupWizard.helper.ConsecutiveTapsDetector;
import com.android.LGSetupWizard.helper.GoogleRoundSearchWidgetHelper;
import com.android.LGSetupWizard.helper.HWKeyDetector;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.SettingUtil;
import com.android.LGSetupWizard.util.TargetInfo;
import com.lge.app.LocalePickerEx;

import java.util.Locale;

public class LanguageSelectionActivity extends BaseActivity {
    private static final String TAG = "[Setup]" + LanguageSelectionActivity.class.getSimpleName();
    private static final String ACTION_SKIP_VZW_PRE_SETUP = "com.android.LGSetupWizard.SKIP_VZW_PRE_SETUP";
    /**
     * Route codes passed as strings to goNextPage; each routing branch picks exactly one of them
     * and the screen then finishes.
     */
    private static final String GOTO_ACTIVATION = "0";
    private static final String GOTO_GOOGLE_SUW = "1";
    private static final String GOTO_BB_PORTAL_DESCRIPTION = "2";
    private static final String GOTO_WIFI_SETTINGS = "3";
    private static final String GOTO_POA_RESTRICTED_BY_BUSINESS = "4";
    private static final String GOTO_POA_AUTHENTICATION_NEEDED = "5";
    private static final String GOTO_POA_LOST_OR_STOLEN = "6";
    private static final String GOTO_POA_ACTIVATION = "7";
    private static final String GOTO_QR_CODE_PROVISIONING = "8";
    private static final String GOTO_EXIT = "9";
    private static final String GOTO_NFC_PROVISIONING_FINISHED = "10";
    /**
     * goToPoaScreen compares these with SetupPOAData.getPOAErrorCode() by exact string equality,
     * so the leading zeros are part of each code.
     */
    private static final String POA_ERROR_CODE_RESTRICTED = "00006";
    private static final String POA_ERROR_CODE_AUTHENTICATION = "00005";
    private static final String POA_ERROR_CODE_LOST = "00009";
    /**
     * Together these build an explicit intent to the vision accessibility settings screen.
     */
    private static final String VISION_SETTING_ACTION = "com.lge.accessibility.ACCESSIBILITY_VISION_SETTINGS";
    private static final String VISION_SETTING_PACKAGE = "com.android.settingsaccessibility";
    private static final String VISION_SETTING_CLASS = "com.android.settingsaccessibility.SettingsAccessibilityActivity";
    /**
     * Request code for the EULA screen; onActivityResult acts only on this code, and only when the
     * result is RESULT_OK.
     */
    private static final int EULA_REQ_CODE = 100;

    private GoogleRoundSearchWidgetHelper mSearchWidgetHelper;
    private ListView mListView;
    private ScrollView mScroll;
    private Button mButtonEmergencyCall;
    private Button mVisionSettingButton;
    private ImageButton mWelcomeNextButton;
    private LanguageAdapter mAdapter;
    private SetupPOAData mPoaData;
    private TextView mTextEulaLink;
    private TextView mCurrentLanguageText;
    private RelativeLayout mLanguageSelector;
    /**
     * Set on the first next-button tap and never cleared here, so repeated taps before finish()
     * run the routing only once.
     */
    private boolean mIsNextBtnClicked = false;
    /**
     * Recomputed on every onResume and read only there.
     */
    private boolean mIsAFWProvisioned = false;
    private HWKeyDetector mHWKeyDetector;
    private ConsecutiveTapsDetector mConsecutiveTapsDetector;
    private ConsecutiveTapsDetector.QRProvisioningListener mQRCodeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "[onCreate]");

        // mReceivedAction is inherited; on the skip action no views are built and the screen goes
        // straight to the exit route.
        if (ACTION_SKIP_VZW_PRE_SETUP.equals(mReceivedAction)) {
            // If post provisioning process starts, finish pre provisioning
            // processes
            Log.i(TAG, "[onCreate] Post Provisioning process");
            goNextPage(GOTO_EXIT);
            finish();
        } else {
            // Order matters: initData creates the detectors that onResume resets, setScreen
            // inflates the layout and finds mListView and mCurrentLanguageText, and only then can
            // setAdapter and setCurrentLanguage use those views.
            setStatusBar();
            hideNavigationBar();
            initData();
            setScreen();
            setAdapter();
            setCurrentLanguage();

            CommonUtil.sendDoProvisionIntent(this);

            // Stop the boot animation
            CommonUtil.stopBootAnimation();

            bindGoogleRoundSearchWidget();
        }
    }

    @SuppressWarnings("deprecation")
    private void setStatusBar() {
        // Lets content draw under the status bar with stable insets and asks for dark status bar
        // icons.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    private void initData() {
        mPoaData = SetupPOAData.getInstance();

        // Runs when ConsecutiveTapsDetector sees its tap pattern; dispatchTouchEvent feeds it taps
        // only while the language list is hidden.
        mQRCodeListener = new ConsecutiveTapsDetector.QRProvisioningListener() {
            @Override
            public void onStart() {
                // Go to QR Code Provisioning
                Log.i(TAG, "[mQRCodeListener] Go to QR Code Provisioning page");
                goNextPage(GOTO_QR_CODE_PROVISIONING);
                finish();
            }
        };

        mConsecutiveTapsDetector = new ConsecutiveTapsDetector(this, mQRCodeListener);
        mHWKeyDetector = new HWKeyDetector(this);

        // setNFCEnable gets 43 only on an encrypted device; a null state or any other state leaves
        // NFC untouched here.
        String cryptoState = CommonUtil.getDeviceEncryptState();
        if (null != cryptoState && "encrypted".equals(cryptoState)) {
            SettingUtil.setNFCEnable(this, 43);
        }
    }

    private void setScreen() {
        hideActionBar();
        setContentView(R.layout.activity_welcome_vzw);
        initView();
        setButton();
    }

    private void initView() {
        mListView = findViewById(R.id.listView);

        mCurrentLanguageText = findViewById(R.id.current_language);
        mLanguageSelector = findViewById(R.id.language_selector);
        mLanguageSelector.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.i(TAG, "[Language Selector Clicked] View Visibility = " + mListView.getVisibility());
                CommonUtil.notifyUserFirstTouch(LanguageSelectionActivity.this);
                ImageView arrowImg = findViewById(R.id.spinner_arrow);
                // Toggles the dropdown: the list and arrow switch between shown with the up arrow
                // and hidden with the down arrow, and each click also resets the selection to the
                // first item after any header.
                if (mListView.getVisibility() == View.GONE) {
                    mListView.setVisibility(View.VISIBLE);
                    arrowImg.setImageResource(R.drawable.ic_setupwizard_welcome_arrow_up_tint);
                } else {
                    mListView.setVisibility(View.GONE);
                    arrowImg.setImageResource(R.drawable.ic_setupwizard_welcome_arrow_down_tint);
                }
                mListView.setSelectionAfterHeaderView();

                // mAdapter is null for a second user, because setAdapter skips creating it.
                if (null != mAdapter) {
                    // Refresh language data
                    mAdapter.setLanguageData();
                }
            }
        });


        mScroll = findViewById(R.id.eula_guide_scroll);
        // The real height is known only after layout; the listener removes itself first, so the
        // cap is applied once and not on every later layout pass.
        mScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Now that the layout is complete, the scroll height can be checked
                mScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int scrollHeight = mScroll.getHeight();
                int scrollMaxHeight = getResources().getDimensionPixelSize(R.dimen.vzw_welcome_eula_guide_scroll_height);

                Log.i(TAG, "[onGlobalLayout] scroll Height = " + scrollHeight + ", scroll Max Height = " + scrollMaxHeight);

                // Caps the EULA guide at the dimension value. For example, a measured 900 px
                // against a 600 px limit becomes 600 px, while 400 px is left as it is.
                if (scrollHeight > scrollMaxHeight) {
                    mScroll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            scrollMaxHeight));
                }
            }
        });
    }

    private void setButton() {
        Log.i(TAG, "[setButton]");

        setNextButton();
        setVisionSettingButton();
        setEmergencyCallButton();
        setEulaTextLink();
    }

    private void setNextButton() {
        Log.i(TAG, "[setNextButton]");

        mWelcomeNextButton = findViewById(R.id.next_button);
        // In right-to-left layouts the forward arrow is replaced by the untinted image from
        // CommonUtil.getRTLImage.
        if (CommonUtil.isRTLMode(this)) {
            ImageView arrowImg = findViewById(R.id.next_arrow_img);
            Drawable rtlImage = CommonUtil.getRTLImage(this, R.drawable.btn_setupwizard_next_arrow, CommonUtil.NO_TINT_EFFECT);
            arrowImg.setImageDrawable(rtlImage);
        }

        View.OnClickListener nextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button handler here calls notifyUserFirstTouch before doing its own action.
                if (!mIsNextBtnClicked) {
                    mIsNextBtnClicked = true;
                    CommonUtil.notifyUserFirstTouch(LanguageSelectionActivity.this);
                    doNextButtonOperation();
                }
            }
        };
        mWelcomeNextButton.setOnClickListener(nextClickListener);
    }

    private void setVisionSettingButton() {
        Log.i(TAG, "[setVisionSettingButton]");

        mVisionSettingButton = findViewById(R.id.accessibility_button);
        mVisionSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Vision Setting button clicked");
                CommonUtil.notifyUserFirstTouch(LanguageSelectionActivity.this);
                Intent intent = new Intent();
                intent.setAction(VISION_SETTING_ACTION);
                intent.setClassName(VISION_SETTING_PACKAGE, VISION_SETTING_CLASS);
                startActivity(intent);
            }
        });
    }

    private void setEmergencyCallButton() {
        Log.i(TAG, "[setEmergencyCallButton]");

        mButtonEmergencyCall = findViewById(R.id.emergency_call_button);
        // When emergency calls are unsupported the button is hidden and gets no listener.
        if (!CommonUtil.isEmergencyCallSupported(this)) {
            mButtonEmergencyCall.setVisibility(View.GONE);
        } else {
            // Marks the button as selected, so selector drawables or marquee text can use their
            // selected state.
            mButtonEmergencyCall.setSelected(true);
            mButtonEmergencyCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtil.notifyUserFirstTouch(LanguageSelectionActivity.this);
                    doEmergencyCallClicked();
                }

                private void doEmergencyCallClicked() {
                    // Explicit intent to the phone app's emergency dialer, using its DIAL action.
                    Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
                    intent.setClassName("com.android.phone", "com.android.phone.EmergencyDialer");
                    startActivity(intent);
                }
            });
        }
    }

    private void setEulaTextLink() {
        Log.i(TAG, "[setEulaTextLink]");

        mTextEulaLink = findViewById(R.id.eula_links_text);
        // The label is wrapped in u tags and passed through Html.fromHtml, so it shows underlined
        // like a link.
        mTextEulaLink.setText(Html.fromHtml("<u>" + getResources().getText(R.string.lpd_unused_button2) + "</u>"));
        mTextEulaLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.notifyUserFirstTouch(LanguageSelectionActivity.this);
                doEulaLinkClicked();
            }

            private void doEulaLinkClicked() {
                Intent intent = new Intent("com.android.LGSetupWizard.EULA");
                // Started for a result, so that accepting on the EULA screen continues setup
                // through onActivityResult.
                startActivityForResult(intent, EULA_REQ_CODE);
            }
        });
    }

    private void setAdapter() {
        // A second user gets no adapter and no item listener. mAdapter then stays null, and each
        // later use of it is null-checked.
        if (!SettingUtil.isSecondUser()) {
            mAdapter = new LanguageAdapter(this);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(mLanguageClickListener);
        }
    }

    private void setCurrentLanguage() {
        // The label shows Locale.getDisplayName in the default locale, for example "English
        // (United States)".
        Configuration conf = getResources().getConfiguration();
        String language = conf.locale.getDisplayName();

        mCurrentLanguageText.setText(language);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "[onResume]");
        super.onResume();

        // Checked on every resume, not only at create, so coming back here after provisioning also
        // leaves through the NFC-finished route.
        mIsAFWProvisioned = CommonUtil.isAFWProvisioned(this);
        if (mIsAFWProvisioned) {
            Log.i(TAG, "[onResume] AFW Provisioned");
            goNextPage(GOTO_NFC_PROVISIONING_FINISHED);
            finish();
        } else {
            hideNavigationBar();
            SettingUtil.setNFCEnable(this, 33);

            boolean isTalkbackAvailable = CommonUtil.isTalkbackServiceEnabled(this);
            // Acts only when TalkBack is on and the adapter reports that the current language is
            // not a talkback language. Before the switch to en_US, the locale is marked user-set,
            // the same way a manual pick does it.
            if (isTalkbackAvailable && null != mAdapter && !mAdapter.isTalkbackLanguage()) {
                SettingUtil.setUserSetLocale(this, 1);

                // Talkback does not support the current language, so change language to English
                Locale locale = new Locale("en", "US");

                LocalePickerEx.updateLocale(locale);
                mCurrentLanguageText.setText(locale.getDisplayName());
            }

            // Reloads and redraws the list so it reflects any locale change made while this screen
            // was in the background.
            if (null != mAdapter) {
                // Refresh language data
                mAdapter.setLanguageData();
                mAdapter.notifyDataSetChanged();
            }

            CommonUtil.setConeUI(this, true);
            keepScreenOn();

            // Reset tap count and HW key down count
            mConsecutiveTapsDetector.resetCount();
            mHWKeyDetector.resetKeyDownCnt();
        }
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "[onPause]");

        super.onPause();

        // Reverses the setConeUI(true) from onResume, and passes 31 to setNFCEnable where onResume
        // passed 33.
        CommonUtil.setConeUI(this,false);
        SettingUtil.setNFCEnable(this, 31);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The bar is hidden only while the window has focus; onWindowFocusChanged hides it again
        // when focus comes back.
        if(hasWindowFocus()){
            Log.i(TAG, "[onConfigurationChanged]");
            hideNavigationBar();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isHandled;

        // Back is consumed and ignored here and in onBackPressed, so the back key cannot leave
        // this first screen.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Do nothing
            isHandled = true;
        } else {
            // Volume key releases are counted by HWKeyDetector only when POA is supported; the
            // event still goes to the superclass, so normal volume handling goes on.
            if (CommonUtil.isPOASupported(this)
                    && ((KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) || (KeyEvent.KEYCODE_VOLUME_UP == keyCode))) {
                mHWKeyDetector.onKeyDown(keyCode);
            }
            isHandled = super.onKeyUp(keyCode, event);
        }

        return isHandled;
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

    private void doNextButtonOperation() {
        Log.i(TAG, "[doNextButtonOperation]");

        // Priority is: second user, then FRP, then a tablet with PCO 3 or 5, then POA with PCO 5,
        // else activation. For example, a tablet with PCO_5 goes to the portal page, while a phone
        // with PCO_5 and POA support reaches goToPoaScreen.
        if (SettingUtil.isSecondUser()) {
            goNextPage(GOTO_WIFI_SETTINGS);
        } else if (mSetupData.getFrpRequired()) {
            // Go to Google SUW
            goNextPage(GOTO_GOOGLE_SUW);
        } else if (moveToBBPortalDescPage()) {
            // Go to Broad Band portal Description page
            goNextPage(GOTO_BB_PORTAL_DESCRIPTION);
        } else if (CommonUtil.isPOASupported(this) && (mVZWSIMData.getPcoType() == SetupConstant.PCO_5)) {
            goToPoaScreen();
        } else {
            // Go to Activation Screen
            goNextPage(GOTO_ACTIVATION);
        }

        // Each branch above picks a route, so the screen always closes after this method runs.
        finish();
    }

    private boolean moveToBBPortalDescPage() {
        // True only for a tablet whose PCO type is 3 or 5.
        boolean isTablet = TargetInfo.isTablet();
        boolean isAvailablePCO = (mVZWSIMData.getPcoType() == SetupConstant.PCO_3
                || mVZWSIMData.getPcoType() == SetupConstant.PCO_5);

        return isTablet && isAvailablePCO;
    }

    private void goToPoaScreen() {
        // The restricted code wins over everything else. If the lookup succeeded and the order
        // flag is not "Y", the error code picks lost-or-stolen, authentication or plain
        // activation; if the lookup failed or the flag is "Y", POA activation follows. For
        // example, code 00009 with a successful lookup and flag "N" leads to the lost-or-stolen
        // page.
        if (POA_ERROR_CODE_RESTRICTED.equals(mPoaData.getPOAErrorCode())) {
            goNextPage(GOTO_POA_RESTRICTED_BY_BUSINESS);
        } else if (!"Y".equals(mPoaData.getPOAOrderFound()) && mPoaData.getIsPOALookupOrderSuccess()) {
            if (POA_ERROR_CODE_LOST.equals(mPoaData.getPOAErrorCode())) {
                goNextPage(GOTO_POA_LOST_OR_STOLEN);
            } else if (POA_ERROR_CODE_AUTHENTICATION.equals(mPoaData.getPOAErrorCode())) {
                goNextPage(GOTO_POA_AUTHENTICATION_NEEDED);
            } else {
                goNextPage(GOTO_ACTIVATION);
            }
        } else {
            goNextPage(GOTO_POA_ACTIVATION);
        }
    }

    private final AdapterView.OnItemClickListener mLanguageClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "[mLanguageClickListener] position = " + position);
            // The locale is marked user-set before the code checks whether the language actually
            // changes.
            SettingUtil.setUserSetLocale(LanguageSelectionActivity.this, 1);

            Configuration conf = getResources().getConfiguration();
            String currentLocale = conf.locale.toString();
            LocalePickerEx.LocaleInfo selectedLocaleInfo = mAdapter.getItem(position);

            if(null != selectedLocaleInfo) {
                String clickedLocale = selectedLocaleInfo.getLocale().toString();
                Log.d(TAG, "[mLanguageClickListener] currentLocale = " + currentLocale + ", clickedLocale = " + clickedLocale);

                // Compares Locale.toString forms without case, so en_US matches en_us. Picking the
                // current language only closes the list; a new language keeps the list open and
                // redraws it.
                if (currentLocale.equalsIgnoreCase(clickedLocale)) {
                    mListView.setVisibility(View.GONE);
                } else {
                    LocalePickerEx.updateLocale(selectedLocaleInfo.getLocale());
                    // The label uses LocaleInfo.toString here, while setCurrentLanguage uses
                    // Locale.getDisplayName.
                    String locale = selectedLocaleInfo.toString();
                    Log.i(TAG, "[mLanguageClickListener] locale text = " + locale);
                    mCurrentLanguageText.setText(locale);
                    mListView.setSelectionAfterHeaderView();
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onStop() {
        Log.i(TAG, "[onStop]");
        super.onStop();
        // keepScreenOff runs here and again in onDestroy.
        keepScreenOff();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "[onDestroy]");
        super.onDestroy();
        keepScreenOff();

        // Releases the binding only if bindGoogleRoundSearchWidget created one.
        unbindGoogleRoundSearchWidget();

        if (mAdapter != null) {
            // Stops the adapter's text-to-speech when the screen is destroyed; a second user has
            // no adapter to stop.
            mAdapter.stopTTS();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only finger-up events, while the list is hidden and the user is not a second user, reach
        // the tap detector. Every event is still passed on, so the views still get their taps.
        if (ev.getAction() == MotionEvent.ACTION_UP && !SettingUtil.isSecondUser()) {
            // Detect QR code provisioning touch input
            if (mListView.getVisibility() == View.GONE) {
                mConsecutiveTapsDetector.onTouchEvent(ev);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case EULA_REQ_CODE:
                Log.i(TAG, "[onActivityResult] Return from EULA screen");
                // Accepting the EULA runs the same routing as the next button, without checking
                // mIsNextBtnClicked.
                if (RESULT_OK == resultCode) {
                    doNextButtonOperation();
                }
                break;
        }
    }

    private void bindGoogleRoundSearchWidget() {
        // Only the exact property value "1" binds the helper. The helper gets the application
        // context, so the binding does not use this activity's context.
        String googleRoundSearchWidgetPolicy = SystemProperties.get("ro.lge.round_search_widget");
        if (googleRoundSearchWidgetPolicy.equals("1")) {
            Log.i(TAG, "[bindGoogleRoundSearchWidget] This model supports Google Round Search Widget");
            mSearchWidgetHelper = new GoogleRoundSearchWidgetHelper(getApplicationContext());
            mSearchWidgetHelper.bindService();
        }
    }

    private void unbindGoogleRoundSearchWidget() {
        String googleRoundSearchWidgetPolicy = SystemProperties.get("ro.lge.round_search_widget");
        // mSearchWidgetHelper is null when binding was skipped, so both checks are needed before
        // unbinding.
        if (googleRoundSearchWidgetPolicy.equals("1") && mSearchWidgetHelper != null) {
            mSearchWidgetHelper.unbindService();
        }
    }
}
