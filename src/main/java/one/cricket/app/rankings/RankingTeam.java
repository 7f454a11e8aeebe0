/*
 * Holds one team's row in the team rankings list as strings, plus expanded and highlighted flags
 * that carry display state.
 */
package one.cricket.app.rankings;

class RankingTeam {
    String rank;
    String points;
    String rating;
    String matches;
    String flagUrl;
    String teamName;
    String teamCode;
    boolean expanded;
    boolean highlighted;

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Builds a row that carries only the expanded flag and leaves every text field null.
     */
    public RankingTeam(boolean expanded) {
        this.expanded = expanded;
    }

    public RankingTeam(String teamName, String teamCode,String rank, String rating, String points, String matches,String flagUrl) {
        this.rank = rank;
        this.points = points;
        this.rating = rating;
        this.matches = matches;
        this.flagUrl = flagUrl;
        this.teamName = teamName;
        this.teamCode = teamCode;
    }
}
