/*
 * Holds one slot-machine ad entry read from a JSON object with short keys, and implements
 * Serializable. The constructor reads each value only when its key exists and uses a default
 * otherwise. Theme colours come from the nested "ts" object and outcome details from the nested
 * "wd" object. If any read throws, the exception is swallowed, so fields after that point keep
 * their initial values. The getters expose the parsed values: the landing URL falls back to the
 * click URL, and hasWin treats a fixed set of placeholder strings as no win.
 */
package com.dordelor.ads.interactive.SlotMachine;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlotMachineData implements Serializable {

    /**
     * Each string field is empty when its key is missing, except the three colours, which default
     * to fixed hex values.
     */
    String clickUrl,
            imageUrl,
            contentText,
            title,
            primaryColor,
            secondaryColor,
            ctaColor,
            outcomeText,
            outcomeDesc,
            landingUrl,
            ctaText;

    /**
     * Each missing key gives -1; slotIndex is taken from the constructor argument instead.
     */
    int maxSpins,
            spinCount,
            cycleIndex,
            state,
            slotIndex;

    /**
     * Read from "sk" with getInt and widened to long; zero when absent.
     */
    long skipDelay = 0;

    /**
     * Stays true unless "dt" is present with a value other than 1.
     */
    boolean enabled = true;

    /**
     * This initial value lasts only if parsing throws before "wd" is read; a missing "winValue"
     * key sets it to empty, which hasWin counts as no win.
     */
    String winValue = "None";

    /**
     * Parsing replaces this with a fresh three-slot array, and slots with no matching JSON entry
     * stay null.
     */
    private String[] winArray = new String[]{"6", "6", "6"};

    public SlotMachineData(JSONObject object, int index) {
        // Assigned before the try block, so slotIndex is set even when parsing fails.
        slotIndex = index;
        try {

            clickUrl = object.has("cu") ? object.getString("cu") : "";
            imageUrl = object.has("iu") ? object.getString("iu") : "";
            maxSpins = object.has("m") ? object.getInt("m") : -1;
            spinCount = object.has("a") ? object.getInt("a") : -1;
            title = object.has("tt") ? object.getString("tt") : "";
            contentText = object.has("ct") ? object.getString("ct") : "";
            cycleIndex = object.has("ci") ? object.getInt("ci") : -1;
            // A missing theme becomes an empty object, so each colour lookup below falls through
            // to its default.
            JSONObject theme = object.has("ts") ? object.getJSONObject("ts") : new JSONObject();

            primaryColor = theme.has("pc") ? theme.getString("pc") : "#ff0000";
            secondaryColor = theme.has("sc") ? theme.getString("sc") : "#00ff00";
            ctaColor = theme.has("cta") ? theme.getString("cta") : "#0000ff";
            state = object.has("st") ? object.getInt("st") : -1;
            skipDelay = object.has("sk") ? object.getInt("sk") : 0;
            // For example, "dt":1 gives true, "dt":0 gives false, and no key gives true.
            enabled = object.has("dt") ? object.getInt("dt") == 1 : true;

            // A missing "wd" becomes an empty object, so every outcome field below takes its empty
            // default.
            JSONObject winData = object.has("wd") ? object.getJSONObject("wd") : new JSONObject();
            outcomeText = winData.has("ot") ? winData.getString("ot") : "";
            outcomeDesc = winData.has("od") ? winData.getString("od") : "";
            ctaText = winData.has("cta_text") ? winData.getString("cta_text") : "";
            landingUrl = winData.has("lUrl") ? winData.getString("lUrl") : "";
            winValue = winData.has("winValue") ? winData.getString("winValue") : "";
            JSONArray array = winData.has("winArray") ? winData.getJSONArray("winArray") : new JSONArray();

            // With a two-entry JSON array, slots 0 and 1 are filled and slot 2 stays null.
            winArray = new String[3];
            for (int i = 0; i < array.length(); i++) {
                winArray[i] = array.getString(i);
            }


        } catch (Exception ignored) {

        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLandingUrl() {
        // Returns clickUrl when landingUrl is null or empty, otherwise landingUrl.
        return landingUrl == null || landingUrl.equals("") ? clickUrl : landingUrl;
    }

    public String getContentText() {
        return contentText;
    }

    public String getCtaColor() {
        return ctaColor;
    }

    public String[] getWinArray() {
        return winArray;
    }

    public String getOutcomeDesc() {
        return outcomeDesc;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public long getSkipDelay() {
        return skipDelay;
    }

    public String getTitle() {
        return title;
    }

    public String getOutcomeText() {
        return outcomeText;
    }

    public boolean hasWin() {
        // Returns false for null, for empty, "0" and "-", and, ignoring case, for "none", "na",
        // "try again" and "better luck next time"; any other text such as "10" counts as a win.
        return winValue != null && !winValue.equals("") && !winValue.equals("0") && !winValue.equalsIgnoreCase("none") && !winValue.equals("-") && !winValue.equalsIgnoreCase("na") && !winValue.equalsIgnoreCase("try again") && !winValue.equalsIgnoreCase("better luck next time");
    }
}
