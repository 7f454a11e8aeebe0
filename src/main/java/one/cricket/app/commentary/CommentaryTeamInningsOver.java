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
    SimpleDraweeView firstImage;
    SimpleDraweeView secondImage;
    TextView firstText;
    TextView secondText;
    TextView thirdText;
    RelativeLayout container;
    TextView fourthText;
    TextView fifthText;
    TextView sixthText;
    View firstDivider;
    View secondDivider;

    public CommentaryTeamInningsOver(View view) {
        super(view);
        this.container = view.findViewById(2131364089);
        this.firstText = view.findViewById(2131364119);
        this.secondText = view.findViewById(2131364088);
        this.thirdText = view.findViewById(2131363597);
        this.fourthText = view.findViewById(2131364221);
        this.fifthText = view.findViewById(2131363429);
        this.firstImage = view.findViewById(2131363596);
        this.secondImage = view.findViewById(2131363430);
        this.sixthText = view.findViewById(2131362793);
        this.firstDivider = view.findViewById(2131364026);
        this.secondDivider = view.findViewById(2131364024);
    }
}
