/*
 * Sequence node whose icon depends only on isLeft, giving the left or right helix icon and
 * ignoring any icon stored on the node.
 */
package MuSIC;

import javax.swing.ImageIcon;

public class NodeBorder extends NodeBaseSeq {
    @Override
    public ImageIcon getIcon() {
        return isLeft?IconTable.getIcon("SHELIXL"):IconTable.getIcon("SHELIXR");
    }
    @Override
    public ImageIcon getIconClosed() {
        return getIcon();
    }

    @Override
    public ImageIcon getIconOpened() {
        return getIcon();
    }
    
    /**
     * Defaults to the left icon; being package-private, only code in this package can switch it.
     */
    boolean isLeft = true;
    public NodeBorder(String caption){
        super(caption);
    }
    
}
