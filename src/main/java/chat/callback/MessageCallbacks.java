package chat.callback;

import app.ui.elements.ImageElement;
import app.ui.elements.LocationElement;
import app.ui.elements.TextElement;
import app.ui.elements.TitledTextElement;

import layout.element.GridLayout;
import layout.element.GroupLayout;
import layout.element.PaddedLayoutElement;

/**
 * Visitor over message layout elements, with one method per element type. An implementation
 * handles every kind, including the grid, group and padded containers.
 */
public interface MessageCallbacks {

    /**
     * Visit a location element.
     */
    void visitLocation(LocationElement location);

    /**
     * Visit a text field.
     */
    void visitText(TextElement field);

    /**
     * Visit a text field with a title.
     */
    void visitTitledText(TitledTextElement field);

    /**
     * Visit a grid container.
     */
    void visitGrid(GridLayout grid);

    /**
     * Visit an image element.
     */
    void visitImage(ImageElement field);

    /**
     * Visit a group.
     */
    void visitGroup(GroupLayout group);

    /**
     * Visit a padding group.
     */
    void visitPadded(PaddedLayoutElement group);
}
