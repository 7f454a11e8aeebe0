package com.dordelor.ads.interactive.prediction;

import java.io.Serializable;

/**
 * One answer of a prediction poll, with its running vote count.
 */
public class PredictionOption implements Serializable {
    private final int id;
    private final String title;
    private final String imageUrl;
    private long votes;
    private final String color;
    private final int sequence;

    public PredictionOption(int id, String title, String imageUrl, long votes, String color, int sequence) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.votes = votes;
        this.color = color;
        this.sequence = sequence;
    }

    public int getId() { return id; }

    public String getTitle() { return title; }

    public String getImageUrl() { return imageUrl; }

    public long getVotes() { return votes; }

    /** Counts the user's own vote, which the server reply does not hold yet. */
    public void addVote() { votes++; }

    public String getColor() { return color; }
}
