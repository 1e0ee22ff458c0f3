/*
 * An immutable value for a separator's colour, background colour and paddings, each of which may
 * be null. equals, hashCode and toString all use all three fields. Two instances built with the
 * same values therefore behave alike as map or set keys.
 */
package app.style;

import kotlin.jvm.internal.Intrinsics;

public final class SeparatorStyle {

    /**
     * Colours are boxed Integers, so null can mean not set and stays distinct from any colour
     * value such as 0.
     */
    private final Integer color;

    private final Integer backgroundColor;

    private final PaddingSpec paddings;

    public SeparatorStyle(Integer color, Integer backgroundColor, PaddingSpec paddings) {
        this.color = color;
        this.backgroundColor = backgroundColor;
        this.paddings = paddings;
    }

    public final Integer getBackgroundColor() {
        return this.backgroundColor;
    }

    public final Integer getColor() {
        return this.color;
    }

    public PaddingSpec getPaddings() {
        return this.paddings;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SeparatorStyle)) {
            return false;
        } else {
            SeparatorStyle that = (SeparatorStyle)other;
            if (!Intrinsics.areEqual(this.color, that.color)) {
                return false;
            } else if (!Intrinsics.areEqual(this.backgroundColor, that.backgroundColor)) {
                return false;
            } else {
                if (!Intrinsics.areEqual(this.paddings, that.paddings)) {
                    return false;
                }

                return true;
            }
        }
    }

    public int hashCode() {
        Integer colorValue = this.color;
        // Fields are combined as (c*31 + b)*31 + p with null counted as 0; for example, colour 1,
        // background 2 and null paddings give (31 + 2)*31 = 1023.
        int result = (colorValue == null ? 0 : colorValue.hashCode()) * 31;
        Integer background = this.backgroundColor;
        result = (result + (background == null ? 0 : background.hashCode())) * 31;
        PaddingSpec paddingValue = this.paddings;
        return result + (paddingValue == null ? 0 : paddingValue.hashCode());
    }

    public String toString() {
        Integer colorValue = this.color;
        Integer background = this.backgroundColor;
        PaddingSpec paddingValue = this.paddings;
        return "SeparatorStyle(color=" + colorValue + ", backgroundColor=" + background + ", paddings=" + paddingValue + ')';
    }
}
