/*
 * Holds one venue response as public String fields plus a list of recent matches. fetchVenue fills
 * it through the setters, and populateViews and the adapter read it through the getters. Four
 * accessors pair with fields of other names. setVenueName writes homeTeam and setHomeTeam writes
 * venueName. getVenueName returns scoreA and getScoreA returns venueName, so the value given to
 * setHomeTeam is the one getScoreA returns.
 */
package one.cricket.app.venue;

import java.io.Serializable;
import java.util.ArrayList;

public class VenueData implements Serializable {
    public String scoreA;
    public String scoreA1;
    public String count2;
    public String count3;
    public String city;
    public String venueName;
    public String league;
    public String event;
    public String country;
    public String count1;
    public String date;
    public String endDate;
    public String id;
    /**
     * A raw list. fetchVenue stores RecentVenueData items in it, and those are Serializable as
     * serializing this object requires.
     */
    public ArrayList recentMatches;
    public String scoreB;
    public String scoreB1;
    public String homeTeam;
    public String summary;
    public String homeTeamDetail;
    public String leagueAlt;
    public String matchType;

    /**
     * Stores into homeTeam. fetchVenue passes response key "h" here, and no getter in this class
     * returns homeTeam.
     */
    public void setVenueName(String venueName) {
        this.homeTeam = venueName;
    }

    public String getScoreA1() {
        return scoreA1;
    }

    public void setScoreA1(String scoreA1) {
        this.scoreA1 = scoreA1;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLeagueAlt(String leagueAlt) {
        this.leagueAlt = leagueAlt;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public void setScoreB(String scoreB) {
        this.scoreB = scoreB;
    }

    public void setScoreB1(String scoreB1) {
        this.scoreB1 = scoreB1;
    }

    /**
     * Stores into venueName, which getScoreA reads back; fetchVenue passes response key "n".
     */
    public void setHomeTeam(String homeTeam) {
        this.venueName = homeTeam;
    }

    public void setRecentMatches(ArrayList recentMatches) {
        this.recentMatches = recentMatches;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEvent(String event) {
        this.event = event;
    }


    public void setCount2(String count2) {
        this.count2 = count2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCount3(String count3) {
        this.count3 = count3;
    }

    public void setCount1(String count1) {
        this.count1 = count1;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
    public void setHomeTeamDetail(String homeTeamDetail) {
        this.homeTeamDetail = homeTeamDetail;
    }

    /**
     * Returns scoreA, which setScoreA fills from key "a"; the adapter shows it in its scoreA view.
     */
    public String getVenueName() {
        return scoreA;
    }

    public void setScoreA(String scoreA) {
        this.scoreA = scoreA;
    }
    public String getCount2() {
        return count2;
    }

    public String getCity() {
        return city;
    }

    public String getCount3() {
        return count3;
    }

    public String getDate() {
        return date;
    }

    public String getSummary() {
        return summary;
    }

    public String getHomeTeamDetail() {
        return homeTeamDetail;
    }

    public String getLeagueAlt() {
        return leagueAlt;
    }

    public String getMatchType() {
        return matchType;
    }

    public String getScoreB() {
        return scoreB;
    }

    public String getScoreB1() {
        return scoreB1;
    }

    /**
     * Returns venueName, the value passed to setHomeTeam, which populateViews shows as the venue
     * title.
     */
    public String getScoreA() {
        return venueName;
    }

    public String getEvent() {
        return event;
    }
}
