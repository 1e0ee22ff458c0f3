/*
 * Abstraction for reading the ids of in-progress uploads as one string.
 */
package app.messaging.lookup;

public interface UploadRowIdsSource {
    String getInProgressUploadRowIds();
}
