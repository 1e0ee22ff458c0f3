/*
 * Abstract text view holder variant that adds nothing beyond the TextViewHolder constructor.
 */
package chat.viewholder;

import android.view.View;

public abstract class AltBubbleViewHolder extends TextViewHolder {
    public AltBubbleViewHolder(View itemView) {
        super(itemView);
    }
}
