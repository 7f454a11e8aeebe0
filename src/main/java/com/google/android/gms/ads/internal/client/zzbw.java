/*
 * Proxy for zzby: e() writes no arguments and passes code 1, with the parcel from a(), to g1.
 */
package com.google.android.gms.ads.internal.client;

import android.os.IBinder;

import com.google.android.gms.internal.ads.zzasg;

public final class zzbw extends zzasg implements zzby {
    zzbw(IBinder iBinder) {
        super(iBinder, "samsunahsks");
    }

    @Override
    public final void e() {
        g1(1, a());
    }
}
