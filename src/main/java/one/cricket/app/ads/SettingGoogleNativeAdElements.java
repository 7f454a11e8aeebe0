/*
 * Copies the assets of a Google Mobile Ads NativeAd into the views of an inflated NativeAdView and
 * registers each shown view with the ad view. bindAll runs the steps in order. Each setter looks
 * up its view by resource id, shows and fills it when the asset is present or hides it when
 * absent, and shortens text according to layoutType. The ad, view and layout type are fixed at
 * construction, so one instance binds one ad to one view.
 */
package one.cricket.app.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

import one.cricket.app.R;

public class SettingGoogleNativeAdElements {

    int layoutType;
    NativeAdView adView;
    NativeAd nativeAd;


    public SettingGoogleNativeAdElements(NativeAdView adView, int layoutType, NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        this.layoutType = layoutType;
        this.adView = adView;
    }

    /**
     * The store name is preferred over the advertiser, and the view is registered as a store view
     * or an advertiser view to match. With neither present, the view is hidden and nothing is
     * registered.
     */
    private void setStoreOrAdvertiser(NativeAd nativeAd, NativeAdView adView, int id) {

        TextView nativeAdHeader1 = adView.findViewById(id);

        if (nativeAd.getStore() != null) {
            nativeAdHeader1.setVisibility(View.VISIBLE);
            adView.setStoreView(nativeAdHeader1);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        } else if (nativeAd.getAdvertiser() != null) {
            nativeAdHeader1.setVisibility(View.VISIBLE);
            adView.setAdvertiserView(nativeAdHeader1);
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        } else {
            nativeAdHeader1.setVisibility(View.GONE);
        }
    }

