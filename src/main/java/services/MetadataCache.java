package services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import parsing.UrlParser;

/**
 * The link previews read so far, for the process's life, by UrlParser.cacheKey of their message.
 */
public final class MetadataCache {

    private static final MetadataCache INSTANCE = new MetadataCache();

    private final Map<String, UrlMetadata> entries = new ConcurrentHashMap<>();

    private MetadataCache() {
    }

    public static MetadataCache getInstance() {
        return INSTANCE;
    }

    public UrlMetadata get(String key) {
        return entries.get(key);
    }

    public void store(UrlMetadata metadata) {
        entries.put(UrlParser.cacheKey(metadata.getOriginalMessage()), metadata);
    }
}
