package res;

import com.altarex.R;

/**
 * String arrays of the satisfaction survey.
 */
public final class ArrayIds {

    public static final int STAR_DESCRIPTIONS = R.array.feedback_star_descriptions;

    private ArrayIds() {
    }
}
