/*
 * Checks UndoRedoManager with steps that write "undo name" or "redo name" into a shared log, so
 * each test checks the order of calls by reading the log. JUnit makes a new instance for each test
 * method, so the log starts empty in every test.
 */
package UndoRedo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rules of the undo manager and of composite edits. */
public class UndoRedoManagerTest {

    private final List<String> log = new ArrayList<>();

    private Undoable step(String name) {
        return new Undoable() {
            @Override
            public boolean undo() { log.add("undo " + name); return true; }

            @Override
            public boolean redo() { log.add("redo " + name); return true; }
        };
    }

    @Test
    void runEditDoesTheStepAndDropsTheRedoHistory() {
        UndoRedoManager m = new UndoRedoManager();
        List<Integer> events = new ArrayList<>();
        // Each event's propertyID is recorded, and the listener checks that the manager is the
        // event's source.
        m.setListener(e -> { for (ChangeEvent c : e) { events.add(c.propertyID); assertSame(m, c.getSource()); } });
        assertFalse(m.canUndo() || m.canRedo());
        assertEquals("Undo", m.getUndoName());
        m.undo();
        m.redo();
        assertTrue(log.isEmpty());
        Undoable a = step("a");
        a.undoName = "Undo a";
        a.redoName = "Redo a";
        // runEdit performs the edit by calling the step's redo.
        m.runEdit(a);
        assertEquals(List.of("redo a"), log);
        assertEquals("Undo a", m.getUndoName());
        m.undo();
        assertEquals("Redo a", m.getRedoName());
        assertEquals("Undo", m.getUndoName());
        assertTrue(m.canRedo() && !m.canUndo());
        // A new edit after an undo drops the redo history, so the redo name goes back to "Redo".
        m.runEdit(step("b"));
        assertFalse(m.canRedo());
        assertEquals("Redo", m.getRedoName());
        m.clear();
        assertFalse(m.canUndo());
        // The four events come from runEdit a, undo, runEdit b and clear; the undo and redo on the
        // empty manager fired none.
        assertEquals(List.of(100, 100, 100, 100), events);
        assertEquals(List.of("redo a", "undo a", "redo b"), log);
    }

    @Test
    void childEditsRunAroundTheirParent() {
        UndoRedoManager m = new UndoRedoManager();
        Undoable parent = step("p");
        assertFalse(parent.hasChildren());
        // A null child is ignored.
        parent.addEdit(null);
        assertFalse(parent.hasChildren());
        Undoable c1 = step("c1");
        c1.addEdit(step("c1.1"));
        parent.addEdit(c1);
        parent.addEdit(step("c2"));
        m.runEdit(parent);
        m.undo();
        m.redo();
        // Redo runs the parent and then its children depth first in the order they were added;
        // undo runs them backwards, with the last child first, each child's own children before
        // that child, and the parent last.
        assertEquals(List.of("redo p", "redo c1", "redo c1.1", "redo c2",
                "undo c2", "undo c1.1", "undo c1", "undo p",
                "redo p", "redo c1", "redo c1.1", "redo c2"), log);
    }
}
