/*
 * Shows one venue's details. onCreate picks a theme, wires the views and sends a first request
 * through fetchVenue. The Volley response is parsed into a VenueData and passed to populateViews,
 * which fills the header TextViews, replaces the single entry in venueList and notifies the
 * adapter that shares that list. The adapter calls fetchVenue again when a format tab is picked.
 * Separately, the action button runs animateExpand, which zooms a detail view out of the button
 * and back; currentAnimator is the shared handle that lets a new zoom cancel a running one.
 */
package one.cricket.app.venue;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import one.cricket.app.MyApplication;
import one.cricket.app.OneCricketVolley;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.base.BaseActivity;
import one.cricket.app.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenueActivity extends BaseActivity {


    /**
     * Read from the extras preferences. A value of 0 means follow the system theme, and onCreate
     * then overwrites the stored currentTheme.
     */
    private int themeSetting;
    /**
     * 1 selects the dark theme and 0 the light one; onCreate falls back to the system theme for
     * any other value.
     */
    private int currentTheme;
    private MyApplication application;
    private Button actionButton;
    private RecyclerView recyclerView;

    private RequestQueue requestQueue;
    private VenueDataAdapter adapter;
    /**
     * This is the same list instance the adapter holds, so populateViews changes it in place
     * rather than replacing it. It carries at most one VenueData.
     */
    private List venueList = new ArrayList();
    /**
     * The zoom animation now running, or null. It is set right after start() and cleared by the
     * end and cancel listeners, so a new zoom can cancel the old one first.
     */
    private Animator currentAnimator;
    /**
     * Loaded in onCreate from the system short animation time and used by both the zoom-in and the
     * zoom-out sets.
     */
    private int animationDuration;

    /**
     * Bound in onCreate as the button's click handler; it zooms the detail view out of the button
     * itself.
     */
    private void onActionClick(View view) {
        animateExpand(actionButton);
    }

    /**
     * Called for each parsed response. The venueTitle view shows getScoreA(), which returns the
     * value stored by setHomeTeam (response key "n"). eventName shows count2, the "c2" integer as
     * text, and tab characters are stripped from the event before it is shown.
     */
    private void populateViews(VenueData match) {
        TextView scoreA = findViewById(R.id.venueTitle);
        TextView cityName = findViewById(R.id.cityName);
        TextView date = findViewById(R.id.date);
        TextView eventName = findViewById(R.id.eventName);
        TextView seriesName = findViewById(R.id.seriesName);
        scoreA.setText(match.getScoreA());
        cityName.setText(match.getCity());
        date.setText(match.getDate());
        eventName.setText(match.getCount2());
        seriesName.setText(match.getEvent().replace("\t",""));
        // Clearing first keeps the list at one entry however many responses arrive.
        // notifyDataSetChanged makes the adapter rebind that entry, which also re-arms its tab
        // listener.
        venueList.clear();
        venueList.add(match);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void reloadContent() {

    }

    /**
     * Zooms expandedView from the on-screen rect of thumbView to the rect of container_con while
     * hiding the summary card. It also installs a click handler on expandedView that zooms it back
     * and restores the card.
     */
    private void animateExpand(View thumbView) {
        // Cancelling a running zoom keeps two sets from animating the same properties at once; the
        // cancelled set's listener clears currentAnimator.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        final CardView mainCard = findViewById(R.id.summary_card_view);
        final RelativeLayout expandedView = findViewById(R.id.detailed_view);
        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();


        thumbView.getGlobalVisibleRect(startBounds);

        // globalOffset receives the container's origin in screen coordinates.
        findViewById(R.id.container_con).getGlobalVisibleRect(finalBounds, globalOffset);

        // Shifting both rects measures them from the container's top-left corner instead of the
        // screen's.
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // Widen the start bounds to the final aspect ratio so the view scales uniformly.
        float startScale;
        // Example: a final rect of 1000x500 (ratio 2) against a start rect of 100x100 (ratio 1)
        // takes this branch. startScale = 100/500 = 0.2, startWidth = 200 and deltaWidth = 50, so
        // the start rect grows to 200x100, which has the final ratio and the same centre.
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {

            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            // The compound assignment narrows the float delta to int, so fractional pixels are
            // truncated.
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            // Here the final rect is relatively taller, so width sets the scale and the start rect
            // grows vertically instead.
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }


        // The card is hidden only through alpha, so it keeps its layout space. expandedView must
        // be visible before the animators start, or the zoom cannot be seen.
        mainCard.setAlpha(0f);
        expandedView.setVisibility(View.VISIBLE);


        // Set the pivot point for SCALE_X and SCALE_Y transformations
        // to the top-left corner of the zoomed-in view (the default
        // is the center of the view).
        expandedView.setPivotX(0f);
        expandedView.setPivotY(0f);


        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(expandedView, View.X,
                        startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedView, View.Y,
                        startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedView, View.SCALE_X,
                        startScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedView,
                        View.SCALE_Y, startScale, 1f));
        set.setDuration(animationDuration);
        set.setInterpolator(new DecelerateInterpolator());
        // Both end and cancel clear the handle, so the next animateExpand or click does not try to
        // cancel a finished set.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                currentAnimator = null;
            }
        });
        set.start();
        // Stored after start(); the zoom-out click listener and the next animateExpand read it.
        currentAnimator = set;
        // Upon clicking the expanded view, it should zoom back down
        // to the original bounds and show the card again.
        final float startScaleFinal = startScale;
        // This replaces any earlier click listener on expandedView. Each animateExpand call
        // captures its own startBounds and scale.
        expandedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentAnimator != null) {
                    currentAnimator.cancel();
                }

                // Animate the four positioning/sizing properties in parallel,
                // back to their original values.
                AnimatorSet set = new AnimatorSet();
                // The single-value ofFloat calls animate from each property's current value, so a
                // zoom-out started during a zoom-in runs back from wherever the view is.
                set.play(ObjectAnimator.ofFloat(expandedView, View.X, startBounds.left))
                        .with(ObjectAnimator.ofFloat(expandedView,
                                View.Y, startBounds.top))
                        .with(ObjectAnimator
                                .ofFloat(expandedView,
                                        View.SCALE_X, startScaleFinal))
                        .with(ObjectAnimator
                                .ofFloat(expandedView,
                                        View.SCALE_Y, startScaleFinal));
                set.setDuration(animationDuration);
                set.setInterpolator(new DecelerateInterpolator());
                // End and cancel both restore the card and hide the expanded view, so an
                // interrupted zoom-out never leaves the card transparent.
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mainCard.setAlpha(1f);
                        expandedView.setVisibility(View.GONE);
                        currentAnimator = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mainCard.setAlpha(1f);
                        expandedView.setVisibility(View.GONE);
                        currentAnimator = null;
                    }
                });
                set.start();
                currentAnimator = set;
            }
        });

    }

    /**
     * Casts and caches the Application on first use, which assumes the app's Application class is
     * MyApplication.
     */
    private MyApplication getMyApplication() {
        if (application == null) {
            application = (MyApplication) getApplication();
        }
        return application;
    }

    /**
     * Posts {"id": id, "type": type} as JSON with an authorization header and, on success, builds
     * a VenueData and shows it. Failures are only logged: both the error listener and the catch
     * block leave the current views unchanged.
     */
    public void fetchVenue(String id, String type) {

        JsonObjectRequest jsObjRequest;

        // Method 1 is Volley's POST. The request object is null, which is why getBody is
        // overridden to supply the body.
        jsObjRequest = new JsonObjectRequest(1, getMyApplication().getGlobalBaseUrl() + "url", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.error("inVenue","Response "+type);
                // The body is parsed only when "rm" is present; a response without it changes
                // nothing on screen.
                if (response != null) {

                    try {
                        VenueData venueData = new VenueData();

                        if (response.has("rm")) {

                            JSONArray jsonArray = response.getJSONArray("rm");
                            ArrayList<RecentVenueData> recentVenueDataArrayList = new ArrayList<>();
                            // Each recent-match object must hold all five string keys. getString
                            // throws on a missing key, which aborts the whole parse and lands in
                            // the catch below.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                RecentVenueData recentVenueData = new RecentVenueData();
                                recentVenueData.setTeam1FirstInnings(jsonObject.getString("t1f"));
                                recentVenueData.setTeam2FirstInnings(jsonObject.getString("t2f"));
                                recentVenueData.setResult(jsonObject.getString("r"));
                                recentVenueData.setMatchType(jsonObject.getString("mt"));
                                recentVenueData.setFirstInnings(jsonObject.getString("fti"));
                                recentVenueDataArrayList.add(recentVenueData);
                            }
                            venueData.setRecentMatches(recentVenueDataArrayList);
                            venueData.setHomeTeam(response.getString("n"));
                            venueData.setEvent(response.getString("te"));
                            venueData.setCity(response.getString("c"));
                            venueData.setCountry(response.getString("s"));
                            venueData.setCount1(response.getString("c1"));
                            venueData.setDate(response.getString("d"));
                            venueData.setEndDate(response.getString("d1"));
                            // These six keys are read as integers and stored as decimal strings.
                            // The adapter later parses "b" and "b1" back with Integer.parseInt.
                            venueData.setCount2(String.valueOf(response.getInt("c2")));
                            venueData.setId(response.getString("i"));
                            venueData.setCount3(String.valueOf(response.getInt("c3")));
                            venueData.setScoreB(String.valueOf(response.getInt("b")));
                            venueData.setScoreB1(String.valueOf(response.getInt("b1")));
                            venueData.setScoreA(String.valueOf(response.getInt("a")));
                            venueData.setScoreA1(String.valueOf(response.getInt("a1")));
                            venueData.setVenueName(response.getString("h"));
                            venueData.setLeague(response.getString("l"));
                            // h1 and l1 are optional. When they are absent their fields stay null,
                            // and the adapter checks for null before splitting them.
                            if (response.has("h1")){
                                venueData.setHomeTeamDetail(response.getString("h1"));
                            }
                            if (response.has("l1")){
                                venueData.setLeagueAlt(response.getString("l1"));
                            }
                            venueData.setSummary(response.getString("d2"));
                            // The match type comes from the request argument, not the response;
                            // the adapter uses it to choose which tab is selected.
                            venueData.setMatchType(type);

                            populateViews(venueData);

                        }
                    } catch (Exception e) {
                        // Catching Exception covers a JSONException from any required key and any
                        // exception thrown while the data is shown, so a bad response is only
                        // logged.
                        Log.error("inVenueSetError",""+e.getMessage());
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.error("inVenueError", "gh " + error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                // Built fresh each time Volley asks for the body. If a put fails, the body holds
                // only the keys added before the failure.
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("id", id);
                    jsonBody.put("type", type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonBody.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // The token is built anew each time Volley asks for headers rather than being
                // stored on the request.
                headers.put("authorization", getMyApplication().buildShortToken());
                return headers;
            }
        };

        // requestQueue is assigned in onCreate, so fetchVenue must not run before that point.
        requestQueue.add(jsObjRequest);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // currentTheme is read first, then replaced when themeSetting is 0. The system theme is
        // saved back so later reads of currentTheme see it.
        currentTheme = getMyApplication().getExtrasPrefs().getInt("currentTheme", 0);
        themeSetting = ((MyApplication) getApplication()).getExtrasPrefs().getInt("themeSetting", 0);
        if (themeSetting == 0) {
            currentTheme = StaticHelper.getSystemTheme(this);
            getMyApplication().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
        }
        if (currentTheme == 1)
            setTheme(R.style.DarkAppTheme_NoActionBar);
        else if (currentTheme == 0)
            setTheme(R.style.LightAppTheme_NoActionBar);
        else {
            currentTheme = StaticHelper.getSystemTheme(this);
            if (currentTheme == 0)
                setTheme(R.style.LightAppTheme_NoActionBar);
            else
                setTheme(R.style.DarkAppTheme_NoActionBar);
        }
        // setTheme runs before setContentView so the layout inflates with the chosen theme.
        setContentView(R.layout.activity_venue);


        actionButton = this.findViewById(R.id.btn_action);
        recyclerView = this.findViewById(R.id.recycler_view);
        // The queue must be set before the fetchVenue call at the end of onCreate.
        requestQueue = OneCricketVolley.Companion.getInstance(this).getRequestQueue();
        // Retrieve and cache the system's default "short" animation time.
        animationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);

        actionButton.setOnClickListener(this::onActionClick);

        // The adapter must exist before any response arrives, because populateViews notifies it.
        adapter = new VenueDataAdapter(venueList, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The first load is the t20 view for id "2". The adapter's tab listener sends later
        // fetches with the same id.
        fetchVenue("2", "t20");

    }




}
