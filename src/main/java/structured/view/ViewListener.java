/*
 * Receives image-load requests and start, progress and finish events; onQuickRepliesReady defaults
 * to doing nothing.
 */
package structured.view;

import android.widget.ImageView;

public interface ViewListener {
    void loadImage(ImageView imageView, String imageUrl);

    void onStart();

    void onProgress(int index, float progress, int total);

    void onFinish();

    default void onQuickRepliesReady() {
    }
}
