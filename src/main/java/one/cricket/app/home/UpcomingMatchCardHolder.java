/*
 * Binds one upcoming-match card in a RecyclerView. bind resets every view, fills names, flags,
 * series and title from the UpcomingMatch, wires the bell and the card click, and for status "0"
 * hides the score details and starts the countdown. updateCountdown reads the match stored by
 * bind, so it does nothing before bind has run. A card tap opens NewLiveMatchActivity with the
 * match fields as extras. A bell tap toggles a notification through MatchNotificationUtil, whose
 * callback either informs the OnDataChangeListener or redraws the bell.
 */
package one.cricket.app.home;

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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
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

public class UpcomingMatchCardHolder extends RecyclerView.ViewHolder {
    SimpleDraweeView teamOneFlag;
    SimpleDraweeView teamTwoFlag;
    TextView titleView;
    TextView labelOne;
    TextView labelTwo;
    TextView teamOneName;
    TextView teamTwoName;
    TextView detailOne;
    TextView detailTwo;
    TextView detailThree;
    TextView detailFour;
    TextView statusText;
    TextView subtitleView;
    RelativeLayout cardLayout;
    TextView infoText;
    TextView seriesText;

    /**
     * Heading above statusText: the coming_in string while counting down, or "Starts at:" when
     * only the clock time is shown.
     */
    AppCompatTextView countdownLabel;
    Context context;
    private MyApplication app;
    /**
     * The constructor always overwrites this from the extras preferences, so the initial 1 is
     * never kept.
     */
    private int theme = 1;
    View rootView;
    /**
     * Set by bind and read by updateCountdown, which does nothing while this is null.
     */
    UpcomingMatch upcomingMatch;
    AppCompatImageView notifyIcon;
    private final OnDataChangeListener listener;
    Activity activity;
    public UpcomingMatchCardHolder(Context context, View view, OnDataChangeListener onDataChangeListener, Activity activity) {
        super(view);
        this.context = context;
        rootView = view;
        // itemView is the view passed to super, so these lookups and the later view.findViewById
        // calls search the same layout.
        titleView=itemView.findViewById(R.id.titleText);
        subtitleView=itemView.findViewById(R.id.subTitleText);
        teamOneFlag=view.findViewById(R.id.teamOneFlag);
        teamTwoFlag=view.findViewById(R.id.teamTwoFlag);
        labelOne=view.findViewById(R.id.labelOne);
        labelTwo=view.findViewById(R.id.labelTwo);
        teamOneName=view.findViewById(R.id.t1name);
        teamTwoName=view.findViewById(R.id.t2name);
        detailOne=view.findViewById(R.id.t2score);
        detailTwo=view.findViewById(R.id.t2overs);
        detailThree=view.findViewById(R.id.t1score);
        detailFour=view.findViewById(R.id.t1overs);
        statusText=view.findViewById(R.id.matchStatus);
        infoText=view.findViewById(R.id.totalnfo);
        seriesText=view.findViewById(R.id.flag1);
        cardLayout=view.findViewById(R.id.cardLayout);
        countdownLabel = view.findViewById(R.id.previousLabel);
        notifyIcon=view.findViewById(R.id.notification_on);

        listener = onDataChangeListener;
        this.activity = activity;
        // The theme comes from the stored currentTheme. When themeSetting is 0, the system theme
        // wins and is written back under currentTheme, so other readers of that key see the same
        // value.
        theme = getApp().getExtrasPrefs().getInt("currentTheme", 0);
        if (getApp().getExtrasPrefs().getInt("themeSetting", 0) == 0) {
            theme = StaticHelper.getSystemTheme(getContext());
            getApp().getExtrasPrefs().edit().putInt("currentTheme", theme).apply();
        }
        // Reused by updateCountdown to resolve tab_text_color without a new TypedValue on each
        // call.
        typedValue = new TypedValue();
    }
    TypedValue typedValue;

