/*
 * Exercises the project tree through mouse events dispatched to it, one drag with the real
 * pointer, popup menus, the Edit and Tools menus and toolbar buttons. After each action it checks
 * node order, captions, style flags, the changed flag and the undo and redo history. The helpers
 * build clone folders on the event thread, find popup items by text at any depth, and take row
 * positions from getPathBounds, either as tree coordinates for dispatched events or as screen
 * coordinates for the Robot. Actions that open a modal prompt, chooser or colour dialog are
 * started with clickMenu or later and answered with reply, answer or choose; the rest run directly
 * through edt.
 */
package MuSIC;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.TreePath;

import GraphicTreeClass.GraphicTreeNode;

import org.junit.jupiter.api.Test;

/** The project tree: clicks, popups, rename, remove, drops, undo and redo, sorting. */
public class TreeEditTest extends AppTest {

    @Test
    void treeDrawsNodesAndReactsToClicks() throws Exception {
        // Sequences are given as "name:bases"; the folder and its parent are expanded so the rows
        // have bounds for the mouse helpers.
        NodeCloneFolder f = folder("F", "s1:ACGT", "s2:AC");
        NodeSeq s1 = seq(f, 0), s2 = seq(f, 1);
        // The note is made and added on the event thread, and edtGet hands it back to the test.
        NodeNote note = edtGet(() -> { NodeNote n = new NodeNote("Memo"); TreeNodes.tree.addNode(n, f); return n; });
        edt(() -> { s1.textBold = true; s1.setTextForeColor(Color.RED); });
        // The renderer is called directly, so the check reads the caption font and colour as the
        // tree would draw them.
        JLabel shown = rendered(s1);
        assertTrue(shown.getFont().isBold());
        assertEquals(Color.RED, shown.getForeground());
        assertSame(f.getIconOpened(), rendered(f).getIcon());
        // Collapsing through the tree also clears the node's expanded flag and switches the folder
        // to its closed icon.
        edt(() -> TreeNodes.tree.collapsePath(path(f)));
        assertFalse(f.expanded);
        assertSame(f.getIconClosed(), rendered(f).getIcon());
        edt(() -> TreeNodes.tree.expandPath(path(f)));
        assertTrue(f.expanded);

        mouse(s1, MouseEvent.BUTTON1, 1, 0);
        assertSame(s1, TreeNodes.tree.getSelectedNode());
        // A Ctrl-click adds to the selection instead of replacing it.
        mouse(s2, MouseEvent.BUTTON1, 1, InputEvent.CTRL_DOWN_MASK);
        assertEquals(2, TreeNodes.tree.getSelectedNodes().length);
        JPopupMenu popup = rightClick(s2);
        assertNotNull(item(popup, "Duplicate Item(s)"));
        close();
        // A right-click on a node that is already in a multi-selection keeps both nodes selected.
        assertEquals(2, TreeNodes.tree.getSelectedNodes().length, "right click keeps a multi-selection");
        // Each kind of node gets its own popup: Duplicate for a sequence, Add a New Folder for the
        // clone root, Align for a clone folder.
        assertNotNull(item(rightClick(TreeNodes.nodeCloneFolder), "Add a New Folder"));
        close();
        assertNotNull(item(rightClick(f), "Align Selected Clone(s)"));
        close();

        mouse(note, MouseEvent.BUTTON1, 1, 0);
        // The first press selects the note. The second carries a click count of 2, a double-click,
        // which opens the "Note - Memo" window.
        mouse(note, MouseEvent.BUTTON1, 2, 0);
        waitUntil(() -> { for (Frame w : Frame.getFrames()) if (w.isShowing() && "Note - Memo".equals(w.getTitle())) return true; return false; });
    }

    @Test
    void addCloneFolderFromMenuAndPopup() throws Exception {
        // getLastClone is the number the next default folder name uses. Each addition names a
        // folder Clone_n and raises the counter by one, and undoing an addition lowers it again.
        int n = TreeNodes.nodeProject.getLastClone();
        edt(() -> menuItem("Edit", "Add a clone folder").doClick());
        GraphicTreeNode added = last(TreeNodes.nodeCloneFolder);
        assertEquals("Clone_" + n, added.getText());
        assertTrue(TreeNodes.tree.isVisible(path(added)));
        assertTrue(TreeNodes.nodeProject.isChanged());
        popupClick(TreeNodes.nodeCloneFolder, "Add a New Folder");
        assertEquals("Clone_" + (n + 1), last(TreeNodes.nodeCloneFolder).getText());
        assertEquals(n + 2, TreeNodes.nodeProject.getLastClone());
        edt(() -> menuItem("Edit", "Undo").doClick());
        // Undo removed only the second folder, so the first is last again.
        assertSame(added, last(TreeNodes.nodeCloneFolder));
        assertEquals(n + 1, TreeNodes.nodeProject.getLastClone());
    }

