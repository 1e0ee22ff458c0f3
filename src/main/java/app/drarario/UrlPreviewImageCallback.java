/*
 * Shows the holder's preview image when a load starts and hides it when the load fails, reaching
 * the image through UrlViewHolder.getPreviewImage.
 */
package app.drarario;

import imaging.ImageLoadCallback;

import android.view.View;

class UrlPreviewImageCallback implements ImageLoadCallback {
    final UrlViewHolder holder;

    UrlPreviewImageCallback(UrlViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onImageLoadStart() {
        UrlViewHolder.getPreviewImage(holder).setVisibility(View.VISIBLE);
    }

    @Override
    public void onImageLoadError(Exception exception) {
        UrlViewHolder.getPreviewImage(holder).setVisibility(View.GONE);
    }
}
