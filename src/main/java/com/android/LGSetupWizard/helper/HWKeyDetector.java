/*
 * Detects an alternating volume-key pattern that opens the POA test mode dialog. An even count
 * expects Volume Up and an odd count expects Volume Down; any other key resets the count to zero.
 */
package com.android.LGSetupWizard.helper;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.android.LGSetupWizard.util.TestUtil;

public class HWKeyDetector {
    private static final String TAG = "[Setup]" + HWKeyDetector.class.getSimpleName();

    private static final int POA_TESTMODE_LAUNCH_COUNT = 4;

    private Context mContext;

    private int mKeyDownCnt;

    public HWKeyDetector(Context context) {
        mContext = context;
    }

    public void onKeyDown(int keyCode) {
        if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            // Up, Down, Up, Down bring the count to 4; the next Up shows the dialog, resets to 0
            // and then counts itself, leaving 1. An out-of-turn Up resets to 0 without counting
            // itself, so a new sequence needs another Up.
            if (0 == mKeyDownCnt % 2) {
                if (POA_TESTMODE_LAUNCH_COUNT <= mKeyDownCnt) {
                    TestUtil.getPOATestModeDialog(mContext).show();
                    resetKeyDownCnt();
                    Log.d(TAG, "poa testmode popup is shown");
                }
                ++mKeyDownCnt;
            } else {
                resetKeyDownCnt();
            }
        } else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            if (1 == mKeyDownCnt % 2) {
                ++mKeyDownCnt;
            } else {
                resetKeyDownCnt();
            }
        } else {
            resetKeyDownCnt();
        }
    }

    public void resetKeyDownCnt() {
        mKeyDownCnt = 0;
    }
}
