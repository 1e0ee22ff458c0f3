package navigation;

/**
 * Where the app goes after the session ended. The SDK itself names no target (null).
 */
public interface NavigationTarget {
}
