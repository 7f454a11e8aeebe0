/*
 * Proxy for zzcb: Y0 writes its two strings in order and passes code 1 to g1, and zzca.D8 reads
 * them back in that same order.
 */
package com.google.android.gms.ads.internal.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.zzasg;

public final class zzbz extends zzasg implements zzcb {
    zzbz(IBinder iBinder) {
        super(iBinder, "samsunahsks");
    }

    @Override
    public final void Y0(String first, String second) {
        Parcel data = a();
        data.writeString(first);
        data.writeString(second);
        g1(1, data);
    }
}
