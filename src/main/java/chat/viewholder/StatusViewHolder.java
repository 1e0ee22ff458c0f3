package chat.viewholder;

import android.view.View;

/**
 * Adds nothing to TextViewHolder. Subclasses must implement onMessageBound.
 */
public abstract class StatusViewHolder extends TextViewHolder {
    public StatusViewHolder(View itemView) {
        super(itemView);
    }
}
