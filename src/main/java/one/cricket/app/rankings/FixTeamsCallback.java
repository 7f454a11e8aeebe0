/*
 * Receives the result of a team download for one ranking tab and passes it to TeamRankingsFragment
 * through that class's static accessors. The four fields must be set before either callback runs:
 * requestIndex picks the tab slot, and teamsArray and page are replayed into the fragment's store
 * step on success.
 */
package one.cricket.app.rankings;

import android.widget.Toast;

import java.util.HashSet;

import one.cricket.app.utils.Log;
import one.cricket.app.utils.VolleyCallback;

import org.json.JSONArray;

class FixTeamsCallback implements VolleyCallback {
    int requestIndex;
    JSONArray teamsArray;
    int page;
    TeamRankingsFragment fragment;

    @Override
    public void onSuccess(HashSet hashSet) {
        Log.error("FixTeamsSuccess", hashSet.size() + "");
        // The tab's loading flag is cleared and the returned set stored before rankings are
        // applied, so both are in place when the fragment's storeRankings runs.
        TeamRankingsFragment.getTeamSetLoading(fragment)[requestIndex] = false;
        TeamRankingsFragment.getTeamSets(fragment)[requestIndex] = hashSet;
        TeamRankingsFragment.applyRankings(fragment, teamsArray, page, requestIndex, 2);
        if (!hashSet.isEmpty()) {
            Toast.makeText(TeamRankingsFragment.getContextOf(fragment), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailure(Exception exc) {
        Log.error("PlayersFailed", exc.getMessage() + "");
        if (!TeamRankingsFragment.getTeamSets(fragment)[requestIndex].isEmpty()) {
            Toast.makeText(TeamRankingsFragment.getContextOf(fragment), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

}
