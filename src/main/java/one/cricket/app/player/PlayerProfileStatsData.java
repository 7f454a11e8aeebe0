/*
 * Serializable holder for one series and format's batting and bowling stats, their loading states,
 * and the series and format ids the stats fragment uses for its ranking row. It reaches that
 * fragment inside the fragment arguments.
 */
package one.cricket.app.player;

import java.io.Serializable;

public class PlayerProfileStatsData implements Serializable {
    private String statType = "";
    private BattingStats battingStats;
    private BowlingStats bowlingStats;
    /**
     * Both states start at 0, which the stats fragment treats as hidden until a caller sets
     * another value.
     */
    private int battingState = 0;
    private int bowlingState = 0;
    private int seriesTypeId;
    private int formatTypeId;
    private String title;

    public int getBattingState() {
        return battingState;
    }

    public BattingStats getBattingStats() {
        return battingStats;
    }

    public int getBowlingState() {
        return bowlingState;
    }

    public BowlingStats getBowlingStats() {
        return bowlingStats;
    }

    public int getFormatTypeId() {
        return formatTypeId;
    }

    public int getSeriesTypeId() {
        return seriesTypeId;
    }

    public void setBattingState(int battingState) {
        this.battingState = battingState;
    }

    public void setBattingStats(BattingStats battingStats) {
        this.battingStats = battingStats;
    }

    public void setBowlingState(int bowlingState) {
        this.bowlingState = bowlingState;
    }

    public void setBowlingStats(BowlingStats bowlingStats) {
        this.bowlingStats = bowlingStats;
    }

    public void setFormatTypeId(int formatTypeId) {
        this.formatTypeId = formatTypeId;
    }

    public void setSeriesTypeId(int seriesTypeId) {
        this.seriesTypeId = seriesTypeId;
    }

    /**
     * Removes an earlier "_" + type, then appends type without the underscore: "x_bat" with "bat"
     * becomes "x" and then "xbat", while "" simply becomes "bat".
     */
    public void appendStatType(String type) {
        if (statType != null && statType.contains("_" + type)) {
            statType = statType.replace("_" + type, "");
        }
        statType += type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The stats fragment writes this text into its debug logs.
     */
    @Override
    public String toString() {
        return "PlayerProfileStatsData{" +
                "seriesTypeId=" + seriesTypeId +
                ", formatTypeId=" + formatTypeId +
                ", statType='" + statType + '\'' +
                ", title='" + title + '\'' +
                ", battingStats=" + battingStats +
                ", bowlingStats=" + bowlingStats +
                '}';
    }
}
