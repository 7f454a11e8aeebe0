/*
 * Client-side proxy for zzbvz, letting a callback held in one process be invoked from another.
 * Each method puts its arguments into a parcel and sends it with a transaction code that zzbvy.D8
 * switches on. zzbvy.E8 and zzbvv.D8 create it when a callback binder has no local zzbvz behind
 * it.
 */
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zze;

public final class zzbvx extends zzasg implements zzbvz {
    /**
     * Package-private, so code outside this package cannot construct it directly and gets
     * instances through zzbvy.E8.
     */
    zzbvx(IBinder iBinder) {
        super(iBinder, "samsunahsks");
    }

    @Override
    public final void e() {
        // The first argument to g1 is the code that zzbvy.D8 matches; code 1 there calls e().
        g1(1, a());
    }

    @Override
    public final void i() {
        g1(2, a());
    }

    @Override
    public final void l(int i) {
        Parcel parcel = a();
        parcel.writeInt(i);
        g1(3, parcel);
    }

    @Override
    public final void s() {
        g1(4, a());
    }

    @Override
    public final void r() {
        g1(5, a());
    }

    @Override
    public final void t() {
        g1(6, a());
    }

    /**
     * This method sends code 9 and u() sends code 8. zzbvy.D8 maps 9 to E6 and 8 to u, so these
     * numbers must stay paired with that switch rather than follow declaration order.
     */
    @Override
    public final void E6(String str, String str2) {
        Parcel parcel = a();
        parcel.writeString(str);
        parcel.writeString(str2);
        g1(9, parcel);
    }

    @Override
    public final void u() {
        g1(8, a());
    }

    @Override
    public final void k6(zzbnf listener, String str) {
        // Arguments are written in the order zzbvy.D8 case 10 reads them: listener first, then the
        // string.
        Parcel parcel = a();
        zzasi.g(parcel, listener);
        parcel.writeString(str);
        g1(10, parcel);
    }

    @Override
    public final void h() {
        g1(11, a());
    }

    @Override
    public final void F() {
        g1(13, a());
    }

    @Override
    public final void L() {
        g1(15, a());
    }

    @Override
    public final void n1(zzcdh listener) {
        Parcel parcel = a();
        zzasi.g(parcel, listener);
        g1(16, parcel);
    }

    @Override
    public final void y() {
        g1(18, a());
    }

    @Override
    public final void D() {
        g1(20, a());
    }

    @Override
    public final void g0(String str) {
        Parcel parcel = a();
        parcel.writeString(str);
        g1(21, parcel);
    }

    @Override
    public final void a2(int i, String str) {
        // The int goes before the string, matching the read order in case 22 of zzbvy.D8.
        Parcel parcel = a();
        parcel.writeInt(i);
        parcel.writeString(str);
        g1(22, parcel);
    }

    @Override
    public final void s2(zze error) {
        Parcel parcel = a();
        zzasi.e(parcel, error);
        g1(23, parcel);
    }

    @Override
    public final void K0(zze error) {
        Parcel parcel = a();
        zzasi.e(parcel, error);
        g1(24, parcel);
    }

    @Override
    public final void L6(zzcdd value) {
        throw null;
    }

    @Override
    public final void T0(int i) {
        throw null;
    }
}
