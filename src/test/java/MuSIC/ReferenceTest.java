/*
 * Drives the application's reference-sequence features through its Swing UI. It covers loading
 * GenBank text from a tree popup, a file drop or an embedded file, and rejecting text that is not
 * GenBank. It also covers editing ROIs and the reference in dialogs, and saving to and loading
 * from the user reference library. Each test builds a record with gb, acts on the tree or a dialog
 * through the helpers inherited from AppTest, and checks the resulting tree nodes. Clicks that
 * open a modal dialog or file chooser are queued with later, so the test thread stays free to find
 * and answer that window. Tests that change the library's preference key save the old value first
 * and put it back in finally.
 */
package MuSIC;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import Data.LoadedReference;
import Data.ReferenceLibrary;
import FileReaders.TextFileWriter;
import Frame_DD_File_Handler.FormFileTransferHandler;
import GraphicTreeClass.GraphicTreeNode;
import SequenceEditorPanels.ROI;

import org.junit.jupiter.api.Test;

/** The reference: GenBank files, ROIs, editing, the user reference library, preferences. */
public class ReferenceTest extends AppTest {

    /**
     * 68 bases, so the ORIGIN block built by gb spans two lines (60 + 8), and every feature
     * coordinate up to 45 falls inside the sequence.
     */
    static final String SEQ = "ACGTTGCAAGGCTTAACCGGATCCGATTACAGGCATGCAAGCTTGGCACTGGCCGTCGTTTTACAACG";

    /** A small GenBank record: a labelled red feature, a complement one, and an unlabelled join. */
    static String gb(String name) {
        // Lays out the ORIGIN block in GenBank style: a 1-based start position right-aligned in 9
        // columns, then lowercase groups of 10 bases, 60 bases per line. For 68 bases the second
        // line starts "       61 " and holds one 8-base group.
        StringBuilder origin = new StringBuilder();
        for (int i = 0; i < SEQ.length(); i += 60) {
            origin.append(String.format("%9d", i + 1));
            for (int j = i; j < Math.min(i + 60, SEQ.length()); j += 10) {
                origin.append(' ').append(SEQ.substring(j, Math.min(j + 10, SEQ.length())).toLowerCase());
            }
            origin.append('\n');
        }
        // The three features test different parsing paths. The first has a quoted label and a
        // /color. The second is a complement location with an unquoted label. The third is an
        // unlabelled join with partial markers and a /plot_color, which assertLoaded expects as
        // one ROI spanning 3..45.
        return "LOCUS       " + name + "     " + SEQ.length() + " bp    DNA     circular SYN 01-JAN-2000\n"
                + "DEFINITION  test record.\n"
                + "FEATURES             Location/Qualifiers\n"
                + "     misc_feature    5..14\n"
                + "                     /label=\"site A\"\n"
                + "                     /color=\"#ff0000\"\n"
                + "     CDS             complement(20..40)\n"
                + "                     /label=gene1\n"
                + "     misc_feature    join(<3..8,30..>45)\n"
                + "                     /plot_color=\"#0000ff\"\n"
                + "ORIGIN\n" + origin + "//\n";
    }

    /**
     * Filtering by NodeROI matters because the ROI folder also holds vector nodes (assertLoaded
     * checks that nodeVector5 is parented there), and those must not be counted as ROIs.
     */
    private static List<NodeROI> rois() {
        List<NodeROI> out = new ArrayList<>();
        for (GraphicTreeNode n : GraphicTreeNode.getChildNodes(TreeNodes.nodeROIFolder, NodeROI.class)) out.add((NodeROI) n);
        return out;
    }

