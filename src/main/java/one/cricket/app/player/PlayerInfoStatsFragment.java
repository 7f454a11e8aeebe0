/*
 * Shows one batting or bowling statistics card on a player profile page, built from a
 * PlayerProfileStatsData passed in the fragment arguments. newInstance packs the data, the play
 * type and two colour strings into a Bundle. onCreateView reads the theme, looks up every view,
 * unpacks those arguments and then calls applyTextColors and bindData. bindData takes the batting
 * branch when playType is 1 and the bowling branch for any other value. It uses that side's
 * loading state to switch between the shimmer, content and no-data views, then fills the labels,
 * values and the ranking row, which opens ICCRankingsActivity when tapped.
 */
package one.cricket.app.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.text.DecimalFormat;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.rankings.ICCRankingsActivity;
import one.cricket.app.utils.Log;

public class PlayerInfoStatsFragment extends Fragment {
    /**
     * Stats unpacked from the arguments; bindData fills nothing while this is null.
     */
    PlayerProfileStatsData statsData;
    /**
     * 1 selects the batting branch of bindData and any other value selects bowling; the default
     * holds only until the argument is read.
     */
    int playType = 1;
    private MyApplication application;
    private Context context;
    /**
     * Theme index from preferences: 0 blends colours 60% toward white, and any other value uses
     * them unchanged.
     */
    private int currentTheme = 1;
    /**
     * Colour strings for Color.parseColor; upColor tints the stat values, while downColor tints
     * the no-data text and arrow.
     */
    private String upColor, downColor;
    /**
     * Both layouts share these value cells, and only the setText calls in bindData decide which
     * statistic each cell shows, so change them together with label1 to label5.
     */
    public TextView runsValue, inningsValue, bestValue, hundredsValue, boundariesValue, averageValue, strikeRateValue, ratioValue, rankValue,
            headerTitle, label1, label2, label3, label4, label5, footerText, extraText, titleColorText;
    public LinearLayout contentLayout, loadingLayout, rankLayout;
    public RelativeLayout statsLayout;
    public ShimmerFrameLayout shimmerLayout;
    public ImageView upArrowImage, downArrowImage;

    /**
     * Casts the hosting activity's application once and caches it; the first call needs the
     * fragment attached, because it goes through getActivity().
     */
    private MyApplication getMyApplication() {
        if (application == null) {
            application = (MyApplication) getActivity().getApplication();
        }
        return application;
    }

    /**
     * Caches the first context seen, so later calls reuse it.
     */
    private Context getAppContext() {
        if (context == null) {
            context = getContext();
        }
        return context;
    }