    /**
     * Resolves MyApplication lazily. The constructor calls this, so app is non-null afterwards,
     * and onNotifyClick and updateNotifyIcon can read the field directly.
     */
    private MyApplication getApp() {
        if (app == null)
            app = (MyApplication) context.getApplicationContext();
        return app;
    }
    private Context getContext() {
        return context;
    }
    private void onCardClick(UpcomingMatch upcomingMatch, View view) {
        openLiveMatch(upcomingMatch);
    }
    /**
     * Result callback for toggleMatchNotification. When the notification is on, the listener is
     * told the data changed; otherwise only the bell image is redrawn. Returns null as the Unit
     * result the callback signature asks for.
     */
    private Unit onNotifyResult(String matchId, String seriesName, Boolean notificationOn) {

        if (notificationOn)
            listener.onDataChanged();
        else
            updateNotifyIcon(matchId, seriesName);

        return null;
    }

    private void onNotifyClick(UpcomingMatch upcomingMatch, String matchId, View view) {

        // When getFormat is numeric, it holds the start time in epoch milliseconds. A null or
        // non-numeric value falls back to the current time, so the toggle still gets a match time.
        long matchTimeLong = 0;
        if (upcomingMatch.getFormat()!=null
                && StaticHelper.isNumeric(upcomingMatch.getFormat()))
            matchTimeLong = Long.parseLong(upcomingMatch.getFormat());
        else
            matchTimeLong = System.currentTimeMillis();

        // A null id or series name becomes an empty string, so toggleMatchNotification never
        // receives null for either.
        String matchId2 = matchId != null ? matchId : "";
        String seriesName = upcomingMatch.getSeriesName() != null ? upcomingMatch.getSeriesName() : "";
        String endDateString = upcomingMatch.getEndDate();

         long seriesEndTimeLong = 0;
        // Without a series end date, the app is asked for the stored end of this series, and the
        // match time plus 90 days is passed as the second argument.
        if (StaticHelper.isNullOrEmpty(endDateString)) {
            seriesEndTimeLong = app.getSeriesEndDate(seriesName, StaticHelper.daysToMillis(90) + matchTimeLong);
        } else {
            // The quoted 'T' and 'Z' are matched as literal characters, so the trailing Z is not
            // read as a zone offset, and the milliseconds part must be present.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            seriesEndTimeLong = StaticHelper.parseDateToMillis(endDateString, format);
        }

        // The activity's content root is passed as the view argument, and the outcome comes back
        // through onNotifyResult.
        MatchNotificationUtil.INSTANCE.toggleMatchNotification(
                app,
                activity.findViewById(android.R.id.content),
                matchId2,
                seriesName,
                matchTimeLong,
                seriesEndTimeLong,
                this::onNotifyResult
        );
    }

