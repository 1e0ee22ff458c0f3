package auth;

/**
 * How the consumer is identified: with the host app's credentials (AUTH), as an anonymous
 * consumer signed up on the spot (SIGN_UP), or not at all (UN_AUTH).
 */
public enum AuthType {
    AUTH,
    SIGN_UP,
    UN_AUTH
}
