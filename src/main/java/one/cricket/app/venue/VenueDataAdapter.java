/*
 * Binds the VenueData in the activity's shared list into grid_venue_item rows. Each bind rebuilds
 * a three-page ViewPager (ODI, T20I, Test), ties a TabLayout to it, selects the tab that matches
 * the match type and adds a listener that asks the activity to fetch the chosen format. It then
 * fills the summary, counts, a percentage label and bar, and home and away rows parsed from
 * space-separated strings. tabListenerActive links binding and fetching: a bind sets it and the
 * first tab pick clears it.
 */
package one.cricket.app.venue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import one.cricket.app.R;

public class VenueDataAdapter extends RecyclerView.Adapter<VenueDataAdapter.MyViewHolder> {
    /**
     * This is the activity's venueList itself, so changes made there show up after
     * notifyDataSetChanged.
     */
    private List venueData;
    VenueActivity activity;

    /**
     * True while a tab pick may trigger a fetch. It is cleared on the first pick, so further picks
     * are ignored until the next bind.
     */
    boolean tabListenerActive = true;
    public VenueDataAdapter(List venueData, VenueActivity activity) {

        this.venueData = venueData;
        this.activity = activity;

    }

    /**
     * Returns team1's share of the sum as a truncated integer: 3 and 2 give 300/5 = 60, and 1 and
     * 2 give 100/3 = 33. The result is parsed again for the progress bar.
     */
    private String calculatePercentage(int team1runRate, int team2runRate) {
        // No matches yet: avoid dividing by zero
        if (team2runRate + team1runRate == 0) {
            return "0";
        }

        return String.valueOf((team1runRate) * 100 / (team2runRate + team1runRate));
    }

