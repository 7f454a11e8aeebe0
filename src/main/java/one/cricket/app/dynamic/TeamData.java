package one.cricket.app.dynamic;

import java.io.Serializable;

/**
 * Serializable so an instance can be put into an Intent or Bundle extra.
 */
public class TeamData implements Serializable {
    public String teamName;
    public String colorCode;
    public String imageKey;

    public TeamData(String teamName, String colorCode, String imageKey) {
        this.teamName = teamName;
        this.colorCode = colorCode;
        this.imageKey = imageKey;
    }
}