    @Test
    void renameInPlaceIsOneUndoStep() throws Exception {
        NodeCloneFolder f = folder("Old");
        rename(f, "New");
        assertEquals("New", f.getText());
        assertTrue(TreeNodes.nodeProject.isChanged());
        // Renaming to the same text records no step, so the Undo that follows reverts the earlier
        // Old-to-New rename.
        rename(f, "New");
        edt(() -> menuItem("Edit", "Undo").doClick());
        assertEquals("Old", f.getText(), "an unchanged rename records nothing");
        edt(() -> menuItem("Edit", "Redo").doClick());
        assertEquals("New", f.getText());
        edt(() -> TreeNodes.tree.setSelectedNode(TreeNodes.nodeProject));
        edt(() -> menuItem("Edit", "Rename selected item").doClick());
        // Rename does not start an edit on the project node.
        assertFalse(TreeNodes.tree.isEditing(), "the project node is not editable");
    }

    @Test
    void removeAsksAndIsOneUndoStep() throws Exception {
        NodeCloneFolder f = folder("F", "s1:A", "s2:C", "s3:G");
        NodeSeq s1 = seq(f, 0), s2 = seq(f, 1), s3 = seq(f, 2);
        edt(() -> TreeNodes.tree.setSelectedNode(s2));
        clickMenu("Edit", "Remove selected items");
        // With a single item selected, the prompt uses the singular wording; No leaves the node in
        // place.
        assertNotNull(find(dialog(null), JLabel.class, l -> l.getText() != null && l.getText().contains("Remove this item?")));
        reply("No");
        assertSame(f, s2.getParent());
        clickMenu("Edit", "Remove selected items");
        reply("Yes");
        assertNull(s2.getParent());
        edt(() -> menuItem("Edit", "Undo").doClick());
        // Undo puts the node back at its old index, 1, not at the end.
        assertEquals(1, f.getIndex(s2));
        // A sequence linked to an embedded file takes its partner with it, and undo links them again.
        NodeEmbeddedFile ef = edtGet(() -> { NodeEmbeddedFile e = new NodeEmbeddedFile("s2.ab1"); TreeNodes.tree.addNode(e, TreeNodes.nodeEFiles); MuSICGraphicTreeNode.linkNodes(s2, e); TreeNodes.tree.setSelectedNode(s2); return e; });
        clickMenu("Edit", "Remove selected items");
        reply("Yes");
        assertEquals(List.of(false, false), List.of(s2.getParent() != null, ef.getParent() != null));
        edt(() -> menuItem("Edit", "Undo").doClick());
        assertEquals(List.of(f, TreeNodes.nodeEFiles, ef), List.of(s2.getParent(), ef.getParent(), s2.linkedNode));

        // s1, s3 and the fixed clone root are selected. The prompt is plural, and only s1 and s3
        // go; the root stays in place.
        edt(() -> TreeNodes.tree.setSelectionPaths(new TreePath[]{path(s1), path(s3), path(TreeNodes.nodeCloneFolder)}));
        clickMenu("Edit", "Remove selected items");
        assertNotNull(find(dialog(null), JLabel.class, l -> l.getText() != null && l.getText().contains("Remove all selected items?")));
        reply("Yes");
        assertEquals(1, f.getChildCount());
        assertSame(TreeNodes.nodeProject, TreeNodes.nodeCloneFolder.getParent());
        edt(() -> menuItem("Edit", "Undo").doClick());
        assertEquals(3, f.getChildCount());

        // With only fixed nodes selected, nothing is asked and nothing changes, so the cleared
        // flag stays false.
        edt(() -> { TreeNodes.tree.setSelectionPaths(new TreePath[]{path(TreeNodes.nodeCloneFolder), path(TreeNodes.nodeProject)}); TreeNodes.nodeProject.setChanged(false); });
        clickMenu("Edit", "Remove selected items");
        settle();
        for (java.awt.Window w : java.awt.Window.getWindows()) assertFalse(w instanceof Dialog && w.isShowing(), "no prompt for fixed nodes");
        assertFalse(TreeNodes.nodeProject.isChanged());
    }

