/*
 * Builds a live cricket scorecard from a realtime database node and shows it as one collapsible
 * section per innings. onActivityCreated wires the views, the adapter and a ValueEventListener on
 * the node named by the native c() plus the match key; onResume attaches that listener and onPause
 * detaches it. Each snapshot goes to initializeData, which gathers team keys and player ids that
 * the application names as "NA" and downloads them. buildInnings then turns each child into an
 * Innings of Batsman, Bowler and WicketFall rows in inningsList. The adapter flattens inningsList
 * into header rows plus the rows of the expanded innings, and maps positions back with
 * getPositionInfo.
 */
package one.cricket.app.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import one.cricket.app.MyApplication;
import one.cricket.app.R;
import one.cricket.app.StaticHelper;
import one.cricket.app.base.BaseClickableSpan;
import one.cricket.app.base.BaseFragment;
import one.cricket.app.base.BaseLinkMovementMethod;
import one.cricket.app.player.PlayerProfileActivity;
import one.cricket.app.utils.Log;
import one.cricket.app.utils.VolleyCallback;

/**
 * State is shared across callbacks: initializeData fills playerIds and teamKeys and resets
 * iterator, the download callbacks replace the sets, and buildInnings reads the iterator only once
 * both sets are empty.
 */
public class ScoreCardFragment2 extends BaseFragment {

    /**
     * Copied from NewLiveMatchActivity in onActivityCreated. When it is 2, buildInnings stops at
     * the first innings without a team key. The test (matchType == 4) goes to
     * StaticHelper.ballsToOvers, and profile intents carry the value as the "match_type" extra.
     */
    int matchType;
    /**
     * Key of this match under the node named by c(); it is set from NewLiveMatchActivity before
     * postRef is built from it.
     */
    String matchKey;
    /**
     * Holds Innings objects in the order of the snapshot's non-"st" children. buildInnings updates
     * the object at each index in place rather than replacing it, so an innings keeps its expanded
     * flag across live updates. Trailing entries are removed when a newer snapshot yields fewer
     * innings.
     */
    private ArrayList inningsList = new ArrayList();
    ShimmerFrameLayout shimmerLayout;
    NestedScrollView scrollView;
    RecyclerView recyclerView;
    ScorecardRecyclerViewAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    boolean initialized=false;
    private int _flag=-1;
    private String _statusStr="";
    private RelativeLayout mEmptyLayout;
    private ArrayList flags=new ArrayList();
    private ArrayList idsload=new ArrayList();
    /**
     * Index into inningsList of the innings shown expanded. buildInnings resets it to 0 and then
     * moves it to each innings that has bowler entries, so it ends on the last such innings.
     * Tapping an innings header collapses this innings and makes the tapped one selected.
     */
    int selectedPosition=-1;
    /**
     * Ids of players whose name the application reports as "NA". initializeData fills it and the
     * result of downloadPlayers replaces it; buildInnings does nothing while this set or teamKeys
     * is non-empty.
     */
    private HashSet playerIds=new HashSet();
    /**
     * Team keys whose name the application reports as "NA". It is filled and replaced the same way
     * as playerIds, through downloadTeams.
     */
    private HashSet teamKeys=new HashSet();
    /**
     * True while a downloadPlayers request is outstanding; InitPlayersDownload returns early while
     * it is set.
     */
    private boolean hasStartedPlayerIds=false;
    /**
     * Same guard as hasStartedPlayerIds, used by InitTeamsDownload.
     */
    private boolean hasStartedTeamIds=false;
    /**
     * Taken from the snapshot's "st" child and sent as the "series_type" extra to each player
     * profile screen opened from this list.
     */
    private String seriesKey ="";
    private String highlighted ="";
    private String lastFlag="0";
    /**
     * Compared with the 1-based innings number in buildInnings. While
     * NewLiveMatchActivity.matchStatus is "1", not-out batters in that innings get the note
     * "Batting" instead of "Not Out".
     */
    private int hasBat=1;
    private MyApplication mApp;
    /**
     * Child iterator of the latest snapshot, shared by the two passes. initializeData walks it to
     * collect ids, then replaces it with a fresh one that buildInnings consumes. Once it is
     * consumed, a later buildInnings call finds no children until the next snapshot arrives.
     */
    private Iterator iterator;
    /**
     * Created in onActivityCreated. It forwards each snapshot to initializeData and is attached to
     * postRef only between onResume and onPause.
     */
    private ValueEventListener postListener;
    /**
     * Database reference for this match, built from c() and matchKey in onActivityCreated.
     */
    private DatabaseReference postRef;

    // Supplied by the native library.
    public native String c();
    static {
        // Runs once when the class is initialized, so the native c() is bound before
        // onActivityCreated calls it to build the database path.
        System.loadLibrary("native-lib");
    }
    /**
     * Returns the display name for playerDetails[index], or "" when the entry has no field at that
     * index. Dismissal texts use it for the bowler (index 8) and the fielder (index 9). A shorter
     * entry therefore yields an empty name instead of an ArrayIndexOutOfBoundsException that would
     * drop the whole batter row.
     */
    private String getPlayerName(String[] playerDetails, int index) {
        if (playerDetails.length > index) {
            String playerId = playerDetails[index];
            return getApp().getPlayerName(playerId);
        } else {
            return "";
        }
    }
     /**
      * While the field is null, each call asks getContext() again; once a context has been stored,
      * that same one is returned on every later call.
      */
     private Context AppContext(){
        if(context==null){
            context=getContext();
        }
        return context;
     }
     /**
      * Allows at most one player request at a time. The flag is cleared when the request
      * succeeds or fails.
      */
     private void InitPlayersDownload(){
       Log.debug("scoreCardPlayers1", "Entered");
         if(hasStartedPlayerIds){
             return;
         }
         Log.debug("scoreCardPlayers1", " Loading");
         // The callback result replaces playerIds and buildInnings is retried. buildInnings only
         // builds once both playerIds and teamKeys are empty, and a non-empty result also shows a
         // short toast.
         getApp().downloadPlayers(playerIds, new VolleyCallback() {
             @Override
             public void onSuccess(HashSet result) {
                 Log.debug("scoreCardPlayerSuccess",result.size()+"");
                 // Cleared first so that a later snapshot can start a new request.
                 hasStartedPlayerIds = false;
                 playerIds=result;
                 buildInnings();
                 if(!result.isEmpty()){
                     Toast.makeText(getActivity(), "Something went wrong",Toast.LENGTH_SHORT).show();
                 }
             }

             @Override
             public void onError(Exception e) {
                 Log.debug("PlayersFailed",e.getMessage()+"");
                 hasStartedPlayerIds = false;
                 // On failure the ids stay in playerIds, so the next snapshot adds to them and
                 // InitPlayersDownload requests them again. No toast is shown when the set is
                 // empty.
                 if(playerIds.isEmpty()){
                      return;
                 }
                 Toast.makeText(getActivity(), "Something went wrong",Toast.LENGTH_SHORT).show();
             }
         });
         // Set once downloadPlayers returns. Until a callback clears it, calls from new snapshots
         // return at the check above without sending a second request.
         hasStartedPlayerIds=true;
     }
    /**
     * Follows the same pattern as players: one request at a time, with the flag cleared on
     * success or failure.
     */
    private void InitTeamsDownload(){

        if(hasStartedTeamIds){
              return;
          }
          // Mirrors the players download: the result replaces teamKeys and buildInnings is
          // retried. It only builds once both teamKeys and playerIds are empty.
          getApp().downloadTeams(teamKeys, new VolleyCallback() {
              @Override
              public void onSuccess(HashSet result) {
                  hasStartedTeamIds = false;
                  teamKeys=result;
                  buildInnings();
                  if(!result.isEmpty()){
                      Toast.makeText(getActivity(), "Something went wrong",Toast.LENGTH_SHORT).show();
                  }
              }

          @Override
              public void onError(Exception e) {
              Log.debug("TeamsFailed",e.getMessage()+"");
              hasStartedTeamIds = false;
              // On failure the keys remain queued, so the next snapshot requests them again. No
              // toast is shown when the set is empty.
              if(teamKeys.isEmpty()){
                  return;
              }
              Toast.makeText(getActivity(), "Something went wrong",Toast.LENGTH_SHORT).show();
              }
          });
          // Blocks further team requests until one of the callbacks above clears it.
          hasStartedTeamIds=true;

     }

