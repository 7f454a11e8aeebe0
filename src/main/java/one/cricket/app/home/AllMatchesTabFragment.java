/*
 * Shows a list of matches grouped under string keys in a RecyclerView, with up to two inline
 * native ad slots mixed in. A caller hands a LinkedHashMap to updateMatches, which stores it and
 * calls refreshAdSlots. That method counts the matches, marks an ad slot visible once there are at
 * least one (first slot) or five (second slot) matches, starts ad loads while the fragment is
 * resumed, and takes the adapter out of its three-row shimmer placeholder mode. The adapter
 * rebuilds a flat row list from the map on every getItemCount and inserts the shared ad models
 * after the second and fifth match. Ad callbacks update those models on the UI thread and refresh
 * the adapter, onResume starts loads for slots already marked visible, and onDestroy releases the
 * ad views and loaders.
 */
package one.cricket.app.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.ads.AdLoadListener;
import one.cricket.app.ads.InlineAdModel;
import one.cricket.app.ads.InlineBannerAdHolder;
import one.cricket.app.ads.InlineNativeAdLoader;
import one.cricket.app.base.BaseFragment;
import one.cricket.app.dynamic.LiveMatchDetails;
import one.cricket.app.dynamic.MatchCardHolder;
import one.cricket.app.utils.ItemModel;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.OnDataChangeListener;
import one.cricket.app.utils.ads.AdUnits;

public class AllMatchesTabFragment extends BaseFragment {

    private int status;

    private Context context;
    private MyApplication application;

    private RecyclerView matchesRecycler;
    private HomeMatchesAdapter matchesAdapter;
    /**
     * Keys are cast to String and become header rows, and values are cast to ArrayList and become
     * match rows. LinkedHashMap iteration order fixes the order of the sections on screen.
     */
    private LinkedHashMap matchesMap;
    private RelativeLayout noMatchesLayout;

    private LiveMatchesInterface liveMatchesListener;
    /**
     * Created in onCreateView and inserted into the adapter's row list as the first ad row; its
     * visible, loaded and view fields decide whether that row appears.
     */
    private InlineAdModel firstAdModel;
    private boolean pendingRefresh = false;
    private boolean emptyState = false;

    /**
     * A held view or any of these flags blocks a new request for the first slot, so the slot is
     * requested at most once per fragment instance. Loading is set when a request starts, ready
     * when a view is attached, and failed by the failure callback and also by the success
     * callback.
     */
    private boolean firstAdLoading, firstAdReady, firstAdFailed;
    private InlineAdModel secondAdModel;
    private boolean secondAdLoading = false, secondAdReady = false, secondAdFailed = false;
    private View firstAdView;
    private View secondAdView;
    private InlineNativeAdLoader firstAdLoader;
    private InlineNativeAdLoader secondAdLoader;

    public AllMatchesTabFragment(){
        matchesMap = new LinkedHashMap();
    }

    /**
     * Caches the application on first use, so the first call needs the fragment to be attached to
     * an activity.
     */
    private MyApplication getApplicationInstance() {
        if (application == null) {
            application = (MyApplication) getActivity().getApplication();
        }
        return application;
    }

    /**
     * Caches whatever getContext returns; a null result is not kept, so a later call tries again.
     */
    private Context getAppContext() {
        if (context == null) {
            context = getContext();
        }
        return context;
    }

    public interface LiveMatchesInterface{
        void onLiveMatchCountChanged(int count);
    }

    /**
     * A parent that does not implement LiveMatchesInterface throws a ClassCastException naming it;
     * a null parent casts without error and leaves the listener null.
     */
    public void setLiveMatchesListener(Fragment fragment){
        try {
            liveMatchesListener = (LiveMatchesInterface) fragment;
        }catch (ClassCastException e){
            throw new ClassCastException(fragment.toString() + " must implement LiveMatchesInterface");
        }
    }

    /**
     * A null map keeps the previously stored map, and ad slots and the adapter are still
     * refreshed.
     */
    public void updateMatches(int status, LinkedHashMap matchesMap){
        if(matchesMap!=null){
            this.matchesMap = matchesMap;
        }
        refreshAdSlots(status);
    }

