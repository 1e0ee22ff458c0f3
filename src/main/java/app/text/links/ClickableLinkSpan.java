package app.text.links;

import android.view.View;
import android.text.style.URLSpan;

/**
 * A link in a message: a tap goes to the listener first, and opens the address as the platform
 * does when the listener doesn't take it.
 */
public class ClickableLinkSpan extends URLSpan {

    private final LinkClickListener listener;

    public ClickableLinkSpan(String url, LinkClickListener listener) {
        super(url);
        this.listener = listener;
    }

    public String getUrl() {
        return getURL();
    }

    @Override
    public void onClick(View widget) {
        if (!listener.onLinkClick(getURL())) {
            super.onClick(widget);
        }
    }
}
