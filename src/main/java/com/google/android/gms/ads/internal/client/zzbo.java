/*
 * Client-side proxy for zzbq. e() sends code 1 and turns the binder in the reply into a zzbn. q7
 * sends code 2 with a zzbh callback, and e7 sends code 5 with an id and two listeners. p2 sends
 * code 6 with options, and r4 sends code 10 with a listener. Apart from e(), each call only writes
 * its arguments onto the parcel from a().
 */
package com.google.android.gms.ads.internal.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.zzasg;
import com.google.android.gms.internal.ads.zzasi;
import com.google.android.gms.internal.ads.zzblz;
import com.google.android.gms.internal.ads.zzbnp;
import com.google.android.gms.internal.ads.zzbns;
import com.google.android.gms.internal.ads.zzbnz;

public final class zzbo extends zzasg implements zzbq {


    zzbo(IBinder binder) {
        super(binder, "samsunahsks");
    }

    @Override
    public final zzbn e() {
        Parcel request = a();
        // Unlike the other methods, this call uses m, which returns a reply parcel to read the
        // binder from.
        Parcel reply = m(1, request);
        IBinder binder = reply.readStrongBinder();
        zzbn service;
        // A null binder in the reply gives a null result instead of a proxy, so callers must
        // handle null.
        if (binder == null) {
            service = null;
        } else {
            // Prefer the in-process implementation, otherwise wrap the remote binder.
            IInterface local = binder.queryLocalInterface("samsunahsks");
            service = local instanceof zzbn ? (zzbn) local : new zzbl(binder);
        }
        // The reply is recycled only after the binder has been read, because reading a recycled
        // parcel is invalid.
        reply.recycle();
        return service;
    }

    @Override
    public final void q7(zzbh callback) {
        Parcel parcel = a();
        // Unlike zzasi.e, zzasi.g is given interface objects such as listeners and callbacks.
        zzasi.g(parcel, callback);
        g1(2, parcel);
    }

    @Override
    public final void p2(zzblz options) {
        Parcel parcel = a();
        zzasi.e(parcel, options);
        g1(6, parcel);
    }

    @Override
    public final void e7(String id, zzbns nativeAdListener, zzbnp loaderListener) {
        Parcel parcel = a();
        parcel.writeString(id);
        zzasi.g(parcel, nativeAdListener);
        zzasi.g(parcel, loaderListener);
        // The id is written first and then the two listeners, so the receiver must read them in
        // that same order.
        g1(5, parcel);
    }

    @Override
    public final void r4(zzbnz listener) {
        Parcel parcel = a();
        zzasi.g(parcel, listener);
        g1(10, parcel);
    }
}
