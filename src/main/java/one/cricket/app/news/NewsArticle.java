/*
 * Mutable serializable holder for one news article: plain setters store its texts, image URL,
 * closing time, identifier and tags with no checks, so any field may stay null.
 */
package one.cricket.app.news;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsArticle implements Serializable {
    private String excerpt;
    private String content;
    private String header;
    private String summary;
    private String subtitle;
    private String assignedToName;
    private String title;
    private String imageUrl;
    /**
     * Primitive, so it reads 0 until setClosedOn runs.
     */
    private long closedOn;
    private String articleId;

    private ArrayList<Object> extras = new ArrayList<>();


    /**
     * Package-private, so classes in this package can reach the list without getTags or setTags.
     */
    ArrayList<String> tags = new ArrayList<>();

    public String getAssignedToName() {
        return assignedToName;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getHeader() {
        return header;
    }

    /**
     * Returns the held list itself, so a caller's additions change this article's tags.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public long getClosedOn() {
        return closedOn;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setAssignedToName(String assignedToName) {
        this.assignedToName = assignedToName;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * Keeps the given reference rather than copying it; passing null makes getTags return null.
     */
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Writes the same field as setContent, so whichever runs last decides what getContent returns.
     */
    public void setBody(String content) {
        this.content = content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setClosedOn(long closedOn) {
        this.closedOn = closedOn;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }
}
