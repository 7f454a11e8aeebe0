/*
 * Feeds the home screen's RecyclerView. Row 0 is always a header with a horizontal carousel of
 * live match cards and page dots, and every later row p shows homeItems[p-1]. getItemViewType
 * picks a layout from each entry's position code, onCreateViewHolder inflates the matching holder
 * and onBindViewHolder fills it. News cards can show a match summary, up to three tags and up to
 * three articles; tapping one opens the article through StaticHelper or starts
 * NewLiveMatchActivity. HeaderHolder's constructor sets headerView, headerPager and
 * liveCardAdapter on this adapter, so updateDots works only once the header row has been created.
 */
package one.cricket.app.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.RecyclerViewInViewPager;
import one.cricket.app.SpeedyLinearLayoutManager;
import one.cricket.app.StaticHelper;
import one.cricket.app.ads.InlineBannerAdHolder;
import one.cricket.app.live.NewLiveMatchActivity;
import one.cricket.app.news.NewsData;
import one.cricket.app.news.NewsUpdatedData;
import one.cricket.app.utils.HomeNewsTagGroup;
import one.cricket.app.utils.Log;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * When 0, the active dot is the highlight colour blended 60% toward white. Any other value
     * uses the highlight colour as is.
     */
    private final int dotMode;
    private Context context;
    /**
     * Untyped list whose entries are HomeNewsData or null. Null marks a loading row, and the entry
     * at index i is shown at adapter position i+1. The list is kept by reference, so the caller's
     * changes appear after a notify call.
     */
    private ArrayList homeItems;
    private KeyTournamentAdapter keyTournamentAdapter;
    /**
     * Scratch holder for theme attribute lookups, shared by updateDots and onBindViewHolder. Each
     * resolveAttribute call overwrites it, so read its data right after resolving.
     */
    private TypedValue typedValue;
    /**
     * Last target position chosen by the header carousel's snap helper. It drives which dot is
     * highlighted.
     */
    private int selectedPosition;
    /**
     * Full-card placeholder, used only when the first list entry (adapter position 1) is null.
     */
    private final int typeLoading = 1;
    private final int typeNews = 2;
    private final int typeHeader = 3;
    /**
     * Smaller loading row, used for null entries after the first one.
     */
    private final int typeLoader = 4;
    private final int typeKeyTournaments = 6;
    private final int typeInlineBanner = 7;
    /**
     * Covers any position code other than 1, 3 and 4. It inflates the plain content-loading
     * layout.
     */
    private final int typeDefault = 8;
    private MyApplication application;
    private String highlightColor;
    private Activity activity;
    /**
     * Null until the header row's holder is created. HeaderHolder's constructor assigns it.
     */
    public RecyclerViewInViewPager headerPager;
    public HomeLiveCardAdapter liveCardAdapter;
    /**
     * Shared with HomeLiveCardAdapter. Its size sets how many page dots updateDots draws.
     */
    private ArrayList liveMatches;
    /**
     * Root view of the header row, used by updateDots to find the dot container. Null before
     * HeaderHolder runs.
     */
    View headerView;

    /**
     * Only stores the collaborators and creates the shared TypedValue. No views or holders are
     * built here.
     */
    public HomeAdapter(final Context context, final ArrayList homeItems, final KeyTournamentAdapter keyTournamentAdapter, final MyApplication application,
                       final String highlightColor, final Activity activity, final ArrayList liveMatches,
                       int dotMode) {
        this.context = context;
        this.homeItems = homeItems;
        this.keyTournamentAdapter = keyTournamentAdapter;
        this.application = application;
        this.highlightColor = highlightColor;
        this.activity = activity;
        this.liveMatches = liveMatches;
        this.dotMode = dotMode;
        typedValue = new TypedValue();
    }

    /**
     * Runs only when the match has a non-empty key. It starts the live match screen with team,
     * series, format and status extras drawn from the match data and the application's lookups.
     */
    private void openLiveMatch(HomeNewsData data, View view){

        if(!data.matchData.key.equalsIgnoreCase("")){

            // startTime is re-emitted as "yyyy-MM-dd HH:mm:ss". If parsing fails, the exception is
            // swallowed and the raw server string is passed on unchanged.
            String serverDate = data.matchData.startTime;
            String serverPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            DateFormat defaultFormat = new SimpleDateFormat(serverPattern, Locale.ENGLISH);
            DateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                serverDate = outFormat.format(defaultFormat.parse(serverDate));
            } catch (ParseException ignored) {

            }
            // formatTypeId and the mapped match type must be numeric strings; otherwise
            // Integer.parseInt throws and no activity starts. FLAG_ACTIVITY_SINGLE_TOP reuses an
            // instance already at the top of the task instead of stacking a new one.
            context.startActivity(new Intent(context, NewLiveMatchActivity.class)
                    .putExtra("key", data.getMatchData().key)
                    .putExtra("id", data.getSeriesName())
                    .putExtra("type", Integer.parseInt(StaticHelper.getMatchTypeFromFormat(data.getMatchData().formatTypeId)))
                    .putExtra("format_type_id", Integer.parseInt(data.getMatchData().formatTypeId))
                    .putExtra("team1", application.getTeamShortName(data.matchData.team1Key))
                    .putExtra("team2", application.getTeamShortName(data.matchData.team2Key))
                    .putExtra("flag1",application.getTeamImageUrl(data.matchData.team1Key))
                    .putExtra("flag2",application.getTeamImageUrl(data.matchData.team2Key))
                    .putExtra("t1f",data.matchData.team1Key)
                    .putExtra("t2f",data.matchData.team2Key)
                    .putExtra("status",data.matchData.status)
                    .putExtra("matchDay","")
                    .putExtra("time",serverDate==null?"":serverDate)
                    .putExtra("seriesName",application.getSeriesName(data.matchData.seriesKey))
                    .putExtra("sf",data.matchData.seriesKey)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    /**
     * Copies article index 2 into a NewsData, then opens it by link, source and title. The list
     * must hold at least three items, or get(2) throws. The third layout is only made visible when
     * that holds.
     */
    private void openThirdArticle(ArrayList<NewsArticleData> articleList, View view){
        NewsUpdatedData data = new NewsUpdatedData();
        NewsData thirdNewsData = new NewsData();
        try {
            // A non-numeric timestamp leaves the NewsData timestamp unset and the article still
            // opens.
            thirdNewsData.setTimestamp(Long.parseLong(articleList.get(2).timestamp));
        } catch (NumberFormatException ignored) {
        }
        thirdNewsData.setImageUrl(articleList.get(2).imageUrl);
        thirdNewsData.setSlug(articleList.get(2).slug);
        thirdNewsData.setSummary(articleList.get(2).summary);
        thirdNewsData.setId(articleList.get(2).id);
        thirdNewsData.setTitle(articleList.get(2).title);
        thirdNewsData.setDescription(articleList.get(2).description);
        thirdNewsData.setSource(articleList.get(2).source);
        thirdNewsData.setLink(articleList.get(2).getLink());
        thirdNewsData.setTags(articleList.get(2).getTags());
        data.setNews(thirdNewsData);

        StaticHelper.openNewsArticle(((AppCompatActivity) activity).getSupportFragmentManager(), data.getNews().getLink(),data.getNews().getSource(),data.getNews().getTitle());

    }

    /**
     * Same copy-and-open flow as the third article, for index 1. It needs at least two items,
     * which the bind step ensures before showing the second layout.
     */
    private void openSecondArticle(ArrayList<NewsArticleData> newsArticleData, View view){
        NewsUpdatedData data = new NewsUpdatedData();
        NewsData secondNewsData = new NewsData();
        try {
            secondNewsData.setTimestamp(Long.parseLong(newsArticleData.get(1).timestamp));
        } catch (NumberFormatException ignored) {
        }
        secondNewsData.setImageUrl(newsArticleData.get(1).imageUrl);
        secondNewsData.setSlug(newsArticleData.get(1).slug);
        secondNewsData.setSummary(newsArticleData.get(1).summary);
        secondNewsData.setId(newsArticleData.get(1).id);
        secondNewsData.setTitle(newsArticleData.get(1).title);
        secondNewsData.setDescription(newsArticleData.get(1).description);
        secondNewsData.setSource(newsArticleData.get(1).source);
        secondNewsData.setLink(newsArticleData.get(1).getLink());
        secondNewsData.setTags(newsArticleData.get(1).getTags());
        data.setNews(secondNewsData);

        StaticHelper.openNewsArticle(((AppCompatActivity) activity).getSupportFragmentManager(), data.getNews().getLink(),data.getNews().getSource(),data.getNews().getTitle());

    }

    /**
     * The emptiness check makes a tap on the lead layout do nothing when the card has no articles.
     */
    private void openFirstArticle(ArrayList<NewsArticleData> newsArticleData, View view){

       if(!newsArticleData.isEmpty()){
           NewsUpdatedData data = new NewsUpdatedData();
           NewsData topNewsData = new NewsData();
           topNewsData.setId(newsArticleData.get(0).id);
           topNewsData.setTitle(newsArticleData.get(0).title);
           topNewsData.setDescription(newsArticleData.get(0).description);
           topNewsData.setTags(newsArticleData.get(0).getTags());
           topNewsData.setImageUrl(newsArticleData.get(0).imageUrl);
           try {
               topNewsData.setTimestamp(Long.parseLong(newsArticleData.get(0).timestamp));
           } catch (NumberFormatException ignored) {

           }
           topNewsData.setLink(newsArticleData.get(0).getLink());
           topNewsData.setSource(newsArticleData.get(0).source);
           topNewsData.setSummary(newsArticleData.get(0).summary);
           topNewsData.setSlug(newsArticleData.get(0).slug);
           data.setNews(topNewsData);

           // Of the copied fields, only link, source and title are passed to the opener, and
           // activity must be an AppCompatActivity for the cast.
           StaticHelper.openNewsArticle(((AppCompatActivity) activity).getSupportFragmentManager(), data.getNews().getLink(),data.getNews().getSource(),data.getNews().getTitle());

       }
    }

    /**
     * Maps each view type code to a layout and holder. Unknown codes and typeDefault fall through
     * to a LoaderHolder over the content-loading layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View holder;
        if (viewType == typeHeader) {
            holder = LayoutInflater.from(this.context).inflate(R.layout.home_item_header,
                    parent, false);
            return new HeaderHolder(holder);
        }else if (viewType == typeNews) {
           holder = LayoutInflater.from(this.context).inflate(R.layout.home_news_card,
                    parent, false);

            return new NewsCardHolder(holder);
        } else if (viewType == typeLoading) {
            holder = LayoutInflater.from(this.context).inflate(R.layout.fragment_fixture_loading,
                    parent, false);

            return new LoadingCardHolder(holder);
        } else if (viewType == typeKeyTournaments) {
            holder = LayoutInflater.from(this.context).inflate(R.layout.home_item_key_tournaments,parent,false);
            return new KeyTournamentsHolder(holder);
        } else if (viewType == typeInlineBanner) {

            // Inflated without attaching to the parent, so it has no RecyclerView layout params
            // yet; the next lines supply them.
            holder = LayoutInflater.from(this.context).inflate(R.layout.adapter_home_inline_banner,
                    parent, false);

            // RecyclerView.LayoutParams is used because RecyclerView requires its own params type
            // on item views. The margins are small on the sides and standard above and below.
            ViewGroup.MarginLayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.small_margin),
                    context.getResources().getDimensionPixelSize(R.dimen.standard_margin),
                    context.getResources().getDimensionPixelSize(R.dimen.small_margin),
                    context.getResources().getDimensionPixelSize(R.dimen.standard_margin));

            holder.setLayoutParams(layoutParams);

           return new InlineBannerAdHolder(holder);

        } else if(viewType == typeLoader){

            holder = LayoutInflater.from(this.context).inflate(R.layout.recyclerview_loading_layout,
                    parent, false);

            return new LoaderHolder(holder);

        } else {
            holder = LayoutInflater.from(this.context).inflate(R.layout.content_loading,
                    parent, false);
            return new LoaderHolder(holder);
        }
    }

    @Override
    public int getItemCount() {
       // The extra row is the header. With an empty homeItems, only the header is shown.
       return homeItems.size()+1;
    }

    /**
     * Position 0 is always the header. For p > 0, homeItems[p-1] decides the type: null becomes a
     * loading row, and position code 1 maps to news, 3 to key tournaments, 4 to an inline banner
     * and anything else to default. For example, [news, null] gives header, news, loader. Non-null
     * entries must be HomeNewsData, or the cast throws.
     */
    @Override
    public int getItemViewType(int position) {
        if(position==0){
            return typeHeader;
        }else if(position == 1){
            // Only here does a null entry map to the full-card placeholder rather than the smaller
            // loader.
            if (homeItems.get(0) == null) {
                return typeLoading;
            } else if( ((HomeNewsData)homeItems.get(0)).getPosition()==1) {
                return typeNews;
            } else if(((HomeNewsData)homeItems.get(0)).getPosition()==4){
                return typeInlineBanner;
            } else if(((HomeNewsData)homeItems.get(0)).getPosition() == 3){
                return typeKeyTournaments;
            }else{
                return typeDefault;
            }
        }else{
            if (homeItems.get(position-1) == null) {
                return typeLoader;
            }else if(((HomeNewsData)homeItems.get(position-1)).getPosition()==1){
                return typeNews;
            }else if(((HomeNewsData)homeItems.get(position-1)).getPosition()==4){
                return typeInlineBanner;
            }else if(((HomeNewsData)homeItems.get(position-1)).getPosition() == 3){
                return typeKeyTournaments;
            }else{
                return typeDefault;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The base adapter returns RecyclerView.NO_ID, so rows carry no stable IDs.
        return super.getItemId(position);
    }

    /**
     * Rebuilds the whole dot row each time. It adds one dot per live match tinted with the theme's
     * dot_color, then recolours the dot at position with the highlight colour. Example: with
     * dotMode 0, blendARGB at 0.6 gives 40% highlight and 60% white. position must be below
     * liveMatches.size(), and highlightColor must be a colour string Color.parseColor accepts.
     */
    public void updateDots(int position){
        int dotsCount = liveMatches.size();
        ImageView[] dots = new ImageView[dotsCount];

        LinearLayout headerLayout = headerView.findViewById(R.id.sliderDots);
        // Clearing first keeps repeated calls from appending duplicate dots.
        headerLayout.removeAllViews();

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(activity);
            dots[i].setPadding(0, 0, 10, 0);
            dots[i].setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.radio_inactive));
            // Resolves the same attribute on every pass. The colour is read from the shared
            // TypedValue right away, before anything else overwrites it.
            this.context.getTheme().resolveAttribute(R.attr.dot_color, this.typedValue, true);
            int color = this.typedValue.data;
            dots[i].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            ((LinearLayout) headerView.findViewById(R.id.sliderDots)).addView(dots[i]);
        }
        // Skips highlighting when there are no live matches, since dots[position] would not exist.
        if (dotsCount > 0) {
            dots[position].setColorFilter(ColorUtils.blendARGB(Color.parseColor(highlightColor), Color.parseColor("#ffffff"),
                    this.dotMode == 0 ? 0.6f : 0.0f), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Returns the carousel target last chosen by the snap helper, or 0 if no fling has happened
     * yet.
     */
    public int getSelectedPosition(){
       return selectedPosition;
    }

    /**
     * Header rows are not bound here; the header is set up once in HeaderHolder's constructor. For
     * news and ad rows, the item is homeItems[position-1], matching the shift in getItemViewType.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HomeAdapter.LoadingCardHolder) {

        } else if (holder instanceof HomeAdapter.KeyTournamentsHolder) {
            // Each bind gives the nested list a fresh layout manager and reattaches the single
            // shared keyTournamentAdapter. Every key-tournament row therefore shows the same data.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
            ((KeyTournamentsHolder)holder).getTournamentList().setLayoutManager(layoutManager);
            ((KeyTournamentsHolder)holder).getTournamentList().setAdapter(this.keyTournamentAdapter);
            // Forces the shared adapter to redraw with whatever data it currently holds.
            this.keyTournamentAdapter.notifyDataSetChanged();

        }  else if(holder instanceof NewsCardHolder){

            // The card's title text comes from the item's date field.
            HomeNewsData data = (HomeNewsData)homeItems.get(position-1);
            ((NewsCardHolder) holder).titleView.setText(data.date);
            List<String> tags = new ArrayList<>();

            // Extract names and populate the tags array
            for (int i=0;i<data.extras.size();i++){
                // Each extra is a prefixed key. The first character picks the lookup: t is a team
                // short name, s a series short name, p a player, v a venue. Entries starting with
                // g_ are skipped, and anything else is shown with its first two characters
                // dropped, so "x_foo" becomes "foo". A lookup that returns "NA" adds no tag.
                String val = (String) data.extras.get(i);
                // An empty extra string makes substring throw here, which escapes
                // onBindViewHolder.
                String firstChar = val.substring(0, 1);
                if (firstChar.equals("t")) {
                    // replace removes every "t_" in the string, not just the prefix, before the
                    // lookup.
                    String teamName = application.getTeamShortName(val.replace("t_", ""));
                    if(!teamName.equals("NA")){
                        tags.add(teamName);
                    }
                } else if (firstChar.equals("s")) {
                    // Falls back to the full series name when the short name is empty or "NA". The
                    // tag is still dropped if the full name is also "NA".
                    String seriesName = application.getSeriesShortName(val.replace("s_", ""));
                    if (seriesName.isEmpty() || seriesName.equals("NA")) {
                        seriesName = application.getSeriesName(val.replace("s_", ""));
                    }
                    if(!seriesName.equals("NA")){
                        tags.add(seriesName);
                    }

                } else if (firstChar.equals("p")) {
                    // Two-word names become an initial plus the rest: "Aaa Bbb Ccc" splits into
                    // "Aaa" and "Bbb Ccc" and shows as "A Bbb Ccc". A one-word name is shown
                    // whole.
                    String firstName = application.getPlayerName(val.replace("p_", ""));
                    String[] spliltAt = firstName.split(" ",2);
                    String result = spliltAt[0];
                    String right = "";
                    if(spliltAt.length==2){
                        right = spliltAt[1];
                    }

                    // An empty player name splits to a single empty string, and substring(0, 1)
                    // then throws.
                    String initial = result.substring(0, 1);
                    String finalName = "";
                    if(spliltAt.length==1){
                        finalName = spliltAt[0];
                    }else{
                        finalName = initial + " "  +right;
                    }

                    // Only a one-word "NA" can match here, because any two-part name has a space
                    // in it.
                    if(!finalName.equals("NA")){
                        if(spliltAt.length==1){
                            tags.add(spliltAt[0]);
                        }else{
                            tags.add(initial+" "+right);
                        }
                    }

                } else if (firstChar.equals("v")) {
                    String venueName = application.getVenueName(val.replace("v_", ""));

                    if(!venueName.equals("NA")){
                        tags.add(venueName);
                    }

                } else if (val.startsWith("g_")) {

                }else{
                    String extra = val.substring(2);
                    tags.add(extra);
                }
            }

            // Set tags
            if(tags.size()<=3){
                ((NewsCardHolder) holder).getTagGroup().setTags(tags);
            }else{
               // With more than three tags, only the first three are kept, in extraction order.
               // The rest are not shown.
               List<String> tagList = new ArrayList<>();
               for(int i=0;i<3;i++){
                   tagList.add(tags.get(i));
               }
                ((NewsCardHolder) holder).getTagGroup().setTags(tagList);
            }


            // The match summary shows only for type "1" items that carry matchData. The row at
            // adapter position 1 never shows it; it hides the card like any other item.
            if (data.type.equals("1") && data.matchData != null && position!=1){
                ((NewsCardHolder) holder).resultView.setVisibility(View.GONE);
                ((NewsCardHolder) holder).timeView.setVisibility(View.GONE);
                ((NewsCardHolder) holder).cardLayout.setVisibility(View.VISIBLE);
                ((NewsCardHolder) holder).matchInfoView.setVisibility(View.VISIBLE);

                ((NewsCardHolder) holder).flag1View.setImageURI(application.getTeamImageUrl(data.matchData.team1Key));
                ((NewsCardHolder) holder).flag2View.setImageURI(application.getTeamImageUrl(data.matchData.team2Key));

                ((NewsCardHolder) holder).matchInfoView.setText(application.getSeriesName(data.matchData.seriesKey) + " " + StaticHelper.formatMatchNumber(data.matchData.matchNumber) + " " + StaticHelper.getFormatLabel(data.matchData.formatTypeId));

                // Statuses "0" and "1" hide scores and overs and show full team names instead.
                // Every other status shows short names with runs-wickets and overs.
                if (!data.matchData.status.equals("0") && !data.matchData.status.equals("1")) {
                    ((NewsCardHolder) holder).team1NameView.setVisibility(View.VISIBLE);
                    ((NewsCardHolder) holder).team2NameView.setVisibility(View.VISIBLE);
                    ((NewsCardHolder) holder).team1ScoreView.setVisibility(View.VISIBLE);
                    ((NewsCardHolder) holder).team2ScoreView.setVisibility(View.VISIBLE);
                    ((NewsCardHolder) holder).team1OversView.setVisibility(View.VISIBLE);
                    ((NewsCardHolder) holder).team2OversView.setVisibility(View.VISIBLE);
                    ((NewsCardHolder) holder).matchStatusView.setVisibility(View.VISIBLE);
                    ((NewsCardHolder) holder).team1ResultView.setVisibility(View.GONE);
                    ((NewsCardHolder) holder).team2ResultView.setVisibility(View.GONE);

                    ((NewsCardHolder) holder).team1NameView.setText(application.getTeamShortName(data.matchData.team1Key));
                    ((NewsCardHolder) holder).team1ScoreView.setText(data.matchData.team1Runs + "-" + data.matchData.team1Wickets);
                    // Overs come from a ball count, so 45 balls gives 45/6 = 7 and 45%6 = 3, shown
                    // as "7.3". The ball fields must be numeric strings, or parseInt throws out of
                    // the bind.
                    String team_1_overs = (Integer.parseInt(data.matchData.team1Balls) / 6) + "." + (Integer.parseInt(data.matchData.team1Balls) % 6);
                    ((NewsCardHolder) holder).team1OversView.setText(team_1_overs);

                    ((NewsCardHolder) holder).team2NameView.setText(application.getTeamShortName(data.matchData.team2Key));
                    ((NewsCardHolder) holder).team2ScoreView.setText(data.matchData.team2Runs + "-" + data.matchData.team2Wickets);
                    String team_2_overs = (Integer.parseInt(data.matchData.team2Balls) / 6) + "." + (Integer.parseInt(data.matchData.team2Balls) % 6);
                    ((NewsCardHolder) holder).team2OversView.setText(team_2_overs);

                    ((NewsCardHolder) holder).matchStatusView.setText(data.matchData.statusText);
                    // A blank status text hides the status line that was just made visible.
                    if(data.matchData.statusText.isEmpty()){
                        ((NewsCardHolder) holder).matchStatusView.setVisibility(View.GONE);
                    }
                } else {
                    ((NewsCardHolder) holder).team1NameView.setVisibility(View.GONE);
                    ((NewsCardHolder) holder).team2NameView.setVisibility(View.GONE);
                    ((NewsCardHolder) holder).team1ScoreView.setVisibility(View.GONE);
                    ((NewsCardHolder) holder).team2ScoreView.setVisibility(View.GONE);
                    ((NewsCardHolder) holder).team1OversView.setVisibility(View.GONE);
                    ((NewsCardHolder) holder).team2OversView.setVisibility(View.GONE);
                    ((NewsCardHolder) holder).matchStatusView.setVisibility(View.GONE);
                    ((NewsCardHolder) holder).team1ResultView.setVisibility(View.VISIBLE);
                    ((NewsCardHolder) holder).team2ResultView.setVisibility(View.VISIBLE);

                    ((NewsCardHolder) holder).team1ResultView.setText(application.getTeamName(data.matchData.team1Key));
                    ((NewsCardHolder) holder).team2ResultView.setText(application.getTeamName(data.matchData.team2Key));
                }
                // Status "0" is handled as not started. The start time is parsed as UTC and, if it
                // is still ahead, shown in local time as "hh:mm a" with the date as "dd MMM" in
                // the result view.
                if (data.matchData.status.equals("0")) {
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Calendar matchCal = Calendar.getInstance();
                        matchCal.setTime(dateFormat.parse(data.matchData.startTime));
                        Calendar nextCal = Calendar.getInstance();
                        // A positive difference means the start is still in the future. If it is
                        // zero or negative, the status text is just cleared.
                        long diff = matchCal.getTimeInMillis() - nextCal.getTimeInMillis();
                        if (diff > 0) {
                            DateFormat timeFormat = new SimpleDateFormat("hh:mm a");
                            DateFormat dateFormat2 = new SimpleDateFormat("dd MMM");
                            String timeString = "";
                            String dateString= "";
                            try {
                                // The day format is left at its default, which is already the
                                // device zone, so both strings describe the same local moment.
                                timeFormat.setTimeZone(TimeZone.getDefault());
                                Date currentDate = new Date(matchCal.getTimeInMillis());
                                timeString = timeFormat.format(currentDate);
                                dateString = dateFormat2.format(currentDate);
                            } catch (Exception e) {
                                Log.error("fixDateMatchDateError", "" + e.getMessage());
                                e.printStackTrace();
                            }
                            ((NewsCardHolder) holder).timeView.setText(timeString);
                            ((NewsCardHolder) holder).timeView.setVisibility(View.VISIBLE);
                            // Tints the date text with the theme's dot_text_color. The shared
                            // TypedValue is read right after resolving.
                            this.context.getTheme().resolveAttribute(R.attr.dot_text_color, this.typedValue, true);
                            int color = this.typedValue.data;
                            ((NewsCardHolder) holder).resultView.setTextColor(color);
                            ((NewsCardHolder) holder).resultView.setText(dateString);
                            ((NewsCardHolder) holder).resultView.setVisibility(View.VISIBLE);
                        } else {
                            ((NewsCardHolder) holder).matchStatusView.setText("");
                        }
                    } catch (Exception e2) {
                        // Any parse failure is swallowed, so the time and date views keep whatever
                        // they showed before.
                        e2.printStackTrace();
                    }
                } else if (data.matchData.status.equals("2")) {
                    ((NewsCardHolder) holder).timeView.setVisibility(View.GONE);
                    ((NewsCardHolder) holder).resultView.setVisibility(View.VISIBLE);
                    // Status "2" shows the winner's short name with " Won". It stays hidden when
                    // the winner matches neither team or the name lookup returns empty, "null" or
                    // "na".
                    String winnerName = "";
                    if (data.matchData.winnerKey.equals(data.matchData.team1Key)) {
                        winnerName = application.getTeamShortName(data.matchData.team1Key);
                    } else if (data.matchData.winnerKey.equals(data.matchData.team2Key)) {
                        winnerName = application.getTeamShortName(data.matchData.team2Key);
                    } else {
                        ((NewsCardHolder) holder).resultView.setVisibility(View.GONE);
                    }
                    if (winnerName.isEmpty() || winnerName.equals("null") || winnerName.equalsIgnoreCase("na")) {
                        ((NewsCardHolder) holder).resultView.setVisibility(View.GONE);
                    } else {
                        ((NewsCardHolder) holder).resultView.setText(winnerName + " Won");
                    }
                }
                ((NewsCardHolder) holder).cardLayout.setOnClickListener(view -> openLiveMatch(data,view));

            }else{
                ((NewsCardHolder) holder).cardLayout.setVisibility(View.GONE);
                ((NewsCardHolder) holder).matchInfoView.setVisibility(View.GONE);
            }
            // Up to three articles from this list are shown. The list itself must not be null,
            // because isEmpty is called on it directly.
            ArrayList<NewsArticleData> newsArticleData = data.items;

            if(!newsArticleData.isEmpty()){
                ((NewsCardHolder) holder).leadImageView.setImageURI(newsArticleData.get(0).imageUrl);
                ((NewsCardHolder) holder).leadHeadlineView.setText(newsArticleData.get(0).title);
                // Timestamps are epoch milliseconds turned into relative text such as "5 minutes
                // ago". A bad value leaves the previous text in place.
                try {
                    long millis = Long.parseLong(newsArticleData.get(0).timestamp);
                    ((NewsCardHolder) holder).leadTimeView.setText(DateUtils.getRelativeTimeSpanString(millis));
                }catch (Exception e){

                }
            }
            // The article count sets the layouts shown: 0 or 1 hides both extra layouts, 2 shows
            // only the second, and 3 or more shows both.
            try{
                if(newsArticleData.size()<=1){
                    ((NewsCardHolder) holder).secondArticleLayout.setVisibility(View.GONE);
                    ((NewsCardHolder) holder).thirdArticleLayout.setVisibility(View.GONE);
                }else if(newsArticleData.size()==2){
                    ((NewsCardHolder) holder).secondArticleLayout.setVisibility(View.VISIBLE);
                    ((NewsCardHolder) holder).thirdArticleLayout.setVisibility(View.GONE);

                    ((NewsCardHolder) holder).secondHeadlineView.setText(newsArticleData.get(1).title);

                    try {
                        long millis = Long.parseLong(newsArticleData.get(1).timestamp);
                        ((NewsCardHolder) holder).secondTimeView.setText(DateUtils.getRelativeTimeSpanString(millis));
                    }catch (Exception e){

                    }


                }else{
                    ((NewsCardHolder) holder).secondArticleLayout.setVisibility(View.VISIBLE);
                    ((NewsCardHolder) holder).thirdArticleLayout.setVisibility(View.VISIBLE);

                    ((NewsCardHolder) holder).secondHeadlineView.setText(newsArticleData.get(1).title);
                    ((NewsCardHolder) holder).thirdHeadlineView.setText(newsArticleData.get(2).title);

                    // One try covers both timestamps, so a bad second timestamp also skips setting
                    // the third.
                    try {
                        long secondMillis = Long.parseLong(newsArticleData.get(1).timestamp);
                        ((NewsCardHolder) holder).secondTimeView.setText(DateUtils.getRelativeTimeSpanString(secondMillis));

                        long thirdMillis = Long.parseLong(newsArticleData.get(2).timestamp);
                        ((NewsCardHolder) holder).thirdTimeView.setText(DateUtils.getRelativeTimeSpanString(thirdMillis));
                    }catch (Exception e){

                    }
                }
            }catch (Exception e){
                // Only logs the error; the lead article and any layouts already set stay as they
                // are.
                e.printStackTrace();
            }

            ((NewsCardHolder) holder).firstArticleLayout.setOnClickListener(view -> openFirstArticle(newsArticleData,view));

            ((NewsCardHolder) holder).secondArticleLayout.setOnClickListener(view -> openSecondArticle(newsArticleData,view));

            ((NewsCardHolder) holder).thirdArticleLayout.setOnClickListener(view -> openThirdArticle(newsArticleData,view));


        }else if(holder instanceof InlineBannerAdHolder){
            ((InlineBannerAdHolder) holder).bind(((HomeNewsData)homeItems.get(position-1)).getAd());
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any animation still running on the row as it leaves the window, so it does not
        // carry over when the view is recycled.
        holder.itemView.clearAnimation();
    }

    /**
     * Static placeholder card with nothing to bind.
     */
    public class LoadingCardHolder extends RecyclerView.ViewHolder {
        public LoadingCardHolder(View view) {
            super(view);
        }
    }

    /**
     * Building this holder also sets headerView, headerPager and liveCardAdapter on the adapter
     * and draws the first dots. A second header holder would replace those shared fields.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder{

        public HeaderHolder(View view){
            super(view);
            headerView = view;
            headerPager = view.findViewById(R.id.recyclerview);
            // Horizontal and not reversed, so carousel positions grow from left to right.
            SpeedyLinearLayoutManager layoutManager = new SpeedyLinearLayoutManager(context, RecyclerView.HORIZONTAL, false);

            headerPager.setLayoutManager(layoutManager);
            liveCardAdapter = new HomeLiveCardAdapter(context,liveMatches,activity);

            headerPager.setAdapter(liveCardAdapter);
            // Replaces the default fling target. A fling faster than 400 to the right snaps to the
            // last visible card. Slower flings and any leftward fling snap to the first visible
            // card, so -800 lands on the first visible card. The chosen target also becomes
            // selectedPosition and moves the highlighted dot.
            LinearSnapHelper snapHelper = new LinearSnapHelper() {
                @Override
                public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                    // Returning NO_POSITION tells the snap helper not to handle the fling, so
                    // RecyclerView flings normally and snaps later.
                    if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
                        return RecyclerView.NO_POSITION;
                    }

                    final View currentView = findSnapView(layoutManager);

                    if (currentView == null) {
                        return RecyclerView.NO_POSITION;
                    }

                    // Assumes the layout manager is a LinearLayoutManager; the cast throws
                    // otherwise.
                    LinearLayoutManager myLayoutManager = (LinearLayoutManager) layoutManager;
                    int firstVisiblePosition = myLayoutManager.findFirstVisibleItemPosition();
                    int lastVisiblePosition = myLayoutManager.findLastVisibleItemPosition();

                    int currentPosition = layoutManager.getPosition(currentView);
                    int targetPosition = firstVisiblePosition;
                    if (velocityX > 400) {
                        targetPosition = lastVisiblePosition;
                    } else if (velocityX >= 400) {
                        targetPosition = currentPosition;
                    }
                    // An empty carousel has no visible positions, so the dots are left unchanged.
                    if (targetPosition == RecyclerView.NO_POSITION) return RecyclerView.NO_POSITION;
                    selectedPosition = targetPosition;
                    updateDots(selectedPosition);

                    return targetPosition;
                }
            };
            snapHelper.attachToRecyclerView(headerPager);
            // Draws the initial dots with the first card selected. It relies on headerView being
            // assigned at the start of this constructor.
            updateDots(0);
        }

    }

    /**
     * Shared by the loader and default view types; it binds nothing.
     */
    public class LoaderHolder extends RecyclerView.ViewHolder{
        public LoaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the news card's child views once, so each bind only sets content and visibility.
     */
    static class NewsCardHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ConstraintLayout cardLayout;
        SimpleDraweeView flag1View;
        SimpleDraweeView flag2View;
        TextView team1NameView;
        TextView team2NameView;
        TextView team1ResultView;
        TextView team2ResultView;
        TextView team1ScoreView;
        TextView team2ScoreView;
        TextView team1OversView;
        TextView team2OversView;
        TextView matchStatusView;
        TextView matchInfoView;
        RelativeLayout firstArticleLayout;
        SimpleDraweeView leadImageView;
        TextView leadHeadlineView;
        private HomeNewsTagGroup tagGroup;
        TextView leadTimeView;
        LinearLayout secondArticleLayout;
        LinearLayout thirdArticleLayout;
        TextView secondHeadlineView;
        TextView thirdHeadlineView;
        TextView secondTimeView;
        TextView thirdTimeView;
        AppCompatTextView resultView;
        AppCompatTextView timeView;

        public NewsCardHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.titleView);
            cardLayout = view.findViewById(R.id.cardLayout);
            flag1View = view.findViewById(R.id.flag1);
            flag2View = view.findViewById(R.id.flag2);
            team1NameView = view.findViewById(R.id.team1view);
            team2NameView = view.findViewById(R.id.team2view);
            team1ResultView = view.findViewById(R.id.team1ResultView);
            team2ResultView = view.findViewById(R.id.team2ResultView);
            team1ScoreView = view.findViewById(R.id.Team1ScoreView);
            team2ScoreView = view.findViewById(R.id.Team2ScoreView);
            team1OversView = view.findViewById(R.id.Team1OverView);
            team2OversView = view.findViewById(R.id.Team2OverView);
            matchStatusView = view.findViewById(R.id.matchStatusView);
            matchInfoView = view.findViewById(R.id.matchInfoView);
            firstArticleLayout = view.findViewById(R.id.firstArticleLayout);
            leadImageView = view.findViewById(R.id.leadImageView);
            leadHeadlineView = view.findViewById(R.id.leadHeadlineView);
            tagGroup = view.findViewById(R.id.tagGroup);
            leadTimeView = view.findViewById(R.id.leadTimeView);
            secondArticleLayout = view.findViewById(R.id.secondArticleView);
            thirdArticleLayout = view.findViewById(R.id.thirdArticleView);
            secondHeadlineView = view.findViewById(R.id.secondHeadlineView);
            thirdHeadlineView = view.findViewById(R.id.thirdHeadlineView);
            secondTimeView = view.findViewById(R.id.secondTimeView);
            thirdTimeView = view.findViewById(R.id.thirdTimeView);
            // The shared layout also contains a shimmer block and a fixture card, and this holder
            // always hides both.
            View item = view.findViewById(R.id.itemShimmer);
            item.setVisibility(View.GONE);
            View fixtureCard = view.findViewById(R.id.fixtureCard);
            fixtureCard.setVisibility(View.GONE);

            resultView = view.findViewById(R.id.resultView);
            timeView = view.findViewById(R.id.timeView);

            // Starts the time and result labels empty until a bind fills them for an upcoming or
            // finished match.
            timeView.setText("");
            resultView.setText("");
        }

        private HomeNewsTagGroup getTagGroup() {
            return tagGroup;
        }
    }

    private class NewsUnifiedAdHolder extends RecyclerView.ViewHolder {

        protected NewsUnifiedAdHolder() {
            super(null);
        }
    }

    /**
     * Holds the nested tournament list. Its layout manager and adapter are attached in
     * onBindViewHolder, not here.
     */
    class KeyTournamentsHolder extends RecyclerView.ViewHolder{

        private RecyclerView tournamentList;

        public KeyTournamentsHolder(View view) {
            super(view);
            tournamentList = view.findViewById(R.id.keyTournamentsList);
        }

        public RecyclerView getTournamentList(){
            return tournamentList;
        }
    }

}
