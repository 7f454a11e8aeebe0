/*
 * Offers a static showBanner entry point whose body is empty, so calls have no effect.
 */
package banner;

import com.fyber.fairbid.common.banner.BannerWrapper;

public abstract class BannerUtils {
    public static void showBanner(BannerWrapper bannerWrapper) {

    }
}
