/*
 * Stand-in for Play services' safe-parcel base class (not served by any registry): a Parcelable
 * whose fields are written by SafeParcelWriter and read back by SafeParcelReader.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public abstract class AbstractSafeParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
