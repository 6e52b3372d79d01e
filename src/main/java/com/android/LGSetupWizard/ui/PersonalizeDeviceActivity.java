/*
 * Shows a setup-wizard page where the user picks personal options: the screen mode for the notch
 * status bar, the order of the navigation touch buttons, the Korean keyboard layout and the home
 * screen, then moves on. Views and the Next button are built once in onCreate. onResume calls
 * setView to find the option rows again, re-attach their listeners and re-read every current
 * value, so the summaries show choices made in SelectKeyboardActivity or SelectHomeActivity after
 * the user returns. Status bar and button choices are written straight to system settings on tap,
 * and the highlighted images are re-derived from those settings rather than kept in fields. The
 * keyboard value comes from an input-method content provider, which is seeded with QWERTY when no
 * layout is selected.
 */
package com.android.LGSetupWizard.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.util.CommonUtil;
import com.android.LGSetupWizard.util.StatusBarUtil;
import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.template.ButtonFooterMixin;

import java.util.Locale;

public class PersonalizeDeviceActivity extends BaseActivity {
    private static final String TAG = "[Setup]" + PersonalizeDeviceActivity.class.getSimpleName();
    /**
     * Column order matters: getCurrentKeyboard reads language, layout and input mode at indexes 0,
     * 1 and 2 of this array.
     */
    private static final String[] PROJECTION_KEYPAD_LAYOUT_STATUS = {
            "language", "layout", "inputmode" };
    /**
     * Values stored in the button_combination system setting, each naming three navigation buttons
     * left to right with a trailing separator. setCheckedHomeBtn compares the stored string
     * exactly, so any other value leaves both styles unselected.
     */
    private static final String HOME_TOUCH_BUTTON_STYLE1 = "Back|Home|RecentApps|";
    private static final String HOME_TOUCH_BUTTON_STYLE2 = "RecentApps|Home|Back|";
    private static final String BUTTON_COMBINATION = "button_combination";
    private static final String KBD_INPUT_MODE_NARATGUL = "NARATGUL";
    private static final String KBD_INPUT_MODE_CHUNJIIN = "CHUNJIIN";
    private static final String KBD_INPUT_MODE_CHUNJIIN_SS = "CHUNJIIN_SS";
    private static final String KBD_INPUT_MODE_HANGUL_SKY2 = "HANGUL_SKY2";
    private static final String KBD_LAYOUT_QWERTY = "QWERTY";
    private static final String KBD_LAYOUT_PHONEPAD = "PHONEPAD";
    private static final String KBD_LAYOUT_DANMOUM = "DANMOUM";
    private static final String KBD_LAYOUT_NONE = "NONE";
    private static final String KBD_LAYOUT = "keyboard-layout";
    /**
     * Passed to goNextPage when CommonUtil.showUSIMWarning returns true, in place of the
     * no-argument call.
     */
    private static final String GOTO_USIM_WARNING = "1";