    /** Right-clicks the node as the tree does and clicks the popup's item (a private field of the tree) later. */
    private static void popup(MuSICGraphicTreeNode node, String itemField) throws Exception {
        // The menu item is fetched through the helper field before the event-thread block, so the
        // lambda closes over a ready reference.
        JMenuItem item = (JMenuItem) field(TreeNodes.tree, itemField);
        edt(() -> {
            // The node is selected before the right-click so that the popup's actions apply to it.
            TreeNodes.tree.setSelectedNode(node);
            TreeNodes.tree.nodeRightClicked(node, 5, 5);
            assertTrue(item.isShowing(), itemField + " not in the popup");
            // The popup is hidden once its item has been checked, so it does not stay open over
            // the dialogs that later tests look for.
            item.getParent().setVisible(false);
        });
        // The click is queued rather than run inside edt because the item may open a modal dialog
        // or file chooser, which would block the call until answered.
        later(item::doClick);
    }

    /** The showing file chooser, or null. */
    private static JFileChooser offered() {
        // Only showing windows are searched, so a chooser left hidden from an earlier step is
        // never returned.
        for (Window w : Window.getWindows()) {
            JFileChooser c = w.isShowing() ? find(w, JFileChooser.class, x -> true) : null;
            if (c != null) return c;
        }
        return null;
    }

    private static String log() {
        // The status frame's first text component holds the log that the failure-path test
        // searches for file names and messages.
        return find(Globals.frmStatus, JTextComponent.class, t -> true).getText();
    }

    /** Asserts the reference of gb(name) with its three ROIs, vectors cleared. */
    private static void assertLoaded(String name) {
        // The ROIs are checked in feature order. The complement feature keeps forward coordinates
        // 20..40, and its sequence is SEQ.substring(19, 40): the 21 bases at 1-based positions 20
        // to 40, read forward.
        assertEquals(name, TreeNodes.nodeRefSeq.getText());
        assertEquals(SEQ, TreeNodes.nodeRefSeq.getSequence().toUpperCase());
        List<NodeROI> rois = rois();
        assertEquals(3, rois.size());
        assertEquals("site A", rois.get(0).getText());
        assertEquals(5, rois.get(0).getROI().getStart());
        assertEquals(14, rois.get(0).getROI().getStop());
        assertEquals(Color.RED, rois.get(0).getROIColor());
        assertEquals("gene1", rois.get(1).getText());
        assertEquals(20, rois.get(1).getROI().getStart());
        assertEquals(40, rois.get(1).getROI().getStop());
        assertEquals(SEQ.substring(19, 40), rois.get(1).getSequence().toUpperCase());
        // The join(<3..8,30..>45) becomes a single ROI from the first start to the last stop, with
        // the partial markers dropped.
        assertEquals(3, rois.get(2).getROI().getStart());
        assertEquals(45, rois.get(2).getROI().getStop());
        assertEquals(Color.BLUE, rois.get(2).getROIColor());
        // A GenBank load is expected to empty nodeVector5 and return it to the ROI folder, and to
        // mark the project changed.
        assertSame(TreeNodes.nodeROIFolder, TreeNodes.nodeVector5.getParent());
        assertEquals("", TreeNodes.nodeVector5.getSequence());
        assertTrue(TreeNodes.nodeProject.isChanged());
    }

    @Test
    void loadGenbankFromThePopupMakesTheReferenceAndROIs() throws Exception {
        File f = write("p1.gb", gb("pTest"));
        // Vector 5 is given a sequence first, so the empty-vector check in assertLoaded proves
        // that the load cleared it.
        edt(() -> TreeNodes.nodeVector5.setSequence("GGGG"));
        popup(TreeNodes.nodeRefFolder, "mnuLoadGB");
        choose(f);
        // The menu click was queued, so the test waits for the new name before settling and
        // asserting.
        waitUntil(() -> "pTest".equals(TreeNodes.nodeRefSeq.getText()));
        settle();
        assertLoaded("pTest");
    }

