package FileChooserDialogs;

import java.io.File;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

/**
 * File chooser helpers.
 */
public class OpenFile {

    /**
     * A new file chooser that shows the system's icon for each file.
     */
    public static JFileChooser getSystemIconJChooser() {
        JFileChooser fc = new JFileChooser();
        fc.setFileView(new FileView() {

            @Override
            public Icon getIcon(File f) {
                return FileSystemView.getFileSystemView().getSystemIcon(f);
            }
        });
        return fc;
    }
}
