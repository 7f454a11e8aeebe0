/*
 * Client-side proxy for zzce that turns each method into one binder transaction: arguments go into
 * the parcel from a() in a fixed order, m receives a per-method code, and the reply's strong
 * binder becomes the return value. Wherever the method has an int parameter, the same fixed
 * constant is written in its place. Returned binders are resolved either by a queryLocalInterface
 * check that wraps remote binders in a proxy class, or by handing them to another type's E8. Each
 * reply is recycled before returning.
 */
package com.google.android.gms.ads.internal.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzasg;
import com.google.android.gms.internal.ads.zzasi;
import com.google.android.gms.internal.ads.zzbmo;
import com.google.android.gms.internal.ads.zzbmp;
import com.google.android.gms.internal.ads.zzbmu;
import com.google.android.gms.internal.ads.zzbmv;
import com.google.android.gms.internal.ads.zzbra;
import com.google.android.gms.internal.ads.zzbrc;
import com.google.android.gms.internal.ads.zzbrd;
import com.google.android.gms.internal.ads.zzbvt;
import com.google.android.gms.internal.ads.zzbzi;
import com.google.android.gms.internal.ads.zzbzj;
import com.google.android.gms.internal.ads.zzbzp;
import com.google.android.gms.internal.ads.zzbzq;
import com.google.android.gms.internal.ads.zzcdj;
import com.google.android.gms.internal.ads.zzcdk;
import com.google.android.gms.internal.ads.zzcge;
import com.google.android.gms.internal.ads.zzcgf;

public final class zzcc extends zzasg implements zzce {
    zzcc(IBinder iBinder) {
        super(iBinder, "samsunahsks");
    }

    @Override
    public final zzbu D3(IObjectWrapper iObjectWrapper, zzq adSizeInfoParcel, String str, zzbvt adRequestInfo, int i) {
        zzbu adManager;
        // Arguments are written in a fixed order: wrapper, size parcel, string, request info, then
        // the constant. The receiver decodes by position, so moving any line shifts every later
        // field. For example, D3(w, size, "x", info, 5) writes w, size, "x", info and the
        // constant; the 5 is never sent.
        Parcel data = a();
        zzasi.g(data, iObjectWrapper);
        zzasi.e(data, adSizeInfoParcel);
        data.writeString(str);
        zzasi.g(data, adRequestInfo);
        data.writeInt(224400000);
        // Code 2 picks this call on the remote side; B5 and q4 send the identical layout under
        // codes 13 and 1, so only the code tells them apart.
        Parcel reply = m(2, data);
        IBinder readStrongBinder = reply.readStrongBinder();
        // A null binder in the reply gives a null result, not an exception.
        if (readStrongBinder == null) {
            adManager = null;
        } else {
            // queryLocalInterface returns the object itself when it lives in this process under
            // the same descriptor. Only if that object is a zzbu is it cast; otherwise the binder
            // is wrapped in a zzbs proxy.
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("samsunahsks");
            adManager = queryLocalInterface instanceof zzbu ? (zzbu) queryLocalInterface : new zzbs(readStrongBinder);
        }
        // The binder is read out before recycle, because a recycled parcel may be reused and must
        // not be read again.
        reply.recycle();
        return adManager;
    }

    @Override
    public final zzbq N6(IObjectWrapper iObjectWrapper, String str, zzbvt adRequestInfo, int i) {
        zzbq adLoader;
        // Uses D3's layout without the size parcel, sent under code 3.
        Parcel data = a();
        zzasi.g(data, iObjectWrapper);
        data.writeString(str);
        zzasi.g(data, adRequestInfo);
        data.writeInt(224400000);
        Parcel reply = m(3, data);
        IBinder readStrongBinder = reply.readStrongBinder();
        if (readStrongBinder == null) {
            adLoader = null;
        } else {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("samsunahsks");
            // Resolved like D3, but into a local zzbq or a zzbo proxy.
            adLoader = queryLocalInterface instanceof zzbq ? (zzbq) queryLocalInterface : new zzbo(readStrongBinder);
        }
        reply.recycle();
        return adLoader;
    }

    @Override
    public final zzbu B5(IObjectWrapper iObjectWrapper, zzq adSizeInfoParcel, String str, zzbvt adRequestInfo, int i) {
        zzbu adManager;
        Parcel data = a();
        zzasi.g(data, iObjectWrapper);
        zzasi.e(data, adSizeInfoParcel);
        data.writeString(str);
        zzasi.g(data, adRequestInfo);
        data.writeInt(224400000);
        // Code 13; the arguments and the handling of the result match D3 exactly.
        Parcel reply = m(13, data);
        IBinder readStrongBinder = reply.readStrongBinder();
        if (readStrongBinder == null) {
            adManager = null;
        } else {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("samsunahsks");
            adManager = queryLocalInterface instanceof zzbu ? (zzbu) queryLocalInterface : new zzbs(readStrongBinder);
        }
        reply.recycle();
        return adManager;
    }

    @Override
    public final zzco H0(IObjectWrapper iObjectWrapper, int i) {
        zzco nativeAdManager;
        // Only the wrapper and the constant are written, under code 9.
        Parcel data = a();
        zzasi.g(data, iObjectWrapper);
        data.writeInt(224400000);
        Parcel reply = m(9, data);
        IBinder readStrongBinder = reply.readStrongBinder();
        if (readStrongBinder == null) {
            nativeAdManager = null;
        } else {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("samsunahsks");
            // A non-null binder becomes a local zzco or a zzcm proxy.
            nativeAdManager = queryLocalInterface instanceof zzco ? (zzco) queryLocalInterface : new zzcm(readStrongBinder);
        }
        reply.recycle();
        return nativeAdManager;
    }