    @Test
    void popupItemsChangeNodesAsOneUndoStep() throws Exception {
        NodeCloneFolder f = folder("F", "s1:ACGT", "s2:AC");
        NodeCloneFolder g = folder("G", "t1:A");
        NodeSeq s1 = seq(f, 0);
        // Clearing the flag first lets the test see undo set it back to false along with the bold
        // flag.
        edt(() -> TreeNodes.nodeProject.setChanged(false));
        popupClick(s1, "Toggle Caption Bold");
        assertTrue(s1.textBold);
        assertTrue(TreeNodes.nodeProject.isChanged());
        undo();
        assertFalse(s1.textBold);
        assertFalse(TreeNodes.nodeProject.isChanged());
        popupClick(s1, "Toggle Caption Italics");
        assertTrue(s1.textItalics);

        JMenuItem colour = item(rightClick(s1), "Change Caption Text Color");
        // The item opens a modal colour dialog, so the click is queued with later. The test then
        // sets the colour in the chooser and presses OK.
        later(colour::doClick);
        Dialog d = dialog("Select Caption Text ForeColor");
        edt(() -> find(d, JColorChooser.class, c -> true).setColor(Color.RED));
        answer("OK");
        close();
        assertEquals(Color.RED, s1.getTextForeColor());
        popupClick(s1, "Reset Caption Colors");
        assertNull(s1.getTextForeColor());
        undo();
        assertEquals(Color.RED, s1.getTextForeColor());

        JMenu icons = (JMenu) item(rightClick(s1), "Change Icon to");
        // The last entry of the icon submenu is clicked, and its icon field must become the node's
        // loaded icon.
        MuSICMenuItem icon = (MuSICMenuItem) icons.getMenuComponent(icons.getMenuComponentCount() - 1);
        edt(icon::doClick);
        close();
        assertSame(icon.icon, s1.getLoadedIcon());

        popupClick(s1, "Duplicate Item(s)");
        // The duplicate is appended with a "_copy" suffix and the same bases.
        assertEquals("s1_copy", last(f).getText());
        assertEquals("ACGT", ((NodeSeq) last(f)).seq);

        popupClick(TreeNodes.nodeCloneFolder, "Collapse all");
        assertFalse(f.expanded || g.expanded);
        popupClick(TreeNodes.nodeCloneFolder, "Expand all");
        assertTrue(f.expanded && g.expanded);

        // Each sequence of F becomes a clone directly under the clone root, named after the
        // sequence, and the emptied folder is removed. One undo restores F, with its three
        // sequences, at the end.
        popupClick(f, "Convert Sequences to Clones");
        assertNull(f.getParent(), "the emptied folder goes");
        assertEquals(List.of("G", "s1", "s2", "s1_copy"), texts(TreeNodes.nodeCloneFolder));
        undo();
        assertEquals(List.of("G", "F"), texts(TreeNodes.nodeCloneFolder), "undo puts the folder back last");
        assertEquals(List.of("s1", "s2", "s1_copy"), texts(f));
    }

