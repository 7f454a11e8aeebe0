/*
 * Abstract media description for an ad: URLs, Uri and the type code that MediaView branches on.
 */
package com.dordelor.ads.nativeAd;

import android.net.Uri;

public abstract class MediaContent {
  public abstract String getUrl();
  public abstract int getType();
  public abstract String getFallbackUrl();
  public abstract Uri getUri();
}
