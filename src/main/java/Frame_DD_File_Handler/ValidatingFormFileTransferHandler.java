package Frame_DD_File_Handler;

import java.io.File;
import java.util.List;

/**
 * A FormFileTransferHandler that takes only the files filesValid approves.
 */
public abstract class ValidatingFormFileTransferHandler extends FormFileTransferHandler {

    /**
     * Whether the dropped files may be taken.
     */
    public abstract boolean filesValid(List<File> files);

    /**
     * While dragging, the files are checked when the platform already lets them be read; where it
     * does not, the check happens on the drop.
     */
    @Override
    public boolean canImport(TransferSupport support) {
        if (!super.canImport(support)) {
            return false;
        }
        List<File> files = transferFiles(support);
        return files == null || filesValid(files);
    }

    @Override
    boolean accept(List<File> files) {
        return filesValid(files);
    }
}
