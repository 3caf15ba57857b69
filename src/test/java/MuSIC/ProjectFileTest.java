/*
 * Drives saving and opening of whole projects through the Project menu, toolbar buttons, file
 * choosers, drag and drop and direct openFile calls, in both the text .mus format and the binary
 * .mu2 format. The round-trip test builds a project with every kind of node, turns it into a text
 * with snapshot, saves, starts a new project, reopens and compares the two texts. The Mu2 writer
 * builds binary files entry by entry, so the reader can be checked tag by tag. Other tests cover
 * the prompts about unsaved changes and overwriting, the recent-projects history kept under KEY,
 * and files that are missing, empty or of the wrong kind.
 */
package MuSIC;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.*;
import java.awt.datatransfer.*;
import java.awt.event.MouseEvent;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.List;

import javax.swing.*;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import Chromatograms.Chromatogram;
import Data.LoadedIcon;
import Encoders.Ascii85;
import Encoders.mHuffman;
import GraphicTreeClass.GraphicTreeNode;
import PlateMapper.Plate;
import PopupMenus.ScrollSearchPopupMenu;
import SequenceEditorPanels.ROI;

import org.junit.jupiter.api.Test;

/** Project files: new, save, save as, open .mus and .mu2, recent projects. */
public class ProjectFileTest extends AppTest {

    /**
     * An 80-base reference; the reads are cut out of it, so alignAll can place them and the ROI at
     * 5 to 20 lies inside it.
     */
    private static final String REF = "ATGACCATGATTACGGATTCACTGGCCGTCGTTTTACAACGTCGTGACTGGGAAAACCCTGGCGTTACCCAACTTAATCG";
    /**
     * The history key under which recent project paths are kept.
     */
    private static final String KEY = "MuSIC_FilePath";

    /**
     * A first Save asks for a file name and adds ".mus"; Save As onto an existing file asks before
     * overwriting, and the toolbar Save writes to the current file without asking.
     */
    @Test
    void saveAsksForANameAddsMusAndAsksBeforeOverwriting() throws Exception {
        edt(() -> TreeNodes.tree.addFolder("First"));
        assertTrue(app.getTitle().contains("[Unsaved]"));
        File f = new File(dir, "first.mus");
        clickMenu("Project", "Save");
        // The name is chosen without an extension, and the file is expected as first.mus.
        choose(new File(dir, "first"));
        waitLoaded(f);
        // The text format starts with a "MUSIC_2" line ending in CRLF, followed by the Header
        // entry.
        assertTrue(Files.readString(f.toPath()).startsWith("MUSIC_2\r\nHeader="));
        assertEquals("MuSIC (" + Globals.userName + ") - first.mus", app.getTitle());
        assertLogged("File saved successfully");
        assertEquals("Saving project", Globals.formStatusBar.getTitle());
        // The saved path becomes the newest entry in the recent-projects history.
        assertEquals(f.getAbsolutePath(), Globals.history.getAll(KEY, 50)[0]);

        edt(() -> TreeNodes.tree.addFolder("Second"));
        String before = Files.readString(f.toPath());
        clickMenu("Project", "Save as");
        choose(f);
        // Refusing the overwrite leaves the file byte for byte as it was and keeps the project
        // marked as changed.
        answer("No");
        settle();
        assertEquals(before, Files.readString(f.toPath()));
        assertTrue(TreeNodes.nodeProject.isChanged());
        clickMenu("Project", "Save as");
        choose(f);
        answer("Yes");
        waitUntil(() -> !TreeNodes.nodeProject.isChanged());
        edt(() -> TreeNodes.tree.addFolder("Third"));
        later(((JButton) field(app, "cmdSave"))::doClick);
        waitUntil(() -> !TreeNodes.nodeProject.isChanged());
        settle();
        // Reopening shows all three folders, so the last toolbar save included "Third".
        edt(() -> app.openFile(f));
        assertEquals(3, TreeNodes.nodeCloneFolder.getChildCount());
    }

    /**
     * Opening a project with unsaved changes asks first, offers both .mus and .mu2 filters and
     * replaces the whole tree with the file's contents.
     */
    @Test
    void openAsksAboutChangesOffersBothFormatsAndReplacesTheProject() throws Exception {
        File f = saveAs("kept", "Kept");
        edt(() -> call(app, "clearAll"));
        edt(() -> TreeNodes.tree.addFolder("Dropped"));
        clickMenu("Project", "Open an existing project");
        answer("No");
        JFileChooser chooser = MuSICFileDialogs.projectOpenDlg;
        waitUntil(chooser::isShowing);
        String filters = Arrays.toString(Arrays.stream(chooser.getChoosableFileFilters()).map(FileFilter::getDescription).toArray());
        assertTrue(filters.contains("*.mus") && filters.contains("*.mu2"), filters);
        choose(f);
        waitLoaded(f);
        assertEquals(List.of("Kept"), folderNames());
        assertFalse(TreeNodes.nodeProject.isChanged());
        assertLogged("File loaded successfully");
        // A file holding only the "MUSIC_1" line opens with SaveVer 1, so the version is taken
        // from that first line.
        edt(() -> app.openFile(write("v1.mus", "MUSIC_1\r\n")));
        assertEquals(1, TreeNodes.nodeProject.header.SaveVer);
    }

