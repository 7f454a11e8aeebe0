package one.cricket.app.commentary;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Holds two images, six texts, two dividers and a container. Each field is null if its id is
 * absent from the inflated layout.
 */
public class CommentaryTeamInningsOver extends RecyclerView.ViewHolder {
    SimpleDraweeView teamImage;
    SimpleDraweeView otherTeamImage;
    TextView nameText;
    TextView inningsScoreText;
    TextView oversText;
    RelativeLayout teamBackground;
    TextView requiredRunRateText;
    TextView messageText;
    TextView inningsText;
    View firstBadge;
    View secondBadge;

    public CommentaryTeamInningsOver(View view) {
        super(view);
        this.teamBackground = view.findViewById(2131364089);
        this.nameText = view.findViewById(2131364119);
        this.inningsScoreText = view.findViewById(2131364088);
        this.oversText = view.findViewById(2131363597);
        this.requiredRunRateText = view.findViewById(2131364221);
        this.messageText = view.findViewById(2131363429);
        this.teamImage = view.findViewById(2131363596);
        this.otherTeamImage = view.findViewById(2131363430);
        this.inningsText = view.findViewById(2131362793);
        this.firstBadge = view.findViewById(2131364026);
        this.secondBadge = view.findViewById(2131364024);
    }
}
