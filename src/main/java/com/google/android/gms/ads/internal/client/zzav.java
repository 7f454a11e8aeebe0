/*
 * Provides three ways to build an object from the same context, ad-unit string and request object.
 * c() passes them to zzcdw.a. b(creator) passes them to the supplied zzce's N2. a() passes the
 * context and the string "rewarded" to zzaw.s and returns a new zzfc. Which of the three is used
 * is left to the caller through zzax.
 */
package com.google.android.gms.ads.internal.client;

import android.content.Context;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbvt;
import com.google.android.gms.internal.ads.zzcdw;

final class zzav extends zzax
{
  final zzaw e;
  final Context b;
  final String c;
  final zzbvt d;
  
  zzav(zzaw owner, Context context, String adUnitId, zzbvt requestInfo) {
    e = owner;
    b = context;
    c = adUnitId;
    d = requestInfo;
  }
  
  @Override
  public final Object c()
  {
    return zzcdw.a(b, c, d);
  }

  @Override
  protected final Object a()
  {
    zzaw.s(b, "rewarded");
    return new zzfc();
  }

  @Override
  public final Object b(zzce creator)
  {
    // The context is wrapped with ObjectWrapper before it goes to N2, and the fixed integer is
    // passed through unchanged.
    return creator.N2(ObjectWrapper.wrap(b), c, d, 224400000);
  }
}
