/*
 * Drives the Find and Replace dialog and the plugin loader through the running application's
 * menus, checking the dialog's status label, the sequence viewer's selection fields and the
 * project's changed flag. The dialog helpers find components by their component name inside the
 * dialog and run Swing actions on the event thread through edt and edtGet. The plugin tests
 * compile small Plugin subclasses at run time with the system Java compiler, pack them into jars
 * under the test directory and load them through the file chooser. Each test plugin's run method
 * records its name in the "plugin.ran" system property, so a menu click can be checked. Loaded
 * plugins are cleared in finally blocks so that later tests start without them.
 */
package MuSIC;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

/** Find and replace in sequences; plugins. */
public class FindPluginTest extends AppTest {

    /**
     * Find needs a selected sequence and a non-blank query; hits are reported 1-based while the
     * viewer's selection is 0-based with an exclusive end.
     */
    @Test
    void findGivesFirstAndNextHitsSelectedWithTheirPosition() throws Exception {
        Dialog f = openFind("Find", 0);
        edt(() -> TreeNodes.tree.setSelectedNode(TreeNodes.nodeCloneFolder));
        type(f, "txtFind", "acg");
        // With the clone folder selected there is no sequence to search, so Find reports that
        // instead of searching.
        assertTrue(click(f, "cmdFind").startsWith("Select a sequence"));
        edt(() -> {
            TreeNodes.nodeRefSeq.setSequence("ACGTTTACGTAA");
            TreeNodes.tree.setSelectedNode(TreeNodes.nodeRefSeq);
        });
        // The lower-case query matches "ACG" at index 0, reported as position 1; the selection
        // runs from 0 to 0 + 3 = 3.
        assertTrue(click(f, "cmdFind").contains("position 1"));
        assertEquals(0, field(app.seqViewer, "selStart"));
        assertEquals(3, field(app.seqViewer, "selEnd"));
        // The second ACG starts at index 6 ("ACGTTT" comes before it), so it is reported as
        // position 7 and selected from 6 to 9.
        assertTrue(click(f, "cmdFindNext").contains("position 7"));
        assertEquals(6, field(app.seqViewer, "selStart"));
        assertEquals(9, field(app.seqViewer, "selEnd"));
        // Once past the last hit, Find Next reports not found, and the click after that starts
        // over from the beginning.
        assertTrue(click(f, "cmdFindNext").contains("not found"));
        assertTrue(click(f, "cmdFindNext").contains("position 1"), "starts again at the top");
        type(f, "txtFind", "GGG");
        assertTrue(click(f, "cmdFind").contains("not found"));
        // A query of spaces only counts as empty and asks for text rather than searching.
        type(f, "txtFind", "  ");
        assertTrue(click(f, "cmdFind").startsWith("Enter the text"));
        // Searching and selecting must not mark the project as changed.
        assertFalse(TreeNodes.nodeProject.isChanged());
        // Gaps and spaces are skipped in the search, and the hit is given in the text as written.
        assertEquals(2, new FindNext.Finder("a-c gt").find("cg"));
        // An ROI shows only its description, so the hit puts its sequence into the viewer.
        NodeROI roi = new NodeROI(new SequenceEditorPanels.ROI());
        // In "TTTGCA" the hit "GCA" starts at index 3, which gives position 4 and selStart 3
        // below.
        edt(() -> {
            roi.setSequence("TTTGCA");
            TreeNodes.tree.addNode(roi, TreeNodes.nodeROIFolder);
            TreeNodes.tree.setSelectedNode(roi);
        });
        type(f, "txtFind", "gca");
        assertTrue(click(f, "cmdFind").contains("position 4"));
        assertEquals("TTTGCA", app.seqViewer.getDNASequence());
        assertEquals(3, field(app.seqViewer, "selStart"));
        // Disposed on the event thread so that a later test looking up the dialog by its title
        // does not find this one.
        edt(f::dispose);
    }

    /**
     * Replace changes the first hit and reports the next one; Replace All changes every hit. Both
     * write to the node, the viewer and the project's changed flag.
     */
    @Test
    void replaceAndReplaceAllChangeTheSequenceAndMarkTheProject() throws Exception {
        edt(() -> {
            TreeNodes.nodeRefSeq.setSequence("AACCAACC");
            TreeNodes.tree.setSelectedNode(TreeNodes.nodeRefSeq);
        });
        // The Replace menu opens the same dialog with the second tab selected.
        Dialog f = openFind("Replace", 1);
        type(f, "txtReplaceFind", "cc");
        type(f, "txtReplaceWith", "gg");
        // The CC at index 2 becomes GG; the remaining CC of "AAGGAACC" starts at index 6, reported
        // as position 7.
        assertTrue(click(f, "cmdReplace").contains("next hit at position 7"));
        assertEquals("AAGGAACC", TreeNodes.nodeRefSeq.getSequence());
        assertTrue(TreeNodes.nodeProject.isChanged());
        assertEquals("AAGGAACC", app.seqViewer.getDNASequence());
        type(f, "txtReplaceFind", "A");
        type(f, "txtReplaceWith", "T");
        // "AAGGAACC" holds four A's, at indexes 0, 1, 4 and 5, so all four become T and the result
        // is "TTGGTTCC".
        assertTrue(click(f, "cmdReplaceAll").contains("Replaced 4"));
        assertEquals("TTGGTTCC", TreeNodes.nodeRefSeq.getSequence());
        // With no A left, a second Replace All reports not found and leaves the sequence as it is.
        assertTrue(click(f, "cmdReplaceAll").contains("not found"));
        assertEquals("TTGGTTCC", TreeNodes.nodeRefSeq.getSequence());
        edt(f::dispose);
    }

