/*
 * Error for a photo picker result that cannot be parsed. It takes no arguments.
 */
package app.picker;

import expo.modules.kotlin.exception.CodedException;

public final class PhotoPickerParseException extends CodedException {
    public PhotoPickerParseException() {
        super("Failed to parse PhotoPicker result", null, 2, null);
    }
}
