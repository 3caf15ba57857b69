/*
 * System folder that heads the project's clones. It always allows children and cannot be moved,
 * and its icon getters return the clone folder icons whatever was passed to the constructors. Its
 * default key is _Clones. Saving emits a CloneF line with the Ascii85-encoded caption and an
 * ExpandFClone flag, then calls writeChildren with the same writer.
 */
package MuSIC;

import Encoders.Ascii85;

import java.awt.Color;
import java.awt.Image;
import java.io.BufferedWriter;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;

public class NodeClonesFolder extends MuSICGraphicTreeNode {
    @Override
    public void setAcceptsDrop(boolean AcceptDrop) {
        this.mAcceptDrop = AcceptDrop;
    }

    public boolean AcceptsDrop() {
        return mAcceptDrop;
    }
 
    @Override
    public ImageIcon getIcon() {
        return IconTable.getIcon("CFolder");
    }
    
    @Override
    public ImageIcon getIconClosed() {
        return IconTable.getIcon("FolderCClosed");
    }
    
    @Override
    public ImageIcon getIconOpened() {
        return IconTable.getIcon("CFolder");
    }
    public NodeClonesFolder(){
        // The default and caption-only constructors use the clone icon for the default and opened
        // states and the closed clone icon for the collapsed state.
        super("Project Clones", IconTable.getIcon("CFolder"), IconTable.getIcon("CFolder"), IconTable.getIcon("FolderCClosed"));
	initNode();
    }
    
    public NodeClonesFolder(String caption){
        super(caption, IconTable.getIcon("CFolder"), IconTable.getIcon("CFolder"), IconTable.getIcon("FolderCClosed"));
	initNode();
    }
    
    public NodeClonesFolder(String caption, String DefaultIcon){
        // String constructors fill any icon name left out with CFolder for opened and
        // FolderCClosed for closed.
        super(caption,DefaultIcon,"CFolder", "FolderCClosed");
	initNode();
    }
    public NodeClonesFolder(String caption, String DefaultIcon, String IconOpened){
        super(caption,DefaultIcon, IconOpened, "FolderCClosed");
	initNode();
    }
    public NodeClonesFolder(String caption, String DefaultIcon, String IconOpened, String IconClosed){
        super(caption, DefaultIcon, IconOpened, IconClosed);
	initNode();
    }

    public NodeClonesFolder(String caption, ImageIcon DefaultIcon){
        super(caption, DefaultIcon);
	initNode();
    }
    public NodeClonesFolder(String caption, ImageIcon DefaultIcon, ImageIcon IconOpened){
        super(caption, DefaultIcon, IconOpened);
	initNode();
    }
    public NodeClonesFolder(String caption, ImageIcon DefaultIcon, ImageIcon IconOpened, ImageIcon IconClosed){
        super(caption, DefaultIcon, IconOpened, IconClosed);
	initNode();
    }

    public NodeClonesFolder(String caption, Image DefaultIcon){
        super(caption, DefaultIcon);
	initNode();
    }
    public NodeClonesFolder(String caption, Image DefaultIcon, Image IconOpened){
        super(caption, DefaultIcon, IconOpened);
	initNode();
    }
    public NodeClonesFolder(String caption, Image DefaultIcon, Image IconOpened, Image IconClosed){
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
        // Kept in place and flagged as a system node; unlike the sequence and file nodes, no key
        // prefix is set.
        mMovable = false;
        isSystemNode = true;
        setAllowsChildren(true);
    }
    @Override
    protected String getDefaultKey(){
        return "_Clones";
    }
    
    @Override
    public String getDisplayData() {
        return "";
    }
    
    @Override
    public void write(BufferedWriter writer) {
        try {
            // The leading line break starts the record on its own line, and the ExpandFClone flag
            // ends without one. For an expanded folder captioned Clones this writes a line break,
            // CloneF=, a tab and the encoded caption, another line break, and ExpandFClone=1.
            writer.write("\r\n");
            writer.write("CloneF=\t"+ Ascii85.encode(getText())+"\r\n"+
                    (this.expanded?"ExpandFClone=1":"ExpandFClone=0"));
            this.writeChildren(writer);
        } catch (IOException ex) {
            // A failure in either write call is logged in red to the status form instead of being
            // thrown, and writeChildren is then skipped.
            Globals.frmStatus.addLog("Error writing " + getText() + ": " + ex.getLocalizedMessage(), Color.red);
        }
    }
}