    private void openLiveMatch(UpcomingMatch upcomingMatch) {

        String time = upcomingMatch.getTime();
        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        String formattedTime = "";
        try {
            // A null or non-numeric getFormat throws here. The error is printed and formattedTime
            // stays empty, so the activity still opens.
            d = new Date(Long.parseLong(upcomingMatch.getFormat()));
            formattedTime = output.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // type and format_type_id are parsed to int, so getTeam12 and getMatchDay must hold
        // integer strings or the tap throws NumberFormatException. SINGLE_TOP reuses
        // NewLiveMatchActivity when it is already on top instead of stacking a second one.
        getContext().startActivity(new Intent(getContext(), NewLiveMatchActivity.class)
                .putExtra("key", upcomingMatch.getMatchId())
                .putExtra("id", upcomingMatch.getResult())
                .putExtra("type", Integer.parseInt(upcomingMatch.getTeam12()))
                .putExtra("format_type_id", Integer.parseInt(upcomingMatch.getMatchDay()))
                .putExtra("team1", upcomingMatch.getStatus())
                .putExtra("team2", upcomingMatch.getTeam2())
                .putExtra("flag1", upcomingMatch.getScore1())
                .putExtra("flag2", upcomingMatch.getTeam2Overs())
                .putExtra("team1_full", upcomingMatch.getTeam1Overs())
                .putExtra("team2_full", upcomingMatch.getScore2())
                .putExtra("status", upcomingMatch.getKey())
                .putExtra("matchDay", time)
                .putExtra("t1f", upcomingMatch.getStatus())
                .putExtra("t2f", upcomingMatch.getTeam2())
                .putExtra("seriesName", upcomingMatch.getTeam1())
                .putExtra("isNewAvailable", upcomingMatch.isNewAvailable())
                .putExtra("time", formattedTime)
                .putExtra("sf", upcomingMatch.getSeriesName())
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        );

    }

    /**
     * Status "2" never shows the bell. For other statuses the bell is shown only for a real id:
     * null, empty and the literal text "null" are rejected. The click listener is attached in both
     * sub-cases, but a GONE view gets no clicks.
     */
    private void bindNotifyButton(UpcomingMatch match) {

        if (!match.getKey().equals("2")) {
            String matchId = match.getMatchId();
            if (matchId != null && !matchId.isEmpty() && !matchId.equals("null")) {
                notifyIcon.setVisibility(View.VISIBLE);
                updateNotifyIcon(matchId, match.getSeriesName());
            } else {
                notifyIcon.setVisibility(View.GONE);
            }
            notifyIcon.setOnClickListener(v -> onNotifyClick(match, matchId, v));

        } else {
            notifyIcon.setVisibility(View.GONE);
        }

    }

    /**
     * Picks the active or the plain bell drawable, depending on whether MatchesNotificationManager
     * holds a notification for this match and series.
     */
    private void updateNotifyIcon(String matchId, String seriesName) {
        if(MatchesNotificationManager.INSTANCE.isNotificationSet(app, matchId, seriesName)) {
            notifyIcon.setImageResource(R.drawable.ic_baseline_notifications_active_24);
        }else {
            notifyIcon.setImageResource(R.drawable.ic_baseline_notifications_24);
        }
    }

    /**
     * Every view is reset first because holders are recycled. Without this, a card could keep the
     * hidden details or the status text of the match it showed before.
     */
    public void bind(UpcomingMatch upcomingMatch) {
        this.statusText.setText("");
        this.infoText.setText("");
        this.countdownLabel.setText("");
        this.teamOneName.setText(upcomingMatch.getTeam1Overs());
        this.teamTwoName.setText(upcomingMatch.getScore2());
        this.teamOneName.setVisibility(View.VISIBLE);
        this.teamTwoName.setVisibility(View.VISIBLE);
        this.detailOne.setText("");
        this.detailTwo.setText("");
        this.detailThree.setText("");
        this.detailFour.setText("");
        this.cardLayout.setVisibility(View.VISIBLE);
        this.detailOne.setVisibility(View.VISIBLE);
        this.detailTwo.setVisibility(View.VISIBLE);
        this.detailThree.setVisibility(View.VISIBLE);
        this.detailFour.setVisibility(View.VISIBLE);
        this.infoText.setVisibility(View.VISIBLE);
        this.upcomingMatch = upcomingMatch;

        bindNotifyButton(upcomingMatch);

        rootView.setOnClickListener(v -> onCardClick(upcomingMatch, v));
        teamOneFlag.setImageURI(upcomingMatch.getScore1());
        teamTwoFlag.setImageURI(upcomingMatch.getTeam2Overs());

        this.seriesText.setVisibility(View.VISIBLE);
        // A leading ! is dropped before display, so "!Final" shows as "Final".
        if (upcomingMatch.getFlag1().startsWith("!")){
            this.seriesText.setText(upcomingMatch.getFlag1().substring(1));
        }
        else {
            this.seriesText.setText(upcomingMatch.getFlag1());
        }
        this.subtitleView.setText(upcomingMatch.getTeam1());
        this.titleView.setText(upcomingMatch.getTime());
        // This local TypedValue shadows the field. content_color is applied to seriesText for
        // every status.
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.content_color, typedValue, true);
        int color = typedValue.data;
        seriesText.setTextColor(color);
        // Status "0" hides the score details and shows the waiting text. These views are made
        // visible again at the start of bind for other statuses.
        if (upcomingMatch.getKey().equals("0")){
            this.seriesText.setVisibility(View.GONE);
            this.cardLayout.setVisibility(View.GONE);
            this.statusText.setText(getContext().getString(R.string.waiting_for_score));
            this.detailOne.setVisibility(View.GONE);
            this.detailTwo.setVisibility(View.GONE);
            this.detailThree.setVisibility(View.GONE);
            this.detailFour.setVisibility(View.GONE);
            this.infoText.setVisibility(View.GONE);
            getContext().getTheme().resolveAttribute(R.attr.content_color, typedValue, true);
            color = typedValue.data;
            statusText.setTextColor(color);
            seriesText.setTextColor(color);

        }
        // Only status "0" starts the countdown, which writes countdownLabel and statusText over
        // the waiting text set above.
        if (upcomingMatch.getKey().equals("0")) {
            this.teamOneName.setText(upcomingMatch.getTeam1Overs());
            this.teamTwoName.setText(upcomingMatch.getScore2());
            updateCountdown();
        }
    }

