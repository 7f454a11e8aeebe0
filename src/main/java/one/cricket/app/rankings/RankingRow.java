/*
 * Plain data holder for one row of a rankings table, with every value, including rank, rating and
 * points, kept as a String.
 */
package one.cricket.app.rankings;

class RankingRow {
    String extra;
    String points;
    String name;
    String teamName;
    String rating;
    String rank;
    String country;
    String profileUrl;
    String imageUrl;

    public RankingRow(){

    }
    /**
     * Argument order differs from field order: points follows rank, and extra comes after country.
     */
    public RankingRow(String name, String teamName, String rating, String rank, String points, String country, String extra, String profileUrl, String imageUrl) {
        this.name = name;
        this.teamName = teamName;
        this.rating = rating;
        this.points = points;
        this.rank = rank;
        this.country = country;
        this.extra = extra;
        this.profileUrl = profileUrl;
        this.imageUrl = imageUrl;
    }
}
