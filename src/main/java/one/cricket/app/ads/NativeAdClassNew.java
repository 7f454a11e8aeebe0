/*
 * Shows a native ad in one of two views found in rootView, a Google native ad view or a house
 * native ad view, both hidden until an ad is bound. bindAd picks the view by the ad's runtime type
 * and hands the ad to the matching binder class.
 */
package one.cricket.app.ads;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import one.cricket.app.R;
import one.cricket.app.utils.Log;

public class NativeAdClassNew {

    public View rootView;
    com.dordelor.ads.nativeAd.NativeAdView houseAdView;
    NativeAdView googleAdView;
    boolean adSet=false;
    Context context;
    Object ad;

    private int layoutStyle = 1;
    private int sizeStyle = 1;

    /**
     * The two lookups run in separate try blocks, so a layout missing one view still sets up the
     * other.
     */
    public NativeAdClassNew(View rootView){
        this.rootView = rootView;
        try {
            googleAdView = rootView.findViewById(R.id.googleNativeView);
            googleAdView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            houseAdView = rootView.findViewById(R.id.parthNativeView);
            houseAdView.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.debug("xxNativeHouseView", e +" .. ");
            e.printStackTrace();
        }
    }

    public void bindAd(Object ad, int layoutStyle) {
        this.layoutStyle = layoutStyle;
        this.ad = ad;

        // A null ad fails instanceof, so it takes the else branch and hides the house view;
        // binding a Google ad leaves the house view's visibility as it was.
        if (this.ad instanceof NativeAd) {
            if (ad == null) googleAdView.setVisibility(View.GONE);
            else {
                googleAdView.setVisibility(View.VISIBLE);
                SettingGoogleNativeAdElements settingGoogleNativeAdElements = new SettingGoogleNativeAdElements(googleAdView, layoutStyle, (NativeAd) ad);
                settingGoogleNativeAdElements.bindAll();
            }
        } else {
            if (ad == null) houseAdView.setVisibility(View.GONE);
            else {
                // The house view is made visible only after binding finishes.
                SettingsParthNativeAdElements settingsParthNativeAdElements = new SettingsParthNativeAdElements(houseAdView, layoutStyle, (com.dordelor.ads.nativeAd.NativeAd) ad,context);
                settingsParthNativeAdElements.bindAll();
                houseAdView.setVisibility(View.VISIBLE);
            }
        }
    }
}
