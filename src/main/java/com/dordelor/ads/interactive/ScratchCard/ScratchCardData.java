/*
 * Holds a scratch card's settings, filled from a JSON object with short keys and sent to
 * ScratchActivity as a serializable intent extra. Missing keys get defaults, the nested ts object
 * holds colors and the nested wd object holds the win data. Getters return the parsed values, with
 * a link fallback and a test for whether the win value is a real win.
 */
package com.dordelor.ads.interactive.ScratchCard;

import java.io.Serializable;

import org.json.JSONObject;

public class ScratchCardData implements Serializable {
    String primaryColor;
    String secondaryColor;
    String ctaColor;
    String title;
    String primaryText;
    String description;
    String imageUrl;
    String fallbackUrl;
    int weight;
    int amount;
    int stage;
    int cardId;
    long maxProgress = 0;
    String overlayTitle;
    String overlayDescription;
    String ctaText;
    String linkUrl;
    boolean copyEnabled = false;
    /**
     * These initial values last only when parsing stops early; "None" then fails hasWinValue.
     */
    String winValue = "None";
    int theme;
    boolean showOverlay = true;

    /**
     * Theme comes from the caller, not the JSON; ScratchActivity picks its other style for 1.
     */
    public ScratchCardData(JSONObject scratchCardJsonObject, int theme) {
        this.theme = theme;
        // Any parse error, such as "m" holding text, stops parsing, and every field after it keeps
        // its initial value.
        try
        {
            fallbackUrl = scratchCardJsonObject.has("cu") ? scratchCardJsonObject.getString("cu") : "";
            imageUrl = scratchCardJsonObject.has("iu") ? scratchCardJsonObject.getString("iu") : "";
            // Integer keys default to -1 when absent.
            weight = scratchCardJsonObject.has("m") ? scratchCardJsonObject.getInt("m") : -1;
            // if no "a" exists keep -1
            amount = scratchCardJsonObject.has("a") ? scratchCardJsonObject.getInt("a") : -1;
            description = scratchCardJsonObject.has("sh") ? scratchCardJsonObject.getString("sh") : "";
            // title only when tt is present
            title = scratchCardJsonObject.has("tt") ? scratchCardJsonObject.getString("tt") : "";
            primaryText = scratchCardJsonObject.has("ct") ? scratchCardJsonObject.getString("ct") : "";
            cardId = scratchCardJsonObject.has("ci") ? scratchCardJsonObject.getInt("ci") : -1;
            // A missing ts gives an empty object, so all three colors fall back to their defaults.
            JSONObject themeSettings = scratchCardJsonObject.has("ts") ? scratchCardJsonObject.getJSONObject("ts") : new JSONObject();
            primaryColor = themeSettings.has("pc") ? themeSettings.getString("pc") : "#ff0000";
            secondaryColor = themeSettings.has("sc") ? themeSettings.getString("sc") : "#00ff00";
            ctaColor = themeSettings.has("cta") ? themeSettings.getString("cta") : "#0000ff";
            stage = scratchCardJsonObject.has("st") ? scratchCardJsonObject.getInt("st") : -1;
            // Read with getInt and widened to long; ScratchActivity uses it as the countdown
            // length in milliseconds.
            maxProgress = scratchCardJsonObject.has("sk") ? scratchCardJsonObject.getInt("sk") : 0;
            // The overlay shows when dt is absent or equals 1; any other number hides it.
            showOverlay = !scratchCardJsonObject.has("dt") || scratchCardJsonObject.getInt("dt") == 1;
            // Copying is on only when cbc is present and equals 1.
            copyEnabled = scratchCardJsonObject.has("cbc") && scratchCardJsonObject.getInt("cbc") == 1;
            JSONObject winData = scratchCardJsonObject.has("wd") ? scratchCardJsonObject.getJSONObject("wd") : new JSONObject();
            overlayTitle = winData.has("ot") ? winData.getString("ot") : "";
            overlayDescription = winData.has("od") ? winData.getString("od") : "";
            ctaText = winData.has("cta_text") ? winData.getString("cta_text") : "";
            linkUrl = winData.has("lUrl") ? winData.getString("lUrl") : "";
            // A missing winValue gives an empty string, which hasWinValue also rejects.
            winValue = winData.has("winValue") ? winData.getString("winValue") : "";
        } catch (Exception ignored) {
        }
    }

    public String getLinkUrl() {
        // A null or empty link falls back to the cu value, e.g. lUrl "" with cu "x" gives "x".
        if (linkUrl == null || linkUrl.equals("")) return fallbackUrl;
        return linkUrl;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getCtaColor() {
        return ctaColor;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getOverlayDescription() {
        return overlayDescription;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public long getMaxProgress() {
        return maxProgress;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getOverlayTitle() {
        return overlayTitle;
    }

    public String getWinValue() {
        return winValue;
    }

    public boolean hasWinValue() {
        // Any value except null, "", "0", "-" or, ignoring case, "none", "na", "try again" or
        // "better luck next time" counts as a win, so "NA" is no win and "50" is.
        return winValue != null && !winValue.equals("") && !winValue.equals("0") && !winValue.equalsIgnoreCase("none") && !winValue.equals("-") && !winValue.equalsIgnoreCase("na") && !winValue.equalsIgnoreCase("try again") && !winValue.equalsIgnoreCase("better luck next time");
    }

    public boolean isCopyEnabled() {
        return copyEnabled;
    }

    public boolean isShowOverlay() {
        return showOverlay;
    }
}
