/*
 * Receiving side of the zzbvz callback interface. D8 maps each transaction code to a callback
 * method and reads any int, string, binder or parcelable arguments in the order zzbvx writes them.
 * E8 turns a received binder into a zzbvz, preferring the local object over a zzbvx proxy. Each
 * handled code ends by writing only the no-exception header, because every callback returns void.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zze;

public abstract class zzbvy extends zzash implements zzbvz {
    public zzbvy() {
        super("samsunahsks");
    }

    /**
     * Returns null for a null binder. It returns the object itself when the binder lives in this
     * process and implements zzbvz, and otherwise a new zzbvx that forwards calls across the
     * binder.
     */
    public static zzbvz E8(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("samsunahsks");
        if (queryLocalInterface instanceof zzbvz) {
            return (zzbvz) queryLocalInterface;
        }
        return new zzbvx(iBinder);
    }

    @Override
    protected final boolean D8(int i, Parcel parcel, Parcel reply, int flags) {
        switch (i) {
            case 1:
                e();
                break;
            case 2:
                i();
                break;
            case 3: {
                // The int is read before dispatch; zzbvx.l writes exactly this one int.
                int readInt = parcel.readInt();
                zzasi.c(parcel);
                l(readInt);
                break;
            }
            case 4:
                s();
                break;
            case 5:
                r();
                break;
            case 6:
                t();
                break;
            case 7: {
                // The listener binder is read and checked but not used.
                IBinder readStrongBinder = parcel.readStrongBinder();
                if (readStrongBinder != null) {
                    IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("samsunahsks");
                    if (queryLocalInterface instanceof zzbwd) {
                        zzbwd listener = (zzbwd) queryLocalInterface;
                    }
                }
                zzasi.c(parcel);
                break;
            }
            case 8:
                u();
                break;
            case 9: {
                String readString = parcel.readString();
                String secondString = parcel.readString();
                zzasi.c(parcel);
                E6(readString, secondString);
                break;
            }
            case 10: {
                // The listener binder comes before the string, matching zzbvx.k6.
                zzbnf listener = zzbne.E8(parcel.readStrongBinder());
                String readString = parcel.readString();
                zzasi.c(parcel);
                k6(listener, readString);
                break;
            }
            case 11:
                h();
                break;
            case 12:
                parcel.readString();
                zzasi.c(parcel);
                break;
            case 13:
                F();
                break;
            case 14: {
                // Read with zzcdd.CREATOR and passed to L6.
                zzcdd value = (zzcdd) zzasi.a(parcel, zzcdd.CREATOR);
                zzasi.c(parcel);
                L6(value);
                break;
            }
            case 15:
                L();
                break;
            case 16: {
                zzcdh listener = zzcdg.E8(parcel.readStrongBinder());
                zzasi.c(parcel);
                n1(listener);
                break;
            }
            case 17: {
                int readInt = parcel.readInt();
                zzasi.c(parcel);
                T0(readInt);
                break;
            }
            case 18:
                y();
                break;
            case 19: {
                Bundle bundle = (Bundle) zzasi.a(parcel, Bundle.CREATOR);
                zzasi.c(parcel);
                break;
            }
            case 20:
                D();
                break;
            case 21: {
                String readString = parcel.readString();
                zzasi.c(parcel);
                g0(readString);
                break;
            }
            case 22: {
                // The int comes before the string, matching zzbvx.a2.
                int readInt = parcel.readInt();
                String readString = parcel.readString();
                zzasi.c(parcel);
                a2(readInt, readString);
                break;
            }
            case 23: {
                // Codes 23 and 24 read the same zze layout but go to different methods, s2 and K0,
                // matching the codes zzbvx sends for them.
                zze error = (zze) zzasi.a(parcel, zze.CREATOR);
                zzasi.c(parcel);
                s2(error);
                break;
            }
            case 24: {
                zze error = (zze) zzasi.a(parcel, zze.CREATOR);
                zzasi.c(parcel);
                K0(error);
                break;
            }
            default:
                return false;
        }
        // Reached by every case that breaks. It is written after the callback returns, so an
        // exception thrown by a callback skips it.
        reply.writeNoException();
        return true;
    }
}
