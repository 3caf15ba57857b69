/*
 * Exercises note and plate nodes through the tree's popup items, double-click editors, Ctrl key
 * shortcuts and the Project menu. It checks captions, stored text and cells, undo and redo, and
 * the project's changed flag. Editors are opened by double-clicking a node, found among the open
 * windows, filled with setText and closed with a window-closing event; the test then waits for the
 * node to hold the text. Plates are copied to the system clipboard and pasted under folders, under
 * the clones root when no node is selected, and onto targets that must refuse them. A save-as and
 * reopen round trip checks that notes, folder notes, plate maps and the project note survive.
 */
package MuSIC;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;
import javax.swing.text.JTextComponent;

import GraphicTreeClass.GraphicTreeNode;
import NotePad.NotePadWindow;
import PlateMapper.FrmPlateViewer;
import Transferables.PlateSelection;

import org.junit.jupiter.api.Test;

/** Notes, folder notes and plate maps; copy and paste of plates. */
public class NotePlateTest extends AppTest {

    /**
     * Add Note must be offered both on the clones root and on a user folder; the new note can be
     * undone and redone, and its edited text shows in the main text view.
     */
    @Test
    void addNewNoteFromPopupsShowsItsTextAndKeepsEdits() throws Exception {
        NodeCloneFolder folder = edtGet(() -> TreeNodes.tree.addFolder());
        for (MuSICGraphicTreeNode parent : new MuSICGraphicTreeNode[] {TreeNodes.nodeCloneFolder, folder}) {
            // Reset on each pass, so that the assertion below shows that this addition set the
            // flag.
            edt(() -> TreeNodes.nodeProject.setChanged(false));
            popup(parent, "mnuAddNote");
            // The note just added is the newest NodeNote child, which last returns.
            NodeNote note = (NodeNote) last(parent, NodeNote.class);
            assertEquals("Note", note.getText());
            assertTrue(TreeNodes.nodeProject.isChanged());
            // Undo detaches the note entirely; redo puts the same instance back under the same
            // parent.
            edt(Globals.undoManager::undo);
            assertNull(note.getParent());
            edt(Globals.undoManager::redo);
            assertSame(parent, note.getParent());
        }
        // The note under the user folder is the one added on the loop's second pass.
        NodeNote note = (NodeNote) last(folder, NodeNote.class);
        edt(() -> TreeNodes.nodeProject.setChanged(false));
        editIn(NotePadWindow.class, note, "first line\n\tsecond line");
        assertEquals("first line\n\tsecond line", note.getNoteText());
        assertTrue(TreeNodes.nodeProject.isChanged());
        // Selecting the note shows its text, newline and tab included, in the shared document read
        // by shown().
        select(note);
        assertEquals("first line\n\tsecond line", shown());
        // Undoing the edit restores the empty text of a new note, whose caption is "Note" but
        // whose text starts empty, and the view follows it.
        edt(Globals.undoManager::undo);
        assertEquals("", note.getNoteText());
        assertEquals("", shown());
    }

    /**
     * The project's own note is flagged as a system node: removing it gives no prompt and leaves
     * it in place, yet it opens in the same editor as other notes.
     */
    @Test
    void projectNoteIsASystemNoteEditedTheSameWayAndNotRemovable() throws Exception {
        NodeNote pn = projectNote();
        assertTrue(pn.isSystemNode);
        select(pn);
        clickMenu("Edit", "Remove selected items");
        settle();
        // Asserted before editing, so that a removal prompt could not be mistaken for the editor
        // window.
        assertFalse(anyDialog(), "no removal prompt for the project note");
        assertSame(TreeNodes.nodeProject, pn.getParent());
        editIn(NotePadWindow.class, pn, "About this project");
        assertEquals("About this project", pn.getNoteText());
        assertTrue(TreeNodes.nodeProject.isChanged());
    }

    /**
     * The folder note, edited through the folder's popup, is stored on the folder itself when the
     * editor closes.
     */
    @Test
    void editFolderNoteKeepsTheTextWithTheFolder() throws Exception {
        NodeCloneFolder folder = edtGet(() -> TreeNodes.tree.addFolder());
        edt(() -> TreeNodes.nodeProject.setChanged(false));
        popup(folder, "mnuEditFolderNote");
        NotePadWindow w = (NotePadWindow) window(NotePadWindow.class);
        edt(() -> find(w, JTextComponent.class, t -> true).setText("folder remark"));
        close(w);
        // Polled, because the text reaches the folder only after the closing event has been
        // handled.
        waitUntil(() -> "folder remark".equals(folder.getFolderNote()));
        assertTrue(TreeNodes.nodeProject.isChanged());
    }