    /**
     * A project holding every kind of node and setting must come back identical after Save As, New
     * Project and Open; snapshot compares everything that is saved, and an embedded file must
     * extract to its original bytes.
     */
    @Test
    void everythingComesBackAfterSaveNewAndOpen() throws Exception {
        File data = new File(dir, "embedded.bin");
        byte[] original = new byte[300];
        // i * 7 overflows the byte range and wraps, so the data holds negative bytes and every
        // value 0 to 255 is not in order, which the byte-for-byte check below relies on.
        for (int i = 0; i < original.length; i++) original[i] = (byte) (i * 7);
        Files.write(data.toPath(), original);
        // One-element arrays let the event-thread lambda hand nodes back to the test.
        NodeFolder[] folder = new NodeFolder[1];
        NodeNote[] note = new NodeNote[1];
        edt(() -> {
            ProjectHeader h = TreeNodes.nodeProject.header;
            h.createdBy = "Alice"; h.createdDate = "2001-02-03"; h.createdTime = "04:05:06";
            ((AbstractButton) field(app, "cmdCircular")).doClick();
            TreeNodes.nodeRefSeq.setText("pRef");
            TreeNodes.nodeRefSeq.setSequence(REF);
            TreeNodes.nodeVector5.setSequence("GGATCC");
            TreeNodes.nodeVector3.setSequence("CTCGAG");
            ROI roi = new ROI();
            roi.set(5, 20);
            roi.setColor(new Color(10, 20, 30));
            NodeROI roiNode = new NodeROI(roi);
            roiNode.setText("site");
            TreeNodes.tree.addNode(roiNode, TreeNodes.nodeROIFolder);
            NodeNote.getProjectNote().setNoteText("Project note\twith tab");

            NodeFolder f = folder[0] = style(TreeNodes.tree.addFolder(), "CloneA", Color.RED, Color.BLUE, true, null);
            // Ends with the last loaded folder icon other than FOLDER, so a non-default icon has
            // to survive the save.
            for (LoadedIcon icon : IconTable.folderIcons) if (icon.icon != null && !icon.lookupname.equals("FOLDER")) f.setIcon(icon);
            f.setFolderNote("folder note");
            Chromatogram c = style(new NodeSeq("read1", REF.substring(4, 50)), "read1", Color.GREEN, null, true, f).chromat = new Chromatogram();
            // Negative bytes put values with the high bit set into the traces, which must come
            // back unchanged.
            c.bytesATrace = new byte[] {0, 10, 1, 44, -1, -2};
            c.bytesTTrace = new byte[] {0, 1};
            c.bytesCTrace = new byte[] {0, 2, 0, 3};
            c.bytesGTrace = new byte[] {0, 4};
            // The quality characters include 200, above the ASCII range, to check that they are
            // stored whole.
            c.conf = "" + (char) 5 + (char) 20 + (char) 200 + (char) 40;
            c.bytesPeaks = new byte[] {0, 3, 0, 9, 0, 15};
            // read2 has no colours, is not bold and gets no chromatogram, which covers the
            // defaults.
            style(new NodeSeq("read2", REF.substring(30, 78)), "read2", null, null, false, f);
            style(note[0] = new NodeNote(), "MyNote", Color.MAGENTA, Color.YELLOW, false, f).setNoteText("line 1\n\tline 2");
            NodePlate plate = style(new NodePlate(), "MyPlate", null, null, true, f);
            plate.plate.rows = 2;
            plate.plate.columns = 3;
            plate.plate.setCells(new String[][] {{"a", "b", "c"}, {"d", "", "f"}});
            plate.plate.groupsCSV = "g1,g2";
            TreeNodes.tree.expandNode(f);
        });
        // alignAll creates the alignment in the folder, with both reads as aligned items and the
        // reference ROI as an aligned ROI.
        edt(() -> app.alignAll());
        edt(() -> app.embedFiles(data));
        // Links the embedded file to read1, the folder's first child, so the snapshot's "link="
        // part is tested too.
        edt(() -> MuSICGraphicTreeNode.linkNodes((MuSICGraphicTreeNode) TreeNodes.nodeEFiles.getChildAt(0), (MuSICGraphicTreeNode) folder[0].getChildAt(0)));
        NodeAlignment align = (NodeAlignment) GraphicTreeNode.getChildNodes(folder[0], NodeAlignment.class).get(0);
        assertEquals(2, align.alignedItems.size());
        assertFalse(align.alignedROIs.isEmpty());
        // The selected node is part of the snapshot, so the selection must also be restored.
        edt(() -> TreeNodes.tree.setSelectedNode(note[0]));
        File f = saveAs("everything");
        String before = snapshot();
        // Saving stamps the header with the current user's name.
        assertTrue(before.contains("savedBy=" + Globals.userName), before);

        clickMenu("Project", "New Project");
        waitUntil(() -> Globals.projectFile == null);
        // After New Project the snapshot must differ, or the later equality would prove nothing.
        assertNotEquals(before, snapshot());
        clickMenu("Project", "Open an existing project");
        choose(f);
        waitLoaded(f);
        String after = snapshot();
        assertTrue(Globals.options.circular);

        File out = new File(dir, "extracted.bin");
        edt(() -> {
            GraphicTreeNode node = (GraphicTreeNode) TreeNodes.nodeEFiles.getChildAt(0);
            TreeNodes.tree.setSelectedNode(node);
            // The left-click handler is called through reflection so that the popup's Extract File
            // item acts on the embedded file.
            call(TreeNodes.tree, "nodeLeftClicked", node, 0, 0);
        });
        later(((JMenuItem) field(TreeNodes.tree, "mnuExtractFile"))::doClick);
        choose(out);
        // Waits until the file has its full length before comparing its contents.
        waitUntil(() -> out.length() == original.length);
        assertArrayEquals(original, Files.readAllBytes(out.toPath()));
        // A new folder is named Clone_2, so the numbering for new folders continues from the
        // reopened project; this runs after the second snapshot, so the comparison is not
        // affected.
        assertEquals("Clone_2", edtGet(() -> TreeNodes.tree.addFolder().getText()));
        assertEquals(before, after);
    }

