package chat.viewholder;

import android.view.View;

/**
 * Adds nothing to TextViewHolder. Subclasses must implement onMessageBound.
 */
public abstract class BubbleViewHolder extends TextViewHolder {
    public BubbleViewHolder(View itemView) {
        super(itemView);
    }
}
