package spans;

import android.text.Html;
import android.text.SpannableString;

/**
 * Text with HTML markup (links, fonts) as spans.
 */
public final class SpanUtils {

    private SpanUtils() {
    }

    public static SpannableString toSpannableString(String html) {
        return new SpannableString(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }
}
