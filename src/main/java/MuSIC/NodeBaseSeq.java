/*
 * Tree node holding one DNA sequence string as a leaf that never takes children, falling back to
 * the shared DNA icon when none is set and showing its sequence in the main form's sequence
 * viewer. The sequence arrives either unfiltered through the constructors or filtered through
 * setSequence, which also drops the cached encoded and decoded data. Every constructor ends in
 * initNode, which marks the node movable and a forced leaf and sets its key prefix to Seq_.
 */
package MuSIC;

import Sequences.DNA;

import java.awt.Image;
import java.io.BufferedWriter;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;
import javax.swing.text.StyledDocument;

public class NodeBaseSeq extends MuSICGraphicTreeNode{
    @Override
    public ImageIcon getIcon() {
        // An icon set on the node wins; only when the superclass reports none does the DNA icon
        // apply, and the open and closed getters reuse this result.
        return super.getIcon()==null?IconTable.getIcon("DNA"):super.getIcon();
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
     * Starts empty rather than null, so a node built without a sequence returns empty text.
     */
    protected String seq="";

    public String getSequence() {
        return seq;
    }

    public void setSequence(String Sequence) {
        // Input goes through DNA.filterSequence before storage, and the cached encoded and decoded
        // forms are cleared so they cannot go on describing the old sequence.
        this.seq = DNA.filterSequence(Sequence);
        decodedData=null;
	encodedData=null;
    }

    public NodeBaseSeq(){
        super("New Sequence");
	initNode();
    }
    
    @Override
    public void displayContents(StyledDocument targetDoc) {
        // Loads the stored sequence into the main form's sequence viewer and switches the main
        // form to viewer 1.
        Globals.mainForm.seqViewer.setDNASequence(seq);
        Globals.mainForm.setViewer(1);       
    }
    
    @Override
    public String getDisplayData() {
        return "";
    }

    public NodeBaseSeq(String caption) {
        super(caption);
        initNode();
    }

    public NodeBaseSeq(String caption, String Sequence) {
        super(caption);
        // Unlike setSequence, the sequence constructors store their argument without filtering it
        // and leave the caches untouched.
        this.seq=Sequence;
	initNode();
    }
    public NodeBaseSeq(String caption, ImageIcon DefaultIcon) {
        super(caption, DefaultIcon);
	initNode();
    }
    
    public NodeBaseSeq(String caption, ImageIcon DefaultIcon, String Sequence) {
        super(caption, DefaultIcon);
        this.seq=Sequence;
	initNode();
    }
    public NodeBaseSeq(String caption, Image DefaultIcon) {
        super(caption, DefaultIcon);
	initNode();
    }
    
    public NodeBaseSeq(String caption, Image DefaultIcon, String Sequence) {
        super(caption, DefaultIcon);
        this.seq=Sequence;
	initNode();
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
        // Runs after the superclass constructor in every constructor; clearing setAllowsChildren
        // agrees with getAllowsChildren, which always returns false.
        mMovable = true;
        forcedLeaf=true;
        setPrefix("Seq_");
        setAllowsChildren(false);
    }
    @Override
    public void write(BufferedWriter writer) {
    }
    @Override
    public NodeBaseSeq clone(){
        // Starts from the no-argument constructor, whose "New Sequence" caption setText then
        // replaces. The tree key is rebuilt as Seq_ plus this node's string form rather than
        // copied, decodedData is shared by reference, and encodedData is not copied.
        NodeBaseSeq outNode = new NodeBaseSeq();
        outNode.textForeColor = this.textForeColor;
        outNode.setTextBackColor(this.getTextBackColor());
        outNode.iconDefault=this.iconDefault;
        outNode.setIconName(this.getIconName());
        outNode.textItalics = this.textItalics;
        outNode.textBold = this.textBold;
        outNode.setText(this.getText());
        outNode.imagePath = this.imagePath;
        outNode.editable=this.editable;
        outNode.treeKey = "Seq_"+this.toString();
        outNode.parentKey=this.parentKey;
        outNode.decodedData=this.decodedData;
        outNode.seq=this.seq;
        return outNode;
    }
}
