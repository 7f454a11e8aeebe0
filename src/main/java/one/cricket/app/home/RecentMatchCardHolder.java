/*
 * Binds one finished match from a RecentMatch into a RecyclerView card and opens the live match
 * screen when the card is tapped. The constructor looks up every view once and settles the theme
 * number. bindMatch first clears the score fields, then fills names, flags, scores and overs. It
 * parses "runs/wickets" strings and rebuilds the expected result sentence from them. When that
 * sentence exactly matches the match's status text, a short margin line replaces the full status.
 * currentMatch and the typedValue field are shared with updateFavoriteIcon, which bindMatch and
 * the popup click handler both call after currentMatch is set.
 */
package one.cricket.app.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import one.cricket.app.FloatingScoreService;
import one.cricket.app.MyApplication;
import one.cricket.app.PopupPermissionActivity;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.live.NewLiveMatchActivity;
import one.cricket.app.utils.Log;

/**
 * One holder is reused for many matches, so every bind must overwrite whatever the previous match
 * left in the views.
 */
public class RecentMatchCardHolder extends RecyclerView.ViewHolder {


    private MyApplication app;
    Context context;
    View rootView;

    TextView seriesNameText;
    TextView matchDayText;
    TextView resultText;
    TextView statusText;
    TextView marginText;

    TextView team1ScoreText;
    TextView team1OversText;
    TextView team2ScoreText;
    TextView team2OversText;
    AppCompatImageView popupIcon;

    SimpleDraweeView flag1Image;
    SimpleDraweeView flag2Image;

    TextView team1ShortText;
    TextView team2ShortText;

    AppCompatTextView liveLabel;
    RelativeLayout footerLayout;
    TypedValue typedValue;
    RecentMatch currentMatch;
    /**
     * Only the value 0 changes rendering: the winner colour is blended 60% toward white; any other
     * value leaves the team colour as it is.
     */
    private int currentTheme=1;
    public RecentMatchCardHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        rootView=itemView;

        matchDayText = itemView.findViewById(R.id.matchDay);
        seriesNameText = itemView.findViewById(R.id.seriesName);
        flag1Image = itemView.findViewById(R.id.ivFlag1);
        flag2Image = itemView.findViewById(R.id.ivFlag2);

        team1ShortText = itemView.findViewById(R.id.team1ShortName1);
        team2ShortText = itemView.findViewById(R.id.team1ShortName2);



        team1ScoreText = itemView.findViewById(R.id.team1Score);
        team2ScoreText = itemView.findViewById(R.id.team2Score);

        team1OversText = itemView.findViewById(R.id.team1Overs);
        team2OversText = itemView.findViewById(R.id.team2Overs);


        resultText = itemView.findViewById(R.id.tvStatus);
        marginText = itemView.findViewById(R.id.tvMargin);
        statusText = itemView.findViewById(R.id.tvStatus2);
        footerLayout = itemView.findViewById(R.id.footerLayout);
        liveLabel = itemView.findViewById(R.id.tvLive);
        popupIcon = itemView.findViewById(R.id.ivPopup);

        // The stored theme is used as is unless themeSetting is 0 or unset; in that case it is
        // recomputed through StaticHelper and written back so later holders read the same value.
        currentTheme = getApp().getExtrasPrefs().getInt("currentTheme", 0);
        if(getApp().getExtrasPrefs().getInt("themeSetting", 0)==0)
        {
            currentTheme= StaticHelper.getCurrentTheme(getContext());
            getApp().getExtrasPrefs().edit().putInt("currentTheme",currentTheme).apply();
        }


