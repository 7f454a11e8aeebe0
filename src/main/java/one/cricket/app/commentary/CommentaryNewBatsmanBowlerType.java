package one.cricket.app.commentary;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The first eight views and the container use the same ids as CommentaryDebutBatsmanBowlerType.
 * That holder's layout ids must stay in step with these.
 */
public class CommentaryNewBatsmanBowlerType extends RecyclerView.ViewHolder {

    SimpleDraweeView playerImage;
    SimpleDraweeView teamImage;
    SimpleDraweeView roleIcon;
    TextView nameText;
    TextView ageText;
    TextView headingText;
    TextView careerLabelText;
    TextView rankText;
    TextView careerSpanText;
    TextView matchesText;
    TextView statLabelText;
    TextView statText;
    TextView rateLabelText;
    TextView rateText;
    TextView averageText;
    View rankLayout;
    RelativeLayout teamBackground;

    public CommentaryNewBatsmanBowlerType(View view) {
        super(view);
        this.playerImage = view.findViewById(2131362001);
        this.teamImage = view.findViewById(2131363349);
        this.roleIcon = view.findViewById(2131363337);
        this.nameText = view.findViewById(2131362007);
        this.ageText = view.findViewById(2131363331);
        this.headingText = view.findViewById(2131363339);
        this.careerLabelText = view.findViewById(2131363334);
        this.rankText = view.findViewById(2131363340);
        this.careerSpanText = view.findViewById(2131363336);
        this.matchesText = view.findViewById(2131363344);
        this.statLabelText = view.findViewById(2131363346);
        this.statText = view.findViewById(2131363345);
        this.rateLabelText = view.findViewById(2131363348);
        this.rateText = view.findViewById(2131363347);
        // Any id absent from the inflated layout leaves its field null.
        this.averageText = view.findViewById(2131363341);
        this.rankLayout = view.findViewById(2131362092);
        this.teamBackground = view.findViewById(2131362121);
    }
}
