/*
 * Lets the user pick one of six Korean keyboard layouts shown as images, and writes the choice to
 * a keyboard-layout content provider. onCreate fills mBGMap with view id to drawable pairs,
 * inflates the layout and wires every image to onClick. It then queries the provider to mark the
 * layout already stored. mSelectedKeyboard holds the marked image: a tap restores the old image's
 * drawable, puts the check mark on the new one and sends an update for the Korean row. The id to
 * (layout, input mode) pairing appears in both setKoreanKeyboard and
 * setDefaultKoreanKeyboardLayout, so the two must change together.
 */
package com.android.LGSetupWizard.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.LGSetupWizard.R;

import java.util.HashMap;
import java.util.Map;

public class SelectKeyboardActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "[Setup]" + SelectKeyboardActivity.class.getSimpleName();

    private static final int NO_IMAGE_ID = -1;

    /**
     * Key and values for the layout column. The values are sent in the update ContentValues and
     * are also compared against the layout column read back from the provider.
     */
    private static final String KBD_LAYOUT = "keyboard-layout";
    private static final String KBD_LAYOUT_DANMOUM = "DANMOUM";
    private static final String KBD_LAYOUT_PHONEPAD = "PHONEPAD";
    private static final String KBD_LAYOUT_QWERTY = "QWERTY";
    /**
     * Key and values for the input mode column, used the same way as the layout constants above.
     */
    private static final String KBD_INPUT_MODE = "input-mode";
    private static final String KBD_INPUT_MODE_DANMOUM = "HANGUL_DANMOUM";
    private static final String KBD_INPUT_MODE_NARATGUL = "NARATGUL";
    private static final String KBD_INPUT_MODE_CHUNJIIN = "CHUNJIIN";
    private static final String KBD_INPUT_MODE_CHUNJIIN_SS = "CHUNJIIN_SS";
    private static final String KBD_INPUT_MODE_HANGUL_SKY2 = "HANGUL_SKY2";

    /**
     * The image currently showing the check mark. It is null until a tap or a stored layout has
     * matched an image.
     */
    private ImageView mSelectedKeyboard = null;
    /**
     * Every id wired in setView needs an entry here, because the looked-up Integer is unboxed when
     * passed to setImageResource and setBackgroundResource.
     */
    Map<Integer, Integer> mBGMap = new HashMap<>();
    /**
     * Column order matters: indexes 0, 1 and 2 are read as language, layout and input mode in
     * setDefaultKoreanKeyboardLayout.
     */
    private static final String[] PROJECTION_KEYPAD_LAYOUT_STATUS = new String[]{"language", "layout", "inputmode"};

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Log.i(TAG, "[onCreate]");
        // setData must run before the stored layout is marked, because marking reads mBGMap.
        // setScreen must run before setView and the marking, because both call findViewById on the
        // inflated layout.
        setData();
        setScreen();
        setView();
        setDefaultKoreanKeyboardLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBGMap.clear();
    }

    @Override
    public void onClick(View view) {
        // Replaces the check mark on the previously marked image with that image's own drawable
        // from mBGMap.
        if (mSelectedKeyboard != null) {
            mSelectedKeyboard.setImageResource(mBGMap.get(mSelectedKeyboard.getId()));
        }

        // Only the six images registered in setView use this listener, so the cast holds.
        ImageView imgView = (ImageView) view;
        imgView.setBackgroundResource(mBGMap.get(imgView.getId()));
        imgView.setImageResource(R.drawable.img_startupwizard_select_keybard_check);
        mSelectedKeyboard = imgView;
        // The provider is updated on every tap, including a repeat tap on the image that is
        // already marked.
        setKoreanKeyboard(imgView);
    }

    private void setData() {
        mBGMap.put(R.id.keyboard_img_qwerty, R.drawable.img_startupwizard_select_keybard_01);
        mBGMap.put(R.id.keyboard_img_danmoum, R.drawable.img_startupwizard_select_keybard_02);
        mBGMap.put(R.id.keyboard_img_naragul, R.drawable.img_startupwizard_select_keybard_03);
        mBGMap.put(R.id.keyboard_img_chunjiin, R.drawable.img_startupwizard_select_keybard_04);
        mBGMap.put(R.id.keyboard_img_chunjiinpro, R.drawable.img_startupwizard_select_keybard_05);
        mBGMap.put(R.id.keyboard_img_vega, R.drawable.img_startupwizard_select_keybard_06);
    }

    private void setScreen() {
        setContentView(R.layout.activity_select_keyboard);
    }

    private void setView() {
        ImageView qwertyView = findViewById(R.id.keyboard_img_qwerty);
        qwertyView.setOnClickListener(this);

        ImageView danmoumView = findViewById(R.id.keyboard_img_danmoum);
        danmoumView.setOnClickListener(this);

        ImageView naragulView = findViewById(R.id.keyboard_img_naragul);
        naragulView.setOnClickListener(this);

        ImageView chunjiinView = findViewById(R.id.keyboard_img_chunjiin);
        chunjiinView.setOnClickListener(this);

        ImageView chunjiinProView = findViewById(R.id.keyboard_img_chunjiinpro);
        chunjiinProView.setOnClickListener(this);

        ImageView vegaView = findViewById(R.id.keyboard_img_vega);
        vegaView.setOnClickListener(this);
    }

    /**
     * Maps the tapped image id to a layout and input mode pair and updates the row selected by the
     * Korean argument. QWERTY sends an empty input mode. An id outside the six falls to default
     * and sends empty strings for both keys.
     */
    private void setKoreanKeyboard(ImageView imgView) {
        ContentValues value = new ContentValues();
        // Both start empty, so every branch, including default, still puts a non-null string.
        String kbdLayout = "";
        String inputMode = "";

        switch (imgView.getId()) {
            case R.id.keyboard_img_qwerty:
                kbdLayout = KBD_LAYOUT_QWERTY;
                break;

            case R.id.keyboard_img_danmoum:
                kbdLayout = KBD_LAYOUT_DANMOUM;
                inputMode = KBD_INPUT_MODE_DANMOUM;
                break;

            case R.id.keyboard_img_naragul:
                kbdLayout = KBD_LAYOUT_PHONEPAD;
                inputMode = KBD_INPUT_MODE_NARATGUL;
                break;

            case R.id.keyboard_img_chunjiin:
                kbdLayout = KBD_LAYOUT_PHONEPAD;
                inputMode = KBD_INPUT_MODE_CHUNJIIN_SS;
                break;

            case R.id.keyboard_img_chunjiinpro:
                kbdLayout = KBD_LAYOUT_PHONEPAD;
                inputMode = KBD_INPUT_MODE_CHUNJIIN;
                break;

            case R.id.keyboard_img_vega:
                kbdLayout = KBD_LAYOUT_PHONEPAD;
                inputMode = KBD_INPUT_MODE_HANGUL_SKY2;
                break;

            default:
                break;
        }

        value.put(KBD_LAYOUT, kbdLayout);
        value.put(KBD_INPUT_MODE, inputMode);

        ContentResolver resolver = getContentResolver();
        Uri uriKeyboardLayout = Uri.parse("content://com.lge.ime.option.layout/update");
        // Passes "Language" as the selection with one argument; how the two combine is up to the
        // provider. The returned row count is not read.
        resolver.update(uriKeyboardLayout, value, "Language", new String[]{"Korean"});
    }

    /**
     * Reads the current Korean layout and marks its image. NO_IMAGE_ID (-1) means no image
     * matched and nothing is marked.
     */
    private void setDefaultKoreanKeyboardLayout() {
        int kbdImgResID = NO_IMAGE_ID;
        String language = null;
        String layout = null;
        String inputmode = null;
        Uri uri = Uri.parse("content://com.lge.ime.option.layout/korean");
        Cursor cursor = null;

        try {
            cursor = getContentResolver().query(uri, PROJECTION_KEYPAD_LAYOUT_STATUS, null, null,
                    null);
            if (null != cursor) {
                // Only the first row is read. On an empty cursor getString throws, the catch below
                // logs it, and kbdImgResID stays NO_IMAGE_ID.
                cursor.moveToFirst();
                language = cursor.getString(cursor.getColumnIndex(PROJECTION_KEYPAD_LAYOUT_STATUS[0]));
                layout = cursor.getString(cursor.getColumnIndex(PROJECTION_KEYPAD_LAYOUT_STATUS[1]));
                inputmode = cursor.getString(cursor.getColumnIndex(PROJECTION_KEYPAD_LAYOUT_STATUS[2]));

                Log.d(TAG, "language : " + language + " ,layout : " + layout + ", inputmode : "
                        + inputmode);
                // A null layout or input mode throws here and ends in the catch with nothing
                // marked. Example: layout PHONEPAD with input mode CHUNJIIN marks
                // keyboard_img_chunjiinpro, and CHUNJIIN_SS marks keyboard_img_chunjiin, matching
                // setKoreanKeyboard. DANMOUM is matched on layout alone.
                if (layout.equals(KBD_LAYOUT_QWERTY)) {
                    Log.d(TAG, "kbdImgResID = KBD_LAYOUT_QWERTY");
                    kbdImgResID = R.id.keyboard_img_qwerty;
                } else if (layout.equals(KBD_LAYOUT_DANMOUM)) {
                    Log.d(TAG, "kbdImgResID = KBD_LAYOUT_DANMOUM");
                    kbdImgResID = R.id.keyboard_img_danmoum;
                } else if (layout.equals(KBD_LAYOUT_PHONEPAD)) {
                    if (inputmode.equals(KBD_INPUT_MODE_NARATGUL)) {
                        Log.d(TAG, "kbdImgResID = KBD_INPUT_MODE_NARATGUL");
                        kbdImgResID = R.id.keyboard_img_naragul;
                    } else if (inputmode.equals(KBD_INPUT_MODE_CHUNJIIN)) {
                        Log.d(TAG, "kbdImgResID = KBD_INPUT_MODE_CHUNJIIN");
                        kbdImgResID = R.id.keyboard_img_chunjiinpro;
                    } else if (inputmode.equals(KBD_INPUT_MODE_CHUNJIIN_SS)) {
                        Log.d(TAG, "kbdImgResID = KBD_INPUT_MODE_CHUNJIIN_SS");
                        kbdImgResID = R.id.keyboard_img_chunjiin;
                    } else if (inputmode.equals(KBD_INPUT_MODE_HANGUL_SKY2)) {
                        Log.d(TAG, "kbdImgResID = KBD_INPUT_MODE_HANGUL_SKY2");
                        kbdImgResID = R.id.keyboard_img_vega;
                    } else if (inputmode.equals("")) {
                        Log.d(TAG, "not selected");
                    }
                } else {
                    Log.d(TAG, "not selected keyboard");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getSelectedKeyboardLayoutPos Exception" + e.getStackTrace());
        } finally {
            // Closing in finally releases the cursor on both the normal path and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Marks the image the same way onClick does, but without the provider update, so the
        // stored value is not rewritten on launch.
        if (kbdImgResID != NO_IMAGE_ID) {
            ImageView imgView = findViewById(kbdImgResID);
            imgView.setBackgroundResource(mBGMap.get(kbdImgResID));
            imgView.setImageResource(R.drawable.img_startupwizard_select_keybard_check);
            mSelectedKeyboard = imgView;
        }
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "Back button clicked");
        // Finishes directly without calling super.onBackPressed().
        finish();
    }
}
