/*
 * Handles the JSON array reply to a banner request and ends in a call on the BannerAdLoadCallback,
 * or hands that call off to an image download. onResponse first splits the entries into ordinary
 * ad units, dummy ad units and the banner entry. It sorts both unit lists by priority and trims
 * the ordinary list by the banner's "p" value. Both lists become queues that every BannerAd built
 * here carries. The banner fields are then read with defaults, and the media type decides whether
 * the banner is delivered, downloaded first, or replaced by a queue-only banner.
 */
package com.dordelor.ads;

import android.util.Log;

import com.android.volley.VolleyError;
import com.dordelor.ads.banner.BannerAd;
import com.dordelor.ads.banner.BannerAdLoadCallback;
import com.dordelor.ads.enums.FrequencyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields this$0, val$adName, val$callback and val$topBannerJsonData are set once in the
 * constructor. this$0 supplies crashlytics, hasLeFlag and createBannerAd, and
 * val$topBannerJsonData goes unchanged into the full banner.
 */
class AdRequest$3 extends JsonArrayApiRequestCallback {
    final AdRequest this$0;
    final String val$adName;
    final BannerAdLoadCallback val$callback;
    final JSONObject val$topBannerJsonData;

    @Override
    public void onError(VolleyError error) {
        // The Volley error is logged under the ad name and also appended to the failure text; no
        // fallback is tried because no ad units have been read yet.
        StaticAdHelper.logError(this$0.crashlytics, (new StringBuilder()).append("Volley error:- ").append(error.getMessage()).toString(), null, val$adName);
        val$callback.onAdFailedToLoad((new StringBuilder()).append("Failed to load : AcmeBanner ").append(error).append(" .. ").toString());
    }

