package one.cricket.app.live;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.dordelor.ads.banner.BannerAdView;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import one.cricket.app.MyApplication;
import one.cricket.app.OneCricketVolley;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.ads.AdLoadListener;
import one.cricket.app.ads.InlineAdModel;
import one.cricket.app.ads.InlineBannerAdView;
import one.cricket.app.ads.InlineNativeAdLoader;
import one.cricket.app.base.BaseClickableSpan;
import one.cricket.app.base.BaseFragment;
import one.cricket.app.base.BaseLinkMovementMethod;
import one.cricket.app.news.NewsData;
import one.cricket.app.news.NewsUpdatedData;
import one.cricket.app.player.PlayerProfileActivity;
import one.cricket.app.series.SeriesActivity;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.VolleyCallback;
import one.cricket.app.utils.ads.AdUnits;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosted by NewLiveMatchActivity, which getLiveActivity casts to. Views and adapters are
 * created in onCreateView, data arrives later through onMatchInfoReceived, onResume retries the
 * inline ads whose models are marked visible, and onDestroy releases ad views and loaders. Flags
 * such as seriesRequested and ad1Attempted live on the instance and are not reset in onCreateView,
 * so they carry over when the view is recreated.
 */
public class MatchInfoFragment2 extends BaseFragment {
    static {
        // Runs once when the class is initialized, before any constructor, so the native methods
        // are bound before the constructor calls them; if the library cannot be loaded, class
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * Implemented in the loaded native library, like b() and c(); the constructor is their only
     * caller.
     */
    public native String a();

    public native String b();

    public native String c();

    /**
     * Shows the news text. handleNewsSnapshot fills it and hides it when matchStatus is "0",
     * addReadMore truncates it, and loadNewsDependencies makes it visible once its four id sets
     * are empty.
     */
    TextView newsTextView;

    /**
     * Inflated layout root; most view lookups in this class go through it, so onCreateView must
     * have set it before any data method runs.
     */
    private View rootView;

    /**
     * Copied from NewLiveMatchActivity.matchKey in onCreateView and used here only in the
     * Crashlytics log message.
     */
    private String matchKey;
    /**
     * Team keys from the "t" field, set in populateMatchInfo and stamped on each players-to-watch
     * item as its team key.
     */
    private String team1Key, team2Key;

    /**
     * Opened in onCreateView from newsCollectionPath; loadNewsByKey queries it by document id.
     */
    private CollectionReference firestoreCollection;
    /**
     * The three paths are final and set once in the constructor: newsCollectionPath names the
     * Firestore collection, while squadApiPath and playersApiPath are appended to
     * getGlobalBaseUrl() for the POST requests.
     */
    private final String newsCollectionPath;
    private final String squadApiPath;
    private final String playersApiPath;
    /**
     * Lazily cached by getApp() and cleared in onDestroy.
     */
    private MyApplication app;
    /**
     * populateMatchInfo shows contentLayout and hides the shimmer, the empty text and the no-data
     * container; showEmptyState shows only the empty text; setLoadingState switches between the
     * shimmer and the no-data container.
     */
    private ShimmerFrameLayout shimmerLayout;
    private ConstraintLayout contentLayout;
    private TextView emptyText;
    private RelativeLayout loadingContainer;

    /**
     * Keys still missing from the app's name caches, gathered by parseMatchInfo whenever a lookup
     * returns "NA". Each load*Details method downloads its set and on success replaces the field
     * with the set the callback returns; a non-empty returned set leads to the "Something went
     * wrong" toast. onCreateView creates fresh empty sets.
     */
    private HashSet seriesIds, teamIds, playerIds, umpireIds, venueIds;
    /**
     * Each flag is set by its load method right after it starts a download and makes repeat calls
     * return early; see each method for which callbacks clear it.
     */
    private boolean seriesRequested = false, teamsRequested = false, playersRequested = false, venuesRequested = false, umpiresRequested = false;
    /**
     * Sets read by loadNewsDependencies; each non-empty one starts its own download, and the
     * success callbacks swap in the returned set and may re-enter loadNewsDependencies.
     */
    private HashSet teamFormRequested = new HashSet(), venueStatsRequested = new HashSet(), teamStatsRequested = new HashSet(), venueStatsIds = new HashSet();
    /**
     * adRequested and ad2Requested guard loadSquadHistory and loadVenueHistory, not the ads;
     * venueStatsLoaded and teamStatsLoaded guard loadVenueStats and loadTeamFormData.
     */
    private boolean adRequested = false, ad2Requested = false, venueStatsLoaded = false, teamStatsLoaded = false;
    /**
     * Created on first use by loadTopInlineAd and loadBottomInlineAd, kept for later calls, and
     * destroyed in onDestroy.
     */
    private InlineNativeAdLoader inlineAdLoader1, inlineAdLoader2;

    /**
     * Each model holds an ad view plus loaded and visible flags. populateMatchInfo marks a model
     * visible, onResume loads only visible models, and attachAd refuses a model that is not loaded
     * or has no view.
     */
    private InlineAdModel inlineAdModel1, inlineAdModel2;
    private View adView1, adView2;
    /**
     * Per-slot ad state. Loading is set before the request and cleared only together with setting
     * Attempted, so once a call gets past the gate in loadTopInlineAd no second request is made
     * for this fragment instance. Shown is true while the loaded view is attached.
     */
    private boolean ad1Loading = false, ad1Shown = false, ad1Attempted = false;
    private boolean ad2Loading = false, ad2Shown = false, ad2Attempted = false;

    /**
     * Team keys from "t", used as team_fkey in player-profile intents and compared with
     * NewLiveMatchActivity.tossWinnerKey to pick which toss label to show.
     */
    private String team1Short, team2Short;
    /**
     * The "c" object from the latest update, or null; populateMatchInfo turns each of its keys
     * into an info row.
     */
    private JSONObject extraInfo;
    /**
     * The "wU" object from the latest update, or null; parseMatchInfo fills the weather views only
     * when it is present.
     */
    JSONObject weatherJson = null;

    /**
     * matchTitle keeps the formatted match name for the header that loadSquads writes; seriesType
     * keeps the "st" value and is passed to profile intents and to the players-to-watch adapters.
     */
    private String matchTitle = "", seriesType = "";
    /**
     * Theme index copied from the activity; 0 blends team and link colours 60% toward white, any
     * other value leaves them unblended.
     */
    private int currentTheme = 0;
    /**
     * Set once a team's "tb" list yields a player with a known name; updateTossViews does nothing
     * until both are true. They are never set back to false.
     */
    boolean team1XiFound = false, team2XiFound = false;
    /**
     * Section expansion states read by the toggle methods; the two squads start collapsed and the
     * info and encounters sections start expanded.
     */
    private boolean team1Expanded = false, team2Expanded = false, infoExpanded = true, encountersExpanded = true;
    /**
     * The bottom ad needs both. hasVenueInfo is recomputed on each parseLiveUpdate from the
     * presence of "vsp", while hasPlayerInfo is set by a non-empty "hth" and never cleared.
     */
    private boolean hasVenueInfo = false, hasPlayerInfo = false;
    private PlayerAdapter team1PlayerAdapter, team2PlayerAdapter;
    /**
     * Backing lists owned by this fragment and given to the adapters once; they are cleared and
     * refilled in place, so each adapter keeps seeing the same list object.
     */
    private final List<PreviousEncounterData> previousEncounters = new ArrayList<>();
    private final List<PlayersToWatchData> toWatchBatting = new ArrayList<>(), toWatchBowling = new ArrayList<>();
    /**
     * Player keys, not names, of each team's bench, in the same order as the names joined into
     * that team's Bench row; KeyValueAdapter maps the n-th clickable name to the n-th key.
     */
    private final ArrayList<String> team1XiNames = new ArrayList<>(), team2XiNames = new ArrayList<>();
    /**
     * Players shown in the two squad grids; populateMatchInfo fills them from "tp", or from "tb"
     * when no "tp" player has a known name.
     */
    private ArrayList<PlayerModel> team1Players, team2Players;
    /**
     * Rows of the info list, rebuilt by populateMatchInfo in this order: umpires, Bench rows, then
     * the "c" entries.
     */
    private ArrayList<KeyValue> infoItems;
    private KeyValueAdapter infoAdapter;
    private List<String> team1Form, team2Form;
    private TeamFormAdapter team1FormAdapter, team2FormAdapter;
    private PlayerToWatchAdapter toWatchAdapter1, toWatchAdapter2;
    private PreviousEncounterAdapter previousEncounterAdapter;
    /**
     * Cached by getAppContext().
     */
    private Context appContext;


    /**
     * Passes each native string through StaticHelper.decode, reads the bytes as UTF-8 and strips
     * every newline, giving the three fixed paths.
     */
    public MatchInfoFragment2() {
        newsCollectionPath = new String(StaticHelper.decode(a()), StandardCharsets.UTF_8).replaceAll("\n", "");
        squadApiPath = new String(StaticHelper.decode(b()), StandardCharsets.UTF_8).replaceAll("\n", "");
        playersApiPath = new String(StaticHelper.decode(c()), StandardCharsets.UTF_8).replaceAll("\n", "");
    }


    /**
     * Chooses between the no-data container and the shimmer. Offline, the shimmer is hidden and
     * the container shown whatever the argument. Online, the container is hidden and the shimmer
     * is shown only when isLoading is false: onCreateView passes false to show it, while onResume
     * and the retry button pass true and leave the shimmer as it is.
     */
    private void setLoadingState(Boolean isLoading) {
        if (!StaticHelper.isInternetAvailable(getActivity())) {
            rootView.findViewById(R.id.shimmer_layout).setVisibility(View.GONE);
            loadingContainer.setVisibility(View.VISIBLE);
        } else {
            if (!isLoading) {
                rootView.findViewById(R.id.shimmer_layout).setVisibility(View.VISIBLE);
            }
            loadingContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Converts with the current display density and rounds, e.g. 10 dp at density 2.75 gives 27.5,
     * rounded to 28 px.
     */
    private int dpToPx(int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics()));
    }

    /**
     * Shrinks the view from its current measured height to zero and then hides it. The duration is
     * the height in dp used as milliseconds, e.g. 600 px at density 3 lasts 200 ms; a view with
     * measured height 0 gets a zero-length animation.
     */
    private void collapseView(View view) {
        final View targetView = view;
        final int initialHeight = view.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view is hidden instead of set to height 0, and the last
                // applied height stays in its layout params until expandView resets it.
                if (interpolatedTime == 1) {
                    targetView.setVisibility(View.GONE);
                } else {
                    targetView.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    targetView.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    /**
     * Grows the view from 1 px to its natural height at the parent's width, then switches to
     * WRAP_CONTENT so later content changes can resize it. The duration follows the same
     * height-in-dp rule as collapseView.
     */
    private void expandView(View view) {
        final View targetView = view;

        // Measures with the parent's current width as an exact size and no height limit to get the
        // full content height; a parent not yet laid out has width 0, and the measure then uses
        // that width.
        targetView.measure(View.MeasureSpec.makeMeasureSpec(((View) targetView.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = targetView.getMeasuredHeight();

        targetView.getLayoutParams().height = 1;
        targetView.setVisibility(View.VISIBLE);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                targetView.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                targetView.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        targetView.startAnimation(a);
    }

    /**
     * Fetches documents whose id equals key and passes the snapshot to handleNewsSnapshot. A
     * document id is unique within a collection, so at most one document comes back. Failures are
     * ignored, so the news views keep their current state.
     */
    private void loadNewsByKey(String key) {
        firestoreCollection
                .whereEqualTo(FieldPath.documentId(), key)
                .get()
                .addOnSuccessListener(this::handleNewsSnapshot)
                .addOnFailureListener(e -> {
                });
    }

    /**
     * Caches the application cast to MyApplication. getActivity() must be non-null on the first
     * call after creation or after onDestroy clears the cache, otherwise this throws
     * NullPointerException.
     */
    private MyApplication getApp() {
        if (app == null) {
            app = (MyApplication) getActivity().getApplication();
        }
        return app;
    }

    /**
     * Returns the host cast to NewLiveMatchActivity, or null when detached; a host of any other
     * type throws ClassCastException.
     */
    private NewLiveMatchActivity getLiveActivity() {
        if (getActivity() != null) {
            return (NewLiveMatchActivity) getActivity();
        }
        return null;
    }

    /**
     * Caches getContext(); a null result is not cached, so a later call tries again.
     */
    private Context getAppContext() {
        if (appContext == null) {
            appContext = getContext();
        }
        return appContext;
    }

    /**
     * POSTs the two team keys, the format id, the type and both player-id arrays as JSON to
     * playersApiPath. populateMatchInfo calls this with type 1 and the bowling request with type 2
     * to the same endpoint. The response goes to parseBattingWatchers with the same keys and
     * arrays, and errors go to handleWatchError.
     */
    private void fetchBattingWatchers(String team1Fkey, String team2Fkey, int formatTypeId, int type, JSONArray t1PlayerIds, JSONArray t2PlayerIds) {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                getApp().getGlobalBaseUrl() + playersApiPath,
                null,
                response -> parseBattingWatchers(team1Fkey, team2Fkey, t1PlayerIds, t2PlayerIds, response),
                this::handleWatchError
        ) {
            @Override
            public byte[] getBody() {
                // Built afresh each time Volley asks for the body. String.getBytes() uses the
                // platform default charset, which is UTF-8 on Android, matching the declared
                // content type.
                JSONObject body = new JSONObject();
                try {
                    body.put("t1f", team1Fkey);
                    body.put("t2f", team2Fkey);
                    body.put("format_type_id", formatTypeId);
                    body.put("type", type);
                    body.put("t1p", t1PlayerIds);
                    body.put("t2p", t2PlayerIds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return body.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map getHeaders() {
                HashMap map = new HashMap();
                map.put("Content-Type", "application/json; charset=UTF-8");
                map.put("Authorization", getApp().buildShortToken());
                return map;
            }
        };
        // Goes to the app-wide queue from OneCricketVolley; this class sets no tag and does not
        // cancel these requests.
        OneCricketVolley.Companion.getInstance(getAppContext()).getRequestQueue().add(request);
    }

    /**
     * Same request as fetchBattingWatchers with the caller's type value, but the response goes to
     * parseBowlingWatchers and an error is only printed, leaving the section as it is.
     */
    private void fetchBowlingWatchers(String team1Fkey, String team2Fkey, int formatTypeId, int type, JSONArray t1PlayerIds, JSONArray t2PlayerIds) {
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                getApp().getGlobalBaseUrl() + playersApiPath,
                null,
                response -> parseBowlingWatchers(team1Fkey, team2Fkey, t1PlayerIds, t2PlayerIds, response),
                error -> error.printStackTrace()
        ) {
            @Override
            public byte[] getBody() {
                JSONObject body = new JSONObject();
                try {
                    body.put("t1f", team1Fkey);
                    body.put("t2f", team2Fkey);
                    body.put("format_type_id", formatTypeId);
                    body.put("type", type);
                    body.put("t1p", t1PlayerIds);
                    body.put("t2p", t2PlayerIds);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return body.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map getHeaders() {
                HashMap map = new HashMap();
                map.put("Content-Type", "application/json; charset=UTF-8");
                map.put("Authorization", getApp().buildShortToken());
                return map;
            }
        };
        OneCricketVolley.Companion.getInstance(getAppContext()).getRequestQueue().add(request);
    }

    /**
     * Downloads names for playerIds through MyApplication. On success the set is replaced by the
     * returned one and populateMatchInfo re-runs with the same data object, so the grids pick up
     * the new names; a non-empty returned set then also shows the toast. On error the guard is
     * cleared and a toast appears only if ids remain.
     */
    private void loadPlayerDetails(JSONObject data) {
        Log.error("InfoPLayers1", "Entered");
        // While playersRequested is true, repeat calls return without a new download. onSuccess
        // and onError clear it, so a failed download is asked for again on the next call.
        if (playersRequested) return;
        getApp().downloadPlayers(playerIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet set) {
                Log.error("InfoPLayers1Success", set.size() + "");
                playersRequested = false;
                playerIds = set;
                try {
                    populateMatchInfo(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!set.isEmpty()) {
                    try {
                        Toast.makeText(getAppContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(final Exception error) {
                Log.error("InfoPlayers1Failed", " " + error.getMessage());
                playersRequested = false;
                if (!playerIds.isEmpty()) {
                    try {
                        Toast.makeText(getAppContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        playersRequested = true;
    }

    /**
     * Downloads teamStatsRequested through downloadPlayers, guarded by teamStatsLoaded. An empty
     * returned set moves on to loadNewsDependencies; a non-empty set or an error shows a toast. It
     * sets playersRequested, which also makes loadPlayerDetails return early until one of that
     * method's callbacks clears the flag.
     */
    private void loadTeamFormData() {
        if (teamStatsLoaded) return;
        playersRequested = true;
        getApp().downloadPlayers(teamStatsRequested, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet players) {
                teamStatsLoaded = false;
                teamStatsRequested = players;
                if (!players.isEmpty()) {
                    try {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    loadNewsDependencies();
                }
            }

            @Override
            public void onError(final Exception error) {
                teamStatsLoaded = false;
                try {
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts both team keys and the format id to squadApiPath and hands the returned JSON array to
     * parsePreviousEncounters; errors are only printed, so the encounters section keeps its
     * current content. It returns early while detached because getApp() needs the activity.
     */
    private void fetchSquads(String team1Fkey, String team2Fkey, int formatTypeId) {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        JsonArrayRequest request = new JsonArrayRequest(
                Request.Method.POST,
                getApp().getGlobalBaseUrl() + squadApiPath,
                null,
                response -> parsePreviousEncounters(response),
                error -> error.printStackTrace()
        ) {
            @Override
            public byte[] getBody() {
                JSONObject body = new JSONObject();
                try {
                    body.put("t1f", team1Fkey);
                    body.put("t2f", team2Fkey);
                    body.put("format_type_id", formatTypeId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return body.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map getHeaders() {
                HashMap map = new HashMap();
                map.put("Content-Type", "application/json; charset=UTF-8");
                map.put("Authorization", getApp().buildShortToken());
                return map;
            }
        };

        OneCricketVolley.Companion.getInstance(getAppContext()).getRequestQueue().add(request);
    }


    /**
     * Downloads series names with the second argument false. Success replaces seriesIds and
     * re-runs populateMatchInfo, here without a surrounding try, and the error callback shows the
     * toast whether or not ids remain.
     */
    private void loadSeriesDetails(JSONObject data) {
        Log.error("InfoSeries1", "Entered");
        if (seriesRequested) return;
        Log.error("InfoSeries1", " Loading " + seriesIds);
        getApp().downloadSeries(seriesIds, false, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet set) {
                Log.error("InfoSeries1Success", set.size() + "");
                seriesRequested = false;
                seriesIds = set;
                populateMatchInfo(data);
                if (!set.isEmpty()) {
                    try {
                        Toast.makeText(getAppContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(final Exception error) {
                Log.error("InfoSeries1Failed", " " + error.getMessage());
                seriesRequested = false;
                try {
                    Toast.makeText(getAppContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        seriesRequested = true;
    }

    /**
     * Downloads venueStatsRequested through downloadSeries with the flag true, guarded by
     * ad2Requested; success swaps in the returned set and re-enters loadNewsDependencies, while an
     * error only clears the guard.
     */
    private void loadVenueHistory() {
        if (ad2Requested) return;
        getApp().downloadSeries(venueStatsRequested, true, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet matchIds) {
                ad2Requested = false;
                venueStatsRequested = matchIds;
                loadNewsDependencies();
            }

            @Override
            public void onError(final Exception error) {
                ad2Requested = false;
            }
        });
    }

    /**
     * Downloads teamFormRequested as teams, guarded by adRequested. Only an empty returned set
     * clears the guard, replaces the set and re-enters loadNewsDependencies; a non-empty one shows
     * the toast and leaves the guard and the old set as they were.
     */
    private void loadSquadHistory() {
        if (adRequested) return;
        getApp().downloadTeams(teamFormRequested, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet set) {
                if (!set.isEmpty()) {
                    try {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    adRequested = false;
                    teamFormRequested = set;
                    loadNewsDependencies();
                }
            }

            @Override
            public void onError(final Exception error) {
                adRequested = false;
            }
        });
    }

    /**
     * Same pattern as loadPlayerDetails for umpire names: the guard is set after starting the
     * download and cleared by either callback, and success re-runs populateMatchInfo so the umpire
     * rows show the downloaded names.
     */
    private void loadUmpireDetails(JSONObject data) {
        Log.error("InfoUmpires1", "Entered");
        if (umpiresRequested) return;
        getApp().downloadUmpires(umpireIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet set) {
                Log.error("InfoUmpires1Success", set.size() + "");
                umpiresRequested = false;
                umpireIds = set;
                try {
                    populateMatchInfo(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!set.isEmpty()) {
                    try {
                        Toast.makeText(getAppContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(final Exception error) {
                Log.error("InfoUmpires1Failed", " " + error.getMessage());
                umpiresRequested = false;
                if (!umpireIds.isEmpty()) {
                    try {
                        Toast.makeText(getAppContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        umpiresRequested = true;
    }


    /**
     * Same pattern for venue names; success re-runs populateMatchInfo so the venue labels are
     * refilled.
     */
    private void loadVenueDetails(JSONObject data) {
        Log.error("InfoVenue1", "Entered");
        if (venuesRequested) return;
        getApp().downloadVenues(venueIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet set) {
                Log.error("InfoVenue1Success", set.size() + "");
                venuesRequested = false;
                venueIds = set;
                try {
                    populateMatchInfo(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!set.isEmpty()) {
                    try {
                        Toast.makeText(getAppContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(final Exception error) {
                Log.error("InfoVenue1Failed", " " + error.getMessage());
                venuesRequested = false;
                if (!venueIds.isEmpty()) {
                    try {
                        Toast.makeText(getAppContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        venuesRequested = true;
    }

    /**
     * Downloads venueStatsIds through downloadVenues, guarded by venueStatsLoaded. Success swaps
     * in the returned set and re-enters loadNewsDependencies before any toast. After starting the
     * download it sets venuesRequested, which makes loadVenueDetails return early while that flag
     * stays true.
     */
    private void loadVenueStats() {
        Log.error("InfoVenue1", "Entered");
        if (venueStatsLoaded) return;
        getApp().downloadVenues(venueStatsIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet set) {
                Log.error("InfoVenue1Success", set.size() + "");
                venueStatsLoaded = false;
                venueStatsIds = set;
                try {
                    loadNewsDependencies();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!set.isEmpty()) {
                    try {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(final Exception error) {
                Log.error("InfoVenue1Failed", " " + error.getMessage());
                if (!venueStatsIds.isEmpty()) {
                    try {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        venuesRequested = true;
    }

    public void addReadMore(final TextView textView, final int maxLine, String expandText, final String colorIs, NewsUpdatedData item) {

        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        final String itemText = textView.getText().toString();
        ViewTreeObserver vto = textView.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = textView.getViewTreeObserver();
                // Removed on the first callback so the setText calls that follow, which cause
                // another layout pass, do not run this logic again.
                obs.removeGlobalOnLayoutListener(this);
                if (textView.getLineCount() > maxLine) {
                    int lineEndIndex = textView.getLayout().getLineEnd(maxLine - 1);
                    String text = textView.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + expandText;
                    textView.setText(text);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    // The truncated string is re-parsed as HTML, so markup in the news text
                    // becomes styling, and buildClickableText searches the parsed text for
                    // expandText and makes it clickable; LinkMovementMethod is what lets the span
                    // receive taps.
                    textView.setText(buildClickableText(Html.fromHtml(textView.getText().toString()), expandText, itemText, colorIs, item), TextView.BufferType.SPANNABLE);
                } else {
                    try {
                        // Text within the limit is re-set to everything up to the end of its last
                        // line; a missing layout throws NullPointerException, which ends the
                        // callback without changes.
                        int lineEndIndex = textView.getLayout().getLineEnd(textView.getLayout().getLineCount() - 1);
                        String text = textView.getText().subSequence(0, lineEndIndex) + "";
                        textView.setText(text);
                    } catch (NullPointerException e1) {
                        return;
                    }
                }
            }
        });

    }

    /**
     * Maps each returned document onto NewsData through setters whose names differ from the field
     * names: "content" goes to setId and is the text shown, "username" to setDescription,
     * "nContent" to setSummary (empty when absent), "header" to setTitle, "subheading" to setSlug,
     * "tag_type" to setSection, "timestamp" to setType and "timestamp2" to setTimestamp. Each
     * document overwrites the text view, so the last one wins.
     */
    private void handleNewsSnapshot(QuerySnapshot result) {
        for (QueryDocumentSnapshot document : result) {
            Map rawData = document.getData();
            NewsData newsData = new NewsData();
            NewsUpdatedData item = new NewsUpdatedData();
            if (rawData.containsKey("username")) {
                newsData.setDescription(rawData.get("username") + "");
            }
            if (rawData.containsKey("content")) {
                newsData.setId(rawData.get("content") + "");
            }
            if (rawData.containsKey("nContent")) {
                newsData.setSummary(rawData.get("nContent") + "");
            } else {
                newsData.setSummary("");
            }
            if (rawData.containsKey("header")) {
                newsData.setTitle(rawData.get("header") + "");
            }
            if (rawData.containsKey("subheading")) {
                newsData.setSlug(rawData.get("subheading") + "");
            }
            if (rawData.containsKey("tag_type")) {
                newsData.setSection(rawData.get("tag_type") + "");
            }
            if (rawData.containsKey("timestamp")) {
                newsData.setType(rawData.get("timestamp") + "");
                StaticHelper.applyNewsType(1, newsData.getType(), item);
            }
            if (rawData.containsKey("timestamp2")) {
                // Cast to Long, so the field must hold an integer; Firestore returns whole numbers
                // as Long, and any other type throws ClassCastException.
                newsData.setTimestamp((Long) rawData.get("timestamp2"));
            }
            if (rawData.containsKey("url")) {
                newsData.setImageUrl(rawData.get("url") + "");
            }
            if (rawData.containsKey("newsUrl")) {
                newsData.setLink(rawData.get("newsUrl") + "");
            }
            item.setNews(newsData);
            item.setPosition(1);

            // Status "0" hides the news views; otherwise they are shown and loadNewsDependencies
            // runs, which makes the text visible once its id sets are empty. The text and the
            // read-more truncation are applied in both cases.
            if (NewLiveMatchActivity.matchStatus.equals("0")) {
                rootView.findViewById(R.id.info_view_03d5).setVisibility(View.GONE);
                rootView.findViewById(R.id.info_view_03a0).setVisibility(View.GONE);
                newsTextView.setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.info_view_03d5).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.info_view_03a0).setVisibility(View.VISIBLE);
                loadNewsDependencies();
            }
            newsTextView.setText(item.getNews().getId());
            addReadMore(newsTextView, 7, "... Read More", NewLiveMatchActivity.primaryColor, item);
        }
    }

    /**
     * Hides the players-to-watch section only when no batting items are in the list.
     */
    private void handleWatchError(VolleyError error) {
        if (toWatchBatting.isEmpty()) {
            rootView.findViewById(R.id.info_view_03a7).setVisibility(View.GONE);
        }
        error.printStackTrace();
    }

    /**
     * Rebuilds toWatchBatting from a response keyed by team key, each value an array of objects
     * keyed by player id. For each object and each requested id present in it, one item is added
     * with a stats row per array entry, so an id found in two objects yields two items. Team 1
     * rows require an integer "dismissed"; team 2 rows read it as an optional string. A
     * JSONException stops parsing and is only logged, without the adapter notification.
     */
    private void parseBattingWatchers(String team1Fkey, String team2Fkey, JSONArray t1PlayerIds, JSONArray t2PlayerIds, JSONObject response) {
        toWatchBatting.clear();
        try {
            JSONArray teamStats1 = response.getJSONArray(team1Fkey);
            JSONArray teamStats2 = response.getJSONArray(team2Fkey);

            for (int i = 0; i < teamStats1.length(); i++) {
                JSONObject t1Data = teamStats1.getJSONObject(i);
                for (int p = 0; p < t1PlayerIds.length(); p++) {
                    if (t1Data.has(t1PlayerIds.get(p).toString())) {
                        PlayersToWatchData item = new PlayersToWatchData();
                        item.setPlayerId(t1PlayerIds.get(p).toString());

                        JSONArray data = t1Data.getJSONArray(t1PlayerIds.get(p).toString());
                        List<PlayersToWatchInsideData> dataList = new ArrayList<>();
                        for (int j = 0; j < data.length(); j++) {
                            JSONObject dataItem = data.getJSONObject(j);

                            String seriesTypeId = dataItem.getString("series_type_id");
                            String tfkey = dataItem.getString("tfkey");
                            int runs = dataItem.getInt("runs");
                            int balls = dataItem.getInt("balls");
                            String vsTeam = dataItem.getString("vs_team");
                            int format = dataItem.getInt("format");
                            int notOut = dataItem.getInt("dismissed");

                            PlayersToWatchInsideData dataItem1 = new PlayersToWatchInsideData();
                            dataItem1.setSeriesTypeId(seriesTypeId);
                            dataItem1.setTfKey(tfkey);
                            dataItem1.setRuns(String.valueOf(runs));
                            dataItem1.setBalls(String.valueOf(balls));
                            dataItem1.setVsTeam(vsTeam);
                            dataItem1.setFormat(String.valueOf(format));
                            dataItem1.setDismissed(String.valueOf(notOut));
                            dataList.add(dataItem1);
                        }
                        item.setStats(dataList);
                        // Type "1" marks batting items; the bowling parse uses "0".
                        item.setPlayerType("1");
                        item.setTeamKey(team1Key);
                        toWatchBatting.add(item);
                    }
                }
            }

            for (int i = 0; i < teamStats2.length(); i++) {
                JSONObject t2Data = teamStats2.getJSONObject(i);
                for (int p = 0; p < t2PlayerIds.length(); p++) {
                    if (t2Data.has(t2PlayerIds.get(p).toString())) {
                        PlayersToWatchData item = new PlayersToWatchData();
                        item.setPlayerId(t2PlayerIds.get(p).toString());

                        JSONArray data = t2Data.getJSONArray(t2PlayerIds.get(p).toString());
                        List<PlayersToWatchInsideData> dataList = new ArrayList<>();
                        for (int j = 0; j < data.length(); j++) {
                            JSONObject dataItem = data.getJSONObject(j);

                            String seriesTypeId = dataItem.getString("series_type_id");
                            String tfkey = dataItem.getString("tfkey");
                            int runs = dataItem.getInt("runs");
                            int balls = dataItem.getInt("balls");
                            String vsTeam = dataItem.getString("vs_team");
                            int format = dataItem.getInt("format");
                            String notOut = "";
                            if (dataItem.has("dismissed")) {
                                notOut = dataItem.getString("dismissed");
                            }

                            PlayersToWatchInsideData dataItem1 = new PlayersToWatchInsideData();
                            dataItem1.setSeriesTypeId(seriesTypeId);
                            dataItem1.setTfKey(tfkey);
                            dataItem1.setRuns(String.valueOf(runs));
                            dataItem1.setBalls(String.valueOf(balls));
                            dataItem1.setVsTeam(vsTeam);
                            dataItem1.setFormat(String.valueOf(format));
                            dataItem1.setDismissed(notOut);
                            dataList.add(dataItem1);
                        }
                        item.setStats(dataList);
                        item.setPlayerType("1");
                        item.setTeamKey(team2Key);
                        toWatchBatting.add(item);
                    }
                }
            }

            // An empty result hides the whole section, which the bowling list shares.
            if (toWatchBatting.isEmpty()) {
                rootView.findViewById(R.id.info_view_03a7).setVisibility(View.GONE);
            }
            toWatchAdapter1.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same structure as the batting parse. Both teams' rows read "wicket", and team 2 rows also
     * record dismissal.
     */
    private void parseBowlingWatchers(String team1Fkey, String team2Fkey, JSONArray t1PlayerIds, JSONArray t2PlayerIds, JSONObject response) {
        toWatchBowling.clear();
        try {
            JSONArray teamStats1 = response.getJSONArray(team1Fkey);
            JSONArray teamStats2 = response.getJSONArray(team2Fkey);

            for (int i = 0; i < teamStats1.length(); i++) {
                JSONObject t1Data = teamStats1.getJSONObject(i);
                for (int p = 0; p < t1PlayerIds.length(); p++) {
                    if (t1Data.has(t1PlayerIds.get(p).toString())) {
                        PlayersToWatchData item = new PlayersToWatchData();
                        item.setPlayerId(t1PlayerIds.get(p).toString());

                        JSONArray data = t1Data.getJSONArray(t1PlayerIds.get(p).toString());
                        List<PlayersToWatchInsideData> dataList = new ArrayList<>();
                        for (int j = 0; j < data.length(); j++) {
                            JSONObject dataItem = data.getJSONObject(j);

                            String seriesTypeId = dataItem.getString("series_type_id");
                            String tfkey = dataItem.getString("tfkey");
                            int wickets = dataItem.getInt("wicket");
                            int runs = dataItem.getInt("runs");
                            String vsTeam = dataItem.getString("vs_team");
                            int format = dataItem.getInt("format");

                            PlayersToWatchInsideData dataItem1 = new PlayersToWatchInsideData();
                            dataItem1.setSeriesTypeId(seriesTypeId);
                            dataItem1.setTfKey(tfkey);
                            dataItem1.setWickets(String.valueOf(wickets));
                            dataItem1.setRuns(String.valueOf(runs));
                            dataItem1.setVsTeam(vsTeam);
                            dataItem1.setFormat(String.valueOf(format));

                            dataList.add(dataItem1);
                        }
                        item.setStats(dataList);
                        item.setPlayerType("0");
                        item.setTeamKey(team1Key);
                        toWatchBowling.add(item);
                    }
                }
            }

            for (int i = 0; i < teamStats2.length(); i++) {
                JSONObject t2Data = teamStats2.getJSONObject(i);
                for (int p = 0; p < t2PlayerIds.length(); p++) {
                    if (t2Data.has(t2PlayerIds.get(p).toString())) {
                        PlayersToWatchData item = new PlayersToWatchData();
                        item.setPlayerId(t2PlayerIds.get(p).toString());

                        JSONArray data = t2Data.getJSONArray(t2PlayerIds.get(p).toString());
                        List<PlayersToWatchInsideData> dataList = new ArrayList<>();
                        for (int j = 0; j < data.length(); j++) {
                            JSONObject dataItem = data.getJSONObject(j);

                            String seriesTypeId = dataItem.getString("series_type_id");
                            String tfkey = dataItem.getString("tfkey");
                            int wickets = dataItem.getInt("wicket");
                            int runs = dataItem.getInt("runs");
                            String vsTeam = dataItem.getString("vs_team");
                            int format = dataItem.getInt("format");
                            String notOut = "";
                            if (dataItem.has("dismissed")) {
                                notOut = dataItem.getString("dismissed");
                            }

                            PlayersToWatchInsideData dataItem1 = new PlayersToWatchInsideData();
                            dataItem1.setSeriesTypeId(seriesTypeId);
                            dataItem1.setTfKey(tfkey);
                            dataItem1.setWickets(String.valueOf(wickets));
                            dataItem1.setRuns(String.valueOf(runs));
                            dataItem1.setVsTeam(vsTeam);
                            dataItem1.setFormat(String.valueOf(format));
                            dataItem1.setDismissed(notOut);
                            dataList.add(dataItem1);
                        }
                        item.setStats(dataList);
                        item.setPlayerType("0");
                        item.setTeamKey(team2Key);
                        toWatchBowling.add(item);
                    }
                }
            }

            if (toWatchBowling.isEmpty()) {
                rootView.findViewById(R.id.info_view_03a7).setVisibility(View.GONE);
            }
            toWatchAdapter2.notifyDataSetChanged();

        } catch (JSONException e) {
            // A parse failure hides the shared section when no bowling items were added before the
            // error.
            if (toWatchBowling.isEmpty()) {
                rootView.findViewById(R.id.info_view_03a7).setVisibility(View.GONE);
            }
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds previousEncounters from the response array. Each entry is parsed in its own try, so
     * a malformed one is skipped and the rest are kept. Required keys are t1f, t2f, sfkey, date,
     * match_number, result, winner, score1, score2, overs1 and overs2; match_type, mfkey, score3,
     * score4 and the third and fourth overs are optional and default to empty.
     */
    private void parsePreviousEncounters(JSONArray response) {
        previousEncounters.clear();
        for (int i = 0; i < response.length(); i++) {
            try {
                PreviousEncounterData item = new PreviousEncounterData();
                JSONObject object = response.getJSONObject(i);

                String t1f = object.getString("t1f");
                String t2f = object.getString("t2f");
                String sfkey = object.getString("sfkey");
                String date = object.getString("date");
                String matchNumber = object.getString("match_number");
                String matchType = "";
                if (object.has("match_type")) {
                    matchType = object.getString("match_type");
                }
                String mfkey = "";
                if (object.has("mfkey")) {
                    mfkey = object.getString("mfkey");
                }
                String result = StaticHelper.formatResult(object.getString("result"));
                String winner = object.getString("winner");
                String team1Score = object.getString("score1");
                String team2Score = object.getString("score2");
                String overs1 = object.getString("overs1");
                String overs2 = object.getString("overs2");
                String score3 = "";
                if (object.has("score3")) {
                    score3 = object.getString("score3");
                }
                String score4 = "";
                if (object.has("score4")) {
                    score4 = object.getString("score4");
                }
                String overs3 = "";
                // Third-innings overs are read from the key "over3", fourth-innings overs from
                // "overs4".
                if (object.has("over3")) {
                    overs3 = object.getString("over3");
                }
                String overs4 = "";
                if (object.has("overs4")) {
                    overs4 = object.getString("overs4");
                }

                item.setTeam1Id(t1f);
                item.setTeam2Id(t2f);
                item.setSeriesId(sfkey);
                item.setDate(date);
                item.setMatchNumber(matchNumber);
                item.setMatchType(matchType);
                item.setMatchId(mfkey);
                item.setResult(result);
                item.setWinnerName(winner);
                item.setTeam1Score(team1Score);
                item.setTeam2Score(team2Score);
                item.setOvers1(overs1);
                item.setOvers2(overs2);
                item.setScore3(score3);
                item.setScore4(score4);
                item.setOvers3(overs3);
                item.setOvers4(overs4);
                previousEncounters.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // With no usable entries both the section toggle and its content are hidden; this method
        // does not show them again when a later response has entries.
        if (previousEncounters.isEmpty()) {
            rootView.findViewById(R.id.schedule_toggle_encounters_section).setVisibility(View.GONE);
            rootView.findViewById(R.id.info_view_03dc).setVisibility(View.GONE);
        }
        previousEncounterAdapter.notifyDataSetChanged();
    }

    /**
     * Requests the top inline ad at most once per fragment instance: ad1Loading stays true until a
     * callback, which also sets ad1Attempted, so the gate stays closed after the first pass. The
     * loader is reused, and its callbacks post view changes with runOnUiThread so they happen on
     * the main thread whatever thread reports the result.
     */
    private void loadTopInlineAd() {
        if (adView1 == null && !ad1Shown && !ad1Loading && !ad1Attempted) {
            ad1Loading = true;
            Log.debug("xxInlineAd", "1 called");

            if (inlineAdLoader1 == null) {
                inlineAdLoader1 = new InlineNativeAdLoader(new AdLoadListener() {
                    @Override
                    public void onAdFailed(String error) {
                        // On failure the slot is marked attempted, the model reset and the
                        // container hidden, so this slot stays empty for the life of the fragment.
                        ad1Loading = false;
                        ad1Attempted = true;
                        Log.debug("xxInlineAd", "ad failed .. " + error);
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ad1Shown = false;
                                    inlineAdModel1.setView(null);
                                    inlineAdModel1.setLoaded(false);
                                    inlineAdModel1.setVisible(false);

                                    if (adView1 != null) {
                                        StaticHelper.destroyAdView(adView1);
                                        adView1 = null;
                                    }

                                    rootView.findViewById(R.id.live_view_0248).setVisibility(View.GONE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdViewReady(View view) {
                        // An ad that arrives after the fragment is detached, being removed or
                        // destroyed is destroyed at once; ad1Loading stays true, so no further
                        // request is made.
                        if (!isAdded() || isRemoving() ||
                                getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                            StaticHelper.destroyAdView(view);
                            adView1 = null;
                            return;
                        }

                        Log.debug("xxInlineAd", "ad loaded");
                        ad1Loading = false;
                        ad1Attempted = true;

                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // adView1 is assigned on the main thread just before attachAd
                                    // moves the view into the top container.
                                    adView1 = view;
                                    ad1Shown = true;
                                    inlineAdModel1.setView(adView1);
                                    inlineAdModel1.setLoaded(true);
                                    attachAd(inlineAdModel1, (InlineBannerAdView) rootView.findViewById(R.id.live_view_0248));
                                }
                            });
                        }
                    }
                });
            }

            // When the loader reports isEnabled(), no load starts and ad1Loading stays true, so
            // later calls skip this slot.
            if (adView1 == null && !ad1Shown && !inlineAdLoader1.isEnabled()) {
                inlineAdLoader1.loadAd(
                        getAppContext(),
                        AdUnits.adUnitPath2,
                        "MatchInfo1",
                        getApp().buildAnalyticsParams(4),
                        1
                );
            }
        }
    }

    /**
     * Same flow as loadTopInlineAd for the second slot, with its own loader, flags, model and the
     * bottom container info_view_0249.
     */
    private void loadBottomInlineAd() {
        if (adView2 == null && !ad2Shown && !ad2Loading && !ad2Attempted) {
            ad2Loading = true;
            Log.debug("xxInlineAd", "2 called");

            if (inlineAdLoader2 == null) {
                inlineAdLoader2 = new InlineNativeAdLoader(new AdLoadListener() {
                    @Override
                    public void onAdFailed(String error) {
                        ad2Loading = false;
                        ad2Attempted = true;
                        Log.debug("xxInlineAd2", "ad failed .. " + error);
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ad2Shown = false;
                                    inlineAdModel2.setView(null);
                                    inlineAdModel2.setLoaded(false);
                                    inlineAdModel2.setVisible(false);

                                    if (adView2 != null) {
                                        StaticHelper.destroyAdView(adView2);
                                        adView2 = null;
                                    }

                                    rootView.findViewById(R.id.info_view_0249).setVisibility(View.GONE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdViewReady(View view) {
                        if (!isAdded() || isRemoving() ||
                                getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                            StaticHelper.destroyAdView(view);
                            adView2 = null;
                            return;
                        }

                        Log.debug("xxInlineAd2", "ad loaded");
                        ad2Loading = false;
                        ad2Attempted = true;

                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adView2 = view;
                                    ad2Shown = true;
                                    inlineAdModel2.setView(adView2);
                                    inlineAdModel2.setLoaded(true);
                                    attachAd(inlineAdModel2, (InlineBannerAdView) rootView.findViewById(R.id.info_view_0249));
                                }
                            });
                        }
                    }
                });
            }

            if (adView2 == null && !ad2Shown && !inlineAdLoader2.isEnabled()) {
                inlineAdLoader2.loadAd(
                        getAppContext(),
                        AdUnits.adUnitPath2,
                        "MatchInfo2",
                        getApp().buildAnalyticsParams(4),
                        1
                );
            }
        }
    }

    /**
     * Reads the short keys of an update into strings, stores the object-valued "vsp", "c" and "wU"
     * in fields or nulls them, and hands parseMatchInfo a new object with the string fields under
     * the same keys, missing ones as empty strings. "st" sets both seriesType and
     * NewLiveMatchActivity.seriesKey.
     */
    private void parseLiveUpdate(JSONObject jsonObject) {
        String dateTime = "", headToHead = "", matchName = "", s = "", t = "", tfkey = "", teamB = "", teamP = "",
                umpires = "", venue = "", extraPlayers = "", lastPLNumber = "";
        hasVenueInfo = false;

        // Starts as an empty object rather than null: if an exception ends the try before "vsp" is
        // read, hasVenueInfo becomes true and fillVenueInfo runs on the empty object, whose
        // lookups all fail quietly.
        JSONObject vsp = new JSONObject();
        // Fields are read in order; after a failure the remaining ones stay empty
        try {
            if (jsonObject.has("p")) {
                if (!jsonObject.get("p").toString().equalsIgnoreCase("")) {
                    // Runs before the other fields are read, so the news query starts even if a
                    // later field makes the try fail.
                    loadNewsByKey(jsonObject.get("p").toString());
                }
            }

            if (jsonObject.has("dt")) {
                dateTime = jsonObject.get("dt").toString();
            }

            if (jsonObject.has("hth")) {
                headToHead = jsonObject.get("hth").toString();
            }

            if (jsonObject.has("m")) {
                matchName = jsonObject.get("m").toString();
            }

            // A name with exactly one '/' is split and both parts passed to formatMatchName with
            // "1000", e.g. "12/3" becomes formatMatchName("12", "3", "1000"); any other name is
            // kept as it is.
            String[] parts = matchName.split("/");
            if (parts.length == 2) {
                matchName = parts[0];
                matchName = StaticHelper.formatMatchName(matchName, parts[1], "1000");
            }

            if (jsonObject.has("s")) {
                s = jsonObject.get("s").toString();
            }
            if (jsonObject.has("t")) {
                t = jsonObject.get("t").toString();
            }
            if (jsonObject.has("tb")) {
                teamB = jsonObject.get("tb").toString();
            }
            if (jsonObject.has("tf")) {
                tfkey = jsonObject.get("tf").toString();
            }
            if (jsonObject.has("tp")) {
                teamP = jsonObject.get("tp").toString();
            }
            if (jsonObject.has("u")) {
                umpires = jsonObject.get("u").toString();
            }
            if (jsonObject.has("v")) {
                venue = jsonObject.get("v").toString();
            }
            if (jsonObject.has("x")) {
                extraPlayers = jsonObject.get("x").toString();
            }
            if (jsonObject.has("y")) {
                lastPLNumber = jsonObject.get("y").toString();
            }
            String tl = "";
            if (jsonObject.has("st")) {
                tl = jsonObject.get("st").toString();
            }
            seriesType = tl;
            // The static copy lets code reading NewLiveMatchActivity.seriesKey see the value from
            // the latest update.
            NewLiveMatchActivity.seriesKey = tl;
            if (jsonObject.has("vsp")) {
                vsp = jsonObject.getJSONObject("vsp");
            } else {
                vsp = null;
            }
            if (jsonObject.has("c")) {
                extraInfo = jsonObject.getJSONObject("c");
            } else {
                extraInfo = null;
            }
            if (jsonObject.has("wU")) {
                weatherJson = jsonObject.getJSONObject("wU");
            } else {
                weatherJson = null;
            }
            // A non-empty head-to-head value is one of the two conditions for the bottom ad,
            // together with venue info.
            if (!headToHead.equals("")) {
                hasPlayerInfo = true;
            }
        } catch (Exception e) {

        }

        matchTitle = matchName;
        // Only string fields are copied, so parseMatchInfo and populateMatchInfo can read each
        // field with getString and get "" rather than a missing key.
        JSONObject object = new JSONObject();
        try {
            object.put("dt", dateTime);
            object.put("hth", headToHead);

            object.put("m", matchName);

            object.put("s", s);
            object.put("t", t);
            object.put("tb", teamB);
            object.put("tf", tfkey);
            object.put("tp", teamP);
            object.put("u", umpires);
            object.put("v", venue);
            object.put("x", extraPlayers);
            object.put("y", lastPLNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // fillVenueInfo runs before parseMatchInfo, so venue records appear even if the downloads
        // that follow fail.
        if (vsp != null) {
            hasVenueInfo = true;
            fillVenueInfo(vsp);
        }

        parseMatchInfo(object);
    }

    /**
     * Collects keys whose cached name is "NA" into the five id sets, fills the weather views, then
     * either populates at once or starts the downloads. Each field is parsed in its own try, so a
     * bad field only drops its own keys. Field shapes: "t" is "team-team", "hth" is
     * "team:count-team:count", "tb" and "tp" are two '/'-separated team lists of '-'-separated
     * "player.suffix" entries, "u" is '^' or '/' separated, "v" is one venue key.
     */
    private void parseMatchInfo(JSONObject data) {
        String s, venue;
        JSONArray strArray, pJSON;

        try {
            s = data.getString("s");
            if (!s.isEmpty()) {
                if (getApp().getSeriesName(s).equals("NA")) {
                    seriesIds.add(s);
                }
            }
        } catch (Exception e) {

        }

        try {
            // The parts of "t" are wrapped in a JSONArray so the loop can use getString; empty
            // parts are skipped.
            strArray = new JSONArray(data.getString("t").split("-"));
            for (int i = 0; i < strArray.length(); i++) {
                if (!strArray.getString(i).isEmpty()) {
                    if (getApp().getTeamName(strArray.getString(i)).equals("NA")) {
                        teamIds.add(strArray.getString(i));
                    }
                }
            }
        } catch (Exception e) {

        }
        try {
            strArray = new JSONArray(data.getString("hth").split("-"));
            for (int i = 0; i < strArray.length(); i++) {
                String team = strArray.getString(i).split(":")[0];
                if (!team.isEmpty()) {
                    if (getApp().getTeamName(team).equals("NA")) {
                        teamIds.add(team);
                    }
                }
            }
        } catch (Exception e) {

        }
        try {
            pJSON = new JSONArray(data.getString("tb").split("/"));
            for (int i = 0; i < pJSON.length(); i++) {
                strArray = new JSONArray(pJSON.getString(i).split("-"));
                for (int j = 0; j < strArray.length(); j++) {
                    // Only the part before the first dot is the player key, e.g. "p7.2" gives
                    // "p7".
                    String player = strArray.getString(j).split("\\.")[0];
                    if (!player.isEmpty()) {
                        if (getApp().getPlayerName(player).equals("NA")) {
                            playerIds.add(player);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        try {
            pJSON = new JSONArray(data.getString("tp").split("/"));
            for (int i = 0; i < pJSON.length(); i++) {
                strArray = new JSONArray(pJSON.getString(i).split("-"));
                for (int j = 0; j < strArray.length(); j++) {
                    String player = strArray.getString(j).split("\\.")[0];
                    if (!player.isEmpty()) {
                        if (getApp().getPlayerName(player).equals("NA")) {
                            playerIds.add(player);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        try {
            // A '^' anywhere switches the separator for the whole string; populateMatchInfo splits
            // "u" on '/' only.
            if (data.getString("u").contains("^")) {
                strArray = new JSONArray(data.getString("u").split("\\^"));
            } else {
                strArray = new JSONArray(data.getString("u").split("/"));
            }
            for (int i = 0; i < strArray.length(); i++) {
                if (!strArray.getString(i).isEmpty()) {
                    if (getApp().getUmpireName(strArray.getString(i)).equals("NA")) {
                        umpireIds.add(strArray.getString(i));
                    }
                }
            }
        } catch (Exception e) {

        }
        try {
            venue = data.getString("v");
            if (!venue.isEmpty()) {
                if (getApp().getVenueName(venue).equals("NA")) {
                    venueIds.add(venue);
                }
            }
        } catch (Exception e) {

        }

        // Shows the weather block whenever "wU" exists. Each of "mxT", "hum" and "wS" hides its
        // label and value when empty; a missing key throws and stops the remaining weather
        // updates, leaving the views already set.
        if (weatherJson != null) {
            rootView.findViewById(R.id.info_view_03e1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.info_view_03e2).setVisibility(View.VISIBLE);
            try {
                // Each 'C' in the temperature becomes the single degree-Celsius character U+2103,
                // e.g. "31C" shows as "31℃".
                if (weatherJson.getString("mxT").isEmpty()) {
                    rootView.findViewById(R.id.info_view_03c3).setVisibility(View.GONE);
                    rootView.findViewById(R.id.info_view_03c2).setVisibility(View.GONE);
                } else {
                    ((TextView) rootView.findViewById(R.id.info_view_03c2)).setText(weatherJson.getString("mxT").replace("C", "\u2103"));
                }

                // Humidity gets "% (Humidity)" appended, e.g. "70" shows as "70% (Humidity)".
                if (weatherJson.getString("hum").isEmpty()) {
                    rootView.findViewById(R.id.info_view_0383).setVisibility(View.GONE);
                    rootView.findViewById(R.id.info_view_0382).setVisibility(View.GONE);
                } else {
                    ((TextView) rootView.findViewById(R.id.info_view_0382)).setText(weatherJson.getString("hum") + "% (Humidity)");
                }

                if (weatherJson.getString("wS").isEmpty()) {
                    rootView.findViewById(R.id.info_view_03e7).setVisibility(View.GONE);
                    rootView.findViewById(R.id.info_view_03e6).setVisibility(View.GONE);
                } else {
                    ((TextView) rootView.findViewById(R.id.info_view_03e6)).setText(weatherJson.getString("wS"));
                }

                ((TextView) rootView.findViewById(R.id.info_view_03e5)).setText(weatherJson.getString("wC"));
                // The icon code selects a bundled drawable. Branches are checked in order, so
                // "19", listed in both the cloudy and snow groups, shows the cloudy image. Codes
                // in no group load a remote image whose address is built from the code with an
                // "-s.png" suffix.
                String icon = weatherJson.getString("wIc");
                // Update weather icon based on the weather condition
                if (icon.equals("1") || icon.equals("2")) {
                    ((SimpleDraweeView) rootView.findViewById(R.id.info_view_03e4))
                            .setImageDrawable(ContextCompat.getDrawable(getAppContext(), R.drawable.few_clouds));
                } else if (icon.equals("3") || icon.equals("4") || icon.equals("5") || icon.equals("6") || icon.equals("21")) {
                    ((SimpleDraweeView) rootView.findViewById(R.id.info_view_03e4))
                            .setImageDrawable(ContextCompat.getDrawable(getAppContext(), R.drawable.partly_cloudy));
                } else if (icon.equals("7") || icon.equals("8") || icon.equals("19") || icon.equals("20") || icon.equals("38")) {
                    ((SimpleDraweeView) rootView.findViewById(R.id.info_view_03e4))
                            .setImageDrawable(ContextCompat.getDrawable(getAppContext(), R.drawable.cloudy));
                } else if (icon.equals("12") || icon.equals("13") || icon.equals("39") || icon.equals("40") || icon.equals("25")) {
                    ((SimpleDraweeView) rootView.findViewById(R.id.info_view_03e4))
                            .setImageDrawable(ContextCompat.getDrawable(getAppContext(), R.drawable.showers));
                } else if (icon.equals("14")) {
                    ((SimpleDraweeView) rootView.findViewById(R.id.info_view_03e4))
                            .setImageDrawable(ContextCompat.getDrawable(getAppContext(), R.drawable.scattered_showers));
                } else if (icon.equals("15") || icon.equals("16") || icon.equals("17") || icon.equals("41") || icon.equals("42")) {
                    ((SimpleDraweeView) rootView.findViewById(R.id.info_view_03e4))
                            .setImageDrawable(ContextCompat.getDrawable(getAppContext(), R.drawable.thunderstorms));
                } else if (icon.equals("18")) {
                    ((SimpleDraweeView) rootView.findViewById(R.id.info_view_03e4))
                            .setImageDrawable(ContextCompat.getDrawable(getAppContext(), R.drawable.rain));
                } else if (icon.equals("19") || icon.equals("22") || icon.equals("23") || icon.equals("24")) {
                    ((SimpleDraweeView) rootView.findViewById(R.id.info_view_03e4))
                            .setImageDrawable(ContextCompat.getDrawable(getAppContext(), R.drawable.snow));
                } else {
                    // Default image for other conditions
                    ((SimpleDraweeView) rootView.findViewById(R.id.info_view_03e4))
                            .setImageURI("https://developer.accuweather.com/sites/default/files/" + icon + "-s.png");
                }
            } catch (JSONException e) {

            }
        }

        // On the download path populateMatchInfo waits for a successful download, so the shimmer
        // stays up until then; if every download fails, this update never reaches
        // populateMatchInfo.
        if (seriesIds.isEmpty() && teamIds.isEmpty() && playerIds.isEmpty() && umpireIds.isEmpty() && venueIds.isEmpty()) {
            Log.error("Info", "Nothing to download");
            populateMatchInfo(data);
        } else {
            // Each loader re-runs populateMatchInfo on its own success, so with several sets
            // pending the screen is filled several times from the same data.
            if (!seriesIds.isEmpty()) {
                loadSeriesDetails(data);
            }
            if (!teamIds.isEmpty()) {
                loadTeamDetails(data);
            }
            if (!playerIds.isEmpty()) {
                loadPlayerDetails(data);
            }
            if (!umpireIds.isEmpty()) {
                loadUmpireDetails(data);
            }
            if (!venueIds.isEmpty()) {
                loadVenueDetails(data);
            }
        }
    }

    /**
     * Moves a loaded ad view into its container. A view can have only one parent, so it is first
     * removed from any old one; addView would otherwise throw IllegalStateException. Banner views
     * are placed directly. Other views are swapped in only when the container does not already
     * show this view and no swap is marked in progress, then handed to setAd and refreshAd.
     */
    private void attachAd(InlineAdModel adModel, InlineBannerAdView inlineBannerAdView) {
        if (!adModel.getLoaded() || adModel.getView() == null) {
            return;
        }

        if (adModel.getView() instanceof BannerAdView) {
            if (adModel.getView().getParent() != null)
                ((ViewGroup) adModel.getView().getParent()).removeView((BannerAdView) adModel.getView());
            inlineBannerAdView.removeAllViews();
            inlineBannerAdView.addView(adModel.getView());
            return;
        }

        if (inlineBannerAdView == null || !inlineBannerAdView.isCurrentAd(adModel.getView()) && !inlineBannerAdView.isAdBeingSet()) {
            inlineBannerAdView.setAdBeingSet(true);
            if (inlineBannerAdView.getChildCount() > 0) {
                inlineBannerAdView.removeAllViews();
            }
            if (adModel.getView().getParent() != null)
                ((ViewGroup) adModel.getView().getParent()).removeView(adModel.getView());
            inlineBannerAdView.addView(adModel.getView());
            inlineBannerAdView.setAd(adModel.getView());
            inlineBannerAdView.refreshAd();
        }
    }

    /**
     * Fills venue records from "vsp"; each field has its own try, so one missing key leaves only
     * its view unchanged. "a1" and "a2" are copied as they are. The other four are split at the
     * first "by" onto two lines, e.g. "250/4 by X" becomes "250/4" and "by X"; text without "by"
     * makes substring throw and that view keeps its old text. The first "by" may sit inside a
     * word.
     */
    private void fillVenueInfo(JSONObject venueStats) {
        try {
            ((TextView) rootView.findViewById(R.id.info_view_035e)).setText(venueStats.getString("a1"));
            ((TextView) rootView.findViewById(R.id.info_view_0362)).setText(venueStats.getString("a2"));
        } catch (Exception e) {
        }
        try {
            String text = venueStats.getString("h");
            String formatted = text.substring(0, text.indexOf("by")).trim() + "\n" + text.substring(text.indexOf("by")).trim();
            ((TextView) rootView.findViewById(R.id.info_view_037c)).setText(formatted);
        } catch (Exception e) {
        }
        try {
            String text = venueStats.getString("l");
            String formatted = text.substring(0, text.indexOf("by")).trim() + "\n" + text.substring(text.indexOf("by")).trim();
            ((TextView) rootView.findViewById(R.id.info_view_0397)).setText(formatted);
        } catch (Exception e) {
        }
        try {
            String text = venueStats.getString("hc");
            String formatted = text.substring(0, text.indexOf("by")).trim() + "\n" + text.substring(text.indexOf("by")).trim();
            ((TextView) rootView.findViewById(R.id.info_view_0378)).setText(formatted);
        } catch (Exception e) {
        }
        try {
            String text = venueStats.getString("ld");
            String formatted = text.substring(0, text.indexOf("by")).trim() + "\n" + text.substring(text.indexOf("by")).trim();
            ((TextView) rootView.findViewById(R.id.info_view_0393)).setText(formatted);
        } catch (Exception e) {
        }
    }

    /**
     * One row of the info list: a label and its text.
     */
    private class KeyValue {
        String key, value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Bound to the retry view; it only re-runs setLoadingState(true), which keeps the no-data
     * container while offline and hides it once online, without refetching anything.
     */
    private void onAdRetryClick(View view) {
        setLoadingState(true);
    }

    /**
     * One squad-grid cell; displayName may carry a role suffix such as " (c)", while playerId and
     * teamKey are what the profile intent receives.
     */
    private class PlayerModel {
        String photoUrl, displayName, playerId, teamKey;

        PlayerModel(String photoUrl, String displayName, String playerId, String team) {
            this.photoUrl = photoUrl;
            this.displayName = displayName;
            this.playerId = playerId;
            this.teamKey = team;
        }

        String getDisplayName() {
            return displayName;
        }

        String getPhotoUrl() {
            return photoUrl;
        }

    }

    private class PlayerViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        SimpleDraweeView photo;

        private PlayerViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.match_info_player_name);
            photo = itemView.findViewById(R.id.match_info_player_photo);
        }
    }

    /**
     * Grid adapter over a list owned by the fragment; populateMatchInfo refills that list in place
     * and calls notifyDataSetChanged.
     */
    private class PlayerAdapter extends RecyclerView.Adapter<PlayerViewHolder> {
        private final ArrayList<PlayerModel> players;

        private PlayerAdapter(ArrayList<PlayerModel> players) {
            this.players = players;
        }

        @NonNull
        @Override
        public PlayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_info_player_item, parent, false);
            return new PlayerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull PlayerViewHolder holder, int position) {
            PlayerModel player = players.get(position);
            holder.name.setText(player.getDisplayName());
            holder.photo.setImageURI(player.getPhotoUrl());
            // The listener captures the bind-time position and looks the player up again from the
            // list when clicked.
            holder.photo.setOnClickListener(view -> openPlayerProfile(position, view));
        }

        @Override
        public int getItemCount() {
            return players.size();
        }

        /**
         * Opens the player profile with player type "1", the current seriesType, the activity's
         * matchType and the player's team key.
         */
        private void openPlayerProfile(int position, View view) {
            Intent intent = new Intent(getActivity(), PlayerProfileActivity.class);
            intent.putExtra("player_id", players.get(position).playerId);
            intent.putExtra("player_type", "1");
            intent.putExtra("series_type", seriesType);
            intent.putExtra("match_type", "" + NewLiveMatchActivity.matchType);
            intent.putExtra("team_fkey", players.get(position).teamKey);
            startActivity(intent);
        }
    }

    private class KeyValueViewHolder extends RecyclerView.ViewHolder {
        TextView key, value;
        View divider;

        public KeyValueViewHolder(View itemView) {
            super(itemView);
            key = itemView.findViewById(R.id.key);
            value = itemView.findViewById(R.id.match_info_key_value_value);
            divider = itemView.findViewById(R.id.match_info_key_value_divider);
        }
    }

    /**
     * Binds infoItems; the last row hides its divider. Rows whose key contains "Bench" get one
     * clickable span per name, each opening that player's profile.
     */
    private class KeyValueAdapter extends RecyclerView.Adapter<KeyValueViewHolder> {
        @NonNull
        @Override
        public KeyValueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getAppContext()).inflate(R.layout.match_info_key_value_item, parent, false);
            return new KeyValueViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull KeyValueViewHolder holder, int position) {

            KeyValue item = infoItems.get(position);
            holder.key.setText(item.getKey());
            holder.value.setText(item.getValue());
            if (position == (infoItems.size() - 1)) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            // Bench rows get one clickable span per player name
            if (item.getKey().contains("Bench")) {
                try {
                    // A Bench row counts as team 1 when it is the first row or the row before it
                    // is not a Bench row; populateMatchInfo adds team 1's bench before team 2's,
                    // so two adjacent Bench rows are team 1 then team 2.
                    boolean isTeam1 = position < 1 || !infoItems.get(position - 1).getKey().contains("Bench");
                    String[] names = item.getValue().split(", ");
                    SpannableString spannableString = new SpannableString(item.getValue());
                    int startPos = 0;
                    // Names are joined with ", ", so each span starts two characters after the
                    // previous name ends, e.g. "P1, P22" gets spans 0 to 2 and 4 to 7. Span p
                    // opens the p-th key of that team's XI key list, which was filled in the same
                    // order as the names.
                    for (int p = 0; p < names.length; p++) {
                        TypedValue typedValue = new TypedValue();
                        // The link colour comes from the theme attribute liveLinkColour of the
                        // current context and is passed to each span.
                        getAppContext().getTheme().resolveAttribute(R.attr.liveLinkColour, typedValue, true);
                        int color = typedValue.data;
                        int finalP = p;
                        ClickableSpan clickableSpan = new BaseClickableSpan(color) {
                            @Override
                            public void onClick(View textView) {
                                if (isTeam1) {
                                    MatchInfoFragment2.this.startActivity(new Intent(getActivity(), PlayerProfileActivity.class)
                                            .putExtra("player_id", team1XiNames.get(finalP))
                                            .putExtra("player_type", "1")
                                            .putExtra("series_type", seriesType)
                                            .putExtra("team_fkey", team1Short)
                                            .putExtra("match_type", "" + NewLiveMatchActivity.matchType));
                                } else {
                                    MatchInfoFragment2.this.startActivity(new Intent(getActivity(), PlayerProfileActivity.class)
                                            .putExtra("player_id", team2XiNames.get(finalP))
                                            .putExtra("player_type", "1")
                                            .putExtra("series_type", seriesType)
                                            .putExtra("team_fkey", team2Short)
                                            .putExtra("match_type", "" + NewLiveMatchActivity.matchType));
                                }
                            }
                        };
                        spannableString.setSpan(clickableSpan, startPos, startPos + names[p].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        startPos = startPos + names[p].length() + 2;
                    }
                    holder.value.setText(spannableString);
                    // BaseLinkMovementMethod lets the spans receive taps; a failure while building
                    // spans leaves the plain text already set on the row.
                    holder.value.setMovementMethod(new BaseLinkMovementMethod());
                } catch (Exception ignore) {
                }
            }
        }

        @Override
        public int getItemCount() {
            return infoItems.size();
        }
    }

    private class TeamFormViewHolder extends RecyclerView.ViewHolder {
        TextView formText;

        TeamFormViewHolder(View v) {
            super(v);
            formText = v.findViewById(R.id.form_text);
        }
    }

    /**
     * Shows one form letter per cell; "L" in any case gets the #c15454 tint, every other letter
     * #617b4e.
     */
    private class TeamFormAdapter extends RecyclerView.Adapter<TeamFormViewHolder> {
        List<String> form;

        TeamFormAdapter(List<String> data) {
            form = data;
        }

        @NonNull
        @Override
        public TeamFormViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getAppContext()).inflate(R.layout.match_info_team_form_item, parent, false);
            return new TeamFormViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull TeamFormViewHolder holder, int position) {

            String item = form.get(position);
            holder.formText.setText(item);
            if (item.equalsIgnoreCase("L")) {
                holder.formText.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#c15454")));
            } else {
                holder.formText.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#617b4e")));
            }
        }

        @Override
        public int getItemCount() {
            return form.size();
        }
    }

    private class PreviousEncounterViewHolder extends RecyclerView.ViewHolder {
        TextView summaryText, dateText, team1Name, team2Name, scoreLink, reportLink, team1SecondScore, team2SecondScore,
                team1SecondOvers, team2SecondOvers, team1Score, team2Score, team1Overs, team2Overs, resultText;
        LinearLayout team1SecondInnings, team2SecondInnings, scoresLayout;
        AppCompatImageView winnerIcon1, winnerIcon2;

        public PreviousEncounterViewHolder(View itemView) {
            super(itemView);
            summaryText = itemView.findViewById(R.id.match_info_previous_encounter_summary_text);
            dateText = itemView.findViewById(R.id.date_text);
            team1Name = itemView.findViewById(R.id.team1_name);
            team2Name = itemView.findViewById(R.id.team2_name);
            scoreLink = itemView.findViewById(R.id.score_link);
            reportLink = itemView.findViewById(R.id.report_link);
            team1SecondInnings = itemView.findViewById(R.id.team1_second_innings);
            team2SecondInnings = itemView.findViewById(R.id.team2_second_innings);
            team1SecondScore = itemView.findViewById(R.id.team1_second_score);
            team2SecondScore = itemView.findViewById(R.id.team2_second_score);
            team1SecondOvers = itemView.findViewById(R.id.team1_second_overs);
            team2SecondOvers = itemView.findViewById(R.id.team2_second_overs);
            team1Score = itemView.findViewById(R.id.team1_score);
            team2Score = itemView.findViewById(R.id.team2_score);
            team1Overs = itemView.findViewById(R.id.match_info_previous_encounter_team1_overs);
            team2Overs = itemView.findViewById(R.id.match_info_previous_encounter_team2_overs);
            winnerIcon1 = itemView.findViewById(R.id.winner_icon1);
            winnerIcon2 = itemView.findViewById(R.id.winner_icon2);
            scoresLayout = itemView.findViewById(R.id.scores_layout);
            resultText = itemView.findViewById(R.id.result_text);
        }
    }

    /**
     * Binds previousEncounters directly; parsePreviousEncounters refills that list in place before
     * notifying.
     */
    private class PreviousEncounterAdapter extends RecyclerView.Adapter<PreviousEncounterViewHolder> {

        @Override
        public int getItemCount() {
            return previousEncounters.size();
        }

        @Override
        public void onBindViewHolder(@NonNull PreviousEncounterViewHolder holder, int position) {

            PreviousEncounterData item = previousEncounters.get(position);

            String seriesName = getApp().getSeriesName(item.getSeriesId());
            String dateString = item.getDate();
            // The stored date is parsed as MM/dd/yyyy and shown as dd MMM; a one-digit month gets
            // a leading zero first, e.g. a month part "3" becomes "03". On a parse error the date
            // view keeps its previous text, which for a recycled row belongs to another item.
            if (dateString.split("/")[0].length() == 1) {
                dateString = "0" + dateString;
            }
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                String date = new SimpleDateFormat("dd MMM").format(sdf.parse(dateString));
                holder.dateText.setText(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Link colours follow the match primary colour, blended 60% toward white in theme 0.
            holder.scoreLink.setTextColor(ColorUtils.blendARGB(Color.parseColor(NewLiveMatchActivity.primaryColor), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));
            holder.reportLink.setTextColor(ColorUtils.blendARGB(Color.parseColor(NewLiveMatchActivity.primaryColor), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));

            // Any winner value other than team 1's id, including an empty one, shows team 2's
            // icon.
            if (item.getWinnerName().equals(item.getTeam1Id())) {
                holder.winnerIcon1.setVisibility(View.VISIBLE);
                holder.winnerIcon2.setVisibility(View.GONE);
            } else {
                holder.winnerIcon1.setVisibility(View.GONE);
                holder.winnerIcon2.setVisibility(View.VISIBLE);
            }

            // The match-number label uses the current match's formatTypeId from the activity, not
            // a value stored per encounter.
            holder.summaryText.setText(seriesName + ". " + StaticHelper.formatMatchName(item.getMatchNumber(), String.valueOf(NewLiveMatchActivity.formatTypeId), "1000"));

            // The three targets pass modes 0, 1 and 2 to StaticHelper.openMatchDetails for the
            // score link, the whole row and the report link.
            holder.scoreLink.setOnClickListener(view -> onScoreClick(item, view));
            holder.itemView.setOnClickListener(view -> onItemClick(item, view));
            holder.reportLink.setOnClickListener(view -> onReportClick(item, view));

            // Second-innings rows are shown for both teams whenever score3 is non-empty; score4 is
            // not checked.
            if (item.getScore3().isEmpty()) {
                holder.team1SecondInnings.setVisibility(View.GONE);
                holder.team2SecondInnings.setVisibility(View.GONE);
            } else {
                holder.team1SecondInnings.setVisibility(View.VISIBLE);
                holder.team2SecondInnings.setVisibility(View.VISIBLE);
            }

            holder.team1Name.setText(getApp().getTeamShortName(item.getTeam1Id()));
            holder.team2Name.setText(getApp().getTeamShortName(item.getTeam2Id()));

            // Scores like "250/4" are shown as "250-4"; a null score shows empty.
            holder.team1Score.setText(item.getTeam1Score() != null ? item.getTeam1Score().replace("/", "-") : "");
            holder.team2Score.setText(item.getTeam2Score() != null ? item.getTeam2Score().replace("/", "-") : "");
            holder.team1SecondScore.setText(item.getScore3() != null ? item.getScore3().replace("/", "-") : "");
            holder.team2SecondScore.setText(item.getScore4() != null ? item.getScore4().replace("/", "-") : "");

            holder.team1Overs.setText(item.getOvers1());
            holder.team2Overs.setText(item.getOvers2());
            holder.team1SecondOvers.setText(item.getOvers3());
            holder.team2SecondOvers.setText(item.getOvers4());

            holder.resultText.setText(item.getResult());
        }

        private void onScoreClick(PreviousEncounterData item, View view) {
            StaticHelper.openMatchDetails(getApp(), requireActivity(), item, 0);
        }

        private void onItemClick(PreviousEncounterData item, View view) {
            StaticHelper.openMatchDetails(getApp(), requireActivity(), item, 1);
        }

        private void onReportClick(PreviousEncounterData item, View view) {
            StaticHelper.openMatchDetails(getApp(), requireActivity(), item, 2);
        }

        @NonNull
        @Override
        public PreviousEncounterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getAppContext()).inflate(R.layout.match_info_previous_encounter_item, parent, false);
            return new PreviousEncounterViewHolder(v);
        }
    }

    /**
     * Downloads team names for teamIds; success replaces the set and re-runs populateMatchInfo so
     * headers and team labels pick up the names, with a toast when the returned set is non-empty.
     */
    public void loadTeamDetails(JSONObject data) {
        Log.error("InfoTeams1", "Entered");
        // teamsRequested is set after the first call and only a failed download clears it, so team
        // names are downloaded once per fragment unless that download fails.
        if (teamsRequested) return;
        getApp().downloadTeams(teamIds, new VolleyCallback() {
            @Override
            public void onSuccess(HashSet set) {
                Log.error("TeamsSuccess", "" + set);
                teamIds = set;
                populateMatchInfo(data);
                if (!teamIds.isEmpty()) {
                    try {
                        Toast.makeText(getAppContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(final Exception error) {
                Log.error("TeamsFailed", " " + error.getMessage());
                teamsRequested = false;
                if (!teamIds.isEmpty()) {
                    try {
                        Toast.makeText(getAppContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        teamsRequested = true;
    }

    /**
     * Clickable span whose drawing uses the underline flag given to its constructor; its onClick
     * does nothing.
     */
    public class MySpannable extends ClickableSpan {

        private boolean isUnderline;
        private String colorIs;

        public MySpannable(boolean isUnderlined, String str) {
            isUnderline = isUnderlined;
            colorIs = str;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setUnderlineText(isUnderline);
            int color = ColorUtils.blendARGB(Color.parseColor(colorIs), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0);
        }

        @Override
        public void onClick(@NonNull View widget) {

        }
    }

    /**
     * Opens SeriesActivity with the activity's seriesName; it reads the appContext field directly,
     * which getAppContext() fills during onCreateView.
     */
    private void openSeries(View view) {
        appContext.startActivity(new Intent(appContext, SeriesActivity.class)
                .putExtra("name", NewLiveMatchActivity.seriesName)
        );
    }

    /**
     * Copies the parsed text with its spans and, when expandText occurs, attaches a click span
     * built from the colour and news item over its first occurrence; otherwise the text comes back
     * unchanged.
     */
    public SpannableStringBuilder buildClickableText(Spanned text, String expandText, String clickText, String colorIs, NewsUpdatedData item) {
        String textString = text.toString();
        final SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        if (textString.contains(expandText)) {
            ClickableSpan newsUpdatedOnClick = new MatchInfoFragment2$6(this, false, colorIs, item);
            stringBuilder.setSpan(newsUpdatedOnClick, textString.indexOf(expandText), textString.indexOf(expandText) + expandText.length(), 0);
        }
        return stringBuilder;
    }

    /**
     * For status "0" this hides the info section, weather, news and players-to-watch views among
     * others, swaps the activity's header views, shows the quiz and sets the header to the match
     * title and series name, then returns; otherwise it requests previous encounters for the
     * activity's team short names and format.
     */
    public void loadSquads() {
        if (getActivity() == null || !isAdded()) return;
        NewLiveMatchActivity activity = getLiveActivity();
        if (NewLiveMatchActivity.matchStatus.equals("0")) {
            rootView.findViewById(R.id.schedule_toggle_info_section).setVisibility(View.GONE);
            rootView.findViewById(R.id.info_view_04be).setVisibility(View.GONE);
            rootView.findViewById(R.id.info_view_04c5).setVisibility(View.GONE);
            activity.findViewById(R.id.live_header_view_044a).setVisibility(View.GONE);
            activity.findViewById(R.id.live_header_view_048e).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.info_view_03e1).setVisibility(View.GONE);
            rootView.findViewById(R.id.info_view_03e2).setVisibility(View.GONE);
            rootView.findViewById(R.id.info_view_03d5).setVisibility(View.GONE);
            rootView.findViewById(R.id.info_view_03d3).setVisibility(View.GONE);
            activity.findViewById(R.id.live_header_view_0487).setVisibility(View.VISIBLE);
            activity.setQuizVisibility(View.VISIBLE);
            activity.findViewById(R.id.live_header_view_0488).setVisibility(View.GONE);
            ((TextView) activity.findViewById(R.id.live_header_view_0487)).setText(matchTitle + ", " + NewLiveMatchActivity.seriesName);
            rootView.findViewById(R.id.info_view_0377).setVisibility(View.GONE);
            rootView.findViewById(R.id.info_view_03a7).setVisibility(View.GONE);
            return;
        }
        fetchSquads(NewLiveMatchActivity.team1ShortName, NewLiveMatchActivity.team2ShortName, NewLiveMatchActivity.formatTypeId);
    }

    /**
     * With all four sets empty nothing is left to fetch and the news text is shown; otherwise each
     * non-empty set starts its download, and the callbacks that succeed call back into this
     * method.
     */
    private void loadNewsDependencies() {
        if (teamFormRequested.isEmpty() && venueStatsRequested.isEmpty() && teamStatsRequested.isEmpty() && venueStatsIds.isEmpty()) {
            newsTextView.setVisibility(View.VISIBLE);
            return;
        }
        if (!teamFormRequested.isEmpty()) {
            loadSquadHistory();
        }
        if (!venueStatsRequested.isEmpty()) {
            loadVenueHistory();
        }
        if (!teamStatsRequested.isEmpty()) {
            loadTeamFormData();
        }
        if (!venueStatsIds.isEmpty()) {
            loadVenueStats();
        }
    }

    /**
     * Entry point for match data from the host; ignored while detached, because parsing needs the
     * views and the application. It hides the no-data container before parsing.
     */
    public void onMatchInfoReceived(JSONObject data) {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        loadingContainer.setVisibility(View.GONE);
        parseLiveUpdate(data);
    }

    /**
     * Runs only after both XIs have been found. Whether team1Short equals tossWinnerKey decides
     * which team's toss label is shown.
     */
    public void updateTossViews() {
        if (isAdded() && getActivity() != null && team2XiFound && team1XiFound) {
            if (NewLiveMatchActivity.tossWinnerKey.equals(team1Short)) {
                rootView.findViewById(R.id.info_view_03c9).setVisibility(View.VISIBLE);
                // Visibility is switched on even when tossDecision is 0; only the label text
                // depends on the decision.
                int toss = NewLiveMatchActivity.tossDecision;
                if (toss != 0) {
                    if (toss == 1) {
                        ((TextView) rootView.findViewById(R.id.live_view_03c7)).setText("Toss (Bat)");
                    } else {
                        ((TextView) rootView.findViewById(R.id.live_view_03c7)).setText("Toss (Bowl)");
                    }
                }
            } else {
                rootView.findViewById(R.id.info_view_03ca).setVisibility(View.VISIBLE);
                int toss = NewLiveMatchActivity.tossDecision;
                if (toss != 0) {
                    if (toss == 1) {
                        ((TextView) rootView.findViewById(R.id.info_view_03c8)).setText("Toss (Bat)");
                    } else {
                        ((TextView) rootView.findViewById(R.id.info_view_03c8)).setText("Toss (Bowl)");
                    }
                }
            }
        }
    }

    /**
     * Shows only the empty message, hiding shimmer, content and the no-data container; does
     * nothing while detached.
     */
    public void showEmptyState() {
        if (isAdded()) {
            shimmerLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders all sections from the normalized data object and may run several times per update,
     * once per successful download. Each section has its own try, so a bad field skips only that
     * section, and lists are cleared before refilling. It also starts the ad loads, requests
     * players-to-watch when matchStatus is not "0", and ends with loadSquads.
     */
    private void populateMatchInfo(JSONObject data) {
        if (getActivity() == null || !isAdded()) return;
        AppCompatActivity activity = getLiveActivity();
        shimmerLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        try {
            toWatchAdapter1.setSeriesType(seriesType);
            toWatchAdapter2.setSeriesType(seriesType);
            // "t" must split into at least two keys; otherwise the index error is caught and the
            // header logos, names and team keys keep their old values.
            String[] teamList = data.getString("t").split("-");
            team1Short = teamList[0];
            team2Short = teamList[1];
            ((SimpleDraweeView) activity.findViewById(R.id.live_header_view_048f)).setImageURI(getApp().getTeamImageUrl(teamList[0]));
            ((SimpleDraweeView) activity.findViewById(R.id.live_header_view_0490)).setImageURI(getApp().getTeamImageUrl(teamList[1]));
            ((TextView) activity.findViewById(R.id.live_header_view_048c)).setText(getApp().getTeamName(teamList[0]));
            ((TextView) activity.findViewById(R.id.live_header_view_048d)).setText(getApp().getTeamName(teamList[1]));
            team1Key = teamList[0];
            team2Key = teamList[1];
            ((TextView) rootView.findViewById(R.id.info_view_03b2)).setText(getApp().getTeamShortName(teamList[0]) + "- Squads");
            ((TextView) rootView.findViewById(R.id.info_view_03bb)).setText(getApp().getTeamShortName(teamList[1]) + "- Squads");
            ((TextView) rootView.findViewById(R.id.info_view_03b2))
                    .setTextColor(ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(teamList[0])), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));
            ((TextView) rootView.findViewById(R.id.info_view_03bb))
                    .setTextColor(ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(teamList[1])), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));
            ((TextView) rootView.findViewById(R.id.info_view_03b0)).setText(getApp().getTeamShortName(teamList[0]));
            ((TextView) rootView.findViewById(R.id.info_view_03b9)).setText(getApp().getTeamShortName(teamList[1]));

        } catch (Exception e) {
            Log.error("infoTossError", " " + e.getMessage());
        }
        try {
            try {
                // An "hth" like "A:5-B:3" labels the teams A and B and shows "5 - 3"; a missing
                // part ends only this inner block.
                String[] hth = data.getString("hth").split("-");
                String t1 = hth[0].split(":")[0];
                ((TextView) rootView.findViewById(R.id.info_view_03af)).setText(getApp().getTeamShortName(t1));
                String t2 = hth[1].split(":")[0];
                ((TextView) rootView.findViewById(R.id.info_view_03b8)).setText(getApp().getTeamShortName(t2));
                t1 = hth[0].split(":")[1] + " - " + hth[1].split(":")[1];
                ((TextView) rootView.findViewById(R.id.info_view_0380)).setText(t1);
            } catch (Exception e) {
            }
            ((TextView) rootView.findViewById(R.id.open_series)).setText(getApp().getSeriesName(data.getString("s")));
            rootView.findViewById(R.id.open_series).setOnClickListener(this::openSeries);

            ((TextView) activity.findViewById(R.id.live_header_view_0487)).setText(data.getString("m") + ", " + NewLiveMatchActivity.seriesName);
            // Tapping the header title opens SeriesActivity for the activity's seriesName.
            activity.findViewById(R.id.live_header_view_0487).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appContext.startActivity(new Intent(appContext, SeriesActivity.class)
                            .putExtra("name", NewLiveMatchActivity.seriesName)
                    );
                }
            });
            ((TextView) rootView.findViewById(R.id.info_view_039d)).setText(data.getString("m"));
            ((TextView) rootView.findViewById(R.id.info_view_03cf)).setText(getApp().getVenueName(data.getString("v")));
            ((TextView) rootView.findViewById(R.id.info_view_03c4)).setText(getApp().getVenueName(data.getString("v")));
            ((TextView) rootView.findViewById(R.id.info_view_03a0)).setText(getApp().getVenueName(data.getString("v")));

        } catch (Exception e) {

        }

        // Marks the top ad as wanted; it loads now only if the fragment is resumed, otherwise
        // onResume loads it.
        inlineAdModel1.setVisible(true);
        if (isResumed()) {
            loadTopInlineAd();
        }

        // The bottom ad container is hidden on every run and shown again only with both venue and
        // head-to-head info and a status other than "0".
        rootView.findViewById(R.id.info_view_0249).setVisibility(View.GONE);
        if (hasVenueInfo && hasPlayerInfo) {
            if (!NewLiveMatchActivity.matchStatus.equals("0")) {
                rootView.findViewById(R.id.info_view_0249).setVisibility(View.VISIBLE);
                inlineAdModel2.setVisible(true);
                if (isResumed()) {
                    loadBottomInlineAd();
                }
            }
        }


        // "-" is shown when "dt" is missing, and the raw "dt" string when parsing fails. The 'Z'
        // in the pattern is a literal, so the time is read as Asia/Kolkata and formatted in the
        // device zone, e.g. 14:00 in that zone shows "02:00 PM" on a device in the same zone with
        // an English locale.
        String date = null;
        try {
            date = "-";
            date = data.getString("dt");
            SimpleDateFormat initialFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            initialFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            timeFormat.setTimeZone(TimeZone.getDefault());
            Date dateObj = initialFormat.parse(date);
            date = dateFormat.format(dateObj) + ", " + timeFormat.format(dateObj);

            if (dateObj != null) {
                // The day label becomes "Today at  ", "Tomorrow at  " or the day and month
                // followed by " at  ".
                if (StaticHelper.isToday(dateObj)) {
                    ((TextView) rootView.findViewById(R.id.info_view_03c5)).setText("Today at  ");
                } else if (StaticHelper.isTomorrow(dateObj)) {
                    ((TextView) rootView.findViewById(R.id.info_view_03c5)).setText("Tomorrow at  ");
                } else {
                    String dayText = new SimpleDateFormat("dd MMM").format(dateObj);
                    ((TextView) rootView.findViewById(R.id.info_view_03c5)).setText(dayText + " at  ");
                }
            }

        } catch (Exception e) {
            Log.error("infoDateError", " " + e.getMessage());
            e.printStackTrace();
        }
        ((TextView) rootView.findViewById(R.id.info_view_0374)).setText(date);

        // "u" is split on '/' into on-field umpires, third umpire and referee, e.g. "a/b/c/d";
        // infoItems is cleared only after "u" is read. String.split drops trailing empty parts, so
        // "a/b//" gives two parts and the third-umpire lookup throws, ending this block after the
        // first row.
        try {
            String[] umpires = data.getString("u").split("/");
            infoItems.clear();

            if (umpires.length == 1 && !umpires[0].isEmpty()) {
                infoItems.add(new KeyValue("Umpire", getApp().getUmpireName(umpires[0])));
            } else if (!umpires[0].isEmpty() && !umpires[1].isEmpty()) {
                infoItems.add(new KeyValue("Umpire", getApp().getUmpireName(umpires[0]) + ", " + getApp().getUmpireName(umpires[1])));
            }

            if (!umpires[2].isEmpty()) {
                infoItems.add(new KeyValue("Third Umpire", getApp().getUmpireName(umpires[2])));
            }
            if (!umpires[3].isEmpty()) {
                infoItems.add(new KeyValue("Refereee", getApp().getUmpireName(umpires[3])));
            }
        } catch (Exception e) {
            Log.error("infoUmpireError", " " + e.getMessage());
        }

        // Turns true once any "tp" player has a known name; it then decides whether "tb" fills the
        // grids as a squad or becomes the bench.
        boolean isPlaying = false;
        try {
            String[] players = data.getString("tp").split("/");
            String[] captains = data.getString("x").split("/");
            String captain1 = "", keeper1 = "", captain2 = "", keeper2 = "";
            // "x" is used only with exactly four parts: team 1 captain, team 1 keeper, team 2
            // captain, team 2 keeper; with any other count no roles are shown. A player who is
            // both gets " (c & wk)".
            if (captains.length == 4) {
                captain1 = captains[0];
                keeper1 = captains[1];
                captain2 = captains[2];
                keeper2 = captains[3];
            }
            team1Players.clear();
            team2Players.clear();
            // players[1] is read after team 1's loop, so a "tp" without '/' throws there: team 1
            // players are added but this block does not notify the adapters.
            String[] strArray = players[0].split("-");
            for (String s : strArray) {
                String role = "", playerKey;
                String[] keys = s.split("\\.");
                playerKey = keys[0];
                if (!playerKey.isEmpty() && !getApp().getPlayerName(playerKey).equals("NA")) {
                    isPlaying = true;
                    if (captain1.equals(playerKey) && keeper1.equals(playerKey)) {
                        role = " (c & wk)";
                    } else if (captain1.equals(playerKey)) {
                        role = " (c)";
                    } else if (keeper1.equals(playerKey)) {
                        role = " (wk)";
                    }
                    // Each cell gets the image URL from getPlayerImageUrl with false and the name
                    // plus any role suffix; the team key is team1Short, set earlier in this
                    // method.
                    team1Players.add(new PlayerModel(getApp().getPlayerImageUrl(playerKey, false), getApp().getPlayerName(playerKey) + role, playerKey, team1Short));
                }
            }
            strArray = players[1].split("-");
            for (String s : strArray) {
                String role = "", playerKey;
                String[] keys = s.split("\\.");
                playerKey = keys[0];

                if (!playerKey.isEmpty() && !getApp().getPlayerName(playerKey).equals("NA")) {
                    isPlaying = true;
                    if (captain2.equals(playerKey) && keeper2.equals(playerKey)) {
                        role = " (c & wk)";
                    } else if (captain2.equals(playerKey)) {
                        role = " (c)";
                    } else if (keeper2.equals(playerKey)) {
                        role = " (wk)";
                    }
                    team2Players.add(new PlayerModel(getApp().getPlayerImageUrl(playerKey, false), getApp().getPlayerName(playerKey) + role, playerKey, team2Short));
                }
            }
            team1PlayerAdapter.notifyDataSetChanged();
            team2PlayerAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            Log.error("infoplayersError", " : " + e.getMessage());
        }

        // With no known "tp" player, the "tb" players go into the grids under a "- Squads" title;
        // otherwise the headers read "- Playing XI" and the "tb" names become the bench, with
        // their keys kept in team1XiNames and team2XiNames for the clickable spans. The toss badge
        // is shown on the team whose key equals tossWinnerKey.
        try {
            team1XiNames.clear();
            team2XiNames.clear();
            String[] teams = data.getString("t").split("-");
            String[] strArray = data.getString("tb").split("/");

            String team1Data, playerKey;
            StringBuilder team1DataBuilder = new StringBuilder();
            String[] strBuilder = strArray[0].split("-");
            for (String s : strBuilder) {
                String[] keys = s.split("\\.");
                playerKey = keys[0];
                if (!playerKey.isEmpty() && !getApp().getPlayerName(playerKey).equals("NA")) {
                    team1XiFound = true;
                    if (!isPlaying) {
                        if (NewLiveMatchActivity.tossWinnerKey.equals(teams[0])) {
                            ((TextView) rootView.findViewById(R.id.info_view_03b2)).setText(getApp().getTeamShortName(teams[0]) + "- Squads");
                            rootView.findViewById(R.id.info_view_03c9).setVisibility(View.VISIBLE);
                        } else {
                            ((TextView) rootView.findViewById(R.id.info_view_03b2)).setText(getApp().getTeamShortName(teams[0]) + "- Squads");
                        }
                        ((TextView) rootView.findViewById(R.id.info_view_03b2)).setTextColor(
                                ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(teams[0])), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));
                        ((SimpleDraweeView) rootView.findViewById(R.id.info_view_04c3)).setImageURI(
                                getApp().getTeamImageUrl(teams[0]));
                        // In squad mode the "tb" players are appended to the grid without role
                        // suffixes.
                        team1Players.add(new PlayerModel(getApp().getPlayerImageUrl(playerKey, false), getApp().getPlayerName(playerKey), playerKey, team1Short));
                    } else {
                        if (NewLiveMatchActivity.tossWinnerKey.equals(teams[0])) {
                            ((TextView) rootView.findViewById(R.id.info_view_03b2)).setText(getApp().getTeamShortName(teams[0]) + "- Playing XI");
                            rootView.findViewById(R.id.info_view_03c9).setVisibility(View.VISIBLE);
                        } else {
                            ((TextView) rootView.findViewById(R.id.info_view_03b2)).setText(getApp().getTeamShortName(teams[0]) + "- Playing XI");
                        }
                        ((TextView) rootView.findViewById(R.id.info_view_03b2)).setTextColor(
                                ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(teams[0])), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));
                        ((SimpleDraweeView) rootView.findViewById(R.id.info_view_04c3)).setImageURI(
                                getApp().getTeamImageUrl(teams[0]));
                        team1DataBuilder.append(getApp().getPlayerName(playerKey)).append(", ");
                        team1XiNames.add(playerKey);
                    }
                    // tossDecision 1 labels the toss "Toss (Bat)". Any other non-zero
                    // value gives "Toss (Bowl)", and 0 leaves the label unchanged.
                    if (NewLiveMatchActivity.tossDecision != 0) {
                        if (NewLiveMatchActivity.tossDecision == 1) {
                            ((TextView) rootView.findViewById(R.id.live_view_03c7)).setText("Toss (Bat)");
                        } else {
                            ((TextView) rootView.findViewById(R.id.live_view_03c7)).setText("Toss (Bowl)");
                        }
                    }
                }
            }
            // Drops the trailing ", ", e.g. "P1, P22, " becomes "P1, P22"; an empty builder stays
            // empty and adds no Bench row.
            team1Data = team1DataBuilder.length() > 1 ? team1DataBuilder.substring(0, team1DataBuilder.length() - 2) : team1DataBuilder.toString();
            StringBuilder team1Bench = new StringBuilder(team1Data);
            if (isPlaying) {
                if (team1Bench.length() > 0) {
                    infoItems.add(new KeyValue(getApp().getTeamName(teams[0]) + " Bench", team1Bench.toString()));
                }
            }
            String team2;

            StringBuilder team2DataBuilder = new StringBuilder();

            strBuilder = strArray[1].split("-");
            for (String s : strBuilder) {
                String[] keys = s.split("\\.");
                playerKey = keys[0];
                if (!playerKey.isEmpty() && !getApp().getPlayerName(playerKey).equals("NA")) {
                    team2XiFound = true;
                    if (!isPlaying) {
                        if (NewLiveMatchActivity.tossWinnerKey.equals(teams[1])) {
                            ((TextView) rootView.findViewById(R.id.info_view_03bb)).setText(getApp().getTeamShortName(teams[1]) + "- Squads");
                            rootView.findViewById(R.id.info_view_03ca).setVisibility(View.VISIBLE);
                        } else {
                            ((TextView) rootView.findViewById(R.id.info_view_03bb)).setText(getApp().getTeamShortName(teams[1]) + "- Squads");
                        }

                        ((TextView) rootView.findViewById(R.id.info_view_03bb)).setTextColor(
                                ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(teams[1])), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));
                        ((SimpleDraweeView) rootView.findViewById(R.id.info_view_04c4)).setImageURI(getApp().getTeamImageUrl(teams[1]));
                        team2Players.add(new PlayerModel(getApp().getPlayerImageUrl(playerKey, false), getApp().getPlayerName(playerKey), playerKey, team2Short));

                    } else {
                        if (NewLiveMatchActivity.tossWinnerKey.equals(teams[1])) {
                            ((TextView) rootView.findViewById(R.id.info_view_03bb)).setText(getApp().getTeamShortName(teams[1]) + "- Playing XI");
                            rootView.findViewById(R.id.info_view_03ca).setVisibility(View.VISIBLE);
                        } else {
                            ((TextView) rootView.findViewById(R.id.info_view_03bb)).setText(getApp().getTeamShortName(teams[1]) + "- Playing XI");
                        }
                        ((TextView) rootView.findViewById(R.id.info_view_03bb)).setTextColor(
                                ColorUtils.blendARGB(Color.parseColor(getApp().getTeamDownColour(teams[1])), Color.parseColor("#ffffff"), currentTheme == 0 ? 0.6f : 0));
                        ((SimpleDraweeView) rootView.findViewById(R.id.info_view_04c4)).setImageURI(getApp().getTeamImageUrl(teams[1]));
                        team2DataBuilder.append(getApp().getPlayerName(playerKey)).append(", ");
                        team2XiNames.add(playerKey);
                    }
                    if (NewLiveMatchActivity.tossDecision != 0) {
                        if (NewLiveMatchActivity.tossDecision == 1) {

                            ((TextView) rootView.findViewById(R.id.info_view_03c8)).setText("Toss (Bat)");
                        } else {
                            ((TextView) rootView.findViewById(R.id.info_view_03c8)).setText("Toss (Bowl)");
                        }
                    }
                }
            }
            team2 = team2DataBuilder.length() > 1 ? team2DataBuilder.substring(0, team2DataBuilder.length() - 2) : team2DataBuilder.toString();

            StringBuilder team2Bench = new StringBuilder(team2);
            if (isPlaying) {
                if (team2Bench.length() > 0) {
                    infoItems.add(new KeyValue(getApp().getTeamName(teams[1]) + " Bench", team2Bench.toString()));
                }
            }
            team1PlayerAdapter.notifyDataSetChanged();
            team2PlayerAdapter.notifyDataSetChanged();

            // The players-to-watch requests carry the ids now in the grids, which are the "tp"
            // players or, when no "tp" player is known, the "tb" squad.
            if (!NewLiveMatchActivity.matchStatus.equals("0")) {
                JSONArray team1Array = new JSONArray();
                for (int p = 0; p < team1Players.size(); p++) {
                    team1Array.put(team1Players.get(p).playerId);
                }
                JSONArray team2Array = new JSONArray();
                for (int p = 0; p < team2Players.size(); p++) {
                    team2Array.put(team2Players.get(p).playerId);
                }
                fetchBattingWatchers(NewLiveMatchActivity.team1ShortName, NewLiveMatchActivity.team2ShortName, NewLiveMatchActivity.formatTypeId, 1, team1Array, team2Array);
                fetchBowlingWatchers(NewLiveMatchActivity.team1ShortName, NewLiveMatchActivity.team2ShortName, NewLiveMatchActivity.formatTypeId, 2, team1Array, team2Array);
            }
        } catch (Exception e) {
            Log.error("infoBenchError", " " + e.getMessage());
        }

        try {
            // Appends each "c" entry as an info row in the order JSONObject.keys() yields; a null
            // extraInfo throws, is logged and adds nothing.
            Iterator<String> keys = extraInfo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = extraInfo.getString(key);
                infoItems.add(new KeyValue(key, value));
            }
        } catch (Exception e) {
            Log.error("infoextraKeyError2", " " + e.getMessage());
        }

        infoAdapter.notifyDataSetChanged();

        // Each form string holds pairs of a result letter and its repeat count
        try {
            // E.g. "W3L2" gives W, W, W, L, L. Only one digit is read per count. For team 2 a
            // count of 0 means 10, for team 1 it adds nothing. An odd-length string throws at the
            // last letter and the list keeps what was already added.
            String[] teamsForm = data.getString("tf").split("-");
            team1Form.clear();
            team2Form.clear();

            String result;
            int count;
            for (int i = 0; i < teamsForm[0].length(); i += 2) {
                result = "" + teamsForm[0].charAt(i);
                count = Integer.parseInt(String.valueOf(teamsForm[0].charAt(i + 1)));
                while (count != 0) {
                    team1Form.add(result);
                    count--;
                }
            }
            for (int i = 0; i < teamsForm[1].length(); i += 2) {
                result = "" + teamsForm[1].charAt(i);
                count = Integer.parseInt(String.valueOf(teamsForm[1].charAt(i + 1)));
                if (count == 0) {
                    count = 10;
                }
                while (count != 0) {
                    team2Form.add(result);
                    count--;
                }
            }
        } catch (Exception e) {
            Log.error("infoTeamFormError", ": " + e.getMessage());
        }

        team1FormAdapter.notifyDataSetChanged();
        team2FormAdapter.notifyDataSetChanged();

        // The info section is hidden when no umpire, Bench or extra rows were added.
        if (infoItems.isEmpty()) {
            rootView.findViewById(R.id.info_view_04c0).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.info_view_04c0).setVisibility(View.VISIBLE);
        }
        // Called on every run, so previous encounters are requested again each time this method
        // runs.
        loadSquads();
    }

    /**
     * Inflates the layout and wires every list to a fragment-owned backing list and adapter before
     * any data arrives, so later updates only refill lists and notify. The five id sets are
     * recreated here, dropping keys gathered for an earlier view. When matchKey is empty and
     * matchId is an empty string, the empty state shows at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.match_info_fragment, container, false);

        loadingContainer = rootView.findViewById(R.id.no_data_layout);
        // Collection opened from the decoded path; no query runs until an update carries a
        // non-empty "p".
        firestoreCollection = FirebaseFirestore.getInstance().collection(newsCollectionPath);
        newsTextView = rootView.findViewById(R.id.news_text_view);

        matchKey = NewLiveMatchActivity.matchKey;
        FirebaseCrashlytics.getInstance().log("Opened MatchInfoFragment: Match key = " + matchKey);
        seriesIds = new HashSet();
        teamIds = new HashSet();
        playerIds = new HashSet();
        venueIds = new HashSet();
        umpireIds = new HashSet();

        try {
            currentTheme = NewLiveMatchActivity.currentTheme;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs before shimmerLayout is assigned; it finds the shimmer through rootView itself, so
        // it does not need that field yet.
        setLoadingState(false);
        rootView.findViewById(R.id.on_retry_clicked).setOnClickListener(this::onAdRetryClick);

        // Initialize ad models
        inlineAdModel1 = new InlineAdModel(null, false, false);
        inlineAdModel2 = new InlineAdModel(null, false, false);

        // Setup shimmer loading
        shimmerLayout = rootView.findViewById(R.id.shimmer_layout);
        contentLayout = rootView.findViewById(R.id.info_content_layout);
        emptyText = rootView.findViewById(R.id.empty_text);

        shimmerLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        ((TextView) rootView.findViewById(R.id.info_view_03de)).setTextColor(StaticHelper.getThemedColor(NewLiveMatchActivity.primaryColor, currentTheme));

        RecyclerView batsList = rootView.findViewById(R.id.bats_list);
        // Three-column grids with 10 dp spacing that includes the outer edges.
        batsList.setLayoutManager(new GridLayoutManager(getAppContext(), 3));
        batsList.addItemDecoration(new GridSpacingItemDecoration(3, dpToPx(10), true));
        batsList.setItemAnimator(new DefaultItemAnimator());

        team1Players = new ArrayList<>();
        batsList.setAdapter(team1PlayerAdapter = new PlayerAdapter(team1Players));

        RecyclerView bowlList = rootView.findViewById(R.id.bowl_list);
        bowlList.setLayoutManager(new GridLayoutManager(getAppContext(), 3));
        bowlList.addItemDecoration(new GridSpacingItemDecoration(3, dpToPx(10), true));
        bowlList.setItemAnimator(new DefaultItemAnimator());

        team2Players = new ArrayList<>();
        bowlList.setAdapter(team2PlayerAdapter = new PlayerAdapter(team2Players));

        infoItems = new ArrayList<>();
        infoAdapter = new KeyValueAdapter();
        RecyclerView infoList = rootView.findViewById(R.id.info_list);
        infoList.setLayoutManager(new LinearLayoutManager(getAppContext()));
        infoList.setAdapter(infoAdapter);

        RecyclerView team1F = rootView.findViewById(R.id.team1_f);
        team1Form = new ArrayList<>();
        team1FormAdapter = new TeamFormAdapter(team1Form);
        team1F.setLayoutManager(new LinearLayoutManager(getAppContext(), RecyclerView.HORIZONTAL, false));
        team1F.setAdapter(team1FormAdapter);

        RecyclerView team2F = rootView.findViewById(R.id.team2_f);
        team2Form = new ArrayList<>();
        team2FormAdapter = new TeamFormAdapter(team2Form);
        team2F.setLayoutManager(new LinearLayoutManager(getAppContext(), RecyclerView.HORIZONTAL, false));
        team2F.setAdapter(team2FormAdapter);

        RecyclerView t1w = rootView.findViewById(R.id.t1w);
        // seriesType is still empty here; populateMatchInfo passes the current value through
        // setSeriesType.
        toWatchAdapter1 = new PlayerToWatchAdapter(getActivity(), toWatchBatting, seriesType, NewLiveMatchActivity.matchType);
        t1w.setLayoutManager(new LinearLayoutManager(getAppContext(), RecyclerView.HORIZONTAL, false));
        t1w.setAdapter(toWatchAdapter1);

        RecyclerView t2w = rootView.findViewById(R.id.t2w);
        toWatchAdapter2 = new PlayerToWatchAdapter(getActivity(), toWatchBowling, seriesType, NewLiveMatchActivity.matchType);
        t2w.setLayoutManager(new LinearLayoutManager(getAppContext(), RecyclerView.HORIZONTAL, false));
        t2w.setAdapter(toWatchAdapter2);

        RecyclerView encounter = rootView.findViewById(R.id.encounter);
        previousEncounterAdapter = new PreviousEncounterAdapter();
        encounter.setLayoutManager(new LinearLayoutManager(getAppContext(), RecyclerView.VERTICAL, false));
        encounter.setAdapter(previousEncounterAdapter);

        // Each toggle is posted to a Handler with zero delay, so it runs after the current click
        // dispatch finishes.
        rootView.findViewById(R.id.schedule_toggle_team1_squad).setOnClickListener(this::scheduleToggleTeam1Squad);
        rootView.findViewById(R.id.schedule_toggle_encounters_section).setOnClickListener(this::scheduleToggleEncountersSection);
        rootView.findViewById(R.id.schedule_toggle_team2_squad).setOnClickListener(this::scheduleToggleTeam2Squad);
        rootView.findViewById(R.id.schedule_toggle_info_section).setOnClickListener(this::scheduleToggleInfoSection);

        if (NewLiveMatchActivity.matchKey.isEmpty()) {
            String matchId = NewLiveMatchActivity.matchId;
            if (matchId != null && matchId.isEmpty()) {
                shimmerLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        }

        return rootView;
    }

    /**
     * Destroys any attached ad views and both loaders and clears the cached application; the ad
     * flags keep their values.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        app = null;

        if (adView1 != null) {
            StaticHelper.destroyAdView(adView1);
            adView1 = null;
        }
        if (adView2 != null) {
            StaticHelper.destroyAdView(adView2);
            adView2 = null;
        }

        if (inlineAdLoader1 != null) {
            inlineAdLoader1.destroy();
        }
        if (inlineAdLoader2 != null) {
            inlineAdLoader2.destroy();
        }

        inlineAdLoader1 = null;
        inlineAdLoader2 = null;
    }

    /**
     * Re-runs setLoadingState(true) and retries each ad whose model populateMatchInfo marked
     * visible; the per-slot flags keep a slot from issuing a second request.
     */
    @Override
    public void onResume() {
        super.onResume();
        setLoadingState(true);
        if (inlineAdModel1.getVisible()) {
            loadTopInlineAd();
        }

        if (inlineAdModel2.getVisible()) {
            loadBottomInlineAd();
        }
    }

    /**
     * Does nothing; content changes in this fragment come through onMatchInfoReceived.
     */
    @Override
    public void reloadContent() {
    }


    /**
     * Spreads a fixed gap between grid cells so each column gets the same total horizontal inset.
     * With 3 columns, 30 px spacing and includeEdge, columns get left/right insets of 30/10, 20/20
     * and 10/30, so each inner gap is 30 px like the outer edges; without includeEdge they are
     * 0/20, 10/10 and 20/0.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Expanding rotates the arrow 0 to 180 degrees, grows the first grid, shows info_view_03d7 and
     * shows info_view_03b6 only when there are no players; collapsing rotates 180 to 360 and hides
     * both views.
     */
    private void toggleTeam1Squad() {
        if (!team1Expanded) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(rootView.findViewById(R.id.info_view_0384), View.ROTATION, 0, 180);
            animator.setDuration(600);
            animator.start();
            team1Expanded = true;
            expandView(rootView.findViewById(R.id.bats_list));
            rootView.findViewById(R.id.info_view_03d7).setVisibility(View.VISIBLE);
            if (team1Players.isEmpty()) {
                rootView.findViewById(R.id.info_view_03b6).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.info_view_03b6).setVisibility(View.GONE);
            }
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(rootView.findViewById(R.id.info_view_0384), View.ROTATION, 180, 360);
            animator.setDuration(600);
            animator.start();
            team1Expanded = false;
            collapseView(rootView.findViewById(R.id.bats_list));
            rootView.findViewById(R.id.info_view_03d7).setVisibility(View.GONE);
            rootView.findViewById(R.id.info_view_03b6).setVisibility(View.GONE);
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, here the main thread handling the click.
     */
    private void scheduleToggleTeam1Squad(View view) {
        new Handler().postDelayed(this::toggleTeam1Squad, 0);
    }

    /**
     * The encounters section starts expanded, so its arrow turns 0 to 180 when collapsing and 180
     * to 360 when expanding, over 400 ms. It toggles info_view_03d9, which the info section toggle
     * also switches.
     */
    private void toggleEncountersSection() {
        if (!encountersExpanded) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(rootView.findViewById(R.id.info_view_0389), View.ROTATION, 180, 360);
            animator.setDuration(400);
            animator.start();
            encountersExpanded = true;
            expandView(rootView.findViewById(R.id.encounter));
            rootView.findViewById(R.id.info_view_03d9).setVisibility(View.VISIBLE);
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(rootView.findViewById(R.id.info_view_0389), View.ROTATION, 0, 180);
            animator.setDuration(400);
            animator.start();
            encountersExpanded = false;
            collapseView(rootView.findViewById(R.id.encounter));
            rootView.findViewById(R.id.info_view_03d9).setVisibility(View.GONE);
        }
    }

    private void scheduleToggleEncountersSection(View view) {
        new Handler().postDelayed(this::toggleEncountersSection, 0);
    }

    /**
     * Same as toggleTeam2Squad's counterpart for the second grid, using info_view_0385,
     * info_view_03d8 and the empty message info_view_03bf.
     */
    private void toggleTeam2Squad() {
        if (!team2Expanded) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(rootView.findViewById(R.id.info_view_0385), View.ROTATION, 0, 180);
            animator.setDuration(600);
            animator.start();
            team2Expanded = true;
            expandView(rootView.findViewById(R.id.bowl_list));
            rootView.findViewById(R.id.info_view_03d8).setVisibility(View.VISIBLE);
            if (team2Players.isEmpty()) {
                rootView.findViewById(R.id.info_view_03bf).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.info_view_03bf).setVisibility(View.GONE);
            }
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(rootView.findViewById(R.id.info_view_0385), View.ROTATION, 180, 360);
            animator.setDuration(600);
            animator.start();
            team2Expanded = false;
            collapseView(rootView.findViewById(R.id.bowl_list));
            rootView.findViewById(R.id.info_view_03d8).setVisibility(View.GONE);
            rootView.findViewById(R.id.info_view_03bf).setVisibility(View.GONE);
        }
    }

    private void scheduleToggleTeam2Squad(View view) {
        new Handler().postDelayed(this::toggleTeam2Squad, 0);
    }

    /**
     * Same as the encounters toggle for the info block info_view_0391, also switching
     * info_view_03d9.
     */
    private void toggleInfoSection() {
        if (!infoExpanded) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(rootView.findViewById(R.id.info_view_0387), View.ROTATION, 180, 360);
            animator.setDuration(400);
            animator.start();
            infoExpanded = true;
            expandView(rootView.findViewById(R.id.info_view_0391));
            rootView.findViewById(R.id.info_view_03d9).setVisibility(View.VISIBLE);
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(rootView.findViewById(R.id.info_view_0387), View.ROTATION, 0, 180);
            animator.setDuration(400);
            animator.start();
            infoExpanded = false;
            collapseView(rootView.findViewById(R.id.info_view_0391));
            rootView.findViewById(R.id.info_view_03d9).setVisibility(View.GONE);
        }
    }

    private void scheduleToggleInfoSection(View view) {
        new Handler().postDelayed(this::toggleInfoSection, 0);
    }

}
