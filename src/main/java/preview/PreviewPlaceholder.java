package preview;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import res.Drawables;

/**
 * What an image row shows while its preview loads.
 */
public final class PreviewPlaceholder {

    private PreviewPlaceholder() {
    }

    public static Drawable create(Context context) {
        return ContextCompat.getDrawable(context, Drawables.preview_placeholder);
    }
}
