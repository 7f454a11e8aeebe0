/*
 * Fills the single row of a player profile screen: biography, personal details, social links and a
 * tabbed pager of stats per title. The adapter reads player data, loading flags and fetch methods
 * straight from the owning PlayerProfileActivity rather than keeping its own copy, so each bind
 * shows the activity's current state. While the biography is null it shows shimmer placeholders;
 * once it is set, the row fills its text views, shortens a long bio behind a clickable "continue
 * reading" link that opens a full-text screen, and wires up the Twitter and Instagram links. The
 * view holder builds the stats ViewPager and TabLayout once; selecting a page writes the chosen
 * title back into the activity and asks it to fetch any batting or bowling stats that statsByTitle
 * lacks.
 */
package one.cricket.app.player;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.utils.Log;

/**
 * Once biography is non-null, binding calls methods on fullName, birthDate, role, battingStyle,
 * twitter and instagram without null checks, so the activity must fill all of them by then.
 */
class PlayerInfoDataAdapter extends RecyclerView.Adapter<PlayerInfoDataAdapter.MyViewHolder> {

    /**
     * These are static, so every instance shares one pair, and constructing another adapter
     * replaces them for all. Both must be strings that Color.parseColor accepts, or tinting and
     * holder creation throw.
     */
    static String upColor, downColor;
    /**
     * Updated by the page listener whenever the user selects a stats tab.
     */
    int selectedTab;
    /**
     * The pager page to restore on the next bind; the page listener keeps it in step with the
     * user's choice.
     */
    public int currentPage;
    int viewType;
    /**
     * Passed unchanged to the pager adapter's setData.
     */
    public int initialPosition;
    /**
     * Maps a TitleMap key to a PlayerProfileStatsData; a missing entry, or a missing batting or
     * bowling part, makes page selection trigger a fetch.
     */
    public HashMap statsByTitle;
    /**
     * Holds TitleMap entries in tab order, so a pager position indexes straight into this list.
     */
    public ArrayList titles;
    /**
     * The source of every value the row shows; the holder reaches it through getActivity.
     */
    private PlayerProfileActivity activity;

    public PlayerInfoDataAdapter(PlayerProfileActivity activity, String upColor, String downColor, int selectedTab, int viewType, int initialPosition
            , int currentPage, ArrayList titles, HashMap statsByTitle) {
        this.activity = activity;
        PlayerInfoDataAdapter.upColor = upColor;
        PlayerInfoDataAdapter.downColor = downColor;
        this.currentPage = currentPage;
        this.initialPosition = initialPosition;
        this.titles = titles;
        this.statsByTitle = statsByTitle;
        this.selectedTab = selectedTab;
        this.viewType = viewType;

    }

    //Returns the text with a clickable span on the target text
    static SpannableStringBuilder buildClickableText(Spanned spanned,
                                                     final String target, final String text, int color, PlayerProfileActivity profilActivity) {
        String string = spanned.toString();
        SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);

