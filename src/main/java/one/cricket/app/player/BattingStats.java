/*
 * Holds one player's batting figures as plain fields, filled through setters; other classes in
 * this package can read the fields directly, since only balls has a getter.
 */
package one.cricket.app.player;

import java.io.Serializable;

public class BattingStats implements Serializable {
    /**
     * Counting totals; hundreds is kept apart from fifties, and each is set by its own setter.
     */
    int matches, innings, notOuts, runs,fifties,balls,hundreds;
    /**
     * Average and strike rate are stored exactly as passed in and are never derived here from
     * runs, balls or not-outs.
     */
    double average,strikeRate;
    int fours,sixes;
    String name;

    public int getBalls() {
        return balls;
    }

    public void setStrikeRate(double strikeRate) {
        this.strikeRate = strikeRate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHundreds(int hundreds) {
        this.hundreds = hundreds;
    }

    public void setFours(int fours) {
        this.fours = fours;
    }

    public void setBalls(int balls) {
        this.balls = balls;
    }

    public void setRuns(int runs) {
        this.runs = runs;
    }

    public void setFifties(int fifties) {
        this.fifties = fifties;
    }

    public void setNotOuts(int notOuts) {
        this.notOuts = notOuts;
    }

    public void setMatches(int matches) {
        this.matches = matches;
    }

    public void setInnings(int innings) {
        this.innings = innings;
    }

    public void setSixes(int sixes) {
        this.sixes = sixes;
    }

    public void setAverage(double average) {
        this.average = average;
    }
}