    /**
     * New Project asks about unsaved changes: Cancel keeps everything, and No gives an empty,
     * unchanged project named "New Project" while leaving the saved file in place.
     */
    @Test
    void newAsksAboutChangesAndGivesAnEmptyUnchangedProject() throws Exception {
        File f = saveAs("old", "Old");
        edt(() -> TreeNodes.tree.addFolder("Changed"));
        clickMenu("Project", "New Project");
        answer("Cancel");
        assertEquals(List.of("Old", "Changed"), folderNames());
        // Run with later because the save prompt is modal and would block a call that waits for
        // completion.
        later(((JButton) field(app, "cmdNew"))::doClick);
        // Enter on the focused No button answers No, as a click does.
        AbstractButton no = find(dialog(null), AbstractButton.class, b -> "No".equals(b.getText()));
        edt(() -> no.dispatchEvent(new java.awt.event.KeyEvent(no, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0, java.awt.event.KeyEvent.VK_ENTER, '\n')));
        waitUntil(() -> Globals.projectFile == null);
        settle();
        assertEquals(0, TreeNodes.nodeCloneFolder.getChildCount());
        assertFalse(TreeNodes.nodeProject.isChanged());
        assertEquals("MuSIC (" + Globals.userName + ") - New Project", app.getTitle());
        assertEquals("New Project", TreeNodes.nodeProject.getText());
        assertTrue(f.exists());
    }