    @Test
    void droppedNodesMoveIntoTheCloneFolder() throws Exception {
        NodeCloneFolder a = folder("A", "s1:A", "s2:C");
        NodeCloneFolder b = folder("B", "s3:G");
        NodeSeq s1 = seq(a, 0), s2 = seq(a, 1), s3 = seq(b, 0);
        // A drop on a folder appends the dropped nodes after its existing children.
        edt(() -> TreeNodes.tree.nodeNodesDrop(b, new GraphicTreeNode[]{s1}));
        assertEquals(List.of("s3", "s1"), texts(b));
        assertTrue(TreeNodes.nodeProject.isChanged());
        // The null entry and s3 itself are passed over. s2 lands in s3's folder and s3 keeps its
        // place.
        edt(() -> TreeNodes.tree.nodeNodesDrop(s3, new GraphicTreeNode[]{s2, null, s3}));
        assertEquals(List.of("s3", "s1", "s2"), texts(b), "a drop on a sequence lands in its folder");
        assertEquals(0, a.getChildCount());
        // Nodes dropped on the clone root are put in a new "New Folder", found here at index 1.
        edt(() -> TreeNodes.tree.nodeNodesDrop(TreeNodes.nodeCloneFolder, new GraphicTreeNode[]{s3}));
        GraphicTreeNode made = (GraphicTreeNode) TreeNodes.nodeCloneFolder.getChildAt(1);
        assertEquals("New Folder", made.getText());
        assertSame(made, s3.getParent());

        NodeCloneFolder c = folder("C", "r1:T");
        NodeSeq r1 = seq(c, 0);
        // This drag uses the real pointer, so the drop is handled later and the test waits for it.
        drag(r1, a);
        waitUntil(() -> r1.getParent() == a);
        // Dragging a onto its own child r1, and r1 onto the project node, must both be refused;
        // the assertions below check that nothing moved.
        drag(a, r1);
        drag(r1, TreeNodes.nodeProject);
        settle();
        assertSame(TreeNodes.nodeCloneFolder, a.getParent(), "no drop inside the dragged node");
        assertSame(a, r1.getParent(), "the project node takes no nodes");

        File file = write("dropped.seq", "ACGTACGTACGT");
        // A file dropped on a folder adds a sequence named without the extension and appends the
        // file to nodeEFiles under its full name.
        edt(() -> TreeNodes.tree.nodeFilesDrop(a, new ArrayList<>(List.of(file))));
        assertEquals("dropped", last(a).getText());
        assertEquals("ACGTACGTACGT", ((NodeSeq) last(a)).seq);
        assertEquals("dropped.seq", last(TreeNodes.nodeEFiles).getText());
    }

    @Test
    void undoAndRedoControlsFollowTheHistory() throws Exception {
        JButton cmdUndo = (JButton) field(app, "cmdUndo"), cmdRedo = (JButton) field(app, "cmdRedo");
        // A fresh project has nothing to undo or redo, so the controls start disabled.
        assertFalse(cmdUndo.isEnabled() || menuItem("Edit", "Undo").isEnabled() || cmdRedo.isEnabled());
        edt(() -> menuItem("Edit", "Add a clone folder").doClick());
        GraphicTreeNode f = last(TreeNodes.nodeCloneFolder);
        assertTrue(cmdUndo.isEnabled() && menuItem("Edit", "Undo").isEnabled());
        edt(() -> TreeNodes.tree.setSelectedNode(f));
        clickMenu("Edit", "Remove selected items");
        reply("Yes");
        // The button and the menu item both name the step in their tooltips.
        assertEquals("Undo remove", cmdUndo.getToolTipText());
        assertEquals("Undo remove", menuItem("Edit", "Undo").getToolTipText());
        edt(cmdUndo::doClick);
        assertSame(TreeNodes.nodeCloneFolder, f.getParent());
        assertTrue(cmdRedo.isEnabled() && menuItem("Edit", "Redo").isEnabled());
        assertEquals("Redo remove", menuItem("Edit", "Redo").getToolTipText());
        edt(() -> menuItem("Edit", "Redo").doClick());
        assertNull(f.getParent());
        undo();
        edt(() -> menuItem("Edit", "Add a clone folder").doClick());
        // A new step after an undo drops the redo history.
        assertFalse(cmdRedo.isEnabled() || menuItem("Edit", "Redo").isEnabled(), "a new step drops the redo history");

        File saved = new File(dir, "history.mus");
        saved.delete();
        // SaveProject is called by reflection and reports success. A change is then made so that
        // opening the saved file asks about unsaved changes, which is answered No.
        assertEquals(Boolean.TRUE, edtGet(() -> call(app, "SaveProject", saved)));
        edt(() -> menuItem("Edit", "Add a clone folder").doClick());
        clickMenu("Project", "Open an existing project");
        reply("No");
        choose(saved);
        // Opening a project and starting a new one both clear the undo history and disable the
        // controls.
        waitUntil(() -> !Globals.undoManager.canUndo());
        settle();
        assertFalse(cmdUndo.isEnabled());
        edt(() -> menuItem("Edit", "Add a clone folder").doClick());
        clickMenu("Project", "New Project");
        reply("No");
        waitUntil(() -> !Globals.undoManager.canUndo());
        assertFalse(menuItem("Edit", "Undo").isEnabled());
    }

