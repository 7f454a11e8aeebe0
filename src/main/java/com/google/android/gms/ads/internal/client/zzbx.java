/*
 * Stub base for zzby whose E8 turns a raw IBinder into a zzby.
 */
package com.google.android.gms.ads.internal.client;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.ads.zzash;

public abstract class zzbx extends zzash implements zzby {
    public static zzby E8(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // A null binder gives null; a binder whose local interface is a zzby is used as is; any
        // other binder is wrapped in a zzbw proxy.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("samsunahsks");
        return queryLocalInterface instanceof zzby ? (zzby) queryLocalInterface : new zzbw(iBinder);
    }

    protected zzbx() {
        super("samsunahsks");
    }
}
