package com.google.android.gms.auth.frp;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class UnlockFactoryResetProtectionRequest extends AbstractSafeParcelable {
    /**
     * Parcelable lookup needs this public static field; zzb both writes and reads the four fields.
     */
    public static final zzb CREATOR;
    public final String accountType;
    public final String password;
    public final String fA;
    final int version;

    static {
        CREATOR = new zzb();
    }

    /**
     * Argument order differs from field order: username is stored in fA.
     */
    UnlockFactoryResetProtectionRequest(int version, String username, String password, String accountType) {
        this.version = version;
        this.fA = username;
        this.password = password;
        this.accountType = accountType;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        zzb.zza(this, parcel, flags);
    }
}
