/*
 * Holds two final strings, set by the constructor, and writes them as a SafeParcelable object with
 * y under field id 1 and z under id 2; CREATOR, a zzd, is its Parcelable creator.
 */
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

@SafeParcelable.Class
public final class zzc extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzc> CREATOR = new zzd();
    public final String y;
    public final String z;

    public zzc(String key, String value) {
        this.y = key;
        this.z = value;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // The returned header must go to finishObjectHeader once both fields are written; readers
        // match fields by id, so changing the ids breaks existing parcels.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, this.y, false);
        SafeParcelWriter.writeString(parcel, 2, this.z, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
