/*
 * Writes the formatted timestamp into the time view on each bind and caches it as text that is
 * blank when the show-time flag is off.
 */
package chat.viewholder;

import android.view.View;

public abstract class TextViewHolder extends BaseViewHolder {
    protected String cachedText;

    TextViewHolder(View itemView) {
        super(itemView);
    }

    protected String getTimestampText() {
        String formatted = formatTimestamp(timestamp);
        return isTimeFormatEnabled() ? formatted : "";
    }

    @Override
    public void bindViews() {
        // The view gets the formatted text whatever the flag says; updateTimeView controls whether
        // it is visible.
        String text = formatTimestamp(timestamp);
        if (timeView != null) {
            timeView.setText(text);
        }
        cachedText = getTimestampText();
    }
}
