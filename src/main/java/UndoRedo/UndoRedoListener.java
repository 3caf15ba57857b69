package UndoRedo;

/**
 * Receives the changes of an UndoRedoManager.
 */
public interface UndoRedoListener {

    void propertyChanged(ChangeEvent... events);
}
