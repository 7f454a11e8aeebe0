package tech.jalvalor.cracklertbsdk.core.domain.native_;

import android.net.Uri;

import java.util.List;
import java.util.Map;

public final class NativeAdData {

    public String headline;
    public String body;
    public String callToAction;
    public Double starRating;
    public String store;
    public String advertiser;
    public List<String> images;
    public Uri icon;
    public Uri logo;
    public Map<Integer, Map<Integer, List<String>>> extras;
    /**
     * Price starts empty rather than null; every other field starts null.
     */
    public String price = "";
}
