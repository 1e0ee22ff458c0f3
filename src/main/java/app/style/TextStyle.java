/*
 * An immutable value describing how text is drawn: weight, slant, colours, size, alignment, border
 * and paddings. The constructor requires textSize and textAlignment to be non-null. The colour,
 * border and padding fields may be null, meaning not set. equals compares all nine fields,
 * hashCode mixes all nine with 31 as the multiplier, and toString lists them.
 */
package app.style;

import kotlin.jvm.internal.Intrinsics;

public final class TextStyle {

    private final boolean bold;

    private final boolean italic;

    /**
     * Colours are boxed Integers; null means no colour was given and stays distinct from any
     * number such as 0.
     */
    private final Integer textColor;

    private final TextSize textSize;

    private final TextAlignment textAlignment;

    private final Integer backgroundColor;

    private final Integer borderColor;

    /**
     * Null when the JSON had no "border-radius" key, which keeps it apart from a radius of 0.
     */
    private final Integer borderRadius;

    private final PaddingSpec paddings;

    /**
     * Throws through Intrinsics when textSize or textAlignment is null; every other reference is
     * stored as given.
     */
    public TextStyle(boolean bold, boolean italic, Integer textColor, TextSize textSize, TextAlignment textAlignment, Integer backgroundColor, Integer borderColor, Integer borderRadius, PaddingSpec paddings) {
        Intrinsics.checkNotNullParameter(textSize, "textSize");
        Intrinsics.checkNotNullParameter(textAlignment, "textAlignment");
        this.bold = bold;
        this.italic = italic;
        this.textColor = textColor;
        this.textSize = textSize;
        this.textAlignment = textAlignment;
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        this.borderRadius = borderRadius;
        this.paddings = paddings;
    }

    public final Integer getBackgroundColor() {
        return this.backgroundColor;
    }

    public final Integer getBorderColor() {
        return this.borderColor;
    }

    public final Integer getBorderRadius() {
        return this.borderRadius;
    }

    public PaddingSpec getPaddings() {
        return this.paddings;
    }

    public final TextAlignment getTextAlignment() {
        return this.textAlignment;
    }

    public final Integer getTextColor() {
        return this.textColor;
    }

    public final TextSize getTextSize() {
        return this.textSize;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TextStyle)) {
            return false;
        } else {
            TextStyle that = (TextStyle)other;
            // Primitives and enums are compared with != and boxed or object fields with areEqual,
            // which treats two nulls as equal.
            if (this.bold != that.bold) {
                return false;
            } else if (this.italic != that.italic) {
                return false;
            } else if (!Intrinsics.areEqual(this.textColor, that.textColor)) {
                return false;
            } else if (this.textSize != that.textSize) {
                return false;
            } else if (this.textAlignment != that.textAlignment) {
                return false;
            } else if (!Intrinsics.areEqual(this.backgroundColor, that.backgroundColor)) {
                return false;
            } else if (!Intrinsics.areEqual(this.borderColor, that.borderColor)) {
                return false;
            } else if (!Intrinsics.areEqual(this.borderRadius, that.borderRadius)) {
                return false;
            } else {
                if (!Intrinsics.areEqual(this.paddings, that.paddings)) {
                    return false;
                }

                return true;
            }
        }
    }

    public final boolean isBold() {
        return this.bold;
    }

    public final boolean isItalic() {
        return this.italic;
    }

    public int hashCode() {
        // For bold true and italic false, the result starts at 1 and then becomes 1*31 + 0 = 31
        // before the colour is mixed in. Enum hash codes are identity-based, so this hash can
        // differ between runs and should not be persisted.
        int result = this.bold ? 1 : 0;
        result = result * 31 + (this.italic ? 1 : 0);
        result = result * 31 + (this.textColor == null ? 0 : this.textColor.hashCode());
        result = result * 31 + this.textSize.hashCode();
        result = result * 31 + this.textAlignment.hashCode();
        Integer value = this.backgroundColor;
        result = result * 31 + (value == null ? 0 : value.hashCode());
        value = this.borderColor;
        result = result * 31 + (value == null ? 0 : value.hashCode());
        value = this.borderRadius;
        result = result * 31 + (value == null ? 0 : value.hashCode());
        PaddingSpec paddingValue = this.paddings;
        return result * 31 + (paddingValue == null ? 0 : paddingValue.hashCode());
    }

    public String toString() {
        boolean boldValue = this.bold;
        boolean italicValue = this.italic;
        Integer textColorValue = this.textColor;
        TextSize textSizeValue = this.textSize;
        TextAlignment alignmentValue = this.textAlignment;
        Integer backgroundValue = this.backgroundColor;
        Integer borderColorValue = this.borderColor;
        Integer borderRadiusValue = this.borderRadius;
        PaddingSpec paddingValue = this.paddings;
        // The flags are labelled isBold and isItalic to match the getters rather than the field
        // names.
        return "TextStyle(isBold=" + boldValue + ", isItalic=" + italicValue + ", textColor=" + textColorValue + ", textSize=" + textSizeValue + ", textAlignment=" + alignmentValue + ", backgroundColor=" + backgroundValue + ", borderColor=" + borderColorValue + ", borderRadius=" + borderRadiusValue + ", paddings=" + paddingValue + ')';
    }
}
