package listeners;

/**
 * Hears the hybrid host's actions on the conversation screen: the view mode (read only or not),
 * and requests to open the camera, the photo picker or the file chooser.
 */
public interface HybridActionListener {

    void changeViewMode(boolean readOnly);

    void openCamera();

    void openPhotoPicker();

    void showFileChooser();
}
