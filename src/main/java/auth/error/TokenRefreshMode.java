/*
 * Lists three token refresh modes; the enum itself carries no fields or behavior.
 */
package auth.error;

public enum TokenRefreshMode {
	REGULAR,

	PROACTIVE,

	C2M
}