    /**
     * One entry per tag the reader handles is written into a .mu2 file, then each node and header
     * field is checked after opening. Saving the loaded project as .mus must not touch the .mu2
     * file. Two smaller files cover the single header tags, a tag that is skipped and a note whose
     * parent key is "Clones".
     */
    @Test
    void aBinaryProjectOpensWithEveryTag() throws Exception {
        Mu2 m = new Mu2();
        // The first string is Huffman-packed and holds NUL-separated values, which come back as
        // the reference name, its sequence and the two vector sequences.
        m.entry(1, 0, s(huff("pBin\0ACGTACGTAAACCCGGGTTT\0V3SEQ\0V5SEQ")), i(), i(), (byte) 1, (byte) 0, (byte) 1);
        m.entry(2, 0, s("roiA", "ROI_9"), i(), i(3, 9, 0x0000FF));
        m.entry(5, 0, s("Binary Clones"), i(), i());
        m.entry(6, 0, s("CloneBin", "Clone_7", "FOLDER"), i(), i(0x112233), (byte) 1, (byte) 1);
        // The block packs the sequence, ten trace bytes, two quality characters, the peak bytes
        // and the original sequence. concat keeps each character as a single byte.
        byte[] block = concat("ACGTAC", new byte[] {0, 1, 0, 2, 0, 3, 0, 4, 0, 5}, "" + (char) 30 + (char) 40, new byte[] {0, 7, 0, 9}, "ACGTACGG");
        m.entry(7, 0, s("readBin", "Seq_5", "Clone_7", "DNA", huff(block)), i(1), i(2, 0x00AA00, 6, 4, 2, 2, 2, 2, 4, 8));
        m.entry(8, 0, s("AlignBin", "Align_4", "Clone_7", "ACGTAC", "ALIGN"), i(1, 2, -3, 4, -5, 6, 7, 1, 9), i(0x123456));
        m.entry(12, 0, s("readBin", "Seq_5", "AC-TAC"), i(), i(1, 2, 1));
        m.entry(11, 0, s("aroi", "AROI_1", "Align_4"), i(), i(2, 4, 0x00FF00));
        m.entry(10, 0, s("PlateBin", "Plate_3", "Clone_7", "PLATE", "grp", "x,y\nz,w"), i(), i(0xFF0000, 0x0000FF, 1, 2, 2));
        // This note's text is Huffman-packed and its entry has userDef 100, while the plain note
        // below has userDef 0 and its text is read as written.
        m.entry(9, 100, s("NoteZip", "Note_1", "Clone_7", "NOTES", huff("zipped\ttext")), i(), i(0x010203, 0, 1));
        m.entry(9, 0, s("NotePlain", "Note_2", "Clone_7", "NOTES", "plain text"), i(), i(0x040506, 0x070809));
        m.entry(9, 0, s("NoText", "Note_4", "Clone_7", "NOTES"), i(), i());
        byte[] fileBytes = "embedded\0bytes".getBytes(StandardCharsets.UTF_8);
        m.entry(13, 0, s("data.txt", "EF_1", "EF_Folder", "desc", Ascii85.encode(huff(fileBytes))), i(), i());
        m.entry(14, 0, s("Note_1"), i(), i());
        // In this Java string, "\000" is an octal escape for NUL, so "\0001" is NUL followed by
        // "1" and "\0002" is NUL followed by "2"; these become locked 1 and compress 2.
        m.entry(65535, 0, s(huff("cBy\0cDate\0cTime\0sBy\0sDate\0sTime\0001\0002")), i(), i());
        File f = m.save("binary.mu2");
        edt(() -> app.openFile(f));
        assertEquals(f, Globals.projectFile);
        assertEquals(List.of("pBin", "ACGTACGTAAACCCGGGTTT", "V3SEQ", "V5SEQ", false, "Binary Clones"), List.of(TreeNodes.nodeRefSeq.getText(),
                TreeNodes.nodeRefSeq.seq, TreeNodes.nodeVector3.seq, TreeNodes.nodeVector5.seq, TreeNodes.nodeROIFolder.expanded, TreeNodes.nodeCloneFolder.getText()));
        NodeROI roi = (NodeROI) GraphicTreeNode.getChildNodes(TreeNodes.nodeROIFolder, NodeROI.class).get(0);
        assertEquals(List.of(3, 9, Color.RED), List.of(roi.getROI().getStart(), roi.getROI().getStop(), roi.getROIColor()));
        NodeFolder clone = (NodeFolder) TreeNodes.nodeKeys.get("Clone_7");
        assertEquals(List.of("CloneBin", true, true, new Color(0x112233)), List.of(clone.getText(), clone.textBold, clone.expanded, clone.getTextForeColor()));
        NodeSeq seq = (NodeSeq) TreeNodes.nodeKeys.get("Seq_5");
        assertEquals(List.of(clone, "ACGTAC", "ACGTACGG", 2, true, "" + (char) 30 + (char) 40), List.of(seq.getParent(), seq.seq, seq.oSeq, seq.TStart, seq.textBold, seq.chromat.conf));
        Chromatogram c = seq.chromat;
        // Each pair of bytes becomes one value, high byte first: {0,1,0,2} gives [1, 2], then [3],
        // [4] and [5], and the peak bytes {0,7,0,9} give [7, 9].
        assertEquals("[1, 2][3][4][5][7, 9]", Arrays.toString(c.aTrace) + Arrays.toString(c.tTrace) + Arrays.toString(c.cTrace) + Arrays.toString(c.gTrace) + Arrays.toString(c.basePos));
        NodeAlignment align = (NodeAlignment) TreeNodes.nodeKeys.get("Align_4");
        AlignmentOptions o = align.options;
        assertEquals(List.of(clone, "ACGTAC", new Color(0x123456), 2, -3, 4, -5, 6, 7, true, 9), List.of(align.getParent(), align.aRef, align.textForeColor,
                o.beginGap, o.gap, o.match, o.mismatch, o.indexSize, o.trimQScore, o.trimN, o.trimLen));
        AlignedSequence aSeq = align.alignedItems.get(0);
        assertEquals(List.of("readBin", "Seq_5", "AC-TAC", 1, 2, true), List.of(aSeq.Name, aSeq.Key, aSeq.aSeq, aSeq.AStart, aSeq.refOffset, aSeq.ASense));
        AlignedROI aRoi = align.alignedROIs.get(0);
        assertEquals(List.of("aroi", 2, 4, Color.GREEN), List.of(aRoi.Name, aRoi.start, aRoi.stop, aRoi.color));
        NodePlate plate = (NodePlate) TreeNodes.nodeKeys.get("Plate_3");
        assertEquals(List.of("grp", "x,y\nz,w", 2, 2, true, Color.RED, Color.BLUE), List.of(plate.plate.groupsCSV, plate.plate.plateCSV,
                plate.plate.columns, plate.plate.rows, plate.textBold, plate.textForeColor, plate.getTextBackColor()));
        NodeNote zipped = (NodeNote) TreeNodes.nodeKeys.get("Note_1");
        NodeNote plain = (NodeNote) TreeNodes.nodeKeys.get("Note_2");
        assertEquals(Arrays.asList("zipped\ttext", null, clone, "plain text", new Color(0x070809), clone),
                Arrays.asList(zipped.getNoteText(), zipped.getTextBackColor(), plain.getParent(), plain.getNoteText(), plain.getTextBackColor(), TreeNodes.nodeKeys.get("Note_4").getParent()));
        NodeEmbeddedFile ef = (NodeEmbeddedFile) TreeNodes.nodeEFiles.getChildAt(0);
        assertEquals("data.txt", ef.getText());
        assertArrayEquals(fileBytes, mHuffman.decode(Ascii85.decodeToBytes(ef.fileData)));
        ProjectHeader h = TreeNodes.nodeProject.header;
        assertEquals(List.of("cBy", "cDate", "cTime", "sBy", "sDate", "sTime", 1, 2),
                List.of(h.createdBy, h.createdDate, h.createdTime, h.savedBy, h.savedDate, h.savedTime, h.locked, h.compress));
        // Saving the opened project under a .mus name writes a new text file; the .mu2 file must
        // keep its exact bytes.
        byte[] binary = Files.readAllBytes(f.toPath());
        File saved = new File(dir, "binary.mus");
        clickMenu("Project", "Save");
        choose(saved);
        waitLoaded(saved);
        assertArrayEquals(binary, Files.readAllBytes(f.toPath()));

        // The single header tags, and an unhandled tag that is skipped.
        Mu2 single = new Mu2();
        single.entry(3, 0, s("ignored"), i(), i());
        String[] values = {"A", "B", "C", "D", "E", "F", "3", "4"};
        // The tags 26 to 33 each fill one header field in order, and the last two values are
        // parsed into the numbers 3 and 4.
        for (int t = 0; t < values.length; t++) single.entry(26 + t, 0, s(values[t]), i(), i());
        File g = single.save("headerTags.mu2");
        edt(() -> app.openFile(g));
        h = TreeNodes.nodeProject.header;
        assertEquals(List.of("A", "B", "C", "D", "E", "F", 3, 4),
                List.of(h.createdBy, h.createdDate, h.createdTime, h.savedBy, h.savedDate, h.savedTime, h.locked, h.compress));

        // A note straight under the project clones folder (legacy parent key "Clones", as NodeNote writes it).
        Mu2 root = new Mu2();
        root.entry(9, 0, s("RootNote", "Note_3", "Clones", "NOTES", "under the clones root"), i(), i());
        File r = root.save("rootNote.mu2");
        edt(() -> app.openFile(r));
        assertSame(TreeNodes.nodeCloneFolder, TreeNodes.nodeKeys.get("Note_3").getParent());
    }

