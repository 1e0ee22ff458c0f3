/*
 * An immutable value holding only optional paddings; its equality, hash and text form all come
 * from that one field.
 */
package app.style;

import kotlin.jvm.internal.Intrinsics;

public final class PlainStyle {

    /**
     * Null when no padding was given; a null value hashes to 0 and is equal only to another null.
     */
    private final PaddingSpec paddings;

    public PlainStyle(PaddingSpec paddings) {
        this.paddings = paddings;
    }

    public PaddingSpec getPaddings() {
        return this.paddings;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PlainStyle)) {
            return false;
        } else {
            PlainStyle that = (PlainStyle)other;
            if (!Intrinsics.areEqual(this.paddings, that.paddings)) {
                return false;
            } else {
                return true;
            }
        }
    }

    public int hashCode() {
        PaddingSpec value = this.paddings;
        int result = value == null ? 0 : value.hashCode();
        return result;
    }

    public String toString() {
        return "PlainStyle(paddings=" + this.paddings + ')';
    }
}
