/*
 * Receives incoming binder transactions for the zzbvw interface and turns each one into a call on
 * a concrete subclass. D8 switches on the transaction code and reads that call's arguments from
 * the request parcel in a fixed order. It turns binder arguments into local objects or zzbvx
 * proxies, invokes the matching abstract zzbvw method, then writes a no-exception header followed
 * by any result into the reply. Code 29 and any code without a case are left unhandled by
 * returning false.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zzdq;
import com.google.android.gms.ads.internal.client.zzl;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.ArrayList;

/**
 * Abstract because the zzbvw methods come from a subclass; this class supplies only the
 * unmarshalling and dispatch for them.
 */
public abstract class zzbvv extends zzash implements zzbvw {
    public zzbvv() {
        // The same descriptor string is passed to queryLocalInterface on every callback binder
        // below, and zzbvy and zzbvx use it for the zzbvz interface.
        super("samsunahsks");
    }

    @Override
    protected final boolean D8(int i, Parcel parcel, Parcel reply, int flags) {
        // Shared by the cases that take a zzbvz. Only one case runs per call, so it stays null
        // unless that case finds a non-null binder, and a null binder is passed on as a null
        // callback.
        zzbvz callback = null;
        switch (i) {
            case 1: {
                // Layout for this code is wrapper, ad size, request, string, callback binder, with
                // the wrapper rebuilt from a binder through IObjectWrapper.Stub.
                IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                zzq adSizeInfoParcel = (zzq) zzasi.a(parcel, zzq.CREATOR);
                zzl adRequest = (zzl) zzasi.a(parcel, zzl.CREATOR);
                String readString = parcel.readString();
                IBinder binder = parcel.readStrongBinder();
                if (binder != null) {
                    // A binder from the same process answers queryLocalInterface with the real
                    // zzbvz, which is used directly. A binder from another process does not, so it
                    // is wrapped in a zzbvx that sends each callback back as a transaction.
                    IInterface localInterface = binder.queryLocalInterface("samsunahsks");
                    callback = localInterface instanceof zzbvz ? (zzbvz) localInterface : new zzbvx(binder);
                }
                zzasi.c(parcel);
                f6(wrapper, adSizeInfoParcel, adRequest, readString, callback);
                // The header is written only after f6 returns normally, so an exception thrown by
                // f6 never reaches this line.
                reply.writeNoException();
                return true;
            }
            case 2: {
                // Result cases call the method first, then write the header, then the value,
                // because the reading side checks the header before it reads the result.
                IObjectWrapper contextWrapper = s();
                reply.writeNoException();
                zzasi.g(reply, contextWrapper);
                return true;
            }
            case 3: {
                // Same layout as case 1 without the ad size; the arguments go to A1.
                IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                zzl adRequest = (zzl) zzasi.a(parcel, zzl.CREATOR);
                String readString = parcel.readString();
                IBinder binder = parcel.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("samsunahsks");
                    callback = localInterface instanceof zzbvz ? (zzbvz) localInterface : new zzbvx(binder);
                }
                zzasi.c(parcel);
                A1(wrapper, adRequest, readString, callback);
                reply.writeNoException();
                return true;
            }
            // Codes 4, 5, 8, 9 and 12 take no arguments and return nothing beyond the header.
            case 4:
                Q();
                reply.writeNoException();
                return true;
            case 5:
                t();
                reply.writeNoException();
                return true;
            case 6: {
                // Like case 1, but a second string is read before the callback binder; the two
                // strings reach X5 in the order read.
                IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                zzq adSizeInfoParcel = (zzq) zzasi.a(parcel, zzq.CREATOR);
                zzl adRequest = (zzl) zzasi.a(parcel, zzl.CREATOR);
                String readString = parcel.readString();
                String secondString = parcel.readString();
                IBinder binder = parcel.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("samsunahsks");
                    callback = localInterface instanceof zzbvz ? (zzbvz) localInterface : new zzbvx(binder);
                }
                zzasi.c(parcel);
                X5(wrapper, adSizeInfoParcel, adRequest, readString, secondString, callback);
                reply.writeNoException();
                return true;
            }
            case 7: {
                // Like case 3 with a second string before the callback binder, dispatched to z1.
                IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                zzl adRequest = (zzl) zzasi.a(parcel, zzl.CREATOR);
                String readString = parcel.readString();
                String secondString = parcel.readString();
                IBinder binder = parcel.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("samsunahsks");
                    callback = localInterface instanceof zzbvz ? (zzbvz) localInterface : new zzbvx(binder);
                }
                zzasi.c(parcel);
                z1(wrapper, adRequest, readString, secondString, callback);
                reply.writeNoException();
                return true;
            }
            case 8:
                I();
                reply.writeNoException();
                return true;
            case 9:
                E();
                reply.writeNoException();
                return true;
            case 10: {
                // The order differs here: a zzcdc listener binder sits between the first and
                // second strings, and no zzbvz callback is read.
                IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                zzl adRequest = (zzl) zzasi.a(parcel, zzl.CREATOR);
                String readString = parcel.readString();
                // Converted by zzcdb.E8 rather than by the inline lookup used for zzbvz callbacks.
                zzcdc listener = zzcdb.E8(parcel.readStrongBinder());
                String secondString = parcel.readString();
                zzasi.c(parcel);
                e4(wrapper, adRequest, readString, listener, secondString);
                reply.writeNoException();
                return true;
            }
            case 11: {
                // No wrapper or callback, just a request and a string for Y6.
                zzl adRequest = (zzl) zzasi.a(parcel, zzl.CREATOR);
                String readString = parcel.readString();
                zzasi.c(parcel);
                Y6(adRequest, readString);
                reply.writeNoException();
                return true;
            }
            case 12:
                W();
                reply.writeNoException();
                return true;
            case 13: {
                // The boolean from J follows the header in the reply.
                boolean isInitialized = J();
                reply.writeNoException();
                zzasi.d(reply, isInitialized);
                return true;
            }
            case 14: {
                // This is the longest argument list. After the callback binder come a zzblz read
                // with its CREATOR and a list of strings, all passed on to B1.
                IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                zzl adRequest = (zzl) zzasi.a(parcel, zzl.CREATOR);
                String readString = parcel.readString();
                String secondString = parcel.readString();
                IBinder binder = parcel.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("samsunahsks");
                    callback = localInterface instanceof zzbvz ? (zzbvz) localInterface : new zzbvx(binder);
                }
                zzblz adLoaderOptions = (zzblz) zzasi.a(parcel, zzblz.CREATOR);
                // createStringArrayList returns null when the sender wrote a null list, so B1 can
                // receive null here.
                ArrayList<String> stringList = parcel.createStringArrayList();
                zzasi.c(parcel);
                B1(wrapper, adRequest, readString, secondString, callback, adLoaderOptions, stringList);
                reply.writeNoException();
                return true;
            }
            // Codes 15 and 16 answer with a null object result without calling any zzbvw method.
            case 15:
                reply.writeNoException();
                zzasi.g(reply, null);
                return true;
            case 16:
                reply.writeNoException();
                zzasi.g(reply, null);
                return true;
            case 17: {
                // Codes 17, 18 and 19 return the Bundle from e, i and k respectively.
                Bundle adMetadata = e();
                reply.writeNoException();
                zzasi.f(reply, adMetadata);
                return true;
            }
            case 18: {
                Bundle webViewInfo = i();
                reply.writeNoException();
                zzasi.f(reply, webViewInfo);
                return true;
            }
            case 19: {
                Bundle signalsBundle = k();
                reply.writeNoException();
                zzasi.f(reply, signalsBundle);
                return true;
            }
            case 20: {
                // Two strings follow the request and are passed to A8 in the order read.
                zzl adRequest = (zzl) zzasi.a(parcel, zzl.CREATOR);
                String readString = parcel.readString();
                String secondString = parcel.readString();
                zzasi.c(parcel);
                A8(adRequest, readString, secondString);
                reply.writeNoException();
                return true;
            }
            case 21: {
                // Codes 21, 30, 37 and 39 each take only a wrapper and pass it to k1, o7, s8 and
                // f5.
                IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                zzasi.c(parcel);
                k1(wrapper);
                reply.writeNoException();
                return true;
            }
            case 22:
                // Answers false without calling any zzbvw method.
                reply.writeNoException();
                zzasi.d(reply, false);
                return true;
            case 23: {
                IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                // Unlike case 10, the listener comes straight after the wrapper and is followed by
                // a string list that may be null.
                zzcdc listener = zzcdb.E8(parcel.readStrongBinder());
                ArrayList createStringArrayList = parcel.createStringArrayList();
                zzasi.c(parcel);
                V6(wrapper, listener, createStringArrayList);
                reply.writeNoException();
                return true;
            }
            case 24: {
                // Codes 24, 26, 27 and 36 return the objects from n, j, p and o in the reply.
                zzbnf appEventListener = n();
                reply.writeNoException();
                zzasi.g(reply, appEventListener);
                return true;
            }
            case 25: {
                // The single boolean argument goes to h6.
                boolean flag = zzasi.h(parcel);
                zzasi.c(parcel);
                h6(flag);
                reply.writeNoException();
                return true;
            }
            case 26: {
                zzdq responseInfo = j();
                reply.writeNoException();
                zzasi.g(reply, responseInfo);
                return true;
            }
            case 27: {
                zzbwi nativeAdAdapter = p();
                reply.writeNoException();
                zzasi.g(reply, nativeAdAdapter);
                return true;
            }
            case 28: {
                // Same layout as case 3 (wrapper, request, string, callback) but dispatched to O4;
                // codes 32 and 38 repeat it for l3 and V4.
                IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                zzl adRequest = (zzl) zzasi.a(parcel, zzl.CREATOR);
                String readString = parcel.readString();
                IBinder binder = parcel.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("samsunahsks");
                    callback = localInterface instanceof zzbvz ? (zzbvz) localInterface : new zzbvx(binder);
                }
                zzasi.c(parcel);
                O4(wrapper, adRequest, readString, callback);
                reply.writeNoException();
                return true;
            }
            // 29 is grouped with default, so it is treated like any code without a case and
            // nothing is written to the reply.
            case 29:
            default:
                return false;
            case 30: {
                IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                zzasi.c(parcel);
                o7(wrapper);
                reply.writeNoException();
                return true;
            }
            case 31: {
                IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                // A zzbsd listener followed by a typed list built with zzbsj.CREATOR goes to p1,
                // so the list elements are zzbsj.
                zzbsd listener = zzbsc.E8(parcel.readStrongBinder());
                ArrayList createTypedArrayList = parcel.createTypedArrayList(zzbsj.CREATOR);
                zzasi.c(parcel);
                p1(wrapper, listener, createTypedArrayList);
                reply.writeNoException();
                return true;
            }
            case 32: {
                IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                zzl adRequest = (zzl) zzasi.a(parcel, zzl.CREATOR);
                String readString = parcel.readString();
                IBinder binder = parcel.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("samsunahsks");
                    callback = localInterface instanceof zzbvz ? (zzbvz) localInterface : new zzbvx(binder);
                }
                zzasi.c(parcel);
                l3(wrapper, adRequest, readString, callback);
                reply.writeNoException();
                return true;
            }
            case 33: {
                // Codes 33 and 34 return the zzbye values from q and u.
                zzbye firstInfo = q();
                reply.writeNoException();
                zzasi.f(reply, firstInfo);
                return true;
            }
            case 34: {
                zzbye secondInfo = u();
                reply.writeNoException();
                zzasi.f(reply, secondInfo);
                return true;
            }
            case 35: {
                IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                // Same layout as case 6 (the ad size, then two strings before the callback) but
                // dispatched to g3.
                zzq adSizeInfoParcel = (zzq) zzasi.a(parcel, zzq.CREATOR);
                zzl adRequest = (zzl) zzasi.a(parcel, zzl.CREATOR);
                String readString = parcel.readString();
                String secondString = parcel.readString();
                IBinder binder = parcel.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("samsunahsks");
                    callback = localInterface instanceof zzbvz ? (zzbvz) localInterface : new zzbvx(binder);
                }
                zzasi.c(parcel);
                g3(wrapper, adSizeInfoParcel, adRequest, readString, secondString, callback);
                reply.writeNoException();
                return true;
            }
            case 36: {
                zzbwc videoAdapter = o();
                reply.writeNoException();
                zzasi.g(reply, videoAdapter);
                return true;
            }
            case 37: {
                IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                zzasi.c(parcel);
                s8(wrapper);
                reply.writeNoException();
                return true;
            }
            case 38: {
                IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                zzl adRequest = (zzl) zzasi.a(parcel, zzl.CREATOR);
                String readString = parcel.readString();
                IBinder binder = parcel.readStrongBinder();
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("samsunahsks");
                    callback = localInterface instanceof zzbvz ? (zzbvz) localInterface : new zzbvx(binder);
                }
                zzasi.c(parcel);
                V4(wrapper, adRequest, readString, callback);
                reply.writeNoException();
                return true;
            }
            case 39: {
                IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
                zzasi.c(parcel);
                f5(wrapper);
                reply.writeNoException();
                return true;
            }
        }
    }
}
