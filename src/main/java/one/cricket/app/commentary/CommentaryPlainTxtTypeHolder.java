package one.cricket.app.commentary;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows a single text view. The layout must contain its id, or firstText is null.
 */
public class CommentaryPlainTxtTypeHolder extends RecyclerView.ViewHolder {
    TextView messageText;

    public CommentaryPlainTxtTypeHolder(View view) {
        super(view);
        this.messageText = view.findViewById(2131362122);
    }
}
