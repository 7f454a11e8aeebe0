/*
 * Shows a series' statistics as five swipeable tabs, each a StatsFragment for one record category.
 * onCreate first resolves a light or dark theme from stored preferences or the system. It applies
 * that theme before super.onCreate and setContentView, so the inflated layout uses it. setupViews
 * then reads the series id, format id and starting tab from the launching Intent. The pager
 * adapter puts those ids into each fragment's arguments. The header gets a colour gradient from
 * the application's colours unless the resolved theme is light.
 */
package one.cricket.app.stats;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.base.BaseActivity;

public class StatsActivity extends BaseActivity {
    /**
     * Starting page position from the Intent, default 0 (most runs); the record_type given to that
     * page's fragment is one higher.
     */
    int recordType;
    private ViewPager viewPager;
    private String seriesId, seriesFid;
    private int savedThemeSetting;
    private String startColor;
    private String endColor;
    /**
     * Overwritten in onCreate before any view is built; 0 selects the light style and 1 the dark
     * one.
     */
    private int currentTheme = 1;

    static {
        // Runs once when the class is initialised; an UnsatisfiedLinkError is thrown if the
        // library cannot be found.
        System.loadLibrary("native-lib");
    }

    private void setupViews() {
        // Colour strings from the application, passed straight to Color.parseColor.
        startColor = getMyApp().getUpColor();
        endColor = getMyApp().getDownColor();
        applyHeaderGradient(startColor,endColor);
        // back button
        findViewById(R.id.stats_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // getStringExtra returns null when the extra is absent, and that null is forwarded to
        // every fragment.
        seriesId = getIntent().getStringExtra("seriesId");
        seriesFid = getIntent().getStringExtra("seriesFid");
        recordType = getIntent().getIntExtra("recordType", 0);
        TabLayout tabLayout = findViewById(R.id.stats_tab_layout);
        viewPager = findViewById(R.id.stats_view_pager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new StatsPagerAdapter(getSupportFragmentManager()));
        // Tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // Set after the adapter is attached, so the index refers to its five pages.
        viewPager.setCurrentItem(recordType);
    }

    private MyApplication getMyApp() {
        return (MyApplication) getApplication();
    }

    // Call this method to apply gradient with dynamic colors
    public void applyHeaderGradient(String smallFirstColor, String largeFirstColor) {
        // A light theme keeps the layout's own header background; dark or any other value gets the
        // gradient. Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if (currentTheme == 0){
            return;
        }
        // Create an array of gradient colors
        int[] gradientColors = new int[]{
                Color.parseColor(smallFirstColor), // Starting color
                Color.parseColor(largeFirstColor)  // Ending color
        };

        // Create a GradientDrawable with the colors
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.BR_TL, // Gradient orientation
                gradientColors
        );

        gradientDrawable.setCornerRadius(0f); // Optional: set corner radius

        // header view
        findViewById(R.id.stats_header_bg).setBackground(gradientDrawable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Missing preferences read as 0 here, not -1 as in the splash, so a missing themeSetting
        // makes this screen follow the system.
        currentTheme = getMyApp().getExtrasPrefs().getInt("currentTheme", 0);
        savedThemeSetting = ((MyApplication) getApplication()).getExtrasPrefs().getInt("themeSetting", 0);
        if (savedThemeSetting == 0) {
            currentTheme = StaticHelper.getSystemTheme(this);
            // The system value is written back, so later reads of currentTheme see the theme
            // actually applied.
            getMyApp().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
        }

        if (currentTheme == 1) {
            setTheme(R.style.ContentDarkTheme);
        } else if (currentTheme == 0) {
            setTheme(R.style.ContentLightTheme);
        } else {
            currentTheme = StaticHelper.getSystemTheme(this);
            if (currentTheme == 0) {
                setTheme(R.style.ContentLightTheme);
            } else {
                setTheme(R.style.ContentDarkTheme);
            }
        }

        // setTheme has to come before super.onCreate and setContentView for the style to reach the
        // inflated layout.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stats);

        setupViews();


        // This listener replaces the one setupViews installed, so the back button calls finish()
        // rather than onBackPressed().
        findViewById(R.id.stats_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void reloadContent() {

    }

    /**
     * FragmentStatePagerAdapter may destroy pages that go off screen and keep only their saved
     * state, calling getItem again when they return.
     */
    private class StatsPagerAdapter extends FragmentStatePagerAdapter {

        public StatsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment current;
            // A fresh Bundle for each call; the series format id goes under the key formatId.
            Bundle b = new Bundle();
            b.putString("seriesId", seriesId);
            b.putString("formatId", seriesFid);
            // record_type is position plus one: position 0 gives 1 and position 3 gives 4.
            // Position 4, or any other value, falls to default and gives 5.
            switch (position) {
                case 0:
                    b.putInt("record_type", 1);
                    current = new StatsFragment();
                    current.setArguments(b);
                    return current;
                case 1:
                    b.putInt("record_type", 2);
                    current = new StatsFragment();
                    current.setArguments(b);
                    return current;
                case 2:
                    b.putInt("record_type", 3);
                    current = new StatsFragment();
                    current.setArguments(b);
                    return current;
                case 3:
                    b.putInt("record_type", 4);
                    current = new StatsFragment();
                    current.setArguments(b);
                    return current;
                default:
                    b.putInt("record_type", 5);
                    current = new StatsFragment();
                    current.setArguments(b);
                    return current;

            }
        }

        @Override
        public int getCount() {
            // Must match the number of cases handled in getItem and getPageTitle.
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles line up with getItem: position 2 is MOST SIXES and gets record_type 3.
            switch (position) {
                case 0:
                    return "MOST RUNS";
                case 1:
                    return "MOST WICKETS";
                case 2:
                    return "MOST SIXES";
                case 3:
                    return "HIGHEST SCORE";
                default:
                    return "BEST FIGURES";
            }
        }
    }

    /**
     * Static accessor within the package; gives null when the launching Intent had no seriesId.
     */
    static String getSeriesId(StatsActivity statsActivity) {
        return statsActivity.seriesId;
    }

    /**
     * The same value that the fragments receive under the key formatId.
     */
    static String getFormatId(StatsActivity statsActivity) {
        return statsActivity.seriesFid;
    }
}
