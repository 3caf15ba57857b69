/*
 * Drives the running program through AppTest's helpers to test aligning clone reads to a
 * reference. Each test builds clone folders whose reads are cut from one fixed reference, starts
 * alignment from the menu bar, a popup or the interactive dialog, and checks the alignment nodes
 * added, their names, options, start columns and strands, the text shown, the alignment view,
 * undo, the topology default and the messages logged for bad input. Log checks record the current
 * log length first and then wait for new text after it, since workers append entries later.
 */
package MuSIC;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.MenuSelectionManager;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import GraphicTreeClass.GraphicTreeNode;
import Sequences.DNA;
import SequenceEditorPanels.ROI;

import org.junit.jupiter.api.Test;

/** Align clones to the reference, merge, view, topology. */
public class AlignmentTest extends AppTest {

    /**
     * Reads are substrings of this reference, so their one-based starts are known: substring(100,
     * ...) starts at base 101.
     */
    private static final String REF = SeqAlignerTest.dna(11, 900);

    /**
     * One sequence node per read, named after the folder plus _r and its index; no reads gives an
     * empty folder.
     */
    private static NodeCloneFolder clone(String name, String... reads) throws Exception {
        return edtGet(() -> {
            NodeCloneFolder folder = TreeNodes.tree.addFolder(name);
            for (int x = 0; x < reads.length; x++) TreeNodes.tree.addNode(new NodeSeq(name + "_r" + x, reads[x]), folder);
            return folder;
        });
    }

    private static void setRef(String seq) throws Exception {
        edt(() -> TreeNodes.nodeRefSeq.setSequence(seq));
    }

    /**
     * Only alignment children count; the folder's sequence nodes are skipped.
     */
    private static ArrayList<GraphicTreeNode> alignments(GraphicTreeNode folder) {
        return GraphicTreeNode.getChildNodes(folder, NodeAlignment.class);
    }

    /**
     * The first text component in the status window holds the whole log.
     */
    private static String log() {
        return find(Globals.frmStatus, JTextComponent.class, t -> true).getText();
    }

    /** Log entries are appended by workers, so this waits for them. */
    private static String logSince(int mark, String... parts) throws Exception {
        // Polls for up to 20 seconds until every part appears after mark, then rereads the log.
        waitUntil(() -> { String t = log().substring(mark); for (String p : parts) if (!t.contains(p)) return false; return true; });
        return log().substring(mark);
    }

    /** Right-clicks the node and clicks the popup item held in the tree's field. */
    private static JMenuItem popupItem(GraphicTreeNode node, String fieldName) throws Exception {
        return edtGet(() -> {
            // The right click opens the popup for this node; the item is checked while visible,
            // then the popup is closed so it does not stay over the later steps.
            call(TreeNodes.tree, "nodeRightClicked", node, 5, 5);
            JMenuItem item = (JMenuItem) field(TreeNodes.tree, fieldName);
            assertTrue(item.isShowing(), fieldName + " is in the popup");
            MenuSelectionManager.defaultManager().clearSelectedPath();
            item.getParent().setVisible(false);
            return item;
        });
    }

    /** Selects the nodes and clicks the first, as a user does (the click sets getSelectedNode). */
    private static void select(GraphicTreeNode... nodes) throws Exception {
        edt(() -> {
            TreePath[] paths = new TreePath[nodes.length];
            for (int x = 0; x < nodes.length; x++) paths[x] = new TreePath(nodes[x].getPath());
            TreeNodes.tree.setSelectionPaths(paths);
            call(TreeNodes.tree, "nodeLeftClicked", nodes[0], 0, 0);
        });
    }

    /**
     * Returns the first line containing part, or fails showing the whole text.
     */
    private static String line(String text, String part) {
        for (String l : text.split("\n")) if (l.contains(part)) return l;
        throw new AssertionError("No line with " + part + " in\n" + text);
    }

