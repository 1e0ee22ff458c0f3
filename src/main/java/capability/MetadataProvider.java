package capability;

import org.json.JSONArray;

/**
 * An element with the metadata that goes with its actions; null when it has none.
 */
public interface MetadataProvider {
    JSONArray getMetadata();
}
