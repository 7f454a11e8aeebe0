/*
 * Serializable holder of a player's profile text (name, team, batting and bowling style, age,
 * country, role, image) and of one set of match figures. Every field is a String with only a
 * setter, so values are stored exactly as given, null included, and this class offers no getter to
 * read them.
 */
package one.cricket.app.live;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding or removing
 * fields changes it, and previously serialized copies then fail to load.
 */
public class PlayersToWatchInsideData implements Serializable {
    private String playerName;

    private String teamName;
    private String battingStyle;
    private String bowlingStyle;
    private String age;
    private String country;
    private String role;
    private String image;

    public void setBowlingStyle(String bowlingStyle) {
        this.bowlingStyle = bowlingStyle;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setBattingStyle(String battingStyle) {
        this.battingStyle = battingStyle;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Runs, balls and wickets are kept as text, so any arithmetic on them needs parsing first.
     */
    private String seriesTypeId;
    private String tfKey;
    private String runs;
    private String balls;
    private String wickets;
    private String vsTeam;
    private String format;
    private String dismissed;

    public void setSeriesTypeId(String seriesTypeId) {
        this.seriesTypeId = seriesTypeId;
    }

    public void setTfKey(String tfKey) {
        this.tfKey = tfKey;
    }

    public void setRuns(String runs) {
        this.runs = runs;
    }

    public void setBalls(String balls) {
        this.balls = balls;
    }

    public void setWickets(String wickets) {
        this.wickets = wickets;
    }

    public void setVsTeam(String vsTeam) {
        this.vsTeam = vsTeam;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setDismissed(String dismissed) {
        this.dismissed = dismissed;
    }
}
