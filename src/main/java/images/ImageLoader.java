package images;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import network.RequestManager;
import okhttp3.Call;

/**
 * The one Picasso of the app. It fetches with the app's OkHttp client as it stands at each request,
 * so images come with the same trusted certificates as the SDK's requests.
 */
public final class ImageLoader {

    private static Picasso picasso;

    private ImageLoader() {
    }

    public static synchronized Picasso with(Context context) {
        if (picasso == null) {
            picasso = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new OkHttp3Downloader((Call.Factory) request -> RequestManager.getClient().newCall(request)))
                    .build();
        }
        return picasso;
    }
}
