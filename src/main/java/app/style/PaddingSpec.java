/*
 * Four paddings that compare by value: specs with the same four numbers are equal and hash alike,
 * so they work as map or set keys.
 */
package app.style;

/**
 * Paddings in dp as a style gives them: leading, top, bottom, trailing. Value object.
 */
public final class PaddingSpec {

    private final int leading;
    private final int top;
    private final int bottom;
    private final int trailing;

    public PaddingSpec(int leading, int top, int bottom, int trailing) {
        this.leading = leading;
        this.top = top;
        this.bottom = bottom;
        this.trailing = trailing;
    }

    public int getLeading() {
        return leading;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    public int getTrailing() {
        return trailing;
    }

    public boolean equals(Object other) {
        if (!(other instanceof PaddingSpec)) {
            return false;
        }
        PaddingSpec that = (PaddingSpec) other;
        return leading == that.leading && top == that.top && bottom == that.bottom && trailing == that.trailing;
    }

    public int hashCode() {
        // Base-31 polynomial over leading, top, bottom and trailing in that order; for 1, 2, 3, 4
        // it gives ((1*31+2)*31+3)*31+4 = 31810.
        return ((leading * 31 + top) * 31 + bottom) * 31 + trailing;
    }

    public String toString() {
        return "PaddingSpec(leading=" + leading + ", top=" + top + ", bottom=" + bottom + ", trailing=" + trailing + ')';
    }
}
