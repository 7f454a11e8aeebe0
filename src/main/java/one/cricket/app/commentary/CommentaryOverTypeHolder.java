package one.cricket.app.commentary;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The row holds a nested list for the over's balls.
 */
public class CommentaryOverTypeHolder extends RecyclerView.ViewHolder {
    TextView teamNameText;
    TextView scoreText;
    TextView overText;
    TextView runsText;
    RecyclerView recentBallsList;
    TextView firstPlayerText;
    TextView firstPlayerScoreText;
    TextView secondPlayerText;
    TextView secondPlayerScoreText;

    public CommentaryOverTypeHolder(View view) {
        super(view);
        this.teamNameText = view.findViewById(2131362107);
        this.scoreText = view.findViewById(2131362108);
        this.overText = view.findViewById(2131362109);
        this.runsText = view.findViewById(2131362115);
        this.firstPlayerText = view.findViewById(2131362110);
        this.firstPlayerScoreText = view.findViewById(2131362111);
        this.secondPlayerText = view.findViewById(2131362112);
        this.secondPlayerScoreText = view.findViewById(2131362113);
        this.recentBallsList = view.findViewById(2131362114);
        // The horizontal layout manager is set once per holder, not on every bind.
        recentBallsList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL,false));
    }

}
