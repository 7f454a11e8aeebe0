/*
 * Results of one cache request: the video's URI, or the exception.
 */
package com.dordelor.ads.videoAds;

import android.net.Uri;

public interface VideoCacheListener {
    void onVideoCached(Uri fileUri);
    void onVideoError(Exception error);
}
