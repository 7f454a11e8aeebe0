/*
 * Process-wide holder for one zzbjc, one zzbjd and one zzbjh instance. The holder is created once
 * when the class is initialized, and the three static getters read from it.
 */
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.internal.ads.zzbjc;
import com.google.android.gms.internal.ads.zzbjd;
import com.google.android.gms.internal.ads.zzbjh;

public final class zzba
{
  /**
   * Eagerly created single instance, so every call to a(), b() and c() returns the same three
   * objects.
   */
  private static final zzba d = new zzba();
  
  private final zzbjc a;
  
  private final zzbjd b;
  
  private final zzbjh c;
  
  /**
   * Builds all three objects up front, so none of the getters can return null.
   */
  protected zzba()
  {
    zzbjc first = new zzbjc();
    zzbjd second = new zzbjd();
    zzbjh third = new zzbjh();
    a = first;
    b = second;
    c = third;
  }

  public static zzbjc a()
  {
    return d.a;
  }

  public static zzbjd b()
  {
    return d.b;
  }

  public static zzbjh c() {
    return d.c;
  }
}