    /**
     * The plate viewer shows one label column plus 12 well columns over 8 rows; table cell (r, c)
     * holds plate cell [r][c - 1], and an edit still open at closing is kept.
     */
    @Test
    void plateMapViewerShowsAnEightByTwelveGridAndKeepsEdits() throws Exception {
        popup(TreeNodes.nodeCloneFolder, "mnuAddPlate");
        NodePlate plate = (NodePlate) last(TreeNodes.nodeCloneFolder, NodePlate.class);
        assertEquals("Plate", plate.getText());
        // Undo and redo of the new plate work as they do for notes; the changed flag is reset only
        // after redo, so the assertion at the end concerns the grid edit.
        edt(Globals.undoManager::undo);
        assertNull(plate.getParent());
        edt(Globals.undoManager::redo);
        edt(() -> TreeNodes.nodeProject.setChanged(false));
        edt(() -> TreeNodes.tree.nodeDoubleClicked(plate));
        FrmPlateViewer v = (FrmPlateViewer) window(FrmPlateViewer.class);
        JTable grid = find(v, JTable.class, t -> true);
        assertEquals(8, grid.getRowCount());
        assertEquals(12, grid.getColumnCount() - 1);
        // setValueAt stores "s1, a" straight away, while the editor opened at (7, 12) is still
        // open when the window closes, so closing must commit it.
        edt(() -> {
            grid.setValueAt("s1, a", 0, 1);
            // Still being typed when the window closes.
            grid.editCellAt(7, 12);
            ((JTextComponent) grid.getEditorComponent()).setText("last");
        });
        close(v);
        // Table column 12 maps to cells[7][11]; the wait allows for the commit made during
        // closing.
        waitUntil(() -> "last".equals(plate.plate.getCells()[7][11]));
        assertEquals("s1, a", plate.plate.getCells()[0][0]);
        assertTrue(TreeNodes.nodeProject.isChanged());
        // Reopening the viewer must show the value stored in the plate, not a blank grid.
        edt(() -> TreeNodes.tree.nodeDoubleClicked(plate));
        FrmPlateViewer again = (FrmPlateViewer) window(FrmPlateViewer.class);
        assertEquals("s1, a", find(again, JTable.class, t -> true).getValueAt(0, 1));
        close(again);
    }

    /**
     * Copying a plate puts a plate flavor on the system clipboard; pasting adds an independent
     * copy under the chosen folder and selects it, and pasting onto a wrong target or with plain
     * text on the clipboard changes nothing.
     */
    @Test
    void copyAndPasteAPlate() throws Exception {
        NodeCloneFolder folder = edtGet(() -> TreeNodes.tree.addFolder());
        NodePlate src = new NodePlate("Plate");
        src.plate.setCells(new String[][] {{"x1", "x2"}});
        edt(() -> TreeNodes.tree.addNode(src, folder));
        select(src);
        ctrl(KeyEvent.VK_C);
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        assertTrue(cb.isDataFlavorAvailable(PlateSelection.copiedPlateMapFlavor));
        assertEquals("Copied to clipboard", ((JLabel) field(app, "statusLabel")).getText());
        // Changed after the copy: the pasted plates still hold "x1", so the clipboard holds the
        // plate as it was when copied.
        edt(() -> src.plate.setCells(new String[][] {{"changed"}}));

        // null stands for a right-click on empty tree space, after which the paste lands under the
        // clones root.
        for (MuSICGraphicTreeNode target : new MuSICGraphicTreeNode[] {TreeNodes.nodeCloneFolder, folder, null}) {
            edt(() -> TreeNodes.nodeProject.setChanged(false));
            if (target == null) edt(() -> TreeNodes.tree.nodeRightClicked(null, 0, 0)); else select(target);
            ctrl(KeyEvent.VK_V);
            MuSICGraphicTreeNode parent = target == null ? TreeNodes.nodeCloneFolder : target;
            NodePlate pasted = (NodePlate) last(parent, NodePlate.class);
            assertNotSame(src, pasted);
            assertEquals("x1", pasted.plate.getCells()[0][0]);
            // Each paste leaves the new plate as the tree's selection.
            assertSame(pasted, TreeNodes.tree.getSelectionPath().getLastPathComponent());
            assertTrue(TreeNodes.nodeProject.isChanged());
        }
        // The plates in the whole project are counted before the three pastes that must be
        // refused.
        int before = count();
        edt(() -> TreeNodes.nodeProject.setChanged(false));
        // With the reference sequence selected, then the source plate itself, then a folder but
        // only plain text on the clipboard, none of the Paste clicks may add a plate or mark the
        // project.
        select(TreeNodes.nodeRefSeq);
        edt(() -> menuItem("Edit", "Paste").doClick());
        select(src);
        edt(() -> menuItem("Edit", "Paste").doClick());
        cb.setContents(new StringSelection("text"), null);
        select(folder);
        edt(() -> menuItem("Edit", "Paste").doClick());
        assertEquals(before, count());
        assertFalse(TreeNodes.nodeProject.isChanged());
    }

