package files;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The kinds of file a message can carry, each with the lowercase file extensions it covers. The
 * ordinal travels in service intents, so the order must not change.
 */
public enum DocumentType {
    IMAGE("jpg", "jpeg", "png", "gif"),
    PDF("pdf"),
    DOCX("docx"),
    PPTX("pptx"),
    XLSX("xlsx"),
    VOICE("m4a"),
    UNKNOWN();

    private final List<String> extensions;

    DocumentType(String... extensions) {
        this.extensions = Collections.unmodifiableList(Arrays.asList(extensions));
    }

    public List<String> getExtensions() {
        return extensions;
    }

    /**
     * UNKNOWN for a null or unlisted extension.
     */
    public static DocumentType fromExtension(String extension) {
        if (extension != null) {
            String lowerCase = extension.toLowerCase();
            for (DocumentType type : values()) {
                if (type.extensions.contains(lowerCase)) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
