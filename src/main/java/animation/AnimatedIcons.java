package animation;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows a drawable in an image view and starts it when it animates.
 */
public final class AnimatedIcons {

    private AnimatedIcons() {
    }

    public static void play(ImageView view, int drawableId) {
        view.setImageResource(drawableId);
        Drawable drawable = view.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
