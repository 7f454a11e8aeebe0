/*
 * Handles a tap on a batsman's scorecard row. When the batsman has a full dismissal record, it
 * queues an ExpandRowRunnable that expands or collapses the row. The adapter, batsman, view
 * holder, innings and position are captured at construction so the runnable can reach them later
 * through this listener.
 */
package one.cricket.app.live;

import android.os.Handler;
import android.view.View;

class ExpandRowClickListener implements View.OnClickListener {
    final ScoreCardFragment3.ScoreCardAdapter adapter;
    final ScoreCardFragment3.BatsmanEntry batsman;
    final ScoreCardFragment3.ScoreCardAdapter.BatsmanDismissalViewHolder holder;
    final ScoreCardFragment3.Innings innings;
    final int index;

    ExpandRowClickListener(ScoreCardFragment3.ScoreCardAdapter adapter, ScoreCardFragment3.BatsmanEntry batsman,
            ScoreCardFragment3.ScoreCardAdapter.BatsmanDismissalViewHolder holder, ScoreCardFragment3.Innings innings, int index) {
        this.adapter = adapter;
        this.batsman = batsman;
        this.holder = holder;
        this.innings = innings;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Only dismissed batsmen with both a dismissal comment and a dismissal ball can expand;
        // "batting" and "Not Out" are matched case-insensitively. Posting with zero delay runs the
        // toggle after the current click dispatch finishes.
        if (!this.batsman.outStatus.equalsIgnoreCase("batting") && !this.batsman.outStatus.equalsIgnoreCase("Not Out") && !this.batsman.dismissalComment.equals("") && !this.batsman.dismissalBall.equals("")) {
            new Handler().postDelayed(new ExpandRowRunnable(this), 0L);
        }
    }
}
