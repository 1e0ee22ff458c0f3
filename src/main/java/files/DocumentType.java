package files;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The kinds of file a message can carry, each with the lowercase file extensions it covers. The
 * ordinal travels in service intents, so the order must not change.
 */
public enum DocumentType {
    IMAGE(Category.IMAGE, "jpg", "jpeg", "png", "gif"),
    PDF(Category.DOCUMENT, "pdf"),
    DOCX(Category.DOCUMENT, "docx"),
    PPTX(Category.DOCUMENT, "pptx"),
    XLSX(Category.DOCUMENT, "xlsx"),
    VOICE(Category.VOICE, "m4a"),
    UNKNOWN(Category.UNKNOWN);

    /**
     * What a kind of file is shown as: an image, a document with its icon, or a voice message.
     */
    public enum Category {
        IMAGE,
        DOCUMENT,
        VOICE,
        UNKNOWN
    }

    private final Category category;
    private final List<String> extensions;

    DocumentType(Category category, String... extensions) {
        this.category = category;
        this.extensions = Collections.unmodifiableList(Arrays.asList(extensions));
    }

    public Category getCategory() {
        return category;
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
