/*
 * Stand-in for Play services' safe-parcel reader (not served by any registry); reads what
 * SafeParcelWriter writes.
 */
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

/**
 * Reads safe-parcel fields by position, each sized by its header int.
 */
public class SafeParcelReader {

    /** Reads an object header; returns the position where the object ends. */
    public static int validateObjectHeader(Parcel parcel) {
        int header = parcel.readInt();
        if (header != SafeParcelWriter.OBJECT_HEADER) {
            throw new ParseException("Expected object header, got " + Integer.toHexString(header), parcel);
        }
        int length = parcel.readInt();
        int start = parcel.dataPosition();
        int end = start + length;
        if (length < 0 || end > parcel.dataSize()) {
            throw new ParseException("Size read is invalid start=" + start + " end=" + end, parcel);
        }
        return end;
    }

    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header & 0xffff;
    }

    /**
     * Gives 65535 for high bits 0xffff; Play services' reader instead reads the size from the next
     * int.
     */
    static int size(int header) {
        return header >>> 16;
    }

    public static int readInt(Parcel parcel, int header) {
        if (size(header) != 4) {
            throw new ParseException("Expected size 4 got " + size(header), parcel);
        }
        return parcel.readInt();
    }

    public static String createString(Parcel parcel, int header) {
        int end = parcel.dataPosition() + size(header);
        String value = parcel.readString();
        parcel.setDataPosition(end);
        return value;
    }

    /** Skips a field this reader does not know. */
    public static void skipUnknownField(Parcel parcel, int header) {
        parcel.setDataPosition(parcel.dataPosition() + size(header));
    }

    public static class ParseException extends RuntimeException {
        public ParseException(String message, Parcel parcel) {
            super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        }
    }
}
