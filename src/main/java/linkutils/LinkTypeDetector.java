package linkutils;

import android.util.Patterns;

import chat.viewholder.BaseViewHolder.LinkType;

/**
 * Finds what kind of link a message holds.
 */
public final class LinkTypeDetector {

    private LinkTypeDetector() {
    }

    /**
     * The ordinal of the message's LinkType (an email address, else a web address, else a phone
     * number), or -1 when it holds none.
     */
    public static int detect(String text) {
        if (text == null) {
            return -1;
        }
        if (Patterns.EMAIL_ADDRESS.matcher(text).find()) {
            return LinkType.EMAIL.ordinal();
        }
        if (Patterns.WEB_URL.matcher(text).find()) {
            return LinkType.URL.ordinal();
        }
        return Patterns.PHONE.matcher(text).find() ? LinkType.PHONE.ordinal() : -1;
    }
}