    /**
     * The history keeps at most 50 entries, newest first. The Recent Projects menu, the search
     * dialog, the dead-link removal and the toolbar Open button's popup all read from it and must
     * agree with it.
     */
    @Test
    void recentProjectsListOpenSearchAndDropDeadLinks() throws Exception {
        // Fills the history with 50 paths that do not exist, so the two saves must push them down
        // while keeping the length at 50.
        for (int n = 0; n < 50; n++) Globals.history.insert(KEY, new File(dir, "dead" + n + ".mus").getAbsolutePath(), 1, 50);
        File a = saveAs("recentA", "FromA");
        File b = saveAs("recentB", "FromB");
        String[] all = Globals.history.getAll(KEY, 50);
        assertEquals(50, all.length);
        assertEquals(List.of(b.getAbsolutePath(), a.getAbsolutePath()), List.of(all[0], all[1]));

        // Called through reflection to build the Recent Projects menu, as opening it would.
        edt(() -> call(app, "mnuRecentStateChanged", (Object) null));
        List<String> names = Arrays.stream(((JMenu) menuItem("Project", "Recent Projects")).getPopupMenu().getSubElements())
                .map(e -> ((JMenuItem) e).getText()).filter(t -> !t.isEmpty()).toList(); // not the scroll arrows
        // Two fixed commands come first, followed by the file names without their folders, newest
        // first.
        assertEquals(List.of("Search Recents", "Remove dead file links", "recentB.mus", "recentA.mus"), names.subList(0, 4));
        edt(() -> TreeNodes.tree.addFolder("Unsaved"));
        clickMenu("Project", "Recent Projects", "recentA.mus");
        // The unsaved folder triggers the save prompt, and No discards it before recentA opens.
        answer("No");
        waitLoaded(a);
        assertEquals(List.of("FromA"), folderNames());

        clickMenu("Project", "Recent Projects", "Search Recents");
        FrmSearchRecents search = (FrmSearchRecents) dialog("Search Recent Projects");
        // The lower-case filter "recentb" matches "recentB.mus", so the filter ignores case.
        edt(() -> find(search, JTextField.class, t -> true).setText("recentb"));
        assertEquals(1, find(search, JList.class, l -> true).getModel().getSize());
        answer("Open");
        waitLoaded(b);
        assertEquals(List.of("FromB"), folderNames());

        // Removing dead links keeps only existing files, and the two saved files keep their order.
        edt(() -> menuItem("Project", "Recent Projects", "Remove dead file links").doClick());
        all = Globals.history.getAll(KEY, 50);
        assertTrue(Arrays.stream(all).allMatch(p -> new File(p).exists()), Arrays.toString(all));
        assertEquals(List.of(b.getAbsolutePath(), a.getAbsolutePath()), List.of(all[0], all[1]));

        // The toolbar Open button's right-click history popup, whose X button drops dead links.
        String dead = new File(dir, "gone.mus").getAbsolutePath();
        Globals.history.insert(KEY, dead, 1, 50);
        JButton cmdOpen = (JButton) field(app, "cmdOpen");
        // A right click (BUTTON3) on the toolbar Open button opens its history popup.
        edt(() -> call(app, "cmdOpenMouseClicked", new MouseEvent(cmdOpen, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON3)));
        ScrollSearchPopupMenu popup = Arrays.stream(Window.getWindows()).map(w -> find(w, ScrollSearchPopupMenu.class, x -> x.isShowing()))
                .filter(Objects::nonNull).findFirst().get();
        assertEquals(List.of("gone.mus", "recentB.mus", "recentA.mus"), itemNames(popup).subList(0, 3));
        // The X button drops the dead path both from the popup and from the stored history.
        edt(() -> popup.getButtonX().doClick());
        assertEquals(List.of("recentB.mus", "recentA.mus"), itemNames(popup).subList(0, 2));
        assertFalse(Arrays.asList(Globals.history.getAll(KEY, 50)).contains(dead));
        edt(() -> popup.setVisible(false));
    }