    @Test
    void alignAllAddsANamedAlignmentToEachCloneWithSequences() throws Exception {
        setRef(REF);
        NodeCloneFolder a = clone("A", REF.substring(0, 300), REF.substring(200, 500));
        NodeCloneFolder b = clone("B", REF.substring(400, 700));
        NodeCloneFolder empty = clone("C");
        // Cleared so the later isChanged check proves that aligning marks the project changed.
        edt(() -> TreeNodes.nodeProject.setChanged(false));
        int mark = log().length();
        edt(() -> menuItem("Alignment", "Align All Clones to Reference").doClick());
        settle();
        assertEquals(1, alignments(a).size());
        assertEquals(1, alignments(b).size());
        // A clone without reads gets no alignment node.
        assertEquals(0, alignments(empty).size());
        String name = alignments(a).get(0).getText();
        // Clone name, "_Alignment_", date, " , ", time and one more non-space token.
        assertTrue(name.matches("A_Alignment_\\d{4}/\\d\\d/\\d\\d , \\d\\d:\\d\\d:\\d\\d \\S+"), name);
        // After Align All, the selection ends on the last clone's alignment.
        assertSame(alignments(b).get(0), TreeNodes.tree.getSelectionPath().getLastPathComponent());
        assertTrue(TreeNodes.nodeProject.isChanged());
        logSince(mark, "Alignment of A_r0 complete.", "Alignment of A_r1 complete.", "Merge complete.", "Alignment of B_r0 complete.");
    }

    @Test
    void popupAlignsOnlyTheSelectedClones() throws Exception {
        setRef(REF);
        NodeCloneFolder a = clone("A", REF.substring(0, 300));
        NodeCloneFolder b = clone("B", REF.substring(100, 400));
        NodeCloneFolder c = clone("C", REF.substring(300, 600));
        // A and C are selected, B is not; the popup is opened on A.
        select(a, c);
        JMenuItem item = popupItem(a, "mnuAlign");
        assertEquals("Align Selected Clone(s)", item.getText());
        edt(item::doClick);
        settle();
        assertEquals(1, alignments(a).size());
        assertEquals(0, alignments(b).size());
        assertEquals(1, alignments(c).size());
    }

    @Test
    void interactiveAlignmentUsesTheEditedOptionsOnceAndCancelAlignsNothing() throws Exception {
        setRef(REF);
        NodeCloneFolder a = clone("A", REF.substring(0, 300));
        select(a);
        // The same object as the program's options, so a change made by the dialog would show
        // here.
        AlignmentOptions saved = Globals.options;
        int mismatch = saved.mismatch;
        clickMenu("Alignment", "Align Interactively");
        Dialog d = dialog("Align Clone Interactively");
        JSpinner match = find(d, JSpinner.class, s -> "spnMatch".equals(s.getName()));
        assertEquals(saved.match, ((Number) match.getValue()).intValue());
        JComboBox<?> topology = find(d, JComboBox.class, x -> "cboTopology".equals(x.getName()));
        // Index 0 stands for circular and 1 for linear.
        assertEquals(saved.circular ? 0 : 1, topology.getSelectedIndex());
        // Lowers mismatch by 2 in the dialog only.
        edt(() -> find(d, JSpinner.class, s -> "spnMismatch".equals(s.getName())).setValue(mismatch - 2));
        answer("Align");
        waitUntil(() -> !d.isDisplayable());
        settle();
        assertEquals(1, alignments(a).size());
        // The new alignment keeps the edited value while the program's options keep the old one.
        assertEquals(mismatch - 2, ((NodeAlignment) alignments(a).get(0)).options.mismatch);
        assertEquals(mismatch, Globals.options.mismatch);

        select(a);
        clickMenu("Alignment", "Align Interactively");
        Dialog again = dialog("Align Clone Interactively");
        // Cancelling must add no second alignment.
        answer("Cancel");
        waitUntil(() -> !again.isDisplayable());
        settle();
        assertEquals(1, alignments(a).size());
    }

    @Test
    void alignAllFindsStrandStartAndMergesColumns() throws Exception {
        setRef(REF);
        String fwd = REF.substring(100, 400);
        // The second read is cut from 300 to 600 with five extra bases after reference base 450,
        // and is stored reverse-complemented.
        String withInsert = REF.substring(300, 450) + "TTGCA" + REF.substring(450, 600);
        NodeCloneFolder a = clone("A", fwd, DNA.reverseComplement(withInsert));
        edt(() -> menuItem("Alignment", "Align All Clones to Reference").doClick());
        settle();
        NodeAlignment node = (NodeAlignment) alignments(a).get(0);
        assertEquals(REF, node.aRef.replace("-", ""));
        // Gaps removed, the aligned reference equals REF, and its five extra columns hold the
        // insert.
        assertEquals(5, node.aRef.length() - REF.length());
        assertEquals(2, node.alignedItems.size());
        AlignedSequence first = node.alignedItems.get(0), second = node.alignedItems.get(1);
        // Starts 101 and 301 are the one-based positions of substrings at 100 and 300; the
        // reverse-complemented read has ASense true and is shown in reference orientation.
        assertEquals(101, first.AStart);
        assertFalse(first.ASense);
        assertEquals(301, second.AStart);
        assertTrue(second.ASense);
        assertEquals(fwd, first.aSeq.replace(" ", "").replace("-", ""));
        assertEquals(withInsert, second.aSeq.replace(" ", "").replace("-", ""));

        // A read reaching past the reference start gives it leading gaps; an ROI at base 2 moves past them.
        ROI roi = new ROI();
        roi.set(2, 5);
        edt(() -> TreeNodes.tree.addNode(new NodeROI(roi), TreeNodes.nodeROIFolder));
        // Twelve bases ahead of reference base 1 make the alignment begin with gap columns in the
        // reference.
        NodeCloneFolder b = clone("B", "GGATCCGGATCC" + REF.substring(0, 300));
        edt(() -> menuItem("Alignment", "Align All Clones to Reference").doClick());
        settle();
        NodeAlignment over = (NodeAlignment) alignments(b).get(0);
        AlignedROI start = over.alignedROIs.get(0);
        assertTrue(over.aRef.startsWith("---"), over.aRef);
        // start and stop are alignment columns; the reference bases in them, gaps removed, are
        // bases 2 to 5.
        assertEquals(REF.substring(1, 5), over.aRef.substring(start.start - 1, start.stop).replace("-", ""));
    }

