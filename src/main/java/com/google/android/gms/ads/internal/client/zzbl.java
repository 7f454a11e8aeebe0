/*
 * Client-side proxy for zzbn, with X3 sent as call code 1.
 */
package com.google.android.gms.ads.internal.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.zzasg;
import com.google.android.gms.internal.ads.zzasi;

public final class zzbl extends zzasg
        implements zzbn
{
  zzbl(IBinder binder)
  {
    super(binder, "samsunahsks");
  }

  @Override
  public final void X3(zzl request)
  {
    Parcel parcel = a();
    // The request is written with zzasi.e, and zzbm case 1 reads it back through zzl.CREATOR.
    zzasi.e(parcel, request);
    g1(1, parcel);
  }
}