    /**
     * New Project first writes the text and cells of open note and plate editors back into their
     * nodes and closes the editors; only then does it ask about saving, and Cancel keeps the
     * project.
     */
    @Test
    void newProjectAsksOpenNoteAndPlateWindowsAndClosesThem() throws Exception {
        popup(TreeNodes.nodeCloneFolder, "mnuAddNote");
        popup(TreeNodes.nodeCloneFolder, "mnuAddPlate");
        NodeNote note = (NodeNote) last(TreeNodes.nodeCloneFolder, NodeNote.class);
        NodePlate plate = (NodePlate) last(TreeNodes.nodeCloneFolder, NodePlate.class);
        edt(() -> TreeNodes.tree.nodeDoubleClicked(note));
        Window nw = window(NotePadWindow.class);
        edt(() -> find(nw, JTextComponent.class, t -> true).setText("unsaved words"));
        edt(() -> TreeNodes.tree.nodeDoubleClicked(plate));
        FrmPlateViewer pw = (FrmPlateViewer) window(FrmPlateViewer.class);
        // Table cell (1, 1) is plate cell [1][0], as checked below.
        edt(() -> find(pw, JTable.class, t -> true).setValueAt("w", 1, 1));
        clickMenu("Project", "New Project");
        // When the prompt appears, the editors must already be closed and their registries empty.
        dialog("Save changes?");
        assertEquals("unsaved words", note.getNoteText());
        assertEquals("w", plate.plate.getCells()[1][0]);
        assertFalse(nw.isDisplayable());
        assertFalse(pw.isDisplayable());
        assertTrue(Globals.noteEditors.isEmpty() && Globals.plateEditors.isEmpty());
        answer("Cancel");
        assertSame(TreeNodes.nodeCloneFolder, note.getParent());
    }

    /**
     * Notes, folder notes and plate maps must survive Save As and Open with tabs, newlines, a
     * non-ASCII character, commas and backslashes intact, along with a plate size other than 8 by
     * 12.
     */
    @Test
    void notesAndPlatesAreSavedAndReopened() throws Exception {
        NodeCloneFolder folder = edtGet(() -> TreeNodes.tree.addFolder());
        edt(() -> {
            NodeNote note = new NodeNote("Remarks");
            note.setNoteText("two\nlines\twith tab \u00b5");
            TreeNodes.tree.addNode(note, TreeNodes.nodeCloneFolder);
            NodePlate plate = new NodePlate("Map");
            plate.plate.rows = 16;
            plate.plate.columns = 24;
            plate.plate.setCells(new String[][] {{"a,1", ""}, {"", "b\\2"}});
            TreeNodes.tree.addNode(plate, folder);
            folder.setFolderNote("folder remark");
            projectNote().setNoteText("project words");
            TreeNodes.nodeProject.setChanged(true);
        });
        File file = new File(dir, "notes.mus");
        // Removed first, so that Save As does not stop at a question about overwriting an existing
        // file.
        file.delete();
        clickMenu("Project", "Save as");
        choose(file);
        // The save has finished once the project file is set and the changed flag has been
        // cleared.
        waitUntil(() -> file.equals(Globals.projectFile) && !TreeNodes.nodeProject.isChanged());
        // clearAll empties the project, including the project note, so the values checked after
        // Open can only come from the file.
        edt(() -> call(app, "clearAll"));
        assertEquals("", projectNote().getNoteText());
        clickMenu("Project", "Open an existing project");
        choose(file);
        // The clones root holds the note and the folder once loading has finished.
        waitUntil(() -> TreeNodes.nodeCloneFolder.getChildCount() == 2);
        settle();
        NodeNote note = (NodeNote) last(TreeNodes.nodeCloneFolder, NodeNote.class);
        assertEquals("Remarks", note.getText());
        assertEquals("two\nlines\twith tab \u00b5", note.getNoteText());
        NodeCloneFolder f = (NodeCloneFolder) last(TreeNodes.nodeCloneFolder, NodeCloneFolder.class);
        assertEquals("folder remark", f.getFolderNote());
        NodePlate plate = (NodePlate) last(f, NodePlate.class);
        assertEquals("Map", plate.getText());
        assertEquals(16, plate.plate.rows);
        assertEquals(24, plate.plate.columns);
        assertEquals("a,1", plate.plate.getCells()[0][0]);
        assertEquals("b\\2", plate.plate.getCells()[1][1]);
        assertEquals("project words", projectNote().getNoteText());
        assertFalse(TreeNodes.nodeProject.isChanged());
    }

