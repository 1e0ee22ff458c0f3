/*
 * Finds the first web address in a message, fetches that page asynchronously with the shared
 * OkHttp client and fills a UrlMetadata from the HTML through regular expressions. parse calls
 * onStart on the caller's thread and then posts onResult to the main thread. retrieved is false
 * when there was no address, the request failed, the status was unsuccessful or the body could not
 * be read. cacheKey uses the same address detection, so cached previews line up with what parse
 * fetches.
 */
package parsing;

import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import linkutils.UrlResolver;
import network.RequestManager;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import services.ParseCallback;
import services.UrlMetadata;

/**
 * Reads a link preview: fetches the page that a message's first web address names (with the
 * app's HTTP client) and takes its Open Graph title, description, site name and image, else its
 * title element and description meta tag.
 */
public class UrlParser {

    /**
     * Matches one whole meta tag in any letter case; its attributes are then pulled out by
     * ATTRIBUTE.
     */
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Captures an attribute name and a value in double quotes (group 2) or single quotes (group
     * 3); unquoted values are not matched.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);

    /**
     * The message's first web address (with http:// when it names no scheme), or null.
     */
    private static HttpUrl findUrl(String message) {
        // A null message is scanned as empty text and so yields null.
        Matcher matcher = Patterns.WEB_URL.matcher(message == null ? "" : message);
        if (!matcher.find()) {
            return null;
        }
        String url = matcher.group();
        return HttpUrl.parse(url.matches("(?i)https?://.*") ? url : "http://" + url);
    }

    /**
     * What MetadataCache keeps a message's preview under: its web address, else the message.
     */
    public static String cacheKey(String message) {
        HttpUrl url = findUrl(message);
        // A message without an address is its own key; a null message becomes the text "null".
        return url != null ? url.toString() : String.valueOf(message);
    }

    public void parse(ParseCallback callback, String message) {
        callback.onStart();
        UrlMetadata metadata = new UrlMetadata(message);
        HttpUrl url = findUrl(message);
        if (url == null) {
            deliver(callback, metadata, false);
            return;
        }
        RequestManager.getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, metadata, false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response page = response) {
                    // Non-2xx statuses and missing bodies leave the metadata as built from the
                    // message and report retrieved false.
                    boolean read = page.isSuccessful() && page.body() != null;
                    if (read) {
                        try {
                            readPage(metadata, url.toString(), page.body().string());
                        } catch (IOException e) {
                            read = false;
                        }
                    }
                    deliver(callback, metadata, read);
                }
            }
        });
    }

    private static void readPage(UrlMetadata metadata, String url, String html) {
        Map<String, String> meta = new HashMap<>();
        Matcher tags = META.matcher(html);
        while (tags.find()) {
            Map<String, String> attributes = new HashMap<>();
            Matcher attribute = ATTRIBUTE.matcher(tags.group());
            while (attribute.find()) {
                String value = attribute.group(2) != null ? attribute.group(2) : attribute.group(3);
                attributes.put(attribute.group(1).toLowerCase(), value);
            }
            // property wins over name; keys are lowercased and the first tag with a key wins, e.g.
            // of two og:title tags only the first's trimmed content is kept.
            String key = attributes.containsKey("property") ? attributes.get("property") : attributes.get("name");
            if (key != null && attributes.containsKey("content")) {
                meta.putIfAbsent(key.toLowerCase(), attributes.get("content").trim());
            }
        }
        Matcher title = TITLE.matcher(html);
        // Only plain text between title tags is taken; the title falls back to this, the
        // description to the plain description meta tag, else to empty text.
        String pageTitle = title.find() ? title.group(1).trim() : "";
        String image = meta.get("og:image");
        // The og:image value is passed with the page address to UrlResolver.resolve; a missing or
        // empty image gives empty text.
        metadata.setPage(url,
                meta.getOrDefault("og:title", pageTitle),
                meta.getOrDefault("og:description", meta.getOrDefault("description", "")),
                meta.getOrDefault("og:site_name", ""),
                image == null || image.isEmpty() ? "" : UrlResolver.resolve(url, image));
    }

    private static void deliver(ParseCallback callback, UrlMetadata metadata, boolean retrieved) {
        // Posting to the main looper makes every result arrive on the UI thread, whether it came
        // from the caller or from OkHttp's callback thread.
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(metadata, retrieved));
    }
}