    /**
     * Dropping one project file opens it after the usual unsaved-changes prompt. Dropping two
     * files at once, or a .txt file whose content starts like a project, opens nothing.
     */
    @Test
    void droppingAProjectFileOpensIt() throws Exception {
        File f = saveAs("dropped", "Dropped");
        File other = write("notes.txt", "MUSIC_2");
        edt(() -> call(app, "clearAll"));
        TransferHandler handler = app.getTransferHandler();
        edt(() -> handler.importData(new TransferHandler.TransferSupport(app, files(f, f))));
        edt(() -> handler.importData(new TransferHandler.TransferSupport(app, files(other))));
        settle();
        assertNull(Globals.projectFile);
        edt(() -> TreeNodes.tree.addFolder("Unsaved"));
        // Run with later because the unsaved-changes prompt is modal; Cancel keeps the tree, and
        // the repeated drop answered No opens the file.
        later(() -> handler.importData(new TransferHandler.TransferSupport(app, files(f))));
        answer("Cancel");
        assertEquals(List.of("Unsaved"), folderNames());
        later(() -> handler.importData(new TransferHandler.TransferSupport(app, files(f))));
        answer("No");
        waitLoaded(f);
        assertEquals(List.of("Dropped"), folderNames());
    }

    /**
     * Missing, empty and malformed files are reported and leave the current tree, the project file
     * and the clones root caption as they were; a missing file is also removed from the history.
     */
    @Test
    void filesThatCannotBeReadLeaveTheProjectAlone() throws Exception {
        for (String name : new String[] {"missing.mus", "missing.mu2"}) {
            File missing = new File(dir, name);
            // Put in the history first, so the assertion can show that the failed open removes it.
            Globals.history.insert(KEY, missing.getAbsolutePath(), 1, 50);
            edt(() -> app.openFile(missing));
            assertLogged("File load failed, file " + missing.getAbsolutePath() + " couldn't be opened.");
            assertFalse(Arrays.asList(Globals.history.getAll(KEY, 50)).contains(missing.getAbsolutePath()));
        }
        edt(() -> app.openFile(write("empty.mus", "")));
        assertLogged("File empty.");
        edt(() -> TreeNodes.tree.addFolder("Stays"));
        // The first line is not a known format line, so the well-formed CloneF entry after it must
        // not be applied.
        File badText = write("bad.mus", "NOT_MUSIC\r\nCloneF=\t" + Ascii85.encode("x"));
        // A .mu2 file must begin with the five bytes "MuSIC"; "MuSiX" differs in its case and last
        // letter.
        File badBinary = write("bad.mu2", "MuSiX and more");
        for (File bad : new File[] {badText, badBinary}) {
            edt(() -> app.openFile(bad));
            assertEquals(List.of("Stays"), folderNames());
            assertNull(Globals.projectFile);
            assertEquals("Project Clones", TreeNodes.nodeCloneFolder.getText());
        }
    }

