/*
 * Base callback for ad loading: subclasses must handle failure, while the other events default to
 * doing nothing.
 */
package one.cricket.app.ads;

import android.view.View;

public abstract class AdLoadListener {

    public void onAdImpression() {

    }

    public void onAdClicked() {

    }

    public void onAdViewReady(View adView) {

    }

    public void onAdLoaded(Object adUnit) {

    }

    public abstract void onAdFailed(String s);
}
