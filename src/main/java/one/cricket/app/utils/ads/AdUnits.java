/*
 * Collects ad unit paths, placement IDs, an AdMob unit ID, backup ad units and per-screen banner
 * units as public static strings. None of these fields is final, so any code can reassign one at
 * runtime and every later read sees the new value. Because they are not compile-time constants,
 * Java does not inline them into the code that reads them.
 */
package one.cricket.app.utils.ads;

public class AdUnits {
    public static String adUnitPath1 = "YOUR_AD_UNIT_PATH_1";
    public static String adUnitPath2 = "YOUR_AD_UNIT_PATH_2";
    public static String adUnitPath3 = "YOUR_AD_UNIT_PATH_3";
    public static String adUnitPath4 = "YOUR_AD_UNIT_PATH_4";
    public static String adUnitPath5 = "YOUR_AD_UNIT_PATH_5";
    public static String adUnitPath6 = "YOUR_AD_UNIT_PATH_6";

    public static String placementId1 = "YOUR_PLACEMENT_ID_1";
    public static String placementId2 = "YOUR_PLACEMENT_ID_2";
    public static String placementId3 = "YOUR_PLACEMENT_ID_3";
    public static String placementId4 = "YOUR_PLACEMENT_ID_4";
    public static String placementId5 = "YOUR_PLACEMENT_ID_5";
    public static String placementId6 = "YOUR_PLACEMENT_ID_6";
    public static String placementId7 = "YOUR_PLACEMENT_ID_7";


    //admob
    public static String adMobUnitId = "YOUR_ADMOB_AD_UNIT_ID";

    //backups
    public static String bannerBackupAdUnit = "YOUR_BANNER_BACKUP_AD_UNIT";
    public static String interstitialBackupAdUnit = "YOUR_INTERSTITIAL_BACKUP_AD_UNIT";
    public static String interstitialLiveAdUnit = "YOUR_INTERSTITIAL_LIVE_AD_UNIT";
    public static String appOpenBackupAdUnit = "YOUR_APP_OPEN_BACKUP_AD_UNIT";
    // Banner ad units of the series and team-matches screens.
    public static String seriesBannerAdUnit = "YOUR_SERIES_BANNER_AD_UNIT";
    public static String teamMatchesBanner = "YOUR_TEAM_MATCHES_BANNER_AD_UNIT";

}
