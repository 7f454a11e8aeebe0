/*
 * Holds one recent match at a venue as five strings, which fetchVenue fills from the keys t1f,
 * t2f, r, mt and fti of each "rm" entry. The class is Serializable so it can be stored inside a
 * serialized VenueData.
 */
package one.cricket.app.venue;

import java.io.Serializable;

public class RecentVenueData implements Serializable {
    public String team1FirstInnings;
    public String team2FirstInnings;
    public String result;
    public String matchType;
    public String firstInnings;

    public void setFirstInnings(String firstInnings) {
        this.firstInnings = firstInnings;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public void setTeam1FirstInnings(String team1FirstInnings) {
        this.team1FirstInnings = team1FirstInnings;
    }

    public void setTeam2FirstInnings(String team2FirstInnings) {
        this.team2FirstInnings = team2FirstInnings;
    }

}
