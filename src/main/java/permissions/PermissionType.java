package permissions;

/**
 * What a runtime permission is asked for: sharing photos (camera) or recording voice (microphone).
 */
public enum PermissionType {
    PHOTO_SHARING,
    VOICE_RECORDING
}
