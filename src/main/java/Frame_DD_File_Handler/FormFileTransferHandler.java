package Frame_DD_File_Handler;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * Accepts files dropped (or pasted) on a component and hands them to droppedFiles.
 */
public abstract class FormFileTransferHandler extends TransferHandler {

    /**
     * Called with the dropped files and the drop point in the component's coordinates (0, 0 for a
     * paste).
     */
    public abstract void droppedFiles(List<File> files, int x, int y);

    @Override
    public boolean canImport(TransferSupport support) {
        return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }

    @Override
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        List<File> files = transferFiles(support);
        if (files == null || !accept(files)) {
            return false;
        }
        Point p = support.isDrop() ? support.getDropLocation().getDropPoint() : new Point(0, 0);
        droppedFiles(files, p.x, p.y);
        return true;
    }

    /**
     * Whether importData passes these files on. This base accepts any list.
     */
    boolean accept(List<File> files) {
        return true;
    }

    /**
     * The transferred file list, or null when it cannot be read.
     */
    static List<File> transferFiles(TransferSupport support) {
        try {
            List<?> list = (List<?>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
            List<File> files = new ArrayList<>();
            for (Object o : list) {
                if (o instanceof File) {
                    files.add((File) o);
                }
            }
            return files;
        } catch (Exception ex) {
            return null;
        }
    }
}
