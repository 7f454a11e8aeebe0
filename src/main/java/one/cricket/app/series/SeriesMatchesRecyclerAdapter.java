/*
 * Shows a series' fixtures in a RecyclerView as three kinds of rows, date headers, loading
 * placeholders and match cards, all backed by FixtureMatchData items in one list. getItemViewType
 * reads each item's flags, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills it. Binding a match card reformats its start time, builds its title line
 * and sets a click listener. A tap opens NewLiveMatchActivity with the match's details as intent
 * extras, or shows a toast when the match has no key.
 */
package one.cricket.app.series;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import one.cricket.app.R;
import one.cricket.app.fixtures.FixtureMatchData;
import one.cricket.app.live.NewLiveMatchActivity;
import one.cricket.app.utils.Log;

public class SeriesMatchesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list of FixtureMatchData; each access casts its element, so any other type here fails at
     * bind time with a ClassCastException. It starts empty, so the adapter reports zero rows until
     * items are added.
     */
    private ArrayList matches = new ArrayList();
    /**
     * Row type codes returned by getItemViewType and compared in onCreateViewHolder. They are
     * static and not final, so one value is shared by every instance of the adapter.
     */
    static int dateViewType = 0, matchViewType = 1, loadingViewType = 2;
    /**
     * Forwarded as the adsVisibility extra each time a match card is tapped; a boolean field
     * defaults to false.
     */
    boolean adsVisible;

    @Override
    public int getItemCount() {
        return matches.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A date header is checked first, so an item flagged as both header and loading is drawn
        // as a header; an item with neither flag becomes a match card.
        if (((FixtureMatchData) matches.get(position)).isDateHeader())
            return dateViewType;
        else if (((FixtureMatchData) matches.get(position)).isLoading())
            return loadingViewType;
        else
            return matchViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Read once here and captured by the click listener below, so each rebind of a recycled
        // holder points the listener at the current item.
        FixtureMatchData match = (FixtureMatchData) matches.get(position);
        if (holder instanceof MatchHolder) {


            // The size check must come first: on the last row, position + 1 is past the end, and
            // the short-circuit keeps get() from throwing IndexOutOfBoundsException.
            if (matches.size() != position + 1 && !((FixtureMatchData) matches.get(position + 1)).isDateHeader()) {
                ((MatchHolder) holder).detailsLayout.setVisibility(View.GONE);
                ((MatchHolder) holder).dividerView.setVisibility(View.GONE);
            } else {
                ((MatchHolder) holder).detailsLayout.setVisibility(View.GONE);
                ((MatchHolder) holder).dividerView.setVisibility(View.GONE);
            }

            // Start times are expected as "yyyy-MM-dd HH:mm:ss" and shown as a 12-hour clock, so a
            // value ending in 19:30:00 becomes 07:30 PM. The AM/PM marker follows the default
            // locale.
            String time = match.getStartTime();
            SimpleDateFormat inSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat outSDF = new SimpleDateFormat("hh:mm a");

            // If parsing fails, the stack trace is printed and the raw start-time string is shown
            // unchanged.
            try {
                Date date = inSDF.parse(time);
                time = outSDF.format(date);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A blank status (after trimming) hides the status text. Otherwise the status
            // container is hidden and the text itself is shown.
            if (match.getStatusText().trim().equals("")) {
                ((MatchHolder) holder).statusText.setVisibility(View.GONE);
            } else {
                ((MatchHolder) holder).statusContainer.setVisibility(View.GONE);
                ((MatchHolder) holder).statusText.setVisibility(View.VISIBLE);
            }
            ((MatchHolder) holder).seriesNameText.setText(match.getSeriesName());
            String matchType = "";

            // Case-insensitive substring test to avoid repeating the match type in the title.
            // Title "Match 12" with type "2" stays "Match 12" because "2" occurs inside it. Title
            // "Match 3" with type "2" becomes "Match 3 2".
            if (match.getTitle().toUpperCase().contains(match.getMatchType().toUpperCase()))
                matchType = match.getTitle();
            else matchType = match.getTitle() + " " + match.getMatchType();

            ((MatchHolder) holder).teamsText.setText(matchType);
            ((MatchHolder) holder).venueText.setText(match.getExtraInfo());
            ((MatchHolder) holder).timeText.setText(time);

            ((MatchHolder) holder).team1NameText.setText(match.getTeam1Full());
            ((MatchHolder) holder).team2NameText.setText(match.getTeam2Full());
            ((MatchHolder) holder).flag1Image.setImageURI(match.getFlag1Url());
            ((MatchHolder) holder).statusText.setText(match.getStatusText());

            ((MatchHolder) holder).flag2Image.setImageURI(match.getFlag2Url());

            ((MatchHolder) holder).rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank key means there is nothing to open, so only a toast is shown.
                    // Otherwise the type and format id are parsed with Integer.parseInt, which
                    // throws NumberFormatException on non-numeric text. FLAG_ACTIVITY_SINGLE_TOP
                    // reuses the live-match screen if it is already on top, delivering the intent
                    // to its onNewIntent.
                    if (match.getKey().trim().equals(""))   {
                        Toast.makeText(((MatchHolder) holder).context, "Match unavailable", Toast.LENGTH_LONG).show();
                    }
                    else
                            ((MatchHolder) holder).context.startActivity(new Intent(((MatchHolder) holder).context, NewLiveMatchActivity.class)
                                    .putExtra("key", match.getKey())
                                    .putExtra("type", Integer.parseInt(match.getMatchType()))
                                    .putExtra("format_type_id", Integer.parseInt(match.getFormatTypeId()))
                                    .putExtra("team1", match.getTeam1())
                                    .putExtra("team2", match.getTeam2())
                                    .putExtra("team1_full", match.getTeam1Full())
                                    .putExtra("team2_full", match.getTeam2Full())
                                    .putExtra("flag1", match.getFlag1Url())
                                    .putExtra("flag2", match.getFlag2Url())
                                    .putExtra("status", match.getStatus())
                                    .putExtra("t1f", match.getTeam1Flag())
                                    .putExtra("t2f", match.getTeam2Flag())
                                    .putExtra("matchDay", match.getTitle()+"-"+match.getMatchType())
                                    .putExtra("seriesName", match.getSeriesName())
                                    .putExtra("adsVisibility", adsVisible)
                                    .putExtra("sf", match.getFeedId())
                                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

                    // Runs after either branch, including when the toast is shown.
                    Log.debug("clicked", "yasss");
                }
            });


        } else if (holder instanceof DateHolder) {
            ((DateHolder) holder).dateText.setText(match.getStartTime());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Any view type other than match or date, including the loading code, falls through to the
        // loading shimmer layout.
        if (viewType == matchViewType) {
            view = inflater.inflate(R.layout.item_fixture_match, parent, false);
            return new MatchHolder(view);
        } else if (viewType == dateViewType) {
            view = inflater.inflate(R.layout.item_date_header, parent, false);
            return new DateHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_loading_shimmer, parent, false);
            return new LoadingHolder(view);
        }
    }

    /**
     * Caches the views of one match card so binding does no repeated lookups. It also keeps the
     * item view's Context for the toast and the activity launch.
     */
    public class MatchHolder extends RecyclerView.ViewHolder {
        Context context;
        View rootView, dividerView;
        TextView teamsText, venueText, timeText, seriesNameText, team1NameText, team2NameText, statusText;
        SimpleDraweeView flag1Image, flag2Image;
        RelativeLayout statusContainer;
        LinearLayout detailsLayout;

        public MatchHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();

            seriesNameText = itemView.findViewById(R.id.seriesName);
            teamsText = itemView.findViewById(R.id.teams);
            timeText = itemView.findViewById(R.id.time);
            venueText = itemView.findViewById(R.id.venue);
            team1NameText = itemView.findViewById(R.id.team1Text);
            team2NameText = itemView.findViewById(R.id.team2Text);
            statusText = itemView.findViewById(R.id.status);
            flag1Image = itemView.findViewById(R.id.flag1);
            flag2Image = itemView.findViewById(R.id.flag2);
            dividerView = itemView.findViewById(R.id.divider);
            detailsLayout = itemView.findViewById(R.id.details_and_score_layout);
            statusContainer = itemView.findViewById(R.id.statusContainer);

            // The whole card is the click target, so the listener is set on the root view rather
            // than on a child.
            rootView = itemView;
        }
    }

    /**
     * Holds the single text view of a date header, which is filled with the item's start time as
     * stored, without reformatting.
     */
    public class DateHolder extends RecyclerView.ViewHolder {
        TextView dateText;

        public DateHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.dateno);
        }
    }

    /**
     * Loading rows have nothing to bind; the holder only wraps the inflated shimmer view.
     */
    public class LoadingHolder extends RecyclerView.ViewHolder {

        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }
}
