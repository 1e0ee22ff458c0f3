package filters;

import android.text.util.Linkify;

/**
 * Accepts a phone-number match only when it holds enough digits (the platform's rule).
 */
public class PhoneRegexFilter implements Linkify.MatchFilter {

    @Override
    public boolean acceptMatch(CharSequence s, int start, int end) {
        return Linkify.sPhoneNumberMatchFilter.acceptMatch(s, start, end);
    }
}
