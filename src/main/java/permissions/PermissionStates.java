package permissions;

import java.util.EnumMap;
import java.util.Map;

/**
 * Whether the user asked not to be asked again for a permission, per kind.
 */
public class PermissionStates {

    private final Map<PermissionType, Boolean> doNotAskAgain = new EnumMap<>(PermissionType.class);

    public synchronized void setDoNotAskAgain(PermissionType type, boolean value) {
        doNotAskAgain.put(type, value);
    }
}
