package com.google.android.gms.auth.frp;

import android.os.Parcel;
import android.os.Parcelable;

public class zzc implements Parcelable.Creator {
    public zzc() {
    }

    /**
     * Field ids 1 and 2 must match the cases in zzax; both fields are ints, so a swap would go
     * unnoticed.
     */
    static void zza(UnlockFactoryResetProtectionResponse response, Parcel parcel, int flags) {
        int headerPosition = com.google.android.gms.common.internal.safeparcel.zzb.zzco(parcel);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(parcel, 1, response.version);
        com.google.android.gms.common.internal.safeparcel.zzb.zzc(parcel, 2, response.status);
        com.google.android.gms.common.internal.safeparcel.zzb.zzaj(parcel, headerPosition);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return zzax(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return zzdg(size);
    }

    public UnlockFactoryResetProtectionResponse zzax(Parcel parcel) {
        // A parcel without field 2 yields status 0, which callers cannot tell apart from a status
        // of 0 that was sent.
        int status = 0;
        int end = com.google.android.gms.common.internal.safeparcel.zza.zzcn(parcel);
        int version = 0;
        while (parcel.dataPosition() < end) {
            int header = com.google.android.gms.common.internal.safeparcel.zza.zzcm(parcel);
            switch (com.google.android.gms.common.internal.safeparcel.zza.zzgk(header)) {
                case 1:
                    version = com.google.android.gms.common.internal.safeparcel.zza.zzg(parcel, header);
                    break;
                case 2:
                    status = com.google.android.gms.common.internal.safeparcel.zza.zzg(parcel, header);
                    break;
                // Unknown ids are passed to zzb instead of throwing.
                default:
                    com.google.android.gms.common.internal.safeparcel.zza.zzb(parcel, header);
                    break;
            }
        }
        // Only an exact stop at end returns a response; overshooting it throws.
        if (parcel.dataPosition() == end) {
            return new UnlockFactoryResetProtectionResponse(version, status);
        }
        throw new com.google.android.gms.common.internal.safeparcel.zza.zza("Overread allowed size end=" + end, parcel);
    }

    public UnlockFactoryResetProtectionResponse[] zzdg(int size) {
        return new UnlockFactoryResetProtectionResponse[size];
    }
}
