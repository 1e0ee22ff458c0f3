package app.pager;

import android.widget.ImageView;

/**
 * Loads the images of structured content in place of the view listener.
 */
public interface ImageListener {
    void loadImage(ImageView imageView, String imageUrl);
}
