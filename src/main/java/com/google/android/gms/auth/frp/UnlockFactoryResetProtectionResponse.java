/*
 * Carries a status result and a version number through a Parcel. Writing is handed to the creator
 * class, which the static block installs as CREATOR for parcel lookup.
 */
package com.google.android.gms.auth.frp;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class UnlockFactoryResetProtectionResponse extends AbstractSafeParcelable {
    public static final UnlockFactoryResetProtectionResponseCreator CREATOR;
    public final int status;
    final int version;

    static {
        CREATOR = new UnlockFactoryResetProtectionResponseCreator();
    }

    /**
     * Package-private, so the creator in this package can build instances from a parcel.
     */
    UnlockFactoryResetProtectionResponse(int version, int status) {
        this.version = version;
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The flags are passed through to the creator unchanged.
        UnlockFactoryResetProtectionResponseCreator.writeToParcel(this, parcel, flags);
    }
}
