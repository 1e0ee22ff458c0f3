package media;

/**
 * Preview of a shared file.
 */
public class Preview {

    /**
     * Load state of a file's preview. Stored in the files table by ordinal.
     */
    public enum PreviewStatus {
        NOT_STARTED,
        IN_PROGRESS,
        COMPLETED,
        PREVIEW_ERROR
    }
}