    /**
     * Creates a new pager adapter on every bind with three plain Fragment instances. Their titles
     * become the tab labels, and page indexes 0, 1 and 2 are the ones mapped to odi, t20 and test.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(activity.getSupportFragmentManager());
        adapter.addFragment(new Fragment(), "ODI");
        adapter.addFragment(new Fragment(), "T20I");
        adapter.addFragment(new Fragment(), "Test");
        // The limit of 4 is above the page count of 3, so every page stays attached.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_venue_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The list holds raw objects, so this cast relies on only VenueData being added, as
        // populateViews does.
        VenueData data = (VenueData) venueData.get(position);


        setupViewPager(MyViewHolder.getViewPager(holder));


        // setupWithViewPager rebuilds the tabs from the pager's page titles, so it must come after
        // setupViewPager.
        MyViewHolder.getTabLayout(holder).setupWithViewPager(MyViewHolder.getViewPager(holder));
        // getMatchType() must be non-null here. A type other than odi, t20 or test leaves the tab
        // selection as the pager set it.
        if (data.getMatchType().equals("odi")) {
            TabLayout.Tab tab = MyViewHolder.getTabLayout(holder).getTabAt(0);
            tab.select();
            tabListenerActive = true;
        } else if (data.getMatchType().equals("t20")) {
            TabLayout.Tab tab = MyViewHolder.getTabLayout(holder).getTabAt(1);
            tab.select();
            tabListenerActive = true;
        } else if (data.getMatchType().equals("test")) {
            TabLayout.Tab tab = MyViewHolder.getTabLayout(holder).getTabAt(2);
            tab.select();
            tabListenerActive = true;
        }


        // The listener is added after the programmatic select above, so that selection does not
        // itself trigger a fetch.
        MyViewHolder.getTabLayout(holder).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // At most one fetch runs per bind. The flag stays false until onBindViewHolder
                // runs again, which happens when populateViews notifies the adapter after a
                // successful parse.
                if (tabListenerActive) {
                    tabListenerActive = false;
                    if (tab.getPosition() == 0) {
                        activity.fetchVenue("2",
                                "odi");
                    } else if (tab.getPosition() == 1) {
                        activity.fetchVenue("2",
                                "t20");
                    } else if (tab.getPosition() == 2) {
                        activity.fetchVenue("2",
                                "test");
                    }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Five leading tab characters indent the summary text.
        MyViewHolder.getSummaryText(holder).setText("\t\t\t\t\t"+data.getSummary());
        MyViewHolder.getCountText(holder).setText(data.getCount3());
        // getVenueName() returns the scoreA field, which is filled from response key "a".
        MyViewHolder.getScoreAText(holder).setText(data.getVenueName());
        MyViewHolder.getScoreA1Text(holder).setText(data.getScoreA1());
        // b and b1 were stored from integers, so parseInt succeeds on them. The percentage string
        // is parsed once more to set the bar.
        String percentage = (calculatePercentage(Integer.parseInt(data.getScoreB()), Integer.parseInt(data.getScoreB1())));
        MyViewHolder.getPercentText(holder).setText(percentage);
        MyViewHolder.getPercentBar(holder).setProgress(Integer.parseInt(percentage));

        // Expects exactly seven space-separated tokens. For "A B C D E F G" the name is A, the
        // suffix is "B)", the score is E and the date is "F G", while C and D are not shown. Any
        // other token count leaves these views with their earlier text.
        if (data.getHomeTeamDetail() != null) {
            String homeData = data.getHomeTeamDetail();

            String[] values = homeData.split(" ");
            if (values.length == 7) {
                MyViewHolder.getHomeTeamName(holder).setText(values[0]);
                MyViewHolder.getHomeInningsSuffix(holder).setText(values[1] + ")");
                MyViewHolder.getHomeScore(holder).setText(values[4]);
                String date = values[5] + " " + values[6];
                MyViewHolder.getHomeDate(holder).setText(date);

            }

        }
        // Uses the same seven-token layout as the home string and writes it to the away views.
        if (data.getLeagueAlt() != null) {
            String awayData = data.getLeagueAlt();
            String[] values = awayData.split(" ");
            if (values.length == 7) {
                MyViewHolder.getAwayTeamName(holder).setText(values[0]);
                MyViewHolder.getAwayInningsSuffix(holder).setText(values[1] + ")");
                MyViewHolder.getAwayScore(holder).setText(values[4]);
                String date = values[5] + " " + values[6];
                MyViewHolder.getAwayDate(holder).setText(date);

            }
        }


    }

    @Override
    public int getItemCount() {
        return venueData.size();
    }

    /**
     * Looks up every view of a row once when the holder is created. The static accessors take the
     * holder as an argument and are the adapter's only reads of these fields.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ViewPager viewPager;
        private TabLayout tabLayout;
        private TextView percentText, countText, scoreAText, scoreA1Text, summaryText;
        private ProgressBar percentBar;
        private TextView homeTeamName, homeInningsSuffix, awayTeamName, awayInningsSuffix, homeScore, homeDate, awayScore, awayDate;

        public MyViewHolder(View view) {
            super(view);
            viewPager = view.findViewById(R.id.tabanim_viewpager);
            tabLayout = view.findViewById(R.id.tabanim_tabs);
            countText = view.findViewById(R.id.count_text);
            summaryText = view.findViewById(R.id.summary_text);
            percentText = view.findViewById(R.id.percentageText);
            scoreAText = view.findViewById(R.id.scoreA);
            scoreA1Text = view.findViewById(R.id.scoreA1);
            percentBar = view.findViewById(R.id.percentBar);
            homeTeamName = view.findViewById(R.id.home_name);
            homeInningsSuffix = view.findViewById(R.id.home_suffix);
            awayTeamName = view.findViewById(R.id.away_name);
            awayInningsSuffix = view.findViewById(R.id.away_suffix);
            homeScore = view.findViewById(R.id.home_score);
            homeDate = view.findViewById(R.id.home_date);
            awayScore = view.findViewById(R.id.away_score);
            awayDate = view.findViewById(R.id.away_date);
        }

        static ViewPager getViewPager(MyViewHolder holder) {
            return holder.viewPager;
        }

        static TextView getPercentText(MyViewHolder holder) {
            return holder.percentText;
        }

        static TextView getCountText(MyViewHolder holder) {
            return holder.countText;
        }

        static ProgressBar getPercentBar(MyViewHolder holder) {
            return holder.percentBar;
        }

        static TabLayout getTabLayout(MyViewHolder holder) {
            return holder.tabLayout;
        }

        static TextView getScoreAText(MyViewHolder holder) {
            return holder.scoreAText;
        }

        static TextView getScoreA1Text(MyViewHolder holder) {
            return holder.scoreA1Text;
        }

        static TextView getSummaryText(MyViewHolder holder) {
            return holder.summaryText;
        }

        static TextView getHomeInningsSuffix(MyViewHolder holder) {
            return holder.homeInningsSuffix;
        }

        static TextView getHomeTeamName(MyViewHolder holder) {
            return holder.homeTeamName;
        }

        static TextView getHomeScore(MyViewHolder holder) {
            return holder.homeScore;
        }

        static TextView getHomeDate(MyViewHolder holder) {
            return holder.homeDate;
        }

        static TextView getAwayInningsSuffix(MyViewHolder holder) {
            return holder.awayInningsSuffix;
        }

        static TextView getAwayTeamName(MyViewHolder holder) {
            return holder.awayTeamName;
        }

        static TextView getAwayScore(MyViewHolder holder) {
            return holder.awayScore;
        }

        static TextView getAwayDate(MyViewHolder holder) {
            return holder.awayDate;
        }
    }

    /**
     * Keeps fragments and titles as parallel lists that addFragment keeps in step, so position i
     * gives both a page and its tab label.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List fragments = new ArrayList();
        private final List titles = new ArrayList();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }

    }


}