    @Override
    public final zzcgf p4(IObjectWrapper iObjectWrapper, zzbvt adRequestInfo, int i) {
        Parcel data = a();
        zzasi.g(data, iObjectWrapper);
        zzasi.g(data, adRequestInfo);
        data.writeInt(224400000);
        // Code 14; turning the binder into a zzcgf, including a null binder, is left to zzcge.E8.
        Parcel reply = m(14, data);
        zzcgf result = zzcge.E8(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final zzbu q4(IObjectWrapper iObjectWrapper, zzq adSizeInfoParcel, String str, zzbvt adRequestInfo, int i) {
        zzbu adManager;
        Parcel data = a();
        zzasi.g(data, iObjectWrapper);
        zzasi.e(data, adSizeInfoParcel);
        data.writeString(str);
        zzasi.g(data, adRequestInfo);
        data.writeInt(224400000);
        // Code 1, with the same layout and resolution as D3.
        Parcel reply = m(1, data);
        IBinder readStrongBinder = reply.readStrongBinder();
        if (readStrongBinder == null) {
            adManager = null;
        } else {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("samsunahsks");
            adManager = queryLocalInterface instanceof zzbu ? (zzbu) queryLocalInterface : new zzbs(readStrongBinder);
        }
        reply.recycle();
        return adManager;
    }

    @Override
    public final zzbrd Z3(IObjectWrapper iObjectWrapper, zzbvt adRequestInfo, int i, zzbra callback) {
        Parcel data = a();
        zzasi.g(data, iObjectWrapper);
        zzasi.g(data, adRequestInfo);
        data.writeInt(224400000);
        // The callback is written after the constant, so it is the last value the receiver reads;
        // the call uses code 16.
        zzasi.g(data, callback);
        Parcel reply = m(16, data);
        zzbrd result = zzbrc.E8(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final zzbmp m5(IObjectWrapper iObjectWrapper, IObjectWrapper secondWrapper) {
        Parcel data = a();
        zzasi.g(data, iObjectWrapper);
        zzasi.g(data, secondWrapper);
        // Two wrappers and no constant, under code 5; zzbmo.E8 resolves the reply.
        Parcel reply = m(5, data);
        zzbmp result = zzbmo.E8(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final zzbmv q5(IObjectWrapper iObjectWrapper, IObjectWrapper secondWrapper, IObjectWrapper thirdWrapper) {
        Parcel data = a();
        zzasi.g(data, iObjectWrapper);
        zzasi.g(data, secondWrapper);
        zzasi.g(data, thirdWrapper);
        // Three wrappers, no constant, code 11.
        Parcel reply = m(11, data);
        zzbmv result = zzbmu.E8(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final zzbzq a1(IObjectWrapper iObjectWrapper) {
        Parcel data = a();
        zzasi.g(data, iObjectWrapper);
        // A single wrapper and no constant, under code 8.
        Parcel reply = m(8, data);
        zzbzq result = zzbzp.E8(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final zzbzj z8(IObjectWrapper iObjectWrapper, zzbvt adRequestInfo, int i) {
        Parcel data = a();
        zzasi.g(data, iObjectWrapper);
        zzasi.g(data, adRequestInfo);
        data.writeInt(224400000);
        // Code 15, with the same argument layout that p4 sends under code 14.
        Parcel reply = m(15, data);
        zzbzj result = zzbzi.E8(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final zzcdk N2(IObjectWrapper iObjectWrapper, String str, zzbvt adRequestInfo, int i) {
        Parcel data = a();
        zzasi.g(data, iObjectWrapper);
        data.writeString(str);
        zzasi.g(data, adRequestInfo);
        data.writeInt(224400000);
        // Code 12; the arguments match N6, but the reply goes through zzcdj.E8 instead of a
        // local-interface check.
        Parcel reply = m(12, data);
        zzcdk result = zzcdj.E8(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final zzdj j3(IObjectWrapper iObjectWrapper, zzbvt adRequestInfo, int i) {
        zzdj safeBrowsingManager;
        Parcel data = a();
        zzasi.g(data, iObjectWrapper);
        zzasi.g(data, adRequestInfo);
        data.writeInt(224400000);
        Parcel reply = m(17, data);
        IBinder readStrongBinder = reply.readStrongBinder();
        // Code 17; a null binder gives null, otherwise the result is a local zzdj or a zzdh proxy.
        if (readStrongBinder == null) {
            safeBrowsingManager = null;
        } else {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("samsunahsks");
            safeBrowsingManager = queryLocalInterface instanceof zzdj ? (zzdj) queryLocalInterface : new zzdh(readStrongBinder);
        }
        reply.recycle();
        return safeBrowsingManager;
    }

    @Override
    public final zzbu R4(IObjectWrapper iObjectWrapper, zzq adSizeInfoParcel, String str, int i) {
        zzbu adManager;
        Parcel data = a();
        zzasi.g(data, iObjectWrapper);
        zzasi.e(data, adSizeInfoParcel);
        data.writeString(str);
        // Code 10: like D3 but without request info, so the constant directly follows the string.
        data.writeInt(224400000);
        Parcel reply = m(10, data);
        IBinder readStrongBinder = reply.readStrongBinder();
        if (readStrongBinder == null) {
            adManager = null;
        } else {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("samsunahsks");
            adManager = queryLocalInterface instanceof zzbu ? (zzbu) queryLocalInterface : new zzbs(readStrongBinder);
        }
        reply.recycle();
        return adManager;
    }
}
