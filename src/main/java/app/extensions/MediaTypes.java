/*
 * Classifies a shared file from its URI. A content URI is resolved through the ContentResolver's
 * MIME type, and any other URI through the extension in its URL text. Any exception is logged and
 * reported as UNKNOWN. isDocumentType then tests whether a type belongs to the DOCUMENT category.
 */
package app.extensions;

import files.DocumentType;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import errors.ErrorCode;

import logging.Logger;

import java.util.Objects;

public abstract class MediaTypes {

    public static DocumentType getFileSharingType(String fileId, Context context) {
        try {
            Uri feedUri = Uri.parse(fileId);
            if (!Objects.equals(feedUri.getScheme(), "content")) {
                return DocumentType.fromExtension(MimeTypeMap.getFileExtensionFromUrl(feedUri.toString()));
            }
            String mimeType = context.getContentResolver().getType(feedUri);
            String fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            // A MIME type with no known extension maps to UNKNOWN instead of being passed to
            // fromExtension.
            if (fileExtension != null) {
                DocumentType docType = DocumentType.fromExtension(fileExtension);
                return docType;
            } else {
                DocumentType unknown = DocumentType.UNKNOWN;
                return unknown;
            }
        } catch (Exception e) {
            Logger.INSTANCE.error(
                    "FileSharingUtils",
                    ErrorCode.ERR_000000B8, "Failed to get file sharing type.",
                    e
            );
            return DocumentType.UNKNOWN;
        }
    }
    public static boolean isDocumentType(DocumentType type) {
        // A null type gives false.
        return type != null && type.getCategory() == DocumentType.Category.DOCUMENT;
    }
}
