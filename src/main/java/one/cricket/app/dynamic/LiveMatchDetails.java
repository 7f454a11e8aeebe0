/*
 * Holds the data for one match card, nearly all as strings, plus sort order, position, an active
 * flag and an update time. An instance is built either from one constructor argument per field or
 * from a Parcel through CREATOR. writeToParcel must write fields in exactly the order the Parcel
 * constructor reads them. compareTo ranks matches by matchState and run rate for sorting, equals
 * compares stored values field by field, and getItemType returns the same tag, 1, for every
 * instance.
 */
package one.cricket.app.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import one.cricket.app.utils.ItemModel;

public class LiveMatchDetails implements Comparable<LiveMatchDetails>, Parcelable, ItemModel {

    // Key of the match
    String matchKey = "", seriesKey = "";
    // Team names
    String teamOneName = "", teamTwoName = "";
    // Team scores
    String teamOneScore = "", teamTwoScore = "";
    // Team overs
    String teamOneOvers = "";
    // Match venue
    String venue = "";
    // Match title
    String title = "";
    // Status code of match
    String statusCode = "";
    // Status text of match
    String statusText = "";
    // Match summary
    String summary = "";
    // Match state
    String matchState = "";
    // Type of match
    String matchType = "";
    // Series name
    String seriesName = "";
    // Start date of match
    String startTime = "";
    // Date when match ends
    String endTime = "";
    // Match date
    String date = "";
    // Extra notes for match
    String matchNote = "";
    // Flag image URL
    String flagUrl = "";
    // Team one logo URL
    String teamOneLogo = "";
    // Team two logo URL
    String teamTwoLogo = "";
    // Current innings
    String innings = "";
    String commentaryTitle = "";
    String statusCodeText = "";
    // Match result
    String result = "";
    /**
     * Must be empty or parse as a double, because compareTo parses it; a value such as "N/A" would
     * throw NumberFormatException there.
     */
    String runRate = "";
    String overs = "";
    /**
     * Neither value affects compareTo; both are compared in equals and carried in the parcel as
     * ints.
     */
    int sortOrder, position;
    /**
     * Starts true; the parcel stores it as one byte, 1 for true and 0 for false.
     */
    boolean active = true;
    /**
     * Written last in the parcel but not compared in equals, so two records that differ only here
     * are equal.
     */
    String extraInfo = "";

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getSummary() {
        return summary;
    }

    public String getMatchState() {
        return matchState;
    }

    public String getMatchType() {
        return matchType;
    }

