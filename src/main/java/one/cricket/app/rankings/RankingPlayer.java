/*
 * Holds one player's row in a rankings list as plain strings, set once by the constructor: rank,
 * rating, points, team, role and image link.
 */
package one.cricket.app.rankings;

class RankingPlayer {
    String name;
    String country;
    String rating;
    String rank;
    String points;
    String playerId;
    String imageUrl;
    String teamName;
    String role;

    /**
     * The arguments run rating, points, rank, which differs from the field order, so callers must
     * pass points before rank.
     */
    public RankingPlayer(String name, String country, String rating,String points, String rank, String playerId,String imageUrl,String teamName,String role) {
        this.name = name;
        this.country = country;
        this.rating = rating;
        this.rank = rank;
        this.points = points;
        this.playerId = playerId;
        this.imageUrl = imageUrl;
        this.teamName = teamName;
        this.role = role;
    }
}
