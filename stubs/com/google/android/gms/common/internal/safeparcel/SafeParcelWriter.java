/*
 * Stand-in for Play services' safe-parcel writer (not served by any registry). An object is an
 * object header (OBJECT_HEADER, then its length in bytes) followed by its fields; each field is a
 * header int (field id in the low 16 bits, payload size in bytes in the high 16) and its payload.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

public class SafeParcelWriter {
    static final int OBJECT_HEADER = 0x4f45;

    /** Starts an object; returns the position that finishObjectHeader completes. */
    public static int beginObjectHeader(Parcel parcel) {
        parcel.writeInt(OBJECT_HEADER);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    /** Ends the object started at headerPosition by writing its length. */
    public static void finishObjectHeader(Parcel parcel, int headerPosition) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(headerPosition - 4);
        parcel.writeInt(end - headerPosition);
        parcel.setDataPosition(end);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        parcel.writeInt(id | (4 << 16));
        parcel.writeInt(value);
    }

    /** Writes a string field; a null value is left out unless writeNull. */
    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        int headerPosition = parcel.dataPosition();
        parcel.writeInt(id);
        parcel.writeString(value);
        int end = parcel.dataPosition();
        parcel.setDataPosition(headerPosition);
        parcel.writeInt(id | ((end - headerPosition - 4) << 16));
        parcel.setDataPosition(end);
    }
}