        // Only the first occurrence of target gets the span, since indexOf finds only that one. If
        // target is absent, the copy comes back with no new span but still carries any spans
        // already on spanned.
        if (string.contains(target)) {
            ssb.setSpan(
                    new MySpannable(false, color) {
                        @Override
                        public void onClick(View widget) {
                            // The click opens PlayerAboutHimActivity with the full text, the
                            // player id and both colors; the colors are read from the static
                            // fields when the click happens, not when the span is built.
                            profilActivity.startActivity(new Intent(profilActivity.getBaseContext(), PlayerAboutHimActivity.class).putExtra("text", text)
                                    .putExtra("playerId", profilActivity.playerId)
                                    .putExtra("upColor", PlayerInfoDataAdapter.upColor)
                                    .putExtra("downColor", PlayerInfoDataAdapter.downColor));
                        }
                    }, string.indexOf(target), string.indexOf(target) + target.length(),
                    0);

        }
        return ssb;
    }

    /**
     * Static accessor that MyViewHolder and the layout listener use to reach the owning activity.
     */
    static PlayerProfileActivity getActivity(PlayerInfoDataAdapter playerInfoDataAdapter) {
        return playerInfoDataAdapter.activity;
    }

    /**
     * Reverses showShimmer: the four shimmers go away and the rows, bio and name come back.
     * shimmerOne is left as it is.
     */
    private void hideShimmer(MyViewHolder holder) {
        holder.shimmerTwo.setVisibility(View.GONE);
        holder.shimmerFive.setVisibility(View.GONE);
        holder.shimmerSix.setVisibility(View.GONE);
        holder.shimmerFour.setVisibility(View.GONE);

        // rowThree is made visible here, so the batting-style check in onBindViewHolder must run
        // after this call to be able to hide it again.
        holder.rowOne.setVisibility(View.VISIBLE);
        holder.rowTwo.setVisibility(View.VISIBLE);
        holder.rowThree.setVisibility(View.VISIBLE);
        holder.rowFour.setVisibility(View.VISIBLE);

        MyViewHolder.getBio(holder).setVisibility(View.VISIBLE);
        MyViewHolder.getName(holder).setVisibility(View.VISIBLE);

    }

    private void tintIcons(MyViewHolder holder) {
        final Drawable instaradious = ContextCompat.getDrawable(activity, R.drawable.ic_instagram);
        final Drawable twiterdious = ContextCompat.getDrawable(activity, R.drawable.ic_twitter);
        final Drawable warningd = ContextCompat.getDrawable(activity, R.drawable.ic_warning);
        final Drawable batGloved = ContextCompat.getDrawable(activity, R.drawable.ic_user_bat);
        // With viewType 0 the warning and bat icons are blended 60% toward white; any other
        // viewType keeps the plain up color, since a blend factor of 0 returns the first color.
        float value = 0f;
        if (viewType == 0)
            value = 0.6f;

        int color = ColorUtils.blendARGB(Color.parseColor(upColor), Color.parseColor("#ffffff"), value);
        // The Instagram and Twitter icons always take the unblended up color, whatever the
        // viewType.
        instaradious.setTint(Color.parseColor(upColor));
        twiterdious.setTint(Color.parseColor(upColor));
        warningd.setTint(color);
        batGloved.setTint(color);

        holder.instagramIcon.setImageDrawable(instaradious);
        holder.twitterIcon.setImageDrawable(twiterdious);
        holder.tintIconTwo.setImageDrawable(warningd);
        holder.tintIconThree.setImageDrawable(batGloved);

    }

    private void hideViewPager(MyViewHolder holder) {
        holder.viewPager.setVisibility(View.GONE);
        holder.tabLayout.setVisibility(View.GONE);
    }

    private void showShimmer(MyViewHolder holder) {
        // The rows become INVISIBLE so they keep their space while loading, but bio and name
        // become GONE and collapse.
        holder.rowOne.setVisibility(View.INVISIBLE);
        holder.rowTwo.setVisibility(View.INVISIBLE);
        holder.rowThree.setVisibility(View.INVISIBLE);
        holder.rowFour.setVisibility(View.INVISIBLE);

        MyViewHolder.getBio(holder).setVisibility(View.GONE);
        MyViewHolder.getName(holder).setVisibility(View.GONE);

        holder.shimmerTwo.setVisibility(View.VISIBLE);
        holder.shimmerFive.setVisibility(View.VISIBLE);
        holder.shimmerSix.setVisibility(View.VISIBLE);
        holder.shimmerFour.setVisibility(View.VISIBLE);
    }

    /**
     * Expects an ISO-style timestamp with milliseconds and a literal Z, and writes day, short
     * month name and year. The month name follows the default locale. Null or unparseable input
     * returns an empty string.
     */
    public String formatDate(String date) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Date parsedDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
            return outputFormat.format(parsedDate);
        } catch (ParseException pe) {
        }
        return "";
    }

    // Converts a height in cm to feet and inches, or cuts the feet and inches part out of a text that has it
    public String formatHeight(String height) {
        try {
            // "NA", an empty string and "0" all count as unknown; null throws inside the try and
            // also ends as "NA".
            if (height.equals("NA") || height.equals("") || height.equals("0"))
                return "NA";
            int feet = 0, inches = 0;
            // Text without "in" is taken as centimetres; every "m" and "c" is stripped, so "180cm"
            // becomes "180" before the division.
            if (!height.contains("in")) {
                height = height.replace("m", "");
                height = height.replace("c", "");
                if (!TextUtils.isEmpty(height)) {
                    // For "183", 183 / 2.54 is about 72.05 inches, so feet is 6 and the remaining
                    // 0.05 rounds up to 1, giving "6 ft 1 in". For "180" the result is 70.87
                    // inches, which gives 5 ft and 10.87 rounded up to 11 in.
                    double inchesheight = Double.valueOf(height) / 2.54;
                    feet = (int) Math.floor(inchesheight / 12);
                    System.out.println(inchesheight - feet * 12);

                    inches = (int) Math.ceil(inchesheight - feet * 12);
                }

                // Results outside 4 to 7 feet are reported as "NA". Because the inches are rounded
                // up, a remainder above 11 can give 12 in rather than carrying into the feet.
                if (feet >= 4 && feet <= 7)
                    return feet + " ft " + inches + " in";
                else
                    return "NA";
            } else {
                int startIndex = 0, endIndex = 0;

                // Cuts from three characters past the first "m" through the last "n". For "1.85 m
                // (6 ft 1 in)" the "m" sits at index 5 and the last "n" at 16, so substring(8, 17)
                // gives "6 ft 1 in". With no earlier "m", the cut starts at 0.
                int fIndex = height.indexOf("m");
                int linIndex = height.lastIndexOf("n");

                if (fIndex != -1 && fIndex < linIndex)
                    startIndex = fIndex + 3;

                endIndex = linIndex + 1;
                height = height.substring(startIndex, endIndex);
            }
        } catch (Exception e) {
            // Non-numeric centimetre text (NumberFormatException) and bad substring bounds both
            // end up here as "NA".
            return "NA";
        }

        return height;
    }

    /**
     * Shortens tv to maxLine lines once it has been laid out. When it is too long, the text ends
     * in expandText, and tapping that opens the full text. Only the first call stores the original
     * text in the tag; later calls keep it.
     */
    public void makeExpandable(final TextView tv, final int maxLine, final String expandText, final int color) {
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        // Taken before the listener runs, so the about screen gets the whole text as plain
        // characters, without HTML spans.
        final String bioT = tv.getText().toString();

        tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver vto = tv.getViewTreeObserver();
                // The listener removes itself first, so it runs on the first layout pass only.
                // Without that, calling setText below would trigger new layout passes that cut the
                // text again and again.
                vto.removeGlobalOnLayoutListener(this);
                String text;
                int lineEndIndex;
                if (tv != null && (tv.getLineCount() > maxLine)) {
                    if (tv.getLayout() == null)
                        return;
                    int lineEndIndex1 = tv.getLayout().getLineEnd(maxLine - 1);
                    String str = tv.getText().subSequence(0, lineEndIndex1 - expandText.length() + 1) + expandText;
                    tv.setText(str);
                    // LinkMovementMethod is needed for the ClickableSpan to receive taps.
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The cut text is parsed as HTML again, so any markup that survived as literal
                    // characters is applied. The clickable span then covers the first match of
                    // expandText.
                    tv.setText(buildClickableText(Html.fromHtml(tv.getText().toString()), expandText, bioT, color, getActivity(PlayerInfoDataAdapter.this)), TextView.BufferType.SPANNABLE);

                } else if (tv != null && tv.getLayout() != null) {
                    // A short text is kept up to the end of its last line and set back as a plain
                    // String, which drops the HTML spans set during binding.
                    lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    text = tv.getText().subSequence(0, lineEndIndex) + "";
                    tv.setText(text);
                }
            }
        });

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Icons are tinted on every bind, whether data has loaded or not.
        tintIcons(holder);
        // A non-null biography is the signal that profile info has arrived; until then the row
        // shows shimmer or nothing.
        if (activity.playerInfo.biography != null) {
            // Must come before the field checks below, because it resets rowThree to visible and
            // the batting-style check may hide it again.
            hideShimmer(holder);
            // FROM_HTML_MODE_COMPACT needs API 24; older devices use the one-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                MyViewHolder.getBio(holder).setText(Html.fromHtml(activity.playerInfo.biography, Html.FROM_HTML_MODE_COMPACT));

            } else {
                MyViewHolder.getBio(holder).setText(Html.fromHtml(activity.playerInfo.biography));
            }
            String bio = activity.playerInfo.biography;

            // An empty string, "na" or "NA" shows dashes, and makeExpandable then works on the
            // dashes instead of the HTML.
            if (bio.isEmpty() || bio.equals("na") || bio.equals("NA"))
                MyViewHolder.getBio(holder).setText("---------");

            // Keeps seven lines; the link color comes from StaticHelper.getThemedColor using the
            // up color and viewType.
            makeExpandable(MyViewHolder.getBio(holder), 7, "... continue reading", StaticHelper.getThemedColor(upColor, viewType));

            String name = activity.playerInfo.fullName;

            if (name.isEmpty() || name.equals("na") || name.equals("NA"))
                MyViewHolder.getName(holder).setText("---------");
            else
                MyViewHolder.getName(holder).setText(activity.playerInfo.fullName);

            // Joins the formatted date and the birth place with one space, so a failed date parse
            // still leaves the place with a leading space.
            String birthInfo = formatDate(activity.playerInfo.birthDate) + " " + activity.playerInfo.birthPlace;
            if (!birthInfo.equals(""))
                MyViewHolder.getBirthInfo(holder).setText(birthInfo);
            else
                MyViewHolder.getBirthInfo(holder).setText("---------");

            String height;
            height = formatHeight(activity.playerInfo.height);
            // formatHeight reports every unusable value as "NA". Both the label and the value then
            // become INVISIBLE, so the row keeps its layout.
            if (!height.equals("NA")) {
                MyViewHolder.getHeightLabel(holder).setVisibility(View.VISIBLE);
                MyViewHolder.getHeight(holder).setVisibility(View.VISIBLE);
                MyViewHolder.getHeight(holder).setText(height);
            } else {
                MyViewHolder.getHeightLabel(holder).setVisibility(View.INVISIBLE);
                MyViewHolder.getHeight(holder).setVisibility(View.INVISIBLE);
            }
            String role = activity.playerInfo.role;

            if (role.isEmpty() || role.equals("na") || role.equals("NA"))
                MyViewHolder.getRole(holder).setText("------");
            else
                MyViewHolder.getRole(holder).setText(role);
            String battingStyle = activity.playerInfo.battingStyle;

            // When the batting style is missing, the whole rowThree is removed rather than showing
            // a placeholder.
            if (battingStyle.isEmpty() || battingStyle.equals("na") || battingStyle.equals("NA")) {
                holder.rowThree.setVisibility(View.GONE);
            } else
                MyViewHolder.getBattingStyle(holder).setText(battingStyle);
            String twitter = activity.playerInfo.twitter;
            // Only text containing "@" counts as a handle. Anything before the first "@" is
            // dropped, so "Handle @abc" shows as "@abc".
            if (twitter.contains("@")) {
                MyViewHolder.getTwitter(holder).setVisibility(View.VISIBLE);
                holder.twitterIcon.setVisibility(View.VISIBLE);
                twitter = twitter.substring(twitter.indexOf("@"));
                MyViewHolder.getTwitter(holder).setText(twitter);
            } else {
                MyViewHolder.getTwitter(holder).setVisibility(View.GONE);
                holder.twitterIcon.setVisibility(View.GONE);
            }

            String instagram = activity.playerInfo.instagram;
            // " Verified" is removed before the empty and "na"/"NA" checks, so a value that held
            // only that suffix is hidden.
            instagram = instagram.replace(" Verified", "");
            if (instagram.isEmpty() || instagram.equals("na") || instagram.equals("NA")) {
                MyViewHolder.getInstagram(holder).setVisibility(View.GONE);
                holder.instagramIcon.setVisibility(View.GONE);
            } else {
                MyViewHolder.getInstagram(holder).setVisibility(View.VISIBLE);
                holder.instagramIcon.setVisibility(View.VISIBLE);
                MyViewHolder.getInstagram(holder).setText(instagram);
            }
            // Effectively final copies are needed because the lambdas capture them. The click
            // opens the Twitter profile page with every "@" removed.
            String finalTwitter = twitter;
            MyViewHolder.getTwitter(holder).setOnClickListener((view) ->
                    holder.itemView.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/" + finalTwitter.replace("@", "")))));

            final String finalInstagram = instagram;
            // Tries three ways in turn: the Instagram app through a profile deep link pinned to
            // its package, then any app that can view the web profile, then a Chrome Custom Tab.
            // Each step runs only if the one before throws ActivityNotFoundException.
            MyViewHolder.getInstagram(holder).setOnClickListener(v -> {
                Uri uri = Uri.parse("https://instagram.com/_u/" + finalInstagram.replace("@", ""));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.instagram.android");

                try {
                    holder.itemView.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        holder.itemView.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://instagram.com/" + finalInstagram.replace("@", ""))));
                    } catch (ActivityNotFoundException ae) {
                        new CustomTabsIntent.Builder()
                                .build()
                                .launchUrl(v.getContext(),
                                        Uri.parse("https://instagram.com/" + finalInstagram.replace("@", "")));
                    }
                }
            });
        } else {
            // No data yet: the shimmer shows only while batting or bowling info is still loading,
            // so once both flags are false the bare rows appear instead.
            if (!activity.infoLoadingBowling && !activity.infoLoadingBatting)
                hideShimmer(holder);
            else
                showShimmer(holder);

        }

        // On the first load the pager and tabs are only made visible; setData and the page restore
        // wait for a later bind when titles exist.
        if (activity.infoFirstLoad) {
            holder.viewPager.setVisibility(View.VISIBLE);
            holder.tabLayout.setVisibility(View.VISIBLE);

        } else if (!titles.isEmpty() || activity.titlesLoaded) {
            holder.viewPager.setVisibility(View.VISIBLE);
            holder.tabLayout.setVisibility(View.VISIBLE);
            // Pushes the current titles and stats into the holder's pager adapter, then jumps to
            // currentPage so a rebind keeps the tab the user picked.
            MyViewHolder.getPagerAdapter(holder).setData(titles, initialPosition, upColor, downColor, statsByTitle);
            holder.viewPager.invalidate();
            holder.viewPager.setCurrentItem(currentPage);

        } else {
            hideViewPager(holder);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_info_simple_one, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The whole profile is one row, so position is always 0 and onBindViewHolder never reads
        // it.
        return 1;
    }

    /**
     * ClickableSpan that paints its text in a fixed color, with or without an underline. Its
     * onClick does nothing, so callers override it, as buildClickableText does.
     */
    public static class MySpannable extends ClickableSpan {

        private boolean underlined;
        private int color;

        public MySpannable(boolean underlined, int color) {
            this.underlined = underlined;
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {// override updateDrawState
            ds.setUnderlineText(underlined); // set to false to remove underline
            ds.setColor(color);
        }

        @Override
        public void onClick(View widget) {

        }
    }

    /**
     * Inner class, so it can reach the adapter's titles, statsByTitle, colors and activity. The
     * pager, tabs and page listener are set up once here, not on each bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView headerImage;
        public ImageView headerIcon;
        public ImageView twitterIcon;
        public ImageView instagramIcon;
        public ImageView tintIconTwo;
        public ImageView tintIconThree;

        public TextView statTitle1;
        /**
         * One pager adapter per holder, filled later through setData in onBindViewHolder.
         */
        private PlayerInfoViewPagerAdapter pagerAdapter;

        private TextView name, bio, birthInfo, height, heightLabel, instagram, twitter, role, battingStyle,
                statTitle2, statTitle3, bioUnused, nameUnused, labelUnused, infoUnused, detailUnused;
        public RelativeLayout headerLayout, rowOne, rowTwo, rowThree, rowFour;
        public LinearLayout infoLayoutOne, infoLayoutTwo, infoLayoutThree;
        public ShimmerFrameLayout shimmerOne, shimmerTwo, shimmerFour, shimmerFive, shimmerSix;
        public RecyclerView statsList;
        public ViewPager viewPager;
        public TabLayout tabLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.player_name);
            bio = itemView.findViewById(R.id.about_text);
            birthInfo = itemView.findViewById(R.id.country_text);
            height = itemView.findViewById(R.id.height_text);
            heightLabel = itemView.findViewById(R.id.height);
            role = itemView.findViewById(R.id.role_text);
            battingStyle = itemView.findViewById(R.id.batting_style_text);
            twitter = itemView.findViewById(R.id.twitter_text);
            instagram = itemView.findViewById(R.id.insta_text);
            statTitle1 = itemView.findViewById(R.id.stat_title_one);
            statTitle2 = itemView.findViewById(R.id.stat_title_two);
            statTitle3 = itemView.findViewById(R.id.stat_title_three);
            bioUnused = itemView.findViewById(R.id.about);
            nameUnused = itemView.findViewById(R.id.name);
            labelUnused = itemView.findViewById(R.id.label);
            infoUnused = itemView.findViewById(R.id.info);
            detailUnused = itemView.findViewById(R.id.right_detail);
            headerImage = itemView.findViewById(R.id.header_logo);
            headerIcon = itemView.findViewById(R.id.header_icon);
            twitterIcon = itemView.findViewById(R.id.header_icon_twitter);
            instagramIcon = itemView.findViewById(R.id.header_icon_instagram);
            tintIconTwo = itemView.findViewById(R.id.header_tint_two);
            tintIconThree = itemView.findViewById(R.id.header_tint_three);
            headerLayout = itemView.findViewById(R.id.header);
            infoLayoutOne = itemView.findViewById(R.id.info_layout_one);
            infoLayoutTwo = itemView.findViewById(R.id.info_layout_two);
            infoLayoutThree = itemView.findViewById(R.id.info_layout_three);
            shimmerOne = itemView.findViewById(R.id.stat_shimmer);
            shimmerTwo = itemView.findViewById(R.id.stat_shimmer_two);
            shimmerFour = itemView.findViewById(R.id.bio_shimmer_four);
            shimmerFive = itemView.findViewById(R.id.bio_shimmer_five);
            shimmerSix = itemView.findViewById(R.id.bio_shimmer_l);
            rowOne = itemView.findViewById(R.id.row_one);
            rowTwo = itemView.findViewById(R.id.row_two);
            rowThree = itemView.findViewById(R.id.row_three);
            rowFour = itemView.findViewById(R.id.row_four);
            statsList = itemView.findViewById(R.id.stat_list_one);
            // The recent-form list scrolls horizontally and shares the activity's
            // recentFormAdapter, so it updates whenever the activity changes that adapter.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(PlayerInfoDataAdapter.this).getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            statsList.setAdapter(getActivity(PlayerInfoDataAdapter.this).recentFormAdapter);
            statsList.setLayoutManager(layoutManager);
            viewPager = itemView.findViewById(R.id.player_info_viewpager);
            viewPager.setVisibility(View.VISIBLE);
            tabLayout = itemView.findViewById(R.id.player_info_tab);
            // The -2 passed here goes to PlayerInfoViewPagerAdapter unchanged.
            if (pagerAdapter == null)
                pagerAdapter = new PlayerInfoViewPagerAdapter(getActivity(PlayerInfoDataAdapter.this).getSupportFragmentManager(), -2);

            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            // Gives each tab a custom view from news_tab_layout carrying the tab's text. The loop
            // covers only the tabs that exist when the holder is built.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getActivity(PlayerInfoDataAdapter.this)).inflate(R.layout.news_tab_layout, tabLayout, false);
                TextView tabTextView =  relativeLayout.findViewById(R.id.tabTextView);
                tabTextView.setText(tab.getText());
                tab.setCustomView(relativeLayout);
            }
            // Posted so it runs after the current layout work, when titles may have been filled
            // in.
            tabLayout.post(this::configureTabs);

            int colors[] = {Color.parseColor(downColor), Color.parseColor(downColor)};

            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TR_BL, colors);
            gd.setCornerRadius(7f);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    Log.error("viewpager", "onPageScrollStateChanged");
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    Log.error("viewpager", "onPageScrolled");
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps selectedTab, currentPage and the activity's selectedTitleIndex equal
                    // to the chosen page, so the next bind's setCurrentItem restores it.
                    selectedTab = position;
                    Log.error("statsViewpager", "onPageSelected");
                    // If profile info has not arrived yet, selecting a tab also asks the activity
                    // to fetch it again for the current playerType.
                    if (getActivity(PlayerInfoDataAdapter.this).playerInfo.biography == null) {
                        getActivity(PlayerInfoDataAdapter.this).fetchPlayerInfo(getActivity(PlayerInfoDataAdapter.this).playerType);
                    }
                    currentPage = position;
                    getActivity(PlayerInfoDataAdapter.this).selectedTitleIndex = position;
                    // The position must be a valid index into titles, or get throws. The series
                    // and format types are copied into the activity before any fetch, which the
                    // activity may then use.
                    String key = ((TitleMap) titles.get(position)).key;
                    String seriesType = ((TitleMap) titles.get(position)).seriesType;
                    String matchType = ((TitleMap) titles.get(position)).formatType;
                    getActivity(PlayerInfoDataAdapter.this).seriesType = seriesType;
                    getActivity(PlayerInfoDataAdapter.this).matchType = matchType;
                    PlayerProfileStatsData data = (PlayerProfileStatsData) statsByTitle.get(key);
                    // playerType 1 needs batting stats and fetches kind 1 when they are missing;
                    // any other type needs bowling stats and fetches kind 2. Stats already cached
                    // under the title key are not fetched again.
                    if (getActivity(PlayerInfoDataAdapter.this).playerType == 1) {
                        if (data == null || data.getBattingStats() == null)
                            getActivity(PlayerInfoDataAdapter.this).fetchStats(1, seriesType, matchType, getActivity(PlayerInfoDataAdapter.this).playerType);
                    } else if (data == null || data.getBowlingStats() == null) {
                        getActivity(PlayerInfoDataAdapter.this).fetchStats(2, seriesType, matchType, getActivity(PlayerInfoDataAdapter.this).playerType);
                    }
                }
            });
            statTitle2.setTextSize(20f);
            statTitle1.setTextSize(20f);
            statTitle3.setTextSize(20f);
        }

        private void configureTabs() {
            try {
                // With more than four titles the tabs scroll; with four or fewer they fill the
                // width. Any exception is only printed, so a failure here leaves the tab mode as
                // it was.
                if (titles.size() > 4)
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                else
                    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The static accessors below give the adapter the holder's private views and pager
         * adapter.
         */
        static TextView getRole(MyViewHolder holder) {
            return holder.role;
        }

        static TextView getBirthInfo(MyViewHolder holder) {
            return holder.birthInfo;
        }

        static TextView getBattingStyle(MyViewHolder holder) {
            return holder.battingStyle;
        }

        static TextView getHeight(MyViewHolder holder) {
            return holder.height;
        }

        static TextView getHeightLabel(MyViewHolder holder) {
            return holder.heightLabel;
        }

        static PlayerInfoViewPagerAdapter getPagerAdapter(MyViewHolder holder) {
            return holder.pagerAdapter;
        }

        static TextView getInstagram(MyViewHolder holder) {
            return holder.instagram;
        }

        static TextView getTwitter(MyViewHolder holder) {
            return holder.twitter;
        }

        static TextView getBio(PlayerInfoDataAdapter.MyViewHolder holder) {
            return holder.bio;
        }

        static TextView getName(PlayerInfoDataAdapter.MyViewHolder holder) {
            return holder.name;
        }
    }
}