    @Test
    void droppedAndEmbeddedGenbankFilesBecomeTheReference() throws Exception {
        File main = write("main.gb", gb("pMain"));
        // A drop on the main window runs within the edt call, so the reference can be checked at
        // once without waiting.
        edt(() -> ((FormFileTransferHandler) app.getTransferHandler()).droppedFiles(List.of(main), 10, 10));
        assertLoaded("pMain");
        File onRoi = write("roi.gbk", gb("pNode"));
        // The changed flag is reset before each further load, so the isChanged check in
        // assertLoaded shows that this load set it again.
        edt(() -> TreeNodes.nodeProject.setChanged(false));
        // A GenBank file dropped on an ROI node, with a .gbk extension, replaces the whole
        // reference rather than only that node.
        edt(() -> TreeNodes.tree.nodeFilesDrop(rois().get(0), List.of(onRoi)));
        assertLoaded("pNode");
        // An .ape extension is still read as GenBank text when an embedded file is made the
        // reference.
        NodeEmbeddedFile emb = new NodeEmbeddedFile(write("emb.ape", gb("pEmbedded")));
        edt(() -> {
            TreeNodes.tree.addNode(emb, TreeNodes.nodeEFiles);
            TreeNodes.nodeProject.setChanged(false);
        });
        popup(emb, "mnuMakeRef");
        waitUntil(() -> "pEmbedded".equals(TreeNodes.nodeRefSeq.getText()));
        settle();
        assertLoaded("pEmbedded");
    }

    @Test
    void nonGenbankFilesLeaveTheReferenceAndAreLogged() throws Exception {
        // pKeep is loaded first; each of the three rejected inputs below must leave it in place.
        edt(() -> Globals.loadGBRef(write("keep.gb", gb("pKeep"))));
        // Plain text given a .gb name, a LOCUS header without an ORIGIN, and binary content with a
        // .dna name together cover three separate rejection paths.
        File text = write("notes.gb", "just some notes\nACGT\n");
        edt(() -> ((FormFileTransferHandler) app.getTransferHandler()).droppedFiles(List.of(text), 0, 0));
        File noOrigin = write("half.gbk", "LOCUS       pHalf 10 bp\nFEATURES             Location/Qualifiers\n");
        edt(() -> TreeNodes.tree.nodeFilesDrop(TreeNodes.nodeRefSeq, List.of(noOrigin)));
        File binary = new File(dir, "snap.dna");
        Files.write(binary.toPath(), new byte[] {9, 0, 0, 0, 14, 0, 'S', 'n', 'a', 'p', 0, 1, 2, 3});
        NodeEmbeddedFile emb = new NodeEmbeddedFile(binary);
        edt(() -> TreeNodes.tree.addNode(emb, TreeNodes.nodeEFiles));
        popup(emb, "mnuMakeRef");
        settle();
        assertLoaded("pKeep");
        String log = log();
        // The first two rejections log the file name, while the embedded binary file logs the "not
        // GenBank text" message.
        assertTrue(log.contains("notes.gb"), log);
        assertTrue(log.contains("half.gbk"), log);
        assertTrue(log.contains("not GenBank text"), log);
    }

