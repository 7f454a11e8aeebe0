/*
 * Holds one feed entry. Stories use the no-argument constructor and setters for the story,
 * timestamp, rank and position, while the two-argument constructor sets an inline ad model and a
 * sponsored flag. Because adModel is serialized with the entry, a non-null one must itself be
 * Serializable.
 */
package one.cricket.app.news;

import java.io.Serializable;

import one.cricket.app.ads.InlineAdModel;

public class NewsUpdatedData implements Serializable {
    private NewsData news;
    /**
     * Stays 0 until setTimestamp is called; NewsDetailsAdapter shows the story's own timestamp
     * from NewsData, not this one.
     */
    private long timestamp = 0;
    private int rank;
    private int position;
    private boolean sponsored;
    private InlineAdModel adModel;

    public NewsUpdatedData() {
    }

    public InlineAdModel getAdModel() {
        return adModel;
    }

    public NewsData getNews() {
        return news;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getRank() {
        return rank;
    }

    public int getPosition() {
        return position;
    }

    public boolean isSponsored() {
        return sponsored;
    }

    public void setNews(NewsData news) {
        this.news = news;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public NewsUpdatedData(InlineAdModel adModel, boolean  sponsored) {
        this.adModel = adModel;
        this.sponsored = sponsored;
    }
}