    /**
     * Loading from a jar reports how many plugins loaded, skips a plugin that is already loaded
     * and reports when a jar has no usable plugin class. The plugin is then placed in the menu
     * under its path, with its description as the tooltip.
     */
    @Test
    void loadFromJarCountsLoadedSkippedAndNoPlugins() throws Exception {
        // The path " Test / Group " is expected as the submenus Test > Group, which shows that the
        // segments are split at "/" and trimmed.
        File jar = pluginJar("jarplugin", "JarPlugin", " Test / Group ", "Jar Plugin");
        // Not a plugin, abstract, not public, no no-argument constructor: none of them loads.
        File empty = jar("notplugins", "NotAPlugin", "package notplugins; public class NotAPlugin { }",
                "Abstract", "package notplugins; public abstract class Abstract extends MuSIC.Plugin {"
                + " public String getPath() { return \"x\"; } public String getName() { return \"A\"; }"
                + " public String getDescription() { return \"\"; } public String getVersion() { return \"1\"; }"
                + " public void run() { } } class Hidden extends Abstract { }",
                "NeedsArg", "package notplugins; public class NeedsArg extends Abstract { public NeedsArg(int x) { } }");
        // Cleared first, so that the value read after the click can only come from this plugin's
        // run.
        System.clearProperty("plugin.ran");
        try {
            assertEquals("1 plugins loaded.", load(jar, "Plugins loaded").get(0));
            // Loading the same jar a second time loads nothing and lists the plugin as not loaded.
            List<String> again = load(jar, "Plugins loaded");
            assertTrue(again.get(0).startsWith("0 plugins loaded."), again.toString());
            assertTrue(again.get(1).startsWith("1 plugins not loaded"), again.toString());
            assertEquals("No plugins found.", load(empty, "Plugins load failed").get(0));
            // Cancelling the file chooser must end the command without any result dialog.
            clickMenu("Tools", "PlugIns", "Load from .jar file");
            answer("Cancel");
            settle();
            assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof Dialog && w.isShowing()), "Cancel reports nothing");