    @Test
    void selectingAndEditingAnROI() throws Exception {
        edt(() -> Globals.loadGBRef(write("roi.gb", gb("pRoi"))));
        NodeROI node = rois().get(0);
        edt(() -> TreeNodes.tree.setSelectedNode(node));
        // Selecting an ROI writes "name: base pairs start - stop" into the sequence document; the
        // text is trimmed before comparing.
        assertEquals("site A: base pairs 5 - 14", Globals.txtSeqDoc.getText(0, Globals.txtSeqDoc.getLength()).trim());
        edt(() -> TreeNodes.tree.setSelectedNode(TreeNodes.nodeRefSeq));
        assertEquals(SEQ, app.seqViewer.getDNASequence().toUpperCase());

        edt(() -> TreeNodes.nodeProject.setChanged(false));
        later(() -> TreeNodes.tree.nodeDoubleClicked(node));
        Dialog d = dialog("Edit ROI");
        edt(() -> {
            assertEquals("site A", find(d, JTextField.class, t -> "txtName".equals(t.getName())).getText());
            find(d, JTextField.class, t -> "txtName".equals(t.getName())).setText("changed");
            find(d, JSpinner.class, s -> "spnStart".equals(s.getName())).setValue(7);
        });
        // Cancel must discard both the name and spinner edits and leave the changed flag false.
        answer("Cancel");
        assertEquals("site A", node.getText());
        assertEquals(5, node.getROI().getStart());
        assertFalse(TreeNodes.nodeProject.isChanged());

        later(() -> TreeNodes.tree.nodeDoubleClicked(node));
        Dialog d2 = dialog("Edit ROI");
        edt(() -> {
            find(d2, JTextField.class, t -> "txtName".equals(t.getName())).setText("site B");
            find(d2, JSpinner.class, s -> "spnStart".equals(s.getName())).setValue(7);
            find(d2, JSpinner.class, s -> "spnStop".equals(s.getName())).setValue(12);
        });
        answer("OK");
        assertEquals("site B", node.getText());
        assertEquals(7, node.getROI().getStart());
        assertEquals(12, node.getROI().getStop());
        // Start 7 and stop 12 are 1-based and inclusive, so the ROI covers SEQ.substring(6, 12),
        // six bases.
        assertEquals(SEQ.substring(6, 12), node.getSequence().toUpperCase());
        assertTrue(TreeNodes.nodeProject.isChanged());
        assertEquals("site B: base pairs 7 - 12", edtGet(() -> {
            TreeNodes.tree.setSelectedNode(node);
            return Globals.txtSeqDoc.getText(0, Globals.txtSeqDoc.getLength()).trim();
        }));
    }

    @Test
    void editReferenceOkWritesBackAndCancelChangesNothing() throws Exception {
        edt(() -> {
            Globals.loadGBRef(write("edit.gb", gb("pEdit")));
            TreeNodes.nodeProject.setChanged(false);
        });
        popup(TreeNodes.nodeRefSeq, "mnuEditRef");
        Dialog d = dialog("Edit Reference");
        edt(() -> {
            find(d, JTextField.class, t -> "txtName".equals(t.getName())).setText("other");
            // A table edit made before Cancel must not reach the ROI nodes either.
            find(d, JTable.class, t -> true).setValueAt("x", 0, 0);
        });
        answer("Cancel");
        assertEquals("pEdit", TreeNodes.nodeRefSeq.getText());
        assertEquals("site A", rois().get(0).getText());
        assertFalse(TreeNodes.nodeProject.isChanged());

        // The same dialog opens from the Edit menu. Its table has one row per ROI, with columns
        // for name, start and stop.
        clickMenu("Edit", "Edit reference");
        Dialog d2 = dialog("Edit Reference");
        edt(() -> {
            JTextField name = find(d2, JTextField.class, t -> "txtName".equals(t.getName()));
            JTextComponent seq = find(d2, JTextComponent.class, t -> "txtSeq".equals(t.getName()));
            JTable table = find(d2, JTable.class, t -> true);
            assertEquals("pEdit", name.getText());
            assertEquals(SEQ, seq.getText().toUpperCase());
            assertEquals(3, table.getRowCount());
            assertEquals("gene1", table.getValueAt(1, 0));
            name.setText("pEdited");
            // Whitespace typed into the sequence is stripped on OK, as the assertion on
            // "AAAACCCCGGGGTTTT" shows.
            seq.setText("AAAA CCCC GGGG TTTT");
            table.setValueAt("first", 0, 0);
            table.setValueAt(2, 0, 1);
            table.setValueAt(9, 0, 2);
        });
        answer("OK");
        assertEquals("pEdited", TreeNodes.nodeRefSeq.getText());
        assertEquals("AAAACCCCGGGGTTTT", TreeNodes.nodeRefSeq.getSequence());
        List<NodeROI> rois = rois();
        assertEquals(3, rois.size());
        assertEquals("first", rois.get(0).getText());
        assertEquals(2, rois.get(0).getROI().getStart());
        assertEquals(9, rois.get(0).getROI().getStop());
        // ROI 2..9 of AAAACCCCGGGGTTTT takes 1-based positions 2 through 9, giving AAACCCCG.
        assertEquals("AAACCCCG", rois.get(0).getSequence());
        assertSame(TreeNodes.nodeROIFolder, TreeNodes.nodeVector3.getParent());
        assertTrue(TreeNodes.nodeProject.isChanged());
    }

