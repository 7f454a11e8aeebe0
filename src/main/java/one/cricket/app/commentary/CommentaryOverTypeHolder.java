/*
 * Holder for an over summary row caching eight text views and a nested list for the balls of the
 * over, which it sets up to scroll horizontally.
 */
package one.cricket.app.commentary;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import one.cricket.app.R;

public class CommentaryOverTypeHolder extends RecyclerView.ViewHolder {
    TextView teamNameText;
    TextView scoreText;
    TextView overText;
    TextView runsText;
    /**
     * Given only a layout manager here; binding code must set its adapter before it shows any
     * items.
     */
    RecyclerView recentBallsList;
    TextView firstPlayerText;
    TextView firstPlayerScoreText;
    TextView secondPlayerText;
    TextView secondPlayerScoreText;

    public CommentaryOverTypeHolder(View view) {
        super(view);
        this.teamNameText = view.findViewById(R.id.over_notification_with_teams_first_text);
        this.scoreText = view.findViewById(R.id.over_notification_with_teams_second_text);
        this.overText = view.findViewById(R.id.over_notification_with_teams_third_text);
        this.runsText = view.findViewById(R.id.over_notification_with_teams_fourth_text);
        this.firstPlayerText = view.findViewById(R.id.fifth_text);
        this.firstPlayerScoreText = view.findViewById(R.id.sixth_text);
        this.secondPlayerText = view.findViewById(R.id.seventh_text);
        this.secondPlayerScoreText = view.findViewById(R.id.eighth_text);
        this.recentBallsList = view.findViewById(R.id.list_view);
        // Runs at construction, so each holder gets its own layout manager. A view without
        // list_view makes this line throw NullPointerException.
        recentBallsList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL,false));
    }

}
