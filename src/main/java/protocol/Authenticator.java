package protocol;

import android.net.Uri;

/**
 * Adds the credentials a file URL needs (e.g. signed query parameters) to the URL being built.
 */
public interface Authenticator {

    void authenticate(Uri.Builder uriBuilder);
}
