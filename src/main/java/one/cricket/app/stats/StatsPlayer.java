package one.cricket.app.stats;

/**
 * One row of a stats table: the player, the team, the record's value and its second value, and
 * the record type, which also tells the player's type.
 */
class StatsPlayer {
    String teamFkey;
    String statValue;
    String playerId;
    String secondaryValue;
    String fullName;
    String teamInfo;
    String teamName;
    String upColour;
    String downColour;
    int playerType;

    StatsPlayer(String teamFkey, String statValue, String playerId, String secondaryValue, String fullName,
                String teamInfo, String teamName, String upColour, String downColour, int playerType) {
        this.teamFkey = teamFkey;
        this.statValue = statValue;
        this.playerId = playerId;
        this.secondaryValue = secondaryValue;
        this.fullName = fullName;
        this.teamInfo = teamInfo;
        this.teamName = teamName;
        this.upColour = upColour;
        this.downColour = downColour;
        this.playerType = playerType;
    }
}
