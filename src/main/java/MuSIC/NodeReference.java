/*
 * Holds the project's reference sequence as a tree node and moves it between the project file,
 * GenBank files and the reference editor. write saves the name, the sequence and the two vector
 * sequences as one encoded record. The static decodeToNode loads such a record into the shared
 * TreeNodes.nodeRefSeq rather than into a new instance, and can create one ROI from extra fields.
 * loadFromGenBank likewise fills the shared reference node and replaces the ROI folder's contents
 * with the file's features. DblClick hands the sequence and copies of the ROIs to FrmEditRef.
 */
package MuSIC;

import Encoders.Ascii85;

import RenreVex.Annotation;
import RenreVex.GenBankFile;
import RenreVex.Qualifier;

import GraphicTreeClass.GraphicTreeNode;

import SequenceEditorPanels.ROI;

import Sequences.DNA;
import Sequences.SequenceExportFormat;

import java.awt.Color;
import java.awt.Image;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

import myTools.MyTools;

/**
 * Single sequence class
 *
 */
public class NodeReference extends NodeBaseSeq {

    /**
     * Loaded from the classpath once per class; getIcon falls back to it when IconTable has no
     * "REF" entry.
     */
    private static ImageIcon defaultIcon = new ImageIcon(NodeReference.class.getResource("/images24/REF.png"));

