package MuSIC;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The project file dialogs and a filter helper. Projects are saved as ".mus" text files and opened
 * from ".mus" or ".mu2" (binary, read only) files.
 */
public class MuSICFileDialogs {

    private static final FileFilter musFilter = generateFilter("MuSIC Project", "mus");
    private static final FileFilter mu2Filter = generateFilter("MuSIC Binary Project", "mu2");
    private static final FileFilter projectFilter = generateFilter("MuSIC Projects", "mus", "mu2");

    /**
     * The save dialog; after showSave returns true, getSelectedFile gives the chosen file.
     */
    public static final JFileChooser projectSaveDlg = new JFileChooser();
    /**
     * The open dialog; after showOpen returns true, getSelectedFile gives the chosen file.
     */
    public static final JFileChooser projectOpenDlg = new JFileChooser();

    static {
        projectSaveDlg.setDialogTitle("Save Project");
        projectSaveDlg.addChoosableFileFilter(musFilter);
        projectSaveDlg.setFileFilter(musFilter);

        projectOpenDlg.setDialogTitle("Open Project");
        projectOpenDlg.addChoosableFileFilter(projectFilter);
        projectOpenDlg.addChoosableFileFilter(musFilter);
        projectOpenDlg.addChoosableFileFilter(mu2Filter);
        projectOpenDlg.setFileFilter(projectFilter);
    }

    /**
     * A filter that accepts folders and files with one of the extensions (without the dot, any
     * case). The extensions are listed after the description, e.g. "Abi (*.ab1)".
     */
    public static FileFilter generateFilter(String description, String... extensions) {
        StringBuilder desc = new StringBuilder(description).append(" (");
        for (int x = 0; x < extensions.length; x++) {
            desc.append(x > 0 ? ", " : "").append("*.").append(extensions[x]);
        }
        return new FileNameExtensionFilter(desc.append(")").toString(), extensions);
    }

    /**
     * Shows the save dialog, starting at the current project file when there is one. Returns true
     * when the user approved a file.
     */
    public static boolean showSave(Component parent, File current) {
        prepare(projectSaveDlg, current);
        projectSaveDlg.setFileFilter(musFilter);
        return projectSaveDlg.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION;
    }

    /**
     * Shows the open dialog, starting in the current project's folder when there is one. Returns
     * true when the user approved a file.
     */
    public static boolean showOpen(Component parent, File current) {
        prepare(projectOpenDlg, current);
        return projectOpenDlg.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION;
    }

    /**
     * Picks up the current look and feel and points the dialog at the current file.
     */
    private static void prepare(JFileChooser dlg, File current) {
        SwingUtilities.updateComponentTreeUI(dlg);
        if (current != null) {
            dlg.setCurrentDirectory(current.getAbsoluteFile().getParentFile());
            dlg.setSelectedFile(current.getAbsoluteFile());
        }
    }
}
