/*
 * Holds one player's bowling figures as plain fields, filled through setters; balls is the only
 * field with a getter, so same-package code reads the rest directly.
 */
package one.cricket.app.player;

import java.io.Serializable;

public class BowlingStats implements Serializable {
    /**
     * Raw totals; runs here means runs conceded.
     */
    int matches, innings, runs, balls, maidens, wickets;
    /**
     * Economy, like average and strike rate, is stored as given and never computed from runs and
     * balls.
     */
    double economy;
    /**
     * Free-text bowling style, stored beside the numbers.
     */
    String style;
    double average,strikeRate;
    String name;

    public int getBalls() {
        return balls;
    }

    public void setAverage(double average) {
        this.average = average;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStrikeRate(double strikeRate) {
        this.strikeRate = strikeRate;
    }

    public void setRuns(int runs) {
        this.runs = runs;
    }

    public void setBalls(int balls) {
        this.balls = balls;
    }

    public void setMatches(int matches) {
        this.matches = matches;
    }

    public void setWickets(int wickets) {
        this.wickets = wickets;
    }

    public void setEconomy(double economy) {
        this.economy = economy;
    }

    public void setMaidens(int maidens) {
        this.maidens = maidens;
    }

    public void setInnings(int innings) {
        this.innings = innings;
    }
}
