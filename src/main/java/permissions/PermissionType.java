package permissions;

/**
 * What a runtime permission is asked for: the camera for photos and calls, the microphone for
 * voice messages and calls.
 */
public enum PermissionType {
    PHOTO_SHARING,
    VOICE_RECORDING
}
