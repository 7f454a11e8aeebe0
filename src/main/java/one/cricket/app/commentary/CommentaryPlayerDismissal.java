package one.cricket.app.commentary;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Holds one image and six texts by raw resource id. Each field is null if its id is missing from
 * the layout.
 */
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
        this.playerImage = view.findViewById(2131363492);
        this.nameText = view.findViewById(2131362226);
        this.outByText = view.findViewById(2131362225);
        this.howOutText = view.findViewById(2131362073);
        this.scoreText = view.findViewById(2131362033);
        this.averageText = view.findViewById(2131362228);
        this.sixthText = view.findViewById(2131362229);
    }
}
