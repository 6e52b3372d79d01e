package com.google.android.gms.auth.frp;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class UnlockFactoryResetProtectionRequest extends AbstractSafeParcelable {
    /**
     * Parcelable lookup needs this public static field; the creator both writes and reads the four
     * fields.
     */
    public static final UnlockFactoryResetProtectionRequestCreator CREATOR;
    public final String accountType;
    public final String password;
    public final String username;
    final int version;

    static {
        CREATOR = new UnlockFactoryResetProtectionRequestCreator();
    }

    /**
     * Argument order differs from field order.
     */
    UnlockFactoryResetProtectionRequest(int version, String username, String password, String accountType) {
        this.version = version;
        this.username = username;
        this.password = password;
        this.accountType = accountType;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        UnlockFactoryResetProtectionRequestCreator.writeToParcel(this, parcel, flags);
    }
}
