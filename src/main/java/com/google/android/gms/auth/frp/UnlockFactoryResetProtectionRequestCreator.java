package com.google.android.gms.auth.frp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class UnlockFactoryResetProtectionRequestCreator implements Parcelable.Creator {
    public UnlockFactoryResetProtectionRequestCreator() {
    }

    /**
     * Writes field ids 1 to 4; readRequest must read the same ids for the same values, or fields
     * arrive swapped or left at their defaults.
     */
    static void writeToParcel(UnlockFactoryResetProtectionRequest request, Parcel parcel, int flags) {
        // headerPosition is handed back to finishObjectHeader after the last field, so every field
        // write has to stay between these two calls.
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, request.version);
        SafeParcelWriter.writeString(parcel, 2, request.username, false);
        SafeParcelWriter.writeString(parcel, 3, request.password, false);
        SafeParcelWriter.writeString(parcel, 4, request.accountType, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readRequest(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return newRequestArray(size);
    }

    public UnlockFactoryResetProtectionRequest readRequest(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // A field id absent from the parcel leaves its default: version 0, strings null.
        int version = 0;
        String username = null;
        String password = null;
        String accountType = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    username = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    password = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    accountType = SafeParcelReader.createString(parcel, header);
                    break;
                // Ids this reader does not list go to skipUnknownField here rather than failing, so
                // extra fields do not abort the read.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // The loop exits once the position reaches or passes end; landing past end throws instead
        // of returning a partial request.
        if (parcel.dataPosition() == end) {
            return new UnlockFactoryResetProtectionRequest(version, username, password, accountType);
        }
        throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    }

    public UnlockFactoryResetProtectionRequest[] newRequestArray(int size) {
        return new UnlockFactoryResetProtectionRequest[size];
    }
}
