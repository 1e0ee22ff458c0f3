package filters;

import android.text.util.Linkify;

import java.util.regex.Matcher;

/**
 * Keeps a matched link's text as its address, trimmed.
 */
public class EmailRegexFilter implements Linkify.TransformFilter {

    @Override
    public String transformUrl(Matcher match, String url) {
        return url.trim();
    }
}
