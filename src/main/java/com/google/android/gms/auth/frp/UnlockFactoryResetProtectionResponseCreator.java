/*
 * Serializes UnlockFactoryResetProtectionResponse as a safe parcel: writeToParcel puts version and
 * status under ids 1 and 2 inside an object header, and readResponse walks fields up to the
 * header's end. createFromParcel and newArray pass straight to readResponse and newResponseArray.
 */
package com.google.android.gms.auth.frp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class UnlockFactoryResetProtectionResponseCreator implements Parcelable.Creator {
    public UnlockFactoryResetProtectionResponseCreator() {
    }

    /**
     * Field ids 1 and 2 must match the cases in readResponse; both fields are ints, so a swap would
     * go unnoticed.
     */
    static void writeToParcel(UnlockFactoryResetProtectionResponse response, Parcel parcel, int flags) {
        // The returned position is what finishObjectHeader needs to fill in the size, so field
        // writes belong between these two calls.
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, response.version);
        SafeParcelWriter.writeInt(parcel, 2, response.status);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readResponse(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newResponseArray(size);
    }

    public UnlockFactoryResetProtectionResponse readResponse(Parcel parcel) {
        // Fields absent from the parcel keep 0; a parcel with only id 1 yields status 0.
        int status = 0;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int version = 0;
        // Each read moves dataPosition past its field, and a repeated id overwrites the earlier
        // value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    status = SafeParcelReader.readInt(parcel, header);
                    break;
                // Unknown ids are passed to skipUnknownField instead of throwing.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // A position past end means a field ran beyond the size the header gave, which throws
        // instead of returning.
        if (parcel.dataPosition() == end) {
            return new UnlockFactoryResetProtectionResponse(version, status);
        }
        throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    }

    public UnlockFactoryResetProtectionResponse[] newResponseArray(int size) {
        return new UnlockFactoryResetProtectionResponse[size];
    }
}
