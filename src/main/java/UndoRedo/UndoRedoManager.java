package UndoRedo;

import java.util.ArrayDeque;

/**
 * Undo and redo stacks of Undoable steps. After every change the listener gets a ChangeEvent with
 * propertyID 100.
 */
public class UndoRedoManager {

    private final ArrayDeque<Undoable> undoStack = new ArrayDeque<>();
    private final ArrayDeque<Undoable> redoStack = new ArrayDeque<>();
    private UndoRedoListener listener;

    /**
     * Does the step now (its redo side), records it for undo and forgets the redo history.
     */
    public void runEdit(Undoable edit) {
        edit.redoAll();
        undoStack.push(edit);
        redoStack.clear();
        fireChanged();
    }

    public void undo() {
        if (undoStack.isEmpty()) return;
        Undoable edit = undoStack.pop();
        edit.undoAll();
        redoStack.push(edit);
        fireChanged();
    }

    public void redo() {
        if (redoStack.isEmpty()) return;
        Undoable edit = redoStack.pop();
        edit.redoAll();
        undoStack.push(edit);
        fireChanged();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    /**
     * The name of the step undo would reverse, or "Undo" when there is none.
     */
    public String getUndoName() {
        return canUndo() ? undoStack.peek().undoName : "Undo";
    }

    /**
     * The name of the step redo would repeat, or "Redo" when there is none.
     */
    public String getRedoName() {
        return canRedo() ? redoStack.peek().redoName : "Redo";
    }

    public void clear() {
        undoStack.clear();
        redoStack.clear();
        fireChanged();
    }

    public void setListener(UndoRedoListener listener) {
        this.listener = listener;
    }

    private void fireChanged() {
        if (listener != null) listener.propertyChanged(new ChangeEvent(this, 100));
    }
}
