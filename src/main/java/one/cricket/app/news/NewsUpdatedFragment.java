/*
 * Shows a paged news feed in a RecyclerView and splices up to two inline native ads into it.
 * onCreateView reads the theme, creates both ad models, builds the views in initViews and, when
 * online, calls fetchFeed for the first page; dragging to the end of the list calls fetchFeed
 * again. Each Volley response goes to parseArticles, which decides which ad slots become visible,
 * appends the articles to articleItems and displayList, places ads through insertInlineAds and
 * pushes displayList to the adapter via onFeedLoaded. isFeedLoading keeps feed requests from
 * overlapping, and per-slot loading, shown, failed and inserted flags keep each ad from being
 * requested or placed twice. loadPendingRequests drives the application's id downloads and fetches
 * the first page once none remain and nothing is shown.
 */
package one.cricket.app.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import one.cricket.app.MyApplication;
import one.cricket.app.OneCricketVolley;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.ads.AdLoadListener;
import one.cricket.app.ads.InlineAdModel;
import one.cricket.app.ads.InlineNativeAdLoader;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.VolleyCallback;
import one.cricket.app.utils.ads.AdUnits;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsUpdatedFragment extends Fragment {
    /**
     * Static fields are shared by all instances: each initViews overwrites this list reference,
     * and each scroll event overwrites firstVisiblePosition.
     */
    public static RecyclerView newsRecyclerView; //news list object
    /**
     * Holds -1 (RecyclerView.NO_POSITION) when no item is laid out.
     */
    public static int firstVisiblePosition;
    String newsPath; //news path object
    String updatesPath; //updates path object
    CollectionReference newsCollection; //collection object
    CollectionReference updatesCollection;
    NewsAdapter newsAdapter; //adapter object
    MyApplication appInstance; //application object
    Context appContext; //context object
    ArrayList pendingItems;
    ArrayList articleItems; //arraylist of article items
    /**
     * Ids still to be downloaded through MyApplication; download callbacks replace a set with the
     * returned remainder, and loadPendingRequests treats four empty sets as done.
     */
    HashSet primaryIds, secondaryIds, tagIds, venueIds; //hash sets
    boolean isLoadingPrimary, isLoadingSecondary,isLoadingVenue, isLoadingTags, isRefreshPending, isPagingPending; //flag booleans
    /**
     * lastDocument is written by NewsSuccessListener with the final document of each Firestore
     * result.
     */
    DocumentSnapshot lastDocument, lastVenueDocument; //last loaded documents
    boolean fetchRequested; //flag boolean
    Boolean pagingTriggered, userScrolling; // flag boolean
    int totalItemCount, visibleItemCount;
    RelativeLayout offlineLayout;
    ArrayList shimmerItems;
    NewsShimmerAdapter shimmerAdapter;
    CardView shimmerContainer;
    /**
     * Backing list for newsAdapter: articles in arrival order plus inlineAdItem1/2 at the indexes
     * chosen by insertInlineAds, whereas articleItems holds articles only.
     */
    ArrayList displayList;
    ArrayList pendingList;
    private View inlineAdView2; // Second inline view
    private InlineAdModel inlineAdModel1; // First inline model
    private InlineAdModel inlineAdModel2; // Second inline model

    /**
     * Pattern for String.format in fetchFeed, with pageNumber and pageSize as its two arguments;
     * built once in the constructor.
     */
    private final String feedUrlFormat;
    RequestQueue requestQueue;
    /**
     * 1-based page to request next; only a successful parseArticles advances it, so after
     * onFeedError the next fetch asks for the same page.
     */
    int pageNumber;

    private int loadStep = 1;

    int pageSize;
    private int initialLimit = 11;
    private int minArticlesForAd = 4;

    public native String a();
    public native String b();
    public native String c();
    private NewsUpdatedData inlineAdItem1, inlineAdItem2; // Two inline ad items

    // Inline native ad loader and view
    private InlineNativeAdLoader inlineAdLoader1, inlineAdLoader2;

    // Inline ad flags
    private boolean inlineAd1Loading, inlineAd1Shown, inlineAd1Failed;
    private boolean inlineAd2Loading , inlineAd2Shown , inlineAd2Failed ;

    /**
     * Raised by fetchFeed before queuing and lowered when a response is parsed, an error arrives,
     * or NewsSuccessListener receives documents; while raised, fetchFeed returns at once.
     */
    boolean isFeedLoading ; // Prevent duplicate fetches
    /**
     * inlineAd1Inserted and inlineAd2Inserted record whether the ad item is currently in
     * displayList; insertInlineAds sets them and onAdFailed clears them when it removes the item.
     */
    private boolean isInlineAdPending ;  private boolean inlineAd1Inserted;
    private boolean inlineAd2Inserted;
    private View inlineAdView1;
    private String upColor;
    private String downColor;
    private int currentTheme;

    static { // called just to load library
        // The native methods declared in this class need the library loaded before the constructor
        // calls them; if it cannot be found, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    public NewsUpdatedFragment() {
        // Each string is produced by StaticHelper.decodeBytes, read as UTF-8 and stripped of
        // newlines; newsPath and updatesPath become Firestore collection paths in initViews.
        newsPath = new String(StaticHelper.decodeBytes(a()), Charset.forName("UTF-8")).replaceAll("\n", ""); //news path
        updatesPath = new String(StaticHelper.decodeBytes(b()), Charset.forName("UTF-8")).replaceAll("\n", ""); //updates path
        lastDocument = lastVenueDocument = null;
        pendingItems = new ArrayList(); //empty latest items list
        articleItems = new ArrayList(); //empty articles items list
        shimmerItems = new ArrayList<>();
        primaryIds = new HashSet(); //empty ids
        secondaryIds = new HashSet(); //empty ids
        tagIds = new HashSet(); //empty ids
        venueIds = new HashSet(); //empty ids
        isLoadingPrimary = isLoadingSecondary = isLoadingVenue= isLoadingTags = false; // is Loading for downloading
        isRefreshPending = isPagingPending = false; //no refresh or paging is pending
        pageCounter = 1;
        fetchRequested = false;
        userScrolling = pagingTriggered = false; //user hasnt started scrolling till now n never paged
        displayList = new ArrayList(); //the main list that is displayed after ads are added accordingly
        pendingList = new ArrayList();

        feedUrlFormat = new String(StaticHelper.decodeBytes(c()), StandardCharsets.UTF_8).replaceAll("\n","");
        pageNumber = 1;
        pageSize = 3;

        inlineAd2Loading = false;
        inlineAd2Shown = false;
        inlineAd2Failed = false;

        isFeedLoading = false; // Prevent duplicate fetches
        isInlineAdPending = false;
        inlineAd1Inserted = false;
        inlineAd2Inserted = false;
    }


    /**
     * Caches the cast Application on first use; calling it before the fragment is attached makes
     * getActivity() return null and throws NullPointerException.
     */
    private MyApplication getAppInstance() {
        if (appInstance == null) {
            appInstance = (MyApplication) getActivity().getApplication();
        }
        return appInstance;
    }
    /**
     * Caches the first non-null Context; while detached getContext() returns null, which is not
     * kept, so a later call tries again.
     */
    private Context getAppContext(){
        if(appContext==null){
            appContext = getContext();
        }
        return appContext;
    }

    /**
     * Downloads players for tagIds through MyApplication. On success tagIds becomes the set still
     * missing: an empty remainder continues with loadPendingRequests, while anything left only
     * shows a toast and the chain stops there.
     */
    private void fetchTagArticles() {
        if (isLoadingTags == true) { //if section is already started just return
            return;
        }
        // Raised before the request so a second call made while it runs returns early; both
        // callbacks lower it.
        isLoadingTags = true;
        getAppInstance().downloadPlayers(tagIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet unlocked) {// success handler
                isLoadingTags = false; //set flag to false
                tagIds = unlocked; //items still remaining after the download
                if(unlocked.isEmpty() == false) {
                    if(getActivity() != null) {
                        Toast.makeText(getActivity(),"Something went wrong", Toast.LENGTH_SHORT).show();

                    }
                }
                else{
                    loadPendingRequests();
                }
            }

            @Override
            public void onFailure(Exception e) {
                isLoadingTags = false; //on failure set to false
                if(getActivity() != null) {
                    Toast.makeText(getActivity(),"Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Calls downloadSeries with primaryIds and true; on success the returned remainder replaces
     * secondaryIds and loadPendingRequests runs whether or not anything is left.
     */
    private void fetchSecondaryArticles() {
        if (isLoadingSecondary == true) { // if already loading , return
            return;
        }
        getAppInstance().downloadSeries(primaryIds, true, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet unlocked) {
                isLoadingSecondary = false;
                secondaryIds = unlocked;
                loadPendingRequests();
            }

            @Override
            public void onFailure(Exception e) {
                isLoadingSecondary = false;
            }
        });
    }

    /**
     * Downloads teams for primaryIds. Only an empty remainder is stored, lowers isLoadingPrimary
     * and continues with loadPendingRequests; a non-empty one shows a toast and changes no state.
     */
    private void fetchPrimaryArticles() { //fetch primary match info
        if(isLoadingPrimary == true){ //if loading already going on , just return
            return;
        }
        getAppInstance().downloadTeams(primaryIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet unlocked) {
                if(unlocked.isEmpty() == false) {
                    if(getActivity() != null) {
                        Toast.makeText(getActivity(),"Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    isLoadingPrimary = false;
                    primaryIds = unlocked;
                    loadPendingRequests();
                }
            }

            @Override
            public void onFailure(Exception e) {
                isLoadingPrimary = false;
            }
        });
    }

    /**
     * Downloads venues for venueIds. The loading flag is raised after downloadVenues returns, and
     * the success path stores the remainder and runs loadPendingRequests before deciding on a
     * toast, printing any exception from that call instead of throwing it.
     */
    private void fetchVenueArticles(){
        Log.error("InfoVenue1","Entered");
        if(isLoadingVenue==true){ //if loading already going on , just return
            return;
        }
        getAppInstance().downloadVenues(venueIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet unlocked) {
                Log.error("InfoVenue1Success",""+unlocked.size());
                isLoadingVenue = false;
                venueIds = unlocked;
                try {
                    loadPendingRequests();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                if(!unlocked.isEmpty()) {
                    if(getActivity() != null) {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.error("InfoVenue1Failed"," " + e.getMessage());
                // On failure a toast appears only if venues were still expected.
                if(!venueIds.isEmpty()) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        isLoadingVenue = true;
    }
    /**
     * onCreateView calls this before applyGradientBackground and the first fetchFeed, because
     * those rely on upColor, downColor, shimmerContainer and newsAdapter being set here.
     */
    private void initViews(View container) { // here the objects are initialized and layouts calculated
        shimmerContainer = container.findViewById(R.id.cv_shimmer);
        upColor = getAppInstance().getUpColor();
        downColor = getAppInstance().getDownColor();

        // Collections are opened on the paths built in the constructor, using the default
        // Firestore instance.
        newsCollection =  FirebaseFirestore.getInstance().collection(newsPath); //get update and news collection
        updatesCollection =  FirebaseFirestore.getInstance().collection(updatesPath);

        // Fills the shimmer list with seven empty items before NewsShimmerAdapter is built over
        // it.
        for (int i = 0; i < 7; i++) {
            shimmerItems.add(new NewsUpdatedData());
        }

        shimmerAdapter = new NewsShimmerAdapter(shimmerItems, getContext());

        shimmerContainer = container.findViewById(R.id.cv_shimmer);

        // Built over displayList, the same list later passed to updateItems in refreshAdapter.
        newsAdapter = new NewsAdapter(displayList, getAppContext(), getActivity(), getAppInstance()); //initialize the news adapter

        newsRecyclerView = container.findViewById(R.id.rv_news);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getAppContext(), RecyclerView.VERTICAL, false);

        newsRecyclerView.setLayoutManager(layoutManager);

        newsRecyclerView.setAdapter(newsAdapter);
        newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a finger drag arms paging, so onScrolled calls caused by layout changes or
                // programmatic scrolls cannot start a request on their own.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){ //see if user has started scrolling by dragging on screen
                    userScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.getChildCount();
                // Paging fires when the last item is on screen: with 9 items and 4 visible from
                // position 5, 5 + 4 equals 9; dy > 0 limits it to downward scrolling.
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                // load the next page once the user has dragged down to the end of the list
                if(userScrolling == true && (totalItemCount == firstVisiblePosition + visibleItemCount) && dy > 0){
                    // Disarmed at once so one drag requests at most one page; a new drag is needed
                    // for the next.
                    userScrolling = false;
                    pagingTriggered = true; //set this true as paging is started
                    try{
                        shimmerContainer.setVisibility(View.VISIBLE);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    // Offline, only a message is shown and pageNumber is unchanged, so a later
                    // drag retries the same page.
                    if(StaticHelper.isInternetAvailable(getActivity())) {
                        fetchFeed(requestQueue); // load news from feed if connected
                    }else{
                        StaticHelper.showNoInternetMessage(getActivity());
                    }
                }
            }
        });

        offlineLayout = container.findViewById(R.id.rl_offline);
        offlineLayout.setVisibility(View.GONE); //offline layout stays hidden until onResume finds no network
    }
    /**
     * Reads the articles array of a feed response. A missing key or wrong type throws
     * JSONException, which is printed and ends parsing; articles already added stay in both lists
     * and pageNumber does not advance.
     */
    private void parseArticles(JSONObject response) {
        try {
            JSONArray articles = response.getJSONArray("articles");

            // Mark inline ads as visible and load them when enough articles arrived
            if (pageNumber == 1 && articles.length() >= 1 && !inlineAd1Failed) {
                // Slot 1 needs any non-empty first page. The load starts only while resumed;
                // otherwise onResume starts it because the model is now marked visible.
                inlineAdModel1.setVisible(true);
                if (isResumed()) {
                    loadInlineAd1();
                }
            }
            // Slot 2 needs a first page of at least four articles or any non-empty second page; a
            // three-article first page does not qualify, so slot 2 waits for page two.
            if (((pageNumber == 1 && articles.length() >= 4) || (pageNumber == 2 && articles.length() >= 1)) && !inlineAd2Failed) {
                inlineAdModel2.setVisible(true);
                if (isResumed()) {
                    loadInlineAd2();
                }
            }

            for (int i = 0; i < articles.length(); i++) {
                JSONObject postObject = articles.getJSONObject(i);

                NewsData newsLocal = new NewsData();
                NewsUpdatedData newsUpdatedLocal = new NewsUpdatedData();
                if(postObject.has("excerpt")) {
                    newsLocal.setId("" + postObject.get("excerpt"));
                }
                if(postObject.has("content")) {
                    // The strings of the content array are joined with no separator into the
                    // summary; without the key the summary is empty.
                    JSONArray jsonArray  = postObject.getJSONArray("content");
                    StringBuffer requiredString = new StringBuffer("");
                    for(int k =0;k<jsonArray.length();k++) {
                        requiredString.append(jsonArray.getString(k));
                    }
                    newsLocal.setSummary("" + requiredString.toString());
                }
                else{
                    newsLocal.setSummary("");
                }
                if(postObject.has("header")) {
                    newsLocal.setTitle("" + postObject.get("header"));
                }
                if(postObject.has("assigned_to_name")) {
                    newsLocal.setDescription("" + postObject.get("assigned_to_name"));
                }
                if(postObject.has("closed_on")) {
                    // getLong throws JSONException when closed_on cannot be read as a number,
                    // which ends the parse.
                    newsLocal.setTimestamp( (long) postObject.getLong("closed_on"));
                }
                if(postObject.has("cover_image_url")) {
                    newsLocal.setImageUrl("" + postObject.get("cover_image_url"));
                }
                if(postObject.has("id")) {
                    newsLocal.setSource("" + postObject.get("id"));

                }
                if(postObject.has("newsUrl")) {
                    newsLocal.setLink("" + postObject.get("newsUrl"));

                }
                newsUpdatedLocal.setNews(newsLocal);
                // Position 1 matches the value NewsSuccessListener gives its items.
                newsUpdatedLocal.setPosition(1);
                articleItems.add(newsUpdatedLocal);
                displayList.add(newsUpdatedLocal);

            }

            // Runs after the new articles are appended, so ad indexes 2 and 5 count the whole list
            // including this page.
            insertInlineAds();


            // Update UI
            onFeedLoaded(3);
            // Advanced only after parsing and the UI refresh have completed.
            pageNumber++;
            isFeedLoading = false;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Hides the shimmer and lowers isFeedLoading so a later drag can retry; pageNumber is left as
     * is.
     */
    private void onFeedError(VolleyError error){
        isFeedLoading = false;
        shimmerContainer.setVisibility(View.GONE);
    }
    /**
     * Starts at most one request for slot 1: it returns if a view exists, the ad is shown, a
     * request is running or the slot has failed. The loader is created once and keeps this
     * listener for all later loads.
     */
    private void loadInlineAd1() {
        if (inlineAdView1 != null || inlineAd1Shown || inlineAd1Loading || inlineAd1Failed) {
            return;
        }

        inlineAd1Loading = true;

        Log.debug("xxInlineAd", "1 called");

        if (inlineAdLoader1 == null) {
            inlineAdLoader1 = new InlineNativeAdLoader(new AdLoadListener() {
                @Override
                public void onAdViewReady(View adView) {

                    // If the fragment is gone, the new view is destroyed at once and the list is
                    // left untouched.
                    if (!isAdded() || isRemoving() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        StaticHelper.destroyAdView(adView); // Clean up to prevent memory leak
                        inlineAdView1 = null;
                        return;
                    }

                    Log.debug("xxInlineAd", "ad loaded");
                    inlineAd1Loading = false;
                    inlineAd1Failed = true;

                    Activity activity = getActivity();

                    if (activity != null) {

                        // Model and list changes are posted to the main thread, where the adapter
                        // reads displayList.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                inlineAdView1 = adView;
                                inlineAd1Shown = true;
                                inlineAdModel1.setView(inlineAdView1);
                                inlineAdModel1.setLoaded(true);
                                // Already placed: a redraw is enough. Not yet placed:
                                // insertInlineAds may place it now that the model is loaded with a
                                // view.
                                if (inlineAd1Inserted) {
                                    if (newsAdapter != null) {
                                        newsAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    insertInlineAds();
                                    if (newsAdapter != null) {
                                        newsAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }

                }

                @Override
                public void onAdFailed(String error) {

                    // A failed slot stays failed: the early return in loadInlineAd1 blocks further
                    // requests, and the model is cleared so insertInlineAds skips it.
                    inlineAd1Loading = false;
                    inlineAd1Failed = true;
                    Log.debug("xxInlineAd", "ad failed .. " + error);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                inlineAd1Shown = false;
                                inlineAdModel1.setView(null);
                                inlineAdModel1.setLoaded(false);
                                inlineAdModel1.setVisible(false);

                                if (inlineAdView1 != null) {
                                    StaticHelper.destroyAdView(inlineAdView1);
                                    inlineAdView1 = null;
                                }
                                // Removes the first element equal to inlineAdItem1 and clears the
                                // flag so it again matches the list.
                                if (inlineAd1Inserted) {
                                    displayList.remove(inlineAdItem1);
                                    inlineAd1Inserted = false;
                                    if (newsAdapter != null) {
                                        newsAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }

        if (inlineAdView1 == null && !inlineAd1Shown && !inlineAdLoader1.isEnabled()) {
            inlineAdLoader1.loadAd(getAppContext(), AdUnits.adUnitPath6, "HomeNewsTab1", getAppInstance().buildAnalyticsParams(4), 1);
        }
    }

    /**
     * Same flow as loadInlineAd1 for slot 2, with its own flags, view, model and loader.
     */
    private void loadInlineAd2() {
        if (inlineAdView2 != null || inlineAd2Shown || inlineAd2Loading || inlineAd2Failed) {
            return;
        }
        inlineAd2Loading = true;

        Log.debug("xxInlineAd", "2 called");

        if (inlineAdLoader2 == null) {
            inlineAdLoader2 = new InlineNativeAdLoader(new AdLoadListener() {
                @Override
                public void onAdViewReady(View adView) {
                    if (!isAdded() || isRemoving() || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        StaticHelper.destroyAdView(adView); // Clean up
                        inlineAdView2 = null;
                        return;
                    }
                    Log.debug("xxInlineAd2", "ad loaded");
                    inlineAd2Loading = false;
                    inlineAd2Failed = true;

                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                inlineAdView2 = adView;
                                inlineAd2Shown = true;

                                inlineAdModel2.setView(inlineAdView2);
                                inlineAdModel2.setLoaded(true);
                                if (inlineAd2Inserted) {
                                    if (newsAdapter != null) {
                                        newsAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    insertInlineAds();
                                    if (newsAdapter != null) {
                                        newsAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAdFailed(String error) {
                    inlineAd2Loading = false;
                    inlineAd2Failed = true;
                    Log.debug("xxInlineAd2", "ad failed .. " + error);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                inlineAd2Shown = false;
                                inlineAdModel2.setView(null);
                                inlineAdModel2.setLoaded(false);
                                inlineAdModel2.setVisible(false);
                                if (inlineAd2Inserted) {
                                    displayList.remove(inlineAdItem2);
                                    inlineAd2Inserted = false;  // Reset the inserted flag
                                    if (newsAdapter != null) {
                                        newsAdapter.notifyDataSetChanged();
                                    }
                                }
                                if (inlineAdView2 != null) {
                                    StaticHelper.destroyAdView(inlineAdView2);
                                    inlineAdView2 = null;
                                }
                            }
                        });
                    }
                }
            });
        }
        if (inlineAdView2 == null && !inlineAd2Shown && !inlineAdLoader2.isEnabled()) {
            inlineAdLoader2.loadAd(getAppContext(), AdUnits.adUnitPath6, "HomeNewsTab2", getAppInstance().buildAnalyticsParams(4), 2);
        }
    }

    private void loadPendingRequests() { //retries pending downloads, or loads the feed once nothing is pending
        // The first page is fetched only when all four sets are empty, no request is running and
        // nothing is displayed, so a finished download chain never adds a duplicate first page.
        if(primaryIds.isEmpty() && secondaryIds.isEmpty() && tagIds.isEmpty() && venueIds.isEmpty()){
            if(isFeedLoading==false && displayList.size()==0) {
                fetchFeed(requestQueue);
            }
            return;
        }
        // Every non-empty set starts its own download; they can run together, and each success
        // path may call back here.
        if(!primaryIds.isEmpty()) { //if something is remaining to be downloaded
            fetchPrimaryArticles();
        }
        if(!secondaryIds.isEmpty()) { //if something is remaining to be downloaded
            fetchSecondaryArticles();
        }
        if(!tagIds.isEmpty()) { //if something is remaining to be downloaded
            fetchTagArticles();
        }
        if(!venueIds.isEmpty()) { //if something is remaining to be downloaded
            fetchVenueArticles();
        }
    }

    // Places the inline ad items into the displayed list
    private void insertInlineAds() {
        // Slot 1 is placed first: appended to a one-item list, otherwise put at index 2 after the
        // first two articles, so [A,B,C] becomes [A,B,ad1,C]. Slot 2 takes index 2 only when slot
        // 1's branch is not taken and slot 2 is loaded with a view.
        if (displayList.size() >= 1 ) {
            if (!inlineAd1Inserted && (inlineAdModel1.getVisible() || (inlineAdModel1.getLoaded() && inlineAdModel1.getView() != null))) {
                if (displayList.size() == 1) {
                    displayList.add(inlineAdItem1);
                } else if (displayList.size() >= 2) {
                    displayList.add(2, inlineAdItem1);
                }
                inlineAd1Inserted = true;
            } else if (!inlineAd2Inserted && (inlineAdModel2.getLoaded() && inlineAdModel2.getView() != null)) {
                inlineAd2Inserted = true;
                if (displayList.size() == 1) {
                    displayList.add(inlineAdItem2);
                } else if (displayList.size() >= 2) {
                    displayList.add(2, inlineAdItem2);
                }
            }
        }

        // Otherwise slot 2 goes at index 5 once the list holds five items and both models are
        // visible or loaded. Example: [A,B,ad1,C] plus page two D,E,F gives seven items, and ad2
        // lands between D and E: [A,B,ad1,C,D,ad2,E,F].
        if (displayList.size() >= 5 && (inlineAdModel1.getVisible() || (inlineAdModel1.getLoaded() && inlineAdModel1.getView() != null)) && !inlineAd2Inserted && (inlineAdModel2.getVisible() || (inlineAdModel2.getLoaded() && inlineAdModel2.getView() != null))) {
                inlineAd2Inserted = true;
                displayList.add(5, inlineAdItem2);
        }
    }
    private int pageCounter;

    /**
     * Requests page pageNumber with pageSize items from the application's news base URL; success
     * goes to parseArticles, failure to onFeedError. queue must be non-null: onCreateView sets
     * requestQueue before its first call and before the list can be dragged.
     */
    public void fetchFeed(RequestQueue queue){


        if(isFeedLoading==true){
            return; //dont give request if already loading
        }
        // Raised before queuing so drags during the request are ignored.
        isFeedLoading =true;
        String url = getAppInstance().getNewsBaseUrl() + String.format(feedUrlFormat, pageNumber, pageSize);
        // Inside the anonymous listeners this would mean the listener, so the fragment is captured
        // here.
        NewsUpdatedFragment newFragment = this;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,  url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        newFragment.parseArticles(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        newFragment.onFeedError(error); // Handles errors
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map getHeaders() {
                Map headers = new HashMap<String,String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("authorization", getAppInstance().buildShortToken());
                return headers;
            }
        };
        queue.add(jsonObjectRequest);

    }
    /**
     * Shared completion point for parseArticles and NewsSuccessListener: records that a fetch
     * finished and hands displayList to the adapter.
     */
    public void onFeedLoaded(int last) {
        fetchRequested = true; //a fetch has completed
        refreshAdapter(last);
    }

    private void refreshAdapter(int last){
       try{
           // Handle updates
           shimmerContainer.setVisibility(View.GONE);
           // Exceptions are caught and printed, so a call before initViews, with no shimmer
           // container or adapter yet, leaves the UI unchanged instead of crashing.
           newsAdapter.updateItems(displayList);
        }
       catch(Exception e){
           e.printStackTrace();
       }
    }

    /**
     * Theme 0 keeps the layout's own background; any other theme paints ll_news_container with a
     * gradient from upColor at bottom-right to downColor at top-left. Must run after initViews,
     * which reads both colors; Color.parseColor throws IllegalArgumentException on an unknown
     * color string.
     */
    private void applyGradientBackground(View view) {
        if(currentTheme == 0){
            return;
        }
        int[] colors = {Color.parseColor(upColor), Color.parseColor(downColor)};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BR_TL, colors);
        gradientDrawable.setCornerRadius(0f);
        // Apply the gradient background
        View innerLayout = view.findViewById(R.id.ll_news_container);
        innerLayout.setBackground(gradientDrawable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.a_news_updated, container, false);

        // The stored theme applies unless themeSetting is 0; then the system theme is read and
        // written back to currentTheme.
        currentTheme = getAppInstance().getExtrasPrefs().getInt("currentTheme", 0);

        if(getAppInstance().getExtrasPrefs().getInt("themeSetting", 0) == 0) {
            currentTheme = StaticHelper.getSystemTheme(getAppContext());
            getAppInstance().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
        }
        // Models and their list items must exist before initViews and fetchFeed, since
        // parseArticles, insertInlineAds and onResume dereference them.
        inlineAdModel1 = new InlineAdModel(null, false, false);
        inlineAdModel2 = new InlineAdModel(null, false, false);
        inlineAdItem1 = new NewsUpdatedData(inlineAdModel1, true);
        inlineAdItem2 = new NewsUpdatedData(inlineAdModel2, true);

        initViews(rootView); //load objects required
        applyGradientBackground(rootView);

        // Set after initViews; the scroll listener only reads it once the user drags, which cannot
        // happen before this method returns.
        requestQueue = OneCricketVolley.Companion.getInstance(getAppContext()).getRequestQueue();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Check if the position is a multiple of 3
                if (position % 3 == 0) {
                    return 2; // Occupy 2 columns
                } else {
                    return 1; // Occupy 1 column
                }
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);

        // Set the SpanSizeLookup for the LayoutManager
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Check if position is a multiple of 3
                if (position % 3 == 0) {
                    return 2; // Occupy 2 columns
                } else {
                    return 1; // Occupy 1 column for other items
                }
            }
        });

        // Only the first page is fetched here; later pages come from the scroll listener.
        if(StaticHelper.isInternetAvailable(getActivity())) {
            fetchFeed(requestQueue); //news items are loaded from server then shown on screen
        }else{
            StaticHelper.showNoInternetMessage(getActivity());
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Destroys any ad views still held and releases both loaders; with the loaders nulled,
        // loadInlineAd1/2 would build new ones.
        super.onDestroy();
        if (inlineAdView1 != null) {
            StaticHelper.destroyAdView(inlineAdView1);
            inlineAdView1 = null;
        }
        if (inlineAdView2 != null) {
            StaticHelper.destroyAdView(inlineAdView2);
            inlineAdView2 = null;
        }
        if (inlineAdLoader1 != null) {
            inlineAdLoader1.release();
        }
        if (inlineAdLoader2 != null) {
            inlineAdLoader2.release();
        }
        inlineAdLoader1 = null;
        inlineAdLoader2 = null;
    }

    /**
     * Offline shows the offline layout. Online hides it and reloads only the ads already marked visible, and
     * the guards in loadInlineAd1/2 stop duplicate requests.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so offlineLayout and both ad models already exist; coming back
        // online reloads ads but does not refetch the feed.
        if (!StaticHelper.isInternetAvailable(getAppContext())) {
            offlineLayout.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.GONE);
            if (inlineAdModel1.getVisible()) {
                loadInlineAd1();
            }
            if (inlineAdModel2.getVisible()) {
                loadInlineAd2();
            }
        }


    }
}
