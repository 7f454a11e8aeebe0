/*
 * Two-method callback interface: d() and N0, which takes a zze error.
 */
package com.google.android.gms.ads.internal.client;

import android.os.IInterface;

public abstract interface zzbk
        extends IInterface
{
  public abstract void d();

  public abstract void N0(zze error);
}
