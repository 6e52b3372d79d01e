/*
 * Decides whether the factory-reset-protection challenge must be shown during setup and publishes
 * the answer in a system property and in SetupData. updateFrpStatus either settles the case at
 * once for a secondary user or a device without GMS, or starts an FrpTask that queries FrpClient
 * off the main thread. The task writes its result in onPostExecute on the main thread and then
 * tells the optional listener to reload; on the immediate path the listener is not called.
 */
package com.android.LGSetupWizard.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemProperties;
import android.util.Log;

import com.android.LGSetupWizard.data.SetupData;
import com.android.LGSetupWizard.util.GMSInfo;
import com.android.LGSetupWizard.util.SettingUtil;
import com.google.android.gms.auth.frp.FrpClient;

public class FrpHelper {
    private static final String TAG = "[Setup]" + FrpHelper.class.getSimpleName();

    private Context mContext;
    private final FrpClient mFrpClient;
    private FrpTask mFrpRequiredTask;
    private IFrpHelperListener mFrpHelperListener = null;

    private FrpStatus mFrpStatus;

    public FrpHelper(Context context) {
        mContext = context.getApplicationContext();
        mFrpClient = new FrpClient(mContext);
    }

    public FrpHelper(Context context, IFrpHelperListener listener) {
        this(context);
        mFrpHelperListener = listener;
    }

    public void updateFrpStatus() {
        if (SettingUtil.isSecondUser() || !GMSInfo.isSupportGMS()) {
            SystemProperties.set("sys.lgsetupwizard.frp_untrusted", "0");
            SetupData.getInstance().setFrpRequired(false);
            return;
        }
        loadFrpStatus();
    }

    private FrpTask loadFrpStatus() {
        // Each call starts a new task and replaces this reference; an earlier task still runs to
        // completion and still writes its result.
        mFrpRequiredTask = new FrpTask();
        mFrpRequiredTask.execute();
        return mFrpRequiredTask;
    }

    private FrpTask getFrpRequiredTask() {
        return mFrpRequiredTask;
    }

    public static class FrpStatus {
        public boolean challengeRequired = false;
        public boolean supported = false;

        @Override
        public String toString() {
            return "supported : " + supported + ", challengeRequired : " + challengeRequired;
        }
    }

    private class FrpTask extends AsyncTask<Void, Void, FrpStatus>{

        @Override
        protected FrpStatus doInBackground(Void... params) {
            // The result is kept in this shared field as well as returned; onPostExecute reads the
            // field rather than its parameter, which is the same object.
            mFrpStatus = new FrpStatus();
            try {
                mFrpStatus.supported = mFrpClient.isChallengeSupported();
                if (mFrpStatus.supported) {
                    mFrpStatus.challengeRequired = mFrpClient.isChallengeRequired();
                } else {
                    mFrpStatus.challengeRequired = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If isChallengeRequired throws after support was confirmed, the challenge is
                // treated as required; if isChallengeSupported itself throws, both flags stay
                // false.
                if (mFrpStatus.supported) {
                    mFrpStatus.challengeRequired = true;
                }
            }
            if (mFrpStatus.challengeRequired) {
                Log.i(TAG, "challengeRequired - " + mFrpStatus.challengeRequired + ", supported - " + mFrpStatus.supported);
            } else {
                Log.e(TAG, "challengeRequired - " + mFrpStatus.challengeRequired + ", supported - " + mFrpStatus.supported);
            }
            return mFrpStatus;
        }

        @Override
        protected void onPostExecute(FrpStatus frpStatus) {
            super.onPostExecute(frpStatus);
            // Only the required case writes SetupData; the other case resets the property to 0 but
            // leaves SetupData's flag as it was.
            if (mFrpStatus.challengeRequired) {
                SystemProperties.set("sys.lgsetupwizard.frp_untrusted", "1");
                SetupData.getInstance().setFrpRequired(true);
            } else {
                SystemProperties.set("sys.lgsetupwizard.frp_untrusted", "0");
            }
            if (mFrpHelperListener != null)
                mFrpHelperListener.updateFrpData();
        }
    }
}