    @Test
    void selectingShowsTheAlignmentAndDoubleClickOpensAViewClosedByNewProject() throws Exception {
        setRef(REF);
        edt(() -> {
            ROI roi = new ROI();
            roi.setName("gfp");
            roi.set(201, 260);
            TreeNodes.tree.addNode(new NodeROI(roi), TreeNodes.nodeROIFolder);
        });
        NodeCloneFolder a = clone("A", REF.substring(150, 450), REF.substring(250, 550));
        edt(() -> menuItem("Alignment", "Align All Clones to Reference").doClick());
        settle();
        NodeAlignment node = (NodeAlignment) alignments(a).get(0);
        // Selecting another node first makes selecting the alignment a real change, so the
        // document is redrawn for it.
        edt(() -> TreeNodes.tree.setSelectedNode(TreeNodes.nodeProject));
        edt(() -> TreeNodes.tree.setSelectedNode(node));
        String shown = Globals.txtSeqDoc.getText(0, Globals.txtSeqDoc.getLength());
        // block 121-180: the read row holds its first bases under the same reference columns
        String refLine = line(shown, REF.substring(120, 180)), readLine = line(shown, " ".repeat(30) + REF.substring(150, 180));
        assertTrue(readLine.contains("A_r0"), shown);
        // The read starts at base 151, 30 columns into the block for bases 121 to 180, so its
        // bases sit 30 characters right of the block start.
        assertEquals(refLine.indexOf(REF.substring(120, 180)) + 30, readLine.indexOf(REF.substring(150, 180)));
        // A_r1 starts at base 251, 10 columns into the block for 241 to 300.
        assertTrue(line(shown, " ".repeat(10) + REF.substring(250, 300)).contains("A_r1"), shown);
        // With no gaps before the ROI, its columns equal its bases.
        assertTrue(shown.contains("gfp: columns 201 - 260"), shown);
        NodeAlignment oneColumn = new NodeAlignment();
        // 61 bases give a second block holding only column 61, so its start and end labels are
        // both 61.
        oneColumn.aRef = REF.substring(0, 61);
        assertTrue(NodeAlignment.formatAlignment(oneColumn).contains("61 61\n"), "a one-column block keeps its labels apart");

        // The double click opens a view, which is listed in Globals.alignmentEditors.
        edt(() -> call(TreeNodes.tree, "nodeDoubleClicked", node));
        settle();
        assertEquals(1, Globals.alignmentEditors.size());
        FrmAlignView view = Globals.alignmentEditors.get(0);
        assertTrue(view.isShowing());
        String viewText = find(view, JTextComponent.class, t -> true).getText();
        // The view shows the block for bases 181 to 240 and the ROI name.
        assertTrue(viewText.contains(REF.substring(180, 240)) && viewText.contains("gfp"), viewText);

        // The click runs through edt, which waits for it, so New Project must not stop on a
        // question about unsaved changes.
        edt(() -> TreeNodes.nodeProject.setChanged(false));
        edt(() -> menuItem("Project", "New Project").doClick());
        settle();
        // New Project disposes the open view, empties the list and removes all clones.
        assertFalse(view.isDisplayable());
        assertTrue(Globals.alignmentEditors.isEmpty());
        assertEquals(0, TreeNodes.nodeCloneFolder.getChildCount());
    }

