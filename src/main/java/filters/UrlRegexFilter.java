package filters;

import android.text.util.Linkify;

/**
 * Rejects a web-address match that is part of an email address (the platform's rule).
 */
public class UrlRegexFilter implements Linkify.MatchFilter {

    @Override
    public boolean acceptMatch(CharSequence s, int start, int end) {
        return Linkify.sUrlMatchFilter.acceptMatch(s, start, end);
    }
}