    @Test
    void saveCurrentReferenceToTheLibraryAndLoadItBack() throws Exception {
        // The library path is kept under a preference key, so its old value is read here and
        // restored in finally.
        Preferences prefs = Globals.history.getUserPref();
        String key = Globals.refLibrary.getHistoryKey();
        String old = prefs.get(key, "");
        File lib = new File(dir, "saved" + System.nanoTime());
        try {
            Globals.refLibrary.open("");
            edt(() -> {
                Globals.loadGBRef(write("lib.gb", gb("pLib")));
                TreeNodes.nodeVector5.setSequence("GATC");
            });
            popup(TreeNodes.nodeRefSeq, "mnuSaveRef");
            Dialog d = dialog("Save Current Reference");
            edt(() -> {
                find(d, JTextField.class, t -> "txtName".equals(t.getName())).setText("My ref");
                find(d, JComboBox.class, c -> "cboCategory".equals(c.getName())).getEditor().setItem("Plasmids");
            });
            // OK is clicked through later because it opens a file chooser for the library, and the
            // test must wait for that chooser.
            AbstractButton ok = find(d, AbstractButton.class, b -> "OK".equals(b.getText()));
            later(ok::doClick);
            waitUntil(() -> offered() != null);
            // The chooser proposes MuSIC_UserRefs.da2; the path chosen without an extension is
            // saved with ".da2" added.
            assertEquals("MuSIC_UserRefs.da2", edtGet(() -> offered().getSelectedFile().getName()));
            choose(lib);
            File da2 = new File(lib.getPath() + ".da2");
            waitUntil(() -> !d.isShowing());
            assertTrue(da2.isFile());
            // After saving, the preference key holds the library file's absolute path, and the
            // file stores the category as a Cat= line.
            assertEquals(da2.getAbsolutePath(), prefs.get(key, ""));
            assertTrue(Files.readString(da2.toPath()).contains("Cat=Plasmids"));

            // clearAll is called reflectively, so the later load starts from an empty project.
            edt(() -> call(app, "clearAll"));
            popup(TreeNodes.nodeRefFolder, "mnuLoadRef");
            Dialog load = dialog("Load Saved Reference");
            edt(() -> {
                JTree tree = find(load, JTree.class, t -> true);
                // The load dialog groups references by category: the root's first child is the
                // category, and that node's first child is the saved reference.
                DefaultMutableTreeNode cat = (DefaultMutableTreeNode) ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0);
                assertEquals("Plasmids", cat.toString());
                tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) cat.getChildAt(0)).getPath()));
            });
            answer("OK");
            assertEquals("My ref", TreeNodes.nodeRefSeq.getText());
            assertEquals(SEQ, TreeNodes.nodeRefSeq.getSequence().toUpperCase());
            // Unlike a GenBank load, loading a saved reference restores vector 5's GATC instead of
            // clearing it.
            assertEquals("GATC", TreeNodes.nodeVector5.getSequence());
            List<NodeROI> rois = rois();
            assertEquals(3, rois.size());
            assertEquals("gene1", rois.get(1).getText());
            assertEquals(20, rois.get(1).getROI().getStart());
            assertEquals(Color.RED, rois.get(0).getROIColor());
            assertTrue(TreeNodes.nodeProject.isChanged());
        } finally {
            Globals.refLibrary.open("");
            prefs.put(key, old);
        }
    }

    @Test
    void preferencesSetTheLibraryFileUsedFromThenOn() throws Exception {
        Preferences prefs = Globals.history.getUserPref();
        String key = Globals.refLibrary.getHistoryKey();
        String old = prefs.get(key, "");
        // A library file written by hand with CRLF line ends: a Cat= category line, then one
        // tab-separated reference line named pVec.
        File lib = write("MuSIC_UserRefs.da2", "Cat=Vectors\t0\t0\t1\t1\r\n"
                + "r1\tpVec\tACGTACGT\t\t0\t\t\t\t0\tVectors\r\n");
        try {
            Globals.refLibrary.open("");
            clickMenu("Edit", "Edit preferences");
            Dialog d = dialog("Preferences");
            assertNotNull(find(d, PrefsPanel.class, p -> true));
            // The "..." button opens the file chooser. The test waits until the chosen path
            // appears in a text field before pressing OK.
            AbstractButton pick = find(d, AbstractButton.class, b -> "...".equals(b.getText()));
            later(pick::doClick);
            choose(lib);
            waitUntil(() -> find(d, JTextField.class, t -> lib.getAbsolutePath().equals(t.getText())) != null);
            answer("OK");
            // OK loads that file as the library and stores its absolute path under the preference
            // key.
            assertEquals(lib.getAbsolutePath(), Globals.refLibrary.getLoadedFilePath());
            assertEquals(lib.getAbsolutePath(), prefs.get(key, ""));

            popup(TreeNodes.nodeRefSeq, "mnuLoadRef");
            Dialog load = dialog("Load Saved Reference");
            edt(() -> {
                JTree tree = find(load, JTree.class, t -> true);
                // The assertion inside the block confirms that row 1 of the load tree holds the
                // pVec reference.
                tree.setSelectionRow(1);
                Object ref = ((DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent()).getUserObject();
                assertEquals("pVec", ((LoadedReference) ref).name);
            });
            answer("OK");
            assertEquals("pVec", TreeNodes.nodeRefSeq.getText());
        } finally {
            Globals.refLibrary.open("");
            prefs.put(key, old);
        }
    }

    @Test
    void libraryRoundTripKeepsROIsCategoriesAndEmptyVectors() throws Exception {
        // A library round trip with no UI involved: it is built in memory, written with
        // TextFileWriter, then read into a new ReferenceLibrary.
        ReferenceLibrary lib = new ReferenceLibrary();
        Data.Category cat = new Data.Category();
        cat.name = "Mine";
        cat.color = new Color(10, 20, 30);
        cat.bold = true;
        lib.categories.add(cat);
        LoadedReference ref = new LoadedReference();
        ref.refLoad = "key1";
        ref.name = "Shown name";
        ref.sequence = "ACGTACGTAC";
        ref.category = cat;
        ROI a = new ROI();
        a.setName("a");
        a.set(2, 5);
        a.setColor(Color.BLACK);
        // ROI b has no color set, and after the round trip it reads back as CYAN.
        ROI b = new ROI();
        b.setName("b");
        b.set(6, 9);
        ref.rois.add(a);
        ref.rois.add(b);
        lib.references.add(ref);
        File f = new File(dir, "round.da2");
        TextFileWriter w = new TextFileWriter(f);
        assertTrue(lib.saveContents(w));
        assertTrue(w.close());

        ReferenceLibrary back = new ReferenceLibrary();
        back.loadFileContents(f.getPath());
        assertEquals(1, back.references.size());
        LoadedReference r = back.references.get(0);
        assertEquals("Shown name", r.name);
        // refVLB was never set, and it reads back as an empty string.
        assertEquals("", r.refVLB);
        assertEquals(2, r.rois.size());
        assertEquals("a", r.rois.get(0).getName());
        assertEquals(2, r.rois.get(0).getStart());
        assertEquals(5, r.rois.get(0).getStop());
        assertEquals(Color.BLACK, r.rois.get(0).getColor());
        assertEquals("b", r.rois.get(1).getName());
        assertEquals(Color.CYAN, r.rois.get(1).getColor());
        // The loaded reference points at the same Category object held in the new library, found
        // by name, with its color and bold flag kept.
        assertSame(back.categories.get("Mine"), r.category);
        assertEquals(new Color(10, 20, 30), r.category.color);
        assertTrue(r.category.bold);
    }
}
