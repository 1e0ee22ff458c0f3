package logout;

/**
 * Hears the outcome of logging out of the SDK.
 */
public interface LogoutCallback {

    void onLogoutSucceeded();

    void onLogoutFailed();
}
