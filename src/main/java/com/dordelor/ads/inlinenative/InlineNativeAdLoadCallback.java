/*
 * A load callback for inline native ads, whose loaded ads arrive as Object.
 */
package com.dordelor.ads.inlinenative;

import com.dordelor.ads.AdLoadCallback;

public abstract class InlineNativeAdLoadCallback extends AdLoadCallback<Object> {

    public InlineNativeAdLoadCallback() {
        super();
    }

}