    /**
     * Recomputes from the current clock on each call, so repeated calls refresh the text. A
     * failure such as a non-numeric getFormat is printed and leaves the views as bind set them.
     */
    public void updateCountdown(){
        if (upcomingMatch != null && upcomingMatch.getKey().equals("0") && upcomingMatch.getFormat() != null) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar matchTimeCalendar = Calendar.getInstance();
                matchTimeCalendar.setTimeInMillis(Long.parseLong(upcomingMatch.getFormat()));
                Calendar currentTimeCalendar = Calendar.getInstance();
                long diff = matchTimeCalendar.getTimeInMillis() - currentTimeCalendar.getTimeInMillis();

                // StaticHelper.shouldShowCountdown chooses between a running countdown and a plain
                // clock time.
                if (StaticHelper.shouldShowCountdown(matchTimeCalendar)) {
                    if (diff > 0){
                        // Example: a diff of 90,061,000 ms gives sec 1, min 1, hour 1 and day 1,
                        // which selects "1 day & 1 hour". A diff of 5,430,000 ms gives day 0, hour
                        // 1 and min 30, which selects "01h : 30m".
                        long sec = (diff / 1000) % 60;
                        long min = (diff / (60 * 1000)) % 60;
                        long hour = (diff / (60 * 60 * 1000)) % 24;
                        long day = TimeUnit.MILLISECONDS.toDays(diff);

                        String timeString = "";
                        // More than one day shows whole days only, so 2 days 23 hours reads "2
                        // days". One day with more than one hour falls to the day-and-hours
                        // branch, for example "1 day & 5 hours".
                        if (day>1) {
                            timeString = day + " days";
                        }
                        else if (day==1 && hour==0) {
                            timeString =  "1 day";
                        }
                        else if (day==1 && hour==1) {
                            timeString =  "1 day & 1 hour";
                        }
                        else if (day>0 && hour>1) {
                            timeString =  day + " day & " + hour + " hours";
                        }
                        else if (hour>0) {
                            timeString = String.format("%02d", hour) + "h : " + String.format("%02d", min) + "m";
                        }
                        else if (hour==0 && min > 0){
                            timeString = String.format("%02d", min) + "m : " + String.format("%02d", sec) + "s";
                        }
                        Spannable spannable = new SpannableString("");
                        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        countdownLabel.setVisibility(View.VISIBLE);
                        countdownLabel.setText(getContext().getString(R.string.coming_in));
                        statusText.setText(timeString);
                        Spannable spannable1 = new SpannableString(timeString);

                    } else {
                        // Once the start has passed inside the countdown window, only seriesText
                        // is cleared, and statusText keeps its last text.
                        seriesText.setText("");

                    }
                } else{

                    // Outside the countdown window, a future start is shown as a device-zone clock
                    // time such as 07:30 PM. A start that has already passed leaves the views
                    // unchanged.
                    if (diff > 0){
                        String timeText = "";
                        DateFormat df = new SimpleDateFormat("hh:mm a");
                        df.setTimeZone(TimeZone.getDefault());
                        try {
                            Date d = new Date(matchTimeCalendar.getTimeInMillis());
                            timeText = df.format(d);
                        } catch (Exception e) {
                            Log.error("fixDateMatchDateError", e.getMessage() + "");
                            e.printStackTrace();
                        }

                        countdownLabel.setText("Starts at:");

                        // Uses the shared TypedValue field and switches statusText to
                        // tab_text_color for the clock time.
                        getContext().getTheme().resolveAttribute(R.attr.tab_text_color, typedValue, true);
                        int colorForTabText = typedValue.data;

                        statusText.setTextColor(colorForTabText);
                        statusText.setText(timeText);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
