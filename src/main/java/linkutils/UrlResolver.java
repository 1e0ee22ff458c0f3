package linkutils;

import okhttp3.HttpUrl;

/**
 * Resolves a link found in a page against the page's address.
 */
public final class UrlResolver {

    private UrlResolver() {
    }

    /**
     * The absolute form of url, or "" when neither it nor the base makes a web address.
     */
    public static String resolve(String base, String url) {
        HttpUrl baseUrl = base == null ? null : HttpUrl.parse(base);
        HttpUrl resolved = baseUrl != null ? baseUrl.resolve(url) : HttpUrl.parse(url);
        return resolved == null ? "" : resolved.toString();
    }
}
