/*
 * Shows a series screen as one RecyclerView built from a flat list of DynamicModel rows: headings,
 * match rows, view-more links, a team stat card with tabs, horizontal player-stat and news
 * carousels, points-table group, header and team rows, and inline banner ads. getItemViewType
 * checks each model's boolean flags in a fixed order and maps them to one of fourteen int types.
 * onCreateViewHolder inflates a layout and holder for that type, and onBindViewHolder fills the
 * holder from the model's fields. The tour player-stats row and the stat card's tabs share the
 * playerStats, filteredPlayerStats and playerStatsAdapter fields, so tapping a tab refilters the
 * player carousel built by that row. Taps on match rows and on view-more start other activities
 * with extras taken from the model. isWtc and themeMode switch layouts and color blending at bind
 * time.
 */
package one.cricket.app.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import one.cricket.app.R;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import one.cricket.app.MyApplication;
import one.cricket.app.StaticHelper;
import one.cricket.app.ads.InlineBannerAdHolder;
import one.cricket.app.live.NewLiveMatchActivity;
import one.cricket.app.series.SeriesActivity;
import one.cricket.app.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;

public class DynamicAdapter extends RecyclerView.Adapter
{
    /**
     * Untyped list; every read casts the element to DynamicModel, so each element must be one or
     * binding throws ClassCastException. The adapter keeps the caller's list reference, so later
     * changes to it show up only after a notify call.
     */
    private ArrayList items;
    private MyApplication app;
    private DynamicSeriesNewFragment fragment;
    private Activity activity;
    private Context context;
    /**
     * View type ids 1 to 14, one per row kind. getItemViewType, onCreateViewHolder and
     * onBindViewHolder all compare against these fields, so the values must stay distinct. None of
     * them is 0, the value the base class returns for a model with no matching flag.
     */
    private int headingViewType = 1;
    private int matchListViewType = 2;
    private int matchListAltViewType = 3;
    private int viewMoreViewType = 4;
    private int playerStatsViewType = 5;
    private int pointsTableGroupViewType = 6;
    private int pointsTableHeaderViewType = 7;
    private int pointsTableViewType = 8;
    private int newsViewType = 9;
    private int seriesStatViewType = 10;
    private int matchListTourViewType = 11;
    private int matchListTourAltViewType = 12;
    private int playerStatsTourViewType = 13;
    private int bannerAdViewType = 14;

    /**
     * Both strings go to Color.parseColor during binding, so each must be a "#RRGGBB"-style or
     * named color; an unparsable string throws IllegalArgumentException from the bind or tab-click
     * path.
     */
    private String primaryColor;
    private String tintColor;
    /**
     * At 0, bindings blend colors toward white (0.6) or black (0.7). Any other value gives a blend
     * ratio of 0 and leaves the colors unchanged.
     */
    private int themeMode;
    /**
     * Read by the points-table header and row bindings; false until setIsWtc is called.
     */
    private boolean isWtc = false;
    /**
     * Full player list of the most recently bound tour player-stats row, taken from its
     * extraItems. It is null until such a row binds, and the tab handlers check for that.
     */
    ArrayList playerStats;

    /**
     * One list object reused everywhere. The tab handlers and the tour row binding clear and
     * refill it, then hand it to playerStatsAdapter.stats, so the carousel sees every change to
     * it.
     */
    ArrayList filteredPlayerStats = new ArrayList();

    /**
     * Adapter of the last bound tour player list. Tab clicks on the stat card push refiltered
     * stats to it; while it is null, a tab click only changes the card itself.
     */
    PlayerStatsAdapter playerStatsAdapter;


    /**
     * Only stores references. activity is used for the unselected-tab drawable and the news
     * adapter; context is used for inflation, theme lookups and starting activities.
     */
    public DynamicAdapter(Activity activity, Context context, MyApplication app, DynamicSeriesNewFragment fragment, ArrayList items, String primaryColor, String tintColor, int themeMode)
    {
        this.items = items;
        this.activity = activity;
        this.context = context;
        this.primaryColor  = primaryColor;
        this.tintColor  = tintColor;
        this.app = app;
        this.fragment = fragment;
        this.themeMode = themeMode;
    }

    /**
     * Holder for both matchListViewType and matchListAltViewType, which inflate the same
     * dynamic_matches layout. Binding chooses whether the time texts or the status text are
     * visible.
     */
    private static class MatchListHolder extends RecyclerView.ViewHolder
    {
        View itemLayout;
        TextView team1Name, team2Name;
        TextView time1Text, time2Text, statusText;
        ImageView statusIcon;
        SimpleDraweeView flag1, flag2;

        public MatchListHolder(View v)
        {
            super(v);
            itemLayout = v;
            team1Name = v.findViewById(R.id.team1Name);
            team2Name = v.findViewById(R.id.team2Name);
            flag1 = v.findViewById(R.id.flag1);
            flag2 = v.findViewById(R.id.flag2);
            time1Text = v.findViewById(R.id.timeText1);
            time2Text = v.findViewById(R.id.timeText2);
            statusIcon = v.findViewById(R.id.statusIcon);
            statusText = v.findViewById(R.id.statusText);
        }
    }

    /**
     * Tour-style match row holder for matchListTourViewType and matchListTourAltViewType. It has a
     * single title instead of two team names; statusIcon and statusText are looked up on
     * itemLayout, which is the same view as v.
     */
    private static class MatchListTourHolder extends RecyclerView.ViewHolder
    {
        View itemLayout;
        TextView matchTitle;
        TextView timeStartText, timeEndText, statusText;
        ImageView statusIcon;
        SimpleDraweeView flag1, flag2;

        public MatchListTourHolder(View v)
        {
            super(v);
            itemLayout = v;
            matchTitle = v.findViewById(R.id.matchTitleText);
            flag1 = v.findViewById(R.id.flag1);
            flag2 = v.findViewById(R.id.flag2);
            timeStartText = v.findViewById(R.id.timeText1);
            timeEndText = v.findViewById(R.id.timeText2);
            statusIcon = itemLayout.findViewById(R.id.statusIcon);
            statusText = itemLayout.findViewById(R.id.statusText);
        }
    }

    /**
     * Single link row; the whole itemView is the click target in onBindViewHolder.
     */
    private static class ViewMoreHolder extends RecyclerView.ViewHolder
    {
        TextView viewMoreText;

        public ViewMoreHolder(View v)
        {
            super(v);
            viewMoreText = v.findViewById(R.id.viewMoreText);
        }
    }

    /**
     * The three tab TextViews choose which of up to three SeriesStatModel entries fills the shared
     * name, flag and stat fields below them.
     */
    private static class SeriesStatHolder extends RecyclerView.ViewHolder
    {
        TextView team1Tab, team2Tab, team3Tab;
        SimpleDraweeView flag1, flag2;
        TextView team1Name, team2Name;
        TextView firstStatValue, secondStatValue, firstStatLabel, secondStatLabel, playedText, extraText;

