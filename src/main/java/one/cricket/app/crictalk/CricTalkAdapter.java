/*
 * Renders the CricTalk feed. Each post whose type is "poll" becomes a PollHolder with a question
 * and a nested options list, and every bind gives that list a fresh PollOptionsAdapter built from
 * the post's options, chosen option, vote total and id. The options adapter picks one of three
 * states from the chosen option string: empty means not voted, a backtick means the user's vote is
 * still loading, and anything else is the chosen option id. A click records the vote in the shared
 * posts, writes it to the user's voter document, and raises the option's count in a Firestore
 * transaction.
 */
package one.cricket.app.crictalk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldPath;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Transaction;

import java.util.ArrayList;
import java.util.Collections;

import one.cricket.app.R;
import one.cricket.app.utils.Log;

class CricTalkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    Context context;
    /**
     * The same list the fragment fills; this adapter reads posts from it, and the click handler
     * writes votes back into them.
     */
    ArrayList<CricTalkObject> items;
    CollectionReference postsRef;
    /**
     * Used as the document id of this user's entry in each poll's voters subcollection.
     */
    String userId;
    final int typeDefault=1, typeAlternate=2, typePoll=3;
    CricTalkAdapter(Context _context, ArrayList<CricTalkObject> _items, CollectionReference _postsRef, String _userId)
    {
        context=_context;
        items=_items;
        postsRef=_postsRef;
        userId=_userId;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Any post type other than poll falls through to the base value, 0.
        if(items.get(position).type.equals("poll"))
            return typePoll;
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(context).inflate(R.layout.crictalk_poll_type, parent, false);
        if(viewType==typePoll)
        {
            itemView = LayoutInflater.from(context).inflate(R.layout.crictalk_poll_type, parent, false);
            return new PollHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // A new PollOptionsAdapter is attached on every bind, seeded from the post's current
        // fields, so a vote recorded into the post earlier is what the rebound list shows.
        int type=getItemViewType(position);
        if(type==typePoll)
        {
            Log.error("select", ": "+items.get(position).selectedOption);
            ((PollHolder)holder).question.setText(items.get(position).caption);
            ((PollHolder)holder).optionsList.setAdapter(new PollOptionsAdapter(items.get(position).options, items.get(position).selectedOption, items.get(position).totalVotes, items.get(position).id));
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Keeps its own copy of the chosen option and the vote total so a click can update the display
     * at once, and copies them back into the matching post so later rebinds keep them.
     */
    class PollOptionsAdapter extends RecyclerView.Adapter<PollOptionsAdapter.PollOptionsViewHolder>
    {
        ArrayList<PollOptionsObject> options;
        String selectedOption;
        String pollId;
        int totalVotes;
        PollOptionsAdapter(ArrayList<PollOptionsObject> _options, String _selectedOption, int _totalVotes, String _pollId)
        {
            options=_options;
            selectedOption=_selectedOption;
            pollId=_pollId;
            totalVotes=_totalVotes;
        }

        @NonNull
        @Override
        public PollOptionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(context).inflate(R.layout.crictalk_poll_option, parent, false);
            return new PollOptionsViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull PollOptionsViewHolder holder, int position)
        {
            PollOptionsObject option=options.get(position);
            holder.labelText.setText(option.optionText);
            Log.error("select", ": "+selectedOption);
            // Holders are reused, so the purple background is restored first; only the voted
            // option is switched to blue below.
            holder.optionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_round_med_pur_transp_bg_silver_border));
            // Integer votes times 100, divided by a float total: 3 votes out of 12 gives 25.0,
            // shown as "25%" and used as bar weight 25. With a zero total the result is NaN, which
            // Math.round turns into 0.
            float percentVal=(option.votes*100/(float)totalVotes);
            holder.percentText.setText(Math.round(percentVal)+"%");
            if(selectedOption.trim().isEmpty())//poll not yet voted.
            {
                holder.optionButton.setEnabled(true);
                // A zero weight collapses the bar, so no results show before the user votes.
                holder.bar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
                holder.percentText.setVisibility(View.GONE);
            }
            else if(selectedOption.trim().equals("`"))//user's vote is still being loaded
            {
                //show unselected
                holder.optionButton.setEnabled(false);
                // Stays disabled and without results until the fetched vote replaces the backtick
                // and the list is rebound.
                holder.bar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0));
                holder.percentText.setVisibility(View.GONE);
            }
            else
            {
                holder.optionButton.setEnabled(false);//poll already voted
                // With width 0 and a weight equal to the rounded percentage, the bar's width
                // follows that percentage in proportion to the other weights in its row.
                holder.bar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, Math.round(percentVal)));
                holder.percentText.setVisibility(View.VISIBLE);
                // Only the option whose id matches the trimmed stored choice gets the blue
                // background.
                if(option.optionId.equals(selectedOption.trim()))
                    holder.optionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_round_med_blu_transp_bg_silver_border));
                else
                    holder.optionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_round_med_pur_transp_bg_silver_border));
            }
            holder.optionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    holder.optionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.gradient_round_med_blu_transp_bg_silver_border));
                    // Once selectedOption is set, every row of this list takes the voted branch
                    // when it is rebound below.
                    selectedOption=option.optionId;
                    // This is the same object held in the post's options list, so the new count is
                    // also seen by later binds.
                    option.votes++;
                    totalVotes++;
                    // Matches the post by id and copies the choice and total into it, because the
                    // outer onBindViewHolder rebuilds this adapter from those fields.
                    for (CricTalkObject item : items)
                        if (pollId.equals(item.id))
                        {
                            item.selectedOption=selectedOption;
                            item.totalVotes=totalVotes;
                        }
                    // Refreshes only this options list, which now shows percentages, bars and the
                    // highlight.
                    notifyDataSetChanged();
                    //post answer
                    postsRef.document(pollId).collection("voters").document(userId).set(Collections.singletonMap("option", selectedOption), SetOptions.merge());
                    final DocumentReference pollRef=postsRef.document(pollId);
                    // Copied into a final local for the transaction callback, which runs later and
                    // may run more than once if Firestore retries it.
                    final String votedId=selectedOption;
                    postsRef.getFirestore().runTransaction(new Transaction.Function<Void>()
                    {
                        @Override
                        public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException
                        {
                            DocumentSnapshot snapshot=transaction.get(pollRef);
                            // FieldPath.of treats the option id as one segment under the votes
                            // map, so a dot in the id is not read as a path separator.
                            Object current=snapshot.get(FieldPath.of("votes", votedId));
                            // A missing entry counts as 0. Reading through toString parses the
                            // count whether it is stored as a string or as a number.
                            long count=current==null ? 0 : Long.parseLong(current.toString().trim());
                            // Written back as a string, matching how the fragment parses counts.
                            // Because the read and the write share one transaction, two concurrent
                            // votes each add one.
                            transaction.update(pollRef, FieldPath.of("votes", votedId), (count+1)+"");
                            return null;
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return options.size();
        }

        class PollOptionsViewHolder extends RecyclerView.ViewHolder
        {
            LinearLayout optionButton;
            TextView labelText, percentText;
            View bar;

            PollOptionsViewHolder(@NonNull View itemView)
            {
                super(itemView);
                optionButton=itemView.findViewById(R.id.option_button);
                labelText=itemView.findViewById(R.id.label_text);
                percentText=itemView.findViewById(R.id.percent_text);
                bar=itemView.findViewById(R.id.person_bar);
            }
        }
    }

    class PollHolder extends RecyclerView.ViewHolder
    {
        RecyclerView optionsList;
        TextView question;
        public PollHolder(@NonNull View itemView)
        {
            super(itemView);
            optionsList=itemView.findViewById(R.id.poll_options_list);
            // The layout manager is set once per holder, while the options adapter is replaced on
            // every bind.
            optionsList.setLayoutManager(new LinearLayoutManager(context));
            question=itemView.findViewById(R.id.poll_question);
        }
    }
}
