/*
 * Forwards zzbd's single callback b() to the wrapped zza's v0().
 */
package com.google.android.gms.ads.internal.client;

public final class zzb extends zzbd {
  private final zza y;

  public zzb(zza listener)
  {
    y = listener;
  }

  @Override
  public final void b()
  {
    y.v0();
  }
}
