/*
 * Holds one prediction ad read from a JSON object, with the list position passed in by the caller.
 * The constructor stores the position and then runs parseFromJson, which fills text fields from
 * two caret-separated strings inside the nested "ts" object and the rest from optional top-level
 * keys. Parsing stops at the first exception, which is only logged, so the object is always
 * created and may be partly filled. Video URL, CTA label and the three timing values can also be
 * set afterwards through setters.
 */
package com.dordelor.ads.interactive.prediction;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class PredictionAd implements Serializable {
    long sessionDuration, startTime, endTime, totalDuration, skipTime;
    /**
     * Every text field starts as an empty string, so getters return "" rather than null when a key
     * is missing or parsing stops early.
     */
    String subUrl = "", imageUrl = "", iconUrl ="", description ="", footerIconUrl ="", subtitle ="", footerText ="", contentType ="", category =""
            ,  contentTypeCode ="", backgroundColor ="",footerColor ="", clickUrl ="", videoUrl ="", title ="", bodyTitle ="", ctaLabel ="";
    int position, actionType, cardIndex, styleType;

    /**
     * The position is stored before parsing, so it is kept even if parsing throws.
     */
    public PredictionAd(JSONObject jso, int position){
        this.position = position;
        parseFromJson(jso);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentTypeCode() {
        return contentTypeCode;
    }

    public int getPosition() {
        return position;
    }

    public long getSessionDuration() {
        return sessionDuration;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCtaLabel() {
        return ctaLabel;
    }

    public String getSubUrl() {
        return subUrl;
    }

    public long getSkipTime() {
        return skipTime;
    }

    public String getTitle() {
        return title;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getBodyTitle() {
        return bodyTitle;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getFooterColor() {
        return footerColor;
    }

    public String getFooterText() {
        return footerText;
    }

    public String getFooterIconUrl() {
        return footerIconUrl;
    }

    public long getTotalDuration() {
        return totalDuration;
    }


    /**
     * Expects t1 as "title^subtitle^background^description^start" and t2 as
     * "bodyTitle^footerText^footerColor^footerIconUrl^end"; for example t1 "Final^Live^null^Pick
     * one^120" gives the default background color and startTime 120.
     */
    public void parseFromJson(JSONObject jso) {
        try {
            // getJSONObject and the getString/getLong calls below throw when "ts", "t1", "t2" or
            // "sd" is absent, ending the parse.
            JSONObject ts = jso.getJSONObject("ts");

            String t1 = ts.getString("t1");
            String t2 = ts.getString("t2");

            sessionDuration = ts.getLong("sd");
            subUrl = ts.has("su") ? ts.getString("su") : "";

            // split takes a regex, so the caret must be escaped; trailing empty parts are dropped,
            // and fewer than five parts make an index below throw.
            String[] data = t1.split("\\^");
            title = data[0];
            subtitle  =data[1];
            // A part holding the text "null" counts as absent and gets the fallback value.
            if(data[2] != null && !data[2].equals("null"))
                backgroundColor  =data[2];
            else
                backgroundColor = "#24303D";

            if(data[3] != null && !data[3].equals("null"))
                description  =data[3];
            else
                description = "";

            // A non-numeric start part throws NumberFormatException, so no later field is set.
            startTime = Long.parseLong(data[4]);

            String[] data2 = t2.split("\\^");
            bodyTitle  =data2[0];
            footerText  =data2[1];
            if(data2[2] != null && !data2[2].equals("null"))
                footerColor  =data2[2];
            else
                footerColor = "#24303D";

            if(data2[3] != null && !data2[3].equals("null"))
                footerIconUrl  =data2[3];
            else
                footerIconUrl = "";

            endTime = Long.parseLong(data2[4]);

            imageUrl = jso.has("iu") ? jso.getString("iu") : "";
            iconUrl = jso.has("ic") ? jso.getString("ic") : "";
            contentType = jso.has("ct") ? jso.getString("ct") : "";
            category = jso.has("cc") ? jso.getString("cc") : "";
            contentTypeCode = jso.has("ctc") ? jso.getString("ctc") : "";
            clickUrl = jso.has("cu") ? jso.getString("cu") : "";
            // Missing keys fall back to action type 4, card index 0, style type 6 and skip time 0.
            actionType = jso.has("a") ? jso.getInt("a") : 4;
            cardIndex = jso.has("ci") ? jso.getInt("ci") : 0;
            styleType = jso.has("st") ? jso.getInt("st") : 6;
            skipTime = jso.has("sk") ? jso.getLong("sk") : 0;
            // Total is the sum of the two parsed parts, e.g. start 120 and end 30 give 150.
            totalDuration = startTime + endTime;
        } catch (Exception e){
            // Logs the exception and the line number of its top stack frame; the catch swallows
            // it, so fields set before the failure keep their new values.
            Log.d("xxExceppp", e + " .. "+e.getStackTrace()[0].getLineNumber());
            e.printStackTrace();
        }
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setCtaLabel(String ctaLabel) {
        this.ctaLabel = ctaLabel;
    }
}
