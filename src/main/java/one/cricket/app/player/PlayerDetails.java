/*
 * Holds one player's profile as mutable fields filled in through setters, including list
 * references to upcoming and recent match summaries. Only birth place, nationality, age and bio
 * have public getters; the other fields are package-private, so code outside this package can set
 * them but not read them.
 */
package one.cricket.app.player;

import java.util.ArrayList;

public class PlayerDetails {
    public String getBirthPlace() {
        return birthPlace;
    }

    /**
     * Primitive int, so an age that was never set reads as 0 rather than null, while the String
     * fields stay null until set.
     */
    int age;
    String photoUrl;
    String bio;
    String dateOfBirth;
    String height;
    String birthPlace;
    String nationality;
    String role;
    String bowlingStyle;
    String teamName;
    String shortName;
    String fullName;
    String imageUrl;
    String debutDate;
    ArrayList<MatchSummary> upcomingMatches;
    ArrayList<MatchSummary> recentMatches;

    public String getNationality() {
        return nationality;
    }

    public int getAge() {
        return age;
    }

    public String getBio() {
        return bio;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    /**
     * Stores the caller's list object itself, so later changes to that list show through here;
     * setUpcomingMatches behaves the same way.
     */
    public void setRecentMatches(ArrayList<MatchSummary> recentMatches) {
        this.recentMatches = recentMatches;
    }

    public void setBirthPlace(String birthPlace) {
        this.birthPlace = birthPlace;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setDebutDate(String debutDate) {
        this.debutDate = debutDate;
    }

    public void setUpcomingMatches(ArrayList<MatchSummary> upcomingMatches) {
        this.upcomingMatches = upcomingMatches;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * Any int is accepted, including zero or negative values, since no range check is made.
     */
    public void setAge(int age) {
        this.age = age;
    }

    public void setBowlingStyle(String bowlingStyle) {
        this.bowlingStyle = bowlingStyle;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }
}
