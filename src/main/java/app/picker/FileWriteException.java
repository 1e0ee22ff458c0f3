/*
 * Error raised when a file write fails, with the target file shown as a file URI in the message.
 */
package app.picker;

import android.net.Uri;

import expo.modules.kotlin.exception.CodedException;

import java.io.File;

public final class FileWriteException extends CodedException {
    public FileWriteException(File file, Throwable cause) {
        super("Failed to write a file '" + describe(file) + "'", cause);
    }

    /**
     * A null file gives an empty name, so the message shows quotes with nothing between them.
     */
    private static String describe(File file) {
        Uri uri = file != null ? Uri.fromFile(file) : null;
        String uriString = uri != null ? uri.toString() : null;
        if (uriString != null) {
            return uriString;
        } else {
            return "";
        }
    }
}
