/*
 * Declares a binder-facing interface, extending IInterface, made of void methods that take
 * strings, booleans, listener objects and request objects, plus getters that return a Bundle,
 * strings, an IObjectWrapper and other interface types. Nothing here runs code itself; zzcc
 * obtains instances by reading a strong binder from a reply and either casting its local interface
 * or wrapping the binder in zzbs, so any call may cross a process boundary.
 */
package com.google.android.gms.ads.internal.client;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzbdt;
import com.google.android.gms.internal.ads.zzbke;
import com.google.android.gms.internal.ads.zzbzz;
import com.google.android.gms.internal.ads.zzcac;
import com.google.android.gms.internal.ads.zzccx;

public interface zzbu extends IInterface {
    void A3(String value);

    void C();

    void D();

    void D2(zzdu value);

    void E5(zzbdt listener);

    void F3(zzbzz listener);

    void H2(zzdg value);

    void I3(zzcac listener, String value);

    void L4(zzbh listener);

    void M2(zzl request, zzbk callback);

    void N();

    void P4(zzfl value);

    void Q1(zzci value);

    void R2(zzbe value);

    void R5(zzccx listener);

    void T();

    boolean U7(zzl request);

    void V5(zzcf value);

    void X6(boolean enabled);

    void Y1(zzbke listener);

    void Y5(zzw value);

    boolean e1();

    Bundle g();

    void i6(zzby callback);

    zzq k();

    zzbh n();

    zzcb o();

    zzdn p();

    zzdq q();

    IObjectWrapper s();

    boolean t7();

    void u8(boolean enabled);

    String v();

    String w();

    void w1(String value);

    void w6(zzq adSize);

    String x();

    void x0();

    void z3(IObjectWrapper wrapper);

    void z4(zzcb callback);
}
