/*
 * Receiving side of zzbn. D8 maps the call codes to methods: 1 to X3, 2 to e, 3 to n, 4 to i and 5
 * to m8. Calls with no result write the no-exception header after the method runs. Calls with a
 * result write the header first and the value after it, and the caller reads the reply in that
 * same order.
 */
package com.google.android.gms.ads.internal.client;

import android.os.Parcel;

import com.google.android.gms.internal.ads.zzash;
import com.google.android.gms.internal.ads.zzasi;

public abstract class zzbm extends zzash
        implements zzbn {

  public zzbm()
  {
    super("samsunahsks");
  }

  @Override
  protected final boolean D8(int code, Parcel data, Parcel reply, int flags)
  {
    // The cases are not in numeric order, but each code is unique, so the order makes no
    // difference.
    switch (code) {
      case 1:
        zzl request = (zzl)zzasi.a(data, zzl.CREATOR);

        zzasi.c(data);
        X3(request);
        reply.writeNoException();
        break;
      // The request is read before the int, and the sender must write them in that order.
      case 5:
        zzl retryRequest = (zzl)zzasi.a(data, zzl.CREATOR);

        int count = data.readInt();
        zzasi.c(data);
        m8(retryRequest, count);
        reply.writeNoException();
        break;
      case 3:
        boolean result = n();
        reply.writeNoException();
        // For code 3 the boolean goes through zzasi.d and follows the no-exception header.
        zzasi.d(reply, result);
        break;
      case 4:
        String secondText = i();
        reply.writeNoException();
        reply.writeString(secondText);
        break;
      case 2:
        String firstText = e();
        reply.writeNoException();
        reply.writeString(firstText);
        break;
      // Unknown codes return false and leave the reply untouched.
      default:
        return false;
    }
    return true;
  }
}
