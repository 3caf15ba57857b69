/*
 * A folder node that changes only its icons: IconTable's "RFolder" image for the default and
 * opened states and "FolderRClosed" when closed, with the caption passed straight to NodeFolder.
 */
package MuSIC;

import javax.swing.ImageIcon;

public class NodeRefROI extends NodeFolder {

    public NodeRefROI(String caption) {
        super(caption);
    }

    //<editor-fold defaultstate="collapsed" desc="Custom Icon getters and Setters">
    @Override
    public ImageIcon getIcon() {
        return IconTable.getIcon("RFolder");
    }

    @Override
    public ImageIcon getIconClosed() {
        return IconTable.getIcon("FolderRClosed");
    }

    @Override
    public ImageIcon getIconOpened() {
        return IconTable.getIcon("RFolder");
    }
    //</editor-fold>
}
