/*
 * Fills one match card in a RecyclerView from a LiveMatchDetails and wires up its two tap targets.
 * bind() clears the card and then branches on getMatchState(). For "0" it hides the scores and
 * hands over to updateCountdown(). Other states draw the scores, either one innings per side or,
 * when getMatchNote() is "2", several innings chosen by getMatchFormat(), and derive chase, lead
 * or result text from numeric strings. Tapping the card starts NewLiveMatchActivity with the match
 * data as extras, and tapping the bell asks MatchNotificationUtil to toggle a notification whose
 * callback either notifies the listener or redraws the bell. bind() stores its data in
 * matchDetails, which updateCountdown() reads, so the countdown does nothing before the first
 * bind.
 */
package one.cricket.app.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.live.NewLiveMatchActivity;
import one.cricket.app.messaging.MatchesNotificationManager;
import one.cricket.app.messaging.util.MatchNotificationUtil;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.OnDataChangeListener;

/**
 * Holds view references looked up once per inflated card. Because a holder is reused for different
 * matches, bind() clears texts and re-sets visibility and listeners on each call.
 */
public class MatchCardHolder extends RecyclerView.ViewHolder {

    /**
     * Used for the application object, theme attribute lookups, string resources and starting the
     * live activity.
     */
    Context context;
    View rootView;
    TextView titleView;
    /**
     * Scratch value for theme attribute lookups. bind() declares a local of the same name that
     * hides it, so only updateCountdown() writes into this field.
     */
    TypedValue typedValue;
    TextView seriesView;
    SimpleDraweeView flag1View;
    SimpleDraweeView flag2View;
    TextView team1View;
    TextView team2View;
    TextView team1FullView;
    TextView team2FullView;
    TextView score1View;
    TextView score2View;
    TextView overs1View;
    TextView overs2View;
    TextView statusView;
    TextView resultDetailView;
    RelativeLayout infoLayout;
    AppCompatTextView timeView;
    TextView summaryView;
    AppCompatImageView notifyButton;
    /**
     * Receives onDataChanged() when a notification toggle reports success.
     */
    private final OnDataChangeListener listener;
    /**
     * Supplies the android.R.id.content view that is handed to the notification toggle.
     */
    Activity activity;
    /**
     * Filled lazily by getApplication(), so read it through that method rather than directly.
     */
    private MyApplication application;

    /**
     * context must be stored before getApplication() runs for the theme preference, because
     * getApplication() reads it. The stored "currentTheme" value (default 0) replaces the field
     * initializer of 1, since field initializers run before this constructor body.
     */
    public MatchCardHolder(Context context, View itemView, OnDataChangeListener listener, Activity activity) {
        super(itemView);
        this.context = context;
        this.rootView = itemView;
        titleView = (TextView) itemView.findViewById(R.id.t);
        seriesView = (TextView) itemView.findViewById(R.id.month);
        flag1View = (SimpleDraweeView) itemView.findViewById(R.id.flag1);
        flag2View = (SimpleDraweeView) itemView.findViewById(R.id.flag2);
        team1View = (TextView) itemView.findViewById(R.id.team1);
        team2View = (TextView) itemView.findViewById(R.id.team2);
        team1FullView = (TextView) itemView.findViewById(R.id.team1full);
        team2FullView = (TextView) itemView.findViewById(R.id.team2full);
        score1View = (TextView) itemView.findViewById(R.id.score1);
        score2View = (TextView) itemView.findViewById(R.id.score2);
        overs1View = (TextView) itemView.findViewById(R.id.over1);
        overs2View = (TextView) itemView.findViewById(R.id.over2);
        statusView = (TextView) itemView.findViewById(R.id.status);
        resultDetailView = (TextView) itemView.findViewById(R.id.resultDetail);
        summaryView = (TextView) itemView.findViewById(R.id.summary);
        infoLayout = (RelativeLayout) itemView.findViewById(R.id.info);
        timeView = (AppCompatTextView) itemView.findViewById(R.id.timeView);
        notifyButton = (AppCompatImageView) itemView.findViewById(R.id.notifyButton);
        this.listener = listener;
        this.activity = activity;
        currentTheme = getApplication().getExtrasPrefs().getInt("currentTheme" , 0);
        typedValue = new TypedValue();
    }

    /**
     * The clicked view is not used. The key is whatever bindNotifyButton() captured from
     * getMatchKey() during the current bind.
     */
    private void onNotifyClick(@Nullable LiveMatchDetails data, @Nullable String key, View view) {
        tryScheduleMatchNotification(data, key);
    }

    /**
     * Forwards to startLiveActivity(); the view argument is ignored.
     */
    private void onItemClick(LiveMatchDetails data, View view) {
        startLiveActivity(data);
    }

