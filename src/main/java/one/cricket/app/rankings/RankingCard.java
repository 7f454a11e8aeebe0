/*
 * Plain data holder for one rankings card: title and subtitle text, image and link URLs, source,
 * date and description, plus enabled and loaded flags, filled by a constructor or by direct
 * package access.
 */
package one.cricket.app.rankings;

class RankingCard {
    boolean enabled;
    String title;
    String subtitle;
    String imageUrl;
    String link;
    String source;
    String date;
    String description;

    boolean loaded ;
    public boolean isLoaded() {
        return loaded;
    }

    public RankingCard(){}
    public RankingCard(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Leaves enabled and loaded false; description is passed before source and date, so callers
     * must keep that argument order.
     */
    public RankingCard(String title, String subtitle, String imageUrl, String link, String description, String source, String date) {
        this.imageUrl = imageUrl;
        this.description = description;
        this.link = link;
        this.source = source;
        this.date = date;
        this.title = title;
        this.subtitle = subtitle;
    }
}
