/*
 * Turns a server JSON array into a contextual ad tied to a match event. The last entry whose t is
 * 1, or that has no t, supplies the campaign; its brand fields, optional "ts" theme colours and
 * "ei" event info are read. The event's type string selects which ContextualAdEventData to build
 * from the event's meta_data. A complete ad goes through AdRequest.createContextualAd to
 * onAdLoaded, while an empty array, a missing campaign, missing event data or an unknown event
 * type reports onAdFailedToLoad.
 */
package com.dordelor.ads;

import com.android.volley.VolleyError;
import com.dordelor.ads.contextual.ContextualAd;
import com.dordelor.ads.contextual.ContextualAdBrandData;
import com.dordelor.ads.contextual.ContextualAdEventData;
import com.dordelor.ads.contextual.ContextualAdEventType;
import com.dordelor.ads.contextual.ContextualAdLoadCallback;
import com.dordelor.ads.contextual.PlayerData;
import com.dordelor.ads.contextual.TeamData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are assigned by the creator; callback, adUnitId and adRequest are used on both the error
 * and response paths.
 */
class AdRequest$15 extends JsonArrayApiRequestCallback {
    ContextualAdLoadCallback callback;
    String adUnitId;
    /**
     * Passed on to createContextualAd.
     */
    JSONObject adData;
    AdRequest adRequest;

    @Override
    public void onError(VolleyError e) {
        StaticAdHelper.logError(adRequest.crashlytics, "Volley error:- " + e.getMessage(), null, adUnitId);
        callback.onAdFailedToLoad("Failed to load : NovaBanner " + e + " .. ");
    }

    @Override
    public void onResponse(JSONArray array) {
        try {
            if (array.length() == 0) {
                callback.onAdFailedToLoad("No Fill : Nova");
                return;
            }

            JSONObject object = new JSONObject();

            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // A missing t counts as 1, so an entry without a type tag can still be chosen
                    // as the campaign.
                    int type = jsonObject.has("t") ? jsonObject.getInt("t") : 1;
                    if (type == 1) {
                        object = jsonObject;
                    }
                } catch (Exception e) {
                    StaticAdHelper.logError(adRequest.crashlytics, e.getMessage(), null, adUnitId);
                }
            }

            // Eligibility is checked against the whole array, not only the chosen entry.
            boolean eligible = AdRequest.checkEligibleArray(adRequest, array);

