package UndoRedo;

import java.util.ArrayList;

/**
 * One undoable step. undo and redo do this step's own work; child edits added with addEdit are
 * run around it by the UndoRedoManager: redo runs this step and then the children in order, undo
 * runs the children in reverse order and then this step.
 */
public abstract class Undoable {

    /**
     * Tooltip names of the step, shown by the undo and redo controls.
     */
    public String undoName = "Undo";
    public String redoName = "Redo";

    private final ArrayList<Undoable> childEdits = new ArrayList<>();

    public abstract boolean undo();

    public abstract boolean redo();

    /**
     * Adds a child step; null is ignored.
     */
    public void addEdit(Undoable child) {
        if (child != null) childEdits.add(child);
    }

    public boolean hasChildren() {
        return !childEdits.isEmpty();
    }

    final void redoAll() {
        redo();
        for (Undoable child : childEdits) child.redoAll();
    }

    final void undoAll() {
        for (int x = childEdits.size() - 1; x >= 0; x--) childEdits.get(x).undoAll();
        undo();
    }
}
