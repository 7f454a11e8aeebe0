package one.cricket.app.dynamic;

/**
 * Head-to-head summary of one format of a series: the two teams, their wins, matches played out
 * of the total, a one-line message and the tab title (the format's name).
 */
class SeriesStatModel {
    String team1Key;
    String team2Key;
    String firstStatValue;
    String secondStatValue;
    String matchesPlayed;
    String totalMatches;
    String extraInfo;
    String tabTitle;

    SeriesStatModel(String team1Key, String team2Key, String firstStatValue, String secondStatValue,
                    String matchesPlayed, String totalMatches, String extraInfo, String tabTitle) {
        this.team1Key = team1Key;
        this.team2Key = team2Key;
        this.firstStatValue = firstStatValue;
        this.secondStatValue = secondStatValue;
        this.matchesPlayed = matchesPlayed;
        this.totalMatches = totalMatches;
        this.extraInfo = extraInfo;
        this.tabTitle = tabTitle;
    }
}
