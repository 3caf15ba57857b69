/*
 * Folder node for one clone in the project tree, with the folder icons as fallbacks when none is
 * set. Every constructor passes its arguments to NodeFolder and then runs initNode. Two static
 * decoders rebuild state from saved text. decodeToNode turns an Ascii85 block of tab-separated
 * fields into a new clone folder and appends it to TreeNodes.nodeCloneFolder. decodeToCloneNote
 * finds an existing folder through TreeNodes.nodeKeys and sets its note, so it only takes effect
 * once that folder is registered there.
 */
package MuSIC;

import Data.LoadedIcon;

import Encoders.Ascii85;

import java.awt.Image;

import javax.swing.ImageIcon;

import myTools.MyTools;

public class NodeCloneFolder extends NodeFolder {
    @Override
    public ImageIcon getIcon() {
        return super.getIcon()==null?IconTable.getIcon("FOLDER"):super.getIcon();
    }

    @Override
    public ImageIcon getIconClosed() {
        return super.getIconClosed()==null?IconTable.getIcon("FOLDERCLOSED"):super.getIconClosed();
    }

    @Override
    public ImageIcon getIconOpened() {
        return super.getIconOpened()==null?IconTable.getIcon("FOLDER"):super.getIconOpened();
    }
    
    public NodeCloneFolder(){
        super("New Clone");
	initNode();
    }
    
    public NodeCloneFolder(String caption){
        super(caption);
	initNode();
    }
    
    public NodeCloneFolder(String caption, String DefaultIcon){
        super(caption,DefaultIcon);
	initNode();
    }
    public NodeCloneFolder(String caption, String DefaultIcon, String IconOpened){
        super(caption,DefaultIcon, IconOpened);
	initNode();
    }
    public NodeCloneFolder(String caption, String DefaultIcon, String IconOpened, String IconClosed){
        super(caption, DefaultIcon, IconOpened, IconClosed);
	initNode();
    }

    public NodeCloneFolder(String caption, ImageIcon DefaultIcon){
        super(caption, DefaultIcon);
	initNode();
    }
    public NodeCloneFolder(String caption, ImageIcon DefaultIcon, ImageIcon IconOpened){
        super(caption, DefaultIcon, IconOpened);
	initNode();
    }
    public NodeCloneFolder(String caption, ImageIcon DefaultIcon, ImageIcon IconOpened, ImageIcon IconClosed){
        super(caption, DefaultIcon, IconOpened, IconClosed);
	initNode();
    }

    public NodeCloneFolder(String caption, Image DefaultIcon){
        super(caption, DefaultIcon);
	initNode();
    }
    public NodeCloneFolder(String caption, Image DefaultIcon, Image IconOpened){
        super(caption, DefaultIcon, IconOpened);
	initNode();
    }
    public NodeCloneFolder(String caption, Image DefaultIcon, Image IconOpened, Image IconClosed){
        super(caption, DefaultIcon, IconOpened, IconClosed);
	initNode();
    }
    public static NodeCloneFolder decodeToNode(String EncodedString) {
	NodeCloneFolder OutNode = new NodeCloneFolder();
        // The whole record is Ascii85-decoded first, then split on tabs into key, caption, icon
        // name, bold flag, fore colour and back colour; only the first two are required. For
        // example, a decoded "K1\tClone A" gives key K1 and caption Clone A with default styling,
        // while a single field returns null and registers nothing.
        String[] Entries =Ascii85.decode(EncodedString).split("\t");
        if (Entries.length>1){
            OutNode.setTreeKey(Entries[0]);
            OutNode.setText(Entries[1]);
            if (Entries.length>2) {
                // Icon names are matched upper-cased against the folder icon table; a missing
                // entry, an entry without an image or the plain FOLDER icon leaves the node on its
                // fallback icon.
                LoadedIcon icon=IconTable.folderIcons.get(Entries[2].toUpperCase());
                if (icon!=null && icon.icon!=null && !icon.lookupname.equals("FOLDER")){
                    OutNode.setIcon(icon);
                }
            }
            if (Entries.length>3) OutNode.textBold=MyTools.stringToBoolean(Entries[3]);
            if (Entries.length>4) OutNode.setTextForeColor(MyTools.intToColor(Entries[4]));
            // A back colour field of "0" is skipped, keeping the default background.
            if (Entries.length > 5 && !"0".equals(Entries[5])) OutNode.setTextBackColor(MyTools.intToColor(Entries[5]));
            // The node is added to the clone folder list here but is not given a parent.
            TreeNodes.nodeCloneFolder.add(OutNode);
            return OutNode;
        }
        return null;
    }
    
    public static void decodeToCloneNote(String EncodedString){
        // Unlike decodeToNode, this record is not Ascii85-decoded; field 1 is the folder key,
        // field 2 the note, and field 0 is ignored.
        String[] Entries =EncodedString.split("\t");
        if (Entries.length > 1 && TreeNodes.nodeKeys.containsKey(Entries[1])) {
            // The cast assumes the key maps to a NodeFolder; any other node type stored under it
            // throws ClassCastException.
            NodeFolder parentFolder = (NodeFolder) TreeNodes.nodeKeys.get(Entries[1]);
            // split drops a trailing empty note field
            parentFolder.setFolderNote(Entries.length > 2 ? Entries[2] : "");
        }
    }
}
