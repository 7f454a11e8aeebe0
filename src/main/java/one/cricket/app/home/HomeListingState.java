/*
 * Holds the display text, item, extra and tag lists, a listener and a status code for one home
 * listing, where setting the payload also sets the status.
 */
package one.cricket.app.home;

import java.util.ArrayList;

public class HomeListingState {

    String title, subtitle, imageUrl, code;
    int status;
    private Object data;

    ArrayList<NewsItem> items = new ArrayList<>();
    ArrayList<Object> extras = new ArrayList<>();
    ArrayList<String> tags = new ArrayList<>();

    MatchData listener;

    public MatchData getListener() {
        return listener;
    }

    public String getTitle() {
        return title;
    }

    public Object getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Defaults to the string "0" and has no setter.
     */
    String sortOrder = "0";

    /**
     * Replaces the list reference, so the caller's list is shared.
     */
    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setListener(MatchData listener) {
        this.listener = listener;
    }

    public void setData(Object data) {
        this.data = data;
        // Storing a payload always moves the status to 4, and a later setStatus call overrides it.
        setStatus(4);
    }

    public void setItems(ArrayList<NewsItem> items) {
        this.items = items;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
