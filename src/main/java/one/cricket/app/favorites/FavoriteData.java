/*
 * Serializable record for one team parsed from the favorites response, holding its name, theme
 * color code, the up and down colors used for gradients and strokes, and the key the application
 * uses to build the team image URL.
 */
package one.cricket.app.favorites;

import java.io.Serializable;

public class FavoriteData implements Serializable {


    public  String teamName;
    public  String themeColorCode;
    public  String upColor;
    public String downColor;
    public String fKey;
    public FavoriteData() {
    }

    public String getDownColor() {
        return downColor;
    }

    public String getFKey() {
        return fKey;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getUpColor() {
        return upColor;
    }

    public void setDownColor(String downColor) {
        this.downColor = downColor;
    }

    public void setFKey(String FKey) {
        this.fKey = FKey;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setThemeColorCode(String themeColorCode) {
        this.themeColorCode = themeColorCode;
    }

    public void setUpColor(String upColor) {
        this.upColor = upColor;
    }
}