    /**
     * Returns at once if this slot already has a view, is ready, is loading or has failed.
     */
    private void loadFirstInlineAd() {
        if (firstAdView != null || firstAdReady || firstAdLoading || firstAdFailed) {
            return;
        }
        firstAdLoading = true;
        Log.debug("xxInlineAd","1 called");
        if (firstAdLoader == null) {
            // The loader and its listener are built once and reused for any later request on this
            // slot.
            firstAdLoader = new InlineNativeAdLoader(new AdLoadListener() {
                @Override
                public void onAdViewReady(View adView) {
                    // If the fragment is detached, being removed or destroyed, the delivered view
                    // is destroyed instead of shown.
                    if (!isAdded() || isRemoving() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        // Fragment gone — clean up the view and bail
                        StaticHelper.destroyAdView(adView);
                        firstAdView = null;
                        return;
                    }
                    Log.debug("xxInlineAd","ad loaded");
                    firstAdLoading = false;
                    firstAdFailed = true;
                    Activity activity = getActivity();
                    if (activity != null) {
                        // Model and adapter changes are posted to the main thread; if the activity
                        // is already gone, the view is never attached.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                firstAdView = adView;
                                firstAdReady = true;
                                firstAdModel.setView(firstAdView);
                                firstAdModel.setLoaded(true);
                                if (matchesAdapter != null) {
                                    matchesAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdFailed(String errorMessage) {
                    firstAdLoading = false;
                    firstAdFailed = true;
                    Log.debug("xxInlineAd","ad failed .. "+errorMessage);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                firstAdReady = false;
                                firstAdModel.setView(null);
                                firstAdModel.setLoaded(false);
                                firstAdModel.setVisible(false);
                                if (matchesAdapter != null) {
                                    matchesAdapter.notifyDataSetChanged();
                                }
                                // Destroys any view this slot still holds, so a failed slot keeps
                                // no ad view.
                                if (firstAdView != null) {
                                    StaticHelper.destroyAdView(firstAdView);
                                    firstAdView = null;
                                }
                            }
                        });
                    }
                }
            });
        }
        // Even after the loader exists, no request is made if a view is present, the slot is
        // ready, or the loader's isEnabled() returns true.
        if (firstAdView != null || firstAdReady || firstAdLoader.isEnabled()) {
            return;
        }
        firstAdLoader.loadAd(getAppContext(), AdUnits.adUnitPath1, "HomeLiveTab1", getApplicationInstance().buildAnalyticsParams(4), 1);
    }

    /**
     * Same flow as the first slot, using its own flags, model, loader and the tag "HomeLiveTab2".
     */
    private void loadSecondInlineAd() {
        if (secondAdView != null || secondAdReady || secondAdLoading || secondAdFailed) {
            return;
        }
        secondAdLoading = true;
        Log.debug("xxInlineAd","2 called");
        if (secondAdLoader == null) {
            secondAdLoader = new InlineNativeAdLoader(new AdLoadListener() {
                @Override
                public void onAdViewReady(View adView) {
                    if (!isAdded() || isRemoving() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        StaticHelper.destroyAdView(adView);
                        secondAdView = null;
                        return;
                    }
                    Log.debug("xxInlineAd2","ad loaded");
                    secondAdLoading = false;
                    secondAdFailed = true;
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                secondAdView = adView;
                                secondAdReady = true;
                                secondAdModel.setView(secondAdView);
                                secondAdModel.setLoaded(true);
                                if (matchesAdapter != null) {
                                    matchesAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdFailed(String errorMessage) {
                    secondAdLoading = false;
                    secondAdFailed = true;
                    Log.debug("xxInlineAd2","ad failed .. "+errorMessage);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                secondAdReady = false;
                                secondAdModel.setView(null);
                                secondAdModel.setLoaded(false);
                                secondAdModel.setVisible(false);
                                if (matchesAdapter != null) {
                                    matchesAdapter.notifyDataSetChanged();
                                }
                                if (secondAdView != null) {
                                    StaticHelper.destroyAdView(secondAdView);
                                    secondAdView = null;
                                }
                            }
                        });
                    }
                }

            });
        }
        if (secondAdView != null || secondAdReady || secondAdLoader.isEnabled()) {
            return;
        }
        secondAdLoader.loadAd(getAppContext(), AdUnits.adUnitPath1, "HomeLiveTab2", getApplicationInstance().buildAnalyticsParams(4), 1);
    }

    /**
     * Runs after each updateMatches call: it counts the matches, shows and loads ad slots, then
     * redraws the list with real rows.
     */
    private void refreshAdSlots(int status) {
        try{
        if(matchesMap.isEmpty()&&status==1){
            emptyState = true;
        }else if(matchesMap.isEmpty()){
            emptyState = true;
        }
            // Counts matches across all groups, not groups themselves; for example, groups of 3
            // and 2 give 5, which qualifies both ad slots.
            int count = 0;
            for (Object entry : matchesMap.entrySet()) {
                Map.Entry entryItem = (Map.Entry) entry;
                ArrayList items = (ArrayList) entryItem.getValue();
                for (int j = 0; j < items.size(); j++) {
                    count++;
                }
            }
        // A failed slot stays hidden, because the failure callback cleared its visible flag and
        // this check does not set it again.
        if(count>=1 && !firstAdFailed){
            firstAdModel.setVisible(true);
            // Loads start only while resumed; otherwise the slot is only marked visible and
            // onResume starts the load.
            if (isResumed()) {
                loadFirstInlineAd();
            }
        }
        if(count>=5 && !secondAdFailed){
            secondAdModel.setVisible(true);
            if (isResumed()) {
                loadSecondInlineAd();
            }
        }

        // The first refresh leaves shimmer mode, so from then on the adapter shows either the
        // single empty row or the built list.
        matchesAdapter.placeholderMode = false;
            matchesAdapter.notifyDataSetChanged();
        }catch (Exception e){
        e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment is expected to implement LiveMatchesInterface; the empty-state
        // button reports to it.
        setLiveMatchesListener(getParentFragment());
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_all_matches_tab, container, false);

        // Defaults to 1 without arguments; if arguments exist but lack the "status" key,
        // Bundle.getInt yields 0.
        status = 1;
        if(getArguments()!=null){
            status = getArguments().getInt("status");
        }

        // Both ad models exist before any refresh can make them visible or the adapter can place
        // them.
        firstAdModel = new InlineAdModel(null, false, false);
        secondAdModel = new InlineAdModel(null, false, false);
        matchesRecycler = root.findViewById(R.id.matches_recycler);
        matchesRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        matchesAdapter = new HomeMatchesAdapter();
        matchesRecycler.setAdapter(matchesAdapter);
        noMatchesLayout = root.findViewById(R.id.relative_no_matches);
        root.findViewById(R.id.btnAction).setOnClickListener(v -> onNoMatchesButtonClick(v));
        return root;
    }

    @Override
    public void reloadContent() {
    }

    /**
     * Does nothing while a network is available; only when offline does it open the network
     * settings.
     */
    private void onNoMatchesButtonClick(View v){
        if (StaticHelper.isNetworkAvailable(getAppContext())) {
            return;
        }
        StaticHelper.openNetworkSettings(context);
    }

    /**
     * Has three modes: three shimmer rows until the first refresh, one empty row when the map is
     * empty, and otherwise a list of header, match and ad rows built from the map.
     */
    public class HomeMatchesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnDataChangeListener {

        /**
         * Outside placeholder and empty modes, the view type comes from each ItemModel's
         * getItemType and is matched against these values in onCreateViewHolder.
         */
        private final int headerType = 0, matchType = 1, shimmerType = 2, adType = 3, emptyType = 4;
        boolean placeholderMode = true;
        /**
         * Filled only by getItemCount, and read by position in getItemViewType and
         * onBindViewHolder.
         */
        private ArrayList items;

        private void onEmptyViewClicked(View view){
            // Reports the value 2 to the parent listener when the empty-state button is tapped.
            liveMatchesListener.onLiveMatchCountChanged(2);
        }

        @Override
        public void onDataChanged() {
            notifyDataSetChanged();
        }

        /**
         * Rebuilds the row list on every call. For example, with both ad models visible and two
         * groups of 3 matches, the rows are header, m1, m2, ad1, m3, header, m4, m5, ad2, m6, so
         * the method returns 10.
         */
        @Override
        public int getItemCount() {
            if(placeholderMode){
                return 3;
            }
            if(matchesMap.isEmpty()){
                return 1;
            }
            int count = 0;
            items = new ArrayList();
            for (Object o : matchesMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                items.add(new HomeHeaderItemModel((String) entry.getKey()));
                ArrayList matches = (ArrayList) entry.getValue();
                for (int j = 0; j < matches.size(); j++) {
                    count++;
                    items.add(matches.get(j));
                        // After the second match the first ad goes in if it is visible or loaded
                        // with a view; if not, a loaded second ad fills this position instead.
                        if (count==2) {
                            if (firstAdModel.getVisible() || (firstAdModel.getLoaded() && firstAdModel.getView()!=null)) {
                                items.add(firstAdModel);
                            } else if(secondAdModel.getLoaded() && secondAdModel.getView()!=null){
                                items.add(secondAdModel);
                            }
                        }else if (count==5) {
                            // The contains check keeps the second ad from appearing twice when it
                            // already filled the position after the second match.
                            if (!items.contains(secondAdModel) && (secondAdModel.getVisible() || (secondAdModel.getLoaded() && secondAdModel.getView()!=null))) {
                                items.add(secondAdModel);
                            }
                        }
                }
            }
            // With exactly one match, count never reaches 2, so the ad is appended after it:
            // header, m1, ad gives 3 rows.
            if(count==1) {
                if (firstAdModel.getVisible() || (firstAdModel.getLoaded() && firstAdModel.getView() != null)) {
                    items.add(firstAdModel);
                } else if(secondAdModel.getLoaded() && secondAdModel.getView()!=null){
                    items.add(secondAdModel);
                }
            }
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            if(placeholderMode){
                return shimmerType;
            }
            if(matchesMap.isEmpty()){
                return emptyType;
            }
            // Depends on the items list built by the latest getItemCount call, so positions must
            // match that build.
            ItemModel itemModel = (ItemModel) items.get(position);
            return itemModel.getItemType();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                try{
                    headerViewHolder.titleView.setText(((HomeHeaderItemModel)items.get(position)).getDate());
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if (holder instanceof MatchCardHolder) {
                // Records each bound card holder once, even when it is rebound to a different
                // position.
                if(!matchCardHolders.contains(holder)){
                    matchCardHolders.add((MatchCardHolder) holder);
                }
                try{
                    ((MatchCardHolder) holder).bind((LiveMatchDetails) items.get(position));
                } catch (Exception e){
                    Log.error("match card exception", ": "+e.getMessage());
                }
            } else if(holder instanceof InlineBannerAdHolder) {
                ((InlineBannerAdHolder) holder).bind((InlineAdModel) items.get(position));
            } else if(holder instanceof NoLiveMatchesHolder){
                NoLiveMatchesHolder emptyViewHolder = (NoLiveMatchesHolder) holder;

                // Tints the button with the application's down color string; Color.parseColor
                // throws IllegalArgumentException if the string is not a valid color.
                ColorStateList tintList = ColorStateList.valueOf(Color.parseColor(getApplicationInstance().getDownColor()));
                emptyViewHolder.actionButton.setBackgroundTintList(tintList);
                emptyViewHolder.actionButton.setOnClickListener(view -> {
                    onEmptyViewClicked(view);
                });

            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            if(viewType==shimmerType){
                View view = LayoutInflater.from(getAppContext()).inflate(R.layout.holder_shimmer, parent, false);
                return new ShimmerViewHolder(view);
            }else if(viewType==emptyType) {
                View view = LayoutInflater.from(getAppContext()).inflate(R.layout.holder_no_live_matches, parent, false);
                return new NoLiveMatchesHolder(view);
            }else if(viewType==headerType){
                View view = LayoutInflater.from(getAppContext()).inflate(R.layout.holder_header, parent, false);
                return new HeaderViewHolder(view);
            } else if(viewType==adType){
                View view = LayoutInflater.from(getAppContext()).inflate(R.layout.holder_inline_banner_ad, parent, false);
                // Ad rows get a bottom padding of the "half" dimension in pixels.
                view.setPadding(0, 0, 0, getAppContext().getResources().getDimensionPixelSize(R.dimen.half));
                return new InlineBannerAdHolder(view);
            }
            // Any other type, matchType included, becomes a match card that takes this adapter as
            // its data-change listener.
            View view = LayoutInflater.from(getAppContext()).inflate(R.layout.holder_match_card, parent, false);
            return new MatchCardHolder(getAppContext(), view, this, requireActivity());
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder{

        TextView titleView;

        HeaderViewHolder(View v){
            super(v);
            titleView = v.findViewById(R.id.title);
        }

    }

    static class NoLiveMatchesHolder extends RecyclerView.ViewHolder{
        MaterialButton actionButton;

        NoLiveMatchesHolder(View v){
            super(v);

            actionButton = v.findViewById(R.id.btnAction);
        }

    }

    static class ShimmerViewHolder extends RecyclerView.ViewHolder{

        ShimmerViewHolder(View v){
            super(v);

        }

    }

    /**
     * Filled in onBindViewHolder with each bound match card holder, with no duplicates.
     */
    ArrayList <MatchCardHolder> matchCardHolders = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // The no-matches overlay is shown only when no network is available at resume time.
        if(!StaticHelper.isNetworkAvailable(getAppContext())){
            noMatchesLayout.setVisibility(View.VISIBLE);
        }else {
            noMatchesLayout.setVisibility(View.GONE);
        }

        // Starts loads that refreshAdSlots deferred while the fragment was not resumed; the load
        // guards turn repeat calls into no-ops.
        if (firstAdModel.getVisible()) {
            loadFirstInlineAd();
        }

        if (secondAdModel.getVisible()) {
            loadSecondInlineAd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys any held ad views and releases both loaders, then drops them, so a later load
        // would build new loaders.
        if (firstAdView != null) {
            StaticHelper.destroyAdView(firstAdView);
            firstAdView = null;
        }
        if (secondAdView != null) {
            StaticHelper.destroyAdView(secondAdView);
            secondAdView = null;
        }
        if (firstAdLoader != null) {
            firstAdLoader.release();
        }
        if (secondAdLoader != null) {
            secondAdLoader.release();
        }
        firstAdLoader = null;
        secondAdLoader = null;
    }
}
