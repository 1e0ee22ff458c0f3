/*
 * Holds the consumer id, access token and authentication parameters, fixed once constructed; no
 * field is checked for null.
 */
package model;

import auth.AuthenticationParams;

/**
 * The signed-in consumer: id, access token and the authentication used.
 */
public class AccountInfo {

    private final String consumerId;
    private final String accessToken;
    private final AuthenticationParams authParams;

    public AccountInfo(String consumerId, String accessToken, AuthenticationParams authParams) {
        this.consumerId = consumerId;
        this.accessToken = accessToken;
        this.authParams = authParams;
    }

    public String getConsumerId() {
        return consumerId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public AuthenticationParams getAuthParams() {
        return authParams;
    }

    @Override
    public String toString() {
        // Only the consumer id is printed, so the access token stays out of any line built from
        // toString.
        return "AccountInfo: {consumerId: " + consumerId + "}";
    }
}
