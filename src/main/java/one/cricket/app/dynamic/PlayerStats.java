package one.cricket.app.dynamic;

/**
 * One top-player card of a series: the player, the record it holds and the team's colours.
 * seriesFid is the format key the card belongs to; the series stat tabs filter on it.
 */
public class PlayerStats {
    public String seriesFid;
    public String label;
    public String title;
    public String imageUrl;
    public String value;
    public String subtitle;
    public String teamName;
    public String logoUrl;
    public String gradientEnd;
    public String gradientStart;
    public String subtitleColor;
    public boolean darkText;

    public PlayerStats(String seriesFid, String label, String title, String imageUrl, String value, String subtitle,
                       String teamName, String logoUrl, String gradientEnd, String gradientStart, String subtitleColor) {
        this.seriesFid = seriesFid;
        this.label = label;
        this.title = title;
        this.imageUrl = imageUrl;
        this.value = value;
        this.subtitle = subtitle;
        this.teamName = teamName;
        this.logoUrl = logoUrl;
        this.gradientEnd = gradientEnd;
        this.gradientStart = gradientStart;
        this.subtitleColor = subtitleColor;
    }
}
