package imaging;

import com.squareup.picasso.Callback;

/**
 * Picasso's callback under the names the rows give it: the image is shown, or it failed.
 */
public interface ImageLoadCallback extends Callback {

    void onImageLoadStart();

    void onImageLoadError(Exception exception);

    @Override
    default void onSuccess() {
        onImageLoadStart();
    }

    @Override
    default void onError(Exception e) {
        onImageLoadError(e);
    }
}
