/*
 * Five-method interface served by zzbm. It has two string getters, a boolean getter and two calls
 * that take a zzl request.
 */
package com.google.android.gms.ads.internal.client;

import android.os.IInterface;

public abstract interface zzbn extends IInterface
{
  public abstract String e();

  public abstract void X3(zzl request);

  public abstract void m8(zzl request, int count);

  public abstract String i();

  public abstract boolean n();
}
