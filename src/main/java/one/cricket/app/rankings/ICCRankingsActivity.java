/*
 * Shows ICC cricket rankings for men or women in four swipeable tabs: team, batting, bowling and
 * all-rounder. onCreate picks the theme and reads gender, format and play type from the launching
 * intent. It then builds the pager, whose adapter creates each tab's fragment from the current
 * gender and format. Tapping the title opens a bottom sheet that switches gender by installing a
 * fresh adapter. The gender, formatTypeId and playType fields are shared state that the adapter
 * reads each time it builds a page.
 */
package one.cricket.app.rankings;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.base.BaseActivity;
import one.cricket.app.utils.ads.AdUnits;

public class ICCRankingsActivity extends BaseActivity {

    /**
     * Gender codes are compared with the "gender" intent extra. Any value other than 0 gets the
     * women's title and is passed to fragments as "women".
     */
    private static int MEN_GENDER = 0;
    private static int WOMEN_GENDER = 1;

    private static String MEN_TITLE = "ICC Men’s Ranking";
    private static String WOMEN_TITLE = "ICC Women’s Ranking";

    /**
     * Theme code: 1 is dark and 0 is light. Any other stored value is replaced by the system theme
     * in onCreate.
     */
    private int currentTheme = 1;
    /**
     * A value of 0 means the theme follows the system setting.
     */
    private int themeSetting = 0;
    private int defaultLimit = 30;
    ViewPager viewPager;
    private BottomSheetDialog bottomSheetDialog;
    private boolean dialogShown = false;
    private boolean themeApplied = false;
    private boolean titleEnabled = true;
    String gradientStartColor, gradientEndColor;


    /**
     * Each field holds the fragment most recently created for its tab and is reassigned whenever
     * the adapter builds that page again.
     */
    public TeamRankingsFragment teamRankingsFragment;
    public PlayerRankingsFragment battingFragment;
    public PlayerRankingsFragment bowlingFragment;
    public PlayerRankingsFragment allRounderFragment;

    private int gender;
    private TextView titleView;
    private int formatTypeId;
    private int playType;

    private MyApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        currentTheme = ((MyApplication) getApplication()).getExtrasPrefs().getInt("currentTheme", 1);
        themeSetting = ((MyApplication) getApplication()).getExtrasPrefs().getInt("themeSetting", 0);

        // When following the system, the system theme overrides the stored one and is written back
        // to the prefs, so the stored value matches what is shown.
        if (themeSetting == 0) {
            currentTheme = StaticHelper.getSystemTheme(ICCRankingsActivity.this);
            getMyApplication().getExtrasPrefs().edit().putInt("currentTheme", currentTheme).apply();
        }


        //setting activity theme
        if (currentTheme == 1) {
            setTheme(R.style.AppTheme_Dark);
        } else if (currentTheme == 0) {
            setTheme(R.style.AppTheme_Light);
        } else {
            currentTheme = StaticHelper.getSystemTheme(ICCRankingsActivity.this);
            setTheme((currentTheme == 0) ? R.style.AppTheme_Light : R.style.AppTheme_Dark);
        }

        // The theme is chosen before super.onCreate and setContentView so the layout inflates with
        // the selected style.
        setPaused(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rankings);
        // The gradient colours come from the application; applyGradient ignores them when the
        // light theme is active.
        gradientStartColor = getMyApplication().getUpColor();
        gradientEndColor = getMyApplication().getDownColor();
        applyGradient(gradientStartColor, gradientEndColor);

        titleView = findViewById(R.id.ranking_text_title);


        // These inherited BaseActivity fields set the host, container, placement and page id for
        // this screen's banner.
        hostActivity = ICCRankingsActivity.this;
        bannerContainer = findViewById(R.id.ranking_banner_container);
        screenName = AdUnits.placementId3;
        pageId = "ICCRankingBanner";
        bannerType = 2;
        analyticsType = 1;

        // Gender defaults to men, format_type_id defaults to 1, and playType defaults to -1, which
        // opens the Team tab.
        gender = getIntent().getIntExtra("gender", MEN_GENDER);
        formatTypeId = getIntent().getIntExtra("format_type_id", 1);
        playType = getIntent().getIntExtra("playType", -1);

        // Rankings exist for three formats only; fall back to format 1 otherwise
        if (formatTypeId > 3) {
            formatTypeId = 1;
        }


        titleView.setText(gender == MEN_GENDER ? MEN_TITLE : WOMEN_TITLE);
        findViewById(R.id.ranking_text_title).setOnClickListener(view -> onTitleClick(view));
        findViewById(R.id.ranking_back).setOnClickListener(view -> onBackClick(view));

        TabLayout tabLayout = findViewById(R.id.ranking_tab_layout);
        viewPager = findViewById(R.id.ranking_view_pager);
        // With four pages, a limit of 4 keeps every other page alive, so switching tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new RankingsPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);


