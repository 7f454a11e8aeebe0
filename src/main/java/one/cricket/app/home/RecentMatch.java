/*
 * Holds one match for the home lists as mostly string fields, and reports itself to ItemModel
 * consumers as item type 1. It can be passed between Android components as a Parcelable. The
 * public constructor fills most fields from its arguments and resets the rest to fixed defaults.
 * The Parcel constructor and writeToParcel carry a narrower set of fields and must stay in step.
 * equals compares field by field, so two separate instances built from the same data are equal.
 */
package one.cricket.app.home;

import android.os.Parcel;
import android.os.Parcelable;

import one.cricket.app.utils.ItemModel;

public class RecentMatch implements Parcelable, ItemModel {

    /**
     * The only string field without an initializer, so it is null unless a constructor sets it;
     * equals calls matchKey.equals on this instance and throws if the key is null.
     */
    String matchKey;
    String title = "";
    String venueName = "";
    String startTime = "";
    String status = "";
    String result = "";
    String teamOneName = "";
    String teamTwoName = "";
    String teamOneScore = "";
    String round = "";
    String summary = "";
    String seriesName = "";
    String matchNumber = "";
    String format = "";
    String stage = "";
    String winnerName = "";
    String winnerScore = "";
    String note = "";
    String venue = "";
    String shortResult = "";
    String longResult = "";
    String tournament = "";
    String season = "";
    String group = "";
    String timeZone = "";
    String matchState = "";
    String liveText = "";

    boolean live = true;
    String fixture = "";
    String umpire = "";
    String referee = "";

    String playerOfMatch = "";
    String manOfSeries = "";
    String toss = "";
    String tossWinner = "";
    long updatedAt = 0L;
    String report = "";
    String highlights = "";
    String commentary = "";
    String news = "";

    /**
     * Only the public constructor sets this; it is not parcelled, so a copy rebuilt from a Parcel
     * comes back with "0".
     */
    String extraInfo = "0";

    /**
     * Reads values in exactly the order writeToParcel writes them: 31 strings, then one byte.
     * Adding or moving a field on one side without the other shifts every later value. Fields not
     * in the parcel (status, result, team names and score, round, summary and updatedAt) keep
     * their initializer values, which are empty strings and 0.
     */
    protected RecentMatch(Parcel in) {
        matchKey = in.readString();
        title = in.readString();
        seriesName = in.readString();
        matchNumber = in.readString();
        format = in.readString();
        stage = in.readString();
        winnerName = in.readString();
        winnerScore = in.readString();
        note = in.readString();
        venue = in.readString();
        venueName = in.readString();
        startTime = in.readString();
        shortResult = in.readString();
        longResult = in.readString();
        tournament = in.readString();
        season = in.readString();
        group = in.readString();
        timeZone = in.readString();
        matchState = in.readString();
        liveText = in.readString();
        fixture = in.readString();
        umpire = in.readString();
        referee = in.readString();
        toss = in.readString();
        report = in.readString();
        highlights = in.readString();
        commentary = in.readString();
        news = in.readString();
        playerOfMatch = in.readString();
        manOfSeries = in.readString();
        tossWinner = in.readString();
        // A non-zero byte means live; writeToParcel stores 1 or 0.
        live = in.readByte() != 0;
    }

    public static final Creator<RecentMatch> CREATOR = new Creator<RecentMatch>() {
        @Override
        public RecentMatch createFromParcel(Parcel in) {
            return new RecentMatch(in);
        }

        @Override
        public RecentMatch[] newArray(int size) {
            return new RecentMatch[size];
        }
    };

    public boolean isLive(){
        return live;
    }

    @Override
    public int getItemType() {
        // Every RecentMatch reports the same type code, 1, through ItemModel.
        return (1);
    }

    public String getFormat(){
        return format;
    }

    public String getStage(){
        return stage;
    }

