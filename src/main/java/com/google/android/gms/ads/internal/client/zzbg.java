/*
 * Receiving side of zzbh. D8 maps call codes 1 to 9 back onto g, G, j, n, o, d, k, B and p, the
 * same numbering zzbf uses when sending. Arguments are read from data in the order the proxy wrote
 * them. A handled call ends with writeNoException and returns true, and an unknown code returns
 * false.
 */
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;

import com.google.android.gms.internal.ads.zzash;
import com.google.android.gms.internal.ads.zzasi;

public abstract class zzbg extends zzash implements zzbh {
    public zzbg() {
        super("samsunahsks");
    }

    @Override
    protected final boolean D8(int code, Parcel data, Parcel reply, int flags) {
        // For example, code 2 carrying the int 3 results in G(3). Code 10 falls to the default
        // case and is not handled.
        switch (code) {
            case 1:
                this.g();
                break;
            case 2:
                {
                    int value = data.readInt();
                    // The int is read before zzasi.c so that the value is already taken when the
                    // data parcel is checked.
                    zzasi.c(data);
                    this.G(value);
                    break;
                }
            case 3:
                this.j();
                break;
            case 4:
                this.n();
                break;
            case 5:
                this.o();
                break;
            case 6:
                this.d();
                break;
            case 7:
                this.k();
                break;
            case 8:
                {
                    // The cast holds because zzasi.a is given zze.CREATOR, which builds a zze from
                    // the parcel.
                    zze error = (zze) zzasi.a(data, zze.CREATOR);
                    zzasi.c(data);
                    this.B(error);
                    break;
                }
            case 9:
                this.p();
                break;
            // Returning here skips writeNoException, so unknown codes leave the reply empty.
            default:
                return false;
        }

        // Reached only by handled codes, so the caller sees a no-exception header after every
        // method above.
        reply.writeNoException();
        return true;
    }
}
