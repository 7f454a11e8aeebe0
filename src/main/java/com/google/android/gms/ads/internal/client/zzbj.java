/*
 * Receiving side of zzbk. Code 1 calls d(). Code 2 reads a zze and passes it to N0. Either way the
 * reply gets a no-exception header.
 */
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;

import com.google.android.gms.internal.ads.zzash;
import com.google.android.gms.internal.ads.zzasi;

public abstract class zzbj extends zzash implements zzbk
{
  public zzbj()
  {
    super("samsunahsks");
  }
  
  @Override
  protected final boolean D8(int code, Parcel data, Parcel reply, int flags) {
    switch (code) {
    case 1: 
      d();
      break;
    case 2: 
      // The error is read with zze.CREATOR in the same format that zzbi wrote it.
      zze error = (zze)zzasi.a(data, zze.CREATOR);
      zzasi.c(data);
      N0(error);
      break;
    // Unknown codes return false without writing any reply.
    default: 
      return false;
    }
    
    reply.writeNoException();
    return true;
  }
}
