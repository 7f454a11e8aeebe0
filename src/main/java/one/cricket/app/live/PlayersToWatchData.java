/*
 * Serializable record of one featured player: an id, a team key, a player type that stays "1"
 * until it is set, and a stats list. PlayerToWatchAdapter reads the id, type and team key; stats
 * has a setter but no getter here.
 */
package one.cricket.app.live;

import java.io.Serializable;
import java.util.List;

public class PlayersToWatchData implements Serializable {
    private String playerId;
    private String teamKey;
    private String playerType="1";
    private List stats;

    public String getPlayerType() {
        return playerType;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getTeamKey() {
        return teamKey;
    }

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }

    public void setStats(List stats) {
        this.stats = stats;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setTeamKey(String teamKey) {
        this.teamKey = teamKey;
    }
}
