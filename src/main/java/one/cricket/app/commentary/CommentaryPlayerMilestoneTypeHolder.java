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

    SimpleDraweeView firstImage;
    SimpleDraweeView secondImage;
    TextView firstText;
    TextView secondText;
    TextView thirdText;
    RelativeLayout container;
    View firstDivider;
    View secondDivider;

    public CommentaryPlayerMilestoneTypeHolder(View view) {
        super(view);
        this.firstImage = view.findViewById(2131363556);
        this.secondImage = view.findViewById(2131363560);
        this.firstText = view.findViewById(2131363558);
        this.secondText = view.findViewById(2131363561);
        this.thirdText = view.findViewById(2131363559);
        this.firstDivider = view.findViewById(2131364028);
        this.secondDivider = view.findViewById(2131364029);
        this.container = view.findViewById(2131363557);
    }
}
