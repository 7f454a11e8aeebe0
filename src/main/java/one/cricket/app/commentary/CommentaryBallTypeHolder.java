/*
 * Holder that looks up the four text views of a ball commentary row once, so binding code can fill
 * them without repeated lookups. Any id missing from the passed view leaves its field null.
 */
package one.cricket.app.commentary;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import one.cricket.app.R;

public class CommentaryBallTypeHolder extends RecyclerView.ViewHolder {
    TextView overText;
    TextView resultText;
    TextView titleText;
    TextView descriptionText;

    public CommentaryBallTypeHolder(View view) {
        super(view);
        this.overText = view.findViewById(R.id.ball_notification_with_teams_first_text);
        this.resultText = view.findViewById(R.id.second_text);
        this.titleText = view.findViewById(R.id.ball_notification_with_teams_third_text);
        this.descriptionText = view.findViewById(R.id.ball_notification_with_teams_fourth_text);
    }

}
