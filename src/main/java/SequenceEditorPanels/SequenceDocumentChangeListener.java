package SequenceEditorPanels;

/**
 * Listener for changes to the sequence documents and the undo history. Changes arrive through
 * propertyChanged; an event with propertyID 100 means the undo manager changed.
 */
public interface SequenceDocumentChangeListener extends UndoRedo.UndoRedoListener {
}
