/*
 * Holds a team's full name, short name and image URL as a serializable value whose public fields
 * stay mutable after construction.
 */
package one.cricket.app.dynamic;

import java.io.Serializable;

public class TeamData implements Serializable {
    public String teamName;
    public String teamShortName;
    public String teamImageUrl;

    /**
     * Stores each argument exactly as given, without checking for null or empty strings.
     */
    public TeamData(String teamName, String teamShortName, String teamImageUrl) {
        this.teamName = teamName;
        this.teamShortName = teamShortName;
        this.teamImageUrl = teamImageUrl;
    }
}