    /**
     * First pass over a snapshot. It records the series key from the "st" child and collects each
     * team key and each player id in the batting ("b") and bowling ("a") entries that the
     * application cannot yet name. It then resets iterator and either builds the innings at once
     * or starts the downloads whose callbacks call buildInnings. A malformed child is skipped by
     * the surrounding catch, so one bad innings does not stop the others from being scanned.
     */
    private void initializeData(DataSnapshot dataSnapshot) {

        Log.debug("scoreLoad","Response " +dataSnapshot.getChildrenCount());

         // When dataSnapshot.getValue() is null, the loader is hidden and the scroll view shown without
         // touching inningsList, so previously built innings stay on screen.
         if(dataSnapshot.getValue()==null)
         {
            shimmerLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
             return;
         }
        // Stored in the field because buildInnings reads the same sequence; it is replaced again
        // after this scan so that pass starts from the first child.
        iterator = dataSnapshot.getChildren().iterator();

        while (iterator.hasNext())
        {
            try {

                DataSnapshot childData = (DataSnapshot) iterator.next();

                // The "st" child carries the series key rather than an innings, so it is handled
                // before the team lookup below.
                if(childData.getKey().equals("st"))
                {
                    seriesKey = childData.getValue().toString();

                    continue;
                }
                // A child without a "c" value throws here. The outer catch then skips that child's
                // batters and bowlers for id collection.
                String teamKey =  childData.child("c").getValue().toString();

                // Queues the key only when the team name lookup gives "NA" and the key is not the
                // literal "not available". The HashSet drops keys already queued by earlier
                // snapshots.
                if(getApp().getTeamName(teamKey).equals("NA") && !teamKey.trim().equals("not available")){
                    teamKeys.add(teamKey);
                }

                 for (DataSnapshot dsp: (Iterable<DataSnapshot>) childData.child("b").getChildren()) /*Batsmen*/
                {
                    try {
                        // A batter entry is read as the text before the first "/", split on ".".
                        // Field 0 is the batter, and fields 8, 9 and 10 hold further player ids;
                        // buildInnings uses 8 as the bowler and 9 as the fielder in dismissal
                        // texts.
                        String batsman = dsp.getValue().toString().split("/")[0];

                        String[] batsmanArray=batsman.split("\\.");
                        String id1=batsmanArray[0];

                        if(getApp().getPlayerName(id1).equals("NA") && !id1.trim().equals("not available")){
                            playerIds.add(id1);
                        }

                        // An entry shorter than 11 fields throws at the first missing index, and
                        // the empty catch ends that entry after any ids already read were queued.
                        // For example, a not-out entry with 5 fields queues only field 0.
                        String id2=batsmanArray[8];
                        if(getApp().getPlayerName(id2).equals("NA") && !id2.trim().equals("not available")){
                            playerIds.add(id2);
                        }

                        String id3=batsmanArray[9];
                        if(getApp().getPlayerName(id3).equals("NA") && !id3.trim().equals("not available")){
                            playerIds.add(id3);
                        }

                        String id4=batsmanArray[10];
                        if(getApp().getPlayerName(id4).equals("NA") && !id4.trim().equals("not available")){
                            playerIds.add(id4);
                        }

                    }
                    catch (Exception e){}
                }

                // A bowler entry is split on ".", with the bowler's id in field 0. A failure is
                // logged and the next entry is read.
                for (DataSnapshot dsp: (Iterable<DataSnapshot>) childData.child("a").getChildren()) /*Bowlers*/
                {
                    try {

                        String bowler = dsp.getValue().toString();
                        String[] bowlerArray=bowler.split("\\.");
                        String id1=bowlerArray[0];
                        if(getApp().getPlayerName(id1).equals("NA") && !id1.trim().equals("not available")){
                            playerIds.add(id1);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.debug("ScoreBowlerError", e.getMessage()+"");
                    }
                }
            }
           catch (Exception e){}

        }
        // Restart the iteration for building the innings
        iterator = dataSnapshot.getChildren().iterator();
         // When every name is already known, the innings are built straight away. Otherwise each
         // needed download starts, and the innings appear only after the callbacks have emptied
         // both sets.
         if(playerIds.isEmpty() && teamKeys.isEmpty()){
             Log.debug("Score","Nothing to load");
             buildInnings();
         }
         else{
             if(!playerIds.isEmpty()){
                 InitPlayersDownload();
             }
             if(!teamKeys.isEmpty()){
                 InitTeamsDownload();
             }
         }
    }

    /**
     * Detaches the snapshot listener. The null checks make the call a no-op when postRef or
     * postListener has not been created.
     */
    private void removeListener(){
        if(postRef != null) {
            if(postListener != null) {
                postRef.removeEventListener(postListener);
            }
        }

    }

    /**
     * Second pass, which runs only when both id sets are empty. It consumes iterator and turns
     * each non-"st" child into an Innings at index i, then expands selectedPosition, drops innings
     * left over from a longer earlier snapshot, notifies the adapter and swaps the loader for the
     * scroll view. Each of batsmen, bowlers and wickets starts with a header row when filled, and
     * lists holding only that header are emptied. A child that throws is logged and skipped
     * without advancing i, so the next child reuses that index.
     */
    private void buildInnings() {
        if(playerIds.isEmpty()&&teamKeys.isEmpty()){
            // Starts at 0 so there is an innings to expand even when no innings has bowler
            // entries.
            selectedPosition=0;
            int count=0;
            int i=0;
            ArrayList teamNames = new ArrayList();
            while (iterator.hasNext()) {
                // 1-based innings number. count advances at the end of the loop body, so the
                // continue for the "st" child leaves it unchanged, while a child that throws still
                // advances it.
                int number=count+1;
                try {
                    DataSnapshot childData = (DataSnapshot) iterator.next();
                    if (childData.getKey().equals("st"))
                        continue;
                    String teamName = "";
                    String teamKey="";

                    if(childData.hasChild("c")) {
                        String key = "c";

                        DataSnapshot dsp = childData.child(key);
                        teamKey=dsp.getValue().toString();
                    }

                    // An innings without a team key is named as a super over. For matchType 2,
                    // building stops here instead. At index 2 the innings takes the second
                    // innings' name and at index 3 the first innings' name, each plus " (Super
                    // Over)". For example, with innings named "A" and "B", a third keyless child
                    // becomes "B (Super Over)"; at other indexes the name stays "".
                    if(teamKey.equals("")){

                        if(matchType==2){
                            break;
                        }

                        if(i==2){
                            teamName=teamNames.get(1)+ " (Super Over)";
                        }
                        else if(i==3){
                            teamName=teamNames.get(0)+ " (Super Over)";
                        }
                    }
                    else{
                        teamName = getApp().getTeamName(teamKey);
                    }
                    // teamNames gets one entry per innings that reaches this line, so index 1
                    // above refers to the second innings' name.
                    teamNames.add(teamName);
                    ArrayList batsmenList = new ArrayList();
                    ArrayList bowlersList = new ArrayList();
                    ArrayList wicketList = new ArrayList();
                    ArrayList yetToBatIds=new ArrayList<String>();
                    String overSummary = "";
                    String extras = "";
                    String total = "";

                    try {

                        // "d" holds the score text. total stays "" when that child is absent or
                        // the parse below throws, and the adapter then hides the total.
                        if(childData.hasChild("d")) {
                            String key = "d";

                            DataSnapshot dsp = childData.child(key);
                            // Throws when the score has no wicket part
                            Integer.parseInt(dsp.getValue().toString().split("\\(")[1]);
                            // Formats the runs followed by "/wickets", leaving out the wicket
                            // count when it is 10. For example, 145 runs for 3 wickets gives
                            // "145/3", while 145 for 10 gives "145".
                            total = StaticHelper.getRuns(dsp.getValue().toString()) + "" + (StaticHelper.getWickets(dsp.getValue().toString()) == 10 ? "" : "/"+(StaticHelper.getWickets(dsp.getValue().toString())));
                        }
                    }
                    catch (Exception e){}

                    try {

                        if(childData.hasChild("c")) {
                            String key = "c";

                            DataSnapshot dsp = childData.child(key);
                            // Extras come from the "c" value split on ".". All parts are summed,
                            // and the first five are labelled b, lb, w, nb and p; "2.3.1.0.0"
                            // gives " 6 (b 2, lb 3, w 1, nb 0, p 0)". A non-numeric part or fewer
                            // than five parts throws, and extras stays "".
                            String[] array = dsp.getValue().toString().split("\\.");

                            int runs = 0;
                            for (String num : array) {
                                runs += Integer.parseInt(num);
                            }
                            extras = " " + runs + " (b " + array[0] + ", lb " + array[1] + ", w " + array[2] + ", nb " + array[3] + ", p " + array[4] + ")";
                        }
                    }
                    catch (Exception e)
                    {

                    }

                    try{
                     // The header row is added only when bowler entries exist. Each such innings
                     // becomes the selected one, so selectedPosition ends on the last innings with
                     // bowling data.
                     Iterator iterator2 = (Iterator) childData.child("a").getChildren().iterator();
                        if(iterator2.hasNext())
                        {
                            bowlersList.add(new Bowler("Bowler Name", "M", "O", "R", "W", "ER","PID"));
                            selectedPosition=i;
                        }

                    while (iterator2.hasNext()) {
                         String[] playerDetails = ((DataSnapshot) iterator2.next()).getValue().toString().split("\\.");

                        // Bowler fields are 0 the id, 1 runs, 2 balls, 3 the value shown as
                        // maidens and 4 wickets; entries with fewer than five fields are skipped.
                        // The balls go through StaticHelper.ballsToOvers, and the Bowler
                        // constructor then derives the economy from that overs text.
                        if (playerDetails.length < 5) {
                            continue;
                        }
                        String bowler =  getApp().getPlayerName(playerDetails[0]);
                        String bowlerId= playerDetails[0];
                        String mainEns=playerDetails[3];
                        String overs=StaticHelper.ballsToOvers(Integer.parseInt(playerDetails[2]), (matchType==4), "2");
                        String run=playerDetails[1];
                        String wickets=playerDetails[4];

                            bowlersList.add(new Bowler(bowler,mainEns,overs,run,wickets,bowlerId));

                        }
                        }catch (Exception e){}

                        Iterator iterator1 = (Iterator) childData.child("b").getChildren().iterator();
                    if(iterator1.hasNext())
                    {
                        // The header Batsman carries its strike-rate label as text, through the
                        // constructor that does not compute one.
                        batsmenList.add(new Batsman("Batsman Name","B","4s","R","6s","SR","PID"));
                    }

                        String captain="";
                        String keeper="";
                    try{
                           // "x" holds captain and keeper ids separated by "/". When the child is
                           // absent both stay "". When the text has no "/", only captain is set
                           // and the catch leaves keeper "".
                           String[] roles = (childData.hasChild("x") ? childData.child("x").getValue().toString() : "").split("/");
                           captain=roles[0];
                           keeper=roles[1];
                    }
                    catch (Exception e){}

                        // Header row for the fall of wickets. Its over text "Over" makes
                        // WicketFall.compareTo keep it first after sorting.
                        wicketList.add(new WicketFall("Batsman Name", "Score", "-1", "Over",""));

                        while (iterator1.hasNext()) {
                            try {
                            // The number of fields in the entry selects the row kind: 1 field is
                            // yet to bat, 2 to 4 are skipped, 5 is not out and more is out. Role
                            // markers are appended to the name before that choice, so they also
                            // appear in the yet-to-bat line.
                            String batPlayer = ((DataSnapshot) iterator1.next()).getValue().toString().split("/")[0];
                            String[] playerDetails = batPlayer.split("\\.");
                            String playerId=playerDetails[0];
                           String  name = getApp().getPlayerName(playerDetails[0]);
                            if(playerDetails[0].equals(captain)&&playerDetails[0].equals(keeper)){
                                 name+="(c & wk)";
                            }
                            else if(playerDetails[0].equals(keeper)){
                                name+="(wk)";
                            }
                            else if(playerDetails[0].equals(captain)){
                                name+="(c)";
                            }
                                // Yet-to-bat names collect in overSummary as "name, ", and the id
                                // is added to yetToBatIds at the same position. The clickable
                                // spans in the adapter rely on that matching order.
                                if (playerDetails.length < 2) {
                                    overSummary += name + ", ";
                                    yetToBatIds.add(playerId);
                                    continue;
                                }
                                if (playerDetails.length <= 4) {
                                    continue;
                                }
                                // Not-out fields are 1 runs, 2 balls, 3 fours and 4 sixes. The
                                // text after "\n" becomes the Batsman note; "Batting" is used only
                                // while the match status is "1" and this is innings number hasBat.
                                if (playerDetails.length == 5) {
                                    if (lastFlag != null && (lastFlag.equals("1") && playerDetails[0].equals(highlighted)))
                                        name += "*";
                                    name+=((NewLiveMatchActivity.matchStatus.equals("1") && number==hasBat) ? "\nBatting" : "\nNot Out");
                                    batsmenList.add(new Batsman(name, playerDetails[2], playerDetails[3], playerDetails[1], playerDetails[4],playerId));
                                    continue;
                                }

                                // Dismissed entries add field 5 the ball count at the fall, 6 the
                                // score at the fall, 7 the dismissal code, 8 the bowler and 9 a
                                // fielder.
                                String dismissal = playerDetails[7].trim();
                                int balls = Integer.parseInt(playerDetails[5]);
                                // Turns the ball count into over.ball, showing a completed over as
                                // ".6" of that over. For example, 12 balls gives "1.6" rather than
                                // "2.0", and 13 gives "2.1". WicketFall sorts on this text.
                                String ovr = (balls % 6 == 0 ? ((balls / 6 - 1) + ".6") : ((balls / 6) + "." + (balls % 6)));
                                wicketList.add(new WicketFall(name, "head", playerDetails[6], ovr, playerId));

                                // Each dismissal code appends a second line that Batsman keeps as
                                // its note. Codes not listed, such as "10", add nothing, and
                                // neither does "7".
                                switch (dismissal)
                                {
                                    case "1":
                                        name += ("\nb " + (getPlayerName(playerDetails,8)));
                                        break;


                                    case "2":
                                        // A caught entry with exactly 10 fields names the fielder
                                        // from field 9; other caught entries show only the bowler.
                                        if (playerDetails.length == 10) {
                                            name += ("\nc " + getPlayerName(playerDetails,9) + " b " + getPlayerName(playerDetails,8));
                                            break;
                                        }
                                        name += ("\n b " + getPlayerName(playerDetails,8));

                                        break;


                                    case "3":

                                        name += ("\nc&b " + getPlayerName(playerDetails,8));

                                        break;


                                    case "4":

                                        // The " / name" fielder part is added only when field 9
                                        // exists, so a run out with one name reads "Run Out (X)".
                                        String fielder = getPlayerName(playerDetails,9);
                                        if(!fielder.isEmpty()){
                                            fielder=" / "+fielder;
                                        }
                                        name += ("\nRun Out (" + getPlayerName(playerDetails,8) +fielder+ ")");

                                        break;


                                    case "5":
                                        name += ("\nlbw b " + getPlayerName(playerDetails,8));
                                        break;


                                    case "6":
                                        name += ("\nhit wkt b " + getPlayerName(playerDetails,8));
                                        break;


                                    case "7":
                                        name +="";
                                        break;


                                    case "8":
                                        name += ("\nst " + getPlayerName(playerDetails,9) + " b " + getPlayerName(playerDetails,8));
                                        break;

                                    case "9":
                                        name += ("\nMankaded b" + getPlayerName(playerDetails,8));
                                        break;

                                    case "11":
                                        name += ("\nRetired Hurt b" + getPlayerName(playerDetails,8));
                                        break;

                                    case "12":
                                        name += ("\nRetired Out b" + getPlayerName(playerDetails,8));
                                        break;
                                }

                                // Out rows use the same field positions as not-out rows for runs,
                                // balls, fours and sixes.
                                batsmenList.add(new Batsman(name, playerDetails[2], playerDetails[3], playerDetails[1], playerDetails[4],playerId));

                            }
                            catch (Exception e){
                                Log.debug("scoreplayer",e.getMessage()+"");
                            }

                        }

                        // Each list got its header row above, so a size of 1 means it has no data
                        // rows. Clearing it makes the adapter treat that section as empty.
                        if(wicketList.size()==1){
                            wicketList.clear();
                        }
                        if(batsmenList.size()==1){
                            batsmenList.clear();
                        }
                        if(bowlersList.size()==1){
                            bowlersList.clear();
                        }
                        // Reusing the Innings already at index i keeps its expanded flag across
                        // live updates; only the data fields are overwritten.
                        if (inningsList.size() > i&&inningsList.get(i)!=null)
                            {
                                ((Innings) inningsList.get(i)).wickets = wicketList;
                                ((Innings) inningsList.get(i)).batsmen = batsmenList;
                                ((Innings) inningsList.get(i)).bowlers = bowlersList;
                                ((Innings) inningsList.get(i)).teamName = teamName;
                                ((Innings) inningsList.get(i)).extras = extras;
                                ((Innings) inningsList.get(i)).total = total;
                                ((Innings) inningsList.get(i)).yetToBat = overSummary.length() > 2 ? overSummary.toString().trim().substring(0, overSummary.toString().length() - 2) : "";
                                ((Innings) inningsList.get(i)).yetToBatIds = yetToBatIds;
                                ((Innings) inningsList.get(i)).teamKey = teamKey;
                                // Orders the fall of wickets by over, with the header row first.
                                Collections.sort(((Innings) inningsList.get(i)).wickets);

                            }
                        else {
                                Innings newInnings = new Innings();
                                newInnings.wickets = wicketList;
                                newInnings.batsmen = batsmenList;
                                newInnings.bowlers = bowlersList;
                                newInnings.teamName = teamName;
                                newInnings.extras = extras;
                                newInnings.total = total;
                                // Drops the trailing ", " from the yet-to-bat names, so "A, B, "
                                // becomes "A, B". Two characters or fewer give "".
                                newInnings.yetToBat = overSummary.length() > 2 ? overSummary.toString().trim().substring(0, overSummary.toString().length() - 2) : "";
                                newInnings.yetToBatIds = yetToBatIds;
                                newInnings.teamKey = teamKey;
                                Collections.sort(newInnings.wickets);
                                inningsList.add(newInnings);
                            }

                    // Advanced only after an innings is stored, so a child that throws leaves this
                    // index for the next child.
                    i++;
                }
                catch (Exception e){
                    Log.debug("scoreError",e.getMessage()+"");
                }
                count=number;
            }
            // Expands the selected innings and leaves the others as they were; the header tap
            // handler is what collapses the previously selected one.
            if (inningsList.size() > selectedPosition)
                ((Innings) inningsList.get(selectedPosition)).expanded=true;
            // Drops innings left from an earlier snapshot that had more children than were built
            // now.
            if (inningsList.size() > i)
            {
                int j=i;
                while (inningsList.size() > j)
                inningsList.remove(j);
            }

            // The recycler, refresh spinner, loader and empty view are updated together, and only
            // after a full rebuild.
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            shimmerLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Attaches the snapshot listener. A value listener also receives the current value right after
     * attaching, so resuming reloads the scorecard.
     */
    private void addListener() {
        if(postRef != null) {
            if(postListener != null) {
                postRef.addValueEventListener(postListener);
            }
        }
    }
    /**
     * Chooses which of the loader, the scorecard and the offline view is visible. With a
     * connection and force true it only shows the scorecard; with force false it shows the shimmer
     * and hides the scorecard until a snapshot arrives. Without a connection, only the empty
     * layout with its retry button is shown.
     */
    private void updateVisibility(Boolean force){
        if (StaticHelper.isNetworkAvailable(getActivity()))
        {
            if (force.booleanValue()) {
                scrollView.setVisibility(View.VISIBLE);
            }
            else {
                shimmerLayout.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }
            mEmptyLayout.setVisibility(View.GONE);
        }
        else
        {
            shimmerLayout.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }
    /**
     * Nothing to do here, because data arrives through the listener attached in onResume.
     */
    @Override
    public void onFragmentReady() {}
    /**
     * Caches the MyApplication instance taken from the host activity on first use. When
     * getActivity() is null, it first calls onAttach with the context from AppContext().
     */
    private MyApplication getApp(){
        if(mApp==null) {
            if(getActivity()==null){
                onAttach(AppContext());
            }
            mApp= (MyApplication) getActivity().getApplication();
        }
            return mApp;
       }

    /**
     * Reads the match key and type, wires the recycler and refresh views, builds the database
     * reference and listener, then shows the loader. The listener is only created here; onResume
     * attaches it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        matchKey=NewLiveMatchActivity.matchKey;
        matchType=NewLiveMatchActivity.matchType;
        recyclerView = getView().findViewById(R.id.recyclerViewLive);
        shimmerLayout = getView().findViewById(R.id.shimmerCricket);
        scrollView = getView().findViewById(R.id.detaisScroll);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ScorecardRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        swipeRefreshLayout = getView().findViewById(R.id.swipeToRefresh);
        swipeRefreshLayout.setRefreshing(false);
        // Pulling to refresh stops the spinner at once and only resets the views. New data keeps
        // arriving through the live listener rather than through a new query.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                updateVisibility(true);
            }
        });
        // The path is the node named by the native c(), with the match key as its child.
        postRef = FirebaseDatabase.getInstance().getReference(c()).child(this.matchKey);
        postListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // When the listen is cancelled, the loader is hidden and any scorecard already
                // built stays visible.
                swipeRefreshLayout.setRefreshing(false);
                shimmerLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each value change re-runs both passes over the new snapshot.
                initializeData(dataSnapshot);
            }
        };
        // Shows the loader, or the offline view, until the first snapshot arrives.
        updateVisibility(false);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUserVisibleHint(false);
    }
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflates the recycler layout. The empty layout and its retry button are bound here,
        // because onCreateView runs before onActivityCreated.
        View  rootView = layoutInflater.inflate(R.layout.fragment_recycler_view, viewGroup, false);
        mEmptyLayout = rootView.findViewById(R.id.e_cricket_empty);
        rootView.findViewById(R.id.btn_empty_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only re-runs updateVisibility(true). It shows the scorecard if a
                // connection is available but does not request data.
                updateVisibility(true);
            }
        });
        return rootView;
    }
    @Override
    public void onPause() {
        // Stops live updates while the fragment is paused; onResume adds the same listener back.
        super.onPause();
        removeListener();
    }
    @Override
    public void onResume() {
        super.onResume();
        addListener();
    }

    //Inner Classes

     public class Innings{
        /**
         * When filled, each list holds a header row followed by data rows; otherwise it is empty.
         * buildInnings replaces the lists on every rebuild.
         */
        public ArrayList batsmen = new ArrayList();
        public ArrayList bowlers = new ArrayList();
        public ArrayList wickets = new ArrayList();
        /**
         * Ids of yet-to-bat players in the same order as the names in yetToBat, so the index of a
         * clicked name finds its id.
         */
        public ArrayList yetToBatIds=new ArrayList();
        public String overSummary;
        public String teamName="";
        public String extras="";
        public String total="";
        public String yetToBat="";
        public String teamKey="";
        /**
         * Whether the adapter shows this innings' rows. It survives rebuilds because buildInnings
         * reuses the object.
         */
        public boolean expanded=false;

    }

    /**
     * One batting row, or the header row when it is built with the seven-argument constructor.
     */
    private class Batsman{
        String name;
        String playerId;
        String balls;
        String fours;
        String runs;
        String sixes;
        String strikeRate;
        String note="";


        /**
         * Splits the name at the line break into the display name and the note; "Name(c)\nlbw b X"
         * gives the note "lbw b X". The strike rate is runs per ball times 100 with two decimals,
         * so 45 runs off 30 balls gives "150.00". Zero or non-numeric balls give "-".
         */
        public Batsman(String name, String balls, String fours, String runs, String sixes, String playerId) {
            this.name = name;
            this.playerId=playerId;

            String[] nameDetails=this.name.split("\n");
            if(nameDetails.length>1){
                this.name=nameDetails[0];
                this.note=nameDetails[1];
            }
            this.balls=balls;
            this.fours=fours;
            this.runs=runs;
            this.sixes=sixes;
            try {
                if (Integer.parseInt(this.balls) == 0) {
                    throw new Exception();
                }
                this.strikeRate = String.format("%.2f", (Double.parseDouble(this.runs) / Integer.parseInt(this.balls)) * 100);
            }
            catch (Exception e){
                this.strikeRate="-";
            }

        }
        /**
         * Header form: each field, including the strike rate, is label text, and note stays "".
         */
        public Batsman(String name, String balls, String fours, String runs, String sixes, String strikeRate,String playerId) {
            this.name=name;
            this.balls=balls;
            this.fours=fours;
            this.runs=runs;
            this.sixes=sixes;
            this.strikeRate=strikeRate;


        }

    }

    /**
     * One bowling row, or the header row when it is built with the seven-argument constructor.
     */
    private class Bowler{
        String name;
        String playerId;
        String overs;
        String maidens;
        String runs;
        String wickets;
        String economy;

        /**
         * Economy is derived from the overs text. For example, "3.4" means 3 whole overs plus 4
         * balls, or 22 balls, so 20 runs give 20 * 6 / 22, formatted as "5.45". Any parse failure
         * leaves "-".
         */
        public Bowler(String name, String maidens, String overs, String runs, String wickets, String playerId) {
            this.name=name;
            this.playerId=playerId;
            this.maidens=maidens;
            this.overs=overs;
            this.runs=runs;
            this.wickets=wickets;
            try {
               double over = Double.parseDouble(this.overs);
                int ball =(int)(over);
                double balls =(int)(ball*6+over*10%10);
                double rate=Double.parseDouble(this.runs)*6/balls;
                this.economy=String.format("%2.2f",rate);
            }
            catch (Exception e){
                this.economy = "-";
            }
        }
        public Bowler(String name, String maidens, String overs, String runs, String wickets, String economy,String playerId) {
            this.name = name;
            this.playerId=playerId;
            this.maidens = maidens;
            this.overs = overs;
            this.runs = runs;
            this.wickets = wickets;
            this.economy = economy;
        }

    }

    /**
     * Fall-of-wicket row. label is "Score" in the header row and "head" elsewhere, and the adapter
     * shows the label only for the header.
     */
    private class WicketFall implements Comparable<WicketFall>{
        public String label;
        public String score;
        public String over;
        public String playerId;
        public String batsmanName;

        public WicketFall(String batsmanName, String label, String score, String over, String playerId) {
            this.label = label;
            this.batsmanName = batsmanName;
            this.score = score;
            this.over = over;
            this.playerId=playerId;
        }

        /**
         * Puts the row whose over is "Over" ahead of the rest and orders the others by numeric
         * over, so "9.6" sorts before "10.2". Equal overs return 1, not 0.
         */
        @Override
        public int compareTo(WicketFall o) {
            if(over.equals("Over") && !o.over.equals("Over")){
                return -1;
            }
            else if(o.over.equals("Over") && !over.equals("Over")){
                return 1;
            }
            return Float.parseFloat(this.over)>=Float.parseFloat(o.over)?1:-1;
        }
    }


    /**
     * Flattens inningsList into one list. Each innings index below getInningsCount() gets a header
     * row, followed by that innings' rows from getInningsItemCount when it is expanded.
     * getPositionInfo turns an adapter position into (innings index, row), with row -1 for a
     * header.
     */
    private class ScorecardRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Number of rows under the header of innings i. It is 0 for the last header index, for
         * indexes past the list, and for an innings that has no batting rows or is collapsed. With
         * 4 batting entries (header included), 3 bowling entries and 2 wicket entries it is 4 + 2
         * + 3 + 3 + 1 = 13: the batters, a totals row, a heading, the bowlers, a heading, the
         * wickets and a closing row.
         */
        int getInningsItemCount(int i) {
            if (i == getInningsCount() - 1 || inningsList.size() == 0|| inningsList.size()<=i) {
                return 0;
            } else {
                Innings inn = (Innings) inningsList.get(i);
                if(inn!=null&&inn.batsmen==null){
                    return 0;
                }
                else if(inn!=null&&inn.batsmen.size()<=1){
                    return 0;
                }
                else if(inn!=null&&!inn.expanded){
                    return 0;
                }
                return inn.batsmen.size() + 2 // players header and bowler heading
                        + inn.bowlers.size()
                        + (inn.wickets.size() > 0 ? inn.wickets.size() + 1 : 0) // wickets header
                        + 1; // End of inning
            }
        }

        /**
         * Number of headers. It starts at 2 and adds one for each innings after the first that has
         * a team name and batting rows. With two such innings it is 3, so one header index lies
         * past the last innings; getHeaderType gives that index a blank row and
         * getInningsItemCount gives it no rows. With no innings it is 2: the "not found" notice
         * and a blank row.
         */
        int getInningsCount() {
            ArrayList inningsList = ScoreCardFragment2.this.inningsList;
            int size = inningsList.size();
            int inningsCount = 2 ;
            int i = 0;
            int j = 0;
            while (i < size)
            {
                Innings inn= (Innings) inningsList.get(i);
                if(j!=0&&inn.teamName.length() != 0&&inn.batsmen.size()!=0)
                    inningsCount++;
                i++;
                j++;
            }
            return inningsCount;
        }

        /**
         * Maps row j of innings i to a view type. The checks run in order, so the boundary rows
         * are matched before the ranges. In the 13-row example, rows 0 and 6 are player headers
         * (8), rows 1-3 and 7-8 are player rows (1), row 4 is the totals row (9), rows 5 and 9 are
         * headings (0), rows 10-11 are wicket rows (4) and row 12 is the closing row (10).
         */
        public int getViewTypeForRow(int i, int j) {
            Innings inn = (Innings) inningsList.get(i);
            if (j == (inn.batsmen.size() + 2 + inn.bowlers.size() + 1 + inn.wickets.size()))
            {
                return 10;
            }
            else if (j == (inn.batsmen.size() + 1) || j == (inn.batsmen.size() + 2 + inn.bowlers.size()))
            {
                return 0;
            }

            else if (j == inn.batsmen.size())
            {
                return 9;
            }
            else if (j >= inn.batsmen.size() + 2 + inn.bowlers.size() + 1)
            {
                return 4;
            }
            else if (j == 0 || j == inn.batsmen.size() + 2)
            {
                return 8;
            }
            else if ((j >= 0 && j < inn.batsmen.size()) || (j >= inn.batsmen.size() + 1 && j < inn.batsmen.size() + 2 + inn.bowlers.size()))
            {
                return 1;
            }
            else {
                return 10;
            }
        }

        /**
         * Header view type for innings index i. It is 5 for an innings with batting rows and a
         * team name; otherwise it is 7, the "not found" notice, at index 0, and 6, a blank row,
         * elsewhere.
         */
        public int getHeaderType(int i) {

            if(i==0){
                if(inningsList.size()!=0&&inningsList.get(i)!=null&&((Innings)(inningsList.get(i))).batsmen.size()!=0&&((Innings)(inningsList.get(i))).teamName.length()!=0){
                    return 5;
                }
                return 7;
            }
            if(inningsList.size()>i&&inningsList.get(i)!=null&& ((Innings)(inningsList.get(i))).batsmen.size()!=0&&((Innings)(inningsList.get(i))).teamName.length()!=0){
                return 5;
            }
            return 6;

        }



        /**
         * Shown at index 0 when the first innings has nothing to show; its text depends on the
         * match status.
         */
        public class NotFoundHolder extends RecyclerView.ViewHolder {
              TextView textView;
              ImageView iconImage;

            public NotFoundHolder(View itemView) {
                super(itemView);
                this.textView = (TextView) itemView.findViewById(R.id.textView);
                this.iconImage = (ImageView) itemView.findViewById(R.id.ic_cricket_firsttime);
            }
        }

        /**
         * Section heading shown above the batting or the bowling rows.
         */
        public class HeadingHolder extends RecyclerView.ViewHolder {
            View mView;
            TextView textViewHeading;

            public HeadingHolder(View itemView) {
                super(itemView);
                this.mView = itemView;
                this.textViewHeading = (TextView) itemView.findViewById(R.id.textViewHeading);
            }
        }

        /**
         * Column header row for batting or bowling. Its texts take
         * NewLiveMatchActivity.primaryColor, which Color.parseColor must accept or the constructor
         * throws.
         */
        public class PlayerHeaderHolder extends RecyclerView.ViewHolder {
            View mView;
            TextView textViewName;
            TextView textViewNote;
            TextView textViewField1;
            TextView textViewField2;
            TextView textViewField3;
            TextView textViewField4;
            TextView textViewField5;
            LinearLayout playerRoot;

            public PlayerHeaderHolder(View itemView) {
                super(itemView);
                this.mView = itemView;
                this.textViewName = (TextView) itemView.findViewById(R.id.textViewName);
                this.textViewNote = (TextView) itemView.findViewById(R.id.textViewNote);
                this.textViewField1 = (TextView) itemView.findViewById(R.id.textViewField1);
                this.textViewField2 = (TextView) itemView.findViewById(R.id.textViewField2);
                this.textViewField3 = (TextView) itemView.findViewById(R.id.textViewField3);
                this.textViewField4 = (TextView) itemView.findViewById(R.id.textViewField4);
                this.textViewField5 = (TextView) itemView.findViewById(R.id.textViewField5);
                this.playerRoot = (LinearLayout) itemView.findViewById(R.id.playerRoot);
                this.textViewName.setTextColor(Color.parseColor(NewLiveMatchActivity.primaryColor));
                this.textViewField1.setTextColor(Color.parseColor(NewLiveMatchActivity.primaryColor));
                this.textViewField2.setTextColor(Color.parseColor(NewLiveMatchActivity.primaryColor));
                this.textViewField3.setTextColor(Color.parseColor(NewLiveMatchActivity.primaryColor));
                this.textViewField4.setTextColor(Color.parseColor(NewLiveMatchActivity.primaryColor));
                this.textViewField5.setTextColor(Color.parseColor(NewLiveMatchActivity.primaryColor));
            }
        }

        public class TotalExtraHolder extends RecyclerView.ViewHolder{
            View mView;
            LinearLayout total_extra_root;
            TextView score;
            public TotalExtraHolder(View itemView){
                super(itemView);
                mView=itemView;
                total_extra_root=itemView.findViewById(R.id.total_extra_root);
                score=itemView.findViewById(R.id.score);
            }
        }

        /**
         * Used for view type 9, the totals and yet-to-bat row that follows the batters.
         */
        public class TotalExtraYetHolder extends RecyclerView.ViewHolder {
            View mView;
            ConstraintLayout total_extra_root;
            TextView score;
            TextView extras;
            RelativeLayout yet_bat_root;
            TextView yet_bat;
            TextView yet_bat_data;
            public TotalExtraYetHolder(View itemView) {
                super(itemView);
                this.mView = itemView;
                this.total_extra_root =  itemView.findViewById(R.id.total_extra_root);
                this.score =  itemView.findViewById(R.id.score);
                this.yet_bat_root =  itemView.findViewById(R.id.yet_bat_root);
                this.yet_bat =  itemView.findViewById(R.id.yet_bat_text);
                this.yet_bat_data =  itemView.findViewById(R.id.yet_bat_data);
            }

        }

        public class YetToBatHolder extends RecyclerView.ViewHolder{
            View mView;
            LinearLayout yet_bat_root;
            TextView yet_bat;
            TextView yet_bat_data;
            public YetToBatHolder(View itemView){
                super(itemView);
                this.mView = itemView;
                this.yet_bat_root = (LinearLayout) itemView.findViewById(R.id.yet_bat_root);
                this.yet_bat =  itemView.findViewById(R.id.yet_bat_text);
                this.yet_bat_data =  itemView.findViewById(R.id.yet_bat_data);
            }
        }

        /**
         * A fall-of-wicket row; index 0 of an innings' wickets is styled as the header.
         */
        public class WicketHolder extends RecyclerView.ViewHolder {
            View mView;
            TextView textViewName;
            TextView textViewScore;
            TextView textViewOver;
            LinearLayout wicketRoot;

            public WicketHolder(View itemView) {
                super(itemView);
                this.mView = itemView;
                this.textViewName = (TextView) itemView.findViewById(2131362006);
                this.textViewScore = (TextView) itemView.findViewById(R.id.textViewScore);
                this.textViewOver = (TextView) itemView.findViewById(R.id.textViewOver);
                this.wicketRoot = (LinearLayout) itemView.findViewById(R.id.wicketRoot);
            }
        }

        public class PlayerHolder extends RecyclerView.ViewHolder {
            View mView;
            TextView textViewName;
            TextView textViewNote;
            TextView textViewField1;
            TextView textViewField2;
            TextView textViewField3;
            TextView textViewField4;
            TextView textViewField5;
            LinearLayout playerRoot;
            public PlayerHolder(View itemView) {
                super(itemView);
                this.mView = itemView;
                this.textViewName = (TextView) itemView.findViewById(R.id.textViewName);
                this.textViewNote = (TextView) itemView.findViewById(R.id.textViewNote);
                this.textViewField1 = (TextView) itemView.findViewById(R.id.textViewField1);
                this.textViewField2 = (TextView) itemView.findViewById(R.id.textViewField2);
                this.textViewField3 = (TextView) itemView.findViewById(R.id.textViewField3);
                this.textViewField4 = (TextView) itemView.findViewById(R.id.textViewField4);
                this.textViewField5 = (TextView) itemView.findViewById(R.id.textViewField5);
                this.playerRoot = (LinearLayout) itemView.findViewById(R.id.playerRoot);
            }
        }

        public class BlankHolder extends RecyclerView.ViewHolder {
            public BlankHolder(View itemView) {
                super(itemView);

            }
        }

        /**
         * Closing row of an expanded innings (view type 10).
         */
        public class LastChildHolder extends RecyclerView.ViewHolder {

            public LastChildHolder(View itemView) {
                super(itemView);

            }
        }

        /**
         * Innings header showing the team name, the total and the expand icon.
         */
        public class GroupScoreHolder extends RecyclerView.ViewHolder{
            RelativeLayout node;
            RelativeLayout expandableLayout;
            TextView teams_vs;
            TextView score;
            TextView over;
            ImageView expandIcon;

            public GroupScoreHolder(View itemView) {
                super(itemView);
                this.node=itemView.findViewById(R.id.node);
                this.expandableLayout=itemView.findViewById(R.id.expandableLayout);
                this.teams_vs=itemView.findViewById(R.id.teams_vs);
                this.score=itemView.findViewById(2131364120);
                this.over=itemView.findViewById(R.id.over);
                this.expandIcon=itemView.findViewById(R.id.expandIcon);

            }
        }

        /**
         * Walks the headers in order. Each header takes one position, and its innings' rows take
         * the next getInningsItemCount(i). With innings 0 expanded to 13 rows, position 0 is (0,
         * -1), position 5 is (0, 4), the totals row, and position 14 is (1, -1). Positions past
         * the end give (-1, -1).
         */
        public Pair getPositionInfo(int position) {
            int currentPosition = 0;
            for (int i = 0; i < getInningsCount(); i++) {
                if (position == currentPosition) {
                    return new Pair(i, -1);
                }

                currentPosition++;

                int inningsItemCount = getInningsItemCount(i);
                int relativePosition = position - currentPosition;
                if (relativePosition - inningsItemCount < 0) {
                    return new Pair(i, relativePosition);
                }

                currentPosition += inningsItemCount;

            }

            return new Pair(-1, -1);
        }

        /**
         * Header positions take their type from getHeaderType, and row positions from
         * getViewTypeForRow.
         */
        @Override
        public int getItemViewType(int i) {
            Pair positionInfo = getPositionInfo(i);
            if (((Integer) positionInfo.second) == -1) {
                return getHeaderType((Integer) positionInfo.first);
            }
            return getViewTypeForRow((Integer) positionInfo.first, (Integer) positionInfo.second);
        }

        /**
         * Types 5, 6 and 7 come from getHeaderType, and types 0, 1, 4, 8, 9 and 10 from
         * getViewTypeForRow. Type 9 reuses the extras layout with TotalExtraYetHolder, and unknown
         * types get a blank row.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            switch (viewType) {
                case 0:
                    return new HeadingHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_player_score_header_scorecard, viewGroup, false));

                case 1:
                    return new PlayerHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_player_scorecard, viewGroup, false));

                case 2:
                    return new TotalExtraHolder((LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_scorecard_extras, viewGroup, false)));

                case 3:
                    return new YetToBatHolder((LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_scorecard_yet_bat, viewGroup, false)));

                case 4:
                    return new WicketHolder((LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_scorecard_wicket, viewGroup, false)));

                case 5:
                    return new GroupScoreHolder((LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group_score, viewGroup, false)));
                case 6:
                    return new BlankHolder((LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_child_blank, viewGroup, false)));
                case 7:
                    return new NotFoundHolder((LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.include_empty_cricket, viewGroup, false)));
                case 8:
                    return new PlayerHeaderHolder((LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_player_header_scorecard, viewGroup, false)));
                case 9:
                    return new TotalExtraYetHolder((LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_scorecard_extras, viewGroup, false)));



                case 10:
                    return new LastChildHolder((LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_score_header_live, viewGroup, false)));

                default:
                    return new BlankHolder((LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_child_blank, viewGroup, false)));

            }
        }

        /**
         * Counts one position per header plus the rows of its innings. It recomputes
         * getInningsCount on each call, so it follows inningsList after notifyDataSetChanged.
         */
        @Override
        public int getItemCount() {
            int k=0;
            for(int i=0;i<getInningsCount();i++)
            {
               k+=1+getInningsItemCount(i);
            }
            return k;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // i is the innings index and j the row within it, with -1 for a header.
            Pair posInfo = getPositionInfo(position);
            final int i=(Integer) posInfo.first;
            final int j=(Integer) posInfo.second;

            // Reset on every bind, because holders are recycled across rows whose backgrounds
            // differ.
            holder.itemView.setBackground(ContextCompat.getDrawable(AppContext(), R.drawable.item_bg_recycler));
            if(holder instanceof NotFoundHolder) {

                NotFoundHolder notFoundHolder = (NotFoundHolder) holder;

                // A match status of "0" or "1" shows the not-started text with the icon tinted in
                // the primary color. Other statuses show the unavailable text without an icon.
                if(NewLiveMatchActivity.matchStatus.equals("0") || NewLiveMatchActivity.matchStatus.equals("1"))
                {
                    holder.itemView.setBackground(ContextCompat.getDrawable(AppContext(), R.drawable.item_bg_live_empty));
                    holder.itemView.setBackground(ContextCompat.getDrawable(AppContext(), R.drawable.item_bg_live_empty));
                    notFoundHolder.textView.setText("Match has not started yet. Stay Tuned!");
                    notFoundHolder.iconImage.setVisibility(View.VISIBLE);
                    Drawable drawable = ContextCompat.getDrawable(AppContext(), R.drawable.ic_live_game);
                    drawable.setTint(Color.parseColor(NewLiveMatchActivity.primaryColor));
                    notFoundHolder.iconImage.setImageDrawable(drawable);

                }
                else {
                    notFoundHolder.textView.setText("Scorecard not available");
                    notFoundHolder.iconImage.setVisibility(View.GONE);
                }
            }


            if (holder instanceof GroupScoreHolder){

                Innings inn = (Innings) inningsList.get(i);

                GroupScoreHolder groupScoreHolder = (GroupScoreHolder) holder;

                groupScoreHolder.teams_vs.setText(inn.teamName);
                groupScoreHolder.teams_vs.setTextColor(Color.parseColor(NewLiveMatchActivity.secondaryColor));
                // Gives each innings header a top margin of 25 pixels through LinearLayout params.
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0,25,0,0);
                holder.itemView.setLayoutParams(params);

                // The score and over texts stay blank while total is ""; once there is a total,
                // the over line shows overSummary.
                if(inn.total.equals(""))
                {
                    groupScoreHolder.score.setText("");
                    groupScoreHolder.over.setText("");

                }
                else {
                    groupScoreHolder.score.setText(inn.total);
                    groupScoreHolder.over.setText(inn.overSummary);

                }

                // Collapses the previously selected innings when a different one is tapped,
                // toggles this one, rebuilds the list and scrolls, passing the innings index i as
                // the position.
                groupScoreHolder.node.setOnClickListener( v -> {
            getInningsItemCount(i);
            if(selectedPosition!=i)
            ((Innings)inningsList.get(selectedPosition)).expanded=false;
            selectedPosition=i;
            inn.expanded=!inn.expanded;
                 notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(i);

                });

                // No expand icon is shown for an innings with no rows and no batters; otherwise
                // the icon follows expanded.
                if (getInningsItemCount(i) == 0&&(inn.batsmen==null||inn.batsmen.size()==0)) {
                    groupScoreHolder.expandIcon.setImageResource(0);

                } else{
                    if(inn.expanded)
                         groupScoreHolder.expandIcon.setImageResource(R.drawable.ic_expand_less_black_24dp);

                    else {
                        groupScoreHolder.expandIcon.setImageResource(R.drawable.ic_expand_more_black_24dp);

                    } }
            }

            if(holder instanceof HeadingHolder){
                HeadingHolder headingHolder = (HeadingHolder) holder;
                headingHolder.textViewHeading.setTextColor(Color.parseColor(NewLiveMatchActivity.primaryColor));
                // The heading after the totals row, at batsmen.size() + 1, gets the bowler heading
                // text; the heading before the wickets gets the batter heading text.
                if (j==((Innings)inningsList.get(i)).batsmen.size()+1) {
                    headingHolder.textViewHeading.setText(getString(R.string.headingBowler));
                } else {
                    headingHolder.textViewHeading.setText(getString(R.string.headingBatter));

                }
            }


            if (holder instanceof PlayerHeaderHolder){
                Innings inn = (Innings) inningsList.get(i);

                PlayerHeaderHolder playerHeaderHolder = (PlayerHeaderHolder) holder;

                // At row 0 this fills the batting column headers. At batsmen.size() + 2 it fills
                // the bowling headers from the header row of the bowlers list.
                if(j<inn.batsmen.size()) {
                    Batsman batsman = (Batsman) inn.batsmen.get(j);
                    playerHeaderHolder.textViewName.setText(batsman.name);

                    playerHeaderHolder.textViewField1.setText(batsman.runs);
                    playerHeaderHolder.textViewField2.setText(batsman.balls);
                    playerHeaderHolder.textViewField3.setText(batsman.fours);
                    playerHeaderHolder.textViewField4.setText(batsman.sixes);
                    playerHeaderHolder.textViewField5.setText(batsman.strikeRate);
                }

               else if (j <= (inn.batsmen.size()+2+inn.bowlers.size())) {
                    Bowler bowler = (Bowler) inn.bowlers.get(j - (inn.batsmen.size() + 2));

                    playerHeaderHolder.textViewName.setText(bowler.name);
                    playerHeaderHolder.textViewField1.setText(bowler.overs);
                    playerHeaderHolder.textViewField2.setText(bowler.maidens);
                    playerHeaderHolder.textViewField3.setText(bowler.runs);
                    playerHeaderHolder.textViewField4.setText(bowler.wickets);
                    playerHeaderHolder.textViewField5.setText(bowler.economy);
                }

            }

            else if (holder instanceof PlayerHolder){
                Innings inn = (Innings) inningsList.get(i);

                PlayerHolder playerHolder = (PlayerHolder) holder;
                // Opens the player's profile with the row's id, player type "1" for batters or "0"
                // for bowlers, the series key, the match type and a team key.
                playerHolder.textViewName.setOnClickListener( v -> {
                    String videoId = "";
                    String playerType="";
                    String teamKey="";
                    // Batting rows pass this innings' team key. Bowling rows pass the first other
                    // innings' key, and fall back to whichever of battingTeamKey and bowlingTeamKey this
                    // innings' key is not.
                    if (j < inn.batsmen.size()) {
                        videoId = ((Batsman)inn.batsmen.get(j)).playerId;
                        playerType = "1";
                        teamKey=inn.teamKey;
                    }

                    else if (j <= (inn.batsmen.size()+2+inn.bowlers.size())) {
                      videoId=((Bowler)inn.bowlers.get(j-(inn.batsmen.size()+2))).playerId;
                      for(int k=0;k<inningsList.size();k++){
                          if(!((Innings)inningsList.get(k)).teamKey.equals(inn.teamKey)){
                              teamKey=((Innings)inningsList.get(k)).teamKey;
                              break;
                          }
                      }
                      if(teamKey.equals("")){
                          if(inn.teamKey.equals(NewLiveMatchActivity.battingTeamKey)){
                              teamKey=NewLiveMatchActivity.bowlingTeamKey;
                          }
                          else{
                              teamKey=NewLiveMatchActivity.battingTeamKey;
                          }
                      }
                      playerType = "0";
                    }
                    Intent fp = new Intent(getActivity(), PlayerProfileActivity.class);
                    fp.putExtra("player_id", videoId);
                    fp.putExtra("player_type", playerType);
                    fp.putExtra("series_type",seriesKey);
                    fp.putExtra("match_type",matchType+"");
                    fp.putExtra("team_fkey",teamKey);
                    startActivity(fp);

                });

                if(j<inn.batsmen.size()) {
                    Batsman batsman = (Batsman) inn.batsmen.get(j);
                    playerHolder.textViewName.setText(batsman.name);
                    playerHolder.textViewField1.setText(batsman.runs);
                    playerHolder.textViewField2.setText(batsman.balls);
                    playerHolder.textViewField3.setText(batsman.fours);
                    playerHolder.textViewField4.setText(batsman.sixes);
                    playerHolder.textViewField5.setText(batsman.strikeRate);
                    // note keeps its "" default unless the name carried a second line, so this
                    // check hides the note line for rows without a dismissal or status text.
                    if(batsman.note== "") {
                        playerHolder.textViewNote.setVisibility(View.GONE);
                    }
                    else {
                        playerHolder.textViewNote.setVisibility(View.VISIBLE);
                        String note=batsman.note;
                        playerHolder.textViewNote.setText(note);
                    }

                    // Backgrounds alternate by row index: odd rows get #FAFAFA and even rows
                    // white, and the last row follows the same rule.
                    if (j == (inn.batsmen.size()-1)) {

                        int row = j%2;
                        if (row == 1) {
                            playerHolder.playerRoot.setBackgroundColor(Color.parseColor("#FAFAFA"));
                        }
                        else {
                            playerHolder.playerRoot.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        }
                    }
                    else {
                        int row = j%2;
                        if (row == 1) {
                            playerHolder.playerRoot.setBackgroundColor(Color.parseColor("#FAFAFA"));

                        }
                        else {
                            playerHolder.playerRoot.setBackgroundColor(Color.WHITE);
                        }

                    }
                    playerHolder.textViewName.setTextColor(Color.parseColor("#000000"));
                    playerHolder.textViewNote.setTextColor(Color.parseColor("#C66C1A"));
                    playerHolder.textViewField1.setTextColor(Color.parseColor("#DE05171B"));
                    playerHolder.textViewField2.setTextColor(Color.parseColor("#DE05171B"));
                    playerHolder.textViewField3.setTextColor(Color.parseColor("#DE05171B"));
                    playerHolder.textViewField4.setTextColor(Color.parseColor("#DE05171B"));
                    playerHolder.textViewField5.setTextColor(Color.parseColor("#DE05171B"));
                }

                else if (j <= (inn.batsmen.size()+2+inn.bowlers.size())) {
                    Bowler bowler = (Bowler) inn.bowlers.get(j - (inn.batsmen.size() + 2));

                    playerHolder.textViewName.setText(bowler.name);
                    playerHolder.textViewField1.setText(bowler.overs);
                    playerHolder.textViewField2.setText(bowler.maidens);
                    playerHolder.textViewField3.setText(bowler.runs);
                    playerHolder.textViewField4.setText(bowler.wickets);
                    playerHolder.textViewField5.setText(bowler.economy);

                    playerHolder.textViewNote.setVisibility(View.GONE);
                    playerHolder.textViewName.setTextColor(Color.parseColor("#000000"));
                    playerHolder.textViewNote.setTextColor(Color.parseColor("#C66C1A"));
                    playerHolder.textViewField1.setTextColor(Color.parseColor("#DE05171B"));
                    playerHolder.textViewField2.setTextColor(Color.parseColor("#DE05171B"));
                    playerHolder.textViewField3.setTextColor(Color.parseColor("#DE05171B"));
                    playerHolder.textViewField4.setTextColor(Color.parseColor("#DE05171B"));
                    playerHolder.textViewField5.setTextColor(Color.parseColor("#DE05171B"));

             // Bowler rows alternate on the parity of j - batsmen.size(). With 4 batting rows, row
             // 7 gets #FAFAFA and row 8 gets white.
             if((j - (inn.batsmen.size() + 2))==0){
                      playerHolder.playerRoot.setBackgroundColor(Color.WHITE);
              }
                    else if((j - inn.batsmen.size())%2 ==0){
                     playerHolder.playerRoot.setBackgroundColor(Color.WHITE);
                  }
                      else {
                          playerHolder.playerRoot.setBackgroundColor(Color.parseColor("#FAFAFA"));
                  }
                }
            }

            else if(holder instanceof TotalExtraYetHolder){
                Innings inn = (Innings) inningsList.get(i);
                TotalExtraYetHolder totalExtraYetHolder = (TotalExtraYetHolder) holder;

                // The totals block is hidden while total is "", and the yet-to-bat block below is
                // shown or hidden on its own.
                if(inn.total.equals(""))
                    totalExtraYetHolder.total_extra_root.setVisibility(View.GONE);

                else {
                    totalExtraYetHolder.total_extra_root.setVisibility(View.VISIBLE);


                    String extras = inn.extras;
                    String total = inn.total;
                    if (totalExtraYetHolder.extras != null)
                        totalExtraYetHolder.extras.setText("" + (extras.equals("")?"":"Extras: "+extras));
                    if(inn.total.equals("")) {
                        totalExtraYetHolder.score.setText("");


                    } else {
                        // "Total: " gets a normal span over characters 0-5, and everything from
                        // index 6 on is bold, so in "Total: 145/3" the score is bold.
                        SpannableStringBuilder str = new SpannableStringBuilder("Total: "+total);
                        StyleSpan b = new StyleSpan(android.graphics.Typeface.BOLD);
                        str.setSpan(new StyleSpan(android.graphics.Typeface.NORMAL), 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        str.setSpan(b, 6, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        totalExtraYetHolder.score.setText(str);
                    }
                }

                if (inn.yetToBat.equals("")) {
                    totalExtraYetHolder.yet_bat_root.setVisibility(View.GONE);

                } else {
                    totalExtraYetHolder.yet_bat_root.setVisibility(View.VISIBLE);

                }

              final ArrayList yetIds=inn.yetToBatIds;
              final Innings inni=inn;

                // The names are split on ", ", the same separator buildInnings joined them with.
                // start moves past each name and its two-character separator, so for "A(c), Bob"
                // the spans cover 0-4 and 6-9.
                String teamNames=inn.yetToBat.trim();
                String[] teams=teamNames.split(", ");
                SpannableString teamsSpan = new SpannableString(teamNames);

                // Each yet-to-bat name links to that player's profile
                for (int index=0,start=0;index < teams.length;start+=(teams[index].length()+2),index++) {
                // namePosition is captured for each span, so each click looks up its own id in
                // yetToBatIds.
                final int namePosition=index;

                    TypedValue typedValue = new TypedValue();
                    // The link color is resolved from the theme attribute colorWhite on each bind.
                    AppContext().getTheme().resolveAttribute(R.attr.colorWhite, typedValue, true);
                    int color = typedValue.data;

                        BaseClickableSpan clickableSpan = new BaseClickableSpan(color) {
                            @Override
                            public void onClick(View widget) {
                                Intent pk = new Intent(getActivity(), PlayerProfileActivity.class);
                                pk.putExtra("player_id",(String) yetIds.get(namePosition));
                                pk.putExtra("player_type", "1");
                                pk.putExtra("series_type", seriesKey);
                                pk.putExtra("team_fkey",inni.teamKey);
                                pk.putExtra("match_type",matchType+"");
                                startActivity(pk);
                            }
                        };
                    teamsSpan.setSpan(clickableSpan, start, start+teams[index].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                totalExtraYetHolder.yet_bat_data.setText(teamsSpan);
                // This movement method lets the clickable spans receive taps.
                totalExtraYetHolder.yet_bat_data.setMovementMethod(new BaseLinkMovementMethod());
            }

            else if(holder instanceof YetToBatHolder){
                // Plain yet-to-bat row; the text is set even when the block is hidden.
                Innings inn = (Innings) inningsList.get(i);
                YetToBatHolder yetToBatHolder = (YetToBatHolder) holder;
                if(inn.yetToBat.equals(""))
                    yetToBatHolder.yet_bat_root.setVisibility(View.GONE);

                else
                 yetToBatHolder.yet_bat_root.setVisibility(View.VISIBLE);
                yetToBatHolder.yet_bat_data.setText(inn.yetToBat);
            }

            else if (holder instanceof WicketHolder) {
                Innings inn = (Innings) inningsList.get(i);

                WicketHolder wicketHolder = (WicketHolder) holder;

               // Converts row j into an index into wickets, where 3 accounts for the totals row
               // and the two headings. With 4 batting and 3 bowling entries, row 10 is index 0,
               // the header, and row 11 is index 1.
               int index = j - 3 - inn.bowlers.size() - inn.batsmen.size();



                WicketFall wicketFall = (WicketFall) inn.wickets.get(index);

                wicketHolder.textViewName.setText(wicketFall.batsmanName);
                // Shows "index-score", so the first wicket (index 1) at a score of 34 reads
                // "1-34". For the header row, its label replaces this text further down.
                wicketHolder.textViewScore.setText(index + "-" + wicketFall.score);
                wicketHolder.textViewOver.setText(wicketFall.over);
                // Data rows get the platform's selectable background on the name to show that it
                // can be tapped.
                if(index!=0){

                TypedValue typedValue= new TypedValue();
                getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,typedValue,true);
                wicketHolder.textViewName.setBackgroundResource(typedValue.resourceId);
            }
            // Tapping a data row opens the dismissed batter's profile with this innings' team key;
            // the header row at index 0 ignores taps.
            wicketHolder.textViewName.setOnClickListener( v -> {
                int l= j - 3 - inn.bowlers.size() - inn.batsmen.size();
                if(l!=0){
                    Intent pk = new Intent(getActivity(), PlayerProfileActivity.class);
                    pk.putExtra("player_id",((WicketFall) inn.wickets.get(l)).playerId);
                    pk.putExtra("player_type", "1");
                    pk.putExtra("series_type", seriesKey);
                    pk.putExtra("team_fkey",inn.teamKey);
                    pk.putExtra("match_type",matchType+"");

                    startActivity(pk);
                }
                });
                // The header row gets a green bottom line, margins, a semibold font in the primary
                // color and no vertical padding. Data rows use lighter fonts, and their background
                // alternates between #FAFAFA for odd indexes and white for even ones.
                if (index == 0) {
                    wicketHolder.textViewScore.setText(wicketFall.label);
                    wicketHolder.wicketRoot.setBackgroundDrawable(ContextCompat.getDrawable(AppContext(), R.drawable.line_bottom_green_filled));
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(10,15,10,0);
                    wicketHolder.wicketRoot.setLayoutParams(params);
                    Typeface typeface1 = ResourcesCompat.getFont(wicketHolder.mView.getContext(), R.font.poppins_semibold);
                    wicketHolder.textViewName.setTypeface(typeface1);
                    wicketHolder.textViewScore.setTypeface(typeface1);
                    wicketHolder.textViewOver.setTypeface(typeface1);
                    wicketHolder.textViewName.setTextColor(Color.parseColor(NewLiveMatchActivity.primaryColor));
                    wicketHolder.textViewScore.setTextColor(Color.parseColor(NewLiveMatchActivity.primaryColor));
                    wicketHolder.textViewOver.setTextColor(Color.parseColor(NewLiveMatchActivity.primaryColor));
                    wicketHolder.wicketRoot.setPadding(StaticHelper.dpToPx(8,getContext()),StaticHelper.dpToPx(0,getContext()),StaticHelper.dpToPx(8,getContext()),StaticHelper.dpToPx(0,getContext()));

                }
                else {
                    Typeface typeface2 = ResourcesCompat.getFont(wicketHolder.mView.getContext(), R.font.poppins_regular);
                    Typeface typeface3 = ResourcesCompat.getFont(wicketHolder.mView.getContext(), R.font.poppins_medium);
                    wicketHolder.textViewName.setTypeface(typeface3);
                    wicketHolder.textViewScore.setTypeface(typeface2);
                    wicketHolder.textViewOver.setTypeface(typeface2);
                    wicketHolder.textViewName.setTextColor(Color.parseColor("#000000"));
                    wicketHolder.textViewScore.setTextColor(Color.parseColor("#B3000000"));
                    wicketHolder.textViewOver.setTextColor(Color.parseColor("#B3000000"));
                    wicketHolder.wicketRoot.setPadding(StaticHelper.dpToPx(8,getContext()),StaticHelper.dpToPx(8,getContext()),StaticHelper.dpToPx(8,getContext()),StaticHelper.dpToPx(8,getContext()));
                    if(index==inn.wickets.size()-1) {
                        if (index % 2 == 1)
                            wicketHolder.wicketRoot.setBackgroundColor(Color.parseColor("#FAFAFA"));
                        else
                            wicketHolder.wicketRoot.setBackgroundColor(Color.parseColor("#FFFFFF"));}
                    else if (index % 2 == 1)
                        wicketHolder.wicketRoot.setBackgroundColor(Color.parseColor("#FAFAFA"));
                    else
                        wicketHolder.wicketRoot.setBackgroundColor(Color.WHITE);
                }
            }
        }

    }

}
