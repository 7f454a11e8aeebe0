package com.google.android.gms.ads.internal.client;

import android.os.IInterface;

/**
 * Two-string callback, with zzbz as its proxy and zzca as its stub.
 */
public interface zzcb extends IInterface {
    void Y0(String first, String second);
}
