package permissions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Whether the user asked not to be asked again for a permission (the platform then no longer
 * prompts, only the app's settings page grants it).
 */
public class PermissionStates {

    private final Map<PermissionType, Boolean> doNotAskAgain = new ConcurrentHashMap<>();

    public void setDoNotAskAgain(PermissionType type, boolean value) {
        doNotAskAgain.put(type, value);
    }

    public boolean isDoNotAskAgain(PermissionType type) {
        return doNotAskAgain.getOrDefault(type, false);
    }
}