    @Test
    void toolsSortClonesAndSequences() throws Exception {
        // The mixed-case names a, b, C sort as a, b, C, which shows case is ignored. Icons Z, M
        // and A are set so that sorting by icon reverses the name order.
        NodeCloneFolder b = folder("b", "y:AAAAAA", "x:AAAA", "z:AA");
        NodeCloneFolder c = folder("C", "q:A");
        NodeCloneFolder a = folder("a");
        edt(() -> { TreeNodes.tree.collapseNode(c); a.setIconName("Z"); b.setIconName("M"); c.setIconName("A"); TreeNodes.nodeProject.setChanged(false); });
        NodeNote note = new NodeNote("n");
        edt(() -> { TreeNodes.tree.addNode(note, TreeNodes.nodeCloneFolder); TreeNodes.nodeCloneFolder.setText("My Clones"); });
        tools("Sort Clones by Name (A-Z)");
        // The note under the clone root is not moved by the sort and ends up after the folders.
        // The root's caption is also kept.
        assertEquals(List.of("a", "b", "C", "n"), texts(TreeNodes.nodeCloneFolder), "notes under the root are kept");
        assertEquals("My Clones", TreeNodes.nodeCloneFolder.getText());
        edt(() -> TreeNodes.tree.removeNode(note));
        assertTrue(TreeNodes.nodeProject.isChanged());
        // Sorting keeps each folder's expanded or collapsed state.
        assertTrue(TreeNodes.tree.isExpanded(path(b)));
        assertFalse(TreeNodes.tree.isExpanded(path(c)));
        tools("Sort Clones by Name (Z-A)");
        assertEquals(List.of("C", "b", "a"), texts(TreeNodes.nodeCloneFolder));
        tools("Sort Clones by Folder Icon, Reverse");
        assertEquals(List.of("a", "b", "C"), texts(TreeNodes.nodeCloneFolder));
        tools("Sort Clones by Folder Icon");
        assertEquals(List.of("C", "b", "a"), texts(TreeNodes.nodeCloneFolder));
        tools("Sort Sequences by Name (A-Z)");
        assertEquals(List.of("x", "y", "z"), texts(b));
        tools("Sort Sequences by Name (Z-A)");
        assertEquals(List.of("z", "y", "x"), texts(b));
        tools("Sort Sequences Longest to Shortest");
        // Lengths are y 6, x 4 and z 2, which gives y, x, z from longest to shortest.
        assertEquals(List.of("y", "x", "z"), texts(b));
        edt(() -> TreeNodes.nodeProject.setChanged(false));
        tools("Sort Sequences Shortest to Longest");
        assertEquals(List.of("z", "x", "y"), texts(b));
        assertTrue(TreeNodes.nodeProject.isChanged());
        assertTrue(TreeNodes.tree.isExpanded(path(b)));

        // Each toolbar sort button sorts both the clone folders and the sequences inside them.
        edt(((JButton) field(app, "cmdSortAZ"))::doClick);
        assertEquals(List.of("a", "b", "C"), texts(TreeNodes.nodeCloneFolder));
        assertEquals(List.of("x", "y", "z"), texts(b));
        edt(((JButton) field(app, "cmdSortZA"))::doClick);
        assertEquals(List.of("C", "b", "a"), texts(TreeNodes.nodeCloneFolder));
        assertEquals(List.of("z", "y", "x"), texts(b));
        assertTrue(TreeNodes.tree.isExpanded(path(b)));
        // Reading the child from the tree model checks that the view sees the new order, not just
        // the node list.
        assertEquals(b, TreeNodes.tree.getModel().getChild(TreeNodes.nodeCloneFolder, 1), "the tree shows the new order");
    }

    @Test
    void convertByNameStaysDisabled() throws Exception {
        NodeCloneFolder f = folder("F", "A1:A");
        JPopupMenu popup = rightClick(f);
        // The by-name conversion stays disabled while the plain conversion is enabled.
        assertFalse(item(popup, "Convert Sequences to Clones by Name").isEnabled());
        assertTrue(item(popup, "Convert Sequences to Clones").isEnabled());
        close();
    }

