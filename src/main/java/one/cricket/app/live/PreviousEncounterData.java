/*
 * Serializable record of one earlier match between two teams: date, venue, result, winner, margin,
 * series, match type, each team's id, name, flag and score, plus a match number and extra score
 * and overs slots. It is a plain bean: every property is a String with a getter and a setter,
 * nothing is parsed or checked, and a property that was never set reads back as null.
 */
package one.cricket.app.live;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, Java derives one from the fields. Adding or removing a
 * property changes it, and previously serialized instances then fail to deserialize.
 */
public class PreviousEncounterData implements Serializable {
    /**
     * Dates stay in whatever text form they arrive in, so sorting or comparing encounters by date
     * needs parsing by the caller.
     */
    private String date;
    private String venue;
    private String result;
    private String team1Name;
    private String team1Id;
    private String team2Id;
    private String winnerName;
    private String matchType;
    private String series;
    private String margin;
    private String team2Name;
    private String matchId;
    private String seriesId;
    private String team2Flag;
    private String team1Flag;
    /**
     * team1Score, team2Score, score3 and score4 give four score fields, next to the four overs
     * fields declared further down.
     */
    private String team1Score;
    private String team2Score;

    /**
     * Setters keep the argument as given, null and empty strings included, with no trimming.
     */
    public void setTeam2Name(String team2Name) {
        this.team2Name = team2Name;
    }

    public void setTeam1Id(String team1Id) {
        this.team1Id = team1Id;
    }

    public void setTeam2Id(String team2Id) {
        this.team2Id = team2Id;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public void setTeam2Flag(String team2Flag) {
        this.team2Flag = team2Flag;
    }

    public void setTeam1Flag(String team1Flag) {
        this.team1Flag = team1Flag;
    }

    public void setTeam1Score(String team1Score) {
        this.team1Score = team1Score;
    }

    public void setTeam2Score(String team2Score) {
        this.team2Score = team2Score;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    /**
     * Getters return the stored reference, which is null for unset properties, so callers check
     * before calling String methods.
     */
    public String getDate() {
        return date;
    }

    public String getVenue() {
        return venue;
    }

    public String getTeam1Name() {
        return team1Name;
    }

    public String getWinnerName() {
        return winnerName;
    }

    public String getMatchType() {
        return matchType;
    }

    public String getSeries() {
        return series;
    }

    public String getMargin() {
        return margin;
    }

    public String getTeam2Name() {
        return team2Name;
    }

    public String getTeam1Id() {
        return team1Id;
    }

    public String getTeam2Id() {
        return team2Id;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getTeam2Flag() {
        return team2Flag;
    }

    public String getTeam1Flag() {
        return team1Flag;
    }

    public String getTeam1Score() {
        return team1Score;
    }

    public String getTeam2Score() {
        return team2Score;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setTeam1Name(String team1Name) {
        this.team1Name = team1Name;
    }

    public void setWinnerName(String winnerName) {
        this.winnerName = winnerName;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setMargin(String margin) {
        this.margin = margin;
    }

    private String matchNumber;
    private String score3;
    private String score4;
    private String overs1;
    private String overs2;
    private String overs3;
    private String overs4;

    public String getMatchNumber() {
        return matchNumber;
    }

    public void setMatchNumber(String matchNumber) {
        this.matchNumber = matchNumber;
    }

    public String getScore3() {
        return score3;
    }

    public void setScore3(String score3) {
        this.score3 = score3;
    }

    public String getScore4() {
        return score4;
    }

    public void setScore4(String score4) {
        this.score4 = score4;
    }

    /**
     * Overs are strings, so a value such as 19.4 keeps its exact text instead of becoming a float.
     */
    public String getOvers1() {
        return overs1;
    }

    public void setOvers1(String overs1) {
        this.overs1 = overs1;
    }

    public String getOvers2() {
        return overs2;
    }

    public void setOvers2(String overs2) {
        this.overs2 = overs2;
    }

    public String getOvers3() {
        return overs3;
    }

    public void setOvers3(String overs3) {
        this.overs3 = overs3;
    }

    public String getOvers4() {
        return overs4;
    }

    public void setOvers4(String overs4) {
        this.overs4 = overs4;
    }
}