    @Override
    public void onResponse(JSONArray response)
    {
        // The whole response is written to the log at error level under the tag xxBannerxx, on
        // every response.
        Log.e("xxBannerxx", response.toString());
        try
        {
            // An empty array is reported as a no-fill without logging an error.
            if (response.length() == 0)
            {
                val$callback.onAdFailedToLoad("No Fill : Acme");
                return;
            }
            // adUnitDatas gets valid ordinary units and rsBeta gets valid units whose isDummy() is
            // true, while invalid units are dropped. bannerObject starts empty so that a reply
            // without a banner entry is caught later by its length of zero.
            List adUnitDatas = new ArrayList();
            List rsBeta = new ArrayList();
            JSONObject bannerObject = new JSONObject();
            String bannerType = "";
            // entries of type "t" 0 are ad units, type 1 (the default) is the banner itself
            for (int i = 0; i < response.length(); i++)
            {
                try {
                    int entryType;
                    JSONObject topBannerJson = response.getJSONObject(i);
                    if (topBannerJson.has("t"))
                        entryType = topBannerJson.getInt("t");
                    else
                        entryType = 1;
                    // Entries whose type is neither 0 nor 1 match no branch and are ignored.
                    if (entryType == 0)
                    {
                        AdUnitData adUnitData = new AdUnitData(topBannerJson);
                        if (!adUnitData.isValid())
                            continue;
                        if (adUnitData.isDummy())
                        {
                            rsBeta.add(adUnitData);
                            continue;
                        }
                        adUnitDatas.add(adUnitData);
                        continue;
                    }
                    if (entryType == 1)
                    {
                        // the banner entry is kept even if reading its "p" value fails
                        bannerObject = topBannerJson;
                        // With several banner entries the last one becomes bannerObject, but an
                        // empty later entry leaves bannerType at the value read from an earlier
                        // one.
                        if (topBannerJson.length() != 0)
                        {
                            if (topBannerJson.has("p"))
                                bannerType = topBannerJson.getString("p");
                            else
                                bannerType = "";
                        }
                    }
                }
                catch (Exception e)
                {
                    // A bad entry, for example one whose "t" is not a number, is logged and
                    // skipped, and the loop goes on with the next index.
                    StaticAdHelper.logError(this$0.crashlytics, e.getMessage(), null, val$adName);
                    e.printStackTrace();
                }
            }

            // hasLe is taken from the whole response rather than one entry, and goes into every
            // BannerAd built here, including queue-only ones.
            boolean hasLe = this$0.hasLeFlag(response);
            // Sorting must come before the cut below, which keeps only the prefix ahead of the
            // first unit that bannerType is greater than; the dummy list is sorted but never cut.
            if (adUnitDatas.size() > 0)
                Collections.sort(adUnitDatas, new AdRequest.AdUnitPriorityComparator());
            if (rsBeta.size() > 0)
                Collections.sort(rsBeta, new AdRequest.AdUnitPriorityComparator());
            // cut the sorted ad units at the first one whose priority the banner's "p" value is greater than
            if (!bannerType.equals(""))
                for (int i2 = 0; i2 < adUnitDatas.size(); i2++)
                {
                    // Example: with sorted units A, B, C where isGreater is false for A and B but
                    // true for C, i2 is 2 and the list becomes A, B. If it is true already for A,
                    // the list is emptied, and if it matches no unit the list stays whole.
                    if (!AdRequest.isGreater(bannerType, ((AdUnitData)adUnitDatas.get(i2)).priority))
                        continue;
                    if (i2 == 0)
                    {
                        adUnitDatas = new ArrayList();
                        break;
                    }
                    // subList gives a view of the sorted list; the LinkedList constructors below
                    // copy its entries into their own lists.
                    adUnitDatas = adUnitDatas.subList(0, i2);
                    break;
                }

            // Both queues exist before the banner is read, so every failure path below can still
            // offer the ad units as a fallback.
            LinkedList fallbackQueue = new LinkedList(adUnitDatas);
            LinkedList rsQueue = new LinkedList(rsBeta);
            try
            {
                // A missing or empty banner entry reaches the catch block through this exception,
                // whose message the catch recognises so that a plain no-fill is not logged as an
                // error.
                if (bannerObject.length() == 0)
                    throw new Exception("Acme Banner No Fill");
                // Each absent key gets a default: an empty string for the URLs and "a", -1 for
                // "ci" and "m", and 0 for "fcv" and "sg".
                String clickUrl;
                if (bannerObject.has("cu"))
                    clickUrl = bannerObject.getString("cu");
                else
                    clickUrl = "";
                String imageUrl;
                if (bannerObject.has("iu"))
                    imageUrl = bannerObject.getString("iu");
                else
                    imageUrl = "";
                int campaignId;
                if (bannerObject.has("ci"))
                    campaignId = bannerObject.getInt("ci");
                else
                    campaignId = -1;

                String lottieUrl;
                if (bannerObject.has("lu"))
                    lottieUrl = bannerObject.getString("lu");
                else
                    lottieUrl = "";

                String htmlUrl;
                if (bannerObject.has("hu"))
                    htmlUrl = bannerObject.getString("hu");
                else
                    htmlUrl = "";

                int mediaType;
                if (bannerObject.has("m"))
                    mediaType = bannerObject.getInt("m");
                else
                    mediaType = -1;

                String adType;
                if (bannerObject.has("a"))
                    adType = bannerObject.getString("a");
                else
                    adType = "";

                int frequencyCap;
                if (bannerObject.has("fcv"))
                    frequencyCap = bannerObject.getInt("fcv");
                else
                    frequencyCap = 0;

                // FrequencyType.valueOf throws for a name that is not a constant of the enum. Like
                // a non-numeric "ci", "m", "fcv" or "sg", this lands in the catch block and its
                // queue fallback.
                FrequencyType frequencyType;
                if (bannerObject.has("fct"))
                    frequencyType = FrequencyType.valueOf(bannerObject.getString("fct"));
                else
                    frequencyType = null;

                int frequencyMinutes;
                if (bannerObject.has("sg"))
                    frequencyMinutes = bannerObject.getInt("sg");
                else
                    frequencyMinutes = 0;

                // bannerAd is built before the media type is checked. For types 2, 3 and 4 it is
                // delivered only when that type's URL is non-empty, and for type 1 it goes through
                // the image download first.
                BannerAd bannerAd = this$0.createBannerAd(clickUrl, imageUrl, val$adName,
                            campaignId, val$topBannerJsonData, lottieUrl, htmlUrl, mediaType, adType, fallbackQueue,
                            rsQueue, frequencyCap, frequencyType, frequencyMinutes, hasLe);
                if (mediaType == 1)
                {
                    if (!imageUrl.equals(""))
                    {
                        // The download callback and downloader are kept in fields of this$0, not
                        // locals. The method returns right after starting the download, and the
                        // result reaches the caller through AdRequest$3$1 with the ad and both
                        // queues.
                        this$0.downloadImageCallback = new AdRequest$3$1(this, bannerAd, fallbackQueue, rsQueue, hasLe);
                        this$0.downloader = this$0.new DownloadImage(this$0.downloadImageCallback);
                        this$0.downloader.download(imageUrl);
                        return;
                    }
                    if (fallbackQueue.size() > 0 || rsQueue.size() > 0)
                    {
                        // A queue-only banner has blank URLs and name, -1 campaign and media type,
                        // an empty JSON object and no frequency limit. Example: an empty imageUrl
                        // with one ordinary unit and no dummy units delivers this ad instead of
                        // failing.
                        val$callback.onAdLoaded(this$0.createBannerAd("", "", "", -1, new JSONObject(), "", "", -1, "", fallbackQueue, rsQueue, 0, null, 0, hasLe));
                        return;
                    } else
                    {
                        StaticAdHelper.logError(this$0.crashlytics, "Image URL Empty", null, val$adName);
                        val$callback.onAdFailedToLoad("Image URL Empty");
                        return;
                    }
                }
                // Types 2, 3 and 4 differ only in which URL must be non-empty (imageUrl,
                // lottieUrl, htmlUrl), and each delivers the ad at once without a download.
                if (mediaType == 2)
                {
                    if (!imageUrl.equals(""))
                    {
                        val$callback.onAdLoaded(bannerAd);
                        return;
                    }
                    if (fallbackQueue.size() > 0 || rsQueue.size() > 0)
                    {
                        val$callback.onAdLoaded(this$0.createBannerAd("", "", "", -1, new JSONObject(), "", "", -1, "", fallbackQueue, rsQueue, 0, null, 0, hasLe));
                        return;
                    } else
                    {
                        StaticAdHelper.logError(this$0.crashlytics, "Gif url is empty", null, val$adName);
                        val$callback.onAdFailedToLoad("Gif url is empty");
                        return;
                    }
                }
                if (mediaType == 3)
                {
                    if (!lottieUrl.equals(""))
                    {
                        val$callback.onAdLoaded(bannerAd);
                        return;
                    }
                    if (fallbackQueue.size() > 0 || rsQueue.size() > 0)
                    {
                        val$callback.onAdLoaded(this$0.createBannerAd("", "", "", -1, new JSONObject(), "", "", -1, "", fallbackQueue, rsQueue, 0, null, 0, hasLe));
                        return;
                    } else
                    {
                        StaticAdHelper.logError(this$0.crashlytics, "Lottie url is empty", null, val$adName);
                        val$callback.onAdFailedToLoad("Lottie url is empty");
                        return;
                    }
                }
                if (mediaType == 4)
                {
                    if (!htmlUrl.equals(""))
                    {
                        val$callback.onAdLoaded(bannerAd);
                        return;
                    }
                    if (fallbackQueue.size() > 0 || rsQueue.size() > 0)
                    {
                        val$callback.onAdLoaded(this$0.createBannerAd("", "", "", -1, new JSONObject(), "", "", -1, "", fallbackQueue, rsQueue, 0, null, 0, hasLe));
                        return;
                    } else
                    {
                        StaticAdHelper.logError(this$0.crashlytics, "Html link is empty", null, val$adName);
                        val$callback.onAdFailedToLoad("Html Link is empty");
                        return;
                    }
                }
                // Any other media type, including the default -1 when "m" is absent, is never
                // shown as a banner; only the queues can stand in for it.
                if (fallbackQueue.size() > 0 || rsQueue.size() > 0)
                {
                    val$callback.onAdLoaded(this$0.createBannerAd("", "", "", -1, new JSONObject(), "", "", -1, "", fallbackQueue, rsQueue, 0, null, 0, hasLe));
                    return;
                } else
                {
                    StaticAdHelper.logError(this$0.crashlytics, "Media Type not yet supported", null, val$adName);
                    val$callback.onAdFailedToLoad("Media Type not yet supported");
                    return;
                }
            }
            catch (Exception e)
            {
                // Only the no-fill exception skips logging; every other exception here is logged
                // and then gets the same queue fallback.
                if (!e.getMessage().equals("Acme Banner No Fill"))
                    StaticAdHelper.logError(this$0.crashlytics, e.getMessage(), null, val$adName);
                if (fallbackQueue.size() > 0 || rsQueue.size() > 0) {
                    val$callback.onAdLoaded(this$0.createBannerAd("", "", "", -1, new JSONObject(), "", "", -1, "", fallbackQueue, rsQueue, 0, null, 0, hasLe));
                } else {
                    String str = "Something went wrong 1 : Acme Banner";
                    val$callback.onAdFailedToLoad(str);
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            // The outer catch covers failures outside the banner block, such as in hasLeFlag, the
            // sorts or the cut, and reports failure without trying the queues.
            StaticAdHelper.logError(this$0.crashlytics, e.getMessage(), null, val$adName);
            val$callback.onAdFailedToLoad((new StringBuilder()).append("Something went wrong 3 : Acme Banner ").append(e).toString());
            e.printStackTrace();
        }
    }

    /**
     * Stores the enclosing AdRequest and the three captured values; nothing else happens until
     * onResponse or onError is called.
     */
    AdRequest$3(AdRequest adRequest, BannerAdLoadCallback callback, String adName, JSONObject topBannerJsonData)
    {
        super();
        this$0 = adRequest;
        val$callback = callback;
        val$adName = adName;
        val$topBannerJsonData = topBannerJsonData;
    }
}