    @Test
    void longPressButtonsClickAndOpenTheirMenus() throws Exception {
        JToggleButton circular = (JToggleButton) field(app, "cmdCircular");
        AbstractButton add = (AbstractButton) field(app, "cmdAddSequence");
        // Both flags are recorded so that the double toggles can be shown to restore them.
        boolean wasCircular = Globals.options.circular;
        boolean wasDefault = Globals.defaultOptions.circular;
        edt(circular::doClick);
        assertEquals(!wasCircular, Globals.options.circular);
        edt(circular::doClick);
        assertEquals(wasCircular, Globals.options.circular);

        // The popup is read by reflection from the button's longPress object.
        JPopupMenu menu = (JPopupMenu) field(field(circular, "longPress"), "popup");
        // A right press opens the menu at once.
        press(circular, MouseEvent.BUTTON3);
        assertTrue(menu.isVisible());
        assertNotNull(item(menu, "Set circular as default"));
        // The item picked sets the default back to its recorded value.
        edt(() -> item(menu, wasDefault ? "Set circular as default" : "Set linear as default").doClick());
        edt(() -> menu.setVisible(false));
        assertEquals(wasDefault, Globals.defaultOptions.circular);
        assertEquals(!wasDefault, circular.isSelected());

        // A left press held past the delay opens the menu instead of toggling.
        boolean selected = circular.isSelected();
        // A left press is held with no release. The menu opens after the delay, and the release
        // that follows does not toggle the button.
        press(circular, MouseEvent.BUTTON1);
        waitUntil(menu::isVisible);
        edt(() -> {
            circular.dispatchEvent(new MouseEvent(circular, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            menu.setVisible(false);
        });
        assertEquals(selected, circular.isSelected());

        // Even a file that fails to load leaves a "New Clone" folder, which is the only child
        // here.
        File bad = write("bad.ab1", "not a trace");
        later(add::doClick);
        choose(bad);
        waitUntil(() -> TreeNodes.nodeCloneFolder.getChildCount() == 1);
        assertEquals("New Clone", last(TreeNodes.nodeCloneFolder).getText());
    }

    // ---- helpers ----

    /** A clone folder under Project Clones with sequences given as "name:bases", shown expanded. */
    private static NodeCloneFolder folder(String name, String... seqs) throws Exception {
        // The folder and its sequences are built in one event-thread task. Both the root and the
        // folder are expanded, because getPathBounds gives null for rows that are not showing.
        return edtGet(() -> {
            NodeCloneFolder f = new NodeCloneFolder(name);
            TreeNodes.tree.addNode(f, TreeNodes.nodeCloneFolder);
            // Each entry is split at ':' into name and bases; an entry without ':' throws.
            for (String s : seqs) TreeNodes.tree.addNode(new NodeSeq(s.split(":")[0], s.split(":")[1]), f);
            TreeNodes.tree.expandNode(TreeNodes.nodeCloneFolder);
            TreeNodes.tree.expandNode(f);
            return f;
        });
    }

    private static NodeSeq seq(GraphicTreeNode f, int index) {
        return (NodeSeq) f.getChildAt(index);
    }

    private static GraphicTreeNode last(GraphicTreeNode parent) {
        return (GraphicTreeNode) parent.getLastChild();
    }

    private static List<String> texts(GraphicTreeNode parent) {
        List<String> out = new ArrayList<>();
        for (int x = 0; x < parent.getChildCount(); x++) out.add(((GraphicTreeNode) parent.getChildAt(x)).getText());
        return out;
    }

    private static TreePath path(GraphicTreeNode node) {
        return new TreePath(node.getPath());
    }

    private static JLabel rendered(GraphicTreeNode node) throws Exception {
        return edtGet(() -> {
            TreePath p = path(node);
            // The renderer is asked for an unselected node without focus, using the node's current
            // expanded and leaf state.
            return (JLabel) TreeNodes.tree.getCellRenderer().getTreeCellRendererComponent(TreeNodes.tree, node, false,
                    TreeNodes.tree.isExpanded(p), node.isLeaf(), TreeNodes.tree.getRowForPath(p), false);
        });
    }

    /** A mouse press (and, for the left button, release and click) at the middle of the node's row. */
    private static void mouse(GraphicTreeNode node, int button, int clicks, int modifiers) throws Exception {
        edt(() -> {
            TreeNodes.tree.scrollPathToVisible(path(node));
            Rectangle r = TreeNodes.tree.getPathBounds(path(node));
            // Events are aimed at the centre of the node's row bounds, in tree coordinates.
            int x = r.x + r.width / 2, y = r.y + r.height / 2;
            long now = System.currentTimeMillis();
            int down = (button == MouseEvent.BUTTON1) ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
            Component t = TreeNodes.tree;
            // The press is marked as a popup trigger only for the right button. For that button
            // only the press is sent.
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, now, modifiers | down, x, y, clicks, button == MouseEvent.BUTTON3, button));
            if (button != MouseEvent.BUTTON1) return;
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, now, modifiers, x, y, clicks, false, button));
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, now, modifiers, x, y, clicks, false, button));
        });
    }

    /** Drags the node with the real mouse and drops it on target, through the tree's TransferHandler. */
    private static void drag(GraphicTreeNode node, GraphicTreeNode target) throws Exception {
        // Both centres are computed on the event thread. The Robot moves the real pointer there in
        // ten steps with a delay between actions, then releases over the target.
        java.awt.Point from = edtGet(() -> centre(node)), to = edtGet(() -> centre(target));
        java.awt.Robot robot = new java.awt.Robot();
        robot.setAutoDelay(30);
        robot.mouseMove(from.x, from.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int step = 1; step <= 10; step++) robot.mouseMove(from.x + (to.x - from.x) * step / 10, from.y + (to.y - from.y) * step / 10);
        robot.mouseMove(to.x + 1, to.y);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }

    private static java.awt.Point centre(GraphicTreeNode node) {
        TreeNodes.tree.scrollPathToVisible(path(node));
        Rectangle r = TreeNodes.tree.getPathBounds(path(node));
        // x lies at most 20 pixels into the row, near the start of the caption even when the
        // caption is long. It is converted to screen coordinates for the Robot.
        java.awt.Point p = new java.awt.Point(r.x + Math.min(r.width / 2, 20), r.y + r.height / 2);
        javax.swing.SwingUtilities.convertPointToScreen(p, TreeNodes.tree);
        return p;
    }

    private static JPopupMenu rightClick(GraphicTreeNode node) throws Exception {
        mouse(node, MouseEvent.BUTTON3, 1, 0);
        // The open popup is taken as the first element of the menu selection path; the assertion
        // fails if no popup opened.
        MenuElement[] open = MenuSelectionManager.defaultManager().getSelectedPath();
        assertTrue(open.length > 0 && open[0] instanceof JPopupMenu, "popup for " + node.getText());
        return (JPopupMenu) open[0];
    }

    private static void close() throws Exception {
        // Clearing the menu selection path closes any open popup or menu.
        edt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
    }

    private static void popupClick(GraphicTreeNode node, String text) throws Exception {
        JMenuItem item = item(rightClick(node), text);
        edt(item::doClick);
        close();
    }

    /** The item with this text anywhere in the menu, submenus included, or null. */
    private static JMenuItem item(MenuElement menu, String text) {
        // The search is depth-first and returns the first match. A JMenu is itself a JMenuItem, so
        // submenus such as "Change Icon to" are found by their text.
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) return (JMenuItem) e;
            JMenuItem inner = item(e, text);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Answers the prompt and lets the action that asked finish. */
    private static void reply(String button) throws Exception {
        // settle waits after the reply so that the action that asked can finish before the test
        // checks the tree.
        answer(button);
        settle();
    }

    private static void undo() throws Exception {
        edt(() -> menuItem("Edit", "Undo").doClick());
    }

    private static void tools(String caption) throws Exception {
        edt(() -> menuItem("Tools", caption).doClick());
    }

    /** Edit > Rename selected item on the node, types the text and ends the edit. */
    private static void rename(GraphicTreeNode node, String text) throws Exception {
        edt(() -> TreeNodes.tree.setSelectedNode(node));
        edt(() -> menuItem("Edit", "Rename selected item").doClick());
        assertTrue(TreeNodes.tree.isEditing());
        edt(() -> {
            // The first text field inside the tree is taken as the editor, and stopEditing commits
            // the typed text.
            find(TreeNodes.tree, JTextField.class, t -> true).setText(text);
            TreeNodes.tree.stopEditing();
        });
    }

    private static void press(AbstractButton b, int button) throws Exception {
        int down = (button == MouseEvent.BUTTON1) ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
        // Only a press is sent, with no release, so callers send the release or close the menu
        // themselves.
        edt(() -> b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), down, 5, 5, 1, false, button)));
    }
}