    // ---- helpers ----

    /** The status log may be written by background workers, so this waits for the text. */
    private static void assertLogged(String text) throws Exception {
        // Polls the first text component of the status window until it contains the text.
        waitUntil(() -> find(Globals.frmStatus, JTextComponent.class, t -> true).getText().contains(text));
    }

    /** Waits until f is the saved or loaded, unchanged project and the progress dialog is gone. */
    private static void waitLoaded(File f) throws Exception {
        waitUntil(() -> f.equals(Globals.projectFile) && !TreeNodes.nodeProject.isChanged());
        settle();
        // Waits for the progress window last, so that no dialog is left on screen for the next
        // step.
        waitUntil(() -> !Globals.formStatusBar.isVisible());
    }

    /** Gives a node caption, colours and bold, and adds it under parent unless that is null. */
    private static <T extends MuSICGraphicTreeNode> T style(T node, String text, Color fore, Color back, boolean bold, GraphicTreeNode parent) {
        node.setText(text);
        node.setTextForeColor(fore);
        node.setTextBackColor(back);
        node.textBold = bold;
        // A node built detached can be styled first and added later by passing null.
        if (parent != null) TreeNodes.tree.addNode(node, parent);
        return node;
    }

    /** Saves through Project > Save as; a folder name given starts a new project holding that folder. */
    private static File saveAs(String name, String... folder) throws Exception {
        // Each name clears the project before its folder is added, so with several names only the
        // last folder would remain; callers pass at most one.
        for (String text : folder) edt(() -> { call(app, "clearAll"); TreeNodes.tree.addFolder(text); });
        File f = new File(dir, name + ".mus");
        clickMenu("Project", "Save as");
        choose(f);
        waitLoaded(f);
        return f;
    }

    private static List<String> folderNames() {
        // Only the direct folder children of the clones root, in tree order.
        return GraphicTreeNode.getChildNodes(TreeNodes.nodeCloneFolder, NodeFolder.class).stream().map(GraphicTreeNode::getText).toList();
    }

    private static List<String> itemNames(ScrollSearchPopupMenu popup) {
        return Arrays.stream(popup.getScrollItems()).map(JMenuItem::getText).toList();
    }

    /** Every saved property of the project, one node per line. */
    private static String snapshot() {
        ProjectHeader h = TreeNodes.nodeProject.header;
        // The header fields and the circular option come first, followed by one line per node and,
        // at the end, the tree key of the selected node.
        StringBuilder b = new StringBuilder("createdBy=" + h.createdBy + "|" + h.createdDate + "|" + h.createdTime
                + "|savedBy=" + h.savedBy + "|" + h.savedDate + "|" + h.savedTime + "|circular=" + Globals.options.circular + "\n");
        describe(TreeNodes.nodeProject, "", b);
        return b.append("selected=").append(((GraphicTreeNode) TreeNodes.tree.getLastSelectedPathComponent()).getTreeKey()).toString();
    }

