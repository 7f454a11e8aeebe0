/*
 * Lets the user pick a favorite team before entering HomeActivity. onCreate picks the theme, sends
 * the user straight to HomeActivity unless the stored up color equals #486680 or the intent's from
 * extra is 1, then shows a shimmer grid while loadFavorites fetches the team list with Volley.
 * parseTeams fills teams and swaps the shimmer for the real grid; a tap in that grid calls
 * applyTeamTheme, which stores the team's colors in the application and recolors the screen. The
 * proceed area opens HomeActivity on a new task only once seriesSelected has been set.
 */
package one.cricket.app.favorites;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import one.cricket.app.MyApplication;
import one.cricket.app.OneCricketVolley;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.base.BaseActivity;
import one.cricket.app.home.HomeActivity;
import one.cricket.app.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteTeamActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView teamRecycler,shimmerRecycler;
    private FavoriteRecyclerAdapter teamAdapter;
    private FavoriteRecyclerShimmerAdapter shimmerAdapter;
    private RelativeLayout emptyLayout;
    private RequestQueue requestQueue;
    /**
     * Built from the native method a(), decoded by StaticHelper.decode as UTF-8 with newlines
     * removed, and appended to the application's global base URL. The static block has already
     * loaded native-lib before any instance initializer runs.
     */
    private final String apiPath = new String(StaticHelper.decode(a()), StandardCharsets.UTF_8).replaceAll("\n", "");



    ArrayList teams = new ArrayList();
    ArrayList placeholders = new ArrayList();
    private MyApplication app;
    boolean seriesSelected = false;
    private ConstraintLayout proceedLayout;
    /**
     * 1 selects AppTheme2 and 0 selects AppTheme in onCreate; theme 0 also skips the gradient
     * backgrounds.
     */
    private int theme = 1;
    private int themeSetting;
    private boolean offlineMode = false;

    /**
     * Converts dp to pixels using the display density, e.g. 5dp at density 2.0 gives 10px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private void parseTeams(String response) {

        // Expects a JSON array of objects that each have team_name, theme_color_code, up_color,
        // down_color and f_key; a missing key throws JSONException, which is logged and leaves the
        // shimmer on screen.
        try {
            JSONArray responseArray = new JSONArray(response);
            teams.clear();

            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject obj = responseArray.getJSONObject(i);

                FavoriteData modal = new FavoriteData();

                modal.setTeamName(obj.getString("team_name"));
                modal.setThemeColorCode(obj.getString("theme_color_code"));
                modal.setUpColor(obj.getString("up_color"));
                modal.setDownColor(obj.getString("down_color"));
                modal.setFKey(obj.getString("f_key"));

                teams.add(modal);
            }


            // Reached only when the whole array parsed, so the grids are swapped only for a
            // complete list.
            teamAdapter.setItems(teams);
            shimmerRecycler.setVisibility(View.GONE);
            teamRecycler.setVisibility(View.VISIBLE);

        }catch (JSONException e){
            Log.error("ExceptionNews", "" + e.getMessage());
            e.printStackTrace();

        }
    }


    /**
     * Native method from native-lib; its result is only passed to StaticHelper.decode to build
     * apiPath.
     */
    public native String a();


    static {

        // Loaded in the static initializer so a() is bound before any instance field calls it.
        System.loadLibrary("native-lib");
    }
    private MyApplication getApp(){
        if(app == null)
            app = (MyApplication) getApplication();

        return app;
    }


    private void loadFavorites(){

        // GET to the base URL plus apiPath; Volley delivers the response on the main thread to
        // parseTeams, and a failure shows the error message as a toast.
        StringRequest searchRequest = new StringRequest(Request.Method.GET, getApp().getGlobalBaseUrl() + apiPath,
                response -> parseTeams(response)

                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(FavoriteTeamActivity.this, ""+error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map getHeaders() {
                HashMap headers = new HashMap();
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("authorization", getApp().buildShortToken());
                return headers;
            }
        };


        requestQueue.add(searchRequest);

    }

    /**
     * Skipped for theme 0; otherwise paints the proceed area and the screen container with a flat
     * #828282 gradient and the status area in the same color until a team is chosen.
     */
    private void applyDefaultBackground(){


        if(theme == 0)
            return;
        int upColor = Color.parseColor("#828282");

        int downColor = Color.parseColor("#828282");

        int[] colors = new int[2];


        colors[0] = upColor;
        colors[1] = downColor;


        GradientDrawable mGDU = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        mGDU.setCornerRadius(0F);


        findViewById(R.id.proceed_background).setBackground(mGDU);
        findViewById(R.id.container).setBackground(mGDU);


        findViewById(R.id.status_bar_container).setBackgroundColor(Color.parseColor("#828282"));


    }

    public void applyTeamTheme(FavoriteData data){

        try {
            findViewById(R.id.status_bar_container).setBackgroundColor(Color.parseColor(data.getDownColor()));


            // Reads the application's down color before it is overwritten below. This branch runs
            // only when theme is 0, so the blend ratio is always 0.4, mixing 40% white into the
            // team's down color for the heading.
            if(!getApp().getDownColor().equalsIgnoreCase("#486680") && theme == 0){

                ((TextView)findViewById(R.id.heading_text)).setTextColor(ColorUtils.blendARGB(Color.parseColor(data.getDownColor()),
                        this.getResources().getColor(R.color.white), theme == 0 ? 0.4f : 0f));

            }


            // Saved before the theme-0 return, so the colors are stored even when no gradient is
            // drawn.
            getApp().setUpColor(data.getUpColor());
            getApp().setDownColor(data.getDownColor());

            if(theme == 0)
                return;



            int[] colors = new int[2];
            // A malformed up or down color throws IllegalArgumentException here or earlier, and
            // the catch below falls back to #828282.
            colors[0] = Color.parseColor(data.getUpColor());
            colors[1] = Color.parseColor(data.getDownColor());


            GradientDrawable mGDU = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
            mGDU.setCornerRadius(0F);


            findViewById(R.id.proceed_background).setBackground(mGDU);
            findViewById(R.id.container).setBackground(mGDU);


        }catch (IllegalArgumentException e){
            // Fallback after a color string failed to parse: the status area is reset, and outside
            // theme 0 a toast is shown and both backgrounds get a flat #828282 gradient.
            findViewById(R.id.status_bar_container).setBackgroundColor(Color.parseColor("#828282"));


            if (theme == 0)
                return;
            Toast.makeText(this, "No color code found", Toast.LENGTH_LONG).show();

            int[] colors = new int[2];
            colors[0] = Color.parseColor("#828282");
            colors[1] = Color.parseColor("#828282");


            GradientDrawable mGDU = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
            mGDU.setCornerRadius(0F);


            findViewById(R.id.proceed_background).setBackground(mGDU);
            findViewById(R.id.container).setBackground(mGDU);


        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public void onClick(View view) {

        // Only the proceed area is registered with this listener. CLEAR_TASK with NEW_TASK makes
        // HomeActivity the root of a new task, so Back does not return here.
        switch (view.getId()){
            case R.id.status_bar_container:
                if(!seriesSelected){
                    Toast.makeText(this, "Please select any series to proceed", Toast.LENGTH_LONG).show();
                }else{
                    Intent i = new Intent(this, HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // -1 means no stored theme; it falls to the last branch below, which asks the system.
        theme = ((MyApplication) getApplication()).getExtrasPrefs().getInt("currentTheme", -1);

        themeSetting = ((MyApplication) getApplication()).getExtrasPrefs().getInt("themeSetting",0);

        // Setting 0 means follow the device theme
        if(themeSetting == 0){

            // Written back so later reads of currentTheme get the same value.
            theme  = StaticHelper.getSystemTheme(this);
            getApp().getExtrasPrefs().edit().putInt("currentTheme", theme).apply();
        }


        // setTheme runs before super.onCreate and setContentView so the layout inflates with the
        // chosen theme.
        if (theme == 1)
            setTheme(R.style.AppTheme2);
        else
        if (theme == 0)
            setTheme(R.style.AppTheme);
        else {

            // Any stored value other than 0 or 1 is replaced by the system theme here but not
            // saved.
            theme  = StaticHelper.getSystemTheme(this);
            setTheme(theme == 0 ? R.style.AppTheme : R.style.AppTheme2);
        }


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_team);

        proceedLayout = findViewById(R.id.status_bar_container);
        emptyLayout = findViewById(R.id.empty_layout);
        teamRecycler = findViewById(R.id.recycler_view);
        shimmerRecycler = findViewById(R.id.shimmerRecycler);


        shimmerAdapter = new FavoriteRecyclerShimmerAdapter(this);
        int from = getIntent().getIntExtra("from", 0);
        // The return stops the rest of setup, so no adapter, request queue or listener is created
        // for a redirected launch.
        if (!getApp().getUpColor().equals("#486680") && from != 1) {
            Intent i = new Intent(this, HomeActivity.class);
            startActivity(i);
            finish();
            return;
        }

        teamAdapter = new FavoriteRecyclerAdapter(this, theme);

        proceedLayout.setOnClickListener(this);

        requestQueue = OneCricketVolley.Companion.getInstance(FavoriteTeamActivity.this).getRequestQueue();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        teamRecycler.setLayoutManager(gridLayoutManager);
        teamRecycler.addItemDecoration(new GridSpacingItemDecoration(3, dpToPx(5), true));
        // Animations are off so selection changes redraw at once.
        teamRecycler.setItemAnimator(null);
        teamRecycler.setAdapter(teamAdapter);

        applyDefaultBackground();

        GridLayoutManager shimmerLayoutManager = new GridLayoutManager(this, 3);
        shimmerRecycler.setLayoutManager(shimmerLayoutManager);
        shimmerRecycler.addItemDecoration(new GridSpacingItemDecoration(3, dpToPx(5), true));
        shimmerRecycler.setItemAnimator(null);
        shimmerRecycler.setAdapter(shimmerAdapter);

        // Twelve empty placeholders give the three-column shimmer grid four rows.
        for(int i=0;i<12;i++){
            placeholders.add("");
        }

        shimmerAdapter.setItems(placeholders);


        if (!getApp().getUpColor().equals("#486680") && from != 1) {
            Intent i = new Intent(this, HomeActivity.class);
            startActivity(i);
            finish();
        } else if(StaticHelper.isNetworkAvailable(this)){
            shimmerRecycler.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            loadFavorites();
        } else {
            shimmerRecycler.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }





        // Repeats the same network check, so each tap either starts another fetch or keeps the
        // empty layout.
        findViewById(R.id.reload_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(StaticHelper.isNetworkAvailable(FavoriteTeamActivity.this)){
                    shimmerRecycler.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    loadFavorites();
                } else {
                    shimmerRecycler.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void reloadContent() {

    }
}
