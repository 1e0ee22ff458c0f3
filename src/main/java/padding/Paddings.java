/*
 * Holds four immutable pixel insets that PaddingResolver creates and merges.
 */
package padding;

/**
 * Paddings in px, start and end as the layout direction reads them.
 */
public final class Paddings {

    /**
     * All zero, so merging it with any Paddings leaves that Paddings' values unchanged.
     */
    public static final Paddings NONE = new Paddings(0, 0, 0, 0);

    private final int start;
    private final int top;
    private final int end;
    private final int bottom;

    public Paddings(int start, int top, int end, int bottom) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
    }

    public int getStart() {
        return start;
    }

    public int getTop() {
        return top;
    }

    public int getEnd() {
        return end;
    }

    public int getBottom() {
        return bottom;
    }
}
