package com.google.android.gms.auth.frp;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class UnlockFactoryResetProtectionResponse extends AbstractSafeParcelable {
    public static final zzc CREATOR;
    /**
     * Stays 0 when the parcel carries no field 2.
     */
    public final int status;
    final int version;

    static {
        CREATOR = new zzc();
    }

    /**
     * Package-private, so zzc in this package can build instances from a parcel.
     */
    UnlockFactoryResetProtectionResponse(int version, int status) {
        this.version = version;
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        zzc.zza(this, parcel, flags);
    }
}
