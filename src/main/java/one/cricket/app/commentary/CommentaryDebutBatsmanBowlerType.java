/*
 * Holder for a debut player row that caches three images, five texts, a divider view and the
 * container. All ten of its ids reappear in CommentaryNewBatsmanBowlerType, which adds seven more
 * text views.
 */
package one.cricket.app.commentary;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import one.cricket.app.R;

public class CommentaryDebutBatsmanBowlerType extends RecyclerView.ViewHolder {

    SimpleDraweeView playerImage;
    SimpleDraweeView teamImage;
    SimpleDraweeView roleIcon;
    TextView nameText;
    TextView ageText;
    TextView headingText;
    TextView careerLabelText;
    TextView rankText;
    /**
     * Kept as a plain View, so any widget type under that id fits.
     */
    View rankLayout;
    /**
     * The lookup result is cast to RelativeLayout here, so a different view type under that id
     * throws ClassCastException when the holder is built.
     */
    RelativeLayout teamBackground;

    public CommentaryDebutBatsmanBowlerType(View view) {
        super(view);
        this.playerImage = view.findViewById(R.id.first_image);
        this.teamImage = view.findViewById(R.id.second_image);
        this.roleIcon = view.findViewById(R.id.third_image);
        this.nameText = view.findViewById(R.id.first_text);
        this.ageText = view.findViewById(R.id.new_batsman_bowler_debut_second_text);
        this.headingText = view.findViewById(R.id.new_batsman_bowler_debut_third_text);
        this.careerLabelText = view.findViewById(R.id.new_batsman_bowler_debut_fourth_text);
        this.rankText = view.findViewById(R.id.new_batsman_bowler_debut_fifth_text);
        this.rankLayout = view.findViewById(R.id.new_batsman_bowler_debut_divider);
        this.teamBackground = view.findViewById(R.id.new_batsman_bowler_debut_container);
    }
}