            JMenuItem item = edtGet(() -> {
                openPluginsMenu();
                return menuItem("Tools", "PlugIns", "Test", "Group", "Jar Plugin");
            });
            assertEquals("Says hello", item.getToolTipText());
            assertNotNull(item.getIcon());
            edt(item::doClick);
            assertEquals("Jar Plugin", System.getProperty("plugin.ran"));
        } finally {
            // Clears the plugins loaded by hand, so that later tests do not find this menu entry.
            edt(Globals.tempPlugins::clear);
        }
    }

    /**
     * A jar in the "plugins" folder next to the program's classes becomes a default plugin, keyed
     * by its path and name, and is given the main window as its instance.
     */
    @Test
    void pluginsFolderGivesDefaultPluginsWithTheMainWindow() throws Exception {
        // The folder sits in the parent of the location the Globals class was loaded from, whether
        // that is a class directory or a jar.
        File folder = new File(new File(Globals.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .getParentFile(), "plugins");
        folder.mkdirs();
        File jar = pluginJar("folderplugin", "FolderPlugin", "", "Folder Plugin");
        File inFolder = new File(folder, "folderplugin.jar");
        Files.copy(jar.toPath(), inFolder.toPath());
        try {
            edt(Globals::updatePlugins);
            // An empty getPath puts the plugin under "Ungrouped", which is why the key is
            // "Ungrouped/Folder Plugin".
            Plugin p = Globals.defaultPlugins.get("Ungrouped/Folder Plugin");
            assertNotNull(p);
            assertSame(app, p.instance);
            // Loading the same jar by hand is then skipped, because a default plugin already has
            // that class.
            List<String> skipped = load(jar, "Plugins loaded");
            assertTrue(skipped.get(1).startsWith("1 plugins not loaded"), skipped.toString());
            JMenuItem item = edtGet(() -> {
                openPluginsMenu();
                return menuItem("Tools", "PlugIns", "Ungrouped", "Folder Plugin");
            });
            System.clearProperty("plugin.ran");
            edt(item::doClick);
            assertEquals("Folder Plugin", System.getProperty("plugin.ran"));
        } finally {
            // Removing the jar and rescanning must drop the default plugin again, which is checked
            // after the finally block.
            Files.delete(inFolder.toPath());
            edt(Globals::updatePlugins);
        }
        assertNull(Globals.defaultPlugins.get("Ungrouped/Folder Plugin"));
    }

    // helpers

    private static Dialog openFind(String menu, int tab) throws Exception {
        // The menu name picks the tab: "Find" should show tab 0 and "Replace" tab 1.
        clickMenu("Edit", menu);
        Dialog f = dialog("Find and Replace");
        assertEquals(tab, ((FrmFind) f).tabPanel.getSelectedIndex());
        return f;
    }

    /**
     * Takes the first component of the type whose getName equals the name, and fails with that
     * name as the message if none exists.
     */
    private static <T extends Component> T named(Dialog d, Class<T> type, String name) {
        T c = find(d, type, x -> name.equals(x.getName()));
        assertNotNull(c, name);
        return c;
    }

    private static void type(Dialog d, String field, String text) throws Exception {
        // setText fills the field directly, without key events, so no typing listeners are needed
        // for the test.
        edt(() -> named(d, JTextComponent.class, field).setText(text));
    }

    /** Clicks the named button and returns the status text. */
    private static String click(Dialog d, String button) throws Exception {
        edt(() -> named(d, AbstractButton.class, button).doClick());
        // The label is read on the event thread after the click has been handled, so it holds the
        // click's result.
        return edtGet(() -> named(d, JLabel.class, "lblStatus").getText());
    }

    /**
     * Selecting and then deselecting the menu fires its selection-change notifications, as opening
     * and closing it would, without leaving a popup on screen.
     */
    private static void openPluginsMenu() {
        JMenu plugins = (JMenu) menuItem("Tools", "PlugIns");
        plugins.setSelected(true);
        plugins.setSelected(false);
    }

    /** Loads the jar through Tools > PlugIns > Load from .jar file; returns the summary lines. */
    private static List<String> load(File jar, String title) throws Exception {
        // The dialog title names the expected outcome, so waiting for a dialog with a different
        // title fails the test; OK is pressed only after the labels have been read.
        clickMenu("Tools", "PlugIns", "Load from .jar file");
        choose(jar);
        Dialog d = dialog(title);
        List<String> lines = new ArrayList<>();
        edt(() -> collect(d, lines));
        answer("OK");
        return lines;
    }

    /**
     * Walks the component tree depth first, keeping the trimmed text of each label that is not
     * blank, in on-screen order.
     */
    private static void collect(Component c, List<String> lines) {
        if (c instanceof JLabel && ((JLabel) c).getText() != null && !((JLabel) c).getText().isBlank()) {
            lines.add(((JLabel) c).getText().trim());
        }
        if (c instanceof java.awt.Container) {
            for (Component k : ((java.awt.Container) c).getComponents()) collect(k, lines);
        }
    }

    private static File pluginJar(String pkg, String cls, String path, String name) throws Exception {
        // The path and the name are pasted into string literals, so they must not contain quotes
        // or backslashes.
        String src = "package " + pkg + "; public class " + cls + " extends MuSIC.Plugin {"
                + " public String getPath() { return \"" + path + "\"; }"
                + " public String getName() { return \"" + name + "\"; }"
                + " public String getDescription() { return \"Says hello\"; }"
                + " public String getVersion() { return \"1\"; }"
                + " public void run() { System.setProperty(\"plugin.ran\", getName()); } }";
        return jar(pkg, cls, src);
    }

    /** Compiles the sources (class name, source pairs) against the program's classes into a new jar. */
    private static File jar(String pkg, String... namesAndSources) throws Exception {
        Path work = Files.createTempDirectory(dir.toPath(), pkg);
        // The compile classpath is the location of the Plugin class, so the sources can extend
        // MuSIC.Plugin.
        List<String> args = new ArrayList<>(List.of("-cp",
                new File(Plugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
                "-d", work.toString()));
        // The varargs alternate class name and source text; an odd count runs past the end of the
        // array at i + 1.
        for (int i = 0; i < namesAndSources.length; i += 2) {
            Path java = work.resolve(namesAndSources[i] + ".java");
            Files.writeString(java, namesAndSources[i + 1]);
            args.add(java.toString());
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // A return value of 0 means that every source compiled; with null streams, javac's
        // messages go to the standard streams.
        assertEquals(0, javac.run(null, null, null, args.toArray(new String[0])));
        // The jar is named after the package and sits directly in dir, so a second call with the
        // same package overwrites it.
        File jar = new File(dir, pkg + ".jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // Packs every file javac put in the package directory, including extra top-level
            // classes such as Hidden; subdirectories would not be walked into.
            for (File c : work.resolve(pkg).toFile().listFiles()) {
                out.putNextEntry(new JarEntry(pkg + "/" + c.getName()));
                out.write(Files.readAllBytes(c.toPath()));
                out.closeEntry();
            }
        }
        return jar;
    }
}
