/*
 * Client-side proxy for zzbe. b() sends call code 1 with the parcel from a(), which matches the
 * only code that zzbd accepts.
 */
package com.google.android.gms.ads.internal.client;

import android.os.IBinder;

import com.google.android.gms.internal.ads.zzasg;

public final class zzbc extends zzasg implements zzbe
{
  zzbc(IBinder binder)
  {
    super(binder, "samsunahsks");
  }

  @Override
  public final void b()
  {
    g1(1, a());
  }
}
