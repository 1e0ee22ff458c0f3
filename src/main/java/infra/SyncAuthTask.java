package infra;

import android.text.TextUtils;

import connection.BrandManager;

import core.ChatCallback;

/**
 * Lets work that needs an authenticated brand go on only when the brand holds a token.
 */
public class SyncAuthTask {

    private final BrandManager brandManager;
    private final String brandId;
    private final ChatCallback<Void, Exception> callback;

    public SyncAuthTask(BrandManager brandManager, String brandId, ChatCallback<Void, Exception> callback) {
        this.brandManager = brandManager;
        this.brandId = brandId;
        this.callback = callback;
    }

    /**
     * Calls onSuccess and returns true when the brand is authenticated. Returns false, without
     * calling the callback, when it is not: the caller then starts the authentication.
     */
    public boolean authenticate() {
        if (TextUtils.isEmpty(brandManager.getJwt(brandId))) {
            return false;
        }
        callback.onSuccess(null);
        return true;
    }
}
