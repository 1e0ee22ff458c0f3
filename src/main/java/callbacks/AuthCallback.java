package callbacks;

import authentication.AuthError;

import model.AccountInfo;

/**
 * Hears the outcome of a consumer authentication.
 */
public interface AuthCallback {

    void onAuthSuccess(AccountInfo accountInfo);

    void onAuthFailed(AuthError error);

    /**
     * The authenticated consumer differs from the one before.
     */
    void onAccountChanged(AccountInfo previous, AccountInfo current);
}