        public SeriesStatHolder(View v)
        {
            super(v);
            team1Tab = v.findViewById(R.id.team1Tab);
            team2Tab = v.findViewById(R.id.team2Tab);
            team3Tab = v.findViewById(R.id.team3Tab);
            flag1 = v.findViewById(R.id.bgFlag1);
            flag2 = v.findViewById(R.id.bgFlag2);
            team1Name = v.findViewById(R.id.bgTeam1Name);
            team2Name = v.findViewById(R.id.bgTeam2Name);
            firstStatValue = v.findViewById(R.id.firstStatValue);
            secondStatValue = v.findViewById(R.id.secondStatValue);
            firstStatLabel = v.findViewById(R.id.firstStatLabel);
            secondStatLabel = v.findViewById(R.id.secondStatLabel);
            playedText = v.findViewById(R.id.playedText);
            extraText = v.findViewById(R.id.extraText);
        }
    }

    /**
     * Holder for the horizontal player carousel of playerStatsViewType; its layout manager is set
     * on the first bind.
     */
    private static class PlayerStatsRecyclerHolder extends RecyclerView.ViewHolder
    {
        RecyclerView playerList;

        public PlayerStatsRecyclerHolder(View v)
        {
            super(v);
            playerList = v.findViewById(R.id.playerList);
        }
    }
    /**
     * Same shape as PlayerStatsRecyclerHolder but inflated from the tour layout. Its adapter is
     * kept in the playerStatsAdapter field so the tab handlers can reach it.
     */
    private static class PlayerStatsTourRecyclerHolder extends RecyclerView.ViewHolder
    {
        RecyclerView playerList;

        public PlayerStatsTourRecyclerHolder(View v)
        {
            super(v);
            playerList = v.findViewById(R.id.playerList);
        }
    }

    /**
     * Group title row of the points table; groupDetail is shown or hidden by the model's type.
     */
    private static class PointsTableGroupHolder extends RecyclerView.ViewHolder
    {
        TextView groupDetail, groupName;

        public PointsTableGroupHolder(View v)
        {
            super(v);
            groupDetail = v.findViewById(R.id.groupDetail);
            groupName = v.findViewById(R.id.groupName);
        }
    }

    /**
     * Both header variants sit in the layout; binding keeps exactly one of them visible depending
     * on isWtc.
     */
    private static class PointsTableHeaderHolder extends RecyclerView.ViewHolder
    {
        TextView defaultHeaderText, wtcHeaderText;

        public PointsTableHeaderHolder(View v)
        {
            super(v);
            wtcHeaderText = v.findViewById(R.id.wtcHeaderText);
            defaultHeaderText = v.findViewById(R.id.defaultHeaderText);
        }
    }

    /**
     * One team row of the points table. rowLayout carries the background, formLayout receives the
     * generated form icons, and netRunRateText is used only when isWtc is true.
     */
    private static class PointsTableHolder extends RecyclerView.ViewHolder
    {
        TextView teamName, playedText, wonText, lostText, tiedText, netRunRateText, pointsText;
        SimpleDraweeView teamFlag;
        LinearLayout formLayout, rowLayout;

        public PointsTableHolder(View v)
        {
            super(v);
            teamName = v.findViewById(R.id.teamNameText);
            teamFlag = v.findViewById(R.id.series_stat_team_flag);
            playedText = v.findViewById(R.id.series_stat_played_text);
            wonText = v.findViewById(R.id.wonText);
            lostText = v.findViewById(R.id.lostText);
            tiedText = v.findViewById(R.id.tiedText);
            pointsText = v.findViewById(R.id.pointsText);
            formLayout = v.findViewById(R.id.formLayout);
            rowLayout = v.findViewById(R.id.rowLayout);
            netRunRateText = v.findViewById(R.id.netRunRateText);
        }
    }

    /**
     * Holds a nested horizontal RecyclerView that gets a new NewsDynamicAdapter on every bind.
     */
    private static class NewsHolder extends RecyclerView.ViewHolder
    {
        RecyclerView newsList;

        public NewsHolder(View v)
        {
            super(v);
            newsList = v.findViewById(R.id.newsList);
        }
    }

    /**
     * Plain heading row filled from the model's title.
     */
    private static class HeadingHolder extends RecyclerView.ViewHolder
    {
        TextView title;

        public HeadingHolder(View v)
        {
            super(v);
            title = v.findViewById(R.id.heading);
        }
    }

    /**
     * Reformats model.playerInfo from "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" to "yyyy-MM-dd HH:mm:ss"
     * before launching the match screen. Neither format sets a time zone, so the quoted Z is only
     * matched and the clock digits carry over unchanged; only the T separator and milliseconds are
     * dropped. On ParseException the original string is passed on as is.
     */
    private void openLiveMatch(DynamicModel model, int position, View v)
    {
        String timeZone = model.playerInfo;

        SimpleDateFormat initialFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
            Date date = initialFormat.parse(timeZone);
            timeZone = targetFormat.format(date);
        }
        catch (ParseException e){}

