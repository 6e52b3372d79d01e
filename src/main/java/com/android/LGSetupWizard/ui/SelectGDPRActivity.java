/*
 * Asks the user during setup whether the device is in a GDPR country, and shows the country list
 * taken from between the message tags of system/etc/gdpr.xml. onCreate first deletes both marker
 * files under /data/misc/user/0, then builds the layout, the footer Next button, the header and
 * the two selectable rows. It then restores any earlier answer held in mSetupData. Tapping a row
 * checks its radio button, unchecks the other one and enables Next. Next stores the answer in
 * mSetupData, creates the matching empty marker file, moves to the next page and finishes the
 * activity.
 */
package com.android.LGSetupWizard.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.util.TermsUtil;
import com.android.setupwizardlib.GlifLayout;
import com.android.setupwizardlib.template.ButtonFooterMixin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SelectGDPRActivity extends BaseActivity {
    private static final String TAG = "[Setup]" + SelectGDPRActivity.class.getSimpleName();

    /**
     * Absolute paths of the two marker files; createLogFile builds the same paths from the
     * directory plus FILE_GDPR_COUNTRY or FILE_NONE_GDPR_COUNTRY.
     */
    private static final String FILE_PATH_GDPR = "/data/misc/user/0/GDPR";
    private static final String FILE_PATH_NONE_GDPR = "/data/misc/user/0/NONGDPR";

    private static final String FILE_GDPR_COUNTRY = "GDPR";
    private static final String FILE_NONE_GDPR_COUNTRY = "NONGDPR";

    /**
     * Tags that bound the country text in gdpr.xml; only the first occurrence of each tag is used.
     */
    private static final String GDPR_TAG_START = "<message>";
    private static final String GDPR_TAG_END = "</message>";

    protected TermsUtil mTermsUtil;

    private TextView mGDPRCountriesText;

    private LinearLayout mEULayout;
    private RadioButton mEuRadioBtn;

    private LinearLayout mNoneEULayout;
    private RadioButton mNoneEuRadioBtn;

    private Button mNextButton;

    /**
     * Set on the first Next tap, so further taps before finish() takes effect do not store the
     * answer or start the next page again.
     */
    private boolean mIsNextBtnClicked = false;
    private GlifLayout mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "[onCreate]");

        // Order matters here. The layout must be set before any findViewById call. The Next button
        // must exist before setSelectedItem enables it, and setView must assign the radio buttons
        // before setSelectedItem checks them. Deleting both marker files here means neither exists
        // until Next writes the chosen one.
        initData();
        deleteLogFile();

        setScreen();
        setGoogleView();
        setHeader();

        setView();
        setSelectedItem();

        setButton();
    }

    private void initData() {
        mTermsUtil = TermsUtil.getInstance();
    }

    private void setScreen() {
        setContentView(R.layout.activity_select_gdpr);
    }

    private void setGoogleView() {
        // The footer is built only once. Next starts disabled and is enabled only when a row is
        // chosen or setSelectedItem restores a choice.
        if (mRootView == null) {
            mRootView = findViewById(R.id.rootLayout);

            ButtonFooterMixin mixin = new ButtonFooterMixin(mRootView);
            mixin.addSpace();
            mNextButton = mixin.addButton(getString(R.string.wizard_next),
                    R.style.SuwGlifButton_Primary);
            mNextButton.setEnabled(false);
        }
    }

    private void setHeader() {
        mRootView.setHeaderText(R.string.sp_setupwizard_title_legal_documents);
        setTitle(R.string.sp_setupwizard_title_legal_documents);
    }

    private void setView() {
        mGDPRCountriesText = findViewById(R.id.country_list);
        mGDPRCountriesText.setText(getGDPRCountries());

        mEuRadioBtn = findViewById(R.id.radio_btn_eu);
        mEULayout = findViewById(R.id.select_eu_layout);
        // The whole row takes the click, not only the radio button, and the two buttons are kept
        // mutually exclusive by hand.
        mEULayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "[EU button] Clicked : This is GDPR country");

                mEuRadioBtn.setChecked(true);
                mNoneEuRadioBtn.setChecked(false);
                mNextButton.setEnabled(true);
            }
        });

        mNoneEuRadioBtn = findViewById(R.id.radio_btn_none_eu);
        mNoneEULayout = findViewById(R.id.select_none_eu_layout);
        mNoneEULayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "[None EU button] Clicked : This is GDPR country");

                mNoneEuRadioBtn.setChecked(true);
                mEuRadioBtn.setChecked(false);
                mNextButton.setEnabled(true);
            }
        });
    }

    /**
     * Returns the text between the tags with line breaks removed, or an empty string when the
     * computed indices are not valid for substring.
     */
    private String getGDPRCountries() {
        String content = mTermsUtil.getContent("system/etc/gdpr.xml");

        int startIndex = getStartIndexOfGDPRCountry(content, GDPR_TAG_START);
        int endIndex = getEndIndexOfGDPRCountry(content, GDPR_TAG_END);
        if (startIndex > endIndex) {
            // Swap so that the start index never exceeds the end index
            int changedIndex = startIndex;
            startIndex = endIndex;
            endIndex = changedIndex;
        }
        Log.i(TAG, "[getGDPRCountries] Origin Text = " + content);
        Log.d(TAG, "[getGDPRCountries] start index : " + startIndex + ", end index : " + endIndex);

        String result = "";
        try {
            // For content made of <message>, a newline, the text AB, a newline and </message>,
            // start is 0+9+1=10. The end tag is found at 13, so end is 12, and substring(10,12)
            // gives AB.
            result = content.substring(startIndex, endIndex)
            .replace("\n","") // Delete LF
            .replace("\r",""); // Delete CR
        } catch (StringIndexOutOfBoundsException e) {
            Log.e(TAG, "[getGDPRCountries] Exception occured = " + e.toString());
        }
        Log.i(TAG, "[getGDPRCountries] Transformed Text = " + result);
        return result;
    }

    private int getStartIndexOfGDPRCountry(String str, String tag) {
        // skip the start tag and the character following it
        int index = str.indexOf(tag) + tag.length() + 1;
        // The index is clamped to 0..length-1. If the tag is missing, indexOf gives -1, so the
        // index becomes tag.length(), which is 9 for <message>.
        return (index < 0)? 0 : (index > str.length()-1)? str.length()-1 : index;
    }

    private int getEndIndexOfGDPRCountry(String str, String tag) {
        // exclude the character just before the end tag
        int index = str.indexOf(tag) - 1;
        // A missing end tag gives -2, which is clamped to 0.
        return (index < 0)? 0 : (index > str.length()-1)? str.length()-1 : index;
    }

    private void setButton() {
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Next button clicked");

                if (!mIsNextBtnClicked) {
                    mIsNextBtnClicked = true;

                    // Next is enabled only after a row is checked, so one of these branches
                    // normally runs. With neither checked, the data and files are left unchanged
                    // but the page still advances.
                    if (mEuRadioBtn.isChecked()) {
                        mSetupData.setIsGDPRCountry(true);
                        mSetupData.setIsNoneGDPRCountry(false);

                        createLogFile(true);
                    } else if (mNoneEuRadioBtn.isChecked()) {
                        mSetupData.setIsGDPRCountry(false);
                        mSetupData.setIsNoneGDPRCountry(true);

                        createLogFile(false);
                    }
                    goNextPage();
                    finish();
                }
            }
        });
    }

    /**
     * Creates or truncates an empty file named after the answer and marks it readable by all
     * users; nothing is written to it. A failed open is logged and the method returns without
     * throwing.
     */
    private void createLogFile(boolean isGDPRCountry) {
        String fileName = isGDPRCountry? FILE_GDPR_COUNTRY : FILE_NONE_GDPR_COUNTRY;
        File file = new File("/data/misc/user/0" + File.separator +
                fileName);

        FileWriter fileWriter = null;
        BufferedWriter writer = null;

        try {
            fileWriter = new FileWriter(file.getAbsolutePath(), false);
            writer = new BufferedWriter(fileWriter);
            file.setReadable(true, false);
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "[createLogFile] Exception : " + e.toString());
        } finally {
            try {
                if (fileWriter != null) fileWriter.close();
                if (writer != null) writer.close();
            } catch (IOException e) {
                Log.e(TAG, "[createLogFile] failed agree file writing : " + e.toString());
            }
        }
    }

    /**
     * Removes whichever marker files exist; a failed delete is ignored without logging.
     */
    private void deleteLogFile() {
        File file = new File(FILE_PATH_GDPR);
        if (file.exists()) {
            if(file.delete()) {
                Log.i(TAG, "[deleteLogFile] Delete GDPR file");
            }
        }

        file = new File(FILE_PATH_NONE_GDPR);
        if (file.exists()) {
            if(file.delete()) {
                Log.i(TAG, "[deleteLogFile] Delete NonGDPR file");
            }
        }
    }

    /**
     * Restores the answer already stored in mSetupData. If neither flag is set, both buttons stay
     * unchecked and Next stays disabled.
     */
    private void setSelectedItem() {
        if (mSetupData.getIsGDPRCountry()) {
            Log.i(TAG, "[setSelectedItem] Set checkbox for GDPR country");

            mEuRadioBtn.setChecked(true);
            mNoneEuRadioBtn.setChecked(false);
            mNextButton.setEnabled(true);
        } else if (mSetupData.getIsNoneGDPRCountry()) {
            Log.i(TAG, "[setSelectedItem] Set checkbox for None GDPR country");

            mNoneEuRadioBtn.setChecked(true);
            mEuRadioBtn.setChecked(false);
            mNextButton.setEnabled(true);
        }
    }
}
