/*
 * Holds one upcoming fixture as plain strings and reports item type 1 through ItemModel. It is
 * filled only through the constructor and read through getters; several getters return a field
 * whose name differs from the getter's.
 */
package one.cricket.app.home;

import one.cricket.app.utils.ItemModel;

public class UpcomingMatch implements ItemModel {
    private String seriesId;
    private String result;
    String team1;
    private String venue;
    private String flag1;
    private String key;
    private String seriesName;
    private String status;
    private String team2;
    private String team1Overs;
    private String score1;
    private String score2;
    private String team2Overs;
    String matchId2;
    private String matchId;
    private String time;
    private String flag2;
    private String matchDay;

    @Override
    public int getItemType() {
        // This constant item type is what ItemModel consumers see for every instance.
        return 1;
    }

    private String matchNumber;
    private String format;
    private String note;
    private String toss;
    private boolean newAvailable;


    /**
     * The parameter order differs from the field order, for example score2 comes before toss, note
     * and score1, so callers must pass arguments by position exactly. newAvailable is not a
     * parameter.
     */
    public UpcomingMatch(String seriesId, String result, String team1, String venue, String flag1, String key, String seriesName, String status, String team2, String team1Overs, String score2, String toss, String note, String score1, String team2Overs, String matchId2, String matchId, String time, String matchDay, String matchNumber, String format, String flag2) {
        this.seriesId = seriesId;
        this.result = result;
        this.team1 = team1;
        this.venue = venue;
        this.flag1 = flag1;
        this.key = key;
        this.seriesName = seriesName;
        this.status = status;
        this.team2 = team2;
        this.team1Overs = team1Overs;
        this.score2 = score2;
        this.toss = toss;
        this.note = note;
        this.score1 = score1;
        this.team2Overs = team2Overs;
        this.matchId2 = matchId2;
        this.matchId = matchId;
        this.time = time;
        this.matchDay = matchDay;
        this.matchNumber = matchNumber;
        this.format = format;
        this.newAvailable = newAvailable;
        this.flag2 = flag2;
    }
    public String getMatchDay() {
        return matchDay;
    }

    public String getResult() {
        return result;
    }

    public String getMatchId() {
        return matchId;
    }

    public String getTime() {
        return time;
    }

    public String getFlag1() {
        return flag1;
    }

    /**
     * Returns the flag2 field.
     */
    public String getEndDate() {
        return flag2;
    }

    /**
     * Returns matchId2; the team1 field is read through getTeam12.
     */
    public String getTeam1() {
        return matchId2;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public String getKey() {
        return key;
    }

    public String getStatus() {
        return status;
    }

    public String getTeam2() {
        return team2;
    }

    public String getTeam1Overs() {
        return team1Overs;
    }

    public String getScore1() {
        return score1;
    }

    public String getScore2() {
        return score2;
    }

    public String getTeam2Overs() {
        return team2Overs;
    }

    public String getFormat() {
        return format;
    }

    public String getTeam12() {
        return team1;
    }

    public boolean isNewAvailable() {
        return newAvailable;
    }
}
