/*
 * Checks the application state that start-up leaves, plus the main window's menus. It covers the
 * fixed project-tree nodes, the status log's text and styles, what selecting a node shows, hiding
 * and showing the status window, themes, the About dialog, the unsaved-changes prompt on close,
 * and a status window started on its own. Reads and actions run on the event thread through edt
 * and edtGet, and prompts are answered with answer.
 */
package MuSIC;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import StatusWindow.FrmStatus;
import themelaf.ThemeManager;

import org.junit.jupiter.api.Test;

/** Start, the main window and its menus. */
public class StartTest extends AppTest {

    @Test
    void startBuildsTheProjectTreeAndLogsReady() throws Exception {
        assertSame(TreeNodes.nodeProject, TreeNodes.tree.getRoot());
        assertSame(TreeNodes.nodeProject, TreeNodes.nodeRefFolder.getParent());
        assertSame(TreeNodes.nodeRefFolder, TreeNodes.nodeRefSeq.getParent());
        assertSame(TreeNodes.nodeROIFolder, TreeNodes.nodeVector5.getParent());
        assertSame(TreeNodes.nodeROIFolder, TreeNodes.nodeVector3.getParent());
        assertSame(TreeNodes.nodeProject, TreeNodes.nodeCloneFolder.getParent());
        assertSame(TreeNodes.nodeProject, TreeNodes.nodeEFiles.getParent());
        String log = find(Globals.frmStatus, JTextComponent.class, t -> true).getText();
        assertTrue(log.contains("MuSIC is ready"), log);
        assertTrue(log.contains(Globals.getBuild()), log);
        // Each entry keeps the format that was set when it was logged: the first bold, the build italic.
        StyledDocument d = Globals.frmStatus.statusPane.getStyledDocument();
        // getCharacterElement at the index of the text gives the style run that covers it, so each
        // logged entry's own attributes are checked.
        assertTrue(StyleConstants.isBold(d.getCharacterElement(log.indexOf("MuSIC initializing")).getAttributes()));
        assertTrue(StyleConstants.isItalic(d.getCharacterElement(log.indexOf("- Build")).getAttributes()));
    }

    @Test
    void selectingNodesShowsTextOrSequence() throws Exception {
        edt(() -> TreeNodes.tree.setSelectedNode(TreeNodes.nodeProject));
        assertTrue(Globals.txtSeqDoc.getText(0, Globals.txtSeqDoc.getLength()).startsWith("Project created by"));
        edt(() -> {
            // Setting the sequence and selecting the node happen in one event-thread task.
            // Selecting a sequence node puts seqViewer on the right of the split pane.
            TreeNodes.nodeRefSeq.setSequence("ACGTACGTTT");
            TreeNodes.tree.setSelectedNode(TreeNodes.nodeRefSeq);
        });
        JSplitPane split = find(app, JSplitPane.class, s -> true);
        assertSame(app.seqViewer, split.getRightComponent());
        assertEquals("ACGTACGTTT", app.seqViewer.getDNASequence());
    }

    @Test
    void toggleStatusWindowHidesAndShowsIt() throws Exception {
        boolean before = Globals.frmStatus.isVisible();
        // The item is clicked twice, so the window ends in its starting state.
        edt(() -> menuItem("Windows", "Toggle Status Window").doClick());
        assertEquals(!before, Globals.frmStatus.isVisible());
        edt(() -> menuItem("Windows", "Toggle Status Window").doClick());
        assertEquals(before, Globals.frmStatus.isVisible());
    }

    @Test
    void pickingAThemeAppliesAndStoresIt() throws Exception {
        for (String name : new String[] {"Dark", "Classic"}) {
            edt(() -> menuItem("Themes", name).doClick());
            // settle lets the theme change finish. The name is then expected as the single newest
            // "music_theme" entry in the history.
            settle();
            assertEquals(name, ThemeManager.getTheme().getName());
            assertEquals(name, Globals.history.getAll("music_theme", 1)[0]);
        }
    }

    @Test
    void aboutShowsNameAndBuild() throws Exception {
        clickMenu("About", "About MuSIC");
        Dialog about = dialog(null);
        assertNotNull(find(about, JLabel.class, l -> l.getText() != null && l.getText().contains("MuSIC Alignment Tool")));
        assertNotNull(find(about, JLabel.class, l -> l.getText() != null && l.getText().contains(Globals.getBuild())));
        edt(about::dispose);
    }

    @Test
    void exitWithUnsavedChangesAsksAndCancelKeepsTheProject() throws Exception {
        edt(() -> TreeNodes.nodeProject.setChanged(true));
        // The answer runs on its own thread because edtGet waits on close while close's prompt is
        // open.
        Thread answerer = new Thread(() -> { try { answer("Cancel"); } catch (Exception e) { } });
        answerer.start();
        // Cancel makes close return false and keeps the window open with DO_NOTHING_ON_CLOSE.
        assertEquals(Boolean.FALSE, edtGet(() -> call(app, "close")));
        answerer.join();
        assertTrue(app.isShowing());
        assertEquals(JFrame.DO_NOTHING_ON_CLOSE, app.getDefaultCloseOperation());
        Thread no = new Thread(() -> { try { answer("No"); } catch (Exception e) { } });
        no.start();
        // No makes close return true and switches the window to EXIT_ON_CLOSE.
        assertEquals(Boolean.TRUE, edtGet(() -> call(app, "close")));
        no.join();
        assertEquals(JFrame.EXIT_ON_CLOSE, app.getDefaultCloseOperation());
        // DO_NOTHING_ON_CLOSE is restored so that closing the window later does not end the JVM
        // running the tests.
        edt(() -> app.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE));
    }

    @Test
    void statusWindowStartsOnItsOwn() throws Exception {
        int before = count();
        // FrmStatus.main opens a second status window, and the loop disposes every FrmStatus
        // except the application's own.
        FrmStatus.main(new String[0]);
        waitUntil(() -> count() > before);
        for (Window w : Window.getWindows()) if (w instanceof FrmStatus && w != Globals.frmStatus) edt(w::dispose);
    }

    private static int count() {
        int n = 0;
        // Only showing windows count, because disposed frames stay in Frame.getFrames.
        for (Frame f : Frame.getFrames()) if (f instanceof FrmStatus && f.isShowing()) n++;
        return n;
    }
}
