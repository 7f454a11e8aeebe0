/*
 * Holder that caches the single text view of a plain message row.
 */
package one.cricket.app.commentary;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import one.cricket.app.R;

public class CommentaryPlainTxtTypeHolder extends RecyclerView.ViewHolder {
    TextView messageText;

    public CommentaryPlainTxtTypeHolder(View view) {
        super(view);
        this.messageText = view.findViewById(R.id.ball_notification_with_teams_view_014a);
    }
}
