/*
 * Binds a com.dordelor.ads NativeAd into its NativeAdView with the same text length limits as the
 * Google binder, but fills each slot from this library's getters. getAdTitle fills the headline,
 * getHeadline or getAdName the second text line, getAdDescription the body and getAdImageUrl the
 * button label. getAdSubtitle is used as the icon URI, getAdUnitId as the blurred image URI, and
 * getRevenue as the rating text. bindAll attaches the ad first and then runs each setter once.
 */
package one.cricket.app.ads;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.dordelor.ads.nativeAd.MediaView;
import com.dordelor.ads.nativeAd.NativeAd;
import com.dordelor.ads.nativeAd.NativeAdView;

import one.cricket.app.utils.Log;

/**
 * Binds an ad from the com.dordelor.ads library into its NativeAdView. Views are looked up by literal
 * ids, so the inflated layout must contain all of them.
 */
public class SettingsParthNativeAdElements {
    NativeAdView adView;

    NativeAd nativeAd;
    int layoutType;
    Context context;

    public SettingsParthNativeAdElements(NativeAdView adView, int layoutType, NativeAd nativeAd, Context context) {
        this.adView = adView;
        this.nativeAd = nativeAd;
        this.layoutType = layoutType;
        this.context = context;
    }

    private void setStoreOrAdvertiser(NativeAd nativeAd, NativeAdView adView, int id) {

        TextView nativeAdHeader1 = adView.findViewById(id);

        // An empty string counts as absent here, although setHeadlineAndStore tests only for null.
        // So with an empty headline and an ad name, the headline still takes the first slot, and
        // this view shows the ad name as the advertiser view.
        if (nativeAd.getHeadline() != null && !nativeAd.getHeadline().equals("")) {
            nativeAdHeader1.setVisibility(View.VISIBLE);
            adView.setStoreView(nativeAdHeader1);
            nativeAdHeader1.setText(nativeAd.getHeadline());
        } else if (nativeAd.getAdName() != null && !nativeAd.getAdName().equals("")) {
            nativeAdHeader1.setVisibility(View.VISIBLE);
            adView.setAdvertiserView(nativeAdHeader1);
            nativeAdHeader1.setText(nativeAd.getAdName());
        } else {
            nativeAdHeader1.setVisibility(View.GONE);
        }
    }