    private GlifLayout mRootView;
    private Button mNextButton;
    private LinearLayout mStatusBarLayout;
    private LinearLayout mHomeLayout;
    private LinearLayout mKeyboardLayout;
    private ImageView mStatusBarStyle1;
    private ImageView mStatusBarStyle2;
    private ImageView mHomeBtnStyle1;
    private ImageView mHomeBtnStyle2;
    private TextView mCurrentHome;
    private TextView mCurrentKeyboard;
    /**
     * Set on the first Next tap so that further taps made before finish() takes effect cannot
     * start the next page twice.
     */
    private boolean mIsNextBtnClicked = false;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Log.i(TAG,"[onCreate]");
        setScreen();
        // Must run before setButton, which dereferences the Next button created here.
        setGoogleView();
        setButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG,"[onResume]");

        // Runs on every resume, not only the first, so the home and keyboard summaries are read
        // again when the sub-screens started from their rows return.
        setView();
    }

    private void setScreen() {
        setContentView(R.layout.activity_personalize_device);
    }

    private void setGoogleView() {
        // The guard keeps the footer from gaining a second Next button if this is called again.
        if (mRootView == null) {
            mRootView = findViewById(R.id.rootLayout);
            ButtonFooterMixin buttonFooterMixin = new ButtonFooterMixin(mRootView);
            buttonFooterMixin.addSpace();
            mNextButton = buttonFooterMixin.addButton(getString(R.string.wizard_next), R.style.SuwGlifButton_Primary);
        }
    }

    private void setView() {
        setStatusBar();
        setHomeTouchButton();
        setKeyboard();
        setHome();
    }

    private void setStatusBar() {
        mStatusBarLayout = findViewById(R.id.personalize_status_bar_layout);
        // The screen mode row appears only on devices that StatusBarUtil reports as having a
        // notch; its listeners are still attached when it is hidden.
        mStatusBarLayout.setVisibility(StatusBarUtil.isSupportNotch() ? View.VISIBLE : View.GONE);
        mStatusBarStyle1 = findViewById(R.id.status_bar_style1);
        mStatusBarStyle2 = findViewById(R.id.status_bar_style2);
        // Called before the listeners are set so that the highlighted image matches the stored
        // mode on entry.
        setCheckedStatusBar();

        // full vision mode: 0 = full screen, 1 = normal
        mStatusBarStyle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Select Full Screen Mode");
                StatusBarUtil.setFullVisionMode(PersonalizeDeviceActivity.this, 0);
                // The selection is read back from the setting after writing, not set directly, so
                // both images follow the stored value.
                setCheckedStatusBar();
            }
        });
        mStatusBarStyle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Selected Normal Screen Mode");
                StatusBarUtil.setFullVisionMode(PersonalizeDeviceActivity.this, 1);
                setCheckedStatusBar();
            }
        });

    }

    private void setHomeTouchButton() {
        mHomeBtnStyle1 = findViewById(R.id.home_btn_style1);
        mHomeBtnStyle2 = findViewById(R.id.home_btn_style2);
        mHomeBtnStyle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"Selected home btn style1");
                setCurrentHomeBtn(HOME_TOUCH_BUTTON_STYLE1);
                setCheckedHomeBtn();
            }
        });
        mHomeBtnStyle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"Selected home btn style2");
                setCurrentHomeBtn(HOME_TOUCH_BUTTON_STYLE2);
                setCheckedHomeBtn();
            }
        });

        // Highlights the style that matches the current setting; if the setting is unset or holds
        // another string, neither image is selected.
        setCheckedHomeBtn();
    }

    private void setKeyboard() {
        mKeyboardLayout = findViewById(R.id.personalize_keyboard_layout);
        mCurrentKeyboard = findViewById(R.id.startup_keyboard_summary);

        Locale locale = getResources().getConfiguration().locale;

        Log.i(TAG, "Country : " + locale.getCountry() + " , Lang : " + locale.getLanguage()
                + " , Displaylang : " + locale.getDisplayLanguage());
        // The keyboard row applies only when the configured locale's country is KR; elsewhere it
        // is hidden and the provider is never queried.
        if ("KR".equals(locale.getCountry())) {
            mKeyboardLayout.setVisibility(View.VISIBLE);
            String current_keyboard = getCurrentKeyboard();
            // A null result means no Korean layout is selected, so QWERTY is written and the
            // provider is read again; if the second read is still null, the summary text is set to
            // null.
            if (current_keyboard == null) {
                setDefaultKeyboard();
                current_keyboard = getCurrentKeyboard();
            }
            mCurrentKeyboard.setText(current_keyboard);
            mKeyboardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "keyboard layout settings");
                    startActivity(new Intent(PersonalizeDeviceActivity.this,
                            SelectKeyboardActivity.class));
                }
            });
        } else {
            mKeyboardLayout.setVisibility(View.GONE);
        }
    }

    private void setHome() {
        mHomeLayout = findViewById(R.id.personalize_home_layout);
        mCurrentHome = findViewById(R.id.startup_home_summary);
        mCurrentHome.setText(getCurrentHome());
        mHomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "home layout settings");
                startActivity(new Intent(PersonalizeDeviceActivity.this,
                        SelectHomeActivity.class));
            }
        });
    }

    private void setCheckedStatusBar() {
        int mode = StatusBarUtil.getFullVisionMode(this);
        mStatusBarStyle1.setSelected(mode == 0);
        mStatusBarStyle2.setSelected(mode == 1);
    }

    private void setCheckedHomeBtn() {
        String currentKey = getCurrentHomeBtn();
        mHomeBtnStyle1.setSelected(HOME_TOUCH_BUTTON_STYLE1.equals(currentKey));
        mHomeBtnStyle2.setSelected(HOME_TOUCH_BUTTON_STYLE2.equals(currentKey));
    }

    private String getCurrentHomeBtn() {
        return Settings.System.getString(getContentResolver(), BUTTON_COMBINATION);
    }

    private void setCurrentHomeBtn(String state) {
        Settings.System.putString(getContentResolver(), BUTTON_COMBINATION, state);
    }

    /**
     * Maps the provider's layout and input mode to a display string. QWERTY and DANMOUM map by
     * layout alone, while PHONEPAD needs the input mode: for example, layout PHONEPAD with
     * inputmode CHUNJIIN_SS gives chunjiin_keyboard. It returns null for any other layout or for
     * an empty input mode, and the literal NONE when the query gives no cursor.
     */
    private String getCurrentKeyboard() {
        String currentKeyboard = KBD_LAYOUT_NONE;
        Uri keypadUri = Uri.parse("content://com.lge.ime.option.layout/korean");
        Cursor cursor = null;

        try {
            cursor = getContentResolver().query(keypadUri, PROJECTION_KEYPAD_LAYOUT_STATUS,
                    null,
                    null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                String language = cursor.getString(cursor
                        .getColumnIndex(PROJECTION_KEYPAD_LAYOUT_STATUS[0]));
                String layout = cursor.getString(cursor
                        .getColumnIndex(PROJECTION_KEYPAD_LAYOUT_STATUS[1]));
                String inputmode = cursor.getString(cursor
                        .getColumnIndex(PROJECTION_KEYPAD_LAYOUT_STATUS[2]));

                Log.i(TAG, "language : " + language + " , layout : " + layout
                        + ", inputmode : " + inputmode);

                if (layout.equals(KBD_LAYOUT_QWERTY)) {
                    Log.d(TAG, "currentKeyboard = QUERTY");
                    currentKeyboard = getString(R.string.qwerty_keyboard);
                } else if (layout.equals(KBD_LAYOUT_DANMOUM)) {
                    Log.d(TAG, "currentKeyboard = DANMOUM");
                    currentKeyboard = getString(R.string.danmoum_keyboard);
                } else if (layout.equals(KBD_LAYOUT_PHONEPAD)) {
                    if (inputmode.equals(KBD_INPUT_MODE_NARATGUL)) {
                        Log.d(TAG, "currentKeyboard = NARATGUL");
                        currentKeyboard = getString(R.string.naratgul_keyboard);
                    } else if (inputmode.equals(KBD_INPUT_MODE_CHUNJIIN)) {
                        Log.d(TAG, "currentKeyboard = CHUNJIIN");
                        currentKeyboard = getString(R.string.chunjiin_pro_keyboard);
                    } else if (inputmode.equals(KBD_INPUT_MODE_CHUNJIIN_SS)) {
                        Log.d(TAG, "currentKeyboard = CHUNJIIN_SS");
                        currentKeyboard = getString(R.string.chunjiin_keyboard);
                    } else if (inputmode.equals(KBD_INPUT_MODE_HANGUL_SKY2)) {
                        Log.d(TAG, "currentKeyboard = HANGUL_SKY2");
                        currentKeyboard = getString(R.string.HANGUL_SKY2_keyboard);
                    } else if (inputmode.equals("")) {
                        Log.d(TAG, "not selected");
                        return null;
                    }
                } else {
                    Log.d(TAG, "not selected");
                    return null;
                }
            }
        } catch (Exception e) {
            // Errors are only logged; the method then falls through and returns NONE.
            Log.e(TAG, "getKeyboardLayout Exception : " + e.getMessage());
        } finally {
            // Closing here in finally releases the cursor on the early null returns as well as on
            // the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return currentKeyboard;
    }

    /**
     * Writes QWERTY as the keyboard-layout value through the provider's update URI, with Language
     * as the selection and Korean as its argument. The row count from update is ignored, and the
     * caller reads the value back through getCurrentKeyboard.
     */
    private void setDefaultKeyboard() {
        ContentValues values = new ContentValues();
        values.put(KBD_LAYOUT, KBD_LAYOUT_QWERTY);
        ContentResolver resolver = getContentResolver();
        Uri uriKeyboardLayout = Uri.parse("content://com.lge.ime.option.layout/update");

        resolver.update(uriKeyboardLayout, values, "Language",
                new String[] { "Korean" });
    }

    private String getCurrentHome() {
        // Picks one of two app-name strings according to the app drawer flag held in mSetupData.
        return mSetupData.getAppDrawer() ? getString(R.string.application_name_for_UX4) : getString(R.string.application_name);
    }

    private void setButton() {
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Next button clicked");
                if (!mIsNextBtnClicked) {
                    mIsNextBtnClicked = true;
                    // The USIM warning check decides which next page opens; finish() then closes
                    // this page in both cases.
                    if(CommonUtil.showUSIMWarning(PersonalizeDeviceActivity.this)) {
                        goNextPage(GOTO_USIM_WARNING);
                    }else {
                        goNextPage();
                    }
                    finish();
                }
            }
        });
    }
}
