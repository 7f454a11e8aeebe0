/*
 * Holds the fields of one news entry, filled through setters and read directly by other code in
 * the package since the fields are package-private. Only the tags list has a getter.
 */
package one.cricket.app.home;

import java.util.ArrayList;

public class NewsItem {
    String title;
    String imageUrl;
    String link;
    String time;
    ArrayList<Object> extras;
    ArrayList<String> tags;

    String date;
    String author;
    String summary;
    String source;
    String category;

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTags(ArrayList<String> tags){
        this.tags = tags;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Both lists start empty, so getTags returns an empty list rather than null unless setTags is
     * later given null.
     */
    public NewsItem(){
        extras = new ArrayList<>();
        tags = new ArrayList<>();
    }
}