    private static void describe(GraphicTreeNode node, String indent, StringBuilder b) {
        MuSICGraphicTreeNode n = (MuSICGraphicTreeNode) node;
        // ROIs leave out their tree key and embedded files their icon name, so those values may
        // differ after reopening without failing the comparison.
        b.append(indent).append(n.getText()).append('|').append(n instanceof NodeROI ? "" : n.getTreeKey())
                .append('|').append(n instanceof NodeEmbeddedFile ? "" : n.getIconName())
                .append('|').append(n.textBold).append('|').append(n.getTextForeColor()).append('|').append(n.getTextBackColor()).append('|').append(n.expanded);
        if (n.linkedNode != null) b.append("|link=").append(n.linkedNode.getText());
        if (n instanceof NodeBaseSeq && !(n instanceof NodeROI)) b.append("|seq=").append(((NodeBaseSeq) n).seq);
        if (n instanceof NodeROI) b.append("|roi=").append(((NodeROI) n).getROI().getStart()).append('-').append(((NodeROI) n).getROI().getStop());
        if (n instanceof NodeFolder) b.append("|note=").append(((NodeFolder) n).getFolderNote());
        if (n instanceof NodeSeq && !((NodeSeq) n).isTextOnly()) {
            Chromatogram c = ((NodeSeq) n).chromat;
            // The traces are compared as decoded short arrays and the quality text as a list of
            // character codes.
            for (String s : new String[] {c.aTrace85, c.tTrace85, c.cTrace85, c.gTrace85, c.basePos85}) b.append('|').append(Arrays.toString(Ascii85.decodeToShort(s)));
            b.append("|conf=").append(Ascii85.decode(c.conf85).chars().boxed().toList());
        }
        if (n instanceof NodeAlignment) {
            NodeAlignment a = (NodeAlignment) n;
            AlignmentOptions o = a.options;
            b.append("|aRef=").append(a.aRef).append('|').append(List.of(o.beginGap, o.gap, o.match, o.mismatch, o.indexSize, o.trimQScore, o.trimN, o.trimLen, o.circular));
            for (AlignedSequence s : a.alignedItems) b.append("\n  ").append(List.of(s.Name, s.Key, s.aSeq, s.AStart, s.refOffset, s.ASense));
            // Aligned sequences and ROIs each get their own indented line under the alignment.
            for (AlignedROI r : a.alignedROIs) b.append("\n  ").append(Arrays.asList(r.Name, r.Key, r.start, r.stop, r.color));
        }
        if (n instanceof NodeNote) b.append("|text=").append(((NodeNote) n).getNoteText());
        if (n instanceof NodePlate) {
            Plate p = ((NodePlate) n).plate;
            b.append("|plate=").append(List.of(p.groupsCSV, p.plateCSV, p.rows, p.columns));
        }
        if (n instanceof NodeEmbeddedFile) {
            NodeEmbeddedFile e = (NodeEmbeddedFile) n;
            b.append("|file=").append(e.description).append('|').append(e.fileData);
        }
        b.append('\n');
        // Children follow their parent, each level indented two more spaces.
        for (int i = 0; i < node.getChildCount(); i++) describe((GraphicTreeNode) node.getChildAt(i), indent + "  ", b);
    }

    private static Transferable files(File... list) {
        // Offers only the file-list flavor and returns the given files in their order, as a drop
        // from a file manager would.
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return Arrays.asList(list);
            }
        };
    }

    private static byte[] huff(Object data) throws Exception {
        // mHuffman.encode takes a file, so the data is written to a temporary file in dir first;
        // strings are written as UTF-8.
        File t = File.createTempFile("huff", ".bin", dir);
        Files.write(t.toPath(), data instanceof String ? ((String) data).getBytes(StandardCharsets.UTF_8) : (byte[]) data);
        return mHuffman.encode(t);
    }

    private static byte[] concat(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Strings are taken as ISO-8859-1, so each character 0 to 255 becomes exactly one byte;
        // (char) 200 gives byte 200, where UTF-8 would give two bytes.
        for (Object p : parts) out.writeBytes(p instanceof String ? ((String) p).getBytes(StandardCharsets.ISO_8859_1) : (byte[]) p);
        return out.toByteArray();
    }

    /**
     * Varargs shorthand for an entry's strings; the elements may be Strings or byte arrays.
     */
    private static Object[] s(Object... strings) {
        return strings;
    }

    private static int[] i(int... values) {
        return values;
    }

    /** Writes the ".mu2" layout documented in FileMaker_2. */
    private static final class Mu2 {
        /**
         * Entries are buffered here because the file header needs the entry count, which is known
         * only when save is called.
         */
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);
        private int count;

        /** One entry; tagNum is 0, which also points TAG_ALIGNSEQ at the first alignment. */
        void entry(int tag, int userDef, Object[] strings, int[] integers, int[] longs, byte... raw) throws Exception {
            // Every field is written big-endian through DataOutputStream: tag, tagNum, userDef,
            // then the string count and each string with its byte length before it.
            count++;
            out.writeInt(tag);
            out.writeInt(0);
            out.writeInt(userDef);
            out.writeInt(strings.length);
            for (Object o : strings) {
                byte[] s = o instanceof byte[] ? (byte[]) o : ((String) o).getBytes(StandardCharsets.UTF_8);
                out.writeInt(s.length);
                out.write(s);
            }
            // The integers and the longs are written alike, as a count followed by 4-byte values,
            // so the longs occupy 32 bits each.
            for (int[] ints : new int[][] {integers, longs}) {
                out.writeInt(ints.length);
                for (int v : ints) out.writeInt(v);
            }
            // The raw bytes get a count of their own, which is 0 when none are given.
            out.writeInt(raw.length);
            out.write(raw);
        }

        File save(String name) throws Exception {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(file);
            // The file starts with the five ASCII bytes "MuSIC", then the entry count, then the
            // buffered entries.
            d.write("MuSIC".getBytes(StandardCharsets.US_ASCII));
            d.writeInt(count);
            d.write(bytes.toByteArray());
            File f = new File(dir, name);
            // Written straight into dir, replacing any file of the same name.
            Files.write(f.toPath(), file.toByteArray());
            return f;
        }
    }
}
