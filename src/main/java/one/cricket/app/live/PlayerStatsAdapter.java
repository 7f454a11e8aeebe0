/*
 * Binds a list of player summaries into cards showing the player's name, photo and team flag, with
 * a tap that opens the player's profile. Names, image and logo URLs and team colours are looked up
 * through the application by player id or team key. The theme is read once in the constructor;
 * under theme 1 each card's name area gets a team-coloured gradient. The series type is held in a
 * field and read when a card is tapped.
 */
package one.cricket.app.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.player.PlayerProfileActivity;

import models.PlayerSummary;

/**
 * The list is used as given, so changes to it need the usual RecyclerView notify calls to show.
 */
class PlayerStatsAdapter extends RecyclerView.Adapter<PlayerStatsAdapter.PlayerStatsHolder> {
    List<PlayerSummary> players;
    private Context context;
    private NewLiveMatchActivity activity;
    private String seriesType;
    private int currentTheme;

    PlayerStatsAdapter(Context context, NewLiveMatchActivity newLiveMatchActivity, List<PlayerSummary> players, String seriesType) {
        this.context = context;
        this.players = players;
        activity = newLiveMatchActivity;
        this.seriesType = seriesType;
        // The stored theme defaults to 0. When the "themeSetting" preference is 0, the theme is
        // instead resolved from the context and written back as "currentTheme".
        currentTheme = ((MyApplication) activity.getApplication()).getExtrasPrefs().getInt("currentTheme", 0);
        if(((MyApplication) activity.getApplication()).getExtrasPrefs().getInt("themeSetting", 0) == 0){
            currentTheme = StaticHelper.resolveTheme(context);
            ((MyApplication) activity.getApplication()).getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
        }
    }

    // Moves the last word onto a new line in bold capitals
    private SpannableStringBuilder styleTitle(String title){
        // A null title would throw here. A one-word or empty title yields a single element and is
        // returned unstyled.
        String [] array = title.split(" ");
        String newTitleString = "";
        if(array.length > 1){
            // Every word except the last is prefixed with a space, and the last one with a
            // newline. For example, "Virat Kohli" becomes " Virat\nKOHLI", with a leading space.
            for(int i = 0; i < array.length; i++){
                if(i != array.length - 1){
                    newTitleString = newTitleString.concat(" " + array[i]);
                }else{
                    newTitleString = newTitleString.concat("\n" + array[i].toUpperCase());
                }
            }
            SpannableStringBuilder spannableString = new SpannableStringBuilder(newTitleString);
            // The bold span starts at the newline and runs to the end, covering only the
            // upper-cased last word.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), newTitleString.indexOf("\n"), newTitleString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return spannableString;
        }else{
            return new SpannableStringBuilder(title);
        }
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    @Override
    public void onBindViewHolder(PlayerStatsHolder playerStatsHolder, int position) {
        final PlayerSummary player = players.get(position);
        // The displayed name comes from the application's lookup by player id, not from the
        // summary itself.
        playerStatsHolder.nameView.setText(styleTitle(activity.getMyApplication().getPlayerName(player.getPlayerId())));
        playerStatsHolder.playerImage.setImageURI(activity.getMyApplication().getPlayerImageUrl(player.getPlayerId()));
        playerStatsHolder.typeView.setText("View Career");
        // The gradient is only set when the theme is 1. Color.parseColor throws
        // IllegalArgumentException if either team colour string is not a valid colour.
        if(currentTheme == 1) {
            String teamKey = player.getTeamKey();
            int[] colors = {
                    Color.parseColor(activity.getMyApplication().getTeamDownColour(teamKey)),
                    Color.parseColor(activity.getMyApplication().getTeamUpColour(teamKey))
            };

            // With RIGHT_LEFT the first colour, the team's down colour, sits at the right edge and
            // fades into the up colour on the left.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
            gd.setCornerRadius(10.0f);
            playerStatsHolder.nameBackground.setBackgroundDrawable(gd);
        }
        // The click handler reads the seriesType field when tapped, so a later setSeriesType call
        // also affects rows that are already bound.
        playerStatsHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(activity, PlayerProfileActivity.class);
                newIntent.putExtra("player_id",player.getPlayerId());
                newIntent.putExtra("player_type",player.getPlayerType());
                newIntent.putExtra("series_type", seriesType);
                // The static match type is turned into a string by concatenation, so the profile
                // screen receives it as text.
                newIntent.putExtra("match_type", NewLiveMatchActivity.matchType + "");
                newIntent.putExtra("team_fkey", player.getTeamKey());
                activity.startActivity(newIntent);
            }
        });
        playerStatsHolder.teamFlag.setImageURI(activity.getMyApplication().getTeamLogoUrl(player.getTeamKey()));
    }

    @Override
    public PlayerStatsHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.element_dynamic_series_player_stats, viewGroup, false);
        return new PlayerStatsHolder(itemView);

    }

    public void setSeriesType(String seriesType) {
        this.seriesType = seriesType;
    }

    /**
     * Looks up the card's child views once per inflated item so binding does not repeat
     * findViewById.
     */
    static class PlayerStatsHolder extends RecyclerView.ViewHolder{
        TextView typeView;
        TextView nameView;
        TextView stringView;
        TextView valueView;
        SimpleDraweeView playerImage;
        SimpleDraweeView teamFlag;
        RelativeLayout allButton;
        View nameBackground;

        PlayerStatsHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.element_dynamic_series_player_stats_name);
            nameBackground = v.findViewById(R.id.element_dynamic_series_player_stats_name_view);
            stringView = (TextView) v.findViewById(R.id.element_dynamic_series_player_stats_string);
            valueView = (TextView) v.findViewById(R.id.element_dynamic_series_player_stats_value);
            playerImage = (SimpleDraweeView) v.findViewById(R.id.element_dynamic_series_player_stats_player_image);
            teamFlag = (SimpleDraweeView) v.findViewById(R.id.element_dynamic_series_player_stats_team_flag);
            allButton = (RelativeLayout) v.findViewById(R.id.element_dynamic_series_player_stats_all_button);
            typeView = (TextView) v.findViewById(R.id.element_dynamic_series_player_stats_type);
        }
    }
}
