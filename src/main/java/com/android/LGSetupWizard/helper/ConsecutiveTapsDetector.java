/*
 * Counts taps that land close together and, once six in a row fall inside a square around the
 * first one, calls the listener's onStart to begin QR provisioning. onTouchEvent drives
 * everything: it anchors the square on the first tap, restarts the count whenever a tap falls
 * outside it, and shows a countdown toast for the last few taps. After the listener fires, later
 * events are ignored for the life of the object.
 */
package com.android.LGSetupWizard.helper;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.android.LGSetupWizard.R;
import com.android.LGSetupWizard.util.TargetInfo;

public class ConsecutiveTapsDetector {
    private static final String TAG = "[Setup]" + ConsecutiveTapsDetector.class.getSimpleName();
    private static final boolean ENABLE_LOG = "userdebug".equals(Build.TYPE)
        || "eng".equals(Build.TYPE);

    private float mTouchXValue;
    private float mTouchYValue;

    private int mConsecutiveCnt;

    private Context mContext;
    private Rect mRect;
    private Toast mToast;

    /**
     * Half the side of the accepted square, read from a dimension resource and truncated to whole
     * pixels.
     */
    private int mTouchThreshold;

    private boolean mIsQRTouchDone = false;

    private static final String QR_PROVISIONING_GOOGLESUW =
            "com.android.LGSetupWizard.CALL_QR_PROVISIONING_GOOGLESUW";

    private static final int QR_PROVISIONING_START_COUNT = 6;

    protected QRProvisioningListener mListener;

    public interface QRProvisioningListener {
        public void onStart();
    }

    public ConsecutiveTapsDetector(Context context, QRProvisioningListener listener) {
        mContext = context;
        mToast = Toast.makeText(mContext,
                mContext.getString(R.string.sp_qr_provisioning_tap_guide, mConsecutiveCnt),
                Toast.LENGTH_SHORT);
        mTouchThreshold = (int)mContext.getResources().getDimension(R.dimen.qr_code_touch_threshold);
        mListener = listener;
        Log.i(TAG, "[QR Code Provisioning] mTouchThreshold = " + mTouchThreshold);
    }

    public void onTouchEvent(MotionEvent ev) {
        // Every call counts as one tap whatever its action type, so the count reflects the events
        // the caller passes in.
        if (TargetInfo.isChinaModel() || mIsQRTouchDone) {
            return;
        }
        if (ENABLE_LOG)
            Log.i(TAG, "Xtouch value : " + ev.getX() + " Ytouch value : " + ev.getY());
        if (mConsecutiveCnt == 0) {
            initTouchValues(ev);
        }
        // A tap outside the area around the first tap restarts the count there
        if (!calculateIsValidTouch(ev)) {
            resetCount();
            initTouchValues(ev);
        }
        mConsecutiveCnt++;
        // Remaining taps are 6 minus the count; the toast shows only for 3, 2 or 1 remaining
        // (counts 3 to 5), so the first two taps give no feedback and the sixth fires the listener
        // instead.
        if (QR_PROVISIONING_START_COUNT - mConsecutiveCnt < 4
                && QR_PROVISIONING_START_COUNT - mConsecutiveCnt > 0) {
            mToast.setText(mContext.getString(R.string.sp_qr_provisioning_tap_guide,
                    QR_PROVISIONING_START_COUNT - mConsecutiveCnt));
            mToast.show();
        } else if (mConsecutiveCnt >= QR_PROVISIONING_START_COUNT) {
            resetCount();
            mListener.onStart();
            // Set after onStart so later events cannot trigger it again; resetCount does not clear
            // it.
            mIsQRTouchDone = true;
        }
    }

    private void initTouchValues(MotionEvent ev) {
        mTouchXValue = ev.getX();
        mTouchYValue = ev.getY();
        makeTouchRect((int)mTouchXValue, (int)mTouchYValue);
    }

    private void makeTouchRect(int touchXValue, int touchYValue) {
        mRect = new Rect(
                touchXValue - mTouchThreshold,
                touchYValue - mTouchThreshold,
                touchXValue + mTouchThreshold, touchYValue + mTouchThreshold);
        if (ENABLE_LOG)
            Log.i(TAG, "Rect leftX : " + mRect.left + " topY : " + mRect.top);
    }

    private boolean calculateIsValidTouch(MotionEvent ev) {
        // Rect.contains excludes the right and bottom edges, so a tap exactly the threshold right
        // of or below the anchor restarts the count.
        return mRect.contains((int)ev.getX(), (int)ev.getY());
    }

    public void resetCount() {
        Log.i(TAG, "resetCount");
        mConsecutiveCnt = 0;
    }
}
