package com.google.android.gms.auth.frp;

import android.os.Parcel;
import android.os.Parcelable;

public class zzb implements Parcelable.Creator {
    public zzb() {
    }

    /**
     * Writes field ids 1 to 4; zzaw must read the same ids for the same values, or fields arrive
     * swapped or left at their defaults.
     */
    static void zza(UnlockFactoryResetProtectionRequest request, Parcel parcel, int flags) {
        // headerPosition is handed back to zzaj after the last field, so every field write has to
        // stay between these two calls.
        int headerPosition = com.google.android.gms.common.internal.safeparcel.zzb.zzco(parcel);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(parcel, 1, request.version);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(parcel, 2, request.fA, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(parcel, 3, request.password, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zza(parcel, 4, request.accountType, false);
        com.google.android.gms.common.internal.safeparcel.zzb.zzaj(parcel, headerPosition);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return zzaw(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return zzdf(size);
    }

    public UnlockFactoryResetProtectionRequest zzaw(Parcel parcel) {
        int end = com.google.android.gms.common.internal.safeparcel.zza.zzcn(parcel);
        // A field id absent from the parcel leaves its default: version 0, strings null.
        int version = 0;
        String username = null;
        String password = null;
        String accountType = null;
        while (parcel.dataPosition() < end) {
            int header = com.google.android.gms.common.internal.safeparcel.zza.zzcm(parcel);
            switch (com.google.android.gms.common.internal.safeparcel.zza.zzgk(header)) {
                case 1:
                    version = com.google.android.gms.common.internal.safeparcel.zza.zzg(parcel, header);
                    break;
                case 2:
                    username = com.google.android.gms.common.internal.safeparcel.zza.zzq(parcel, header);
                    break;
                case 3:
                    password = com.google.android.gms.common.internal.safeparcel.zza.zzq(parcel, header);
                    break;
                case 4:
                    accountType = com.google.android.gms.common.internal.safeparcel.zza.zzq(parcel, header);
                    break;
                // Ids this reader does not list go to zzb here rather than failing, so extra
                // fields do not abort the read.
                default:
                    com.google.android.gms.common.internal.safeparcel.zza.zzb(parcel, header);
                    break;
            }
        }
        // The loop exits once the position reaches or passes end; landing past end throws instead
        // of returning a partial request.
        if (parcel.dataPosition() == end) {
            return new UnlockFactoryResetProtectionRequest(version, username, password, accountType);
        }
        throw new com.google.android.gms.common.internal.safeparcel.zza.zza("Overread allowed size end=" + end, parcel);
    }

    public UnlockFactoryResetProtectionRequest[] zzdf(int size) {
        return new UnlockFactoryResetProtectionRequest[size];
    }
}
