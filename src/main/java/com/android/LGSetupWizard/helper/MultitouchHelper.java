/*
 * Detects a two-finger long press. onTouchEvent takes each MotionEvent; the first event that shows
 * exactly two pointers is copied into mOriginEvent, and a delayed runnable is posted on mHandler.
 * If the delay ends with no cancelling event, the registered listener gets a fresh copy of that
 * stored event. Any event with another pointer count, a lift, a cancel, or a pointer going down
 * other than the second drops the copy and removes the pending runnable.
 */
package com.android.LGSetupWizard.helper;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

public class MultitouchHelper {
	private static final String TAG = "[Setup]" + MultitouchHelper.class.getSimpleName();
	public static final int TWO_FINGER_TOUCH = 2;

	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that creates
	 * this helper, and the long press callback runs on that thread.
	 */
	private final Handler mHandler = new Handler();
	private final int mLongPressDelay;

	private LongPressListener mLongPressListener;

	private MotionEvent mOriginEvent;
	private int mTouchFingerCount;
	private boolean mIsCanceled;

	private final Runnable mLongPressRunnable = new Runnable() {
		@Override
		public void run() {
			onLongPress();
		}
	};

	public MultitouchHelper(int delay) {
		Log.d(TAG, "[MultitouchHelper]delay : " + delay);

		mLongPressDelay = delay;
	}

	public void setListener(LongPressListener listener) {
		Log.d(TAG, "[setListener]");

		mLongPressListener = listener;
	}

	public int getTouchFingerCount() {
		return mTouchFingerCount;
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean eventDone = false;

		// Stored before any check, so getTouchFingerCount reports the latest event's count even
		// when that event cancels.
		mTouchFingerCount = event.getPointerCount();
		if (TWO_FINGER_TOUCH != mTouchFingerCount) {
			cancelEvent();

			return eventDone;
		}

		setCanceled(event);
		if (mIsCanceled) {
			mIsCanceled = false;
			cancelEvent();
		} else {
			// Only the first qualifying event starts the timer. Later two-finger moves keep the
			// stored copy and do not restart it, and after the callback fires the copy stays, so a
			// new long press needs a cancel first. Example: POINTER_DOWN at index 1 starts the
			// timer, MOVE events then return true without rescheduling, and POINTER_UP cancels.
			if (null == mOriginEvent) {
				// Don't touch original event after here until long press

				setOriginEvent(event);
				mHandler.removeCallbacks(mLongPressRunnable);
				mHandler.postDelayed(mLongPressRunnable, mLongPressDelay);
			}
			eventDone = true;
		}
		return eventDone;
	}

	private void cancelEvent() {
		setOriginEvent(null);
		mHandler.removeCallbacks(mLongPressRunnable);
	}

	private void setCanceled(MotionEvent event) {

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mIsCanceled = false;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			mIsCanceled = true;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// Index 1 is the second finger going down, which starts the two-finger gesture; a
			// pointer going down at any other index cancels.
			if (1 == event.getActionIndex()) {
				mIsCanceled = false;
			} else {
				mIsCanceled = true;
			}
			break;

		default:
			mIsCanceled = true;
			break;
		}
	}

	private void onLongPress() {
		MotionEvent ev;

		if (null != mLongPressListener) {
			if (null != mOriginEvent) {
				// The listener gets its own copy, which is recycled as soon as the call returns,
				// so the listener must not keep the event.
				ev = MotionEvent.obtainNoHistory(mOriginEvent);

				mLongPressListener.onLongPress(ev);
				ev.recycle();
			}
		}
	}

	private void setOriginEvent(MotionEvent event) {
		if (null != mOriginEvent) {
			mOriginEvent.recycle();
			Log.d(TAG, "mOriginEvent: " + mOriginEvent);
		}
		// The previous copy is recycled first, and the incoming event is copied without history
		// because the framework may reuse the event object after dispatch.
		mOriginEvent = (null != event) ? MotionEvent.obtainNoHistory(event) : event;
	}

	public static interface LongPressListener {
		public void onLongPress(MotionEvent event);
	}
}
