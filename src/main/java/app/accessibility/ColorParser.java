package app.accessibility;

import android.graphics.Color;

/**
 * Colours as structured content writes them ("#RRGGBB", "#AARRGGBB" or a colour name).
 */
public final class ColorParser {

    private ColorParser() {
    }

    /**
     * Null for an empty or unreadable value.
     */
    public static Integer parseColor(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
