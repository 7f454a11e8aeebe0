/*
 * Holds one player's profile: text fields, a rank and two lists of stats. Setters fill it, and
 * four getters cover the styles, rank and biography. Code in the same package reads the other
 * fields directly.
 */
package one.cricket.app.player;

import java.util.ArrayList;

public class PlayerInfo {
    /**
     * All profile text stays null until its setter runs. teamName has a setter but no getter.
     */
    String fullName, role, country, profileUrl, imageUrl, height, nickname, biography, birthDate, birthPlace, battingStyle, bowlingStyle, teamName;
    /**
     * Social handles; nothing in the profile response sets them, so they stay empty and their rows
     * are hidden.
     */
    String twitter = "", instagram = "";
    /**
     * Defaults to 0 when setRank is never called.
     */
    int rank;
    /**
     * Raw ArrayLists, so the element type is not checked at compile time. The setters store the
     * passed list itself, so later changes by the caller show up here.
     */
    ArrayList battingStatsList, bowlingStatsList;

    public String getBattingStyle() {
        return battingStyle;
    }

    public String getBowlingStyle() {
        return bowlingStyle;
    }

    public int getRank() {
        return rank;
    }

    public String getBiography() {
        return biography;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setBattingStatsList(ArrayList battingStatsList) {
        this.battingStatsList = battingStatsList;
    }

    public void setBattingStyle(String battingStyle) {
        this.battingStyle = battingStyle;
    }

    public void setBirthPlace(String birthPlace) {
        this.birthPlace = birthPlace;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setBowlingStatsList(ArrayList bowlingStatsList) {
        this.bowlingStatsList = bowlingStatsList;
    }

    public void setBowlingStyle(String bowlingStyle) {
        this.bowlingStyle = bowlingStyle;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
