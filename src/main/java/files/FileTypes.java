/*
 * Gives the extension lists per stored-file category, taken from DocumentType.
 */
package files;

import java.util.ArrayList;
import java.util.List;

/**
 * The file extensions of each stored-file category, as trimmed by removeOlderFiles.
 */
public final class FileTypes {

    private FileTypes() {
    }

    public static List<String> images() {
        // This is DocumentType's own unmodifiable list.
        return DocumentType.IMAGE.getExtensions();
    }

    public static List<String> documents() {
        // A fresh list on each call: "pdf", "docx", "pptx", "xlsx".
        List<String> documents = new ArrayList<>();
        documents.addAll(DocumentType.PDF.getExtensions());
        documents.addAll(DocumentType.DOCX.getExtensions());
        documents.addAll(DocumentType.PPTX.getExtensions());
        documents.addAll(DocumentType.XLSX.getExtensions());
        return documents;
    }

    public static List<String> voice() {
        return DocumentType.VOICE.getExtensions();
    }
}
