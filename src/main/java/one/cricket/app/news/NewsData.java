/*
 * Serializable news model filled through setters and read by the news adapter and detail screen.
 * The adapter reads its tags list directly and passes its timestamp, as epoch milliseconds, to
 * relative-time formatting. setSummary and setSubtitle both write the same summary field, so
 * whichever is called last wins.
 */
package one.cricket.app.news;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsData implements Serializable {
    private String id, title, link, source, slug, section, type;
    private String summary;
    private String description;
    private long timestamp;
    private String imageUrl;
    private ArrayList idList = new ArrayList();
    /**
     * Package-visible and starts as an empty list, so NewsAdapter can loop over it even when
     * setTags is never called.
     */
    ArrayList tags = new ArrayList();

    public NewsData() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }


    public String getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSource() {
        return source;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTags(ArrayList tags) {
        this.tags = tags;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Writes the same field as setSummary; a later call to either replaces the earlier value.
     */
    public void setSubtitle(String subtitle) {
        this.summary = subtitle;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSource(String source) {
        this.source = source;
    }

}