    /**
     * Compares matchKey and most other string fields, plus updatedAt and live. It skips title,
     * status, result, team names and score, round, summary and extraInfo, so instances differing
     * only in those fields are equal.
     */
    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof RecentMatch)) {
            return false;
        }

        RecentMatch temp = (RecentMatch)obj;
        // Every compared string field on this instance must be non-null; a null on the other
        // instance only makes that one comparison false.
        return this.matchKey.equals(temp.matchKey) &&
                this.seriesName.equals(temp.seriesName) &&
                this.matchNumber.equals(temp.matchNumber) &&
                this.format.equals(temp.format) &&
                this.stage.equals(temp.stage) &&
                this.winnerName.equals(temp.winnerName) &&
                this.winnerScore.equals(temp.winnerScore) &&
                this.note.equals(temp.note) &&
                this.venue.equals(temp.venue) &&
                this.venueName.equals(temp.venueName) &&
                this.startTime.equals(temp.startTime) &&
                this.shortResult.equals(temp.shortResult) &&
                this.longResult.equals(temp.longResult) &&
                this.tournament.equals(temp.tournament) &&
                this.season.equals(temp.season) &&
                this.group.equals(temp.group) &&
                this.timeZone.equals(temp.timeZone) &&
                this.matchState.equals(temp.matchState) &&
                this.liveText.equals(temp.liveText) &&
                this.fixture.equals(temp.fixture) &&
                this.umpire.equals(temp.umpire) &&
                this.referee.equals(temp.referee) &&
                this.updatedAt == temp.updatedAt &&
                this.toss.equals(temp.toss) &&
                this.report.equals(temp.report) &&
                this.highlights.equals(temp.highlights) &&
                this.commentary.equals(temp.commentary) &&
                this.news.equals(temp.news) &&
                this.playerOfMatch.equals(temp.playerOfMatch) &&
                this.manOfSeries.equals(temp.manOfSeries) &&
                this.tossWinner.equals(temp.tossWinner) &&
                this.live == temp.live;

    }

    public String getWinnerName(){
        return this.winnerName;
    }

    public String getWinnerScore(){
        return winnerScore;
    }

    public String getTossWinner() {
        return tossWinner;
    }

    public String getMatchKey() {
        return matchKey;
    }

    public String getTitle(){
        return title;
    }

    public String getVenue(){
        return venue;
    }


    /**
     * Team names, status, result and summary are set only by the public constructor, so on a copy
     * rebuilt from a Parcel these getters return empty strings.
     */
    public String getTeamOneName() {
        return teamOneName;
    }

    public String getTeamTwoName() {
        return teamTwoName;
    }

    public String getVenueName() {
        return venueName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getResult() {
        return result;
    }

    public String getShortResult(){
        return shortResult;
    }

    public String getLongResult(){
        return longResult;
    }

    @Override
    public String toString(){
        // Joins title, short result and venue with single spaces: title "Final", shortResult "Won"
        // and venue "Ground" give "Final Won Ground"; a null field appears as "null".
        return title+" "+shortResult+" "+venue;
    }


    public String getPlayerOfMatch(){
        return playerOfMatch;
    }

    public String getManOfSeries(){
        return manOfSeries;
    }

    public String getGroup(){
        return group;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(matchKey);
        dest.writeString(title);
        dest.writeString(seriesName);
        dest.writeString(matchNumber);
        dest.writeString(format);
        dest.writeString(stage);
        dest.writeString(winnerName);
        dest.writeString(winnerScore);
        dest.writeString(note);
        dest.writeString(venue);
        dest.writeString(venueName);
        dest.writeString(startTime);
        dest.writeString(shortResult);
        dest.writeString(longResult);
        dest.writeString(tournament);
        dest.writeString(season);
        dest.writeString(group);
        dest.writeString(timeZone);
        dest.writeString(matchState);
        dest.writeString(liveText);
        dest.writeString(fixture);
        dest.writeString(umpire);
        dest.writeString(referee);
        dest.writeString(toss);
        dest.writeString(report);
        dest.writeString(highlights);
        dest.writeString(commentary);
        dest.writeString(news);
        dest.writeString(playerOfMatch);
        dest.writeString(manOfSeries);
        dest.writeString(tossWinner);
        dest.writeByte((byte) (live ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getLiveText() {
        return liveText;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * All 33 parameters are Strings in a fixed order, so swapping two neighbouring arguments still
     * compiles and silently stores each value in the wrong field. Arguments are stored as given,
     * including null, which equals would later dereference for fields it compares.
     */
    public RecentMatch(String matchKey, String title, String venueName, String startTime, String status, String result, String teamOneName, String teamTwoName, String teamOneScore, String round, String summary, String seriesName, String matchNumber, String format, String stage, String winnerName, String winnerScore, String venue, String shortResult, String longResult, String tournament, String season, String group, String timeZone, String matchState, String liveText, String fixture, String umpire, String referee, String playerOfMatch, String manOfSeries, String tossWinner, String extraInfo) {

        this.matchKey = matchKey;
        this.title = title;
        this.venueName = venueName;
        this.startTime = startTime;
        this.status = status;
        this.result = result;
        this.teamOneName = teamOneName;
        this.teamTwoName = teamTwoName;
        this.teamOneScore = teamOneScore;
        this.round = round;
        this.summary = summary;
        this.seriesName = seriesName;
        this.matchNumber = matchNumber;
        this.format = format;
        this.stage = stage;
        this.winnerName = winnerName;
        this.winnerScore = winnerScore;
        this.note = "";
        this.venue = venue;
        this.shortResult = shortResult;
        this.longResult = longResult;
        this.tournament = tournament;
        this.season = season;
        this.group = group;
        this.timeZone = timeZone;
        this.matchState = matchState;
        this.liveText = liveText;
        this.fixture = fixture;
        this.umpire = umpire;
        this.referee = referee;
        this.playerOfMatch = playerOfMatch;
        this.manOfSeries = manOfSeries;
        this.toss = "";
        this.tossWinner = tossWinner;
        // note, toss, report, highlights, commentary and news have no parameter and are reset to
        // empty. live is always true for objects built here, so a false value can only come from a
        // parcel.
        this.live = true;

        this.report = "";
        this.highlights = "";
        this.commentary = "";
        this.news = "";

        this.updatedAt = 0L;
        this.extraInfo = extraInfo;
    }
}
