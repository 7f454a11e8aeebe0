package one.cricket.app.home;

import java.util.ArrayList;

/**
 * Plain holder for one news article. Only some fields have setters. getRelated returns the list
 * object itself, so changes made by callers show up here.
 */
public class NewsArticleData {

    String title;
    String subtitle;
    String category;
    String source;
    String linkUrl;
    String imageUrl;
    String publishedDate;
    String author;
    String summary;
    String caption;

    /**
     * Both lists start empty rather than null.
     */
    String id;
    String slug;
    String description;
    String timestamp;
    ArrayList tags = new ArrayList();
    ArrayList images = new ArrayList();
    ArrayList related = new ArrayList();

    /**
     * HomeFragment hands the article's newsUrl to setPublishedDate (its id to setLinkUrl), so the
     * link opened is the one stored there.
     */
    public String getLink() {
        return publishedDate;
    }

    public ArrayList getTags() {
        return tags;
    }

    public ArrayList getRelated(){
        return related;
    }

    public NewsArticleData(){}

    public String getPublishedDate() {
        return publishedDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    /**
     * HomeFragment hands the article's closed_on time (epoch ms) here; HomeAdapter reads it as
     * the timestamp.
     */
    public void setCategory(String category) {
        this.timestamp = category;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
