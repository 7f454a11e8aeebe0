/*
 * Client-side proxy for zzbh that sends each listener method as a numbered call. The codes 1
 * through 9 are assigned in the order g, G, j, n, o, d, k, B, p, and they match the cases in
 * zzbg.D8. Every call starts from the parcel returned by a(). Only G and B add arguments, and they
 * write them after that starting content.
 */
package com.google.android.gms.ads.internal.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.zzasg;
import com.google.android.gms.internal.ads.zzasi;

public final class zzbf extends zzasg implements zzbh
{
    zzbf(IBinder binder)
    {
        super(binder, "samsunahsks");
    }

    @Override
    public final void g()
    {
        Parcel parcel = a();
        g1(1, parcel);
    }

    @Override
    public final void G(int code)
    {
        Parcel parcel = a();
        // The int is written before sending because zzbg case 2 reads exactly one int for this
        // code.
        parcel.writeInt(code);
        g1(2, parcel);
    }

    @Override
    public final void j()
    {
        Parcel parcel = a();
        g1(3, parcel);
    }

    @Override
    public final void n()
    {
        Parcel parcel = a();
        g1(4, parcel);
    }

    @Override
    public final void o()
    {
        Parcel parcel = a();
        g1(5, parcel);
    }

    @Override
    public final void d()
    {
        Parcel parcel = a();
        g1(6, parcel);
    }

    @Override
    public final void k()
    {
        Parcel parcel = a();
        g1(7, parcel);
    }

    @Override
    public final void B(zze error)
    {
        Parcel parcel = a();
        // The error is written with zzasi.e, and zzbg case 8 reads it back with zzasi.a and
        // zze.CREATOR.
        zzasi.e(parcel, error);
        g1(8, parcel);
    }

    @Override
    public final void p()
    {
        Parcel parcel = a();
        g1(9, parcel);
    }
}
