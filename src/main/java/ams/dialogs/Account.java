package ams.dialogs;

import auth.AuthenticationParams;

/**
 * A brand account of the consumer: the authentication it connects with, and once signed in its
 * consumer id and access token.
 */
public class Account {

    private final String brandId;
    public AuthenticationParams authParams;
    private volatile String accountId;
    private volatile String token;
    private volatile String sessionId;

    public Account(String brandId) {
        this.brandId = brandId;
    }

    /**
     * The consumer id of the signed-in account.
     */
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * The access token of the signed-in account (sent as jwt / bearer).
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * True once the account holds an access token.
     */
    public boolean isAuthenticated() {
        return token != null;
    }

    /**
     * Ends the sign-in session in progress.
     */
    public void clearSession() {
        sessionId = null;
    }

    /**
     * Forgets the signed-in consumer and its token.
     */
    public void clearAuthState() {
        accountId = null;
        token = null;
    }

    @Override
    public String toString() {
        return "Account: {brandId: " + brandId + ", authenticated: " + isAuthenticated() + "}";
    }
}
