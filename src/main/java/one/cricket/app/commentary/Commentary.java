/*
 * Model for one commentary row. Each constructor fills the subset of fields one row kind needs and
 * leaves the rest null, and the last builds an inline ad row. Fields are package-private, so only
 * code in this package reads them. The eight string-based constructors all differ in parameter
 * count, so the count alone picks the overload, and swapped arguments of the same type compile
 * silently.
 */
package one.cricket.app.commentary;

import one.cricket.app.ads.InlineAdModel;

public class Commentary {

    String detail;
    String playerId;
    String statusText;
    /**
     * Stays false unless the ad constructor is given true.
     */
    boolean adFlag = false;
    String title;
    String subtitle;
    String timeText;
    String text;
    String batterName;
    String bowlerName;
    InlineAdModel inlineAd;
    String batterImage;
    String imageUrl;
    String scoreText;
    String rateText;
    String ballsText;
    String milestone;
    String commentaryId;
    String ballText;
    String overText;
    String playerName;
    String teamName;
    String teamImage;
    String playerImage;
    String runsText;
    String wicketText;
    String firstText;
    String secondText;
    String thirdText;
    String labelText;
    String bowlerImage;
    String inningsText;
    String valueText;
    String extraText;
    String extraInfo;
    String nonStrikerName;

    /**
     * Ball-style row: id, ball text, time, title and subtitle.
     */
    public Commentary(String commentaryId, String ballText, String timeText, String title, String subtitle) {
        this.commentaryId = commentaryId;
        this.ballText = ballText;
        this.timeText = timeText;
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * Over-style row with player and team names, their images, and runs and wicket text; imageUrl
     * is set separately from the two image fields.
     */
    public Commentary(String commentaryId, String overText, String imageUrl, String timeText, String playerName, String teamName, String playerImage, String teamImage, String runsText, String wicketText) {
        this.commentaryId = commentaryId;
        this.overText = overText;
        this.imageUrl = imageUrl;
        this.timeText = timeText;
        this.playerName = playerName;
        this.teamName = teamName;
        this.playerImage = playerImage;
        this.teamImage = teamImage;
        this.runsText = runsText;
        this.wicketText = wicketText;
    }

    /**
     * Twelve-argument row. The picture goes to batterImage, not imageUrl, and statusText and
     * nonStrikerName are set only here.
     */
    public Commentary(String commentaryId, String playerId, String ballsText, String scoreText, String rateText, String extraText, String statusText, String milestone, String batterImage,
                      String valueText, String nonStrikerName, String detail) {
        this.commentaryId = commentaryId;
        this.playerId = playerId;
        this.ballsText = ballsText;
        this.scoreText = scoreText;
        this.rateText = rateText;
        this.extraText = extraText;
        this.statusText = statusText;
        this.milestone = milestone;
        this.batterImage = batterImage;
        this.valueText = valueText;
        this.nonStrikerName = nonStrikerName;
        this.detail = detail;

    }

    /**
     * Seven-argument row pairing text with valueText and labelText; labelText is set only here.
     */
    public Commentary(String commentaryId, String playerId, String imageUrl, String text, String valueText, String labelText, String detail) {
        this.commentaryId = commentaryId;
        this.playerId = playerId;
        this.imageUrl = imageUrl;
        this.text = text;
        this.valueText = valueText;
        this.labelText = labelText;
        this.detail = detail;
    }

    /**
     * Parameter order differs from the field names' order: thirdText comes before firstText and
     * secondText.
     */
    public Commentary(String commentaryId, String playerId, String inningsText, String detail, String thirdText, String firstText, String secondText, String timeText, String text) {

        this.commentaryId = commentaryId;
        this.playerId = playerId;
        this.inningsText = inningsText;
        this.detail = detail;
        this.thirdText = thirdText;
        this.firstText = firstText;
        this.secondText = secondText;
        this.timeText = timeText;
        this.text = text;

    }

    /**
     * Text-only row; all other fields stay null.
     */
    public Commentary(String commentaryId, String text) {
        this.commentaryId = commentaryId;
        this.text = text;
    }

    /**
     * Here detail is the second parameter, while the eight-argument constructor takes it third;
     * extraInfo is set only here.
     */
    public Commentary(String commentaryId, String detail, String playerId, String extraInfo) {
        this.commentaryId = commentaryId;
        this.detail = detail;
        this.playerId = playerId;
        this.extraInfo = extraInfo;
    }

    /**
     * Only constructor that sets bowlerImage, batterName and bowlerName.
     */
    public Commentary(String commentaryId, String playerId, String detail, String milestone, String imageUrl, String bowlerImage, String batterName, String bowlerName) {
        this.commentaryId = commentaryId;
        this.playerId = playerId;
        this.milestone = milestone;
        this.imageUrl = imageUrl;
        this.bowlerImage = bowlerImage;
        this.batterName = batterName;
        this.bowlerName = bowlerName;
        this.detail = detail;
    }

    /**
     * Ad row: every text field, commentaryId included, stays null.
     */
    public Commentary(InlineAdModel ad, boolean adFlag) {
        this.inlineAd = ad;
        this.adFlag = adFlag;
    }
}
