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
    public List<String> clickTrackers;
    public Uri icon;
    public Uri logo;
    public Map<Integer, Map<Integer, List<String>>> eventTrackers;
    /**
     * The privacy link starts empty rather than null; every other field starts null.
     */
    public String privacyLink = "";
}