    private void setBlurredBackground(NativeAd nativeAd) {
        // Only the first image is used, blurred through Fresco with a radius of 13. Passing the
        // old controller lets Fresco reuse it. An exception, such as a null image list, is printed
        // and leaves the view as it was, and an empty list also leaves its visibility unchanged.
        try {
            SimpleDraweeView blurredThumbnail = adView.findViewById(R.id.blurred_background);
            List<NativeAd.Image> imageList = nativeAd.getImages();
            if (imageList.size() != 0) {
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageList.get(0).getUri()).setPostprocessor(new IterativeBoxBlurPostProcessor(13)).build();

                DraweeController ctrl = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(blurredThumbnail.getController()).build();


                blurredThumbnail.setController(ctrl);

                blurredThumbnail.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setBody(NativeAd nativeAd, NativeAdView adView) {
        TextView nativeAdBody = adView.findViewById(R.id.exp_native_ad_body);
        if (nativeAd.getBody() != null) {
            nativeAdBody.setVisibility(View.VISIBLE);

            adView.setBodyView(nativeAdBody);
            String bodyText = nativeAd.getBody();
            // Text longer than 103 characters becomes the first 100 plus an ellipsis, so at most
            // 103 show: a 150-character body shows 103, while a 103-character body is kept whole.
            if (bodyText.length() > 103) {
                bodyText = bodyText.substring(0, 100) + "...";
            }
            ((TextView) adView.getBodyView()).setText(bodyText);
        } else {
            nativeAdBody.setVisibility(View.GONE);
        }
    }

    private void setCallToAction(NativeAd nativeAd, NativeAdView adView) {
        Button nativeAdCallToAction =
                adView.findViewById(R.id.exp_native_ad_call_to_actionbutton);
        if (nativeAd.getCallToAction() != null) {
            nativeAdCallToAction.setVisibility(View.VISIBLE);

            adView.setCallToActionView(nativeAdCallToAction);
            String buttonText = nativeAd.getCallToAction();
            // Layout type 1 keeps the full label. Other layouts cut a label over 16 characters to
            // 15 plus an ellipsis, so "Install now for free" (20) becomes "Install now for..."
            // (18), and a 17-character label ends up one character longer.
            if (layoutType != 1 && buttonText.length() > 16) {
                buttonText = buttonText.substring(0, 15) + "...";
            }
            ((Button) adView.getCallToActionView()).setText(buttonText);
        } else {
            nativeAdCallToAction.setVisibility(View.GONE);
        }
    }

    private void setHeadline(NativeAd nativeAd, NativeAdView adView, int id) {
        TextView nativeAdHeader = adView.findViewById(id);
        if (nativeAd.getHeadline() != null) {
            nativeAdHeader.setVisibility(View.VISIBLE);

            adView.setHeadlineView(nativeAdHeader);
            String headline = nativeAd.getHeadline();
            // Only layout type 3 shortens the headline: over 36 characters it becomes the first 35
            // plus an ellipsis, 38 characters in all.
            if (layoutType == 3 && headline.length() > 36) {
                headline = headline.substring(0, 35) + "...";
            }
            ((TextView) adView.getHeadlineView()).setText(headline);
        } else {
            nativeAdHeader.setVisibility(View.GONE);
        }
    }

    private void setIcon(NativeAd nativeAd, NativeAdView adView) {
        SimpleDraweeView nativeAdIcon = adView.findViewById(R.id.exp_native_ad_app_icon);
        View frameLayout = adView.findViewById(R.id.exp_native_ad_app_icon_layout);
        // The surrounding frame is shown or hidden together with the icon. Clearing the drawable
        // on the hidden path keeps the view from holding an earlier drawable.
        if (nativeAd.getIcon() != null) {
            frameLayout.setVisibility(View.VISIBLE);


            nativeAdIcon.setVisibility(View.VISIBLE);


            adView.setIconView(nativeAdIcon);


            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        } else {
            frameLayout.setVisibility(View.GONE);
            nativeAdIcon.setVisibility(View.GONE);

            nativeAdIcon.setImageDrawable(null);

        }
    }

    private void setMedia(NativeAd nativeAd, NativeAdView adView) {
        MediaView nativeAdMedia = adView.findViewById(R.id.exp_native_ad_media);
        if (nativeAd.getMediaContent() != null) {
            nativeAdMedia.setVisibility(View.VISIBLE);

            adView.setMediaView(nativeAdMedia);
            adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        } else {
            nativeAdMedia.setVisibility(View.GONE);
        }
        try {
            // The listener is installed whether or not media is shown. Each ImageView that the
            // MediaView adds gets adjustViewBounds, so its bounds follow the image's aspect ratio.
            nativeAdMedia.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ((ImageView) child).setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setStarRating(NativeAd nativeAd, NativeAdView adView) {
        TextView nativeAdStars = adView.findViewById(R.id.exp_native_ad_stars);
        // The rating is shown only when it is non-null and above 0. With a rating of 4.5, layout 2
        // reads "4.5 ★ Ratings", and other layouts read "  ·  4.5 ★ ".
        if (nativeAd.getStarRating() != null && nativeAd.getStarRating() > 0) {
            nativeAdStars.setVisibility(View.VISIBLE);

            adView.setStarRatingView(nativeAdStars);
            ((TextView) adView.getStarRatingView()).setText(layoutType == 2 ? nativeAd.getStarRating() + " \u2605 Ratings" : "  \u00b7  " + nativeAd.getStarRating() + " \u2605 ");
        } else {
            nativeAdStars.setVisibility(View.GONE);
        }
    }

    private void setHeadlineAndStore(NativeAd nativeAd, NativeAdView adView) {
        // This decides which of two text views gets the headline. With a store, the headline goes
        // into the advertiser-name view and the store into the store-name view; with only an
        // advertiser, the two views swap roles; with neither, the headline takes the
        // advertiser-name view and the store-name view is hidden.
        if (nativeAd.getStore() != null) {
            setHeadline(nativeAd, adView, R.id.exp_native_ad_advertiser_name);
            setStoreOrAdvertiser(nativeAd, adView, R.id.exp_native_ad_store_name);
        } else if (nativeAd.getAdvertiser() != null) {
            setHeadline(nativeAd, adView, R.id.exp_native_ad_store_name);
            setStoreOrAdvertiser(nativeAd, adView, R.id.exp_native_ad_advertiser_name);
        } else {
            setHeadline(nativeAd, adView, R.id.exp_native_ad_advertiser_name);
            setStoreOrAdvertiser(nativeAd, adView, R.id.exp_native_ad_store_name);
        }
    }

    public void bindAll() {
        setIcon(nativeAd, adView);

        setHeadlineAndStore(nativeAd, adView);

        setStarRating(nativeAd, adView);

        setMedia(nativeAd, adView);

        setBlurredBackground(nativeAd);

        setBody(nativeAd, adView);

        setCallToAction(nativeAd, adView);

        // The ad is attached last, after every asset view is registered, as the Google Mobile Ads
        // SDK expects.
        adView.setNativeAd(nativeAd);

    }

}
