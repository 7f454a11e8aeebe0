/*
 * Reads a wheel ad's settings from a JSON object with short keys in the constructor, then exposes
 * them through getters. The constructor is the only place fields are assigned. Colours come from
 * the nested "ts" object. Offer text, the wheel labels and the winning label come from the nested
 * "wd" object. The winning label is turned into a position on the wheel once, at construction.
 */
package com.dordelor.ads.interactive.SpinTheWheel;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class WheelConfig implements Serializable {
    int theme;
    int spinMode;
    int adType;
    boolean enabled = true;
    String imageUrl;
    String title;
    String subtitle;
    String primaryColor;
    String secondaryColor;
    String buttonText;
    String buttonColor;
    int contentIndex;
    int stopPosition;
    String ctaText;
    String[] wheelLabels = new String[8];
    String winValue = "None";
    String clickUrl;
    /**
     * Kept at 5 when no wheel label matches winValue.
     */
    int winIndex = 5;
    String offerTitle;
    String offerDescription;
    String landingUrl;
    long timeLimit = 0;


    /**
     * Missing keys fall back to the default in each ternary. Numeric fields default to -1, text to
     * an empty string, and colours and CTA text to fixed values. The theme is taken from the
     * caller, not from the JSON.
     */
    public WheelConfig(JSONObject jsonObject, int theme) {

        this.theme = theme;

        try {

            clickUrl = jsonObject.has("cu") ? jsonObject.getString("cu") : "";
            imageUrl = jsonObject.has("iu") ? jsonObject.getString("iu") : "";
            spinMode = jsonObject.has("m") ? jsonObject.getInt("m") : -1;
            adType = jsonObject.has("a") ? jsonObject.getInt("a") : -1;
            subtitle = jsonObject.has("sh") ? jsonObject.getString("sh") : "";
            title = jsonObject.has("tt") ? jsonObject.getString("tt") : "";
            buttonText = jsonObject.has("ct") ? jsonObject.getString("ct") : "";
            contentIndex = jsonObject.has("ci") ? jsonObject.getInt("ci") : -1;

            // An absent "ts" becomes an empty object, so every colour lookup below falls back to
            // its default instead of failing.
            JSONObject jsonObjectTsTemp = jsonObject.has("ts") ? jsonObject.getJSONObject("ts") : new JSONObject();
            primaryColor = jsonObjectTsTemp.has("pc") ? jsonObjectTsTemp.getString("pc") : "#ff0000";
            secondaryColor = jsonObjectTsTemp.has("sc") ? jsonObjectTsTemp.getString("sc") : "#00ff00";
            buttonColor = jsonObjectTsTemp.has("cta") ? jsonObjectTsTemp.getString("cta") : "#0000ff";

            stopPosition = jsonObject.has("st") ? jsonObject.getInt("st") : -1;
            timeLimit = jsonObject.has("sk") ? jsonObject.getLong("sk") : 0;
            // Stays true when "dt" is absent or equals 1; any other value turns it false.
            enabled = jsonObject.has("dt") && jsonObject.getInt("dt") != 1 ? false : true;

            JSONObject jsonObjectWdTemp = jsonObject.has("wd") ? jsonObject.getJSONObject("wd") : new JSONObject();

            offerTitle = jsonObjectWdTemp.has("ot") ? jsonObjectWdTemp.getString("ot") : "";
            offerDescription = jsonObjectWdTemp.has("od") ? jsonObjectWdTemp.getString("od") : "";
            ctaText = jsonObjectWdTemp.has("cta_text") ? jsonObjectWdTemp.getString("cta_text") : "Claim Now";
            landingUrl = jsonObjectWdTemp.has("lUrl") ? jsonObjectWdTemp.getString("lUrl") : "";

            winValue = jsonObjectWdTemp.has("winValue") ? jsonObjectWdTemp.getString("winValue") : "";
            JSONArray jsonArray = jsonObjectWdTemp.has("winArray") ? jsonObjectWdTemp.getJSONArray("winArray") : new JSONArray();
            // The array is allocated again so labels always fill slots from index 0.
            wheelLabels = new String[8];
            for (int i = 0; i < jsonArray.length(); i++) {
                wheelLabels[i] = jsonArray.getString(i);
            }
            for (int i = 0; i < wheelLabels.length; i++) {
                if (wheelLabels[i].equalsIgnoreCase(winValue)) {
                    // Counts from the end of the array. For example, a match at i = 2 of 8 gives
                    // winIndex 6, and a match at i = 0 gives 8.
                    winIndex = wheelLabels.length - i;
                    break;
                }
            }

        } catch (Exception e) {
            // Any exception stops parsing at that point. Fields already read keep their values.
            // Later ones keep their initializers (enabled true, winValue "None", winIndex 5,
            // timeLimit 0) or stay null.
            e.printStackTrace();
        }
    }


    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        // Prefers the landing URL from "wd". It falls back to the top-level click URL when that is
        // null or empty.
        return landingUrl == null || landingUrl.equals("") ? clickUrl : landingUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonColor() {
        return buttonColor;
    }
    public String getPrimaryColor() {
        return primaryColor;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getOfferDescription() {
        return offerDescription;
    }

    public String getTitle() {
        return title;
    }

    public String getOfferTitle() {
        return offerTitle;
    }

    public String[] getWheelLabels() {
        return wheelLabels;
    }

    public int getWinIndex() {
        return winIndex;
    }

    public String getCtaText() {
        return ctaText;
    }

    public boolean hasWinValue() {
        // Returns false for null, empty and common placeholder values such as "0", "-", "none",
        // "na" and "try again". Words are compared ignoring case.
        return winValue != null &&
                !winValue.equals("") && !winValue.equals("0") && !winValue.equalsIgnoreCase("none") && !winValue.equals("-") && !winValue.equalsIgnoreCase("na") &&
                !winValue.equalsIgnoreCase("try again") && !winValue.equalsIgnoreCase("better luck next time");
    }

    public boolean isEnabled() {
        return enabled;
    }
}
