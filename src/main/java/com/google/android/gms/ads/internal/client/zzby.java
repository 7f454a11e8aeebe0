/*
 * Declares a binder interface whose only method, e, takes and returns nothing.
 */
package com.google.android.gms.ads.internal.client;

import android.os.IInterface;

public interface zzby extends IInterface {
    void e();
}
