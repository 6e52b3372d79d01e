/*
 * Provides thin static entry points for factory reset protection and GMS availability. Each
 * setFrpData overload builds a fresh FrpHelper, with or without a listener, and starts its status
 * update. GMS support is simply the inverse of the China-model check.
 */
package com.android.LGSetupWizard.util;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

import com.android.LGSetupWizard.helper.FrpHelper;
import com.android.LGSetupWizard.helper.IFrpHelperListener;

public class GMSInfo {
	private static final String TAG = "[Setup]" + GMSInfo.class.getSimpleName();

	public static void setFrpData(Context context) {
		FrpHelper frp = new FrpHelper(context);
		frp.updateFrpStatus();
		Log.i(TAG, "[setFrpData]start to update FRP value!");
	}

	public static void setFrpData(Context context, IFrpHelperListener listener) {
		FrpHelper frp = new FrpHelper(context, listener);
		frp.updateFrpStatus();
		Log.i(TAG, "[setFrpData]start to update FRP value!");
	}

	public static boolean isSupportGMS() {
		return !TargetInfo.isChinaModel();
	}

	/**
	 * True only when the untrusted flag property is exactly "1"; an unset property reads as empty
	 * and gives false.
	 */
	public static boolean isFrpVerificationNecessary() {
        boolean ret = false;
        final String value = SystemProperties.get("sys.lgsetupwizard.frp_untrusted");

        if ("1".equals(value)) {
            ret = true;
        }

        return ret;
    }
}
