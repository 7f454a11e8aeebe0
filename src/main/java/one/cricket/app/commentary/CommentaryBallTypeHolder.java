package one.cricket.app.commentary;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Views are looked up by raw resource ids. findViewById returns null for any id missing from the
 * inflated layout.
 */
public class CommentaryBallTypeHolder extends RecyclerView.ViewHolder {
    TextView overText;
    TextView resultText;
    TextView titleText;
    TextView descriptionText;

    public CommentaryBallTypeHolder(View view) {
        super(view);
        this.overText = view.findViewById(2131362105);
        this.resultText = view.findViewById(2131362106);
        this.titleText = view.findViewById(2131362103);
        this.descriptionText = view.findViewById(2131362104);
    }

}
