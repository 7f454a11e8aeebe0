/*
 * Client-side proxy over an IBinder with a single call, U4, which packs an object wrapper, a size
 * parcel, a string, request info and two ints into the parcel from a(), passes code 2 to m, and
 * returns the binder found in the reply.
 */
package com.google.android.gms.ads.internal.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzasg;
import com.google.android.gms.internal.ads.zzasi;
import com.google.android.gms.internal.ads.zzbvt;

public final class zzbv extends zzasg {
    zzbv(IBinder iBinder) {
        super(iBinder, "samsunahsks");
    }

    public final IBinder U4(IObjectWrapper iObjectWrapper, zzq adSizeInfoParcel, String str, zzbvt adRequestInfo, int i, int extra) {
        Parcel data = a();
        zzasi.g(data, iObjectWrapper);
        zzasi.e(data, adSizeInfoParcel);
        data.writeString(str);
        zzasi.g(data, adRequestInfo);
        // A fixed value is written in place of the passed int.
        data.writeInt(224400000);
        data.writeInt(extra);
        Parcel reply = m(2, data);
        // The binder is taken out before recycle, and it is returned without a null check.
        IBinder readStrongBinder = reply.readStrongBinder();
        reply.recycle();
        return readStrongBinder;
    }
}
