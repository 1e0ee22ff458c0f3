package structured.view;

/**
 * Takes the corner radius (px) of the structured content's outermost view.
 */
public interface StyleHelper {
    void setRadius(float radius);
}
