/*
 * Plain Serializable holder for a prediction card's text, links, colours, vote counts and
 * timestamps, with no parsing of its own. Apart from deserialization, the class offers only three
 * setters, all for timing fields; the other fields are package-private and can be assigned
 * directly from the same package.
 */
package com.dordelor.ads.interactive.prediction;

import java.io.Serializable;

public class PredictionData implements Serializable {

    String tag;
    String note;
    String label;
    String link;
    String title;
    String count;
    String kind;
    int total;
    long votes;
    String question;
    String heading;
    String shareText;
    String createdAt;
    long updatedAt;
    long createdTime;
    long expiresAt;
    long startTime;
    String startsAt;
    String ctaUrl;
    String imageUrl;
    String buttonText;
    String iconUrl;
    String textColor;

    /**
     * Leaves every field at its Java default: null for strings and 0 for numbers.
     */
    public PredictionData() {
    }

    public String getTag() { return tag; }

    public String getNote() { return note; }

    public String getLabel() { return label; }

    public String getLink() { return link; }

    public String getHeading() { return heading; }

    public String getTitle() { return title; }

    public String getQuestion() { return question; }

    public String getImageUrl() { return imageUrl; }

    public String getIconUrl() { return iconUrl; }

    public String getButtonText() { return buttonText; }

    public String getCreatedAt() { return createdAt; }

    public long getUpdatedAt() { return updatedAt; }

    public String getCtaUrl() { return ctaUrl; }

    public long getExpiresAt() { return expiresAt; }

    public long getCreatedTime() { return createdTime; }

    public String getStartsAt() { return startsAt; }

    public long getStartTime() { return startTime; }

    public long getVotes() { return votes; }

    public String getTextColor() { return textColor; }

    public String getCount() { return count; }

    public String getKind() { return kind; }

    public int getTotal() { return total; }

    public String getShareText() { return shareText; }


    /**
     * Only the start, expiry and update times can be changed from outside the package; the other
     * fields have no setters.
     */
    public void setStartTime(long startTime) { this.startTime = startTime; }

    public void setExpiresAt(long expiresAt) { this.expiresAt = expiresAt; }

    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }

}
