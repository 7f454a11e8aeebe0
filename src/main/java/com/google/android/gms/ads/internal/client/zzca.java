/*
 * Stub base for zzcb: E8 turns a binder into a zzcb, and D8 unpacks incoming code-1 transactions
 * into a call to Y0.
 */
package com.google.android.gms.ads.internal.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.zzash;
import com.google.android.gms.internal.ads.zzasi;

public abstract class zzca extends zzash implements zzcb {
    public zzca() {
        super("samsunahsks");
    }

    public static zzcb E8(IBinder iBinder) {
        // A local zzcb is cast and returned, and any other binder is wrapped in zzbz; the binder
        // is dereferenced directly, so null throws NullPointerException.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("samsunahsks");
        return queryLocalInterface instanceof zzcb ? (zzcb) queryLocalInterface : new zzbz(iBinder);
    }

    @Override
    protected final boolean D8(int i, Parcel parcel, Parcel reply, int flags) {
        // Every code other than 1 returns false.
        if (i != 1) {
            return false;
        }
        // Read in the same order zzbz writes.
        String first = parcel.readString();
        String second = parcel.readString();
        zzasi.c(parcel);
        Y0(first, second);
        // Written only after Y0 returns normally.
        reply.writeNoException();
        return true;
    }
}
