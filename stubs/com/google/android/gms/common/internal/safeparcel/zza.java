/*
 * Stand-in for Play services' safe-parcel reader (not served by any registry); reads what zzb
 * writes. Its exception type zza.zza comes from ParseErrors, as a class cannot declare a member
 * type of its own name.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

public class zza implements zza_ParseErrors {

    /** Reads an object header; returns the position where the object ends. */
    public static int zzcn(Parcel parcel) {
        int header = parcel.readInt();
        if (header != zzb.OBJECT_HEADER) {
            throw new zza("Expected object header, got " + Integer.toHexString(header), parcel);
        }
        int length = parcel.readInt();
        int start = parcel.dataPosition();
        int end = start + length;
        if (length < 0 || end > parcel.dataSize()) {
            throw new zza("Size read is invalid start=" + start + " end=" + end, parcel);
        }
        return end;
    }

    public static int zzcm(Parcel parcel) {
        return parcel.readInt();
    }

    public static int zzgk(int header) {
        return header & 0xffff;
    }

    static int size(int header) {
        return header >>> 16;
    }

    public static int zzg(Parcel parcel, int header) {
        if (size(header) != 4) {
            throw new zza("Expected size 4 got " + size(header), parcel);
        }
        return parcel.readInt();
    }

    public static String zzq(Parcel parcel, int header) {
        int end = parcel.dataPosition() + size(header);
        String value = parcel.readString();
        parcel.setDataPosition(end);
        return value;
    }

    /** Skips a field this reader does not know. */
    public static void zzb(Parcel parcel, int header) {
        parcel.setDataPosition(parcel.dataPosition() + size(header));
    }
}

interface zza_ParseErrors {
    class zza extends RuntimeException {
        public zza(String message, Parcel parcel) {
            super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        }
    }
}
