package SequenceEditorPanels;

/**
 * Decides which items of an extensible array are kept: items for which isValid returns false are
 * dropped.
 */
public interface ExtensibleArrayValidator<T> {

    boolean isValid(T item);
}
