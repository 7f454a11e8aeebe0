/*
 * Relays each AdListener callback to a delegate listener that can be replaced at any time through
 * n(). Each callback and n() lock on the same private object. As a result, a callback uses the
 * delegate that was current when it took the lock. A swap can never land between the null check
 * and the call. While no delegate is set, every callback is dropped without effect.
 */
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class zzaz extends AdListener
{
  /**
   * The delegate; it stays null until n() is called, and passing null to n() turns forwarding off
   * again.
   */
  private AdListener z;
  /**
   * Private lock object that both the callbacks and n() synchronize on.
   */
  private final Object y = new Object();

  @Override
  public final void e()
  {
    synchronized (y) {
      AdListener listener = this.z;
      if (listener != null) {
        listener.e();
      }
      return;
    }
  }

  @Override
  public void j() {
    synchronized (y) {
      AdListener listener = this.z;
      if (listener != null) {
        listener.j();
      }
      return;
    }
  }

  @Override
  public void h(LoadAdError loadAdError) {
    synchronized (y) {
      AdListener listener = this.z;
      if (listener != null) {
        listener.h(loadAdError);
      }
      return;
    }
  }

  @Override
  public final void i() {
    synchronized (y) {
      AdListener listener = this.z;
      if (listener != null) {
        listener.i();
      }
      return;
    }
  }

  @Override
  public final void k() {
    synchronized (y) {
      AdListener listener = this.z;
      if (listener != null) {
        listener.k();
      }
      return;
    }
  }

  @Override
  public final void v0() {
    synchronized (y) {
      AdListener listener = this.z;
      if (listener != null) {
        listener.v0();
      }
      return;
    }
  }

  /**
   * Installs or replaces the delegate under the same lock, so a callback already in progress
   * finishes with the old delegate.
   */
  public final void n(AdListener listener) {
    synchronized (y) {
      this.z = listener;
      return;
    }
  }
}
