/*
 * Leaf node carrying a file's contents inside the project as text. Building it from a File
 * compresses the file with mHuffman and Ascii85-encodes the bytes into fileData. It also writes a
 * description of date, name and sizes, or, if compression returns null, a failure note. write
 * saves a tab-separated File record of key, parent key, encoded description, encoded caption,
 * fileData and an optional linked node key. decodeToNode reads the same layout back and places the
 * node under its parent folder or in the embedded files list.
 */
package MuSIC;

import Encoders.Ascii85;
import Encoders.mHuffman;

import java.awt.Color;
import java.awt.Image;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;

public class NodeEmbeddedFile extends MuSICGraphicTreeNode {
    @Override
    public ImageIcon getIcon() {
        return IconTable.getIcon("EMBEDDEDFILE");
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
     * Already Ascii85 text, so write emits it without a second encoding and decodeToNode stores it
     * unchanged.
     */
    public String fileData="";
    public String fileName="";
    public String description="";
    public NodeEmbeddedFile(){
        super("New Item");
    }
    public NodeEmbeddedFile(File file){
        // Caption and fileName both take the file's name without its directory.
        super(file.getName(),"EMBEDDEDFILE");
        fileName=file.getName();
        byte[] data=mHuffman.encode(file);
        if (data!=null){
            fileData=Ascii85.encode(data);
            // Embedded size counts encoded characters and the percentage divides that by the
            // original byte count, so 1000 bytes stored as 400 characters gives (int)40.0, shown
            // as 40%. For an empty file the float division yields NaN or infinity, which the int
            // cast turns into 0 or Integer.MAX_VALUE.
            description="Added: "+Globals.getFormattedDate()+", "+Globals.getFormattedTime()+"\r\n"
                    + "File name: "+fileName+"\r\n"
                    + "File size: "+ file.length()+" bytes"+"\r\n"
                    + "Embedded size: " + fileData.length()+"("+(int)((float)fileData.length()/(float)file.length()*100.0f)+"%)";
        }
        else {
            // fileData stays empty here, and the description records the failure instead of the
            // sizes.
            description = "Data compression failed";
            setIcon("RedX");
        }   
    }
    public NodeEmbeddedFile(String caption){
        super(caption, IconTable.getIcon("EMBEDDEDFILE"));
    }
    public NodeEmbeddedFile(String caption, String DefaultIcon){
        super(caption, DefaultIcon);
    }
    public NodeEmbeddedFile(String caption, ImageIcon DefaultIcon){
        super(caption, DefaultIcon);
    }
    public NodeEmbeddedFile(String caption, ImageIcon DefaultIcon, ImageIcon IconOpened){
        super(caption, DefaultIcon, IconOpened);
    }
    public NodeEmbeddedFile(String caption, ImageIcon DefaultIcon, ImageIcon IconOpened, ImageIcon IconClosed){
        super(caption, DefaultIcon, IconOpened, IconClosed);
    }
    public NodeEmbeddedFile(String caption, Image DefaultIcon){
        super(caption, DefaultIcon);
    }
    public NodeEmbeddedFile(String caption, Image DefaultIcon, Image IconOpened){
        super(caption, DefaultIcon, IconOpened);
    }
    public NodeEmbeddedFile(String caption, Image DefaultIcon, Image IconOpened, Image IconClosed){
        super(caption, DefaultIcon, IconOpened, IconClosed);
    }
    @Override
    public boolean getAllowsChildren() {
        return false;
    }
    @Override
    public boolean acceptsDrop(TransferHandler.TransferSupport info) {
        return mAcceptDrop;
    }
    @Override
    public void initNode(){
        mMovable = false;
        setPrefix("File_");
    }
    
    @Override
    public void write(BufferedWriter writer) {
        try {
            writer.write("\r\n");
            // Fields are tab-separated, so description and caption are Ascii85-encoded, whose
            // output holds no tabs or line breaks that would split the record; the linked node key
            // field is appended only when a link exists.
            writer.write("File="+this.getTreeKey()+"\t"+this.getParentKey()+"\t"+Ascii85.encode(this.description)+"\t"+Ascii85.encode(getText())+"\t"+this.fileData+(linkedNode!=null?"\t"+linkedNode.getTreeKey():""));
        } catch (IOException ex) {
            Globals.frmStatus.addLog("Error writing "+getText()+": "+ ex.getLocalizedMessage(),Color.red);
        }
    }

    @Override
    public String getDisplayData() {
        return this.description;
    }
    
    public static NodeEmbeddedFile decodeToNode(String EncodedString) {
        NodeEmbeddedFile OutNode = new NodeEmbeddedFile();
        // Five fields are required: "F1\tP1\td\tc\tDATA" yields a node with no link, while four or
        // fewer return null.
        String[] Entries =EncodedString.split("\t");
        if (Entries.length > 4){
            OutNode.setTreeKey(Entries[0]);
            OutNode.parentKey = Globals.parentID(Entries[1], true);
            OutNode.description = Ascii85.decode(Entries[2]);
            OutNode.setText(Ascii85.decode(Entries[3]));
            OutNode.fileData = Entries[4];
            // A non-empty sixth field is handed, with this node, to
            // MuSICGraphicTreeNode.linkNodes.
            if (Entries.length >5 && Entries[5].length()>0) MuSICGraphicTreeNode.linkNodes(OutNode, Entries[5]);
            // A registered parent other than the embedded files folder receives the node as a
            // child, cast to NodeFolder. Otherwise the node joins TreeNodes.nodeEFiles, and the
            // warning is printed only when the parent key was something other than _EF_Folder.
            if (TreeNodes.nodeKeys.containsKey(OutNode.parentKey) && !OutNode.parentKey.equals("_EF_Folder")) {
                NodeFolder parentFolder = (NodeFolder) TreeNodes.nodeKeys.get(OutNode.parentKey);
                parentFolder.add(OutNode);
            }
            else {
                TreeNodes.nodeEFiles.add(OutNode);
                if (!OutNode.parentKey.equals("_EF_Folder")) System.err.println("Could not find embedded file's parent. Parent set to default folder.");
            }
            return OutNode;
        }
        else return null;
    }
}
