/*
 * Runs as a started, non-bindable service that shows the activity_cone_ui layout in a MiniActivity
 * window while the service lives. onStartCommand builds and shows the window, configuration
 * changes rebuild its content, and onDestroy dismisses it.
 */
package com.android.LGSetupWizard.ui;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

import com.android.LGSetupWizard.R;
import com.lge.app.MiniActivity;

public class ConeUIService extends Service {
    private static final String TAG = "[Setup]" + ConeUIService.class.getSimpleName();

    private MiniActivity mMiniActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "[onCreate]");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "[onConfigurationChanged] start");
        // Hiding, resetting the content view and showing again re-inflates the layout, so
        // resources for the new configuration are picked up.
        if (mMiniActivity != null) {
            mMiniActivity.hide();
            mMiniActivity.setContentView(R.layout.activity_cone_ui);
            mMiniActivity.show();
            Log.v(TAG, "[onConfigurationChanged]mMiniActivity.show()");
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A null intent only logs; no window is created.
        if (intent == null) {
            Log.e(TAG, "[onStartCommand]intent is NULL!");
        } else {
            initMiniActivity();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it, so the
        // window is not rebuilt automatically.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "[onDestroy]");
        if (mMiniActivity != null) {
            mMiniActivity.dismiss();
            Log.v(TAG, "[onDestroy]mMiniActivity.dismiss()");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initMiniActivity() {
        mMiniActivity = new MiniActivity(getApplicationContext());
        mMiniActivity.setContentView(R.layout.activity_cone_ui);
        mMiniActivity.setFixOrientation(true);
        mMiniActivity.setWindowType(4);
        mMiniActivity.show();
        Log.v(TAG, "[initMiniActivity]mMiniActivity.show()");
    }
}
