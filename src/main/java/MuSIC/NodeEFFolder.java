/*
 * Fixed top-level folder for embedded files under the key _EF_Folder. It is not movable or
 * editable and always allows children. Its getters return the FFOLDER and FOLDERFCLOSED icons
 * whatever the constructors received. It summarises itself as a count of direct children. Saving
 * writes only its children, and NodeEmbeddedFile.decodeToNode puts files whose parent key is
 * _EF_Folder back into TreeNodes.nodeEFiles instead of looking this folder up.
 */
package MuSIC;

import java.awt.Image;
import java.io.BufferedWriter;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;

public class NodeEFFolder extends MuSICGraphicTreeNode {
    @Override
    public ImageIcon getIcon() {
        return IconTable.getIcon("FFOLDER");
    }
    
    @Override
    public ImageIcon getIconClosed() {
        return IconTable.getIcon("FOLDERFCLOSED");
    }
    
    @Override
    public ImageIcon getIconOpened() {
        return getIcon();
    }
    @Override
    public void setAcceptsDrop(boolean AcceptDrop) {
        this.mAcceptDrop = AcceptDrop;
    }

    public boolean AcceptsDrop() {
        return mAcceptDrop;
    }

    public NodeEFFolder () {
        // The default and caption-only constructors use FFolder for the default and opened states
        // and FolderFClosed for the collapsed state.
        super("Embedded Files", IconTable.getIcon("FFolder"), IconTable.getIcon("FFolder"), IconTable.getIcon("FolderFClosed"));
	initNode();
    }
    public NodeEFFolder (String caption) {
        super(caption, IconTable.getIcon("FFolder"), IconTable.getIcon("FFolder"), IconTable.getIcon("FolderFClosed"));
	initNode();
    }
    public NodeEFFolder (String caption, String DefaultIcon) {
        // String constructors look each name up in IconTable, with FFolder and FolderFClosed
        // filling any name left out.
        super(caption, IconTable.getIcon(DefaultIcon), IconTable.getIcon("FFolder"), IconTable.getIcon("FolderFClosed"));
	initNode();
    }
    public NodeEFFolder (String caption, String DefaultIcon, String IconOpened){
        super(caption, IconTable.getIcon(DefaultIcon), IconTable.getIcon(IconOpened), IconTable.getIcon("FolderFClosed"));
	initNode();
    }
    public NodeEFFolder (String caption, String DefaultIcon, String IconOpened, String IconClosed) {
        super(caption, IconTable.getIcon(DefaultIcon), IconTable.getIcon(IconOpened), IconTable.getIcon(IconClosed));
	initNode();
    }
    public NodeEFFolder (String caption, ImageIcon DefaultIcon) {
        super(caption, DefaultIcon);
	initNode();
    }
    public NodeEFFolder (String caption, ImageIcon DefaultIcon, ImageIcon IconOpened){
        super(caption, DefaultIcon, IconOpened);
	initNode();
    }
    public NodeEFFolder (String caption, ImageIcon DefaultIcon, ImageIcon IconOpened, ImageIcon IconClosed) {
        super(caption, DefaultIcon, IconOpened, IconClosed);
	initNode();
    }
    public NodeEFFolder (String caption, Image DefaultIcon) {
        super(caption, DefaultIcon);
	initNode();
    }
    public NodeEFFolder (String caption, Image DefaultIcon, Image IconOpened){
        super(caption, DefaultIcon, IconOpened);
	initNode();
    }
    public NodeEFFolder (String caption, Image DefaultIcon, Image IconOpened, Image IconClosed) {
        super(caption, DefaultIcon, IconOpened, IconClosed);
	initNode();
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }
    @Override
    public boolean acceptsDrop(TransferHandler.TransferSupport info) {
        return mAcceptDrop;
    }
    @Override
    public void initNode(){
        mMovable = false;
        editable = false;
        // An empty prefix, unlike the Seq_ and File_ prefixes of the sequence and file nodes.
        setPrefix("");
        setAllowsChildren(true);
    }
    
    @Override
    protected String getDefaultKey(){
        return "_EF_Folder";
    }

    @Override
    public String getDisplayData() {
        // children can be null, in which case the count shows 0; with three child files this reads
        // "Files: 3".
        return "Files: "+(children!=null?children.size():0);
    }
    @Override
    public void write(BufferedWriter writer) {
        // The folder writes no record of its own, only its children.
        this.writeChildren(writer);
    }
    
}