    /**
     * Content state: hides the shimmer and no-data views and shows both the content and stats
     * layouts.
     */
    private void showContent() {
        shimmerLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        statsLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Used for loading state 0; it only logs, so the views keep whatever visibility they already
     * had.
     */
    private void hideView() {
        Log.error("statsFragment", "hideView");
    }


    /**
     * The values go into the arguments Bundle rather than fields so they come back with the
     * fragment; the data object is stored as a Serializable.
     */
    protected static Fragment newInstance(PlayerProfileStatsData data, int playType, String upColor, String downColor) {
        Log.error("statsFragment", "new instance " + playType + " : " + data);
        Fragment fragment = new PlayerInfoStatsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("playType", playType);
        bundle.putSerializable("data", data);
        bundle.putString("upColor", upColor);
        bundle.putString("downColor", downColor);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * No-data state: shows the loading layout and hides the content. The message text and the
     * arrow share one colour, downColor blended 60% with white when currentTheme is 0, or
     * downColor itself otherwise, so downColor must parse as a colour.
     */
    private void showNoData() {
        shimmerLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.INVISIBLE);
        statsLayout.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        titleColorText.setTextColor(ColorUtils.blendARGB(
                Color.parseColor(downColor),
                Color.parseColor("#ffffff"),
                currentTheme == 0 ? 0.6f : 0.0f
        ));

        Drawable unwrappedDrawable;
        // Batting (playType 1) shows the upward arrow and bowling the downward one; only the
        // visible arrow receives the tinted drawable.
        if (playType == 1) {
            unwrappedDrawable = ContextCompat.getDrawable(getAppContext(), R.drawable.ic_arrow_upward);
            upArrowImage.setVisibility(View.VISIBLE);
            downArrowImage.setVisibility(View.GONE);
        } else {
            unwrappedDrawable = ContextCompat.getDrawable(getAppContext(), R.drawable.ic_arrow_downward);
            upArrowImage.setVisibility(View.GONE);
            downArrowImage.setVisibility(View.VISIBLE);
        }
        Drawable wrappedDrawable = unwrappedDrawable;
        wrappedDrawable.setTint(ColorUtils.blendARGB(
                Color.parseColor(downColor),
                Color.parseColor("#ffffff"),
                currentTheme == 0 ? 0.6f : 0.0f
        ));
        if (playType == 1) {
            upArrowImage.setImageDrawable(wrappedDrawable);
        } else {
            downArrowImage.setImageDrawable(wrappedDrawable);
        }
    }

    /**
     * Runs only for themes other than 0 and only when upColor is present; otherwise the value
     * views keep their layout colours.
     */
    private void applyTextColors() {
        if (currentTheme != 0 && upColor != null) {
            runsValue.setTextColor(Color.parseColor(upColor));
            inningsValue.setTextColor(Color.parseColor(upColor));
            bestValue.setTextColor(Color.parseColor(upColor));
            hundredsValue.setTextColor(Color.parseColor(upColor));
            boundariesValue.setTextColor(Color.parseColor(upColor));
            averageValue.setTextColor(Color.parseColor(upColor));
            strikeRateValue.setTextColor(Color.parseColor(upColor));
            ratioValue.setTextColor(Color.parseColor(upColor));
            strikeRateValue.setTextColor(Color.parseColor(upColor));
            rankValue.setTextColor(Color.parseColor(upColor));
        }
    }

    /**
     * Loading state: shows the shimmer and the rank row while hiding the content, stats and
     * no-data views.
     */
    private void showShimmer() {
        rankLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        statsLayout.setVisibility(View.INVISIBLE);
        shimmerLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Needs the views found in onCreateView. For the chosen side, the loading state picks a
     * visibility method; then, if that side's stats object is present, the labels, values, footer
     * and ranking row are filled.
     */
    protected void bindData() {
        Log.error("statsFragment", "final profile setting data " + statsData);
        if (statsData != null) {
            Log.error("statsLoadingState", playType + " : " + statsData.getBattingState() + " : " + statsData.getBowlingState());
            if (playType == 1) {
                // loading state: 0 hides, 1 shows the shimmer, 2 shows the content, anything else shows the empty view
                int loadingState = statsData.getBattingState();
                if (loadingState == 0) {
                    hideView();
                } else if (loadingState == 1) {
                    showShimmer();
                } else if (loadingState == 2) {
                    showContent();
                } else {
                    showNoData();
                }
                final BattingStats battingStats = statsData.getBattingStats();
                if (battingStats != null) {

                    // A present batting stats object switches to content even when the state above
                    // chose shimmer or no-data.
                    showContent();
                    headerTitle.setText(getString(R.string.batting));
                    label1.setText("Runs");
                    label2.setText("Innings");
                    label3.setText("HS");
                    label4.setText("100s/50s");
                    label5.setText("4s/6s");

                    runsValue.setText(String.valueOf(battingStats.matches));
                    inningsValue.setText(String.valueOf(battingStats.innings));
                    bestValue.setText(String.valueOf(battingStats.notOuts));
                    hundredsValue.setText(String.valueOf(battingStats.runs));
                    boundariesValue.setText(battingStats.fifties + "s/" + battingStats.hundreds + "s");
                    // "##.##" keeps at most two decimals and drops trailing zeros: 45.678 becomes
                    // "45.68" and 50.0 becomes "50".
                    averageValue.setText(new DecimalFormat("##.##").format(battingStats.average));
                    strikeRateValue.setText(new DecimalFormat("##.##").format(battingStats.strikeRate));
                    ratioValue.setText(battingStats.fours + "/" + battingStats.sixes);
                    String name = battingStats.name;
                    // An empty name and the literal text "null" both show "NA"; the bowling side
                    // checks only for the empty name and shows "--".
                    if (name.equals("") || name.equals("null")) {
                        footerText.setText("NA");
                    } else {
                        footerText.setText(name);
                    }
                    // Captured as a final local, so the click listener sends the format id read at
                    // bind time.
                    final int formatType = statsData.getFormatTypeId();
                    rankLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The batting listener passes playType 1 and the bowling listener
                            // passes 0; the value from getBalls() goes under the "gender" extra.
                            startActivity(new Intent(getContext(), ICCRankingsActivity.class)
                                    .putExtra("from", 1)
                                    .putExtra("gender", battingStats.getBalls())
                                    .putExtra("format_type_id", formatType)
                                    .putExtra("playType", 1));

                        }
                    });
                    // Ranks exist only for format ids 1 to 3, and only when the static array is
                    // long enough; format 2 reads battingRanks[1]. Any other id hides the row.
                    if (formatType > 0 && formatType < 4 && PlayerProfileActivity.battingRanks.length >= formatType) {
                        // The rank is compared as text: a stored -1 shows "NA", and any other
                        // value, such as 7, shows "#7".
                        String abc = "" + PlayerProfileActivity.battingRanks[formatType - 1];
                        // Series types other than 1 show "-" without reading the rank; the bowling
                        // side has no such check.
                        if (statsData.getSeriesTypeId() != 1) {
                            rankLayout.setVisibility(View.VISIBLE);
                            rankValue.setText("-");
                        } else if (!abc.equals("-1")) {
                            rankLayout.setVisibility(View.VISIBLE);
                            rankValue.setText("#" + abc);
                        } else {
                            rankLayout.setVisibility(View.VISIBLE);
                            rankValue.setText("NA");
                        }
                    } else {
                        rankLayout.setVisibility(View.GONE);
                    }

                }
            } else {
                // Same state switch as the batting side, but bowling never forces content
                // afterwards, so the state alone decides visibility.
                int loadingState = statsData.getBowlingState();
                if (loadingState == 0) {
                    hideView();
                } else if (loadingState == 1) {
                    showShimmer();
                } else if (loadingState == 2) {
                    showContent();
                } else {
                    showNoData();
                }
                final BowlingStats bowlingStats = statsData.getBowlingStats();
                if (bowlingStats != null) {
                    headerTitle.setText("Bowling");
                    label1.setText("Wickets");
                    label2.setText("Innings");
                    label3.setText("Best Figure");
                    label4.setText("5 / 10 Wkts");
                    label5.setText("Econ");

                    runsValue.setText(String.valueOf(bowlingStats.matches));
                    inningsValue.setText(String.valueOf(bowlingStats.innings));
                    bestValue.setText(String.valueOf(bowlingStats.wickets));
                    hundredsValue.setText(String.valueOf(bowlingStats.style));
                    boundariesValue.setText(bowlingStats.runs + "/" + bowlingStats.maidens);
                    averageValue.setText(new DecimalFormat("##.##").format(bowlingStats.economy));
                    strikeRateValue.setText(new DecimalFormat("##.##").format(bowlingStats.average));
                    ratioValue.setText(new DecimalFormat("##.##").format(bowlingStats.strikeRate));

                    String name = bowlingStats.name;
                    if (name.equals("")) {
                        footerText.setText("--");
                    } else {
                        footerText.setText(name);
                    }

                    final int formatType = statsData.getFormatTypeId();
                    rankLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getContext(), ICCRankingsActivity.class)
                                    .putExtra("from", 1)
                                    .putExtra("gender", bowlingStats.getBalls())
                                    .putExtra("format_type_id", formatType)
                                    .putExtra("playType", 0));
                        }
                    });
                    // Same 1-to-3 bound as batting, reading bowlingRanks[formatType - 1].
                    if (formatType > 0 && formatType < 4 && PlayerProfileActivity.bowlingRanks.length >= formatType) {
                        String abc = "" + PlayerProfileActivity.bowlingRanks[formatType - 1];
                        if (!abc.equals("-1")) {
                            rankLayout.setVisibility(View.VISIBLE);
                            rankValue.setText("#" + abc);
                        } else {
                            rankLayout.setVisibility(View.VISIBLE);
                            rankValue.setText("NA");
                        }
                    } else {
                        rankLayout.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container is not used for the layout parameters.
        View rootView = inflater.inflate(R.layout.view_stats, null, false);
        // The stored theme is used unless themeSetting is 0; in that case the system theme is read
        // and written back to preferences.
        currentTheme = getMyApplication().getExtrasPrefs().getInt("currentTheme", 0);
        if (getMyApplication().getExtrasPrefs().getInt("themeSetting", 0) == 0) {
            currentTheme = StaticHelper.getSystemTheme(getAppContext());
            getMyApplication().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
        }
        runsValue = rootView.findViewById(R.id.player_runs);
        inningsValue = rootView.findViewById(R.id.player_innings);
        bestValue = rootView.findViewById(R.id.player_best);
        hundredsValue = rootView.findViewById(R.id.player_hundreds);
        boundariesValue = rootView.findViewById(R.id.player_boundaries);
        averageValue = rootView.findViewById(R.id.player_average);
        strikeRateValue = rootView.findViewById(R.id.player_strike_rate);
        ratioValue = rootView.findViewById(R.id.player_ration);
        rankValue = rootView.findViewById(R.id.player_rank);
        headerTitle = rootView.findViewById(R.id.stats_type);
        label1 = rootView.findViewById(R.id.stats_label1);
        label2 = rootView.findViewById(R.id.stats_label2);
        label3 = rootView.findViewById(R.id.stats_label3);
        label4 = rootView.findViewById(R.id.stats_label4);
        label5 = rootView.findViewById(R.id.stats_label5);
        extraText = rootView.findViewById(R.id.stats_player_rank_text);
        footerText = rootView.findViewById(R.id.stats_team);
        statsLayout = rootView.findViewById(R.id.stats_layout);
        rankLayout = rootView.findViewById(R.id.player_rank_layout);
        titleColorText = rootView.findViewById(R.id.view_stats_loading_text);
        contentLayout = rootView.findViewById(R.id.view_stats_content);
        loadingLayout = rootView.findViewById(R.id.view_stats_loading);
        shimmerLayout = rootView.findViewById(R.id.shimmer_recent);
        // The arrows are cast to AppCompatImageView, so the layout must use that type for these
        // ids.
        upArrowImage = (AppCompatImageView) rootView.findViewById(R.id.appCompatImageView);
        downArrowImage = (AppCompatImageView) rootView.findViewById(R.id.appCompatImageView2);

        // If getArguments() is null or a read throws, the error is logged and any field not yet
        // read keeps its default; a null statsData then leaves bindData doing nothing.
        try {
            statsData = (PlayerProfileStatsData) getArguments().getSerializable("data");
            playType = getArguments().getInt("playType");
            upColor = getArguments().getString("upColor");
            downColor = getArguments().getString("downColor");
        } catch (Exception e) {
            Log.error("statsFragment", "Error getting arguments " + e.getMessage());
        }
        // Both calls need the views and upColor, which are ready only at this point.
        applyTextColors();
        bindData();
        return rootView;
    }

}
