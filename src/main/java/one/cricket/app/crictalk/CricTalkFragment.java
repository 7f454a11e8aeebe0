/*
 * Shows the approved CricTalk poll posts of one match. onCreateView takes the match from the
 * match_id argument, uses the device's ANDROID_ID as the user id, points at
 * matches/{matchId}/posts, and wires the shared items list into a CricTalkAdapter before calling
 * loadPolls. loadPolls fetches approved posts newest first and turns each poll document into a
 * CricTalkObject. It then fetches the user's voter document for each poll to fill in the chosen
 * option, refreshing the adapter after each fetch.
 */
package one.cricket.app.crictalk;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Map;

import one.cricket.app.R;
import one.cricket.app.utils.Log;

public class CricTalkFragment extends Fragment
{
    Context context;
    RecyclerView recyclerView;
    String userId, matchId;
    CollectionReference postsRef;
    /**
     * Shared with the adapter, which reads posts from it and writes votes back into them.
     */
    ArrayList<CricTalkObject> items=new ArrayList<>();
    CricTalkAdapter adapter;

    private void loadPolls()
    {
        // Keeps only approved posts, sorted by time with the newest first; if the query fails, the
        // list stays as it was.
        postsRef.whereEqualTo("status", "approved").orderBy("time", Query.Direction.DESCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
        {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task)
            {
                if(task.isSuccessful())
                {
                    if(task.getResult()!=null)
                    {
                        for (final DocumentSnapshot doc: task.getResult())
                        {
                            if(doc.getString("type").equals("poll"))
                            {
                                ArrayList<PollOptionsObject> options=new ArrayList<>();
                                // options maps each option id to its text, and votes maps each
                                // option id to its count.
                                Map<String, Object> optionsObjects=(Map<String, Object>)doc.get("options");
                                Map<String, Object> votersObjects=(Map<String, Object>)doc.get("votes");
                                int votesSum=0;
                                // Example: options {a: "Yes", b: "No"} with votes {a: "3", b: "5"}
                                // gives two options and a votesSum of 8. Options follow the map's
                                // key iteration order.
                                for (int optionIndex=0; optionIndex<optionsObjects.size(); optionIndex++)
                                {
                                    final PollOptionsObject option=new PollOptionsObject();
                                    option.optionId=(String)optionsObjects.keySet().toArray()[optionIndex];
                                    option.optionText=(String)optionsObjects.get(option.optionId);
                                    // String.valueOf lets the count be stored either as a string
                                    // or as a number.
                                    votesSum+=Integer.parseInt(String.valueOf(votersObjects.get(option.optionId)));
                                    option.votes=Integer.parseInt(String.valueOf(votersObjects.get(option.optionId)));
                                    options.add(option);
                                }
                                // upvotes and downvotes are stored as strings and parsed to int
                                // here.
                                final CricTalkObject post=new CricTalkObject(doc.getId(), doc.getString("caption"), Integer.parseInt(doc.getString("upvotes")), Integer.parseInt(doc.getString("downvotes")), votesSum,
                                        doc.getString("type"), options);
                                post.selectedOption="`";//placeholder until the user's vote is fetched
                                // Runs asynchronously for each poll. The post is already in items
                                // by the time it answers, so the callback updates the listed
                                // object in place.
                                postsRef.document(doc.getId()).collection("voters").document(userId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>()
                                {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot)
                                    {
                                        Log.error("data", "; "+documentSnapshot.getString("option"));
                                        post.selectedOption="";
                                        // A missing voter document or option field leaves "", the
                                        // not-voted state; otherwise the stored option id becomes
                                        // the choice.
                                        if(documentSnapshot.getString("option")==null)
                                            post.selectedOption="";
                                        else
                                            post.selectedOption=documentSnapshot.getString("option");
                                        // Rebinds so the options adapter sees the real choice;
                                        // without a success callback the post keeps the backtick
                                        // and its buttons stay disabled.
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                items.add(post);
                            }
                        }
                        // Shows every poll at once with the loading placeholder, before the voter
                        // fetches return.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_crictalk, container, false);
        context=getContext();
        if(getArguments()!=null)
            matchId=getArguments().getString("match_id");
        else
            matchId="1";
        // ANDROID_ID becomes the voter document id, so votes are tied to the device.
        userId=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        postsRef=FirebaseFirestore.getInstance().collection("matches").document(matchId).collection("posts");
        recyclerView=view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter must exist before loadPolls, because the load callbacks call
        // adapter.notifyDataSetChanged.
        adapter=new CricTalkAdapter(context, items, postsRef, userId);

        recyclerView.setAdapter(adapter);
        loadPolls();
        return view;
    }
}
