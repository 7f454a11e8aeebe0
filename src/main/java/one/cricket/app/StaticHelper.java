package one.cricket.app;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Helpers shared by the screens: the native-lib values (Base64), score strings, match codes,
 * dates, themes, network state, links and small view animations.
 *
 * Data shapes read here:
 * - a score is "runs/wickets(overs", e.g. "245/7(78.3"; no "/" means all out, a "d" after the
 *   wickets marks a declaration ("245/7d(78.3");
 * - a match code "n" is 12 * state + format index: state 0 upcoming, 1 live, 2 finished; format
 *   index 0 T20, 1 ODI, 2 Test, 3 T10, 4 The Hundred (the match type, "4" counts 5-ball overs);
 * - a format type id ("ft", "format_type_id") is 1 ODI, 2 T20, 3 Test, 4 T10, 5 The Hundred;
 * - a status text starting with '&' carries the start time (epoch millis or
 *   "yyyy-MM-dd HH:mm:ss"), "$c", "$d", "$l" are the break codes and "$1", "$2" stand for the
 *   team names.
 */
public class StaticHelper {

    private static final String[] FORMAT_LABELS = {"T20", "ODI", "TEST", "T10", "THE HUNDRED"};
    // format type id for each match type, index = match type
    private static final String[] FORMAT_TYPE_IDS = {"2", "1", "3", "4", "5"};
    private static final String[] KNOCKOUT_NAMES = {"Final", "Semi Final", "Quarter Final", "Eliminator", "Qualifier 1", "Qualifier 2", "Play-off"};
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /* ---------- native-lib values ---------- */

    public static byte[] decode(String value) {
        return Base64.decode(value == null ? "" : value, Base64.DEFAULT);
    }

    public static byte[] decodeBytes(String value) {
        return decode(value);
    }

    public static byte[] decodeBase64(String value) {
        return decode(value);
    }

