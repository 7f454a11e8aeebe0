/*
 * Hosts one series in a three-page ViewPager2 with tabs for matches, points table and squads.
 * onCreate picks the theme style before super.onCreate, paints a two-colour gradient background
 * and sets the banner fields that the base activity reads. It then builds the pager and its tab
 * labels. Each page fragment receives the intent's "id", "name" and, if present, "mf" as
 * arguments, and an optional "tab" extra selects the starting page.
 */
package one.cricket.app.series;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.base.BaseActivity;
import one.cricket.app.utils.ads.AdUnits;

public class SeriesActivity extends BaseActivity {

    String seriesId;
    String seriesName;
    String matchFilter;
    String upColor;
    String downColor;
    private boolean initialized = true;
    ViewPager2 viewPager;

    private MyApplication app;

    private MyApplication getApp() {
        if (app == null) {
            app = (MyApplication) getApplication();
        }
        return app;
    }

    private int themeSetting;


    /**
     * These positions match the order used in createFragment: 0 is matches, 1 is the points table,
     * and any other position is labelled as squads.
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        switch (position) {
            case 0:
                tab.setText(getString(R.string.title_interational_matches));
                break;
            case 1:
                tab.setText("Points Table");
                break;
            default:
                tab.setText("Squads");
        }

    }

    private int currentTheme = 1;

    /**
     * Nothing is drawn for theme 0, the light style. Color.parseColor throws
     * IllegalArgumentException if either colour string cannot be parsed.
     */
    public void applyGradient(String up, String down) {
        if(currentTheme == 0) {
            return;
        }

        int[] colors = new int[]{Color.parseColor(up), Color.parseColor(down)};

        GradientDrawable g = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR, colors);
        g.setCornerRadius(0f);

        View v = findViewById(R.id.rootGamesListFragments);
        v.setBackground(g);
    }

    /**
     * Public, with a single View parameter, which is the signature of an XML onClick handler. It
     * closes the activity.
     */
    public void back_button(View view) {
        finish();
    }

    @Override
    public void reloadContent() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        currentTheme = ((MyApplication) getApplication()).getExtrasPrefs().getInt("currentTheme", 0);
        themeSetting = ((MyApplication)getApplication()).getExtrasPrefs().getInt("themeSetting", 0);
        // A `themeSetting` of 0 means follow the system. The result is persisted under
        // "currentTheme", which PointsTableFragment also reads.
        if (themeSetting == 0) {
            currentTheme = StaticHelper.getSystemTheme(this);
            getApp().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
        }

        if(currentTheme == 1) {
            setTheme(R.style.TransparentTheme_NoActionBar_Fullscreen);
        } else if(currentTheme == 0) {
            setTheme(R.style.TransparentTheme_NoActionBar_Fullscreen_Light);
        } else {
            currentTheme = StaticHelper.getSystemTheme(this);
            if(currentTheme == 0) {
                setTheme(R.style.TransparentTheme_NoActionBar_Fullscreen_Light);
            } else {
                setTheme(R.style.TransparentTheme_NoActionBar_Fullscreen);
            }
        }

        setPaused(true);
        // setTheme runs before super.onCreate and setContentView so that the chosen style applies
        // to the inflated layout.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_series);
        upColor = getApp().getUpColor();
        downColor = getApp().getDownColor();
        applyGradient(upColor, downColor);

        // Banner ad settings used by the base activity
        hostActivity = this;
        bannerContainer = findViewById(R.id.series_banner_container);
        screenName = AdUnits.seriesBannerAdUnit;
        pageId = "SeriesBanner";
        bannerType = 2;
        analyticsType = 1;

        // This assumes the intent carries extras; the "id" and "name" read here are forwarded to
        // every page.
        Bundle bundle = getIntent().getExtras();
        seriesId = bundle.getString("id");
        seriesName = bundle.getString("name");
        if (getIntent().hasExtra("mf")) {
            matchFilter = bundle.getString("mf");
        }
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        TextView title = findViewById(R.id.title_blogs);
        title.setText(bundle.getString("name"));

        viewPager = findViewById(R.id.pager);
        // A limit of 3 covers all three pages, so switching tabs keeps the other fragments and
        // their loaded data.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new SeriesPagerAdapter(getSupportFragmentManager(), getLifecycle()));

        new TabLayoutMediator(tabLayout, viewPager, this::configureTab
        ).attach();

        // The page index comes straight from the intent, and 0 to 2 are the valid pages.
        if(bundle.containsKey("tab")) {
            viewPager.setCurrentItem(bundle.getInt("tab"));
        }

    }

    /**
     * Each page gets a fresh Bundle, and "mf" is added only when the launching intent has that
     * extra.
     */
    private class SeriesPagerAdapter extends FragmentStateAdapter {
        public SeriesPagerAdapter(FragmentManager fm, Lifecycle lifecycle) {

            super(fm, lifecycle);
        }

        @Override
        public Fragment createFragment(int pos) {
            Bundle bundle = new Bundle();
            bundle.putString("id",seriesId);
            bundle.putString("name",seriesName);
            if (getIntent().hasExtra("mf")) {
                bundle.putString("mf", matchFilter);
            }
            switch (pos) {
                case 0:
                    SeriesMatchesFragment fragment1 = new SeriesMatchesFragment();
                    fragment1.setArguments(bundle);
                    return fragment1;
                case 1:
                    PointsTableFragment fragment0 = new PointsTableFragment();
                    fragment0.setArguments(bundle);
                    return fragment0;
                default:
                    SquadsFragment fragment = new SquadsFragment();
                    fragment.setArguments(bundle);
                    return fragment;
            }

        }

        @Override
        public int getItemCount() {
            // This count must match the cases in createFragment and configureTab.
            return 3;
        }
    }
}
