/*
 * Abstract native ad marked Cloneable, with a public clone that simply hands off to the superclass
 * clone.
 */
package com.dordelor.ads.nativeAd.predictionNativeAd;

import android.content.Context;

import com.dordelor.ads.nativeAd.NativeAd;

public abstract class PredictionNativeAd extends NativeAd implements Cloneable {
    public PredictionNativeAd(Context context) {
        super(context);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
