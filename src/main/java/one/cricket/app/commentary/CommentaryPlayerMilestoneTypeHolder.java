package one.cricket.app.commentary;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Two images, three texts and two dividers come from one layout. Missing ids leave the matching
 * fields null.
 */
public class CommentaryPlayerMilestoneTypeHolder extends RecyclerView.ViewHolder {

    SimpleDraweeView playerImage;
    SimpleDraweeView milestoneImage;
    TextView nameText;
    TextView scoreText;
    TextView messageText;
    RelativeLayout teamBackground;
    View leftArc;
    View rightArc;

    public CommentaryPlayerMilestoneTypeHolder(View view) {
        super(view);
        this.playerImage = view.findViewById(2131363556);
        this.milestoneImage = view.findViewById(2131363560);
        this.nameText = view.findViewById(2131363558);
        this.scoreText = view.findViewById(2131363561);
        this.messageText = view.findViewById(2131363559);
        this.leftArc = view.findViewById(2131364028);
        this.rightArc = view.findViewById(2131364029);
        this.teamBackground = view.findViewById(2131363557);
    }
}
