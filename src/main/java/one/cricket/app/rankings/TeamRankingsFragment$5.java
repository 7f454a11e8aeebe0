/*
 * Volley callback that stores the fetched set for one ranking type in the fragment's per-type
 * slot, clears that type's download flag, and redraws the rankings for the captured array and
 * page; failures are logged instead.
 */
package one.cricket.app.rankings;

import android.widget.Toast;

import java.util.HashSet;

import one.cricket.app.utils.Log;
import one.cricket.app.utils.VolleyCallback;

import org.json.JSONArray;

class TeamRankingsFragment$5 implements VolleyCallback {
	int typeIndex;
	JSONArray array;
	int page;
	TeamRankingsFragment fragment;

	@Override
	public void onFailure(Exception e) {
		Log.error("PlayersFailed",""+e.getMessage());
		// A toast appears only when this type's slot already holds a set.
		if(!TeamRankingsFragment.getFetchedSets(fragment)[typeIndex].isEmpty())
			Toast.makeText(TeamRankingsFragment.getContextOf(fragment),"Something went wrong",Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(HashSet set) {
		Log.error("FixTeamsSuccess",""+set.size());
		// Marks this type's download as finished.
		TeamRankingsFragment.getDownloadFlags(fragment)[typeIndex] = false;
		HashSet[] sets = TeamRankingsFragment.getFetchedSets(fragment);
		int index = typeIndex;
		// Replaces the earlier set at typeIndex, so the redraw below reads the new data.
		sets[index] = set;
		TeamRankingsFragment.setRankingsFor(fragment,array,page,index,2);
		if(!set.isEmpty())
			Toast.makeText(TeamRankingsFragment.getContextOf(fragment),"Something went wrong",Toast.LENGTH_SHORT).show();
	}
}
