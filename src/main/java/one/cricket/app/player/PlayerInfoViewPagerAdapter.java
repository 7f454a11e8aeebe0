/*
 * Feeds a view pager with one PlayerInfoStatsFragment per TitleMap, each built from the stats
 * stored under that map's key. Every page gets the same play type and colours, and no page appears
 * until setData is called, because getCount returns 0 while titleMaps is null.
 */
package one.cricket.app.player;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerInfoViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList titleMaps;
    String upColor, downColor;
    private int playType;
    private HashMap statsMap;

    public PlayerInfoViewPagerAdapter(FragmentManager fm, int type) {
        super(fm, type);
    }

    public void setData(ArrayList maps, int type, String upColor, String downColor, HashMap statsMap) {
        titleMaps = maps;
        playType = type;
        this.upColor = upColor;
        this.downColor = downColor;
        this.statsMap = statsMap;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (titleMaps == null) {
            return 0;
        } else return titleMaps.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A key missing from statsMap gives the fragment null data, so its card stays unfilled.
        return PlayerInfoStatsFragment.newInstance((PlayerProfileStatsData) statsMap.get(((TitleMap) titleMaps.get(position)).key), playType, upColor, downColor);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return ((TitleMap) titleMaps.get(position)).title;
    }

    /**
     * POSITION_NONE makes every page be recreated after notifyDataSetChanged, so setData refreshes
     * the pages already shown.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

}
