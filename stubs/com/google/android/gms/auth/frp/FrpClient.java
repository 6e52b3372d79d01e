/*
 * Stand-in for Play services' factory reset protection client (a sign-in service, not rebuilt).
 * It answers from the device's FRP state in Settings.Global "secure_frp_mode": 1 means the
 * device was reset without the owner's consent and asks for the previous account.
 */
package com.google.android.gms.auth.frp;

import android.content.Context;
import android.provider.Settings;

public class FrpClient {
    private final Context mContext;

    public FrpClient(Context context) {
        mContext = context;
    }

    public boolean isChallengeSupported() {
        return true;
    }

    public boolean isChallengeRequired() {
        return Settings.Global.getInt(mContext.getContentResolver(), "secure_frp_mode", 0) == 1;
    }
}
