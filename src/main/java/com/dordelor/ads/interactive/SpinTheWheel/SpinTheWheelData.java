/*
 * Parses one spin-the-wheel ad from a JSON object with short keys into a Serializable holder,
 * using a default for each missing key. Styling colours come from the nested "ts" object and the
 * win outcome from the nested "wd" object, whose "winArray" labels and "winValue" set both the
 * wheel stop position and whether the user won. All parsing happens once in the constructor; the
 * getters only read the stored fields, and getRedirectUrl and hasWon derive their answers from
 * them.
 */
package com.dordelor.ads.interactive.SpinTheWheel;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpinTheWheelData implements Serializable {

    String clickUrl;
    String imageUrl;
    int mediaType;
    int advertiserId;
    String shareText;
    String title;
    String contentType;
    int campaignId;
    String primaryColor;
    String secondaryColor;
    String ctaColor;
    int stopIndex;
    long skipTime;
    int wheelId;

    String winTitle;
    String winDescription;
    String ctaText;
    String landingUrl;

    /**
     * Field initialisers run before the constructor body, so these defaults survive if parsing
     * throws before reaching the matching assignment.
     */
    boolean enabled = true;
    String[] winArray = new String[8];
    String winValue = "None";
    int winIndex = 5;

    public SpinTheWheelData(JSONObject jsonObj, int wheelId) {
        this.skipTime = 0;
        this.wheelId = wheelId;
        // Any exception ends parsing silently; fields assigned so far keep their values, and the
        // rest keep their defaults or stay null.
        try {
            this.clickUrl = jsonObj.has("cu") ? jsonObj.getString("cu") : "";
            this.imageUrl = jsonObj.has("iu") ? jsonObj.getString("iu") : "";
            this.mediaType = jsonObj.has("m") ? jsonObj.getInt("m") : -1;
            this.advertiserId = jsonObj.has("a") ? jsonObj.getInt("a") : -1;
            this.shareText = jsonObj.has("sh") ? jsonObj.getString("sh") : "";
            this.title = jsonObj.has("tt") ? jsonObj.getString("tt") : "";
            this.contentType = jsonObj.has("ct") ? jsonObj.getString("ct") : "";
            this.campaignId = jsonObj.has("ci") ? jsonObj.getInt("ci") : -1;

            JSONObject tsObject = jsonObj.has("ts") ? jsonObj.getJSONObject("ts") : new JSONObject();
            this.primaryColor = tsObject.has("pc") ? tsObject.getString("pc") : "#ff0000";
            this.secondaryColor = tsObject.has("sc") ? tsObject.getString("sc") : "#00ff00";
            this.ctaColor = tsObject.has("cta") ? tsObject.getString("cta") : "#0000ff";

            this.stopIndex = jsonObj.has("st") ? jsonObj.getInt("st") : -1;
            this.skipTime = jsonObj.has("sk") ? jsonObj.getLong("sk") : 0;

            // Enabled unless "dt" is present with a value other than 1; for example, dt=0 disables
            // the wheel.
            this.enabled = !jsonObj.has("dt") || jsonObj.getInt("dt") == 1;

            JSONObject wdObject = jsonObj.has("wd") ? jsonObj.getJSONObject("wd") : new JSONObject();
            this.winTitle = wdObject.has("ot") ? wdObject.getString("ot") : "";
            this.winDescription = wdObject.has("od") ? wdObject.getString("od") : "";
            this.ctaText = wdObject.has("cta_text") ? wdObject.getString("cta_text") : "Claim Now";
            this.landingUrl = wdObject.has("lUrl") ? wdObject.getString("lUrl") : "";
            this.winValue = wdObject.has("winValue") ? wdObject.getString("winValue") : "";

            JSONArray winArrayJson = wdObject.has("winArray") ? wdObject.getJSONArray("winArray") : new JSONArray();
            // A fresh 8-slot array; JSON entries fill slots from index 0, and unfilled slots stay
            // null.
            winArray = new String[8];
            for (int i = 0; i < winArrayJson.length(); i++) {
                winArray[i] = winArrayJson.getString(i);
            }
            // Position of the winning value, counted from the end of the wheel
            for (int i = 0; i < winArray.length; i++) {
                if (winArray[i].equalsIgnoreCase(winValue)) {
                    // The comparison ignores case, and a match at index i stores length minus i.
                    // With 8 slots, a match at index 2 gives 6 and index 0 gives 8; with no match,
                    // winIndex keeps its default of 5.
                    winIndex = winArray.length - i;
                    break;
                }
            }

        } catch (Exception e) {
        }

    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getShareText() {
        return shareText;
    }

    public String getWinTitle() {
        return winTitle;
    }

    public String getWinDescription() {
        return winDescription;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getRedirectUrl() {
        // The "lUrl" landing URL from "wd" takes precedence; the top-level "cu" click URL is used
        // only when "lUrl" was absent (parsed as empty) or never assigned.
        return landingUrl == null || landingUrl.equals("") ? clickUrl : landingUrl;
    }

    public boolean hasWon() {
        // Null, empty and a fixed set of placeholder labels count as a loss; the word labels match
        // ignoring case, while "0" and "-" must match exactly. Any other value, such as "50
        // coins", counts as a win.
        return winValue != null &&
                !winValue.equals("") &&
                !winValue.equals("0") &&
                !winValue.equalsIgnoreCase("none") &&
                !winValue.equals("-") &&
                !winValue.equalsIgnoreCase("na") &&
                !winValue.equalsIgnoreCase("try again") &&
                !winValue.equalsIgnoreCase("better luck next time");
    }

    public String[] getWinArray() {
        return winArray;
    }

    public int getWinIndex() {
        return winIndex;
    }

    public String getContentType() { return contentType; }

    public String getCtaColor() { return ctaColor; }

    public long getSkipTime() { return skipTime; }

}
