package auth.error;

/**
 * Kinds of authentication failure, reported as a TaskError.
 */
public enum AuthErrorCode implements TaskError{
	NETWORK,
	CLIENT,
	AUTH_INVALID,
	// Identity Provider encountered an error.
	IDP_FAILURE,
	INVALID_CERTIFICATE,
	USER_EXPIRED,
	TOKEN_EXPIRED,
	STEP_UP_FAILURE,
	// Generic failure other than the ones specified above.
	UNKNOWN
}
