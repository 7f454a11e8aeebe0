/*
 * Holds one ad unit entry: its ID, source network, dummy flag, type, subtype, priority string and
 * refresh time. Values are either set directly or parsed from a compact JSON object with one- or
 * two-letter keys. The JSON constructor reads each key with a fallback and maps the numeric source
 * through parseSource. isValid then lets callers drop entries that have a blank ID or an
 * unrecognised source.
 */
package com.dordelor.ads;

import org.json.JSONObject;

public class AdUnitData {

    /**
     * The Source constructors overwrite this default. The JSON constructor sets it from key s, so
     * a missing s gives SOURCE_UNKNOWN.
     */
    Source adSource = Source.GOOGLE_ADMOB;
    int adSourceInt = 0;
    boolean isDummy;
    String
            adUnit,
            adType,
            subType,
            priority;

    int refreshTime;

    public enum Source {GOOGLE_ADMOB, GOOGLE_AD_MANAGER, FACEBOOK_AUDIENCE_NETWORK,
        INMOBI, SOURCE_UNKNOWN, AD_PUMB}

    public AdUnitData(Source adSource, boolean isDummy, String adUnit) {
        this.adSource = adSource;
        this.isDummy = isDummy;
        this.adUnit = adUnit;
    }

    public AdUnitData(Source adSource, boolean isDummy, String adUnit, String adType) {
        this.adSource = adSource;
        this.isDummy = isDummy;
        this.adUnit = adUnit;
        this.adType = adType;
    }


    public AdUnitData(JSONObject adUnitObject) {
        // Any failed read aborts the remaining reads silently, for example a d value that is not a
        // boolean. Later fields then keep their defaults: adSource stays GOOGLE_ADMOB, and
        // priority, adType and subType stay null rather than empty.
        try {
            this.adUnit = adUnitObject.has("i") ? adUnitObject.getString("i") : null; //String response
            this.isDummy = adUnitObject.has("d") && adUnitObject.getBoolean("d"); //Boolean response
            // The raw code is kept even when unmapped; for example, s=7 stores 7 here while
            // adSource becomes SOURCE_UNKNOWN.
            this.adSourceInt = adUnitObject.has("s") ? adUnitObject.getInt("s") : 0; //int response
            this.adSource = parseSource(adUnitObject.has("s") ? adUnitObject.getInt("s") : 0);
            this.priority = adUnitObject.has("p") ? adUnitObject.getString("p") : ""; //String response
            this.adType = adUnitObject.has("a") ? adUnitObject.getString("a") : ""; //String response
            this.subType = adUnitObject.has("st") ? adUnitObject.getString("st") : ""; //String response
            // A missing or unparsable rt gives 30.
            this.refreshTime = adUnitObject.optInt("rt", 30);
        } catch (Exception ignore) {
        }
    }


    /**
     * Codes 1 to 4 map to the enum's first four constants and 5 maps to AD_PUMB. Any other code,
     * including the fallback 0, yields SOURCE_UNKNOWN.
     */
    private Source parseSource(int source) {
        if (source == 1) {
            return Source.GOOGLE_ADMOB;
        }
        if (source == 2) {
            return Source.GOOGLE_AD_MANAGER;
        }

        if (source == 3) {
            return Source.FACEBOOK_AUDIENCE_NETWORK;
        }

        if (source == 4) {
            return Source.INMOBI;
        }

        if (source == 5) {
            return Source.AD_PUMB;
        }

        return Source.SOURCE_UNKNOWN;
    }

    /**
     * The match ignores case, so null, "", "null", "NULL", "NA" and "na" all count as blank.
     */
    private boolean isBlank(String data) {
        return data == null || data.equalsIgnoreCase("") || data.equalsIgnoreCase("null") || data.equalsIgnoreCase("NA");
    }

    public Source getAdSource() {
        return adSource;
    }

    public int getAdSourceInt() {
        return adSourceInt;
    }

    public String getAdType() {
        return adType;
    }


    public String getAdUnit() {
        return adUnit;
    }

    public String getPriority() {
        return priority;
    }

    public String getSubType() {
        return subType;
    }

    public boolean isDummy() {
        return isDummy;
    }

    /**
     * An entry parsed from JSON with no i key, or with no s key, fails here because adUnit is null
     * or the source is SOURCE_UNKNOWN.
     */
    public boolean isValid() {
        return !isBlank(adUnit) && adSource != Source.SOURCE_UNKNOWN;
    }

    @Override
    public java.lang.String toString() {
        return "AdUnitData{" +
                "adSource=" + adSource +
                ", adSourceInt=" + adSourceInt +
                ", isDummy=" + isDummy +
                ", adUnit='" + adUnit + '\'' +
                ", adType='" + adType + '\'' +
                ", subType='" + subType + '\'' +
                ", priority='" + priority + '\'' +
                ", refresh_time=" + refreshTime +
                '}';
    }
}