    /* ---------- empty / numeric checks ---------- */

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty() || value.equals("null");
    }

    public static boolean isEmpty(String value) {
        return isNullOrEmpty(value);
    }

    public static boolean isEmptyOrNull(String value) {
        return isNullOrEmpty(value);
    }

    public static boolean isEmptyValue(String value) {
        return isNullOrEmpty(value);
    }

    public static boolean isNumeric(String value) {
        if (isNullOrEmpty(value)) return false;
        try {
            Long.parseLong(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /* ---------- scores: "runs/wickets(overs" ---------- */

    private static String scoreHead(String score) {
        if (score == null) return "";
        int bracket = score.indexOf('(');
        return (bracket < 0 ? score : score.substring(0, bracket)).trim();
    }

    public static String getRuns(String score) {
        String head = scoreHead(score);
        int slash = head.indexOf('/');
        String runs = (slash < 0 ? head : head.substring(0, slash)).replaceAll("[^0-9]", "");
        return runs.isEmpty() ? "0" : runs;
    }

    public static int getWickets(String score) {
        String head = scoreHead(score);
        int slash = head.indexOf('/');
        if (slash < 0) return 10;
        String wickets = head.substring(slash + 1).replaceAll("[^0-9]", "");
        return wickets.isEmpty() ? 0 : Integer.parseInt(wickets);
    }

    public static String getOvers(String score) {
        if (score == null) return "";
        int bracket = score.indexOf('(');
        return bracket < 0 ? "" : score.substring(bracket + 1).replace(")", "").trim();
    }

    public static String getScoreRuns(String score) {
        return getRuns(score);
    }

    public static int getScoreWickets(String score) {
        return getWickets(score);
    }

    /** Runs and wickets as shown on a card: "245" when all out, else "245-7". */
    public static String formatScore(String score) {
        if (isNullOrEmpty(score)) return "";
        return getRuns(score) + (getWickets(score) == 10 ? "" : "-" + getWickets(score)) + getInningsSuffix(score);
    }

    /** " d" for a declared innings, else "". */
    public static String getInningsSuffix(String score) {
        return scoreHead(score).toLowerCase(Locale.ROOT).endsWith("d") ? " d" : "";
    }

    public static String getScoreSuffix(String score) {
        return getInningsSuffix(score);
    }

    public static String getDeclaredSuffix(String score) {
        return getInningsSuffix(score);
    }

    /* ---------- overs and balls ---------- */

    private static int ballsPerOver(boolean hundred) {
        return hundred ? 5 : 6;
    }

    /** "4.2" is 26 balls, or 22 in The Hundred's 5-ball sets. */
    public static int oversToBalls(String overs, boolean hundred) {
        if (overs == null) return 0;
        String value = overs.replace(")", "").trim();
        if (value.isEmpty()) return 0;
        String[] parts = value.split("\\.");
        int full = parts[0].isEmpty() ? 0 : Integer.parseInt(parts[0]);
        int balls = parts.length > 1 && !parts[1].isEmpty() ? Integer.parseInt(parts[1]) : 0;
        return full * ballsPerOver(hundred) + balls;
    }

    public static int toBallCount(String overs, boolean hundred) {
        return oversToBalls(overs, hundred);
    }

    /** 26 balls are "4.2" overs (22 with 5-ball sets). The last argument names the caller's view. */
    public static String ballsToOvers(int balls, boolean hundred, String view) {
        return (balls / ballsPerOver(hundred)) + "." + (balls % ballsPerOver(hundred));
    }

    public static String formatOvers(int balls, boolean hundred, String view) {
        return ballsToOvers(balls, hundred, view);
    }

    /** Overs as shown: in The Hundred the ball count, else the overs as given. */
    public static String formatOvers(String overs, boolean hundred) {
        if (overs == null) return "";
        return hundred ? String.valueOf(oversToBalls(overs, true)) : overs;
    }

    /** Balls in one innings of a match type ("0" T20 ... "4" The Hundred); "0" for a Test. */
    public static String getTotalBalls(String matchType, boolean hundred) {
        if (hundred) return "100";
        switch (matchType == null ? "" : matchType.trim()) {
            case "1":
                return "300";
            case "3":
                return "60";
            case "2":
                return "0";
            default:
                return "120";
        }
    }

    /* ---------- match codes ---------- */

    private static int code(String matchCode) {
        try {
            return Integer.parseInt(matchCode.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static int formatIndex(String matchCode) {
        int index = code(matchCode) % 12;
        return index < FORMAT_LABELS.length ? index : 0;
    }

    /** State of the match code: "0" upcoming, "1" live, "2" finished. */
    public static String getMatchStatus(String matchCode) {
        return String.valueOf(code(matchCode) / 12);
    }

    public static String getMatchState(String matchCode) {
        return getMatchStatus(matchCode);
    }

    public static String getSortKey(String matchCode) {
        return getMatchStatus(matchCode);
    }

    public static String getMatchTypeName(String matchCode) {
        return getMatchStatus(matchCode);
    }

    public static String getMatchTypeId(String matchCode) {
        return getMatchStatus(matchCode);
    }

    /** Match type of a match code, or the format type id of a key made by {@link #getFormatKey}. */
    public static String getMatchType(String matchCode) {
        if (matchCode != null && matchCode.contains(":")) return getFormatTypeId(matchCode);
        return String.valueOf(formatIndex(matchCode));
    }

    public static String getFormatType(String matchCode) {
        return getMatchType(matchCode);
    }

    public static String getFormatCode(String matchCode) {
        return getMatchType(matchCode);
    }

    public static String getStatusFromOvers(String matchCode) {
        return getMatchType(matchCode);
    }

    /** Format label of a match code, e.g. "T20"; The Hundred when the hundred flag is set. */
    public static String getFormatLabel(String matchCode, boolean hundred) {
        return hundred ? FORMAT_LABELS[4] : FORMAT_LABELS[formatIndex(matchCode)];
    }

    /**
     * A match's default for its missing "p": the balls of one innings of its format ("120" for a
     * T20), which the match cards and the floating score count the balls left from.
     */
    public static String getMatchStatus(String matchCode, boolean hundred) {
        return getTotalBalls(getMatchType(matchCode), hundred);
    }

    public static String getDefaultFormatTypeId(String matchCode, boolean hundred) {
        return getMatchStatus(matchCode, hundred);
    }

    public static String getDefaultSummary(String matchCode, boolean hundred) {
        return getMatchStatus(matchCode, hundred);
    }

    /** Key of a match type and its format label, read back by {@link #getFormatTypeId}. */
    public static String getFormatKey(String matchType, String formatLabel) {
        return (matchType == null ? "0" : matchType) + ":" + (formatLabel == null ? "" : formatLabel);
    }

    public static String combineFormat(String matchType, String formatLabel) {
        return getFormatKey(matchType, formatLabel);
    }

    public static String getMatchState(String matchType, String formatLabel) {
        return getFormatKey(matchType, formatLabel);
    }

    public static String combineStatus(String matchType, String formatLabel) {
        return getFormatKey(matchType, formatLabel);
    }

    /** Format type id of a key: the label decides when it names a format, else the match type. */
    public static String getFormatTypeId(String formatKey) {
        String[] parts = (formatKey == null ? "" : formatKey).split(":", 2);
        String label = parts.length > 1 ? parts[1].trim().toUpperCase(Locale.ROOT) : "";
        if (label.contains("HUNDRED")) return "5";
        if (label.contains("T10")) return "4";
        if (label.contains("TEST")) return "3";
        if (label.contains("ODI")) return "1";
        if (label.contains("T20")) return "2";
        int type = code(parts[0]);
        return type >= 0 && type < FORMAT_TYPE_IDS.length ? FORMAT_TYPE_IDS[type] : "2";
    }

    public static String getFormatCategory(String formatKey) {
        return getFormatTypeId(formatKey);
    }

    public static String normalizeStatus(String formatKey) {
        return getFormatTypeId(formatKey);
    }

    /** Match type ("0" T20 ... "4" The Hundred) of a format type id. */
    public static String getTypeFromFormatId(String formatTypeId) {
        String id = formatTypeId == null ? "" : formatTypeId.trim();
        for (int i = 0; i < FORMAT_TYPE_IDS.length; i++) {
            if (FORMAT_TYPE_IDS[i].equals(id)) return String.valueOf(i);
        }
        return "0";
    }

    public static String getMatchTypeFromFormat(String formatTypeId) {
        return getTypeFromFormatId(formatTypeId);
    }

    /** Label of a format type id, e.g. "ODI" for "1"; "" when unknown. */
    public static String getFormatName(String formatTypeId) {
        String id = formatTypeId == null ? "" : formatTypeId.trim();
        for (int i = 0; i < FORMAT_TYPE_IDS.length; i++) {
            if (FORMAT_TYPE_IDS[i].equals(id)) return FORMAT_LABELS[i];
        }
        return "";
    }

    public static String getFormatName(int formatTypeId) {
        return getFormatName(String.valueOf(formatTypeId));
    }

    public static String getFormatLabel(String formatTypeId) {
        return getFormatName(formatTypeId);
    }

    public static String getFormatSuffix(String formatTypeId) {
        String name = getFormatName(formatTypeId);
        return name.isEmpty() ? "" : " " + name;
    }

    /** A format type id, or a start time in epoch millis, as shown on a fixture row. */
    public static String formatTime(String value) {
        if (isNumeric(value) && value.trim().length() > 10) {
            return new SimpleDateFormat("dd MMM, hh:mm a", Locale.ENGLISH).format(new Date(Long.parseLong(value.trim())));
        }
        return getFormatName(value);
    }

    public static String getDayTime(String value) {
        return formatTime(value);
    }

    /** The info line of a card: the given text, else the format label. */
    public static String getVenueText(String text, String matchCode, String formatLabel) {
        if (!isNullOrEmpty(text)) return text;
        return !isNullOrEmpty(formatLabel) ? formatLabel : getFormatLabel(matchCode, false);
    }

    public static String getMatchDescription(String text, String matchCode, String formatLabel) {
        return getVenueText(text, matchCode, formatLabel);
    }

    public static String getPowerInfo(String text, String matchCode, String formatLabel) {
        return getVenueText(text, matchCode, formatLabel);
    }

    /* ---------- match numbers and names ---------- */

    public static String getOrdinal(int number) {
        int mod100 = number % 100;
        String suffix;
        if (mod100 >= 11 && mod100 <= 13) suffix = "th";
        else if (number % 10 == 1) suffix = "st";
        else if (number % 10 == 2) suffix = "nd";
        else if (number % 10 == 3) suffix = "rd";
        else suffix = "th";
        return number + suffix;
    }

    /** "2" gives "2nd Match"; text that is no number stays as it is. */
    public static String formatMatchNumber(String matchNumber) {
        if (!isNumeric(matchNumber)) return matchNumber == null ? "" : matchNumber;
        return getOrdinal(Integer.parseInt(matchNumber.trim())) + " Match";
    }

    /**
     * "2" with format type "1" gives "2nd ODI". Numbers above the knockout base name the knockout
     * stage: base + 1 "Final", + 2 "Semi Final", and so on.
     */
    public static String formatMatchNumber(String matchNumber, String formatTypeId, String knockoutBase) {
        if (!isNumeric(matchNumber)) return matchNumber == null ? "" : matchNumber;
        int number = Integer.parseInt(matchNumber.trim());
        int base = isNumeric(knockoutBase) ? Integer.parseInt(knockoutBase.trim()) : Integer.MAX_VALUE;
        if (number > base) {
            int stage = number - base;
            return stage <= KNOCKOUT_NAMES.length ? KNOCKOUT_NAMES[stage - 1] : KNOCKOUT_NAMES[KNOCKOUT_NAMES.length - 1];
        }
        String name = getFormatName(formatTypeId);
        return getOrdinal(number) + " " + (name.isEmpty() ? "Match" : name);
    }

    public static String formatMatchName(String matchNumber, String formatTypeId, String knockoutBase) {
        return formatMatchNumber(matchNumber, formatTypeId, knockoutBase);
    }

    public static String buildMatchName(String matchNumber, String formatTypeId, String knockoutBase) {
        return formatMatchNumber(matchNumber, formatTypeId, knockoutBase);
    }

    public static String getMatchTitle(String matchNumber, String formatTypeId, String knockoutBase) {
        return formatMatchNumber(matchNumber, formatTypeId, knockoutBase);
    }

    public static String getStartTime(String matchNumber, String formatTypeId, String knockoutBase) {
        return formatMatchNumber(matchNumber, formatTypeId, knockoutBase);
    }

    public static String getMatchTitle(String matchNumber) {
        return formatMatchNumber(matchNumber);
    }

    public static String formatRound(String round) {
        if (isNullOrEmpty(round)) return "";
        return isNumeric(round) ? "Round " + round.trim() : round;
    }

    public static String formatResult(String result) {
        return result == null ? "" : result.replace("\\n", "\n").trim();
    }

    public static String getStatusSuffix(String result) {
        String name = getFormatName(result);
        return name.isEmpty() ? "" : ", " + name;
    }

    /** The team key a tab shows (its text, as the key lists hold it). */
    public static String getTeamKey(String tabText) {
        return tabText == null ? "" : tabText.trim();
    }

    /* ---------- status texts ---------- */

    /**
     * Status text with its codes filled in: '&' start times give "" (the card shows the time),
     * "$c" Stumps, "$d" Drinks, "$l" Lunch, "$1"/"$2" the team names.
     */
    public static String getMatchStatus(String status, String teamOne, String teamTwo) {
        if (status == null || status.isEmpty() || status.charAt(0) == '&') return "";
        switch (status) {
            case "$c":
                return "Stumps";
            case "$d":
                return "Drinks";
            case "$l":
                return "Lunch";
            default:
                return status.replace("$1", teamOne == null ? "" : teamOne).replace("$2", teamTwo == null ? "" : teamTwo);
        }
    }

    public static String formatStatusText(String status, String teamOne, String teamTwo) {
        return getMatchStatus(status, teamOne, teamTwo);
    }

    public static String getMatchTimestamp(String status, String teamOne, String teamTwo) {
        return getMatchStatus(status, teamOne, teamTwo);
    }

    public static String getMatchStatusText(Context context, String status, String teamOne, String teamTwo) {
        return getMatchStatus(status, teamOne, teamTwo);
    }

    public static String getSeriesText(String series, String teamOne, String teamTwo) {
        return getMatchStatus(series, teamOne, teamTwo);
    }

    public static String getSeriesTitle(String series, String teamOne, String teamTwo) {
        return getMatchStatus(series, teamOne, teamTwo);
    }

    public static String resolveSeriesName(String series, String teamOne, String teamTwo) {
        return getMatchStatus(series, teamOne, teamTwo);
    }

    /** "India won by 6 wickets", with the super over named when it decided the match. */
    public static String buildResultStatus(String team, String margin, String unit, String wonBy, boolean superOver, String superOverText) {
        return team + " " + wonBy + " " + margin + " " + unit + (superOver ? " (" + superOverText + ")" : "");
    }

    /** "India lead by 25 runs". */
    public static String buildLeadStatus(String team, String leadText, String by, String margin) {
        return team + leadText + " " + by + " " + margin;
    }

    public static String buildTrailStatus(Context context, String team, String runs) {
        return team + " need " + runs + " runs to take the lead";
    }

    public static String buildFollowOnText(Context context, String team, int runs) {
        return team + " need " + runs + " runs to avoid the follow-on";
    }

    public static String buildReducedOversText(Context context, String overs) {
        return "Reduced to " + overs + " overs";
    }

    /** "IND need 26 runs to win in 18 balls". */
    public static String buildTargetStatus(String team, String runs, String runsText, String balls, String inText, String ballsText) {
        return team + " need " + runs + " " + runsText + " " + inText + " " + balls + " " + ballsText;
    }

    /** "Toss: <team> won" for a toss code "^1" (first team) or "^2". */
    public static String buildTossText(String toss, String teamOne, String teamTwo) {
        if (toss == null || !toss.startsWith("^")) return "";
        String side = toss.substring(1);
        if (side.equals("1")) return teamOne + " won the toss";
        if (side.equals("2")) return teamTwo + " won the toss";
        return "";
    }

    /* ---------- dates ---------- */

    /** The start time of a status text starting with '&', or null. */
    public static Date parseStartDate(String status) {
        if (status == null || status.length() < 2 || status.charAt(0) != '&') return null;
        String value = status.substring(1).trim();
        if (isNumeric(value)) return new Date(Long.parseLong(value));
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.ENGLISH).parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static Date parseStartTime(String status) {
        return parseStartDate(status);
    }

    public static Date parseMatchTime(String status) {
        return parseStartDate(status);
    }

    public static Date getStatusDate(String status) {
        return parseStartDate(status);
    }

    /** Millis of a date text in the given format; the current time when it does not parse. */
    public static long parseDateToMillis(String value, SimpleDateFormat format) {
        try {
            return format.parse(value).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    public static long parseDate(String value, SimpleDateFormat format) {
        return parseDateToMillis(value, format);
    }

    public static long dateToMillis(String value, SimpleDateFormat format) {
        return parseDateToMillis(value, format);
    }

    public static long toMillis(int days) {
        return TimeUnit.DAYS.toMillis(days);
    }

    public static long daysToMillis(int days) {
        return toMillis(days);
    }

    /** True when at least the given days have passed since a "yyyy-MM-dd HH:mm:ss" time. */
    public static boolean isDaysPassed(String dateTime, int days) {
        try {
            Date date = new SimpleDateFormat(DATE_TIME, Locale.ENGLISH).parse(dateTime);
            return date == null || System.currentTimeMillis() - date.getTime() >= toMillis(days);
        } catch (Exception e) {
            return true;
        }
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private static Calendar calendarOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static boolean isToday(Calendar calendar) {
        return sameDay(calendar, Calendar.getInstance());
    }

    public static boolean isToday(Date date) {
        return date != null && isToday(calendarOf(date));
    }

    public static boolean isTomorrow(Calendar calendar) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        return sameDay(calendar, tomorrow);
    }

    public static boolean isTomorrow(Date date) {
        return date != null && isTomorrow(calendarOf(date));
    }

    /** A countdown is shown for a start within the next 24 hours. */
    public static boolean shouldShowCountdown(Calendar start) {
        return start.getTimeInMillis() - System.currentTimeMillis() < TimeUnit.HOURS.toMillis(24);
    }

    public static boolean isCountdownDue(Calendar start) {
        return shouldShowCountdown(start);
    }

    /* ---------- themes: 0 dark, 1 light ---------- */

    public static int getSystemTheme(Context context) {
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES ? 0 : 1;
    }

    public static int getDeviceTheme(Context context) {
        return getSystemTheme(context);
    }

    public static int getDefaultTheme(Context context) {
        return getSystemTheme(context);
    }

    public static int getCurrentTheme(Context context) {
        return getSystemTheme(context);
    }

    public static int getAutoTheme(Context context) {
        return getSystemTheme(context);
    }

    public static int resolveTheme(Context context) {
        return getSystemTheme(context);
    }

    public static int getThemeIndex(Context context) {
        return getSystemTheme(context);
    }

    /** A colour readable on the theme: blended 60% toward white on the dark theme (0). */
    public static int getThemedColor(String color, int theme) {
        return ColorUtils.blendARGB(Color.parseColor(color), Color.WHITE, theme == 0 ? 0.6f : 0f);
    }

    public static int getAvatarResource(int avatar) {
        return avatar == 1 ? R.drawable.avatar_two : R.drawable.avatar_one;
    }

    /** The sticky banner's size: anchored adaptive, as wide as the screen. */
    public static AdSize getBannerAdSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (metrics.widthPixels / metrics.density));
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /* ---------- network ---------- */

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isInternetAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isInternetOn(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOffline(Context context) {
        return !isNetworkAvailable(context);
    }

    public static void showNoInternetMessage(Context context) {
        if (context != null) Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show();
    }

    public static void showNoNetwork(Context context) {
        showNoInternetMessage(context);
    }

    public static void openNetworkSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showNoInternetMessage(context);
        }
    }

    /* ---------- views ---------- */

    /** Takes a view out of its parent. */
    public static void detachView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Takes an ad view out of the layout and drops its content. */
    public static void destroyAdView(View view) {
        if (view == null) return;
        detachView(view);
        if (view instanceof WebView) ((WebView) view).destroy();
        else if (view instanceof ViewGroup) ((ViewGroup) view).removeAllViews();
    }

    public static void destroyView(View view) {
        destroyAdView(view);
    }

    public static void animateTextColors(TextView view, int[] colors) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), colors[0], colors[1]);
        animator.addUpdateListener(a -> view.setTextColor((int) a.getAnimatedValue()));
        animator.setDuration(200).start();
    }

    public static void animateViewColors(View view, int[] colors) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), colors[0], colors[1]);
        animator.addUpdateListener(a -> view.setBackgroundColor((int) a.getAnimatedValue()));
        animator.setDuration(200).start();
    }

    public static void animateCardColors(CardView view, int[] colors) {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), colors[0], colors[1]);
        animator.addUpdateListener(a -> view.setCardBackgroundColor((int) a.getAnimatedValue()));
        animator.setDuration(200).start();
    }

    /** Cross-fades the view's background from drawables[0] to drawables[1]. */
    public static void animateDrawables(View view, Drawable[] drawables, int crossFade, int duration) {
        TransitionDrawable transition = new TransitionDrawable(drawables);
        transition.setCrossFadeEnabled(crossFade == 1);
        view.setBackground(transition);
        transition.startTransition(duration);
    }

    /* ---------- links ---------- */

    /** Opens a page in the app's web sheet. */
    public static void openLink(FragmentManager fragmentManager, String url) {
        WebSheet sheet = new WebSheet();
        Bundle args = new Bundle();
        args.putString("one_cricket_url", url);
        sheet.setArguments(args);
        sheet.show(fragmentManager, "web_sheet");
    }

    public static void openUrl(FragmentManager fragmentManager, String url) {
        openLink(fragmentManager, url);
    }

    public static void openWebView(FragmentManager fragmentManager, String url) {
        openLink(fragmentManager, url);
    }

    public static void openNewsPage(FragmentManager fragmentManager, String url) {
        openLink(fragmentManager, url);
    }

    public static void openNewsArticle(FragmentManager fragmentManager, String url, String source, String title) {
        openLink(fragmentManager, url);
    }

    public static void openNewsLink(FragmentManager fragmentManager, String url, String source, String title) {
        openNewsArticle(fragmentManager, url, source, title);
    }

    /** Keeps a clicked link from opening twice: the view takes no click for a second. */
    public static void handleViewClick(View view, Context context) {
        if (view == null) return;
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 1000);
    }

    public static void handleClick(View view, Context context) {
        handleViewClick(view, context);
    }

    public static void handleNewsClick(View view, Context context) {
        handleViewClick(view, context);
    }

    public static void handleSpanClick(View view, Context context) {
        handleViewClick(view, context);
    }

    public static void handleLinkClick(View view, Context context) {
        handleViewClick(view, context);
    }

    public static void onLinkOpened(View view, Context context) {
        handleViewClick(view, context);
    }

    /** Asks for a rating in a bottom sheet and keeps when it was asked ("extras" prefs). */
    public static void showInAppReviewSheet(Context context, BottomSheetDialog sheet, LayoutInflater inflater) {
        SharedPreferences extras = context.getSharedPreferences("extras", Context.MODE_PRIVATE);
        BottomSheetDialog dialog = sheet != null ? sheet : new BottomSheetDialog(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = dpToPx(16, context);
        content.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(context);
        text.setText("Enjoying the scores? Rate the app.");
        Button rate = new Button(context);
        rate.setText("Rate");
        rate.setOnClickListener(v -> {
            extras.edit().putBoolean("rated", true).apply();
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ignored) {
            }
            dialog.dismiss();
        });
        content.addView(text);
        content.addView(rate);
        dialog.setContentView(content);
        extras.edit().putString("inAppReviewShownTime", new SimpleDateFormat(DATE_TIME, Locale.ENGLISH).format(new Date())).apply();
        dialog.show();
    }

    /** The app's web sheet: a page (argument "one_cricket_url") in a WebView. */
    public static class WebSheet extends BottomSheetDialogFragment {
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            WebView webView = new WebView(requireContext());
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(requireArguments().getString("one_cricket_url", "about:blank"));
            return webView;
        }
    }


    /** Opens a previous encounter on the match screen at the given tab (0 info, 1 live, 2 scorecard). */
    public static void openMatchDetails(MyApplication app, Activity activity, one.cricket.app.live.PreviousEncounterData match, int tab) {
        activity.startActivity(new Intent(activity, one.cricket.app.live.NewLiveMatchActivity.class)
                .putExtra("key", match.getMatchId())
                .putExtra("type", one.cricket.app.live.NewLiveMatchActivity.matchType)
                .putExtra("format_type_id", one.cricket.app.live.NewLiveMatchActivity.formatTypeId)
                .putExtra("team1", app.getTeamShortName(match.getTeam1Id()))
                .putExtra("team2", app.getTeamShortName(match.getTeam2Id()))
                .putExtra("t1f", match.getTeam1Id())
                .putExtra("t2f", match.getTeam2Id())
                .putExtra("sf", match.getSeriesId())
                .putExtra("seriesName", app.getSeriesName(match.getSeriesId()))
                .putExtra("status", "2")
                .putExtra("isFromPreLive", true)
                .putExtra("preLiveType", tab));
    }

    /** A news document's position and its "timestamp" text (milliseconds) on its list item. */
    public static void applyNewsType(int position, String timestamp, one.cricket.app.news.NewsUpdatedData item) {
        item.setPosition(position);
        try {
            item.setTimestamp(Long.parseLong(timestamp.trim()));
        } catch (NumberFormatException ignored) {
        }
    }
}