    // Score strings hold the runs on the first line and the overs on the second
    private String secondLine(String s) {
        // With no newline the split yields one element and index 1 throws, so "245" gives "0".
        // "245\n" also gives "0" because split drops trailing empty strings, and a null string
        // lands in the same catch.
        try {
            return s.split("\n")[1];
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Caches the application context cast to MyApplication on first use. The cast throws
     * ClassCastException if the application object is of another class.
     */
    private MyApplication getApplication() {
        if (application == null) {
            application = (MyApplication) context.getApplicationContext();
        }
        return application;
    }

    /**
     * There is no guard here: a null string throws NullPointerException, while "" returns ""
     * because split gives one empty element. "120-3\n35.2" gives "120-3".
     */
    private String firstLine(String s) {
        return s.split("\n")[0];
    }

    private Context getContext() {
        return context;
    }

    /**
     * Builds the arguments for MatchNotificationUtil.toggleMatchNotification(). The start time is
     * the teamOneScore field parsed as yyyy-MM-dd HH:mm:ss, or the current time when that field is
     * empty. matchDetails is dereferenced straight away, so it must be non-null.
     */
    private void tryScheduleMatchNotification(@Nullable LiveMatchDetails matchDetails, @Nullable String seriesKey) {
        long startTime = StaticHelper.isEmpty(matchDetails.teamOneScore) ? System.currentTimeMillis()
                : StaticHelper.dateToMillis(matchDetails.teamOneScore, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

        // A null key becomes "" so the toggle always receives a string, and the series name falls
        // back to "" the same way.
        if (seriesKey == null) seriesKey = "";
        String seriesName = matchDetails.getExtraInfo() != null ? matchDetails.getExtraInfo() : "";

        // The second argument is the start time plus 90 days, computed with
        // StaticHelper.daysToMillis(90). How it affects the result is up to
        // MyApplication.getSeriesEndDate().
        long seriesEndAt = getApplication().getSeriesEndDate(seriesName, startTime + StaticHelper.daysToMillis(90));

        // The outcome is reported to onNotifyResult through the method reference, carrying the key
        // and status used for the icon refresh.
        MatchNotificationUtil.INSTANCE.toggleMatchNotification(
                getApplication(),
                activity.findViewById(android.R.id.content),
                seriesKey,
                seriesName,
                startTime,
                seriesEndAt,
                this::onNotifyResult
        );
    }

    /**
     * The Unit return type lets this method serve as the Kotlin callback for
     * toggleMatchNotification(). A true result leaves refreshing to the listener's
     * onDataChanged(). Any other result only recomputes this card's bell icon for the given key
     * and status.
     */
    private Unit onNotifyResult(@Nullable String seriesKey, @Nullable String matchSeriesStatus, @Nullable Boolean result) {
        if (result) {
            listener.onDataChanged();
        } else {
            updateNotifyIcon(seriesKey, matchSeriesStatus);
        }
        return null;
    }

    /**
     * matchDay starts as the title. For match note "2" it gains the day and, when getPosition() is
     * non-zero, the session, so sort order 3 and position 2 append ", Day 3 - Session 2". The else
     * belongs to the inner if.
     */
    private void startLiveActivity(LiveMatchDetails data) {
        String matchDay = data.getTitle();
        if (data.getMatchNote().equals("2"))
            if (data.getPosition() == 0)
                matchDay += ", Day " + data.getSortOrder();
            else
                matchDay += ", Day " + data.getSortOrder() + " - Session " + data.getPosition();
        // getMatchNote() and getOvers() go through Integer.parseInt, so a non-numeric value throws
        // NumberFormatException before the activity starts. FLAG_ACTIVITY_SINGLE_TOP reuses the
        // live activity when it is already on top instead of stacking a second copy. A null
        // getTeamOneScore() is sent as "" under "time".
        getContext().startActivity(new Intent(getContext(), NewLiveMatchActivity.class)
                .putExtra("key", data.getMatchKey())
                .putExtra("type", Integer.parseInt(data.getMatchNote()))
                .putExtra("format_type_id", Integer.parseInt(data.getOvers()))
                .putExtra("team1", data.getMatchType())
                .putExtra("team2", data.getSeriesName())
                .putExtra("flag1", data.getTeamTwoScore())
                .putExtra("flag2", data.getTeamOneOvers())
                .putExtra("team1_full", data.getStartTime())
                .putExtra("team2_full", data.getEndTime())
                .putExtra("status", data.getMatchState())
                .putExtra("matchDay", matchDay)
                .putExtra("t1f", data.getCommentaryTitle())

                .putExtra("t2f", data.getStatusCodeText())
                .putExtra("seriesName", data.getSummary())

                .putExtra("isNewAvailable", data.isActive())
                .putExtra("time", data.getTeamOneScore() != null ? data.getTeamOneScore() : "")
                .putExtra("sf", data.getExtraInfo())
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    // Reads the runs in front of "-" or, failing that, in front of the first space
    private int parseLeadingInt(String value) {
        // trim() runs outside the try, so a null value throws instead of returning 0. Traces:
        // "245-6" gives 245. "245 (50)" fails the first parse and gives 245 from its first word.
        // "-12" splits to an empty first part and then parses whole as -12. "" and "312/4" both
        // give 0.
        value = value.trim();
        try {
            return Integer.parseInt(value.split("-")[0]);
        } catch (Exception e) {
            value = value.split(" ")[0];
            try {
                return Integer.parseInt(value);
            } catch (Exception e2) {
                return 0;
            }
        }
    }

    /**
     * Pass 1 to dim side one's score, name and overs to 0.7, and 2 to dim side two's. 0 or any
     * other value makes all six views opaque. Each call writes every alpha, so it overrides any
     * dimming an earlier bind left behind.
     */
    private void applyInningsAlpha(int inningsNumber) {

        score1View.setAlpha(inningsNumber == 0 ? 1 : inningsNumber == 1 ? 0.7f : 1);
        team1View.setAlpha(inningsNumber == 0 ? 1 : inningsNumber == 1 ? 0.7f : 1);
        overs1View.setAlpha(inningsNumber == 0 ? 1 : inningsNumber == 1 ? 0.7f : 1);

        score1View.setAlpha(inningsNumber == 0 ? 1 : inningsNumber == 1 ? 0.7f : 1);
        team1View.setAlpha(inningsNumber == 0 ? 1 : inningsNumber == 1 ? 0.7f : 1);
        overs1View.setAlpha(inningsNumber == 0 ? 1 : inningsNumber == 1 ? 0.7f : 1);

        score2View.setAlpha(inningsNumber == 0 ? 1 : inningsNumber == 2 ? 0.7f : 1);
        team2View.setAlpha(inningsNumber == 0 ? 1 : inningsNumber == 2 ? 0.7f : 1);
        overs2View.setAlpha(inningsNumber == 0 ? 1 : inningsNumber == 2 ? 0.7f : 1);

        score2View.setAlpha(inningsNumber == 0 ? 1 : inningsNumber == 2 ? 0.7f : 1);
        team2View.setAlpha(inningsNumber == 0 ? 1 : inningsNumber == 2 ? 0.7f : 1);
        overs2View.setAlpha(inningsNumber == 0 ? 1 : inningsNumber == 2 ? 0.7f : 1);

    }

    /**
     * State "2" hides the bell. Otherwise the bell shows only when getMatchKey() holds a usable
     * value: null, empty or the literal text "null" hide it. A hidden bell still gets a click
     * listener, but a GONE view receives no taps.
     */
    private void bindNotifyButton(LiveMatchDetails data) {
        String key;

        if (!data.getMatchState().equals("2")) {
            key = data.getMatchKey();
            if (key == null || key.isEmpty() || key.equals("null")) {
                notifyButton.setVisibility(View.GONE);
            } else {
                notifyButton.setVisibility(View.VISIBLE);
                updateNotifyIcon(data.getMatchKey(), data.getExtraInfo());
            }
            // Replaced on each bind that reaches this point, so a tap acts on this bind's data and
            // key. key is assigned exactly once, which lets the lambda capture it.
            notifyButton.setOnClickListener(sd -> onNotifyClick(data, key, sd));
        } else {
            notifyButton.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the filled or empty bell drawable from MatchesNotificationManager's answer for this
     * key and status. It swaps only the image and leaves visibility alone.
     */
    private void updateNotifyIcon(String seriesKey, String matchSeriesStatus) {
        if (MatchesNotificationManager.INSTANCE.isNotificationSet(getApplication(), seriesKey, matchSeriesStatus)) {
            notifyButton.setImageResource(R.drawable.ic_notifications_active_black_24dp);
        } else {
            notifyButton.setImageResource(R.drawable.ic_notifications_none_black_24dp);
        }
    }

    /**
     * A value of 0 blends team colours 60% toward white for result text; any other value leaves
     * them unblended. The constructor overwrites this initial 1 from preferences.
     */
    private int currentTheme = 1;
    /**
     * Last data passed to bind(); updateCountdown() works from it.
     */
    LiveMatchDetails matchDetails;

    /**
     * True when the text contains "d", "D" or "!" anywhere, so "350-8d" counts; null gives false.
     */
    public boolean hasDeclaration(String score) {
        return score != null && (score.contains("d") || score.contains("!") || score.contains("D"));
    }

    /**
     * The order of work matters: texts are cleared, shared views filled, the state branch sets
     * colours and visibility, and state "0" stops after the countdown. The score blocks pass many
     * getters through Integer.parseInt and throw NumberFormatException on non-numeric values.
     */
    public void bind(LiveMatchDetails data) {

        // Holders are reused and many branches below write only some of these views, so stale text
        // from an earlier match is removed first.
        statusView.setText("");
        resultDetailView.setText("");
        timeView.setText("");

        // Short labels keep five characters plus "...", so "Australia" shows as "Austr..." while
        // "India" stays whole, and null gives "". The full names come from getStartTime() and
        // getEndTime().
        String team1Text = data.getMatchType()!=null? (data.getMatchType().length() > 5 ? data.getMatchType().substring(0, 5) + "..." : data.getMatchType()):"";
        String team2Text = data.getSeriesName()!=null? (data.getSeriesName().length() > 5 ? data.getSeriesName().substring(0, 5) + "..." : data.getSeriesName()):"";

        team1View.setText(team1Text);
        team2View.setText(team2Text);

        team1FullView.setText(data.getStartTime());
        team2FullView.setText(data.getEndTime());

        // Blanked for the same reuse reason. State "0" returns before any of these is refilled.
        score1View.setText("");
        score2View.setText("");
        overs1View.setText("");
        overs2View.setText("");

        // Must be stored before updateCountdown() runs further down, because that method reads
        // this field rather than an argument.
        matchDetails = data;

        bindNotifyButton(data);

        // Replaced on every bind so a tap opens the match shown now, not the one this holder
        // showed before.
        itemView.setOnClickListener(sd -> onItemClick(data, sd));

        flag1View.setImageURI(data.getTeamTwoScore());
        flag2View.setImageURI(data.getTeamOneOvers());

        summaryView.setVisibility(View.VISIBLE);
        // A leading "!" is a marker, not text, and is cut off here. In state "1" the marker also
        // hides the info row. The derived summaries below overwrite only a highlight that is
        // blank, or "!"-marked on a live card. getHighlight() must not be null.
        if (data.getHighlight().startsWith("!"))
            summaryView.setText(data.getHighlight().substring(1));
        else
            summaryView.setText(data.getHighlight());


        seriesView.setText(data.getSummary());
        titleView.setText(data.getTitle());

        // This local hides the typedValue field for the rest of bind(). The sub-heading colour is
        // the default summary colour, which the branches below may replace.
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.styleGallerySubHeading, typedValue, true);
        int color = typedValue.data;
        summaryView.setTextColor(color);

        // Upcoming match: only the full team names stay visible. The status shows the s_match
        // string, which updateCountdown() may replace with a countdown or a date.
        if (data.getMatchState().equals("0")) {
            summaryView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            statusView.setText(getContext().getString(R.string.s_match));
            score1View.setVisibility(View.GONE);
            score2View.setVisibility(View.GONE);
            overs1View.setVisibility(View.GONE);
            overs2View.setVisibility(View.GONE);
            team1View.setVisibility(View.GONE);
            team2View.setVisibility(View.GONE);
            team1FullView.setVisibility(View.VISIBLE);
            team2FullView.setVisibility(View.VISIBLE);
            resultDetailView.setVisibility(View.GONE);
            getContext().getTheme().resolveAttribute(R.attr.styleGallerySubHeading, typedValue, true);
            int colorUpcoming = typedValue.data;
            statusView.setTextColor(colorUpcoming);
            summaryView.setTextColor(colorUpcoming);
        } else if (data.getMatchState().equals("1")) {
            // Live match: the status reads live in the main heading colour. If the highlight
            // carries the "!" marker, its text takes the status line and the info row hides.
            summaryView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            statusView.setText(getContext().getString(R.string.live));

            getContext().getTheme().resolveAttribute(R.attr.styleGalleryMainHeading, typedValue, true);
            int colorLive = typedValue.data;
            statusView.setTextColor(colorLive);

            if (data.getHighlight().startsWith("!")) {
                infoLayout.setVisibility(View.GONE);
                statusView.setText(data.getHighlight().substring(1));
            } else {
                infoLayout.setVisibility(View.VISIBLE);
                getContext().getTheme().resolveAttribute(R.attr.styleGallerySubHeading, typedValue, true);
                int c = typedValue.data;
                summaryView.setTextColor(c);
            }
        } else {
            // Any other state, including "2", which the result branches below look for: the time
            // and info rows hide, and status and summary share the main-control colour.
            summaryView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);

            getContext().getTheme().resolveAttribute(R.attr.styleGalleryMainControl, typedValue, true);
            int colorFinished = typedValue.data;
            statusView.setTextColor(colorFinished);
            summaryView.setTextColor(colorFinished);
        }

        // Upcoming cards stop here, so none of the score logic below runs for them.
        if (data.getMatchState().equals("0")) {
            team1View.setVisibility(View.GONE);
            team2View.setVisibility(View.GONE);
            team1FullView.setVisibility(View.VISIBLE);
            team2FullView.setVisibility(View.VISIBLE);
            updateCountdown();
            return;
        } else {
            // Started and finished cards use the truncated labels instead of the full names.
            team1View.setVisibility(View.VISIBLE);
            team2View.setVisibility(View.VISIBLE);
            team1FullView.setVisibility(View.GONE);
            team2FullView.setVisibility(View.GONE);
        }

        // Every game type except "2" shows one innings per side. getVenue() (the innings) equal
        // to "1" shows only side one's score, with R.string.bowl in place of side two's overs.
        if (!data.getMatchNote().equals("2")) {
            // A getTeamOneLogo() of "10" drops the suffix; otherwise "-", the value and "*"
            // follow, so statusCode "145" with "4" gives "145-4*". Side two's label is reset to
            // the untruncated getSeriesName().
            if (data.getVenue().equals("1")) {
                score1View.setVisibility(View.VISIBLE);
                overs1View.setVisibility(View.VISIBLE);
                score2View.setVisibility(View.GONE);
                overs2View.setVisibility(View.VISIBLE);
                overs2View.setText(getContext().getString(R.string.bowl));
                score1View.setText(data.getStatusCode() + (data.getTeamOneLogo().trim().equals("10") ? ("") : ("-" + data.getTeamOneLogo() + "*")));
                // formatOvers receives getSeriesKey() as an integer and whether the match note is
                // "4"; a non-numeric key throws.
                overs1View.setText("" + StaticHelper.formatOvers(Integer.parseInt(data.getSeriesKey()), data.getMatchNote().equals("4"), "1"));
                team2View.setText(data.getSeriesName());

                // Only a live card resets alpha here. In other states the views keep whatever
                // alpha they already had.
                if (data.getMatchState().equals("1")) {
                    applyInningsAlpha(0);
                }

            } else {
                // Both sides have batted: both scores show, side one is dimmed while live, and
                // only side two's score gets the trailing "*".
                if (data.getMatchState().equals("1")) {
                    applyInningsAlpha(1);
                }

                overs2View.setVisibility(View.VISIBLE);
                score1View.setVisibility(View.VISIBLE);
                score2View.setVisibility(View.VISIBLE);
                overs1View.setVisibility(View.VISIBLE);

                score1View.setText(data.getStatusCode() + (data.getTeamOneLogo().trim().equals("10") ? ("") : ("-" + data.getTeamOneLogo())));
                score2View.setText(data.getStatusText() + (data.getTeamTwoLogo().trim().equals("10") ? ("") : ("-" + data.getTeamTwoLogo() + "*")));
                overs1View.setText("" + StaticHelper.formatOvers(Integer.parseInt(data.getSeriesKey()), data.getMatchNote().equals("4"), "1"));

                // Side two's overs come from getTeamOneName() parsed as an integer.
                overs2View.setText("" + StaticHelper.formatOvers(Integer.parseInt(data.getTeamOneName()), data.getMatchNote().equals("4"), "1"));

                // getResult "120" and getTeamOneName "96" give runsRemaining 24. getInnings "181"
                // and getStatusText "150" give runsToWin 31 and requiredRunRate 30. That reads
                // "<getSeriesName()> needs 31 runs in 24 balls to win". requiredRunRate is also
                // the margin in the first result case below.
                int runsRemaining = Integer.parseInt(data.getResult()) - Integer.parseInt(data.getTeamOneName());
                int runsToWin = Integer.parseInt(data.getInnings()) - Integer.parseInt(data.getStatusText());
                int requiredRunRate = runsToWin - 1;
                // The chase text appears only when the state is not "2" and runsToWin is at least
                // 1. It also needs a non-zero runsRemaining and a highlight that is blank or
                // "!"-marked on a live card; otherwise the summary keeps the highlight.
                if (!data.getMatchState().equals("2") && (requiredRunRate >= 0)) {
                    if (!(runsRemaining == 0) && (data.getHighlight().trim().equals("") || (data.getHighlight().startsWith("!") && data.getMatchState().equals("1")))) {


                        TypedValue typedValueNeedsRuns = new TypedValue();
                        getContext().getTheme().resolveAttribute(R.attr.styleGallerySubHeading, typedValueNeedsRuns, true);
                        int colorNeedsRuns = typedValueNeedsRuns.data;
                        summaryView.setTextColor(colorNeedsRuns);
                        // Uses "runs" when runsToWin exceeds 1, and "balls" when runsRemaining
                        // exceeds 1.
                        summaryView.setText(data.getSeriesName() + " needs " + runsToWin + (requiredRunRate > 0 ? " runs in " : " run in ") + runsRemaining + (runsRemaining > 1 ? " balls" : " ball") + " to win");
                    }
                } else {
                    // Reached when the state is "2" or runsToWin is below 1. wicketsLost is 10
                    // minus getTeamTwoLogo(), so "7" gives 3, and a wickets result reads "by 3
                    // wickets".
                    int wicketsLost = 10 - Integer.parseInt(data.getTeamTwoLogo());
                    resultDetailView.setVisibility(View.VISIBLE);
                    // getMatchType() wins by requiredRunRate runs when wicketsLost or
                    // runsRemaining is 0, so runsToWin 11 gives "by 10 runs". The team colour
                    // string goes through Color.parseColor, which throws on a malformed value, and
                    // is lightened 60% toward white when currentTheme is 0.
                    if (requiredRunRate > 0 && (wicketsLost == 0 || runsRemaining == 0)) {
                        int lightRed = ColorUtils.blendARGB(Color.parseColor(((MyApplication) getContext().getApplicationContext()).getTeamDownColour(data.getCommentaryTitle())), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0.0f);
                        statusView.setTextColor(lightRed);
                        statusView.setText(data.getMatchType() + " Won");
                        resultDetailView.setText("by " + (requiredRunRate) + " run" + ((requiredRunRate) > 1 ? "s" : ""));
                    } else if (requiredRunRate == 0 && (wicketsLost == 0 || runsRemaining == 0)) {
                        // runsToWin of exactly 1 with nothing left shows Tied in the highlight
                        // colour. The detail row stays visible with the empty text set at the top.
                        statusView.setText("Tied");
                        context.getTheme().resolveAttribute(R.attr.styleGalleryHighlight, typedValue, true);
                        int color2 = typedValue.data;
                        statusView.setTextColor(color2);
                    } else if (requiredRunRate < 0) {
                        // runsToWin below 1 means side two passed the target, so getSeriesName()
                        // wins by wicketsLost wickets, coloured from getStatusCodeText().
                        int lightRed = ColorUtils.blendARGB(Color.parseColor(((MyApplication) getContext().getApplicationContext()).getTeamDownColour(data.getStatusCodeText())), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0.0f);
                        statusView.setTextColor(lightRed);
                        statusView.setText(data.getSeriesName() + " Won");
                        resultDetailView.setText("by " + (wicketsLost) + " wicket" + (wicketsLost > 1 ? "s" : ""));
                    } else {
                        // Other cases hide the detail row, for example a finished match with
                        // runsToWin above 1 and both wicketsLost and runsRemaining non-zero.
                        resultDetailView.setVisibility(View.GONE);
                    }
                }
            }

        }
        // Multi-innings matches: the title always gains "Day N" from getSortOrder(). A live card's
        // summary also shows the session when getPosition() is non-zero, as in "Day 2 - Session
        // 3".
        if (data.getMatchNote().equals("2")) {
            String day;
            day = "Day " + data.getSortOrder();
            titleView.setText(data.getTitle() + ", " + day);
            day = (data.getPosition() == 0 ? "Day " + data.getSortOrder() : "Day " + data.getSortOrder() + " - Session " + data.getPosition());
            if (data.getMatchState().equals("1")) {
                summaryView.setText(day);
            }
            // Format "0" shows only side one's first innings. Side two's label becomes its full
            // name, and the score and overs come from the two lines of getHighlight().
            if (data.getMatchFormat().equals("0")) {
                team2View.setText(data.getEndTime());
                if (!(data.getTeamOneLogo().trim().equals("10")))
                    hasDeclaration(firstLine(data.getHighlight()));
                score1View.setVisibility(View.VISIBLE);
                overs1View.setVisibility(View.VISIBLE);
                score2View.setVisibility(View.GONE);
                overs2View.setVisibility(View.GONE);
                score1View.setText("" + firstLine(data.getHighlight()));
                overs1View.setText(secondLine(data.getHighlight()));

            } else if (data.getMatchFormat().equals("1")) {

                // Format "1": one innings each, with side one dimmed while live. Side one's lines
                // come from getHighlight() and side two's from getCommentary().
                if (data.getMatchState().equals("1")) {
                    applyInningsAlpha(1);
                }

                if (!(data.getTeamOneLogo().trim().equals("10")))
                    hasDeclaration(firstLine(data.getCommentary()));

                score1View.setText(firstLine(data.getHighlight()));
                score2View.setText("" + firstLine(data.getCommentary()));
                overs1View.setText(secondLine(data.getHighlight()));
                overs2View.setText(secondLine(data.getCommentary()));

                score2View.setVisibility(View.VISIBLE);
                overs2View.setVisibility(View.VISIBLE);
                overs1View.setVisibility(View.VISIBLE);
                score1View.setVisibility(View.VISIBLE);

                // lead subtracts getStatusCode() from side one's parsed runs, so "120-3" against
                // "250" gives -130 and prints "<getEndTime()> lead by 130 runs". A positive value
                // prints "trail", and zero prints "trail by 0 runs".
                if (data.getHighlight().trim().equals("") || (data.getHighlight().startsWith("!") && data.getMatchState().equals("1"))) {
                    int lead = parseLeadingInt(firstLine(data.getHighlight())) - Integer.parseInt(data.getStatusCode());
                    summaryView.setText(data.getEndTime() + (lead < 0 ? " lead" : " trail") + " by " + Math.abs(lead) + " runs");
                }
            } else if (data.getMatchFormat().equals("2")) {

                // Format "2": side one's two innings are joined with " & " and side two shows one.
                // Side two is dimmed whatever the state, and side one's overs hide.
                applyInningsAlpha(2);

                if (!(data.getTeamOneLogo().trim().equals("10"))) {
                    hasDeclaration(firstLine(data.getDataSource()));
                }

                score2View.setVisibility(View.VISIBLE);
                overs2View.setVisibility(View.VISIBLE);
                overs1View.setVisibility(View.VISIBLE);
                score1View.setVisibility(View.VISIBLE);
                score1View.setText(firstLine(data.getHighlight()) + " & " + firstLine(data.getDataSource()));
                overs1View.setVisibility(View.GONE);
                score2View.setText(firstLine(data.getCommentary()));
                overs2View.setText(secondLine(data.getCommentary()));
                // lead adds side one's first-line runs to getStatusCode() and subtracts side two's
                // runs, for example 150 + 200 - 400 = -50.
                int lead = parseLeadingInt(firstLine(data.getHighlight())) + Integer.parseInt(data.getStatusCode()) - parseLeadingInt(firstLine(data.getCommentary()));
                // On a finished match with getTeamOneLogo() at 10 and a negative lead,
                // getSeriesName() wins. The innings summary needs a blank highlight, because the
                // "!" alternative also requires state "1". A lead of -50 reads "won by an innings
                // and 50 runs".
                if (data.getMatchState().equals("2")) {
                    overs1View.setVisibility(View.GONE);
                    overs2View.setVisibility(View.GONE);
                    if (lead < 0 && Integer.parseInt(data.getTeamOneLogo()) == 10) {
                        int lightRed = ColorUtils.blendARGB(Color.parseColor(((MyApplication) getContext().getApplicationContext()).getTeamDownColour(data.getStatusCodeText())), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0.0f);
                        statusView.setTextColor(lightRed);
                        statusView.setText(data.getSeriesName() + " Won");
                        resultDetailView.setText("");
                        resultDetailView.setVisibility(View.VISIBLE);
                        if (data.getHighlight().trim().equals("") || (data.getHighlight().startsWith("!") && data.getMatchState().equals("1")))
                            summaryView.setText(data.getEndTime() + " won by an innings and " + (-lead) + " runs");
                    }
                } else {
                    // While in progress the summary reads "Day" with no space, so a lead of -50
                    // gives "Day3: <getStartTime()> trail by 50 runs".
                    if (data.getHighlight().trim().equals("") || (data.getHighlight().startsWith("!") && data.getMatchState().equals("1")))
                        summaryView.setText("Day" + data.getSortOrder() + ": " + data.getStartTime() + (lead < 0 ? " trail" : " lead") + " by " + Math.abs(lead) + " runs");
                }
            } else if (data.getMatchFormat().equals("3")) {

                // Format "3": side two has two innings and side one has one. Here lead is side
                // one's runs minus getStatusCode() minus side two's runs, so 500 - 150 - 200 =
                // 150.
                if (data.getMatchState().equals("1")) {
                    applyInningsAlpha(1);
                }

                if (!(data.getTeamOneLogo().trim().equals("10")))
                    hasDeclaration(firstLine(data.getDataSource()));

                score2View.setVisibility(View.VISIBLE);
                overs2View.setVisibility(View.VISIBLE);
                overs1View.setVisibility(View.VISIBLE);
                score1View.setVisibility(View.VISIBLE);
                score1View.setText(firstLine(data.getHighlight()));
                overs1View.setText(secondLine(data.getHighlight()));
                score2View.setText(firstLine(data.getCommentary()) + " & " + firstLine(data.getDataSource()));
                overs2View.setVisibility(View.GONE);
                int lead = parseLeadingInt(firstLine(data.getHighlight())) - Integer.parseInt(data.getStatusCode()) - parseLeadingInt(firstLine(data.getCommentary()));
                // The win check needs state "2" and a getTeamOneLogo() of 10. A lead of 150 makes
                // getMatchType() the winner "by an innings and 150 runs", under the same
                // blank-highlight rule.
                if (data.getMatchState().equals("2") && Integer.parseInt(data.getTeamOneLogo()) == 10) {
                    overs1View.setVisibility(View.GONE);
                    overs2View.setVisibility(View.GONE);
                    if (lead > 0) {
                        int lightRed = ColorUtils.blendARGB(Color.parseColor(((MyApplication) getContext().getApplicationContext()).getTeamDownColour(data.getCommentaryTitle())), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0.0f);
                        statusView.setTextColor(lightRed);
                        statusView.setText(data.getMatchType() + " Won");
                        resultDetailView.setText("");
                        resultDetailView.setVisibility(View.VISIBLE);
                        if (data.getHighlight().trim().equals("") || (data.getHighlight().startsWith("!") && data.getMatchState().equals("1")))
                            summaryView.setText(data.getStartTime() + " won by an innings and " + (lead) + " runs");
                    }
                } else {
                    // Otherwise the day summary prints "lead" for a negative value and "trail" for
                    // zero or above, always with the absolute value.
                    if (data.getHighlight().trim().equals("") || (data.getHighlight().startsWith("!") && data.getMatchState().equals("1")))
                        summaryView.setText("Day" + data.getSortOrder() + ": " + data.getEndTime() + (lead < 0 ? " lead" : " trail") + " by " + Math.abs(lead) + " runs");
                }
            } else if (data.getMatchFormat().equals("4")) {

                // Format "4": both sides show two innings, and side two is dimmed only while live.
                // lead is side one's first innings plus getStatusCode(), minus both of side two's
                // innings.
                if (data.getMatchState().equals("1")) {
                    applyInningsAlpha(2);
                }

                if (!(data.getTeamOneLogo().trim().equals("10")))
                    hasDeclaration(firstLine(data.getScoreSummary()));

                score2View.setVisibility(View.VISIBLE);
                overs2View.setVisibility(View.VISIBLE);
                overs1View.setVisibility(View.VISIBLE);
                score1View.setVisibility(View.VISIBLE);
                score1View.setText(firstLine(data.getHighlight()) + " & " + firstLine(data.getScoreSummary()));
                overs1View.setVisibility(View.GONE);
                score2View.setText(firstLine(data.getCommentary()) + " & " + firstLine(data.getDataSource()));
                overs2View.setVisibility(View.GONE);
                int lead = parseLeadingInt(firstLine(data.getHighlight())) + Integer.parseInt(data.getStatusCode()) - parseLeadingInt(firstLine(data.getCommentary())) - parseLeadingInt(firstLine(data.getDataSource()));
                // Finished: a positive lead wins for getMatchType() by 10 minus getTeamOneLogo()
                // wickets, so "6" gives "by 4 wickets". Zero with 10 is tied. Otherwise a 10 gives
                // getSeriesName() the win by -lead runs. Anything else hides the detail row.
                if (data.getMatchState().equals("2")) {
                    overs1View.setVisibility(View.GONE);
                    overs2View.setVisibility(View.GONE);
                    resultDetailView.setVisibility(View.VISIBLE);
                    if (lead > 0) {
                        int lightRed = ColorUtils.blendARGB(Color.parseColor(((MyApplication) getContext().getApplicationContext()).getTeamDownColour(data.getCommentaryTitle())), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0.0f);
                        statusView.setTextColor(lightRed);
                        statusView.setText(data.getMatchType() + " won");
                        resultDetailView.setText("by " + (10 - Integer.parseInt(data.getTeamOneLogo())) + " wicket" + (10 - Integer.parseInt(data.getTeamOneLogo()) > 1 ? "s" : ""));
                    } else if (lead == 0 && Integer.parseInt(data.getTeamOneLogo()) == 10) {
                        statusView.setText(getContext().getString(R.string.tied));
                        context.getTheme().resolveAttribute(R.attr.styleGalleryHighlight, typedValue, true);
                        int color2 = typedValue.data;
                        statusView.setTextColor(color2);
                    } else if (Integer.parseInt(data.getTeamOneLogo()) == 10) {
                        int lightRed = ColorUtils.blendARGB(Color.parseColor(((MyApplication) getContext().getApplicationContext()).getTeamDownColour(data.getStatusCodeText())), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0.0f);
                        statusView.setTextColor(lightRed);
                        statusView.setText(data.getSeriesName() + " won");
                        resultDetailView.setText("by " + (-lead) + " run" + ((-lead) > 1 ? "s" : ""));
                    } else {
                        resultDetailView.setVisibility(View.GONE);
                    }
                } else {
                    // In progress, a lead of 0 or below asks for |lead| + 1 runs: -20 gives "need
                    // 21 runs to win" and 0 gives "need 1 run to win". A positive lead leaves the
                    // summary unchanged.
                    if (data.getHighlight().trim().equals("") || (data.getHighlight().startsWith("!") && data.getMatchState().equals("1")))
                        if (lead <= 0)
                            summaryView.setText("Day" + data.getSortOrder() + ": " + data.getStartTime() + " need " + (Math.abs(lead) + 1) + ((Math.abs(lead) + 1) > 1 ? " runs to win" : " run to win"));
                }
            } else {

                // Any other format: side one shows getHighlight() and getDataSource(), and side
                // two shows getCommentary() and getScoreSummary(). lead is side one's two innings
                // minus getStatusCode() minus side two's first innings.
                if (data.getMatchState().equals("1")) {
                    applyInningsAlpha(1);
                }

                if (!(data.getTeamOneLogo().trim().equals("10")))
                    hasDeclaration(firstLine(data.getScoreSummary()));

                score2View.setVisibility(View.VISIBLE);
                overs2View.setVisibility(View.VISIBLE);
                overs1View.setVisibility(View.VISIBLE);
                score1View.setVisibility(View.VISIBLE);
                score1View.setText(firstLine(data.getHighlight()) + " & " + firstLine(data.getDataSource()));
                overs1View.setVisibility(View.GONE);
                score2View.setText(firstLine(data.getCommentary()) + " & " + firstLine(data.getScoreSummary()));
                overs2View.setVisibility(View.GONE);
                int lead = parseLeadingInt(firstLine(data.getHighlight())) + parseLeadingInt(firstLine(data.getDataSource())) - Integer.parseInt(data.getStatusCode()) - parseLeadingInt(firstLine(data.getCommentary()));
                // Finished: a positive lead with getTeamOneLogo() at 10 wins for getMatchType() by
                // lead runs. Zero with 10 writes the tied string into the summary, not the status.
                // A negative lead wins for getSeriesName() by 10 minus getTeamOneLogo() wickets.
                if (data.getMatchState().equals("2")) {
                    resultDetailView.setVisibility(View.VISIBLE);
                    overs1View.setVisibility(View.GONE);
                    overs2View.setVisibility(View.GONE);
                    if (lead > 0 && Integer.parseInt(data.getTeamOneLogo()) == 10) {
                        int lightRed = ColorUtils.blendARGB(Color.parseColor(((MyApplication) getContext().getApplicationContext()).getTeamDownColour(data.getCommentaryTitle())), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0.0f);
                        statusView.setTextColor(lightRed);
                        statusView.setText(data.getMatchType() + " won");
                        resultDetailView.setText("by " + (lead) + " run" + ((lead) > 1 ? "s" : ""));
                    } else if (lead == 0 && Integer.parseInt(data.getTeamOneLogo()) == 10) {
                        summaryView.setText(getContext().getString(R.string.tied));
                    } else if (lead < 0) {
                        int lightRed = ColorUtils.blendARGB(Color.parseColor(((MyApplication) getContext().getApplicationContext()).getTeamDownColour(data.getStatusCodeText())), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0.0f);
                        statusView.setTextColor(lightRed);
                        statusView.setText(data.getSeriesName() + " won");
                        resultDetailView.setText("by " + (10 - Integer.parseInt(data.getTeamOneLogo())) + " wicket" + (10 - Integer.parseInt(data.getTeamOneLogo()) > 1 ? "s" : ""));
                    } else {
                        resultDetailView.setVisibility(View.GONE);
                    }

                } else {
                    // In progress, a lead of 0 or above asks getEndTime()'s side for lead + 1
                    // runs, so 0 reads "need 1 run to win" and 30 reads "need 31 runs to win".
                    if (data.getHighlight().trim().equals("") || (data.getHighlight().startsWith("!") && data.getMatchState().equals("1")))
                        if (lead >= 0)
                            summaryView.setText("Day" + data.getSortOrder() + ": " + data.getEndTime() + " need " + (Math.abs(lead) + 1) + ((Math.abs(lead) + 1) > 1 ? " runs to win" : " run to win"));
                }
            }
        }
    }

    /**
     * Refreshes the start line of an upcoming card from the stored matchDetails. It returns
     * silently before any bind, for any state but "0", or when getTeamOneScore() is null. Parse
     * failures are caught, leaving the card as bind() drew it.
     */
    public void updateCountdown() {
        if (matchDetails != null)
            if (matchDetails.getMatchState().equals("0") && matchDetails.getTeamOneScore() != null) {
                try {
                    // The start value is read as yyyy-MM-dd HH:mm:ss in the device's default time
                    // zone. difference is the milliseconds until then and turns negative once the
                    // start has passed.
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date;

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dateFormat.parse(matchDetails.getTeamOneScore()));
                    Calendar now = Calendar.getInstance();
                    long difference = cal.getTimeInMillis() - now.getTimeInMillis();

                    // StaticHelper.isCountdownDue() chooses between a running countdown and a
                    // plain start time and date.
                    if (StaticHelper.isCountdownDue(cal)) {
                        if (difference > 0) {

                            // Each unit is taken modulo the next larger one, while days is the
                            // whole count. 93,784,000 ms is 1 day, 2 hours, 3 minutes and 4
                            // seconds, which becomes "1 day & 2 hours". 754,000 ms becomes "12m :
                            // 34s".
                            long seconds = (difference / 1000) % 60;
                            long minutes = (difference / (1000 * 60)) % 60;
                            long hours = (difference / (1000 * 60 * 60)) % 24;
                            long days = TimeUnit.MILLISECONDS.toDays(difference);


                            String countdownText = "";

                            // More than one day shows whole days only. One day adds hours when
                            // there are any. Under a day it shows "HHh : MMm", and under an hour
                            // "MMm : SSs". Under one minute countdownText stays "".
                            if (days > 1) {
                                countdownText = days + " days";
                            } else if (days == 1 && hours == 0) {
                                countdownText = "1 day";
                            } else if (days == 1 && hours == 1) {
                                countdownText = "1 day";
                                countdownText += " & 1 hour";
                            } else if (days > 0 && hours > 1) {
                                countdownText = days + " day";
                                countdownText += " & " + hours + " hours";
                            } else if (hours > 0) {
                                countdownText += String.format("%02d", hours) + "h : " + String.format("%02d", minutes) + "m";
                            } else if (hours == 0 && minutes > 0) {
                                countdownText += String.format("%02d", minutes) + "m : " + String.format("%02d", seconds) + "s";
                            }

                            SpannableString t = new SpannableString("");
                            t.setSpan(new ForegroundColorSpan(Color.BLACK), 0, t.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // The time row shows the starts_in string and the status line carries
                            // the countdown, so the two read together.
                            timeView.setVisibility(View.VISIBLE);
                            timeView.setText(getContext().getString(R.string.starts_in));
                            statusView.setText(countdownText);

                            SpannableString tt = new SpannableString(countdownText);


                        } else {
                            // Once the start has passed only the summary is cleared; the status
                            // and time rows keep their last text.
                            summaryView.setText("");
                        }
                    } else {
                        // Outside the countdown window, the time row shows the clock time as
                        // "hh:mm a" and the status line the day and month as "dd MMM", both in the
                        // general sub-heading colour.
                        if (difference > 0) {
                            DateFormat fmt = new SimpleDateFormat("hh:mm a");
                            DateFormat dayMonthFormat = new SimpleDateFormat("dd MMM");
                            String dateString = "";
                            String afterDays = "";
                            // Only the clock format gets the default zone set explicitly. A new
                            // SimpleDateFormat already uses that zone, so the two formats agree.
                            fmt.setTimeZone(TimeZone.getDefault());
                            try {

                                date = new Date(cal.getTimeInMillis());
                                dateString = fmt.format(date);
                                afterDays = dayMonthFormat.format(date);


                            } catch (Exception e) {
                                // A failure here is logged, and the time and date stay as empty
                                // strings, which are still written to the views below.
                                Log.error("fixDateMatchDateError", "" + e.getMessage());

                                e.printStackTrace();
                            }

                            timeView.setVisibility(View.VISIBLE);
                            timeView.setText(dateString);

                            // This writes into the typedValue field, because the local that hides
                            // it exists only inside bind().
                            getContext().getTheme().resolveAttribute(R.attr.styleGeneralSubHeading, typedValue, true);
                            int tColor = typedValue.data;

                            statusView.setTextColor(tColor);
                            statusView.setText(afterDays);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
    }

}
