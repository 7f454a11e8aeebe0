/*
 * Builds a prediction-poll ad from a JSON object with short keys. Top-level keys give card
 * styling, links and timing, and the first element of the "ts" array becomes a PredictionQuestion
 * with its list of PredictionOption entries. The constructor calls parseData, which calls
 * parseQuestion, which calls parseOptions; each step catches its own exceptions, so malformed
 * input yields a partly filled object rather than an error. When "ts" is missing or empty,
 * question stays null, so callers of getQuestion must check for it.
 */
package com.dordelor.ads.interactive.prediction;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PredictionDataNew implements Serializable {

    int campaignId;
    String iconUrl = "";
    String imageUrl = "";
    String contentType = "";
    String cardColor = "";
    String ctaColor = "";
    String clickUrl = "";
    JSONArray optionsArray;
    boolean optionsInline;
    PredictionQuestion question;
    int stopIndex;
    long skipTime;
    int position;

    int adType;
    /**
     * viewType is kept unchanged as the value later returned by getPosition.
     */
    public PredictionDataNew(JSONObject jsonObj, int viewType) {
        this.position = viewType;
        parseData(jsonObj);
    }

    /**
     * Maps each JSON element to a PredictionOption, using 0 or an empty string for missing keys.
     * An exception stops the loop and returns the options built so far; a null array fails on its
     * first length call and so returns an empty list.
     */
    private ArrayList parseOptions (JSONArray jsonArr) {

        ArrayList<PredictionOption> opList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject object = jsonArr.getJSONObject(i);
                opList.add( new PredictionOption(
                        object.has("id") ? object.getInt("id") : 0,
                        object.has("option") ? object.getString("option") : "",
                        object.has("iconUrl") ? object.getString("iconUrl") : "",
                        object.has("votes") ? object.getLong("votes") : 0,
                        object.has("color") ? object.getString("color") : "",
                        object.has("optionSequence") ? object.getInt("optionSequence") : 0
                ));
            }
        } catch (Exception e) {
        }
        return opList;
    }

    private void parseData (JSONObject jsonObject) {

        try {
            imageUrl = jsonObject.has("iu") ? jsonObject.getString("iu") : "";
            iconUrl = jsonObject.has("ic") ? jsonObject.getString("ic") : "";
            contentType = jsonObject.has("ct") ? jsonObject.getString("ct") : "";
            cardColor = jsonObject.has("cc") ? jsonObject.getString("cc") : "";
            ctaColor = jsonObject.has("ctc") ? jsonObject.getString("ctc") : "";
            clickUrl = jsonObject.has("cu") ? jsonObject.getString("cu") : "";
            adType = jsonObject.has("a") ? jsonObject.getInt("a") : 4;
            campaignId = jsonObject.has("ci") ? jsonObject.getInt("ci") : 0;
            stopIndex = jsonObject.has("st") ? jsonObject.getInt("st") : 6;
            skipTime = jsonObject.has("sk") ? jsonObject.getLong("sk") : 0;
            optionsInline = jsonObject.has("oi") && jsonObject.getBoolean("oi");
            // The raw "od" array is kept as JSON and is not turned into options here; the
            // question's options come from "questionPollOptions" instead.
            optionsArray = jsonObject.has("od") ? jsonObject.getJSONArray("od") : null;

            JSONArray tsArr = jsonObject.has("ts") ? jsonObject.getJSONArray("ts") : null;

            // A missing or empty "ts" array throws into the catch below, which only logs. Fields
            // assigned above keep their parsed values and question stays null. Only the first
            // entry is used when several are present.
            if (tsArr == null || tsArr.length() <= 0) {
                throw new Exception("Prediction question invalid");
            } else {
                parseQuestion(tsArr.getJSONObject(0));
            }
        } catch (Exception e) {
            Log.d("xxExcep", e + " .. ");
        }
    }

    public String getIconUrl() { return iconUrl; }

    public PredictionQuestion getQuestion() { return question; }

    public String getImageUrl() { return imageUrl; }

    public long getSkipTime() { return skipTime; }

    public String getClickUrl() { return clickUrl; }

    public String getCardColor() { return cardColor; }

    public boolean isOptionsInline() { return optionsInline; }

    public String getContentType() { return contentType; }

    public String getCtaColor() { return ctaColor; }

    public int getPosition() { return position; }

    public void parseQuestion(JSONObject jsonObject) {

        try {
            int id = jsonObject.has("id") ? jsonObject.getInt("id") : 0;
            String imageUrl = jsonObject.has("questionImageUrl") ? jsonObject.getString("questionImageUrl") : "";
            String question = jsonObject.has("question") ? jsonObject.getString("question") : "";
            String questionType = jsonObject.has("questionType") ? jsonObject.getString("questionType") : "";
            String pollType = jsonObject.has("pollType") ? jsonObject.getString("pollType") : "";
            String matchKey = jsonObject.has("match_fKey") ? jsonObject.getString("match_fKey") : "";
            String seriesKey = jsonObject.has("series_fKey") ? jsonObject.getString("series_fKey") : "";
            String eventStatus = jsonObject.has("eventStatus") ? jsonObject.getString("eventStatus") : "";
            boolean isActive = jsonObject.has("isActive") && jsonObject.getBoolean("isActive");
            long priority = jsonObject.has("priority") ? jsonObject.getLong("priority") : 0;
            long startsOn = jsonObject.has("startsOn") ? jsonObject.getLong("startsOn") : 0;
            long expiresOn = jsonObject.has("expiresOn") ? jsonObject.getLong("expiresOn") : 0;
            JSONArray questionPollOptions = jsonObject.has("questionPollOptions") ? jsonObject.getJSONArray("questionPollOptions") : null;

            this.question = new PredictionQuestion(
                    id,
                    question,
                    imageUrl,
                    isActive,
                    startsOn,
                    expiresOn,
                    eventStatus,
                    pollType,
                    questionType,
                    matchKey,
                    seriesKey,
                    priority,
                    parseOptions(questionPollOptions)
            );
            long totalVotes = 0;
            // Sums every option's votes into a long total; for example, options with 120 and 80
            // votes give 200. If anything in this block throws after the question is built,
            // question stays set but its total is never assigned.
            for (int i = 0; i < this.question.getOptions().size(); i++) {
                totalVotes = totalVotes + ((PredictionOption) this.question.getOptions().get(i)).getVotes();
            }
            this.question.setTotalVotes(totalVotes);

        } catch (Exception e) {
        }
    }

}