    @Override
    public ImageIcon getIcon() {
        ImageIcon icon = IconTable.getIcon("REF");
        return (icon == null) ? defaultIcon : icon;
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
     * Set when a project record or a GenBank file is loaded; write does not read them and saves
     * the 5' and 3' vector nodes' sequences in their places instead.
     */
    public String leftBorderSeq = "";
    public String rightBorderSeq = "";

    @Override
    public void write(BufferedWriter writer) {
        try {
            // Nine tab-separated fields: name, sequence, an empty ROI sequence, the 5' and 3'
            // vector sequences, an empty ROI name, then "0" for start, stop and colour. A record
            // written here therefore makes decodeToNode create no ROI.
            writer.write("\r\nRef=" + Ascii85.encode(getText() + "\t"
                    + seq + "\t"
                    + "" + "\t"     //ROI
                    + TreeNodes.nodeVector5.seq + "\t" //leftBorderSeq
                    + TreeNodes.nodeVector3.seq + "\t" //rightBorderSeq
                    + "" + "\t" //ROI
                    + "0" + "\t" //ROI
                    + "0" + "\t" //ROI
                    + "0" //ROI
            ));
        } catch (IOException ex) {
            Globals.frmStatus.addLog("Error writing " + getText() + ": " + ex.getLocalizedMessage(), Color.red);
        }
    }

    /**
     * Constructs a reference node. Uses the reference icon.
     */
    public NodeReference() {
        super();
        setIconName("REF");
        initNode();
    }

    /**
     * Constructs a sequence node and
     * sets the new nodes text to specified text string.
     */
    public NodeReference(String caption) {
        super(caption);
        setIconName("REF");
        initNode();
    }

    /**
     * Constructs a sequence node.
     */
    public NodeReference(String caption, String Sequence) {
        super(caption, Sequence);
        setIconName("REF");
        initNode();
    }

    /**
     * Constructs a sequence node.
     */
    public NodeReference(String caption, ImageIcon DefaultIcon) {
        // Unlike the first three constructors, the icon-taking ones do not set the icon name to
        // "REF".
        super(caption, DefaultIcon);
        initNode();
    }

    /**
     * Constructs a sequence node.
     */
    public NodeReference(String caption, ImageIcon DefaultIcon, String Sequence) {
        super(caption, DefaultIcon, Sequence);
        initNode();
    }

    /**
     * Constructs a sequence node.
     */
    public NodeReference(String caption, Image DefaultIcon) {
        super(caption, DefaultIcon);
        initNode();
    }

    /**
     * Constructs a sequence node.
     */
    public NodeReference(String caption, Image DefaultIcon, String Sequence) {
        super(caption, DefaultIcon, Sequence);
        initNode();
    }

    @Override
    public void DblClick() {
        FrmEditRef frmRef = new FrmEditRef(Globals.mainForm, true);
        SequenceExportFormat src = new SequenceExportFormat();
        src.sequence = seq;
        src.name = getText();
        
        //gather ROI data
        ArrayList<GraphicTreeNode> roiNodes = GraphicTreeNode.getChildNodes(TreeNodes.nodeROIFolder, NodeROI.class);
        int roiCount =  roiNodes.size();
        // Each NodeROI that getChildNodes returns for the ROI folder is cloned, so the form gets
        // copies; with none, this method does not assign annotations.
        if(roiCount > 0){
            src.annotations = new ROI[roiCount];
            int i = 0;
            for(GraphicTreeNode nodeROI : roiNodes){
                src.annotations[i++] = ((NodeROI)nodeROI).getROI().clone();
            }
        }

        frmRef.setRef(src);
        frmRef.setVisible(true);
    }

    @Override
    public void initNode() {
        setPrefix("Ref_");
        mMovable = false;
    }

    @Override
    protected String getDefaultKey() {
        return "RefSeq";
    }

    /**
     * Asks for a GenBank file and loads it as the reference (see loadFromGenBank). Returns true
     * when a reference was loaded.
     */
    public boolean loadFromFile() {
        JFileChooser dlg = new JFileChooser();
        // Shows the system's own icons for files in the chooser.
        dlg.setFileView(new FileView() {
            @Override
            public Icon getIcon(File f) {
                return FileSystemView.getFileSystemView().getSystemIcon(f);
            }
        });
        
        dlg.setMultiSelectionEnabled(true);
        // Limits the listing to the plt, gbk and gb extensions, through the filter built by
        // MuSICFileDialogs.generateFilter.
        dlg.setFileFilter(MuSICFileDialogs.generateFilter("Genbank Compatible Files", "plt", "gbk", "gb"));
        if (dlg.showOpenDialog(Globals.mainForm) == JFileChooser.APPROVE_OPTION) {
            File file = dlg.getSelectedFile();
            if (file != null) {
                // Passes on loadFromGenBank's result, so this also returns false when the file
                // could not be read.
                return loadFromGenBank(GenBankFile.loadGBFile(file));
            }
        }
        return false;
    }

    /**
     * Makes the read GenBank file the reference: its name and sequence, one ROI per feature, and
     * empty vectors. A file that was not read (or null) changes nothing and returns false.
     */
    public boolean loadFromGenBank(GenBankFile reader) {
        if (reader == null || !reader.loaded()) {
            return false;
        }
        // The order matters: each feature's sequence is sliced from TreeNodes.nodeRefSeq.seq,
        // which must already hold the file's sequence before the loop.
        TreeNodes.nodeROIFolder.removeAllChildren();
        TreeNodes.nodeRefSeq.setText(reader.getName());
        TreeNodes.nodeRefSeq.setSequence(reader.getSequence());
        TreeNodes.nodeRefSeq.leftBorderSeq = "";
        TreeNodes.nodeRefSeq.rightBorderSeq = "";
        TreeNodes.nodeVector5.setSequence("");
        TreeNodes.nodeVector3.setSequence("");

        for (Annotation annotation : reader.features) {
            ROI roi = new ROI();
            NodeROI newROI = new NodeROI(roi);
            // Every feature ROI gets the same tree key "ROI_1" here.
            newROI.setTreeKey("ROI_1");
            newROI.parentKey = "ORFFolder";
            for(Qualifier qualifier : annotation.qualifiers){
                // Qualifier keys are compared in lower case, so "Label" or "LABEL" also names the
                // ROI; when several keys match, the last one wins.
                String lKey = qualifier.key.toLowerCase();
                if (lKey.equals("label")) {
                    roi.setName(qualifier.value);
                } else if (lKey.equals("plot_color") || lKey.equals("color")) {
                    roi.setColor(MyTools.intToColor(qualifier.value));
                }
            }
            roi.set(annotation);
            newROI.setSequence(DNA.getSequence(TreeNodes.nodeRefSeq.seq, roi.getStart(), roi.getStop()));
            TreeNodes.nodeROIFolder.add(newROI);
        }
        // The vector nodes are appended after all features, so they end up last in the folder.
        TreeNodes.nodeROIFolder.add(TreeNodes.nodeVector5);
        TreeNodes.nodeROIFolder.add(TreeNodes.nodeVector3);
        return true;
    }

    public static void decodeToNode(String EncodedString) {
        // Fields read are 0 name and 1 sequence; 3 and 4 are the border sequences, which are also
        // given to the vector nodes. Fields 2 and 5 to 8 are the sequence, name, start, stop and
        // colour of an optional ROI. Fewer than five fields changes nothing but still notifies the
        // tree.
        String[] Entries = Ascii85.decode(EncodedString).split("\t");
        if (Entries.length > 4) {
            TreeNodes.nodeRefSeq.setText(Entries[0]);
            TreeNodes.nodeRefSeq.setSequence(Entries[1]);
            TreeNodes.nodeRefSeq.leftBorderSeq = Entries[3];
            TreeNodes.nodeRefSeq.rightBorderSeq = Entries[4];
            TreeNodes.nodeVector5.setSequence(Entries[3]);
            TreeNodes.nodeVector3.setSequence(Entries[4]);

            // An ROI is made only if field 2 holds a sequence, or if start and stop are both
            // present and non-zero. For example, an empty field 2 with "0" and "0" skips it.
            // Integer.parseInt throws NumberFormatException on non-numeric text here and below.
            if ((Entries[2].length() > 0) || (Entries.length > 7 && (Integer.parseInt(Entries[6]) != 0 && Integer.parseInt(Entries[7]) != 0))) {
                ROI roi = new ROI();
                NodeROI newROI = new NodeROI(roi);
                newROI.setTreeKey("ROI_1");
                newROI.parentKey = "ORFFolder";

                if (Entries[2].length() > 0) {
                    newROI.setSequence(Entries[2]);
                }
                if (Entries.length > 5) {
                    roi.setName(Entries[5]);
                }
                if (Entries.length > 6) {
                    roi.setStart(Integer.parseInt(Entries[6]));
                }
                if (Entries.length > 7) {
                    roi.setStop(Integer.parseInt(Entries[7]));
                }
                if (Entries.length > 8) {
                    roi.setColor(MyTools.intToColor(Entries[8]));
                }

                TreeNodes.nodeROIFolder.add(newROI);
            }
        }
        // Notifies the tree about the reference node in every case, parsed or not.
        TreeNodes.tree.notifyNodeChanged(TreeNodes.nodeRefSeq);
    }
}
