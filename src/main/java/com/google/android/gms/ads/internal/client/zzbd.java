/*
 * Receiving side of zzbe. D8 turns incoming call code 1 into a call to b().
 */
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;

import com.google.android.gms.internal.ads.zzash;

public abstract class zzbd extends zzash implements zzbe {

    public zzbd() {
        super("samsunahsks");
    }

  @Override
  protected final boolean D8(int code, Parcel data, Parcel reply, int flags)
  {
    // Any other code returns false to signal that the call was not handled, and no reply is
    // written for it.
    if (code != 1) {
      return false;
    }
    b();
    reply.writeNoException();
    return true;
  }
}
