/*
 * Stand-in for Play services' safe-parcel base class (not served by any registry): a Parcelable
 * whose fields are written by the safeparcel writer zzb and read back by the reader zza.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public abstract class AbstractSafeParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