        typedValue=new TypedValue();
        // The popup icon is hidden for every card, although bindMatch still attaches its click
        // handler.
        popupIcon.setVisibility(View.GONE);
    }

    /**
     * Clearing the score texts first stops a recycled card from showing the previous match. With a
     * null match the card stays blank, except for the series name, day, status text and flags,
     * which are not cleared and keep their old values.
     */
    public void bindMatch(RecentMatch match) {

        resultText.setText("");
        marginText.setText("");
        liveLabel.setText("");
        team1ShortText.setText("");
        team2ShortText.setText("");
        team1ScoreText.setText("");
        team2ScoreText.setText("");
        team1OversText.setText("");
        team2OversText.setText("");

        if(match!=null){
            currentMatch=match;
            updateFavoriteIcon();
            // The listener captures this bind's match, so a tap opens the match the card currently
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startLiveMatch(match);
                }
            });
            popupIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without overlay permission the user is sent to PopupPermissionActivity and
                    // the icon is not refreshed.
                    if (!Settings.canDrawOverlays(getContext())){

                        getContext().startActivity(new Intent(getContext(), PopupPermissionActivity.class));

                    }
                    else{
                        // Only when this card's title equals the app's live match data is that
                        // data cleared and the floating service told to stop; in every case the
                        // icon is then recoloured.
                        if(match.getTitle().equals(((MyApplication)getContext().getApplicationContext()).getLiveMatchData())){
                            ((MyApplication)getContext().getApplicationContext()).setLiveMatchData(null);
                            getContext().startService(new Intent(getContext(), FloatingScoreService.class)
                                    .putExtra("stop","true")
                                    .putExtra("from","match_holder"));
                        }
                        updateFavoriteIcon();
                    }
                }
            });

            // The winner name and winner score getters hold the flag image URIs. They are also
            // passed on as flag1 and flag2 in startLiveMatch.
            flag1Image.setImageURI(match.getWinnerName());
            flag2Image.setImageURI(match.getWinnerScore());


            statusText.setVisibility(View.VISIBLE);
            // A leading "!" is dropped before display, so "!Rain" shows as "Rain".
            if(match.getFormat().startsWith("!")){
                statusText.setText(match.getFormat().substring(1));
            }
            else{
                statusText.setText(match.getFormat());
            }

            seriesNameText.setText(match.getShortResult());
            matchDayText.setText(match.getVenue());


            // This local TypedValue shadows the field, which updateFavoriteIcon keeps using.
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.textSubtitle, typedValue, true);
            statusText.setTextColor(typedValue.data);

            int fontSize = getContext().getResources().getDimensionPixelSize(R.dimen.home_recent_card_team_font_size);
            Typeface font = ResourcesCompat.getFont(getContext(),R.font.press_start_2p);
            team1ShortText.setTypeface(font);
            team2ShortText.setTypeface(font);
            team1ShortText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            team2ShortText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

            // Short names longer than five characters are cut to five plus "...", so "Australia"
            // shows as "Austr...", and null shows as empty.
            team1ShortText.setText(match.tournament != null ? match.tournament.length() > 5 ? match.tournament.substring(0, 5) + "..." : match.tournament : "");
            team2ShortText.setText(match.season != null ? match.season.length() > 5 ? match.season.substring(0, 5) + "..." : match.season : "");

            // Holds the winning side's name: group when summary equals playerOfMatch, timeZone
            // when it equals manOfSeries. It is used to rebuild the expected "X won by ..."
            // sentence.
            String wiiner = "";

            // Each score string has the form "runs/wickets": venueName holds team 1, startTime
            // holds team 2, and status and result hold the second innings. For example "185/6"
            // gives t1s=185 and t1w=6. A parse failure keeps the values read before it and leaves
            // the rest at 0, so "185" with no slash still sets t1s and t2s.
            int t1s = 0, t2s = 0, t1w = 0, t2w = 0;
            int recentSuperOver1Run = 0, recentSuperOver2Run = 0, recentSuperOver1Wicket = 0, recentSuperOver2Wicket = 0;
            try {
                t1s = Integer.parseInt(match.getVenueName().split("/")[0]);
                t2s = Integer.parseInt(match.getStartTime().split("/")[0]);
                t1w = Integer.parseInt(match.getVenueName().split("/")[1]);
                t2w = Integer.parseInt(match.getStartTime().split("/")[1]);
                // An empty second-innings string counts as 0 runs and 0 wickets.
                recentSuperOver1Run = match.getStatus().equals("") ? 0 : Integer.parseInt(match.getStatus().split("/")[0]);
                recentSuperOver1Wicket = match.getStatus().equals("") ? 0 : Integer.parseInt(match.getStatus().split("/")[1]);
                recentSuperOver2Run = match.getResult().equals("") ? 0 : Integer.parseInt(match.getResult().split("/")[0]);
                recentSuperOver2Wicket = match.getResult().equals("") ? 0 : Integer.parseInt(match.getResult().split("/")[1]);
            } catch (Exception ex) {
                Log.error("scoresException", ex.getMessage() + "");
            }
            if (match.getSummary() != null && match.getSummary().equals(match.getPlayerOfMatch())) {
                wiiner = match.getGroup();
            } else if (match.getSummary() != null && match.getSummary().equals(match.getManOfSeries())) {
                wiiner = match.getTimeZone();
            }

            // Any liveText other than "2" uses the single-innings layout; "2" uses the two-innings
            // branch below.
            if (!match.getLiveText().equals("2")) {
                team1ScoreText.setText(match.getVenueName().replace("/", "-"));
                team2ScoreText.setText(match.getStartTime().replace("/", "-"));


                // With liveText "4", overs are converted to a ball count with a " b" suffix.
                team1OversText.setText(match.getLiveText().equals("4") ? StaticHelper.oversToBalls(match.getTeamOneName(), true) + " b" : match.getTeamOneName());
                team2OversText.setText(match.getLiveText().equals("4") ? StaticHelper.oversToBalls(match.getTeamTwoName(), true) + " b" : match.getTeamTwoName());


                try {
                    // extraInfo "1" forces the fixed super-over text. A null extraInfo throws
                    // here, which the catch only logs, so no margin is set.
                    if (match.extraInfo.equals("1")) {
                        marginText.setVisibility(View.VISIBLE);
                        marginText.setText("the super over");
                    } else if (t1s - t2s == 0) {

                        // Equal scores of 0 and 0 count as no result and stay blank; any other
                        // equal pair shows "Tied".
                        if (t1s == 0 && t2s == 0) {

                            resultText.setText("");
                        }else
                            resultText.setText("Tied");
                    } else if (t1s - t2s > 0 && (!match.getFormat().contains("DLS METHOD"))) {

                        match.getSummary().equals(match.getManOfSeries());
                        // Example: wiiner "India", t1s 180 and t2s 150 rebuild "India won by 30
                        // runs". On an exact match the status line is hidden and the margin reads
                        // "by 30 runs"; a margin of 1 uses the singular "run".
                        if (match.getFormat().equals(wiiner + " won by " + (t1s - t2s) + ((t1s - t2s) > 1 ? " runs" : " run"))) {
                            statusText.setVisibility(View.GONE);
                            marginText.setVisibility(View.VISIBLE);
                            marginText.setText("by " + (t1s - t2s) + ((t1s - t2s) > 1 ? " runs" : " run"));
                        } else {
                        marginText.setVisibility(View.GONE);
                            statusText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // This branch covers team 2 ahead, and team 1 ahead under DLS. DLS results
                        // skip the margin logic entirely.
                        if (!match.getFormat().contains("DLS METHOD")) {
                            // The chasing side's wickets in hand are 10 minus its wickets lost, so
                            // t2w=4 gives "by 6 wickets".
                            if (match.getFormat().equals(wiiner + " won by " + (10 - t2w) + ((10 - t2w) > 1 ? " wickets" : " wicket"))) {
                                statusText.setVisibility(View.GONE);
                            marginText.setVisibility(View.VISIBLE);
                                marginText.setText("by " + (10 - t2w) + ((10 - t2w) > 1 ? " wickets" : " wicket"));
                            } else {
                            marginText.setVisibility(View.GONE);
                                statusText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception ex) {
                    Log.error("scoresException2", ex.getMessage() + "");
                }
            }
            else{
                // Only first-innings runs are shown, plus " & " and the second innings as
                // "runs-wickets": "250" with "180/4" shows "250 & 180-4".
                team1ScoreText.setText(match.getVenueName().split("/")[0] + (match.getStatus().equals("") ? "" : (" & " + match.getStatus().replace("/", "-"))));
                team2ScoreText.setText(match.getStartTime().split("/")[0] + (match.getResult().equals("") ? "" : (" & " + match.getResult().replace("/", "-"))));
                // Both innings are summed per team; failed parses count as 0.
                int totalTeam1Runs = t1s + recentSuperOver1Run;
                int totalTeam2Runs = t2s + recentSuperOver2Run;
                // "Tied" needs equal totals and a nonzero run count in all four innings.
                if (totalTeam1Runs - totalTeam2Runs == 0 && t1s != 0 && t2s != 0 && recentSuperOver1Run != 0 && recentSuperOver2Run != 0) {
                    resultText.setText("Tied");
                } else if (recentSuperOver1Wicket != 0 && recentSuperOver2Wicket != 0) {
                    if (totalTeam1Runs - totalTeam2Runs > 0) {
                        if (match.getFormat().equalsIgnoreCase(wiiner + " won by " + (totalTeam1Runs - totalTeam2Runs) + ((totalTeam1Runs - totalTeam2Runs) >
                                1 ? " runs" : " run"))) {
                            marginText.setVisibility(View.VISIBLE);
                            marginText.setText("by " + (totalTeam1Runs - totalTeam2Runs) + ((totalTeam1Runs - totalTeam2Runs) > 1 ? " runs" : " run"));
                            statusText.setVisibility(View.GONE);
                        } else {
                            marginText.setVisibility(View.GONE);
                            statusText.setVisibility(View.VISIBLE);
                        }
                    } else if (totalTeam1Runs - totalTeam2Runs < 0) {
                        // Math.abs turns a team 2 lead into a positive margin, e.g. totals 300 and
                        // 320 give "by 20 runs".
                        if (match.getFormat().equalsIgnoreCase(wiiner + " won by " + Math.abs(totalTeam1Runs - totalTeam2Runs) + (Math.abs(totalTeam1Runs - totalTeam2Runs)
                                > 1 ? " runs" : " run"))) {
                            marginText.setVisibility(View.VISIBLE);
                            marginText.setText("by " + Math.abs(totalTeam1Runs - totalTeam2Runs) + (Math.abs(totalTeam1Runs - totalTeam2Runs) > 1 ? " runs" : " run"));
                            statusText.setVisibility(View.GONE);
                        } else {
                            marginText.setVisibility(View.GONE);
                            statusText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        resultText.setText("Match Drawn");
                    }
                } else {
                    // Reached when at least one second innings has no wickets recorded. An innings
                    // win needs the winner's second innings to be 0/0.
                    if (totalTeam1Runs - totalTeam2Runs > 0) {
                        marginText.setVisibility(View.VISIBLE);
                        // Example: team 1 scores 400 and team 2 scores 150 plus 200, giving totals
                        // 400 and 350. With a matching status this shows "by an inng &\n50 runs".
                        // Both "innings" and "inning" spellings are accepted, ignoring case.
                        if (recentSuperOver1Run == 0 && recentSuperOver1Wicket == 0 && (match.getFormat().equalsIgnoreCase(wiiner + " won by an innings and " + (totalTeam1Runs - totalTeam2Runs) + ((totalTeam1Runs - totalTeam2Runs) > 1 ? " runs" : " run"))
                                || match.getFormat().equalsIgnoreCase(wiiner + " won by an inning and " + (totalTeam1Runs - totalTeam2Runs) + ((totalTeam1Runs - totalTeam2Runs) > 1 ? " runs" : " run")))) {

                            marginText.setText("by an inng &\n" + (totalTeam1Runs - totalTeam2Runs) + ((totalTeam1Runs - totalTeam2Runs) > 1 ? " runs" : " run"));
                        } else if (match.getFormat().equalsIgnoreCase(wiiner + " won by " + (totalTeam1Runs - totalTeam2Runs) + ((totalTeam1Runs - totalTeam2Runs) > 1 ? " runs" : " run"))) {
                            marginText.setText("by " + (totalTeam1Runs - totalTeam2Runs) + ((totalTeam1Runs - totalTeam2Runs) > 1 ? " runs" : " run"));
                        } else {
                            marginText.setVisibility(View.GONE);
                            statusText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Equal totals also land here, and only show a margin if the status text
                        // literally reads "won by 0 run".
                        marginText.setVisibility(View.VISIBLE);
                        if (recentSuperOver2Run == 0 && recentSuperOver2Wicket == 0 && (match.getFormat().equalsIgnoreCase(wiiner + " won by an innings and " + Math.abs(totalTeam1Runs - totalTeam2Runs) + (Math.abs(totalTeam1Runs - totalTeam2Runs) > 1 ? " runs" : " run"))
                                || match.getFormat().equalsIgnoreCase(wiiner + " won by an inning and " + Math.abs(totalTeam1Runs - totalTeam2Runs) + (Math.abs(totalTeam1Runs - totalTeam2Runs) > 1 ? " runs" : " run")))) {

                            marginText.setText("by an inng &\n" + Math.abs(totalTeam1Runs - totalTeam2Runs) + (Math.abs(totalTeam1Runs - totalTeam2Runs) > 1 ? " runs" : " run"));
                        } else if (match.getFormat().equalsIgnoreCase(wiiner + " won by " + Math.abs(totalTeam1Runs - totalTeam2Runs) + (Math.abs(totalTeam1Runs - totalTeam2Runs) > 1 ? " runs" : " run"))) {
                            marginText.setText("by " + Math.abs(totalTeam1Runs - totalTeam2Runs) + (Math.abs(totalTeam1Runs - totalTeam2Runs) > 1 ? " runs" : " run"));
                        } else {
                            marginText.setVisibility(View.GONE);
                            statusText.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Recent cards never show the live label or footer.
            liveLabel.setVisibility(View.GONE);
            footerLayout.setVisibility(View.GONE);

            //winner
            if(match.getSummary()!=null && !match.getSummary().equals("")){
                String winner=match.getSummary();
                String colorSummary= ((MyApplication) getContext().getApplicationContext()).getTeamDownColour(match.summary);
                // getTeamDownColour must return a string Color.parseColor accepts, such as
                // "#0000ff".
                int summaryColour =  Color.parseColor(colorSummary);
                int white = Color.parseColor("#ffffff");
                // With theme 0 the colour moves 60% toward white, so "#0000ff" becomes about
                // "#9999ff"; otherwise the team colour is used unchanged.
                int blendedColour = ColorUtils.blendARGB(summaryColour, white, currentTheme==0 ? 0.6f:0f);
                // Tint the result text with the blended team colour
                resultText.setTextColor(blendedColour);
                // The winner label replaces any "Tied" or blank result set above and uses the same
                // short names as the team text views.
                if(winner.equals(match.playerOfMatch)){
                    resultText.setText(match.tournament+" Won");
                }
                else if(winner.equals(match.manOfSeries)){
                    resultText.setText(match.season+" Won");
                }
            }
        }

    }



    /**
     * Compares the current match title with the app's live match data to pick the ic_favorite or
     * ic_not_favorite theme colour and the activated state. It reuses the field typedValue, and
     * any exception, such as currentMatch still being null, is caught.
     */
    public void updateFavoriteIcon() {
        try {
            if(currentMatch.getTitle().equals(((MyApplication)getContext().getApplicationContext()).getLiveMatchData())){
                getContext().getTheme().resolveAttribute(R.attr.ic_favorite, typedValue, true);
                int color = typedValue.data;
                popupIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                popupIcon.setActivated(true);
                popupIcon.setActivated(true);
            }
            else{
                getContext().getTheme().resolveAttribute(R.attr.ic_not_favorite, typedValue, true);
                int color = typedValue.data;
                popupIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                popupIcon.setActivated(false);
                popupIcon.setActivated(false);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Copies the match fields into extras for NewLiveMatchActivity; group and timeZone fill both
     * the short and full team names. A non-numeric liveText or tossWinner makes parseInt throw,
     * which is caught, so no screen opens. FLAG_ACTIVITY_SINGLE_TOP reuses that activity when it
     * is already on top.
     */
    private void startLiveMatch(RecentMatch match) {


        String formatData = match.getVenue();
        try {
            getContext().startActivity(new Intent(getContext(), NewLiveMatchActivity.class)
                    .putExtra("key", match.getTitle())
                    .putExtra("id", match.getMatchKey())
                    .putExtra("type", Integer.parseInt(match.getLiveText()))
                    .putExtra("format_type_id", Integer.parseInt(match.getTossWinner()))
                    .putExtra("team1", match.getGroup())
                    .putExtra("team2", match.getTimeZone())
                    .putExtra("flag1", match.getWinnerName())
                    .putExtra("flag2", match.getWinnerScore())
                    .putExtra("team1_full", match.getGroup())
                    .putExtra("team2_full", match.getTimeZone())
                    .putExtra("status", match.getLongResult())
                    .putExtra("matchDay", formatData)
                    .putExtra("t1f", match.getPlayerOfMatch())
                    .putExtra("t2f", match.getManOfSeries())
                    .putExtra("seriesName", match.getShortResult())
                    .putExtra("isNewAvailable", match.isLive())
                    .putExtra("time", match.getStage()!=null ? match.getStage() : "")
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private Context getContext() {
        return context;
    }

    /**
     * Casts the application context once and caches it in app.
     */
    private MyApplication getApp() {
        if (app == null) {
            app = (MyApplication) context.getApplicationContext();
        }
        return app;
    }
}
