/*
 * Wraps an ROI as a tree leaf whose name and background colour live in the ROI itself, so setText,
 * getText and the colour accessors all go through getROI. write stores the node as one
 * Ascii85-encoded, tab-separated record. decodeToNode rebuilds a node from that record, slices its
 * sequence from the reference and adds it to the ROI folder. displayContents shows the
 * coordinates, and DblClick opens an edit form on the same ROI object.
 */
package MuSIC;

import Encoders.Ascii85;

import MiscTools.ColorTools;
import MiscTools.StringTools;

import SequenceEditorPanels.ROI;

import Sequences.DNA;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import myTools.MyTools;

public final class NodeROI extends NodeBaseSeq implements Serializable {

    private static final long serialVersionUID = 1L;
    private ROI roi;

    @Override
    public ImageIcon getIcon() {
        return IconTable.getIcon("ORF");
    }

    @Override
    public void write(BufferedWriter writer) {
        try {
            // Record fields are name, tree key, start, stop and colour, in that order. getText()
            // is evaluated first and creates the ROI through getROI if it was null, so roi is set
            // before its coordinates are read.
            writer.write("\r\nrROI=" + Ascii85.encode(getText() + "\t"
                    + getTreeKey() + "\t"
                    + roi.getStart() + "\t"
                    + roi.getStop() + "\t"
                    + MyTools.colorToIntString(getTextBackColor())
            ));
        } catch (IOException ex) {
            Globals.frmStatus.addLog("Error writing " + getText() + ": " + ex.getLocalizedMessage(), Color.red);
        }
    }

    @Override
    public void displayContents(final StyledDocument targetDoc) {

        String tmpOutString = "";
        // A null document is ignored; otherwise its old text is removed before the new line is
        // inserted.
        if (targetDoc == null) {
            return;
        }
        try {
            targetDoc.remove(0, targetDoc.getLength());
        } catch (BadLocationException e) {
        }
        Globals.mainForm.setViewer(0);

        // A coordinate of 0 counts as unset; for example, start 120 with stop 0 shows the not-set
        // message instead of a range.
        if (roi.getStart() == 0 || roi.getStop() == 0) {
            tmpOutString = (getText() + "'s coordinates have not been set.");
        } else {
            tmpOutString = getText() + ": base pairs " + roi.getStart() + " - " + roi.getStop() + "\n";
        }

        try {
            targetDoc.insertString(0, tmpOutString, attrs);
        } catch (BadLocationException ex) {
            Logger.getLogger(NodeSeq.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public ROI getROI() {
        // Created lazily, so a node built with a null ROI has one as soon as any accessor runs.
        if (roi == null) {
            roi = new ROI();
        }
        return roi;
    }

    public void setROI(ROI roi) {
        // A null argument is ignored and the current ROI is kept.
        if (roi != null) {
            this.roi = roi;
        }
    }

    @Override
    public void setText(String text) {
        getROI().setName(text);
    }

    @Override
    public String getText() {
        return getROI().getName();
    }

    @Override
    public Color getTextBackColor() {
        return getROI().getColor();
    }

    @Override
    public void setTextBackColor(Color newColor) {
        getROI().setColor(newColor);
    }

    @Override
    public Color getTextForeColor() {
        // The foreground colour is not stored; it is derived from the ROI colour on each call.
        return ColorTools.getForecolor(getROI().getColor());
    }

    public void setROIColor(Color newColor) {
        setTextBackColor(newColor);
    }

    public Color getROIColor() {
        return getROI().getColor();
    }

    public NodeROI(ROI roi) {
        initCustom();
        initNode();
        // With a null argument roi stays null until getROI creates one.
        if (roi != null) {
            this.roi = roi;
        }
    }

    public void cloneFrom(NodeROI srcNode) {
        // Copies the ROI values first, then the text and colour, which are written back into this
        // node's own ROI; the sequence is taken over by assignment.
        getROI().set(srcNode.getROI());
        setTextBackColor(srcNode.getTextBackColor());
        setText(srcNode.getText());
        setIcon(srcNode.getIconDefault());
        seq = srcNode.seq;
    }

    @Override
    public NodeROI clone() {
        // The copy gets its own cloned ROI, so edits to it leave this node's ROI unchanged.
        NodeROI outNode = new NodeROI(roi.clone());
        outNode.setIcon(getIconDefault());
        outNode.seq = seq;
        return outNode;
    }

    @Override
    public void initNode() {
        setIconName("ORF");
        // A leaf that cannot be moved or hold children, with the key prefix "ROI_".
        mMovable = false;
        forcedLeaf = true;
        setPrefix("ROI_");
        setAllowsChildren(false);
    }

    @Override
    public void DblClick() {
        FrmNewROI newROI = new FrmNewROI(null, true);
        newROI.setTitle("Edit ROI");
        // The form receives this node's ROI object itself, not a copy.
        newROI.setROI(roi);
        newROI.setVisible(true);
    }

    public static NodeROI decodeToNode(String EncodedString) {

        ROI roi = new ROI();
        NodeROI outNode = new NodeROI(roi);
        String[] entries = Ascii85.decode(EncodedString).split("\t");

        if (entries.length > 4) {
            outNode.setText(entries[0]);
            outNode.parentKey = "_ORFFolder";
            // filterStringToInt turns the stored start and stop text back into numbers; field 1,
            // the tree key, is not read.
            roi.set(StringTools.filterStringToInt(entries[2]), StringTools.filterStringToInt(entries[3]));
            roi.setColor(MyTools.intToColor(entries[4]));

            // When the new node has no sequence yet, both coordinates must be positive or null is
            // returned and nothing is added; for example, start 10 and stop 40 take that span of
            // the reference sequence through DNA.getSequence.
            if (outNode.seq.length() == 0) {
                if (roi.getStart() <= 0 || roi.getStop() <= 0) {
                    return null;
                }
                outNode.setSequence(DNA.getSequence(TreeNodes.nodeRefSeq.seq, roi.getStart(), roi.getStop()));
            }
            if (outNode.parentKey.equals("_ORFFolder")) {
                TreeNodes.nodeROIFolder.add(outNode);
            } else if (TreeNodes.nodeKeys.containsKey(outNode.parentKey)) {
                NodeFolder roiFolder = (NodeFolder) TreeNodes.nodeKeys.get(outNode.parentKey);
                if (roiFolder != null) {
                    roiFolder.add(outNode);
                }

            } else {
                System.err.println("Could not find folder key: " + outNode.parentKey);
            }
            return outNode;
        }

        // A record with fewer than five fields yields null.
        return null;
    }
}
