package one.cricket.app.player;

/**
 * One recent innings or spell: runs with balls (playType "1") or wickets, the opponent's key, the
 * format type and the series type.
 */
class RecentForm {
    String runs;
    String ballsOrWickets;
    String opponentTeam;
    int formatType;
    String playType;
    String seriesType;

    RecentForm(String runs, String ballsOrWickets, String opponentTeam, int formatType, String playType, String seriesType) {
        this.runs = runs;
        this.ballsOrWickets = ballsOrWickets;
        this.opponentTeam = opponentTeam;
        this.formatType = formatType;
        this.playType = playType;
        this.seriesType = seriesType;
    }
}
