/*
 * Turns a server response for a banner slot into a load result. It parses an optional campaign
 * under c, kept only when its type is 1, and a list of ad units under au. Valid units are split
 * into regular and dummy lists, both are sorted by priority, and the regular list may be cut using
 * the campaign's version string. A campaign whose a field is 2 or 3 goes to the banner or native
 * parser along with both queues. Otherwise a banner with empty campaign values carries just the
 * queues, and with no queues at all the callback reports failure.
 */
package com.dordelor.ads;

import com.android.volley.VolleyError;
import com.dordelor.ads.enums.FrequencyType;
import com.dordelor.ads.inlinenative.InlineNativeAdLoadCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class BannerResponseCallback extends JsonObjectApiRequestCallback {
    final AdRequest adRequest;
    final InlineNativeAdLoadCallback callback;
    final String adUnitId;
    final JSONObject requestJson;

    BannerResponseCallback(AdRequest adRequest,
                           InlineNativeAdLoadCallback callback,
                           String adUnitId,
                           JSONObject requestJson) {

        this.adRequest = adRequest;
        this.callback = callback;
        this.adUnitId = adUnitId;
        this.requestJson = requestJson;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onError(VolleyError error) {
        // Every network error ends as a failure; no queue fallback is possible here because no
        // units have been parsed yet.
        callback.onAdFailedToLoad("Failed to load : NimbusBanner " + error + " .. ");
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // An empty JSON object is treated as no fill before any parsing.
            if (response.length() == 0) {
                callback.onAdFailedToLoad("No Fill : Nimbus");
                return;
            }
            List<AdUnitData> auList = new ArrayList<>();
            ArrayList<AdUnitData> dummyAuList = new ArrayList<>();
            JSONObject campaignJson = new JSONObject();
            String minVersion = "";
            if ((response.has("c")) && response.getJSONObject("c").length() > 0) {
                JSONObject campaignObject = response.getJSONObject("c");
                int campaignType = campaignObject.has("t") ? campaignObject.getInt("t") : -1;

                // only a campaign of type 1 is used
                if (campaignType == 1) {
                    campaignJson = campaignObject;
                    if (campaignJson.length() != 0) {
                        if (campaignJson.has("p")) {
                            minVersion = campaignJson.getString("p");
                        }
                    }
                }

            }

            if (response.has("au") && response.getJSONArray("au").length() > 0) {
                JSONArray auArray = response.getJSONArray("au");

                AdUnitData auData;
                for (int i = 0; i < auArray.length(); i++) {
                    // Each entry has its own try, so a malformed entry is skipped without ending
                    // the loop. Only entries whose t is 0 and that pass isValid are kept, and
                    // their d flag decides which list they join.
                    try {
                        JSONObject obj = auArray.getJSONObject(i);
                        int type = obj.has("t") ? obj.getInt("t") : -1;
                        if (type == 0) {
                            auData = new AdUnitData(obj);
                            if (auData.isValid()) {
                                if (auData.isDummy()) {
                                    dummyAuList.add(auData);
                                } else {
                                    auList.add(auData);
                                }
                            }
                        }
                    } catch (Exception ignore) {
                    }
                }
            }

            if (auList.size() > 0) {
                // The order set by AdRequest.AdUnitPriorityComparator is preserved in the queues
                // built below.
                Collections.sort(auList, new AdRequest.AdUnitPriorityComparator());
            }

            if (dummyAuList.size() > 0) {
                Collections.sort(dummyAuList, new AdRequest.AdUnitPriorityComparator());
            }

            // Truncates the regular list at the first unit for which isVersionNewer(minVersion,
            // its priority) is true, keeping only the units before it. For example, if the third
            // unit matches, two remain; if the first matches, the list empties. Dummy units are
            // never cut.
            if (!minVersion.equals("")) {
                for (int i = 0; i < auList.size(); i++) {
                    AdUnitData au = auList.get(i);
                    if (AdRequest.isVersionNewer(minVersion, au.getPriority())) {
                        if (i == 0) {
                            auList = new ArrayList<>();
                        } else {
                            // subList returns a view of the sorted list, which is copied into a
                            // LinkedList just below.
                            auList = auList.subList(0, i);
                        }
                        break;
                    }
                }
            }

            LinkedList<AdUnitData> auQueue = new LinkedList<>(auList);
            LinkedList<AdUnitData> dummyAuQueue = new LinkedList<>(dummyAuList);

            try {
                // Campaign a value "2" goes to the banner parser and "3" to the native parser, and
                // both return early. Any other value, a missing campaign, or an exception inside
                // either parser falls into the empty catch and reaches the queue fallback below.
                if (campaignJson.has("a") && campaignJson.getString("a").equals("2")) {
                    AdRequest.parseBannerAd(adRequest, adUnitId, requestJson, campaignJson, auQueue, dummyAuQueue, callback, response);
                    return;
                }
                else if ((campaignJson.has("a") && campaignJson.getString("a").equals("3"))) {
                    AdRequest.parseNativeAd(adRequest, adUnitId, requestJson, campaignJson, auQueue, dummyAuQueue, callback, response);
                    return;
                }
                else {
                    throw new Exception("Invalid Ad");
                }

            } catch (Exception ignore) {
            }

            if (auQueue.size() > 0 || dummyAuQueue.size() > 0) {
                // Placeholder campaign values with a zero threshold, FrequencyType.NONE and the
                // dummy flag false; the banner carries only the unit queues.
                callback.onAdLoaded(AdRequest.createBannerAd(adRequest, "", "", "", -1, new JSONObject(), "", "", -1, "",
                        auQueue, dummyAuQueue, 0, FrequencyType.NONE, 0, false));
            } else {
                  callback.onAdFailedToLoad("Something went wrong 1 : Nimbus Banner");

            }

        } catch (Exception e) {
            // Catches failures on the top-level keys, for example c present but not a JSON object.
            callback.onAdFailedToLoad("Something went wrong 3 : Nimbus Banner " + e);
        }
    }
}
