/*
 * Feeds a ViewPager one full-window card per match, building a MatchCardHolder for each page and
 * tracking it both in a list and in a map keyed by the page's root view. After startRefresh, a
 * Timer posts to uiHandler every second and refreshCards asks each tracked holder to update its
 * countdown; stopRefresh cancels the timer and clears queued posts. destroyItem drops a page's
 * holder from both collections, so pages that are torn down stop being refreshed. onDataChanged
 * calls the onFinish callable and ignores any exception it throws.
 */
package one.cricket.app.dynamic;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import one.cricket.app.R;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.OnDataChangeListener;

public class LiveCardPagerAdapter extends PagerAdapter implements OnDataChangeListener {
    Context context;
    public ArrayList matches;
    ArrayList cardHolders = new ArrayList<>();
    /**
     * Maps each page's root view to its holder. instantiateItem also returns that view as the page
     * key, so destroyItem can look the holder up by it.
     */
    private final Map<View, MatchCardHolder> holdersByView = new HashMap<>();
    private Timer refreshTimer;
    /**
     * Built with no Looper argument, so it posts to the thread that created the adapter. Timer
     * ticks are routed here instead of updating cards on the timer thread.
     */
    private final Handler uiHandler = new Handler();
    private final Runnable refreshRunnable = this::refreshCards;
    private final Callable onFinish;
    private final Fragment fragment;

    public LiveCardPagerAdapter(Context context, ArrayList matches, Fragment fragment, Callable onFinish) {
        this.context = context;
        this.matches = matches;
        this.fragment = fragment;
        this.onFinish = onFinish;
    }

    private Context getContext() {
        return context;
    }

    private void refreshCards() {
        for (MatchCardHolder holder : (List<MatchCardHolder>) cardHolders) {
            holder.updateCountdown();
        }
    }

    private void bindCard(final View root, LiveMatchDetails item) {
        try {
            // An exception while building or binding one card is logged with its match key and
            // does not stop other pages.
            MatchCardHolder holder = new MatchCardHolder(getContext(), root, this, fragment.requireActivity());
            if (!cardHolders.contains(holder)) {
                cardHolders.add(holder);
            }
            holdersByView.put(root, holder);
            holder.bind(item);
        } catch (Exception e) {
            Log.error("match card exception", item.getMatchKey() + ": " + e.getMessage());
        }
    }

    @Override
    public void onDataChanged() {
        try {
            onFinish.call();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        MatchCardHolder holder = holdersByView.remove(object);
        if (holder != null) {
            cardHolders.remove(holder);
        }
    }

    @Override
    public int getCount() {
        return matches.size();
    }


    public void startRefresh() {
        // Only one timer exists at a time; calling again while it runs does nothing.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // First tick after one second, then one per second; the task itself only posts
            // refreshRunnable.
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    uiHandler.post(refreshRunnable);
                }
            }, 1000, 1000);
        }
    }

    public void stopRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        // Also drops refreshes already posted but not yet run.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without attaching, then added to the container by hand so the view can be
        // returned as the page key.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.match_full_window_card, container, false);
        container.addView(view);
        LiveMatchDetails item = (LiveMatchDetails) matches.get(position);
        bindCard(view, item);
        return view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Marks every page as changed, so notifyDataSetChanged destroys and rebuilds each card
        // from the current list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

}
