package com.dordelor.ads.interactive.prediction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The question of a prediction poll with its options and the votes cast so far.
 */
public class PredictionQuestion implements Serializable {
    private final int id;
    private final String title;
    private final String imageUrl;
    private final boolean active;
    private final long startTime;
    private final long endTime;
    private final String eventStatus;
    private final String pollType;
    private final String questionType;
    private final String matchKey;
    private final String seriesKey;
    private final long priority;
    private final ArrayList options;
    private long totalVotes;

    public PredictionQuestion(int id, String title, String imageUrl, boolean active, long startTime, long endTime,
                              String eventStatus, String pollType, String questionType, String matchKey,
                              String seriesKey, long priority, ArrayList options) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.active = active;
        this.startTime = startTime;
        this.endTime = endTime;
        this.eventStatus = eventStatus;
        this.pollType = pollType;
        this.questionType = questionType;
        this.matchKey = matchKey;
        this.seriesKey = seriesKey;
        this.priority = priority;
        this.options = options;
    }

    public int getId() { return id; }

    public String getText() { return title; }

    public String getImageUrl() { return imageUrl; }

    public long getStartTime() { return startTime; }

    public ArrayList getOptions() { return options; }

    public long getTotalVotes() { return totalVotes; }

    public void setTotalVotes(long totalVotes) { this.totalVotes = totalVotes; }
}