        // playType -1 opens Team, 1 opens Batsmen, 0 opens Bowler, and any other value falls back
        // to Batsmen. For example, playType 0 lands on page 2.
        if (playType == -1) {
            viewPager.setCurrentItem(0, true);
        } else if (playType == 1) {
            viewPager.setCurrentItem(1, true);
        } else if (playType == 0) {
            viewPager.setCurrentItem(2, true);
        } else {
            viewPager.setCurrentItem(1, true);
        }

    }

    @Override
    public void reloadContent() {


    }

    private void onTitleClick(View view) {
        showBottomSheet();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Applies the men's selection, then closes the sheet if it is still open.
     */
    private void onMenSelected(View view) {
        selectGender(MEN_GENDER);
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

    private void onWomenSelected(View view) {
        selectGender(WOMEN_GENDER);
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

    /**
     * Does nothing when the gender is unchanged. Otherwise it updates the title, and a new adapter
     * replaces the old one so all four pages are rebuilt with the new gender. By then the adapter
     * may already have reset formatTypeId to 1, so the rebuilt player tabs can open on "odi".
     */
    private void selectGender(int gender) {
        if (this.gender == gender) {
            return;
        }

        this.gender = gender;
        titleView.setText(gender == MEN_GENDER ? MEN_TITLE : WOMEN_TITLE);

        viewPager.setAdapter(new RankingsPagerAdapter(getSupportFragmentManager()));
        findViewById(R.id.ranking_text_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomSheet();
            }
        });
    }

    /**
     * The sheet is inflated once and reused. Its check marks and click handlers are refreshed on
     * every show so they match the current gender.
     */
    private void showBottomSheet() {
        if (bottomSheetDialog == null) {
            bottomSheetDialog = new BottomSheetDialog(ICCRankingsActivity.this, R.style.BottomSheetDialogTheme);
            View sheetView = getLayoutInflater().inflate(R.layout.bottom_rankings, null);
            bottomSheetDialog.setContentView(sheetView);
        }
        bottomSheetDialog.findViewById(R.id.bs_img_men_check).setVisibility(gender == MEN_GENDER ? View.VISIBLE : View.GONE);
        bottomSheetDialog.findViewById(R.id.bs_img_women_check).setVisibility(gender == WOMEN_GENDER ? View.VISIBLE : View.GONE);
        bottomSheetDialog.findViewById(R.id.bs_tv_men).setOnClickListener(view -> onMenSelected(view));
        bottomSheetDialog.findViewById(R.id.bs_tv_women).setOnClickListener(view -> onWomenSelected(view));
        bottomSheetDialog.show();
    }

    /**
     * Paints the main layout with a two-colour gradient running from bottom-right to top-left, and
     * does nothing in the light theme. Color.parseColor throws IllegalArgumentException for a
     * string it cannot parse, so both colours must be valid colour strings such as "#RRGGBB".
     */
    public void applyGradient(String startColor, String endColor) {

        if (currentTheme == 0)
            return;

        int[] colors = {Color.parseColor(startColor), Color.parseColor(endColor)};

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BR_TL, colors);
        gradientDrawable.setCornerRadius(0f);
        findViewById(R.id.main_layout).setBackground(gradientDrawable);
    }


    /**
     * Casts the application on first use and caches the result for later calls.
     */
    private MyApplication getMyApplication() {
        if (application == null) {
            application = (MyApplication) getApplication();
        }
        return application;
    }

    /**
     * Builds each tab's fragment on demand from the activity's current gender, formatTypeId and
     * playType. getCount, getItem and getPageTitle all assume the same four positions in the same
     * order.
     */
    private class RankingsPagerAdapter extends FragmentStatePagerAdapter {
        public RankingsPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int position) {

            new Bundle().putString("id", "1");
            Bundle bundle = new Bundle();

            // The team tab always requests ODI team rankings, and its "play" argument is set to
            // batting as well.
            if (position == 0) {

                bundle.putString("category", "team");
                bundle.putString("gender", gender == MEN_GENDER ? "men" : "women");
                bundle.putString("type", "odi");
                bundle.putString("play", "batting");

                teamRankingsFragment = new TeamRankingsFragment();
                teamRankingsFragment.setArguments(bundle);
                return teamRankingsFragment;
            }


            if (position == 1) {

                bundle.putString("category", "player");
                bundle.putString("gender", gender == MEN_GENDER ? "men" : "women");

                // The launch format applies only to the tab the activity was opened for:
                // formatTypeId 2 gives t20, 3 gives test, and anything else gives odi.
                // formatTypeId is then reset to 1, so a later rebuild of this page uses odi. For
                // example, playType 1 with format 3 opens batting on test once.
                String type = "odi";
                if (playType == 1) {
                    if (formatTypeId == 2) {
                        type = "t20";
                    } else if (formatTypeId == 3) {
                        type = "test";
                    }
                    formatTypeId = 1;
                }
                bundle.putString("type", type);

                bundle.putString("play", "batting");

                battingFragment = new PlayerRankingsFragment();
                battingFragment.setArguments(bundle);
                return battingFragment;
            }

            if (position == 2) {

                bundle.putString("category", "player");
                bundle.putString("gender", gender == MEN_GENDER ? "men" : "women");

                // The same one-shot format rule as the batting tab, applied when the activity was
                // opened for bowling (playType 0).
                String type = "odi";
                if (playType == 0) {
                    if (formatTypeId == 2) {
                        type = "t20";
                    } else if (formatTypeId == 3) {
                        type = "test";
                    }
                    formatTypeId = 1;
                }
                bundle.putString("type", type);

                bundle.putString("play", "bowling");
                bowlingFragment = new PlayerRankingsFragment();
                bowlingFragment.setArguments(bundle);
                return bowlingFragment;
            }

            // Position 3, and any position past it, gives the all-rounder list, which always uses
            // ODI.
            bundle.putString("category", "player");
            bundle.putString("gender", gender == MEN_GENDER ? "men" : "women");
            bundle.putString("type", "odi");

            bundle.putString("play", "allrounder");

            allRounderFragment = new PlayerRankingsFragment();
            allRounderFragment.setArguments(bundle);
            return allRounderFragment;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem, and every position from 3 up reads All
            // Rounder.
            if (position == 0) {
                return "Team";
            }

            if (position == 1) {
                return "Batsmen";
            }

            if (position == 2) {
                return "Bowler";
            }

            return "All Rounder";
        }
    }
}