    // helpers

    /** Left-clicks the node in the tree. */
    private static void select(MuSICGraphicTreeNode node) throws Exception {
        // Both calls are needed: the first sets the tree's selection, the second runs the same
        // handler a left click would, which updates the text view and the Edit menu's target.
        edt(() -> {
            TreeNodes.tree.setSelectedNode(node);
            TreeNodes.tree.nodeLeftClicked(node, 0, 0);
        });
    }

    /** Presses Ctrl and the key in the tree, so that the key goes where the tree lets it go. */
    private static void ctrl(int key) throws Exception {
        // A KEY_PRESSED event with the Ctrl mask is dispatched to the tree itself, so its own key
        // handling decides what Ctrl+C or Ctrl+V acts on.
        edt(() -> TreeNodes.tree.dispatchEvent(new KeyEvent(TreeNodes.tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                InputEvent.CTRL_DOWN_MASK, key, KeyEvent.CHAR_UNDEFINED)));
    }

    /** Right-clicks the node and picks the popup item held in the tree's field of that name. */
    private static void popup(MuSICGraphicTreeNode node, String item) throws Exception {
        // The item is taken from the tree's field of that name and must be showing, which proves
        // the popup offers it for this node; clearing the selected path afterwards closes the
        // popup.
        edt(() -> {
            TreeNodes.tree.setSelectedNode(node);
            TreeNodes.tree.nodeRightClicked(node, 0, 0);
            JMenuItem mi = (JMenuItem) field(TreeNodes.tree, item);
            assertTrue(mi.isShowing(), item + " offered");
            mi.doClick();
            MenuSelectionManager.defaultManager().clearSelectedPath();
        });
    }

    /**
     * Fails if the parent has no child of the type, otherwise returns the last one, which is the
     * newest when nodes are appended.
     */
    private static GraphicTreeNode last(MuSICGraphicTreeNode parent, Class<?> type) {
        ArrayList<GraphicTreeNode> list = GraphicTreeNode.getChildNodes(parent, type);
        assertFalse(list.isEmpty(), "no " + type.getSimpleName());
        return list.get(list.size() - 1);
    }

    /**
     * Takes the first NodeNote child of the project flagged as a system node, and fails if there
     * is none.
     */
    private static NodeNote projectNote() {
        for (GraphicTreeNode n : GraphicTreeNode.getChildNodes(TreeNodes.nodeProject, NodeNote.class)) {
            if (((NodeNote) n).isSystemNode) return (NodeNote) n;
        }
        throw new AssertionError("no project note");
    }

    /** Double-clicks the node, types the text into the window that opens and closes it. */
    private static void editIn(Class<? extends Window> type, MuSICGraphicTreeNode node, String text) throws Exception {
        edt(() -> TreeNodes.tree.nodeDoubleClicked(node));
        Window w = window(type);
        edt(() -> find(w, JTextComponent.class, t -> true).setText(text));
        close(w);
        // settle lets the event queue drain after closing, so that the node holds the text when
        // the caller checks it.
        settle();
    }

    /**
     * Polls until a showing window of the type exists; the list carries the match out of the
     * lambda, which cannot assign a local variable.
     */
    private static Window window(Class<? extends Window> type) throws InterruptedException {
        List<Window> found = new ArrayList<>();
        waitUntil(() -> {
            for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) { found.add(w); return true; }
            return false;
        });
        return found.get(0);
    }

    /** Closes the window as its close box does. */
    private static void close(Window w) throws Exception {
        // WINDOW_CLOSING runs the window's own closing listeners, as the close box would; the
        // method returns only after the window has been disposed.
        edt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
        waitUntil(() -> !w.isDisplayable());
        settle();
    }

    private static boolean anyDialog() {
        for (Window w : Window.getWindows()) if (w instanceof java.awt.Dialog && w.isShowing()) return true;
        return false;
    }

    private static String shown() throws Exception {
        // Reads the whole of the shared document, from offset 0 to its length.
        return Globals.txtSeqDoc.getText(0, Globals.txtSeqDoc.getLength());
    }

    private static int count() {
        int n = 0;
        // Counts every plate anywhere below the project by walking the tree depth first.
        for (Object o : java.util.Collections.list(TreeNodes.nodeProject.depthFirstEnumeration())) if (o instanceof NodePlate) n++;
        return n;
    }
}
