package capability;

import java.util.List;

/**
 * An element with click actions (actions.Action), in the order they run.
 */
public interface ActionProvider {
    List getActions();
}