    public String getCommentaryTitle() {
        return commentaryTitle;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public String getStatusCodeText() {
        return statusCodeText;
    }

    public String getInnings() {
        return innings;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getPosition() {
        return position;
    }

    public String getResult() {
        return result;
    }

    public String getMatchNote() {
        return matchNote;
    }

    /**
     * These strings are also compared in equals and written to the parcel, even though they are
     * declared among the getters.
     */
    String highlight = "", commentary = "", dataSource = "", scoreSummary = "";
    String matchFormat = "";

    public String getMatchFormat() {
        return matchFormat;
    }

    public String getTeamOneLogo() {
        return teamOneLogo;
    }

    public String getTeamTwoLogo() {
        return teamTwoLogo;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public int getItemType() {
        // Fixed at 1 for every instance, so ItemModel users see all matches as the same type.
        return 1;
    }

    /**
     * Orders matches in state 1 first, then by lower absolute run rate, then by lower state; a
     * negative result puts this match before o.
     */
    @Override
    public int compareTo(LiveMatchDetails o) {
        int score;
        // An empty state counts as 0; any other text must be an integer or parseInt throws
        // NumberFormatException.
        int score1 = matchState.isEmpty() ? 0 : Integer.parseInt(matchState);
        int score2 = o.getMatchState().isEmpty() ? 0 : Integer.parseInt(o.getMatchState());
        // A match in state 1 comes before any other: states "1" and "3" give -1.
        if ( score1 == 1 && score2 != 1 ) {
            score = -1;
        } else if ( score1 != 1 && score2 == 1 ) {
            score = 1;
        } else {
            // At this point either both states are 1 or neither is; any 1 is remapped to -1 before
            // a state difference is taken.
            if ( score1 == 1 ) {
                score1 = -1;
            }
            if ( score2 == 1 ) {
                score2 = -1;
            }
            // An empty run rate counts as 0 and the sign is dropped, so "-4.5" ranks like "4.5".
            double run_rate1 = runRate.isEmpty() ? 0 : Math.abs(Double.parseDouble(runRate));
            double run_rate2 = o.getRunRate().isEmpty() ? 0 : Math.abs(Double.parseDouble(o.getRunRate()));
            // The higher run rate sorts later: 6.0 against 4.5 gives 1.
            if ( (run_rate1 - run_rate2) > 0 ) {
                score = 1;
            } else if ( run_rate1 == run_rate2 ) {
                // Equal run rates fall back to the state difference. States 3 and 2, both at run
                // rate 5.0, give 1, so the state 2 match comes first.
                score = score1 - score2;
            } else {
                score = -1;
            }
        }
        return score;
    }

    public String getSeriesKey() {
        return seriesKey;
    }

    @Override
    public boolean equals(Object obj) {
        // Also returns false for null, since null is not an instance of any class.
        if ( !(obj instanceof LiveMatchDetails) ) {
            return false;
        }
        LiveMatchDetails matchDetails = (LiveMatchDetails) obj;
        // Every string compared here must be non-null, or equals throws NullPointerException.
        // matchKey and extraInfo take no part in the comparison.
        return seriesKey.equals(matchDetails.seriesKey)
                && teamOneName.equals(matchDetails.teamOneName)
                && teamTwoName.equals(matchDetails.teamTwoName)
                && teamOneScore.equals(matchDetails.teamOneScore)
                && teamTwoScore.equals(matchDetails.teamTwoScore)
                && teamOneOvers.equals(matchDetails.teamOneOvers)
                && venue.equals(matchDetails.venue)
                && title.equals(matchDetails.title)
                && statusCode.equals(matchDetails.statusCode)
                && statusText.equals(matchDetails.statusText)
                && summary.equals(matchDetails.summary)
                && matchState.equals(matchDetails.matchState)
                && matchType.equals(matchDetails.matchType)
                && seriesName.equals(matchDetails.seriesName)
                && startTime.equals(matchDetails.startTime)
                && endTime.equals(matchDetails.endTime)
                && date.equals(matchDetails.date)
                && matchNote.equals(matchDetails.matchNote)
                && flagUrl.equals(matchDetails.flagUrl)
                && teamOneLogo.equals(matchDetails.teamOneLogo)
                && teamTwoLogo.equals(matchDetails.teamTwoLogo)
                && innings.equals(matchDetails.innings)
                && updatedAt == matchDetails.updatedAt
                && result.equals(matchDetails.result)
                && runRate.equals(matchDetails.runRate)
                && highlight.equals(matchDetails.highlight)
                && commentary.equals(matchDetails.commentary)
                && dataSource.equals(matchDetails.dataSource)
                && scoreSummary.equals(matchDetails.scoreSummary)
                && matchFormat.equals(matchDetails.matchFormat)
                && commentaryTitle.equals(matchDetails.commentaryTitle)
                && statusCodeText.equals(matchDetails.statusCodeText)
                && overs.equals(matchDetails.overs)
                && sortOrder == matchDetails.sortOrder
                && active == matchDetails.active
                && position == matchDetails.position;
    }

    public String getTeamOneName() {
        return teamOneName;
    }

    public String getTeamTwoName() {
        return teamTwoName;
    }

    public String getTeamOneScore() {
        return teamOneScore;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getTeamTwoScore() {
        return teamTwoScore;
    }

    public String getTeamOneOvers() {
        return teamOneOvers;
    }


    public String getOvers() {
        return overs;
    }

    public String getHighlight() {
        return highlight;
    }

    public String getCommentary() {
        return commentary;
    }

    public String getDataSource() {
        return dataSource;
    }

    public String getScoreSummary() {
        return scoreSummary;
    }

    @NonNull
    @Override
    public String toString() {
        // Joins key, summary and title with single spaces. For example, key "m7", summary "Won by
        // 5 runs" and title "Final" give "m7 Won by 5 runs Final".
        return matchKey + " " + summary + " " + title;
    }

    public String getVenue() {
        return venue;
    }

    public String getMatchKey() {
        return matchKey;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Starts at 0. No constructor sets it and the parcel does not carry it, so a copy rebuilt from
     * a Parcel has 0 here.
     */
    long updatedAt = 0;

    /**
     * Required by Parcelable. It rebuilds one instance per read through the protected Parcel
     * constructor and sizes typed arrays for the framework.
     */
    public static final Creator<LiveMatchDetails> CREATOR = new Creator<LiveMatchDetails>() {
        @Override
        public LiveMatchDetails createFromParcel(Parcel in) {
            return new LiveMatchDetails(in);
        }

        @Override
        public LiveMatchDetails[] newArray(int size) {
            return new LiveMatchDetails[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel format. The Parcel constructor reads the same
        // fields in the same order, so a field added in one place must be added at the same
        // position in the other.
        dest.writeString(matchKey);
        dest.writeString(seriesKey);
        dest.writeString(teamOneName);
        dest.writeString(teamTwoName);
        dest.writeString(teamOneScore);
        dest.writeString(teamTwoScore);
        dest.writeString(teamOneOvers);
        dest.writeString(venue);
        dest.writeString(title);
        dest.writeString(statusCode);
        dest.writeString(statusText);
        dest.writeString(summary);
        dest.writeString(matchState);
        dest.writeString(matchType);
        dest.writeString(seriesName);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(date);
        dest.writeString(matchNote);
        dest.writeString(flagUrl);
        dest.writeString(teamOneLogo);
        dest.writeString(teamTwoLogo);
        dest.writeString(innings);
        dest.writeString(result);
        dest.writeString(runRate);
        dest.writeString(highlight);
        dest.writeString(commentary);
        dest.writeString(dataSource);
        dest.writeString(scoreSummary);
        dest.writeString(matchFormat);
        dest.writeString(commentaryTitle);
        dest.writeString(statusCodeText);
        dest.writeString(overs);
        dest.writeInt(sortOrder);
        dest.writeInt(position);
        dest.writeByte((byte) (active ? 1 : 0));
        // Written after the int and byte values, so the reader must take it after the active byte.
        dest.writeString(extraInfo);
    }

    /**
     * Mirrors writeToParcel field for field; reading one value out of order would shift every
     * later field.
     */
    protected LiveMatchDetails(Parcel in) {
        matchKey = in.readString();
        seriesKey = in.readString();
        teamOneName = in.readString();
        teamTwoName = in.readString();
        teamOneScore = in.readString();
        teamTwoScore = in.readString();
        teamOneOvers = in.readString();
        venue = in.readString();
        title = in.readString();
        statusCode = in.readString();
        statusText = in.readString();
        summary = in.readString();
        matchState = in.readString();
        matchType = in.readString();
        seriesName = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        date = in.readString();
        matchNote = in.readString();
        flagUrl = in.readString();
        teamOneLogo = in.readString();
        teamTwoLogo = in.readString();
        innings = in.readString();
        result = in.readString();
        runRate = in.readString();
        highlight = in.readString();
        commentary = in.readString();
        dataSource = in.readString();
        scoreSummary = in.readString();
        matchFormat = in.readString();
        commentaryTitle = in.readString();
        statusCodeText = in.readString();
        overs = in.readString();
        sortOrder = in.readInt();
        position = in.readInt();
        // Any nonzero byte reads as true, matching the 1 or 0 written for active.
        active = in.readByte() != 0;
        extraInfo = in.readString();
    }

    public String getRunRate() {
        return runRate;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusText() {
        return statusText;
    }

    // Constructor to create an object for this class
    public LiveMatchDetails(String matchKey, String seriesKey, String teamOneName, String teamTwoName, String teamOneScore,
                     String teamTwoScore, String teamOneOvers, String venue, String title, String statusCode,
                     String statusText, String summary, String matchState, String matchType, String seriesName,
                     String startTime, String endTime, String date, String matchNote, String flagUrl,
                     String teamOneLogo, String teamTwoLogo, String innings, String result, String runRate,
                     String highlight, String commentary, String dataSource, String scoreSummary,
                     String matchFormat, int sortOrder, int position, boolean active, String commentaryTitle,
                     String statusCodeText, String overs, String extraInfo) {
        // After matchFormat, the arguments come as sortOrder, position, active, commentaryTitle,
        // statusCodeText, overs, extraInfo. That order differs from the field declarations, so
        // callers must follow the parameter list.
        this.matchKey = matchKey;
        this.seriesKey = seriesKey;
        this.teamOneName = teamOneName;
        this.teamTwoName = teamTwoName;
        this.teamOneScore = teamOneScore;
        this.teamTwoScore = teamTwoScore;
        this.teamOneOvers = teamOneOvers;
        this.venue = venue;
        this.title = title;
        this.statusCode = statusCode;
        this.statusText = statusText;
        // Only summary is trimmed, so surrounding spaces never reach getSummary, toString or
        // equals. A null summary throws NullPointerException here.
        this.summary = summary.trim();
        this.matchState = matchState;
        this.matchType = matchType;
        this.seriesName = seriesName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.date = date;
        this.matchNote = matchNote;
        this.flagUrl = flagUrl;
        this.teamOneLogo = teamOneLogo;
        this.teamTwoLogo = teamTwoLogo;
        this.innings = innings;
        this.result = result;
        this.runRate = runRate;
        this.highlight = highlight;
        this.commentary = commentary;
        this.dataSource = dataSource;
        this.scoreSummary = scoreSummary;
        this.matchFormat = matchFormat;
        this.commentaryTitle = commentaryTitle;
        this.statusCodeText = statusCodeText;
        this.sortOrder = sortOrder;
        this.position = position;
        this.active = active;
        this.overs = overs;
        this.extraInfo = extraInfo;
    }
}
