/*
 * Translates zzch callbacks into calls on a FullScreenContentCallback. If no callback was
 * supplied, every event is ignored. A0 converts the zze error with C0() before passing it on. The
 * other four methods map one to one: d to b, e to d, b to a and i to e.
 */
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.ads.FullScreenContentCallback;

public final class zzbb extends zzch {
  /**
   * May be null; each method checks it before use rather than the constructor rejecting it.
   */
  private final FullScreenContentCallback y;
  
  public zzbb(FullScreenContentCallback callback) {
    this.y = callback;
  }
  
  @Override
  public final void d() {
    FullScreenContentCallback callback = this.y;
    if (callback != null) {
      callback.b();
    }
  }

  @Override
  public final void A0(zze error)
  {
    FullScreenContentCallback callback = this.y;
    if (callback != null) {
      callback.onAdFailedToShowFullScreenContent(error.C0());
    }
  }

  @Override
  public final void e()
  {
    FullScreenContentCallback callback = this.y;
    if (callback != null) {
      callback.d();
    }
  }
  
  @Override
  public final void b() {
    FullScreenContentCallback callback = this.y;
    if (callback != null) {
      callback.a();
    }
  }

  @Override
  public final void i()
  {
    FullScreenContentCallback callback = this.y;
    if (callback != null) {
      callback.e();
    }
  }
}
