/*
 * Exception carrying an error code next to its message; toString puts both on one line, as
 * AuthError{CODE: message}.
 */
package authentication;

import auth.error.AuthErrorCode;

/**
 * Why a consumer authentication failed.
 */
public class AuthError extends Exception {

    private final AuthErrorCode code;

    public AuthError(AuthErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    public AuthErrorCode getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AuthError{" + code + ": " + getMessage() + "}";
    }
}
