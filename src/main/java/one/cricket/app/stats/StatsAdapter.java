/*
 * Fills a RecyclerView with ranked player statistics, switching between a loading placeholder, an
 * error row and a populated table. getItemCount picks the mode from the loading flag, the list
 * size and errorType, and stores topThreeOffset; getItemViewType and onBindViewHolder then read
 * that field to map adapter positions to view types and player indices. With three or more players
 * the list opens with a podium card for the first three, then a header, then one row per player.
 * With one or two players the podium is left out. Tapping a podium card, a photo or a row starts
 * PlayerProfileActivity with the player's id, team, series type, match type and a player_type
 * derived from the player's numeric type.
 */
package one.cricket.app.stats;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.player.PlayerProfileActivity;

/**
 * Items are held untyped and cast to StatsPlayer at bind time, so every element of the list must
 * be a StatsPlayer.
 */
class StatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ordered best first: index 0 feeds both the podium's first card and the first ranking row.
     */
    private ArrayList players;
    private Context context;
    private MyApplication app;
    /**
     * A value of 0 selects the muted theme look: flat theme backgrounds on the podium cards, rank
     * text blended toward white and the leading row darkened. Any other value uses the raw team
     * colours.
     */
    private int colorMode;
    /**
     * Maps statType (1 to 5) to the column label shown on the podium cards and in the header; a
     * statType outside that range has no entry, so the lookup returns null.
     */
    private Map statLabels = new HashMap();
    private int statType;
    /**
     * View type ids 0 to 4, fixed in the constructor and compared in getItemViewType and
     * onCreateViewHolder.
     */
    private final int typeHeader, typeRankings, typeShimmer;
    private final int typeTopThree, typeError;
    /**
     * 1 when the podium row is present, otherwise 0. Only getItemCount writes it, so position
     * mapping relies on getItemCount having run since the player list last changed size.
     */
    private int topThreeOffset;
    /**
     * Package-visible and initially true; while it is set, the list shows one shimmer row whatever
     * the player list holds.
     */
    boolean loading;
    /**
     * Static and never assigned here, so it keeps Java's default of 0; the error image is shown
     * only when errorType equals it.
     */
    private static int defaultErrorType;
    /**
     * -1 means no error to show. 0 selects the no-connection text, and any other value selects the
     * generic failure text.
     */
    private int errorType;
    /**
     * Passed unchanged into every profile Intent as the series_type and match_type extras.
     */
    private final String seriesType, matchType;


    /**
     * Starts in the loading state with no error, so the first layout shows one shimmer row until
     * the caller clears loading.
     */
    public StatsAdapter(ArrayList initialPlayers, Context initialContext, MyApplication myApplication, int colorl, int statTypee, String eventTypee, String matchTypee) {
        this.topThreeOffset = 0;
        this.typeHeader = 0;
        this.typeRankings = 1;
        this.typeShimmer = 2;
        this.typeTopThree = 3;
        this.typeError = 4;
        this.errorType = -1;
        this.players = initialPlayers;
        this.context = initialContext;
        this.app = myApplication;
        this.loading = true;
        this.colorMode = colorl;
        this.statType = statTypee;
        this.seriesType = eventTypee;
        this.matchType = matchTypee;
        // Keys 1 and 4 share the same label, so two stat types render identical headings.
        statLabels.put(1, "Runs");
        statLabels.put(2, "Wickets");
        statLabels.put(3, "Sixes");
        statLabels.put(4, "Runs");
        statLabels.put(5, "R/W");
    }

    /**
     * Only swaps the reference; the RecyclerView draws the new rows once the adapter is notified
     * of the change.
     */
    public void setItems(ArrayList updatedPlayers) {
        players = updatedPlayers;
    }

    /**
     * While loading, returns 1 for the shimmer row. An empty list yields 1 error row when
     * errorType is set and 0 rows otherwise. A non-empty list adds one header row, plus one podium
     * row when there are three or more players.
     */
    @Override
    public int getItemCount() {
        if (loading) {
            return 1;
        } else if (players.size() == 0) {
            if (errorType != -1) return 1;
            return 0;
        } else {
            if (players.size() >= 3) {
                topThreeOffset = 1;
            } else {
                topThreeOffset = 0;
            }
            // Example: 5 players give offset 1 and 5 + 1 + 1 = 7 rows (podium, header, five
            // rankings). 2 players give offset 0 and 2 + 0 + 1 = 3 rows (header and two rankings).
            return players.size() + topThreeOffset + 1;
        }
    }

    /**
     * Must agree with getItemCount: the same loading and empty-list checks run first, so a shimmer
     * or error list has exactly one row of the matching type.
     */
    @Override
    public int getItemViewType(int position) {
        if (loading) {
            return typeShimmer;
        } else if (players.size() == 0 && errorType != -1) {
            return typeError;
        } else {
            // With the podium: position 0 is the podium, 1 is the header and 2 onward are
            // rankings. Without it: 0 is the header and 1 onward are rankings.
            if (topThreeOffset == 1) {
                if (position == 0) {
                    return typeTopThree;
                } else if (position == 1) {
                    return typeHeader;
                } else {
                    return typeRankings;
                }
            } else {
                if (position == 0) {
                    return typeHeader;
                } else {
                    return typeRankings;
                }
            }
        }
    }

    /**
     * Takes effect only while the player list is empty and loading is false, because getItemCount
     * and getItemViewType check the list size first.
     */
    public void setErrorType(int errorTypee) {
        this.errorType = errorTypee;
    }

    /**
     * Holds the title, message, retry button and image of the error layout.
     */
    public class ErrorViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, messageView;
        MaterialButton retryButton;
        AppCompatImageView errorImage;

        public ErrorViewHolder(View itemView) {
            super(itemView);

            this.titleView = (TextView) itemView.findViewById(R.id.error_title);
            this.messageView = (TextView) itemView.findViewById(R.id.error_message);
            this.retryButton = (MaterialButton) itemView.findViewById(R.id.retry_button);
            this.errorImage = (AppCompatImageView) itemView.findViewById(R.id.error_image);
        }
    }

    /**
     * Dispatches on the holder's class, which onCreateViewHolder chose from the view type, so each
     * branch reads only the fields of its own holder.
     */
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The shimmer layout is static, so there is nothing to bind.
        if (holder instanceof ShimmerViewHolder) {
            return;
        }
        if (holder instanceof ErrorViewHolder) {
            ErrorViewHolder errorHolder = (ErrorViewHolder) holder;
            // Only errorType 0 gets the connection wording; every other non-negative value falls
            // to the generic message.
            errorHolder.titleView.setText(
                    errorType == 0 ? "NO INTERNET CONNECTION" : "SOMETHING WENT WRONG"
            );
            errorHolder.messageView.setText(
                    errorType == 0 ? "You are not connected to internet.\nPlease check your connection." : "Something seems to be wrong. Please retry."
            );

            // The 80 px top padding is applied on every bind, so recycled error rows look the
            // same.
            errorHolder.errorImage.setPadding(0, 80, 0, 0);
            // INVISIBLE rather than GONE keeps the image's space, so the text stays in the same
            // place whether or not the image shows.
            errorHolder.errorImage.setVisibility(errorType != defaultErrorType ? View.INVISIBLE : View.VISIBLE);

            ((ErrorViewHolder) holder).retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        } else if (holder instanceof TopThreeViewHolder) {

            // This row exists only when topThreeOffset is 1, which getItemCount sets only for
            // three or more players, so indices 0 to 2 are in range.
            TopThreeViewHolder topThreeHolder = ((TopThreeViewHolder) holder);
            final StatsPlayer firstPlayer = (StatsPlayer) players.get(0);
            final StatsPlayer player1 = (StatsPlayer) players.get(1);
            final StatsPlayer player2 = (StatsPlayer) players.get(2);

            // Splitting at the first space only keeps multi-word surnames whole: "Ab Cd Ef" gives
            // first name "Ab" and surname "CD EF" after upper-casing, while a single word "Ab"
            // gives an empty surname.
            String[] nameParts = firstPlayer.fullName.split(" ", 2);
            String firstName = nameParts[0];
            String firstSurname = (nameParts.length == 2) ? nameParts[1] : "";

            topThreeHolder.firstNameView.setText(firstName);
            topThreeHolder.firstSurnameView.setText(
                    firstSurname.toUpperCase()
            );

            nameParts = player1.fullName.split(" ", 2);
            String secondName = nameParts[0];
            String secondSurname = (nameParts.length == 2) ? nameParts[1] : "";

            topThreeHolder.secondNameView.setText(secondName);
            topThreeHolder.secondSurnameView.setText(
                    secondSurname.toUpperCase()
            );

            nameParts = player2.fullName.split(" ", 2);
            String thirdName = nameParts[0];
            String thirdSurname = (nameParts.length == 2) ? nameParts[1] : "";

            topThreeHolder.thirdNameView.setText(thirdName);
            topThreeHolder.thirdSurnameView.setText(
                    thirdSurname.toUpperCase()
            );

            topThreeHolder.firstStatView.setText(firstPlayer.statValue);
            topThreeHolder.secondStatView.setText(player1.statValue);
            topThreeHolder.thirdStatView.setText(player2.statValue);

            // All three cards show the same label, because one statType applies to the whole list.
            topThreeHolder.firstLabelView.setText((String) statLabels.get(statType));
            topThreeHolder.secondLabelView.setText((String) statLabels.get(statType));
            topThreeHolder.thirdLabelView.setText((String) statLabels.get(statType));

            // With colorMode 0 the app's up colour is mixed 60% toward white; otherwise the ratio
            // is 0 and blendARGB returns the up colour unchanged.
            topThreeHolder.firstRankView.setTextColor(ColorUtils.blendARGB(
                    Color.parseColor(app.getUpColor()),
                    Color.parseColor("#ffffff"),
                    colorMode == 0 ? 0.6f : 0
            ));

            topThreeHolder.secondRankView.setTextColor(ColorUtils.blendARGB(
                    Color.parseColor(app.getUpColor()),
                    Color.parseColor("#ffffff"),
                    colorMode == 0 ? 0.6f : 0
            ));

            topThreeHolder.thirdRankView.setTextColor(ColorUtils.blendARGB(
                    Color.parseColor(app.getUpColor()),
                    Color.parseColor("#ffffff"),
                    colorMode == 0 ? 0.6f : 0
            ));

            ((TopThreeViewHolder) holder).firstPhoto.setImageURI(app.getPlayerImageUrl(firstPlayer.playerId, false));
            ((TopThreeViewHolder) holder).secondPhoto.setImageURI(app.getPlayerImageUrl(player1.playerId, false));
            ((TopThreeViewHolder) holder).thirdPhoto.setImageURI(app.getPlayerImageUrl(player2.playerId, false));

            ((TopThreeViewHolder) holder).firstFlag.setImageURI(app.getTeamImageUrl(firstPlayer.teamFkey));
            ((TopThreeViewHolder) holder).secondFlag.setImageURI(app.getTeamImageUrl(player1.teamFkey));
            ((TopThreeViewHolder) holder).thirdFlag.setImageURI(app.getTeamImageUrl(player2.teamFkey));

            // Resolves the theme attribute to a colour value; data is read right after the call
            // because a later resolveAttribute would overwrite the same TypedValue.
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.backgroundAlternate, typedValue, true);
            int defaultColor = typedValue.data;
            // With colorMode 0 both gradient stops are the theme colour, giving a flat card;
            // otherwise the stops are the team's up and down colours.
            int[] colors1 = {colorMode == 0 ? defaultColor : Color.parseColor(app.getTeamUpColor(firstPlayer.teamFkey)), colorMode == 0 ? defaultColor : Color.parseColor(app.getTeamDownColour(firstPlayer.teamFkey))};
            // RIGHT_LEFT puts the first colour, the up colour, at the right edge and fades to the
            // down colour at the left.
            GradientDrawable gradientDrawable1 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors1);
            // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left. A zero x radius keeps the top-left corner square, while the other three
            // are rounded by 24 px.
            gradientDrawable1.setCornerRadii(new float[]{0, 24, 24, 24, 24, 24, 24, 24});
            ((TopThreeViewHolder) holder).firstCard.setBackground(gradientDrawable1);

            int[] colors2 = {colorMode == 0 ? defaultColor : Color.parseColor(app.getTeamUpColor(player1.teamFkey)), colorMode == 0 ? defaultColor : Color.parseColor(app.getTeamDownColour(player1.teamFkey))};
            GradientDrawable gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors2);
            gradientDrawable2.setCornerRadii(new float[]{0, 24, 24, 24, 24, 24, 24, 24});
            ((TopThreeViewHolder) holder).secondCard.setBackground(gradientDrawable2);

            int[] colors3 = {colorMode == 0 ? defaultColor : Color.parseColor(app.getTeamUpColor(player2.teamFkey)), colorMode == 0 ? defaultColor : Color.parseColor(app.getTeamDownColour(player2.teamFkey))};
            GradientDrawable gradientDrawable3 = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors3);
            gradientDrawable3.setCornerRadii(new float[]{0, 24, 24, 24, 24, 24, 24, 24});
            ((TopThreeViewHolder) holder).thirdCard.setBackground(gradientDrawable3);

            ((TopThreeViewHolder) holder).firstPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(firstPlayer.playerId, firstPlayer.teamFkey, firstPlayer.playerType);
                }
            });
            ((TopThreeViewHolder) holder).firstCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(firstPlayer.playerId, firstPlayer.teamFkey, firstPlayer.playerType);
                }
            });

            ((TopThreeViewHolder) holder).secondPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(player1.playerId, player1.teamFkey, player1.playerType);
                }
            });
            ((TopThreeViewHolder) holder).secondCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(player1.playerId, player1.teamFkey, player1.playerType);
                }
            });

            ((TopThreeViewHolder) holder).thirdPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(player2.playerId, player2.teamFkey, player2.playerType);
                }
            });
            ((TopThreeViewHolder) holder).thirdCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(player2.playerId, player2.teamFkey, player2.playerType);
                }
            });

        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerStatView.setText((String) statLabels.get(statType));
        } else {

            // One TypedValue is reused for every attribute lookup below, so each colour is copied
            // out right after its resolveAttribute call.
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.color, typedValue, true);
            int up_color = typedValue.data;
            context.getTheme().resolveAttribute(R.attr.downColor, typedValue, true);
            int down_color = typedValue.data;
            // Row shading alternates on adapter position, not rank. With the podium present, rank
            // 1 sits at position 2 and takes primaryLightThemed.
            int bgColorAttr = (position % 2 == 0) ? R.attr.primaryLightThemed : R.attr.backgroundAlternate;
            context.getTheme().resolveAttribute(bgColorAttr, typedValue, true);
            int bgColor = typedValue.data;
            context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
            int highlightColor = typedValue.data;


            ((RankingsViewHolder) holder).rowLayout.setBackgroundColor(bgColor);
            ((RankingsViewHolder) holder).valueView3.setTextColor(down_color);
            ((RankingsViewHolder) holder).valueView3.setAlpha(1);
            ((RankingsViewHolder) holder).valueView2.setTextColor(up_color);
            ((RankingsViewHolder) holder).rankView.setTextColor(down_color);
            ((RankingsViewHolder) holder).valueView1.setTextColor(up_color);
            ((RankingsViewHolder) holder).valueView4.setTextColor(up_color);

            // The leading row gets the team's gradient and highlighted text
            if (position == 1 + topThreeOffset) {
                // Reached only for the first ranking row (player index 0). Its team's up and down
                // colours are mixed 70% toward black in colorMode 0, or used as they are
                // otherwise. The plain colours set just above are reset on every bind, so a
                // recycled holder drops this highlight.
                int[] colors = {
                        ColorUtils.blendARGB(
                                Color.parseColor(app.getTeamUpColor(((StatsPlayer) players.get(position - 1 - topThreeOffset)).teamFkey)),
                                Color.parseColor("#000000"),
                                colorMode == 0 ? 0.70f : 0
                        ),
                        ColorUtils.blendARGB(
                                Color.parseColor(app.getTeamDownColour(((StatsPlayer) players.get(position - 1 - topThreeOffset)).teamFkey)),
                                Color.parseColor("#000000"),
                                colorMode == 0 ? 0.70f : 0
                        )
                };
                // Same right-to-left fade as the podium cards, but with all corners rounded by 5
                // px.
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
                gradientDrawable.setCornerRadius(5);
                ((RankingsViewHolder) holder).rowLayout.setBackground(gradientDrawable);
                ((RankingsViewHolder) holder).valueView3.setTextColor(highlightColor);
                ((RankingsViewHolder) holder).valueView3.setAlpha((float) 0.87);

                ((RankingsViewHolder) holder).valueView2.setTextColor(highlightColor);
                ((RankingsViewHolder) holder).rankView.setTextColor(highlightColor);
                ((RankingsViewHolder) holder).valueView1.setTextColor(highlightColor);
                ((RankingsViewHolder) holder).valueView4.setTextColor(highlightColor);
            }

            // The podium and header rows come before the rankings, so index = position - offset -
            // 1. With the podium, position 2 maps to player 0 and shows rank 2 - 1 = 1; without
            // it, position 1 maps to player 0 with rank 1.
            final StatsPlayer player = (StatsPlayer) players.get(position - topThreeOffset - 1);

            ((RankingsViewHolder) holder).rankView.setText("" + (position - topThreeOffset));
            ((RankingsViewHolder) holder).valueView1.setText("" + player.statValue);
            ((RankingsViewHolder) holder).valueView2.setText("" + player.fullName);
            ((RankingsViewHolder) holder).valueView3.setText("" + player.secondaryValue);
            ((RankingsViewHolder) holder).valueView4.setText("" + player.teamInfo);
            ((RankingsViewHolder) holder).clickableRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time, so a click uses the index the row had
                    // when it was last bound.
                    if (position != 0) {
                        Intent intent = new Intent(context, PlayerProfileActivity.class);
                        intent.putExtra("player_id", player.playerId);
                        intent.putExtra("team_fkey", player.teamFkey);
                        intent.putExtra("series_type", seriesType);
                        intent.putExtra("match_type", matchType);
                        // Uses the same type mapping as openProfile: types 1, 3 and 4 send "1",
                        // types 2 and 5 send "0", and any other type adds no player_type extra.
                        String playerType = "" + player.playerType;
                        if (playerType.equals("1")) {
                            intent.putExtra("player_type", "1");
                        } else if (playerType.equals("2")) {
                            intent.putExtra("player_type", "0");
                        } else if (playerType.equals("3")) {
                            intent.putExtra("player_type", "1");
                        } else if (playerType.equals("4")) {
                            intent.putExtra("player_type", "1");
                        } else if (playerType.equals("5")) {
                            intent.putExtra("player_type", "0");
                        }
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Serves every podium photo and card click. It builds the same extras as a ranking-row click,
     * so a player opens with the same profile arguments from either place.
     */
    private void openProfile(String playerId, String teamCode, int playerType) {
        Intent intent = new Intent(context, PlayerProfileActivity.class);
        intent.putExtra("player_id", playerId);
        intent.putExtra("team_fkey", teamCode);
        intent.putExtra("series_type", seriesType);
        intent.putExtra("match_type", matchType);
        // The int is turned into a string before comparing. Types 1, 3 and 4 map to "1", types 2
        // and 5 map to "0", and any other value leaves player_type unset.
        String playerTypeString = "" + playerType;
        if (playerTypeString.equals("1")) {
            intent.putExtra("player_type", "1");
        } else if (playerTypeString.equals("2")) {
            intent.putExtra("player_type", "0");
        } else if (playerTypeString.equals("3")) {
            intent.putExtra("player_type", "1");
        } else if (playerTypeString.equals("4")) {
            intent.putExtra("player_type", "1");
        } else if (playerTypeString.equals("5")) {
            intent.putExtra("player_type", "0");
        }
        context.startActivity(intent);
    }

    /**
     * Caches the views of the podium layout: for each of the three places, a name, surname, stat
     * value, label, rank text, photo, flag and card.
     */
    public class TopThreeViewHolder extends RecyclerView.ViewHolder {
        TextView
                firstNameView, secondNameView, thirdNameView,
                firstSurnameView, secondSurnameView, thirdSurnameView,
                firstStatView, secondStatView, thirdStatView,
                firstLabelView, secondLabelView, thirdLabelView,
                firstRankView, secondRankView, thirdRankView;

        /**
         * Fresco views that load player photos and team flags from the URLs MyApplication builds.
         */
        SimpleDraweeView
                firstPhoto, secondPhoto, thirdPhoto,
                firstFlag, secondFlag, thirdFlag;

        LinearLayout firstCard, secondCard, thirdCard;

        public TopThreeViewHolder(View itemView) {
            super(itemView);
            this.firstNameView = (TextView) itemView.findViewById(R.id.first_player_firstname);
            this.secondNameView = (TextView) itemView.findViewById(R.id.second_player_firstname);
            this.thirdNameView = (TextView) itemView.findViewById(R.id.third_player_firstname);

            this.firstSurnameView = (TextView) itemView.findViewById(R.id.first_player_lastname);
            this.secondSurnameView = (TextView) itemView.findViewById(R.id.second_player_lastname);
            this.thirdSurnameView = (TextView) itemView.findViewById(R.id.third_player_lastname);

            this.firstStatView = (TextView) itemView.findViewById(R.id.first_player_stat_value);
            this.secondStatView = (TextView) itemView.findViewById(R.id.second_player_stat_value);
            this.thirdStatView = (TextView) itemView.findViewById(R.id.third_player_stat_value);

            this.firstLabelView = (TextView) itemView.findViewById(R.id.first_player_stat_label);
            this.secondLabelView = (TextView) itemView.findViewById(R.id.second_player_stat_label);
            this.thirdLabelView = (TextView) itemView.findViewById(R.id.third_player_stat_label);

            this.firstPhoto = (SimpleDraweeView) itemView.findViewById(R.id.first_player_photo);
            this.secondPhoto = (SimpleDraweeView) itemView.findViewById(R.id.second_player_photo);
            this.thirdPhoto = (SimpleDraweeView) itemView.findViewById(R.id.third_player_photo);

            this.firstFlag = (SimpleDraweeView) itemView.findViewById(R.id.first_player_flag);
            this.secondFlag = (SimpleDraweeView) itemView.findViewById(R.id.second_player_flag);
            this.thirdFlag = (SimpleDraweeView) itemView.findViewById(R.id.third_player_flag);

            // In onBindViewHolder these views get only a text colour; their text comes from the
            // layout.
            this.firstRankView = (TextView) itemView.findViewById(R.id.first_player_value);
            this.secondRankView = (TextView) itemView.findViewById(R.id.second_player_value);
            this.thirdRankView = (TextView) itemView.findViewById(R.id.third_player_value);

            firstCard = (LinearLayout) itemView.findViewById(R.id.first_player_card);
            secondCard = (LinearLayout) itemView.findViewById(R.id.second_player_card);
            thirdCard = (LinearLayout) itemView.findViewById(R.id.third_player_card);

        }
    }

    /**
     * Carries no fields, because onBindViewHolder returns early for the shimmer placeholder.
     */
    public class ShimmerViewHolder extends RecyclerView.ViewHolder {
        public ShimmerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Reuses the row ids of the ranking layout, but only headerStatView is filled at bind time,
     * with the stat label.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        LinearLayout headerContainer;
        TextView headerRankView,
                headerStatView,
                headerExtraView1,
                headerExtraView2;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.headerContainer = (LinearLayout) itemView.findViewById(R.id.row_layout);
            this.headerRankView = (TextView) itemView.findViewById(R.id.rank_view);
            this.headerStatView = (TextView) itemView.findViewById(R.id.stat_view_1);
            this.headerExtraView1 = (TextView) itemView.findViewById(R.id.stat_view_2);
            this.headerExtraView2 = (TextView) itemView.findViewById(R.id.stat_view_3);
        }
    }

    /**
     * valueView1 takes the stat value, valueView2 the name, valueView3 the secondary value and
     * valueView4 the team info, while rowLayout carries the shading and clickableRow the tap
     * handler.
     */
    public class RankingsViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rowLayout,
                clickableRow;

        TextView rankView,
                valueView1,
                valueView2,
                valueView3,
                valueView4;

        public RankingsViewHolder(View itemView) {
            super(itemView);
            this.rowLayout = (LinearLayout) itemView.findViewById(R.id.row_layout);

            this.rankView = (TextView) itemView.findViewById(R.id.rank_view);
            this.valueView1 = (TextView) itemView.findViewById(R.id.stat_view_1);
            this.valueView2 = (TextView) itemView.findViewById(R.id.stat_view_2);
            this.valueView3 = (TextView) itemView.findViewById(R.id.stat_view_3);
            this.valueView4 = (TextView) itemView.findViewById(R.id.team_info_view);

            this.clickableRow = (LinearLayout) itemView.findViewById(R.id.clickable_row);

        }

    }

    /**
     * Each view type maps to one layout and one holder class, and onBindViewHolder relies on that
     * pairing through its instanceof checks.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with attachToRoot false lets the RecyclerView add the view itself while the
        // parent still supplies layout params.
        if (viewType == typeShimmer) {
            return new ShimmerViewHolder((LayoutInflater.from(context)).inflate(R.layout.list_shimmer_standings, parent, false));
        } else if (viewType == typeError) {
            return new ErrorViewHolder((LayoutInflater.from(context)).inflate(R.layout.error_message_with_retry_feeds, parent, false));
        } else if (viewType == typeTopThree) {
            return new TopThreeViewHolder((LayoutInflater.from(context)).inflate(R.layout.leaders_top_three_stats, parent, false));
        } else if (viewType == typeHeader) {
            return new HeaderViewHolder((LayoutInflater.from(context)).inflate(R.layout.hilight_cricket_stat_career_test, parent, false));
        } else {
            return new RankingsViewHolder((LayoutInflater.from(context)).inflate(R.layout.hilight_cricket_stat_career, parent, false));
        }
    }

}
