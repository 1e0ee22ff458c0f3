package sharing;

import files.DocumentType;

/**
 * A file the consumer shares in a conversation: its type, where it is, an optional caption, and
 * whether it was just taken with the camera.
 */
public class FileSharingRequest {

    private final DocumentType fileType;
    private final String fileUri;
    private final String caption;
    private final boolean fromCamera;

    public FileSharingRequest(DocumentType fileType, String fileUri, String caption, boolean fromCamera) {
        this.fileType = fileType;
        this.fileUri = fileUri;
        this.caption = caption;
        this.fromCamera = fromCamera;
    }

    public DocumentType getFileType() {
        return fileType;
    }

    public String getFileUri() {
        return fileUri;
    }

    public String getCaption() {
        return caption;
    }

    public boolean isFromCamera() {
        return fromCamera;
    }
}
