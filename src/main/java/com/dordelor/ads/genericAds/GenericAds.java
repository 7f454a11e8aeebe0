/*
 * A generic ad type that takes all its listener behaviour from CoreAdListener.
 */
package com.dordelor.ads.genericAds;

import com.dordelor.ads.CoreAdListener;

public class GenericAds extends CoreAdListener {
}