            try {
                // Throwing with this marker message lets the catch below report no fill without
                // logging it as an error.
                if (object.length() == 0) {
                    throw new Exception("Nova Contextual No Fill");
                }

                String clickUrl = object.optString("cu", "");
                String iconUrl = object.optString("ic", "");
                // Stays -1 for an unrecognised event type string, which later leaves eventData
                // null.
                int eventType = -1;
                // A missing campaign id becomes -1.
                int campaignId = object.has("ci") ? object.getInt("ci") : -1;
                String title = object.optString("tt", "");
                String ctaText = object.optString("ct", "");
                int displayType = object.has("dt") ? object.getInt("dt") : 0;

                // The theme is optional; a missing theme or theme key keeps the default primary
                // and CTA colours.
                JSONObject theme = object.optJSONObject("ts");
                String ctaColor = "#ffffff";
                String primaryColor = "#1860A6";
                if (theme != null) {
                    primaryColor = theme.optString("pc", "#1860A6");
                    ctaColor = theme.optString("cta", "#ffffff");
                }

                // Both "ei" and its "meta_data" are required; getJSONObject throws if either is
                // missing, which ends in onAdFailedToLoad.
                JSONObject eventInfo = object.getJSONObject("ei");
                JSONObject metaData = eventInfo.getJSONObject("meta_data");
                int relevanceTime = metaData.optInt("relevance_time", 0);
                TeamData team1 = new TeamData(eventInfo.optString("t1_fkey", ""), eventInfo.optString("t1_short", ""),
                        eventInfo.optString("t1_name", ""), eventInfo.optString("t1_url", ""), "");
                TeamData team2 = new TeamData(eventInfo.optString("t2_fkey", ""), eventInfo.optString("t2_short", ""),
                        eventInfo.optString("t2_name", ""), eventInfo.optString("t2_url", ""), "");
                // Maps the event type string to codes 0 to 4; for example "TM_SCORE" gives 2,
                // which builds a team milestone below.
                switch (eventInfo.getString("type")) {
                    case "DRN_BRK":
                        eventType = 1;
                        break;
                    case "ING_BRK":
                        eventType = 0;
                        break;
                    case "TM_SCORE":
                        eventType = 2;
                        break;
                    case "PL_MILESTONE":
                        eventType = 3;
                        break;
                    case "PL_WICKET":
                        eventType = 4;
                        break;
                    default:
                        break;
                }

                ContextualAdEventData eventData;
                if (eventType == 0) {
                    eventData = new ContextualAdEventData("Innings Break", "", ContextualAdEventType.INNINGS_BREAK);
                } else if (eventType == 1) {
                    eventData = new ContextualAdEventData("", "", ContextualAdEventType.DRINKS_BREAK);
                } else if (eventType == 2) {
                    // A battingTeam of 1 picks team1 and any other value picks team2; getInt
                    // throws when the key is missing. With team1 named "A" and teamScore 150, the
                    // text reads "A Scored 150".
                    TeamData battingTeam = metaData.getInt("battingTeam") != 1 ? team2 : team1;
                    eventData = new ContextualAdEventData(battingTeam.getTeamName() + " Scored "
                            + metaData.optInt("teamScore"), battingTeam.getTeamKey(),
                            ContextualAdEventType.TEAM_MILESTONE);
                    eventData.setScore(metaData.optInt("teamScore"));
                } else if (eventType == 3) {
                    // Player milestone text joins the player's name and runs; with run 50 it reads
                    // "X Scored 50" for a player named X.
                    PlayerData player = new PlayerData(metaData.optString("pfkey", ""),
                            metaData.optString("fullName", ""), metaData.optString("shortName"),
                            metaData.optString("tfkey", ""), metaData.optString("pl_url", ""),
                            metaData.optString("j_url", ""));
                    eventData = new ContextualAdEventData(player.getPlayerName() + " Scored "
                            + metaData.optInt("run", 0), player, ContextualAdEventType.PLAYER_MILESTONE);
                    eventData.setScore(metaData.optInt("run"));
                } else if (eventType == 4) {
                    PlayerData player = new PlayerData(metaData.optString("pfkey", ""),
                            metaData.optString("fullName", ""), metaData.optString("shortName"),
                            metaData.optString("tfKey", ""), metaData.optString("pl_url", ""),
                            metaData.optString("j_url", ""));
                    // Wicket text adds runs and balls, so run 30 and balls 25 give " out at 30
                    // (25)" after the player's name; no score is set for this event type.
                    eventData = new ContextualAdEventData(player.getPlayerName() + " out at "
                            + metaData.optInt("run", 0) + " (" + metaData.optInt("balls", 0) + ")",
                            player, ContextualAdEventType.PLAYER_WICKET);
                } else {
                    eventData = null;
                }

                // A displayType of 1 sets the brand data's boolean flag; any other value clears
                // it.
                ContextualAdBrandData brandData = new ContextualAdBrandData(iconUrl, title, ctaText, clickUrl,
                        primaryColor, ctaColor, displayType == 1);
                // Checked after the brand data is built; an unknown event type fails here, and
                // that failure is logged.
                if (eventData == null) {
                    throw new Exception("Insufficient event data");
                }

                ContextualAd ad = AdRequest.createContextualAd(adRequest, clickUrl, adUnitId, campaignId, adData,
                        brandData, eventData, eligible, relevanceTime);
                callback.onAdLoaded(ad);
            } catch (Exception e) {
                // Logs every failure except the no-fill marker and except those with a null
                // message, but always reports the failure to the callback.
                if (e.getMessage() != null && !e.getMessage().equals("Nova Contextual No Fill")) {
                    StaticAdHelper.logError(adRequest.crashlytics, "" + e.getMessage(), null, adUnitId);
                }
                callback.onAdFailedToLoad("Something went wrong 1 : Nova Banner " + e);
            }
        } catch (Exception e) {
            // The outer catch covers failures outside the inner block; both catches report through
            // the same callback.
            StaticAdHelper.logError(adRequest.crashlytics, e.getMessage(), null, adUnitId);
            callback.onAdFailedToLoad("Something went wrong 3 : Nova Banner " + e);
        }
    }
}
