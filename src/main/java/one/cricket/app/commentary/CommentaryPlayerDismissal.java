/*
 * Holder for a player dismissal row that caches the player image and six text views, one lookup
 * per field. Two of the ids lack the milestone_player_wkt prefix the others share. The passed view
 * must define both kinds of id, or those fields stay null.
 */
package one.cricket.app.commentary;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import one.cricket.app.R;

public class CommentaryPlayerDismissal extends RecyclerView.ViewHolder {

    TextView nameText;
    TextView outByText;
    TextView howOutText;
    TextView scoreText;
    TextView averageText;
    TextView sixthText;
    SimpleDraweeView playerImage;

    public CommentaryPlayerDismissal(View view) {
        super(view);
        this.playerImage = view.findViewById(R.id.milestone_player_wkt_image);
        this.nameText = view.findViewById(R.id.milestone_player_wkt_first_text);
        this.outByText = view.findViewById(R.id.milestone_player_wkt_second_text);
        this.howOutText = view.findViewById(R.id.third_text);
        this.scoreText = view.findViewById(R.id.fourth_text);
        this.averageText = view.findViewById(R.id.milestone_player_wkt_fifth_text);
        this.sixthText = view.findViewById(R.id.milestone_player_wkt_sixth_text);
    }
}
