/*
 * A load callback whose loaded result is typed as GenericAds.
 */
package com.dordelor.ads.genericAds;

import com.dordelor.ads.AdLoadCallback;

public class GenericAdCallback extends AdLoadCallback<GenericAds> {

    public GenericAdCallback() {
        super();
    }
}
