/*
 * Binds a list of live match details to match-card rows and refreshes the countdown on every card
 * holder it has created once per second. The constructor starts a java.util.Timer that fires every
 * 1000 ms after a first 1000 ms delay and posts refreshTask to a main-looper Handler, so
 * updateCountdown runs on the UI thread. The timer keeps firing until stopRefreshTimer cancels it
 * and clears the pending posts.
 */
package one.cricket.app.home;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import one.cricket.app.R;
import one.cricket.app.dynamic.LiveMatchDetails;
import one.cricket.app.dynamic.MatchCardHolder;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.OnDataChangeListener;

public class HomeLiveCardAdapter extends RecyclerView.Adapter<MatchCardHolder> implements OnDataChangeListener {

    /**
     * Holds every holder made in onCreateViewHolder, including recycled ones that are off screen;
     * the list only grows.
     */
    ArrayList holders = new ArrayList<MatchCardHolder>();
    Context context;
    Activity activity;
    /**
     * Read directly by getItemCount and onBindViewHolder, and each element is cast to
     * LiveMatchDetails; after changing it, call onDataChanged so the rows redraw.
     */
    public ArrayList matches;
    private Timer refreshTimer;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable refreshTask = () -> refreshHolders();

    public HomeLiveCardAdapter(Context context, ArrayList matches, Activity activity){
        this.context = context;
        this.activity = activity;
        this.matches = matches;
        startRefreshTimer();
    }

    private Context getAdapterContext(){
        return context;
    }

    private void refreshHolders(){
        for (Object holder : holders){
            ((MatchCardHolder)holder).updateCountdown();
        }
    }

    @Override
    public void onDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MatchCardHolder holder, int position) {
        try {
            holder.bind((LiveMatchDetails) matches.get(position));
        }catch (Exception e){
            // A failed bind is logged with the match key and the message and is not rethrown.
            Log.error("match card exception", ((LiveMatchDetails) matches.get(position)).getMatchKey()+": "+e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return matches.size();
    }

    @NonNull
    @Override
    public MatchCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getAdapterContext()).inflate(R.layout.holder_match_card, parent, false);
        MatchCardHolder matchCardHolder = new MatchCardHolder(getAdapterContext(), view, this, activity);
        holders.add(matchCardHolder);
        return matchCardHolder;
    }

    public void startRefreshTimer() {
        refreshTimer = new Timer();
        // Creates the Handler again if it is null, so the posts always target the main looper.
        if(mainHandler==null){
            mainHandler = new Handler(Looper.getMainLooper());
        }
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Errors from posting are swallowed, so a failed post never stops the timer
                    // thread.
                    mainHandler.post(refreshTask);
                } catch (Exception e) {
                }
            }
        }, 1000, 1000);
    }

    public void stopRefreshTimer() {
        if(mainHandler!=null){
            // A null token removes every pending refresh post, not just one.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }
}
