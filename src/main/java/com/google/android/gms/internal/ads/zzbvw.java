/*
 * Declares the binder interface whose calls zzbvv.D8 unpacks from transactions. Most of its
 * methods take an IObjectWrapper, a zzl and strings plus a zzbvz callback, and the others return
 * values that D8 writes into replies.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.ads.internal.client.zzdq;
import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.List;

public interface zzbvw extends IInterface {
    zzbye q();

    Bundle e();

    zzbnf n();

    zzbye u();

    IObjectWrapper s();

    /**
     * s0, S and X have no case in zzbvv.D8, so no transaction code there dispatches to them.
     */
    zzbwf s0();

    zzbwi p();

    zzbwc o();

    zzbwe S();

    void s8(IObjectWrapper wrapper);

    void t();

    zzdq j();

    Bundle k();

    Bundle i();

    void f5(IObjectWrapper wrapper);

    boolean J();

    boolean X();

    void Y6(zzl adRequest, String str);

    void A8(zzl adRequest, String str, String str2);

    void f6(IObjectWrapper wrapper, zzq adSizeInfoParcel, zzl adRequest, String str, zzbvz callback);

    void O4(IObjectWrapper wrapper, zzl adRequest, String str, zzbvz callback);

    void X5(IObjectWrapper wrapper, zzq adSizeInfoParcel, zzl adRequest, String str, String str2, zzbvz callback);

    void g3(IObjectWrapper wrapper, zzq adSizeInfoParcel, zzl adRequest, String str, String str2, zzbvz callback);

    void A1(IObjectWrapper wrapper, zzl adRequest, String str, zzbvz callback);

    /**
     * zzbvv fills this List with Parcel.createStringArrayList, so it holds Strings and may be
     * null.
     */
    void B1(IObjectWrapper wrapper, zzl adRequest, String str, String str2, zzbvz callback, zzblz adLoaderOptions, List list);

    void e4(IObjectWrapper wrapper, zzl adRequest, String str, zzcdc listener, String str2);

    void z1(IObjectWrapper wrapper, zzl adRequest, String str, String str2, zzbvz callback);

    void l3(IObjectWrapper wrapper, zzl adRequest, String str, zzbvz callback);

    void V4(IObjectWrapper wrapper, zzl adRequest, String str, zzbvz callback);

    void I();

    void Q();

    void E();

    void k1(IObjectWrapper wrapper);

    void h6(boolean flag);

    /**
     * zzbvv fills this List with createTypedArrayList and zzbsj.CREATOR, so its elements are
     * zzbsj.
     */
    void p1(IObjectWrapper wrapper, zzbsd listener, List list);

    void V6(IObjectWrapper wrapper, zzcdc listener, List list);

    void W();

    void o7(IObjectWrapper wrapper);
}