    @Test
    void removeAllAlignmentsAsksThenRemovesInOneUndoableStep() throws Exception {
        setRef(REF);
        NodeCloneFolder a = clone("A", REF.substring(0, 300));
        NodeCloneFolder b = clone("B", REF.substring(300, 600));
        edt(() -> menuItem("Alignment", "Align All Clones to Reference").doClick());
        settle();
        select(TreeNodes.nodeCloneFolder);
        JMenuItem remove = popupItem(TreeNodes.nodeCloneFolder, "mnuRemAllAlign");
        // later is used because the confirmation is modal; answering No must leave both
        // alignments.
        later(remove::doClick);
        answer("No");
        assertEquals(2, alignments(a).size() + alignments(b).size());
        later(remove::doClick);
        answer("Yes");
        settle();
        assertEquals(0, alignments(a).size() + alignments(b).size());
        // A single Undo brings back the alignments of both clones.
        edt(() -> menuItem("Edit", "Undo").doClick());
        assertEquals(1, alignments(a).size());
        assertEquals(1, alignments(b).size());
    }

    @Test
    void topologyToggleFlipsTheProjectAndItsMenuSetsTheDefaultForNewProjects() throws Exception {
        // The stored default is read first and written back, with both option sets, in the finally
        // block.
        boolean pref = Globals.history.getUserPref().getBoolean("circular", false);
        AbstractButton toggle = (AbstractButton) field(app, "cmdCircular");
        try {
            boolean before = Globals.options.circular;
            // The toggle flips the current project's topology and marks it changed; a second click
            // restores it.
            edt(toggle::doClick);
            assertEquals(!before, Globals.options.circular);
            assertTrue(TreeNodes.nodeProject.isChanged());
            edt(toggle::doClick);
            assertEquals(before, Globals.options.circular);

            for (boolean circular : new boolean[] {true, false}) {
                JMenuItem item = (JMenuItem) field(app, circular ? "mnuCirc" : "mnuLin");
                assertEquals(circular ? "Set circular as default" : "Set linear as default", item.getText());
                edt(item::doClick);
                // The default passed is the opposite value, so a missing preference fails the
                // check.
                assertEquals(circular, Globals.history.getUserPref().getBoolean("circular", !circular));
                // The project is set to the opposite value so that New Project has to reload the
                // default.
                edt(() -> Globals.options.circular = !circular);
                edt(() -> TreeNodes.nodeProject.setChanged(false));
                edt(() -> menuItem("Project", "New Project").doClick());
                assertEquals(circular, Globals.options.circular);
                // The toggle is selected when the project is linear.
                assertEquals(!circular, toggle.isSelected());
            }
        } finally {
            Globals.history.getUserPref().putBoolean("circular", pref);
            Globals.defaultOptions.circular = pref;
            Globals.options.circular = pref;
        }
    }

    @Test
    void errorsAreLoggedAndNothingIsAdded() throws Exception {
        NodeCloneFolder a = clone("A", REF.substring(0, 300));
        // A new project has an empty reference, so aligning fails and only logs.
        assertEquals("", TreeNodes.nodeRefSeq.getSequence());
        int mark = log().length();
        edt(() -> menuItem("Alignment", "Align All Clones to Reference").doClick());
        logSince(mark, "Alignment failed. No reference sequence provided.");
        assertEquals(0, alignments(a).size());

        setRef(REF);
        select(TreeNodes.nodeRefSeq);
        mark = log().length();
        clickMenu("Alignment", "Align Interactively");
        settle();
        // Any dialog found is disposed before failing, so it does not block the following tests.
        for (Window w : Window.getWindows()) {
            if (w instanceof Dialog && w.isShowing()) {
                edt(w::dispose);
                fail("A dialog opened for a selection that is not a clone folder");
            }
        }
        logSince(mark, "The selected item is not a clone folder.");

        // With A removed, the only clone has no reads.
        edt(() -> TreeNodes.tree.removeNode(a));
        NodeCloneFolder empty = clone("E");
        mark = log().length();
        edt(() -> menuItem("Alignment", "Align All Clones to Reference").doClick());
        logSince(mark, "No sequences found to align.");
        assertEquals(0, alignments(empty).size());

        // A read from separately generated DNA; its failure is logged and no alignment is added to
        // it or to the empty clone.
        NodeCloneFolder junk = clone("J", SeqAlignerTest.dna(404, 300));
        mark = log().length();
        edt(() -> menuItem("Alignment", "Align All Clones to Reference").doClick());
        logSince(mark, "Alignment of J_r0 failed.");
        assertEquals(0, alignments(junk).size());
        assertEquals(0, alignments(empty).size());
    }
}
