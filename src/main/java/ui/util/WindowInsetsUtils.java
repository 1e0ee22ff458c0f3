/*
 * Tells whether an insets animation involves the soft keyboard by testing the IME bit in its type
 * mask.
 */
package ui.util;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class WindowInsetsUtils {

    public static final boolean hasImeInsets(WindowInsetsAnimationCompat insets) {
        return (insets.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0;
    }
}
