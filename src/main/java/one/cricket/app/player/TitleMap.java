/*
 * Names one stats page and builds its statsMap key by joining series and format type with an
 * underscore, so "1" and "2" give "1_2".
 */
package one.cricket.app.player;

public class TitleMap {
    String title;
    String seriesType;
    String formatType;
    String key;

    public TitleMap(String title, String seriesType, String formatType) {
        this.title = title;
        this.seriesType = seriesType;
        this.formatType = formatType;
        this.key = seriesType + "_" + formatType;
    }
}
