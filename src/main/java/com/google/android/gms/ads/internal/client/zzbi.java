/*
 * Client-side proxy for zzbk. d() is sent as call code 1, and N0 is sent as call code 2 with the
 * error attached, which matches zzbj's dispatch.
 */
package com.google.android.gms.ads.internal.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.zzasg;
import com.google.android.gms.internal.ads.zzasi;

public final class zzbi extends zzasg implements zzbk
{
  zzbi(IBinder binder)
  {
    super(binder, "samsunahsks");
  }

  @Override
  public final void d() {
    Parcel parcel = a();
    g1(1, parcel);
  }

  @Override
  public final void N0(zze error) {
    Parcel parcel = a();
    // Writes the error with zzasi.e so that zzbj case 2 can rebuild it through zze.CREATOR.
    zzasi.e(parcel, error);
    g1(2, parcel);
  }
}