    private void setBlurredBackground(NativeAd nativeAd) {
        try {
            // getAdUnitId is parsed as an image URI and blurred with a radius of 13. A null value
            // leaves the view untouched, and any exception is printed.
            SimpleDraweeView blurredThumbnail = adView.findViewById(2131363299);
            String url = nativeAd.getAdUnitId();
            if (url != null) {
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setPostprocessor(new IterativeBoxBlurPostProcessor(13)).build();

                DraweeController ctrl = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(blurredThumbnail.getController()).build();

                blurredThumbnail.setController(ctrl);

                blurredThumbnail.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBody(NativeAd nativeAd, NativeAdView adView) {
        TextView nativeAdBody = adView.findViewById(2131363301);
        // Only null hides the body, so an empty description still leaves the view visible with no
        // text.
        if (nativeAd.getAdDescription() != null) {
            nativeAdBody.setVisibility(View.VISIBLE);
            adView.setBodyView(nativeAdBody);
            String bodyText = nativeAd.getAdDescription();
            if (bodyText.length() > 103) {
                bodyText = bodyText.substring(0, 100) + "...";
            }
            nativeAdBody.setText(bodyText);
        } else {
            nativeAdBody.setVisibility(View.GONE);
        }
    }

    private void setCallToAction(NativeAd nativeAd, NativeAdView adView) {
        Button nativeAdCallToAction =
                adView.findViewById(2131363303);
        if (nativeAd.getAdImageUrl() != null) {
            nativeAdCallToAction.setVisibility(View.VISIBLE);
            adView.setCallToActionView(nativeAdCallToAction);
            String buttonText = nativeAd.getAdImageUrl();
            // As in the Google binder, the label is cut to 15 characters plus an ellipsis when it
            // is over 16 characters, except in layout type 1.
            if (layoutType != 1 && buttonText.length() > 16) {
                buttonText = buttonText.substring(0, 15) + "...";
            }
            nativeAdCallToAction.setText(buttonText);
        } else {
            nativeAdCallToAction.setVisibility(View.GONE);
        }
    }

    private void setHeadline(NativeAd nativeAd, NativeAdView adView, int id) {
        TextView nativeAdHeader = adView.findViewById(id);
        if (nativeAd.getAdTitle() != null) {
            nativeAdHeader.setVisibility(View.VISIBLE);
            adView.setHeadLineView(nativeAdHeader);
            String headline = nativeAd.getAdTitle();
            if (layoutType == 3 && headline.length() > 36) {
                headline = headline.substring(0, 35) + "...";
            }
            nativeAdHeader.setText(headline);
        } else {
            nativeAdHeader.setVisibility(View.GONE);
        }
    }

    private void setIcon(NativeAd nativeAd, NativeAdView adView) {
        SimpleDraweeView nativeAdIcon = adView.findViewById(2131363305);
        View frameLayout = adView.findViewById(2131362565);

        // The subtitle string is handed to setImageURI as the icon address. A null value hides the
        // icon and its frame and clears the drawable.
        if (nativeAd.getAdSubtitle() != null) {

            frameLayout.setVisibility(View.VISIBLE);
            nativeAdIcon.setVisibility(View.VISIBLE);
            adView.setIconView(nativeAdIcon);

            nativeAdIcon.setImageURI(nativeAd.getAdSubtitle());

        } else {
            frameLayout.setVisibility(View.GONE);
            nativeAdIcon.setVisibility(View.GONE);
            nativeAdIcon.setImageDrawable(null);

        }
    }

    private void setMedia(NativeAd nativeAd, NativeAdView adView) {
        Log.debug("xxMedia", "entered" + nativeAd.getMediaContent().getMediaUrl() + " .. " + nativeAd.getMediaContent().getMediaType());
        MediaView nativeAdMedia = adView.findViewById(2131363307);
        if (nativeAd.getMediaContent() != null) {
            // The media view is registered before it is made visible and filled, and setContent
            // gets null as its second argument.
            adView.setMediaView(nativeAdMedia);
            nativeAdMedia.setVisibility(View.VISIBLE);
            nativeAdMedia.setContent(nativeAd.getMediaContent(), null);
        } else {
            nativeAdMedia.setVisibility(View.GONE);
        }
    }

    private void setStarRating(NativeAd nativeAd, NativeAdView adView) {
        TextView nativeAdStars = adView.findViewById(2131363311);
        // The text is shown only for revenue above 0 and is formatted like the Google binder's
        // rating. Unlike there, the view is not registered with the ad view.
        if (nativeAd.getRevenue() > 0) {
            nativeAdStars.setVisibility(View.VISIBLE);

            nativeAdStars.setText(layoutType == 2 ? nativeAd.getRevenue() + " \u2605 Ratings" : "  \u00b7  " + nativeAd.getRevenue() + " \u2605 ");
        } else {
            nativeAdStars.setVisibility(View.GONE);
        }
    }

    private void setHeadlineAndStore(NativeAd nativeAd, NativeAdView adView) {
        // Only null is tested here: a non-null headline sends the title to the first slot and the
        // store-or-advertiser text to the second. With only an ad name, the two slots swap.
        if (nativeAd.getHeadline() != null) {
            setHeadline(nativeAd, adView, 2131363309);
            setStoreOrAdvertiser(nativeAd, adView, 2131363297);
        } else if (nativeAd.getAdName() != null) {
            setHeadline(nativeAd, adView, 2131363297);
            setStoreOrAdvertiser(nativeAd, adView, 2131363309);
        } else {
            setHeadline(nativeAd, adView, 2131363309);
            setStoreOrAdvertiser(nativeAd, adView, 2131363297);
        }
    }

    public void bindAll() {
        // Here the ad is attached before any asset view is registered, which is the reverse of the
        // Google binder's order.
        adView.setNativeAd(nativeAd);
        setIcon(nativeAd, adView);

        setHeadlineAndStore(nativeAd, adView);

        setStarRating(nativeAd, adView);

        setMedia(nativeAd, adView);

        // Media type 1 gets a blurred backdrop
        if (nativeAd.getMediaContent().getMediaType() == 1) {
            setBlurredBackground(nativeAd);
        }

        setBody(nativeAd, adView);

        setCallToAction(nativeAd, adView);
    }

}
