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
 * handles every kind, including the layout, quick-replies and carousel containers.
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
     * Visit quick replies (a grid of buttons).
     */
    void visitQuickReplies(GridLayout grid);

    /**
     * Visit an image element.
     */
    void visitImage(ImageElement field);

    /**
     * Visit a vertical or horizontal layout.
     */
    void visitLayout(GroupLayout group);

    /**
     * Visit a carousel (its cards spaced by the padding).
     */
    void visitCarousel(PaddedLayoutElement group);
}
