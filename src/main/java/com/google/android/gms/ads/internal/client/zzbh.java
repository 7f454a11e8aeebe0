/*
 * Listener interface with nine methods, carried over binder by zzbf and zzbg.
 */
package com.google.android.gms.ads.internal.client;

import android.os.IInterface;

public interface zzbh extends IInterface {
  void g();
  void G(int code);
  void j();
  void n();
  void o();
  void d();
  void k();
  void B(zze error);
  void p();
}