        // cardId and tossInfo must be numeric strings, or Integer.parseInt throws
        // NumberFormatException before the activity starts. The model fields are reused as extras:
        // venue and series go under team1 and team2, teamA and teamB under flag1 and flag2, winner
        // and margin under t1f and t2f. status is "0" for matchListViewType rows and "2" for any
        // other row, evaluated again at click time from position.
        context.startActivity(new Intent(context, NewLiveMatchActivity.class)
                .putExtra("key", model.matchId)
                .putExtra("id", model.name)
                .putExtra("type", Integer.parseInt(model.cardId))
                .putExtra("format_type_id", Integer.parseInt(model.tossInfo))
                .putExtra("team1", model.venue)
                .putExtra("team2", model.series)
                .putExtra("flag1", model.teamA)
                .putExtra("flag2", model.teamB)
                .putExtra("t1f", model.winner)
                .putExtra("t2f", model.margin)
                .putExtra("status", getItemViewType(position) == matchListViewType? "0" : "2")
                .putExtra("matchDay", "")
                .putExtra("time", timeZone == null? "" : timeZone)
                .putExtra("seriesName", fragment.selectedSeriesName)
                .putExtra("sf", model.getDetail())
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * Same extras and time conversion as openLiveMatch. The only difference is that status is "0"
     * when the row is matchListTourViewType and "2" otherwise, such as for the tour alt rows.
     */
    private void openLiveTourMatch(DynamicModel model, int position, View v)
    {
        String timeZone = model.playerInfo;

        SimpleDateFormat initialFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
            Date date = initialFormat.parse(timeZone);
            timeZone = targetFormat.format(date);
        }
        catch (ParseException e){}

        context.startActivity(new Intent(context, NewLiveMatchActivity.class)
                .putExtra("key", model.matchId)
                .putExtra("id", model.name)
                .putExtra("type", Integer.parseInt(model.cardId))
                .putExtra("format_type_id", Integer.parseInt(model.tossInfo))
                .putExtra("team1", model.venue)
                .putExtra("team2", model.series)
                .putExtra("flag1", model.teamA)
                .putExtra("flag2", model.teamB)
                .putExtra("t1f", model.winner)
                .putExtra("t2f", model.margin)
                .putExtra("status", getItemViewType(position) == matchListTourViewType? "0" : "2")
                .putExtra("matchDay", "")
                .putExtra("time", timeZone == null? "" : timeZone)
                .putExtra("seriesName", fragment.selectedSeriesName)
                .putExtra("sf", model.getDetail())
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * position must point at the view-more row being tapped, since its heading is sent as "mf".
     * The series id and name come from the fragment's current selection, not from the model.
     */
    private void openSeries(int position, View v)
    {
        context.startActivity(new Intent(context, SeriesActivity.class)
                .putExtra("id", fragment.selectedSeriesId)
                .putExtra("mf", ((DynamicModel) items.get(position)).heading)
                .putExtra("name", fragment.selectedSeriesName));
    }

    /**
     * Shows entry 0 of the row's teams and filters player stats to the team named on tab 1, so
     * teams must hold at least one entry. A row matches when StaticHelper.getTeamKey of the tab
     * text equals its seriesFid.
     */
    private void showFirstTeamStats(  SeriesStatHolder holder , int position, View v)
    {
        // Tab 1 becomes the selected style and tabs 2 and 3 the unselected style; the argument
        // order decides which tab gets the tinted background.
        applyStatColors(holder.team1Tab, holder.team2Tab, holder.team3Tab);

        // Every field comes from teams entry 0. For example, matchesPlayed 3 and totalMatches 5
        // make playedText "3 / 5 played". The gradient shaders set during binding are not updated
        // here, so the stat colors stay those of entry 0's teams.
        holder.team1Name.setText(app.getTeamShortName(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(0)).team1Key));
        holder.team2Name.setText(app.getTeamShortName(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(0)).team2Key));
        holder.flag1.setImageURI(app.getTeamImageUrl(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(0)).team1Key));
        holder.flag2.setImageURI(app.getTeamImageUrl(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(0)).team2Key));
        holder.firstStatValue.setText(((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(0)).firstStatValue);
        holder.secondStatValue.setText(((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(0)).secondStatValue);
        holder.playedText.setText(((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(0)).matchesPlayed+" / "+((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(0)).totalMatches+" played");
        holder.extraText.setText(((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(0)).extraInfo);

        // Cleared before filtering so the result holds only the players for this tab. Because
        // playerStatsAdapter.stats may already be this same list, the carousel's data empties at
        // once.
        filteredPlayerStats.clear();

        // In this handler the push to playerStatsAdapter sits inside the null check. When no tour
        // row has bound yet, the cleared list is not announced, unlike in the second and third
        // handlers.
        if(playerStats != null)
        {
            for(int i = 0; i < playerStats.size(); i++)
            {
                if(StaticHelper.getTeamKey(holder.team1Tab.getText().toString()).equals(((PlayerStats) playerStats.get(i)).seriesFid))
                {
                    filteredPlayerStats.add((PlayerStats) playerStats.get(i));
                }
            }

            if(playerStatsAdapter != null)
            {
                playerStatsAdapter.stats = filteredPlayerStats;
                playerStatsAdapter.notifyDataSetChanged();
            }
        }


    }

    /**
     * Mirrors showFirstTeamStats for teams entry 1 and tab 2. teams must hold at least two
     * entries, which matches the binding: tab 2 is visible only when the size is 2 or 3.
     */
    private void showSecondTeamStats(SeriesStatHolder holder, int position, View v)
    {
        applyStatColors(holder.team2Tab, holder.team1Tab, holder.team3Tab);

        // Entry 1 supplies names, flags, both stat values, the played line and extraText. Only the
        // stat-value shaders keep the colors set from entry 0 during binding.
        holder.team1Name.setText(app.getTeamShortName(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(1)).team1Key));
        holder.team2Name.setText(app.getTeamShortName(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(1)).team2Key));
        holder.flag1.setImageURI(app.getTeamImageUrl(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(1)).team1Key));
        holder.flag2.setImageURI(app.getTeamImageUrl(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(1)).team2Key));
        holder.firstStatValue.setText(((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(1)).firstStatValue);
        holder.secondStatValue.setText(((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(1)).secondStatValue);
        holder.playedText.setText(((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(1)).matchesPlayed+" / "+((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(1)).totalMatches+" played");
        holder.extraText.setText(((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(1)).extraInfo);

        // Same shared list as in the other handlers. Clearing it here also empties whatever the
        // carousel currently shows.
        filteredPlayerStats.clear();

        if(playerStats != null)
        {
            for(int i = 0; i < playerStats.size(); i++)
            {
                // Rows are kept when StaticHelper.getTeamKey of tab 2's text equals the player's
                // seriesFid.
                if(StaticHelper.getTeamKey(holder.team2Tab.getText().toString()).equals(((PlayerStats) playerStats.get(i)).seriesFid))
                {
                    filteredPlayerStats.add((PlayerStats) playerStats.get(i));
                }
            }


        }

        // Unlike the first handler, this push sits outside the playerStats null check, so with no
        // player data the carousel is told about an emptied list.
        if(playerStatsAdapter != null)
        {
            playerStatsAdapter.stats = filteredPlayerStats;
            playerStatsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirrors the other handlers for teams entry 2 and tab 3. It needs three entries, and binding
     * makes tab 3 visible only when teams has exactly three.
     */
    private void showThirdTeamStats(  SeriesStatHolder holder, int position, View v)
    {
        applyStatColors(holder.team3Tab, holder.team1Tab, holder.team2Tab);

        // Fills the card from teams entry 2, with the same played-line format as the other
        // handlers.
        holder.team1Name.setText(app.getTeamShortName(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(2)).team1Key));
        holder.team2Name.setText(app.getTeamShortName(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(2)).team2Key));
        holder.flag1.setImageURI(app.getTeamImageUrl(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(2)).team1Key));
        holder.flag2.setImageURI(app.getTeamImageUrl(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(2)).team2Key));
        holder.firstStatValue.setText(((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(2)).firstStatValue);
        holder.secondStatValue.setText(((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(2)).secondStatValue);
        holder.playedText.setText(((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(2)).matchesPlayed+" / "+((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(2)).totalMatches+" played");
        holder.extraText.setText(((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(2)).extraInfo);

        // Reset of the shared filtered list before refilling it from playerStats.
        filteredPlayerStats.clear();

        if(playerStats != null)
        {
            for(int i = 0; i < playerStats.size(); i++)
            {
                // Matches players whose seriesFid equals the team key derived from tab 3's text.
                if(StaticHelper.getTeamKey(holder.team3Tab.getText().toString()).equals(((PlayerStats) playerStats.get(i)).seriesFid))
                {
                    filteredPlayerStats.add((PlayerStats) playerStats.get(i));
                }
            }


        }

        // Runs whether or not playerStats was set, as in showSecondTeamStats.
        if(playerStatsAdapter != null)
        {
            playerStatsAdapter.stats = filteredPlayerStats;
            playerStatsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Styles one selected and two unselected tab TextViews. The selected tab gets tab_background
     * tinted with tintColor and popupBackgroundColor text. The unselected tabs get the drawable
     * named by the tabBackground attribute and primaryTextColor text.
     */
    private void applyStatColors(TextView selected, TextView unselected1, TextView unselected2)
    {
        Drawable selectedBgDrawable = ContextCompat.getDrawable(context, R.drawable.tab_background);

        selectedBgDrawable.setTint(Color.parseColor(tintColor));

        // The tabBackground attribute is read from the R.style.AppTheme style rather than the
        // context's current theme, while the text colors below come from the current theme.
        int[] attrs = new int[] {R.attr.tabBackground};
        TypedArray ta = context.getTheme().obtainStyledAttributes(R.style.AppTheme, attrs);
        int tabBadgeResourceId = ta.getResourceId(0, 0);

        Drawable unselectedBgDrawable = ContextCompat.getDrawable(activity, tabBadgeResourceId);
        // The resource id is read into a local before the TypedArray is recycled, as TypedArray
        // requires.
        ta.recycle();


        // One TypedValue is reused for both lookups, so each color is copied into a final local
        // before the next resolveAttribute overwrites it.
        TypedValue value = new TypedValue();

        context.getTheme().resolveAttribute(R.attr.popupBackgroundColor, value, true);
        final int popupBackgroundColor = value.data;

        context.getTheme().resolveAttribute(R.attr.primaryTextColor, value, true);
        final int primaryTextColor = value.data;


        selected.setBackground(selectedBgDrawable);
        unselected1.setBackground(unselectedBgDrawable);
        // Both unselected tabs receive the same Drawable instance.
        unselected2.setBackground(unselectedBgDrawable);


        selected.setTextColor(popupBackgroundColor);
        unselected1.setTextColor(primaryTextColor);
        unselected2.setTextColor(primaryTextColor);

    }

    /**
     * Only stores the flag. Rows already on screen keep their old header and table layout until
     * they are bound again, for example after a notify call.
     */
    public void setIsWtc(boolean isWtc)
    {
        this.isWtc = isWtc;
    }

    /**
     * Delegates to the base class, which gives RecyclerView.NO_ID; stable ids are not enabled
     * here.
     */
    @Override
    public long getItemId(int position)
    {
        return super.getItemId(position);
    }

    /**
     * Checks the flags in a fixed order, and the first true flag decides the type. For example, a
     * model with isHeader false, isAlternate true and isLive true gets matchListTourViewType (11)
     * even if isEven is also true. isMatch models with type 1 become the table header (7), and all
     * other isMatch models become table rows (8).
     */
    @Override
    public int getItemViewType(int position)
    {
        if (((DynamicModel) items.get(position)).isHeader)
        {
            return headingViewType;
        }
        else if (((DynamicModel) items.get(position)).isAlternate)
        {
            if (((DynamicModel) items.get(position)).isLive)
            {
                return matchListTourViewType;
            }
            return matchListViewType;
        }
        else if (((DynamicModel) items.get(position)).isEven)
        {
            if (((DynamicModel) items.get(position)).isLive)
            {
                return matchListTourAltViewType;
            }
            return matchListAltViewType;
        }
        else if (((DynamicModel) items.get(position)).isGroup)
        {
            return playerStatsViewType;
        }
        else if (((DynamicModel) items.get(position)).isPlayerList)
        {
            return playerStatsTourViewType;
        }
        else if (((DynamicModel) items.get(position)).isSelected)
        {
            return pointsTableGroupViewType;
        }
        else if (((DynamicModel) items.get(position)).isMatch)
        {
            if(((DynamicModel) items.get(position)).type == 1)
            {
                return pointsTableHeaderViewType;
            }
            return pointsTableViewType;
        }
        else if (((DynamicModel) items.get(position)).isSection)
        {
            return newsViewType;
        }
        else if (((DynamicModel) items.get(position)).isTeamList)
        {
            return seriesStatViewType;
        }
        else if (((DynamicModel) items.get(position)).isHeading)
        {
            return viewMoreViewType;
        }
        else if (((DynamicModel) items.get(position)).isExpanded)
        {
            return bannerAdViewType;
        }
        // A model with none of the flags falls through to the base type 0, which matches no branch
        // in onBindViewHolder or onCreateViewHolder.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Rebuilds the row's form strip from scratch, adding one 13dp icon per array entry. An entry
     * that trims to "W" or "w" gets the theme's winIcon; anything else gets lossIcon. For example,
     * ["W","L","w "] yields win, loss, win. An empty array leaves the strip empty.
     */
    private void renderForm(LinearLayout layout, JSONArray array)
    {
        // The row's views are removed first because holders are recycled; without this, icons from
        // an earlier team would build up.
        layout.removeAllViews();
        if(array.length() != 0)
        {
            TypedValue typedValue = new TypedValue();

            for(int i = 0; i < array.length(); i++)
            {
                try
                {
                    String status = (String) array.get(i);
                    AppCompatImageView formImage = new AppCompatImageView(context);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(StaticHelper.dpToPx(13, context), StaticHelper.dpToPx(13, context));
                    // These margins are raw pixels (3 left, 3 right), not converted with dpToPx
                    // like the icon size.
                    lp.setMargins(3, 0, 3, 0);
                    formImage.setLayoutParams(lp);

                    // This process-wide switch is turned on before setImageResource so the theme's
                    // icon resources can load as vector drawables on older platforms.
                    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

                    if(status.trim().equalsIgnoreCase("W")) //win
                    {
                        int[] attrs = new int[]{R.attr.winIcon};
                        // Icon ids are resolved against R.style.AppTheme, not the context's
                        // current theme, the same way as in applyStatColors.
                        TypedArray ta = context.getTheme().obtainStyledAttributes(R.style.AppTheme, attrs);
                        int resourceId = ta.getResourceId(0, 0);
                        formImage.setImageResource(resourceId);
                    }
                    else //loss
                    {
                        int[] attrs = new int[]{R.attr.lossIcon};
                        TypedArray ta = context.getTheme().obtainStyledAttributes(R.style.AppTheme, attrs);
                        int resourceId = ta.getResourceId(0, 0);
                        formImage.setImageResource(resourceId);
                    }

                    layout.addView(formImage);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Branches on getItemViewType(position), which is evaluated again for each comparison. Each
     * branch casts holder to the class that onCreateViewHolder built for that same type, so the
     * two methods must stay in step.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if(getItemViewType(position) == headingViewType)
        {
            ((HeadingHolder) holder).title.setText(((DynamicModel) items.get(position)).title);
        }
        else if(getItemViewType(position) == matchListViewType || getItemViewType(position) == matchListAltViewType)
        {
            MatchListHolder matchListHolder =  (MatchListHolder) holder;
            DynamicModel model = ((DynamicModel) items.get(position));

            TypedValue typedValue = new TypedValue();


            // Chooses the row shade from model.type. Normal rows use the primary shade when type %
            // 4 is 1, and alt rows when type % 4 is 2; all others get the secondary shade. For
            // example, type 5 normal gives Pri, type 6 alt gives Pri, and type 6 normal gives Sec.
            // A negative type yields a remainder of 0 or less and always gets Sec.
            if( (getItemViewType(position) == matchListViewType && (model.type % 4) == 1 )||
                    (getItemViewType(position) == matchListAltViewType && (model.type % 4) == 2 ))
            {
                context.getTheme().resolveAttribute(R.attr.rowBackgroundColorPri, typedValue, true);

                final int rowColor = typedValue.data;
                matchListHolder.itemLayout.setBackgroundColor(rowColor);
            }
            else
            {
                context.getTheme().resolveAttribute(R.attr.rowBackgroundColorSec, typedValue, true);
                @ColorInt final int rowColor = typedValue.data;
                matchListHolder.itemLayout.setBackgroundColor(rowColor);
            }


            // venue and series are shown as the two team names, and teamA and teamB load as flag
            // image URIs.
            matchListHolder.team1Name.setText(model.venue);
            matchListHolder.team2Name.setText(model.series);
            matchListHolder.flag1.setImageURI(model.teamA);
            matchListHolder.flag2.setImageURI(model.teamB);


            // Alt rows show the raw overs string as status text. Normal rows instead split overs
            // into a start and end time, and both branches set every visibility, since a holder
            // keeps what its last bind set.
            if(getItemViewType(position) == matchListAltViewType)
            {
                matchListHolder.statusIcon.setVisibility(View.GONE);
                matchListHolder.time2Text.setVisibility(View.GONE);
                matchListHolder.time1Text.setVisibility(View.GONE);

                matchListHolder.statusText.setVisibility(View.VISIBLE);
                matchListHolder.statusText.setText(((DynamicModel) items.get(position)).overs);
            }
            else
            {
                matchListHolder.statusIcon.setVisibility(View.VISIBLE);
                matchListHolder.time2Text.setVisibility(View.VISIBLE);
                matchListHolder.time1Text.setVisibility(View.VISIBLE);

                matchListHolder.statusText.setVisibility(View.GONE);

                try
                {

                    // overs must look like "start-end". The start part is shown as is, while the
                    // end part is parsed as "hh:mm a" in Asia/Kolkata and rewritten in the
                    // device's zone. For example, "10:00 AM-02:30 PM" on a UTC device shows "09:00
                    // AM" as the end time. If there is no "-" or the end part does not parse, the
                    // exception is swallowed and any text not yet set keeps its previous value.
                    String[] parts = model.overs.split("-");
                    String startTimeVal = parts[0];
                    String endTimeVal = parts[1];

                    matchListHolder.time1Text.setText(startTimeVal);

                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                    sdf.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

                    Date date = sdf.parse(endTimeVal);
                    sdf = new SimpleDateFormat("hh:mm a");
                    sdf.setTimeZone(TimeZone.getDefault());
                    String endTime = sdf.format(date);
                    matchListHolder.time2Text.setText(endTime);
                }
                catch (Exception e) {}



            }

            // The lambda captures model and the bind-time position. openLiveMatch reads
            // getItemViewType(position) again when tapped to pick the status extra.
            matchListHolder.itemLayout.setOnClickListener(view -> openLiveMatch(model, position, view));
        }
        else if(getItemViewType(position) == matchListTourViewType || getItemViewType(position) == matchListTourAltViewType)
        {
            // Same shading, visibility and time-split rules as the plain match rows, applied to
            // the tour layout.
            MatchListTourHolder matchListTourHolder =  (MatchListTourHolder) holder;
            DynamicModel model = ((DynamicModel) items.get(position));

            TypedValue typedValue = new TypedValue();

            if( (getItemViewType(position) == matchListTourViewType && (model.type % 4) == 1 )||
                    (getItemViewType(position) == matchListTourAltViewType && (model.type % 4) == 2 ))
            {
                context.getTheme().resolveAttribute(R.attr.rowBackgroundColorPri, typedValue, true);
                final int rowColor = typedValue.data;
                matchListTourHolder.itemLayout.setBackgroundColor(rowColor);
            }
            else
            {
                context.getTheme().resolveAttribute(R.attr.rowBackgroundColorSec, typedValue, true);
                final int rowColor = typedValue.data;
                matchListTourHolder.itemLayout.setBackgroundColor(rowColor);
            }

            // The title is StaticHelper.getMatchTitle(cardTitle) followed by
            // StaticHelper.getFormatSuffix(tossInfo); tossInfo is also parsed as the format id
            // when the row is tapped.
            matchListTourHolder.matchTitle.setText(StaticHelper.getMatchTitle(model.cardTitle) + StaticHelper.getFormatSuffix(model.tossInfo));
            matchListTourHolder.flag1.setImageURI(model.teamA);
            matchListTourHolder.flag2.setImageURI(model.teamB);


            // Tour alt rows show overs as text, and tour live rows split it into start and end
            // times.
            if(getItemViewType(position) == matchListTourAltViewType)
            {
                matchListTourHolder.statusIcon.setVisibility(View.GONE);
                matchListTourHolder.timeEndText.setVisibility(View.GONE);
                matchListTourHolder.timeStartText.setVisibility(View.GONE);

                matchListTourHolder.statusText.setVisibility(View.VISIBLE);
                matchListTourHolder.statusText.setText(((DynamicModel) items.get(position)).overs);
            }
            else
            {
                matchListTourHolder.statusIcon.setVisibility(View.VISIBLE);
                matchListTourHolder.timeEndText.setVisibility(View.VISIBLE);
                matchListTourHolder.timeStartText.setVisibility(View.VISIBLE);
                matchListTourHolder.statusText.setVisibility(View.GONE);


                try
                {

                    // Same "start-end" handling as the plain rows: the end time is converted from
                    // Asia/Kolkata to the device's zone, and failures are ignored.
                    String[] parts = model.overs.split("-");
                    String startTimeVal = parts[0];
                    String endTimeVal = parts[1];

                    matchListTourHolder.timeStartText.setText(startTimeVal);

                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                    sdf.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

                    Date date = sdf.parse(endTimeVal);
                    sdf = new SimpleDateFormat("hh:mm a");
                    sdf.setTimeZone(TimeZone.getDefault());
                    String endTime = sdf.format(date);
                    matchListTourHolder.timeEndText.setText(endTime);

                }
                catch (Exception e) {}



            }

            // The click opens openLiveTourMatch, whose status extra depends on whether this row is
            // matchListTourViewType.
            matchListTourHolder.itemLayout.setOnClickListener(view -> openLiveTourMatch(model, position, view));

        }
        else if(getItemViewType(position) == viewMoreViewType)
        {
            // The link color is primaryColor, blended 60% toward white when themeMode is 0. For
            // example, "#000000" becomes #999999, since each channel is 255 × 0.6 = 153.
            ViewMoreHolder viewMoreHolder =  (ViewMoreHolder) holder;
            viewMoreHolder.viewMoreText.setTextColor(ColorUtils.blendARGB(Color.parseColor(primaryColor), Color.parseColor("#ffffff"), themeMode == 0? 0.6f: 0f));
            viewMoreHolder.itemView.setOnClickListener(view -> openSeries(position, view));
        }
        else if(getItemViewType(position) == seriesStatViewType)
        {
            // On every bind, tab 1 gets a primaryColor-tinted background and white text, so a
            // freshly bound card shows tab 1 as selected. Later tab clicks use tintColor and theme
            // colors through applyStatColors instead.
            SeriesStatHolder statsHolder =  (SeriesStatHolder) holder;

            Drawable selectedBgDrawable = ContextCompat.getDrawable(context, R.drawable.tab_background);

            selectedBgDrawable.setTint(Color.parseColor(primaryColor));
            statsHolder.team1Tab.setBackground(selectedBgDrawable);

            statsHolder.team1Tab.setTextColor(Color.WHITE);

            // With at least one entry, the card starts with entry 0's teams and numbers; an empty
            // list leaves these views as they were.
            if(((DynamicModel) items.get(position)).teams.size() != 0)
            {
                statsHolder.team1Name.setText(app.getTeamShortName(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(0)).team1Key));
                statsHolder.team2Name.setText(app.getTeamShortName(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(0)).team2Key));
                statsHolder.flag1.setImageURI(app.getTeamImageUrl(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(0)).team1Key));
                statsHolder.flag2.setImageURI(app.getTeamImageUrl(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(0)).team2Key));
                statsHolder.firstStatValue.setText(((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(0)).firstStatValue);
                statsHolder.secondStatValue.setText(((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(0)).secondStatValue);
                statsHolder.playedText.setText(((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(0)).matchesPlayed+" / "+((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(0)).totalMatches+" played");
                statsHolder.extraText.setText(((SeriesStatModel)((DynamicModel) items.get(position)).teams.get(0)).extraInfo);

                // Each stat value and label gets a gradient shader from the team's down color to
                // its up color, both blended toward white in themeMode 0. The gradient runs from
                // (0,0) to (20,40) pixels with CLAMP, so text past that point uses the end color.
                // The first stat uses entry 0's team1Key and the second its team2Key.
                @ColorInt final int color1t1 = ColorUtils.blendARGB(Color.parseColor(app.getTeamDownColour(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(0)).team1Key)), Color.parseColor("#ffffff"), themeMode == 0? 0.6f: 0f);
                @ColorInt final int color2t1 = ColorUtils.blendARGB(Color.parseColor(app.getTeamUpColor(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(0)).team1Key)), Color.parseColor("#ffffff"), themeMode == 0? 0.6f: 0f);

                final Shader textShader=new LinearGradient(0, 0, 20, 40,
                        new int[]{color1t1,color2t1},
                        new float[]{0, 1}, Shader.TileMode.CLAMP);
                statsHolder.firstStatValue.getPaint().setShader(textShader);
                statsHolder.firstStatLabel.getPaint().setShader(textShader);


                @ColorInt final int color1t2 = ColorUtils.blendARGB(Color.parseColor(app.getTeamDownColour(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(0)).team2Key)), Color.parseColor("#ffffff"), themeMode == 0? 0.6f: 0f);
                @ColorInt final int color2t2 = ColorUtils.blendARGB(Color.parseColor(app.getTeamUpColor(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(0)).team2Key)), Color.parseColor("#ffffff"), themeMode == 0? 0.6f: 0f);

                final Shader textShader2=new LinearGradient(0, 0, 20, 40,
                        new int[]{color1t2,color2t2},
                        new float[]{0, 1}, Shader.TileMode.CLAMP);
                statsHolder.secondStatValue.getPaint().setShader(textShader2);
                statsHolder.secondStatLabel.getPaint().setShader(textShader2);
            }


            // Two entries keep tab 3 INVISIBLE, which holds its space; three show all tabs. Any
            // other count, including 0, 1 or more than 3, hides all three with GONE.
            if(((DynamicModel) items.get(position)).teams.size() == 2)
            {
                statsHolder.team1Tab.setVisibility(View.VISIBLE);
                statsHolder.team2Tab.setVisibility(View.VISIBLE);
                statsHolder.team3Tab.setVisibility(View.INVISIBLE);

                statsHolder.team1Tab.setText(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(0)).tabTitle);
                statsHolder.team2Tab.setText(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(1)).tabTitle);
            }
            else if(((DynamicModel) items.get(position)).teams.size() == 3)
            {
                statsHolder.team1Tab.setVisibility(View.VISIBLE);
                statsHolder.team2Tab.setVisibility(View.VISIBLE);
                statsHolder.team3Tab.setVisibility(View.VISIBLE);

                statsHolder.team1Tab.setText(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(0)).tabTitle);
                statsHolder.team2Tab.setText(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(1)).tabTitle);
                statsHolder.team3Tab.setText(((SeriesStatModel) ((DynamicModel) items.get(position)).teams.get(2)).tabTitle);
            }
            else
            {
                statsHolder.team1Tab.setVisibility(View.GONE);
                statsHolder.team2Tab.setVisibility(View.GONE);
                statsHolder.team3Tab.setVisibility(View.GONE);
            }

            // Listeners capture this holder and the bind-time position, and they are attached
            // before the auto-click below so that performClick reaches them.
            statsHolder.team1Tab.setOnClickListener(view -> showFirstTeamStats( statsHolder, position, view));
            statsHolder.team2Tab.setOnClickListener(view -> showSecondTeamStats(statsHolder, position, view));
            statsHolder.team3Tab.setOnClickListener(view -> showThirdTeamStats(statsHolder, position, view));

            // When the fragment's static leadTeamCode is non-empty and the card has entries, the
            // first tab whose text contains the code, either as given or upper-cased, is clicked
            // in code. For example, lead "ind" with tabs "AUS" and "IND" clicks tab 2 and runs
            // showSecondTeamStats at once. If no tab matches, tab 1 stays shown.
            if(!DynamicSeriesNewFragment.leadTeamCode.equals(""))
            {
                String lead = DynamicSeriesNewFragment.leadTeamCode;
                String upperCase = lead.toUpperCase();
                // showing leading team details
                if(((DynamicModel) items.get(position)).teams.size() != 0)
                {
                    if(statsHolder.team1Tab.getText().toString().contains(lead) || statsHolder.team1Tab.getText().toString().contains(upperCase))
                    {
                        statsHolder.team1Tab.performClick();
                    }
                    else if(statsHolder.team2Tab.getText().toString().contains(lead) || statsHolder.team2Tab.getText().toString().contains(upperCase))
                    {
                        statsHolder.team2Tab.performClick();
                    }
                    else if(statsHolder.team3Tab.getText().toString().contains(lead) || statsHolder.team3Tab.getText().toString().contains(upperCase))
                    {
                        statsHolder.team3Tab.performClick();
                    }
                }

            }

        }
        else if(getItemViewType(position) == playerStatsViewType)
        {
            // Sets a horizontal layout manager only once per holder. A new PlayerStatsAdapter over
            // sourceItems is built on every bind, so the identity check always passes and
            // setAdapter always runs. This local adapter shadows the field, so the stat card's
            // tabs never change this list.
            PlayerStatsRecyclerHolder recyclerHolder =  (PlayerStatsRecyclerHolder) holder;
            if(recyclerHolder.playerList.getLayoutManager() == null)
            {
                recyclerHolder.playerList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            }
            PlayerStatsAdapter playerStatsAdapter = new PlayerStatsAdapter(context, fragment, ((DynamicModel) items.get(position)).sourceItems, themeMode);
            playerStatsAdapter.stats = ((DynamicModel) items.get(position)).sourceItems;
            playerStatsAdapter.notifyDataSetChanged();

            if(recyclerHolder.playerList.getAdapter() != playerStatsAdapter)
            {
                recyclerHolder.playerList.setAdapter(playerStatsAdapter);
            }
        }
        else if(getItemViewType(position) == playerStatsTourViewType)
        {
            // The tour carousel sets the shared state that the stat card's tab handlers read
            // later.
            PlayerStatsTourRecyclerHolder recyclerHolder =  (PlayerStatsTourRecyclerHolder) holder;
            if(recyclerHolder.playerList.getLayoutManager() == null)
            {
                recyclerHolder.playerList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            }

            // Stores this row's full player list for the tab handlers. If the stat card
            // auto-clicks before this row binds, its handlers still see null or a list from an
            // earlier bind.
            playerStats = ((DynamicModel) items.get(position)).extraItems;

            filteredPlayerStats.clear();

            // Keeps players whose seriesFid equals StaticHelper.getTeamKey of the fragment's
            // leadTeamName. An empty leadTeamName leaves the carousel empty until a tab is tapped.
            if(!DynamicSeriesNewFragment.leadTeamName.equals(""))
            {
                for(int i = 0; i < playerStats.size(); i++)
                {
                    if(StaticHelper.getTeamKey(DynamicSeriesNewFragment.leadTeamName).equals(((PlayerStats) playerStats.get(i)).seriesFid))
                    {
                        filteredPlayerStats.add((PlayerStats) playerStats.get(i));
                    }
                }
            }

            // Replaces the field so later tab clicks push their filtered lists into this carousel;
            // both the constructor argument and stats point to the shared filteredPlayerStats.
            playerStatsAdapter = new PlayerStatsAdapter(context, fragment, filteredPlayerStats, themeMode);
            playerStatsAdapter.stats = filteredPlayerStats;
            playerStatsAdapter.notifyDataSetChanged();

            if(recyclerHolder.playerList.getAdapter() != playerStatsAdapter)
            {
                recyclerHolder.playerList.setAdapter(playerStatsAdapter);
            }
        }
        else if(getItemViewType(position) == pointsTableGroupViewType)
        {
            // The group title comes from title; the detail line is hidden for type 1 and shown for
            // any other type.
            PointsTableGroupHolder groupHolder =  (PointsTableGroupHolder) holder;
            groupHolder.groupName.setText(((DynamicModel) items.get(position)).title);

            if(((DynamicModel) items.get(position)).type == 1)
            {
                groupHolder.groupDetail.setVisibility(View.GONE);
            }
            else
            {
                groupHolder.groupDetail.setVisibility(View.VISIBLE);
            }
        }
        else if(getItemViewType(position) == pointsTableHeaderViewType)
        {
            // Shows exactly one of the two header texts, so a recycled header always ends up in
            // the current mode; the flag's value is also written to the debug log.
            PointsTableHeaderHolder tableHeaderHolder =  (PointsTableHeaderHolder) holder;
            Log.debug("isWtc", isWtc+"");
            if(isWtc)
            {
                tableHeaderHolder.defaultHeaderText.setVisibility(View.GONE);
                tableHeaderHolder.wtcHeaderText.setVisibility(View.VISIBLE);
            }
            else
            {
                tableHeaderHolder.defaultHeaderText.setVisibility(View.VISIBLE);
                tableHeaderHolder.wtcHeaderText.setVisibility(View.GONE);
            }
        }
        else if(getItemViewType(position) == pointsTableViewType)
        {
            // Row shade comes from model.type's parity: even gives Pri and odd gives Sec. For
            // example, type 4 is Pri and type 3 is Sec. A type 2 row later replaces this
            // background with a team gradient.
            TypedValue typedValue = new TypedValue();

            PointsTableHolder tableHolder =  (PointsTableHolder) holder;

            if((((DynamicModel) items.get(position)).type % 2) == 0)
            {
                context.getTheme().resolveAttribute(R.attr.rowBackgroundColorPri, typedValue, true);
                final int rowColor = typedValue.data;

                tableHolder.rowLayout.setBackgroundColor(rowColor);
            }
            else
            {
                context.getTheme().resolveAttribute(R.attr.rowBackgroundColorSec, typedValue, true);
                final int rowColor = typedValue.data;

                tableHolder.rowLayout.setBackgroundColor(rowColor);
            }

            // In this mode the row shows footer in netRunRateText and hides the form strip.
            // Otherwise the strip is shown and the run-rate text hidden.
            if(isWtc)
            {
                tableHolder.netRunRateText.setVisibility(View.VISIBLE);
                tableHolder.formLayout.setVisibility(View.GONE);
                try
                {
                    tableHolder.netRunRateText.setText(((DynamicModel) items.get(position)).footer);
                }
                catch (Exception e) { }
            }
            else
            {
                tableHolder.netRunRateText.setVisibility(View.GONE);
                tableHolder.formLayout.setVisibility(View.VISIBLE);
            }

            // Text color and 0.7 alpha are reset on every bind so that a recycled row once
            // highlighted as type 2 does not keep its light text.
            context.getTheme().resolveAttribute(R.attr.popupBackgroundColor, typedValue, true);
            final int popupBackgroundColor = typedValue.data;

            context.getTheme().resolveAttribute(R.attr.secondaryTextColor, typedValue, true);
            final int secondaryTextColor = typedValue.data;

            tableHolder.teamName.setTextColor(secondaryTextColor);
            tableHolder.playedText.setTextColor(secondaryTextColor);
            tableHolder.wonText.setTextColor(secondaryTextColor);
            tableHolder.lostText.setTextColor(secondaryTextColor);
            tableHolder.tiedText.setTextColor(secondaryTextColor);
            tableHolder.pointsText.setTextColor(secondaryTextColor);
            tableHolder.netRunRateText.setTextColor(secondaryTextColor);

            tableHolder.teamName.setAlpha(0.7f);
            tableHolder.playedText.setAlpha(0.7f);
            tableHolder.wonText.setAlpha(0.7f);
            tableHolder.lostText.setAlpha(0.7f);
            tableHolder.tiedText.setAlpha(0.7f);
            tableHolder.pointsText.setAlpha(0.7f);
            tableHolder.netRunRateText.setAlpha(0.7f);

            // A type 2 row gets a RIGHT_LEFT gradient from the team's up color to its down color,
            // looked up by name, with light 0.9-alpha text. In themeMode 0 both colors are blended
            // 70% toward black; for example, #FF0000 becomes #4C0000 (255 × 0.3 = 76.5, truncated
            // to 76).
            if(((DynamicModel) items.get(position)).type == 2)
            {
                try
                {
                    // Color.parseColor throws IllegalArgumentException for an unparsable team
                    // color. The catch below then leaves the parity shade and 0.7 styling in
                    // place, without the gradient.
                    @ColorInt final int color1 = ColorUtils.blendARGB(Color.parseColor(app.getTeamUpColor(((DynamicModel) items.get(position)).name)), Color.parseColor("#000000"), themeMode == 0? 0.7f: 0f);
                    @ColorInt final int color2 = ColorUtils.blendARGB(Color.parseColor(app.getTeamDownColour(((DynamicModel) items.get(position)).name)), Color.parseColor("#000000"), themeMode == 0? 0.7f: 0f);

                    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {color1, color2});
                    gd.setCornerRadius(5f);
                    tableHolder.rowLayout.setBackground(gd);
                    tableHolder.teamName.setTextColor(popupBackgroundColor);
                    tableHolder.playedText.setTextColor(popupBackgroundColor);
                    tableHolder.wonText.setTextColor(popupBackgroundColor);
                    tableHolder.lostText.setTextColor(popupBackgroundColor);
                    tableHolder.tiedText.setTextColor(popupBackgroundColor);
                    tableHolder.pointsText.setTextColor(popupBackgroundColor);
                    tableHolder.netRunRateText.setTextColor(popupBackgroundColor);
                    tableHolder.teamName.setAlpha(0.9f);
                    tableHolder.playedText.setAlpha(0.9f);
                    tableHolder.wonText.setAlpha(0.9f);
                    tableHolder.lostText.setAlpha(0.9f);
                    tableHolder.tiedText.setAlpha(0.9f);
                    tableHolder.pointsText.setAlpha(0.9f);
                    tableHolder.netRunRateText.setAlpha(0.9f);
                }
                catch (IllegalArgumentException e) {}
            }

            // Table cells reuse model fields: location is the team name, date the flag URI, status
            // played, result won, score lost, link tied and code points.
            tableHolder.teamName.setText(((DynamicModel) items.get(position)).location);
            tableHolder.teamFlag.setImageURI(((DynamicModel) items.get(position)).date);
            tableHolder.playedText.setText(((DynamicModel) items.get(position)).status);
            tableHolder.wonText.setText(((DynamicModel) items.get(position)).result);
            tableHolder.lostText.setText(((DynamicModel) items.get(position)).score);
            tableHolder.tiedText.setText(((DynamicModel) items.get(position)).link);
            tableHolder.pointsText.setText(((DynamicModel) items.get(position)).code);

            // The form strip is rebuilt from options even when isWtc keeps it hidden.
            renderForm(tableHolder.formLayout, ((DynamicModel) items.get(position)).options);
        }
        else if(getItemViewType(position) == newsViewType)
        {
            // Builds a new horizontal layout manager and NewsDynamicAdapter over the model's
            // children on every bind, using the item view's own context.
            NewsHolder newsHolder =  (NewsHolder) holder;

            Context mContext = newsHolder.itemView.getContext();
            LinearLayoutManager latestNewsManager = new LinearLayoutManager(mContext , LinearLayoutManager.HORIZONTAL, false);

            NewsDynamicAdapter newsDynamicAdapter = new NewsDynamicAdapter(((DynamicModel) items.get(position)).children, newsHolder.itemView.getContext(), activity, false);

            newsHolder.newsList.setAdapter(newsDynamicAdapter);
            newsHolder.newsList.setLayoutManager(latestNewsManager);
        }
        else if (getItemViewType(position) == bannerAdViewType) {
            // Ad content comes entirely from the model's adModel, passed to
            // InlineBannerAdHolder.bind.
            InlineBannerAdHolder bannerAd = (InlineBannerAdHolder) holder;
            bannerAd.bind(((DynamicModel) items.get(position)).adModel);
        }
    }

    /**
     * Types 2 and 3 share the dynamic_matches layout, and types 11 and 12 share
     * dynamic_matches_tour. Each returned holder class must match the cast in the onBindViewHolder
     * branch for the same type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if(viewType == headingViewType)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.dynamic_series_headline_list, parent, false);
            return new HeadingHolder(v);
        }
        else if(viewType == matchListViewType)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.dynamic_matches, parent, false);
            return new MatchListHolder(v);
        }
        else if(viewType == matchListAltViewType)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.dynamic_matches, parent, false);
            return new MatchListHolder(v);
        }
        else if(viewType == matchListTourViewType)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.dynamic_matches_tour, parent, false);
            return new MatchListTourHolder(v);
        }
        else if(viewType == matchListTourAltViewType)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.dynamic_matches_tour, parent, false);
            return new MatchListTourHolder(v);
        }
        else if(viewType == viewMoreViewType)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.dynamic_series_matches_view_more, parent, false);
            return new ViewMoreHolder(v);
        }
        else if(viewType == seriesStatViewType)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.dynamic_series_stats, parent, false);
            return new SeriesStatHolder(v);
        }
        else if(viewType == playerStatsViewType)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.dynamic_series_player_stats, parent, false);
            return new PlayerStatsRecyclerHolder(v);
        }
        else if(viewType == playerStatsTourViewType)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.dynamic_series_player_stats_tour, parent, false);
            return new PlayerStatsTourRecyclerHolder(v);
        }
        else if(viewType == pointsTableGroupViewType)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.dynamic_series_table_group, parent, false);
            return new PointsTableGroupHolder(v);
        }
        else if(viewType == pointsTableHeaderViewType)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.dynamic_series_table_header, parent, false);
            return new PointsTableHeaderHolder(v);
        }
        else if(viewType == pointsTableViewType)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.dynamic_series_table_data, parent, false);
            return new PointsTableHolder(v);
        }
        else if(viewType == newsViewType)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.dynamic_news, parent, false);
            return new NewsHolder(v);
        }
        else if(viewType == bannerAdViewType)
        {
            View v = LayoutInflater.from(context).inflate(R.layout.native_series_ad, parent, false);
            // The ad root gets full width, wrap-content height, side and top margins from
            // dimension resources, and no bottom margin. These params replace the ones produced by
            // inflating against parent.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.banner_ad_side_margin), context.getResources().getDimensionPixelSize(R.dimen.banner_ad_top_margin), context.getResources().getDimensionPixelSize(R.dimen.banner_ad_side_margin),0);
            v.setLayoutParams(layoutParams);

            return new InlineBannerAdHolder(v);
        }

        // Reached by any type not listed above, such as the base type 0 that getItemViewType
        // returns for a model with no matching flag.
        return null;
    }
}
