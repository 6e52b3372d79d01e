/*
 * Binds to the Google search app's service through an explicit action and package, and on each
 * connection sends it one message asking it to update its configuration. bindService records
 * whether the bind was accepted, and unbindService only unbinds in that case, so the two calls are
 * meant to be paired on the same instance.
 */
package com.android.LGSetupWizard.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class GoogleRoundSearchWidgetHelper {
    private static final String TAG = "[Setup]" + GoogleRoundSearchWidgetHelper.class.getSimpleName();

    private Context mContext;
    private Messenger mService = null;
    private boolean mIsServiceBinding = false;

    /**
     * Message code sent on connect; its meaning is defined by the receiving service.
     */
    private int REQUEST_UPDATE_CONFIG = 5;

    public GoogleRoundSearchWidgetHelper(Context context) {
        mContext = context;
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "Google Round Search Widget Service connected");
            // Runs on every connection, so the update request is sent again after the service
            // restarts and reconnects.
            mService = new Messenger(service);
            try {
                Message msg = Message.obtain(null, REQUEST_UPDATE_CONFIG);
                mService.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "[onServiceDisconnected] Google Round Search Widget Service disconnected");
            mService = null;
        }
    };
    public void bindService() {
        try {
            Log.i(TAG, "[bindService] Bind to Google Round Search Widget Service");
            Intent intent = new Intent("com.google.android.ssb.action.SSB_SERVICE");
            intent.setPackage("com.google.android.googlequicksearchbox");
            // A false result, when no matching service exists or binding is refused, leaves the
            // flag false so unbindService does nothing.
            mIsServiceBinding = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            Log.e(TAG, "[bindService] " + ex.toString());
        }
        if(!mIsServiceBinding) {
            Log.e(TAG, "[bindService] Fail to bind service");
        }
    }
    public void unbindService() {
        if (mIsServiceBinding) {
            Log.i(TAG, "[unbindGoogleRoundSearchWidget] Unbind service");
            mContext.unbindService(mConnection);
        }
        mIsServiceBinding = false;
    }
}
