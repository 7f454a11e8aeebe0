/*
 * Single-callback interface with one method, b(), shared by zzbc and zzbd.
 */
package com.google.android.gms.ads.internal.client;

import android.os.IInterface;

public abstract interface zzbe extends IInterface {
  public abstract void b();
}
