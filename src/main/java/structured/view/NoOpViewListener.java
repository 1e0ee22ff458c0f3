/*
 * Implements ViewListener with empty bodies, so image loads and progress events are ignored;
 * onQuickRepliesReady keeps the interface's empty default.
 */
package structured.view;

import android.widget.ImageView;

public final class NoOpViewListener implements ViewListener {
    @Override
    public void loadImage(ImageView imageView, String imageUrl) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int index, float progress, int total) {
    }

    @Override
    public void onFinish() {
    }
}
