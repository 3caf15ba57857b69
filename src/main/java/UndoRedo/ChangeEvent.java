package UndoRedo;

import java.util.EventObject;

/**
 * Tells a listener which property of the source changed. 100 means the undo/redo state changed.
 */
public class ChangeEvent extends EventObject {

    public int propertyID;

    public ChangeEvent(Object source, int propertyID) {
        super(source);
        this.propertyID = propertyID;
    }
}
