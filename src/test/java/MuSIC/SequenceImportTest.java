/*
 * Drives the running application to bring sequences and files into the project, then checks the
 * project tree, the embedded-files folder, the status log and the undo history. Input comes from
 * the Edit menu, the add button, the tree's drop handler, double-clicks and popup items. ABIF
 * files are built in memory by abif from a base string and per-base confidences; text, GenBank and
 * FASTQ files are written as plain text. child and names read the tree by node caption, and log
 * reads the status window's text. Results that appear later are awaited with waitUntil.
 */
package MuSIC;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import AbiFileReader.ReadersTest;
import Chromatograms.ChromatForm;
import GraphicTreeClass.GraphicTreeNode;

/** Sequences in: ABI chromatograms, text and FASTQ files, the chromatogram window, embedded files. */
public class SequenceImportTest extends AppTest {

    @Test
    void addSequencesMakesNewCloneThatUndoesAndRedoes() throws Exception {
        // bad has text but no ABIF structure, so its load fails and is logged while both good
        // files still load.
        File a = ab1("sa.ab1", "ACGTACGTACGT"), b = ab1("sb.ab1", "GGGCCCAAATTT"), bad = write("sbad.ab1", "no ABIF here");
        clickMenu("Edit", "Add sequence(s)");
        // The files are chosen in the order a, bad, b. The folder then holds only sa and sb, so
        // the failed file leaves no node.
        choose(a, bad, b);
        waitUntil(() -> child(TreeNodes.nodeCloneFolder, "New Clone") != null);
        GraphicTreeNode folder = child(TreeNodes.nodeCloneFolder, "New Clone");
        // Node captions are the file names without their extensions.
        assertEquals(List.of("sa", "sb"), names(folder));
        assertEquals("GGGCCCAAATTT", ((NodeSeq) child(folder, "sb")).seq);
        assertTrue(((NodeSeq) child(folder, "sa")).chromat.aTrace.length > 0);
        waitUntil(() -> log().contains("Failed to load sbad.ab1"));
        assertTrue(edtGet(TreeNodes.nodeProject::isChanged));
        // One undo removes the whole new folder and clears the changed flag, and one redo brings
        // both back, so the import is a single undo step.
        edt(() -> Globals.undoManager.undo());
        assertNull(folder.getParent());
        assertFalse(TreeNodes.nodeProject.isChanged());
        edt(() -> Globals.undoManager.redo());
        assertSame(TreeNodes.nodeCloneFolder, folder.getParent());
        assertTrue(TreeNodes.nodeProject.isChanged());

        // The button is read by reflection. It is sent the press, release and click that a real
        // left click makes, so mouse listeners on the button see the click.
        JButton plus = (JButton) field(app, "cmdAddSequence");
        later(() -> {
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
                plus.dispatchEvent(new MouseEvent(plus, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
        });
        choose(b);
        // A second "New Clone" folder is made instead of reusing the first; it is the last child
        // and holds only sb.
        waitUntil(() -> names(TreeNodes.nodeCloneFolder).stream().filter("New Clone"::equals).count() == 2);
        assertEquals(List.of("sb"), names((GraphicTreeNode) TreeNodes.nodeCloneFolder.getLastChild()));
    }

    @Test
    void droppedFilesImportIntoFoldersEmbeddedAndLinked() throws Exception {
        // The .seq file's two lines join into 14 bases. The GenBank ORIGIN block gives 20 bases.
        // The FASTQ file holds two records, and .xyz is an extension with no handler.
        File c = ab1("dc.ab1", "ACGTACGTACGT"), s = write("ds.seq", "ACGTACGT\nACGTAC\n"), shortTxt = write("dshort.txt", "ACG"),
                gb = write("dv.gb", "LOCUS       dv  20 bp    DNA     linear   SYN 01-JAN-2000\nFEATURES             Location/Qualifiers\n"
                        + "ORIGIN\n        1 acgtacgtac gtacgtacgt\n//\n"),
                fq = write("dr.fastq", "@M1:1:FC:1:1101:12:7\nACGTA\n+\nIIIII\n@M1:1:FC:1:1101:3:4\nGGCCA\n+\nIIIII\n"),
                other = write("dz.xyz", "?");
        // Files dropped on the clone root go into a "New Folder" made for them.
        drop(TreeNodes.nodeCloneFolder, c, s, shortTxt, gb, fq, other);
        GraphicTreeNode folder = child(TreeNodes.nodeCloneFolder, "New Folder");
        // FASTQ records are named from the last two colon fields of the header: "…:12:7" becomes
        // x12y7.
        assertEquals(List.of("dc", "ds", "dshort", "dv", "x12y7", "x3y4"), names(folder));
        // Line breaks are dropped. GenBank position numbers and spaces are dropped too, and the
        // lowercase bases come back uppercase.
        assertEquals("ACGTACGTACGTAC", seq(folder, "ds"));
        assertEquals("ACGTACGTACGTACGTACGT", seq(folder, "dv"));
        assertEquals("GGCCA", seq(folder, "x3y4"));
        // Icon names are compared upper-cased. The 3-base file gets SEQBAD, the plain sequence
        // gets TSHELIX and the chromatogram gets a different icon.
        assertEquals("SEQBAD", child(folder, "dshort").getIconName().toUpperCase());
        assertEquals("TSHELIX", child(folder, "ds").getIconName().toUpperCase());
        assertNotEquals("TSHELIX", child(folder, "dc").getIconName().toUpperCase());
        // Each file except the FASTQ one is kept under nodeEFiles by its full name and linked both
        // ways with its sequence node.
        for (String name : new String[] {"dc.ab1", "ds.seq", "dshort.txt", "dv.gb"}) {
            NodeEmbeddedFile e = (NodeEmbeddedFile) child(TreeNodes.nodeEFiles, name);
            assertSame(child(folder, name.substring(0, name.indexOf('.'))), e.linkedNode, name);
            assertSame(e, e.linkedNode.linkedNode, name);
        }
        assertTrue(log().contains("File type not handled: dz.xyz"));
        assertNull(child(TreeNodes.nodeEFiles, "dr.fastq"));

        // A drop on a subfolder adds to it. A drop on the sequence dc lands in dc's folder; both
        // new nodes come after the existing ones.
        drop((MuSICGraphicTreeNode) folder, write("d2.seq", "TTTTTTTTTTTT"));
        drop((MuSICGraphicTreeNode) child(folder, "dc"), write("d3.txt", "CCCCCCCCCCCC"));
        assertEquals(List.of("dc", "ds", "dshort", "dv", "x12y7", "x3y4", "d2", "d3"), names(folder));

        GraphicTreeNode ds = child(folder, "ds"), eds = child(TreeNodes.nodeEFiles, "ds.seq");
        edt(() -> TreeNodes.tree.setSelectedNode(ds));
        // The removal is queued with later because it asks a question, which answer then replies
        // to. Removing ds takes its linked embedded file with it.
        later(() -> TreeNodes.tree.removeSelectedNodes());
        answer("Yes");
        waitUntil(() -> ds.getParent() == null && eds.getParent() == null);
    }

    @Test
    void selectingChromatogramColoursBasesByConfidence() throws Exception {
        // Each base has one confidence byte.
        NodeSeq node = dropAb1("conf.ab1", "ACGT", new byte[] {0, 60, (byte) 255, 10});
        edt(() -> TreeNodes.tree.setSelectedNode(node));
        assertEquals("ACGT", app.seqViewer.getDNASequence());
        Color[] back = (Color[]) field(app.seqViewer, "backColors"), text = (Color[]) field(app.seqViewer, "textColors");
        // Expected background colours are entries of the active confidence colour table. Text
        // colour is set only where it is white.
        Color[] table = Globals.confColors[Globals.confTable];
        assertEquals(Arrays.asList(table[5], table[28], table[105], table[8]), Arrays.asList(back));
        assertEquals(Arrays.asList(Color.white, null, null, Color.white), Arrays.asList(text));
    }

    @Test
    void doubleClickOpensOneChromatogramWindowUntilClosed() throws Exception {
        NodeSeq node = dropAb1("win.ab1", "ACGTACGTACGT", new byte[12]);
        // A second double-click reuses the open editor, so only one chromatogram window is
        // showing.
        edt(node::DblClick);
        ChromatForm first = node.editor;
        assertTrue(first.isShowing());
        assertEquals("MuSIC Chromatogram - win", first.getTitle());
        assertEquals("ACGTACGTACGT", node.chromat.sequence);
        edt(node::DblClick);
        assertSame(first, node.editor);
        assertEquals(1, chromatWindows());
        edt(first::dispose);
        // Disposing the window clears node.editor and drops it from Globals.seqEditors. This
        // happens afterwards, so the test waits for it.
        waitUntil(() -> node.editor == null && !Globals.seqEditors.contains(first));
        edt(node::DblClick);
        ChromatForm second = node.editor;
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        // Clearing the changed flag leaves New Project no unsaved changes to ask about. It then
        // closes every chromatogram editor.
        edt(() -> TreeNodes.nodeProject.setChanged(false));
        clickMenu("Project", "New Project");
        waitUntil(() -> chromatWindows() == 0 && Globals.seqEditors.isEmpty());
    }

    @Test
    void embeddedFilesAreAddedDescribedAndExtracted() throws Exception {
        byte[] bytes = new byte[300];
        // i * 7 cut to a byte gives varied bytes, so any reordered or lost byte fails the
        // comparison.
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        File in = new File(dir, "emb.bin"), out = new File(dir, "emb-out.bin");
        Files.write(in.toPath(), bytes);
        // Deleting out first lets the first extraction write a new file without an overwrite
        // prompt.
        Files.deleteIfExists(out.toPath());
        drop(TreeNodes.nodeEFiles, in);
        assertTrue(TreeNodes.nodeProject.isChanged());
        NodeEmbeddedFile node = (NodeEmbeddedFile) child(TreeNodes.nodeEFiles, "emb.bin");
        edt(() -> TreeNodes.tree.setSelectedNode(node));
        // Selecting an embedded file shows its name, size and time added in the text document.
        String shown = Globals.txtSeqDoc.getText(0, Globals.txtSeqDoc.getLength());
        assertTrue(shown.contains("File name: emb.bin") && shown.contains("File size: 300 bytes") && shown.contains("Added: "), shown);

        popup(node, "mnuExtractFile");
        choose(out);
        waitUntil(() -> out.length() == 300);
        assertArrayEquals(bytes, Files.readAllBytes(out.toPath()));
        // Once out exists and differs, extraction asks before overwriting: No keeps "changed" and
        // Yes writes the 300 bytes again.
        Files.writeString(out.toPath(), "changed");
        popup(node, "mnuExtractFile");
        choose(out);
        answer("No");
        assertEquals("changed", Files.readString(out.toPath()));
        popup(node, "mnuExtractFile");
        choose(out);
        answer("Yes");
        waitUntil(() -> out.length() == 300);
        assertArrayEquals(bytes, Files.readAllBytes(out.toPath()));

        File one = write("emb1.txt", "one"), two = write("emb2.txt", "two");
        // The folder's own popup can add several files in one choice.
        popup(TreeNodes.nodeEFiles, "mnuAddFiles");
        choose(one, two);
        waitUntil(() -> child(TreeNodes.nodeEFiles, "emb1.txt") != null && child(TreeNodes.nodeEFiles, "emb2.txt") != null);
    }

    /** Right-clicks the node as the tree does and clicks the named item of the popup it shows. */
    private static void popup(MuSICGraphicTreeNode node, String itemField) throws Exception {
        // The item is read from the tree by reflection. After the right click, the assertion
        // checks that the item sits in a popup that is showing.
        JMenuItem item = (JMenuItem) field(TreeNodes.tree, itemField);
        edt(() -> {
            TreeNodes.tree.setSelectedNode(node);
            TreeNodes.tree.nodeRightClicked(node, 5, 5);
        });
        assertTrue(item.getParent() instanceof JPopupMenu && item.getParent().isShowing(), itemField);
        later(() -> {
            // The selected menu path is cleared, which closes the popup, before the click. The
            // click is queued with later because it may open a chooser that choose answers.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            item.doClick();
        });
    }

    /** Drops the files onto the node as the tree's drop handler does (on the event thread). */
    private static void drop(MuSICGraphicTreeNode node, File... files) throws Exception {
        // settle runs after the event-thread drop so that its effects are in place before the
        // caller checks the tree.
        edt(() -> TreeNodes.tree.nodeFilesDrop(node, new ArrayList<>(Arrays.asList(files))));
        settle();
    }

    private static NodeSeq dropAb1(String name, String bases, byte[] conf) throws Exception {
        Files.write(new File(dir, name).toPath(), abif(bases, conf));
        drop(TreeNodes.nodeCloneFolder, new File(dir, name));
        // The node is looked up in the first "New Folder" under the clone root, by the file name
        // minus its 4-character ".ab1".
        return (NodeSeq) child(child(TreeNodes.nodeCloneFolder, "New Folder"), name.substring(0, name.length() - 4));
    }

    private static File ab1(String name, String bases) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), abif(bases, new byte[bases.length()]));
        return f;
    }

    /** An ABIF file with a peak every 10 samples, starting at 3; the called base's trace peaks there. */
    private static byte[] abif(String bases, byte[] conf) {
        // Each base gets 10 trace samples, with its peak at 3, 13, 23…. Only the called base's
        // channel is set (to 500) at that peak, with the channel picked by its position in "GATC".
        // A base outside GATC makes indexOf return -1 and the write fails.
        short[][] traces = new short[4][bases.length() * 10];
        short[] peaks = new short[bases.length()];
        for (int i = 0; i < peaks.length; i++) {
            peaks[i] = (short) (3 + i * 10);
            traces["GATC".indexOf(bases.charAt(i))][peaks[i]] = 500;
        }
        return ReadersTest.abif("GATC", 2, bases, conf, peaks, traces);
    }

    private static GraphicTreeNode child(GraphicTreeNode parent, String text) {
        // A null parent gives null, so lookups inside waitUntil keep returning null until the
        // folder exists.
        if (parent == null) return null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            GraphicTreeNode n = (GraphicTreeNode) parent.getChildAt(i);
            // The first child whose caption matches is returned, so among duplicate captions the
            // earliest wins.
            if (text.equals(n.getText())) return n;
        }
        return null;
    }

    private static List<String> names(GraphicTreeNode parent) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) out.add(((GraphicTreeNode) parent.getChildAt(i)).getText());
        return out;
    }

    private static String seq(GraphicTreeNode folder, String name) {
        return ((NodeSeq) child(folder, name)).seq;
    }

    private static int chromatWindows() {
        int n = 0;
        // Only showing windows count, because Frame.getFrames also lists frames that have been
        // disposed.
        for (Frame f : Frame.getFrames()) if (f instanceof ChromatForm && f.isShowing()) n++;
        return n;
    }

    private static String log() {
        // The first text component in the status frame is taken as the log.
        return find(Globals.frmStatus, JTextComponent.class, t -> true).getText();
    }
}
