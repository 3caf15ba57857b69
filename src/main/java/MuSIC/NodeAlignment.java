package MuSIC;

import Data.LoadedIcon;

import Encoders.Ascii85;

import GraphicTreeClass.GraphicTreeNode;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import myTools.MyTools;

/**
 * Tree leaf holding the merged alignment of a clone's sequences: the gapped reference (aRef), one
 * AlignedSequence per read in the same columns, the ROIs (in columns of aRef once isAdjusted) and
 * the options the alignment was made with.
 */
public class NodeAlignment extends MuSICGraphicTreeNode {

    /**
     * Columns per block of the displayed alignment.
     */
    private static final int BLOCK = 60;

    public String aRef = "";
    public String aRefName = "";
    public AlignmentOptions options = new AlignmentOptions();
    public ArrayList<AlignedSequence> alignedItems = new ArrayList<>();
    public ArrayList<AlignedROI> alignedROIs = new ArrayList<>();
    /**
     * True when the ROI starts and stops are columns of aRef rather than reference positions.
     */
    public boolean isAdjusted = false;

    /**
     * The open view of this alignment, if any.
     */
    private FrmAlignView view;

    public NodeAlignment() {
        super("Alignment");
        initNode();
    }

    @Override
    public void initNode() {
        setIconName("ALIGN");
        setPrefix("Align_");
        mMovable = true;
        forcedLeaf = true;
        setAllowsChildren(false);
    }

    @Override
    public ImageIcon getIcon() {
        return super.getIcon() == null ? IconTable.getIcon("ALIGN") : super.getIcon();
    }

    @Override
    public ImageIcon getIconClosed() {
        return getIcon();
    }

    @Override
    public ImageIcon getIconOpened() {
        return getIcon();
    }

    @Override
    public boolean getAllowsChildren() {
        return false;
    }

    public void addItem(AlignedSequence item) {
        alignedItems.add(item);
    }

    public void addItem(AlignedROI item) {
        alignedROIs.add(item);
    }

    /**
     * The node's unique key part; declared here so Merger can build the key "Align_" + it.
     */
    @Override
    protected String getDefaultKey() {
        return super.getDefaultKey();
    }

    @Override
    public String getDisplayData() {
        return formatAlignment(this);
    }

    /**
     * Shows the alignment in the text pane in a monospaced font, so the columns line up.
     */
    @Override
    public void displayContents(StyledDocument targetDoc) {
        if (targetDoc == null) {
            return;
        }
        if (Globals.mainForm != null) {
            Globals.mainForm.setViewer(0);
        }
        SimpleAttributeSet mono = new SimpleAttributeSet();
        StyleConstants.setFontFamily(mono, Font.MONOSPACED);
        try {
            targetDoc.remove(0, targetDoc.getLength());
            targetDoc.insertString(0, getDisplayData(), mono);
        } catch (BadLocationException e) {
        }
    }

    /**
     * Opens the alignment view, or brings the open one to the front.
     */
    @Override
    public void DblClick() {
        if (view == null || !view.isDisplayable()) {
            view = new FrmAlignView(this);
            Globals.alignmentEditors.add(view);
        }
        view.setVisible(true);
        view.toFront();
    }

    /**
     * A copy with its own key, items, ROIs and options.
     */
    @Override
    public NodeAlignment clone() {
        NodeAlignment outNode = new NodeAlignment();
        outNode.textForeColor = textForeColor;
        outNode.setTextBackColor(getTextBackColor());
        outNode.iconDefault = iconDefault;
        outNode.setIconName(getIconName());
        outNode.textItalics = textItalics;
        outNode.textBold = textBold;
        outNode.setText(getText());
        outNode.setTreeKey("Align_" + outNode.getDefaultKey());
        outNode.aRef = aRef;
        outNode.aRefName = aRefName;
        outNode.isAdjusted = isAdjusted;
        outNode.options = options.clone();
        for (AlignedSequence item : alignedItems) {
            AlignedSequence copy = new AlignedSequence();
            copy.Name = item.Name;
            copy.Key = item.Key;
            copy.aSeq = item.aSeq;
            copy.aRef = item.aRef;
            copy.refName = item.refName;
            copy.AStart = item.AStart;
            copy.refOffset = item.refOffset;
            copy.ASense = item.ASense;
            outNode.addItem(copy);
        }
        for (AlignedROI roi : alignedROIs) {
            AlignedROI copy = new AlignedROI();
            copy.Name = roi.Name;
            copy.Key = roi.Key;
            copy.parentKey = outNode.getTreeKey();
            copy.start = roi.start;
            copy.stop = roi.stop;
            copy.color = roi.color;
            outNode.addItem(copy);
        }
        return outNode;
    }

    /**
     * Writes "Align=" (text, key, parent key, aRef, aRefName, icon, bold, fore colour, isAdjusted,
     * beginGap, gap, match, mismatch, indexSize, trimQScore, trimN, trimLen, circular), then one
     * "ASeq=" per aligned sequence (alignment key, Name, Key, aSeq, AStart, refOffset, ASense) and
     * one "AROI=" per ROI (alignment key, Name, Key, start, stop, colour), each Ascii85-encoded
     * tab-separated fields.
     */
    @Override
    public void write(BufferedWriter writer) {
        String key = getTreeKey();
        try {
            writer.write("\r\nAlign=" + Ascii85.encode(getText() + "\t"
                    + key + "\t"
                    + getParentKey() + "\t"
                    + aRef + "\t"
                    + aRefName + "\t"
                    + getIconName() + "\t"
                    + Globals.booleanToInt(textBold) + "\t"
                    + MyTools.colorToIntString(textForeColor) + "\t"
                    + Globals.booleanToInt(isAdjusted) + "\t"
                    + options.beginGap + "\t"
                    + options.gap + "\t"
                    + options.match + "\t"
                    + options.mismatch + "\t"
                    + options.indexSize + "\t"
                    + options.trimQScore + "\t"
                    + Globals.booleanToInt(options.trimN) + "\t"
                    + options.trimLen + "\t"
                    + Globals.booleanToInt(options.circular)));
            for (AlignedSequence item : alignedItems) {
                writer.write("\r\nASeq=" + Ascii85.encode(key + "\t"
                        + item.Name + "\t"
                        + item.Key + "\t"
                        + item.aSeq + "\t"
                        + item.AStart + "\t"
                        + item.refOffset + "\t"
                        + Globals.booleanToInt(item.ASense)));
            }
            for (AlignedROI roi : alignedROIs) {
                writer.write("\r\nAROI=" + Ascii85.encode(key + "\t"
                        + roi.Name + "\t"
                        + roi.Key + "\t"
                        + roi.start + "\t"
                        + roi.stop + "\t"
                        + MyTools.colorToIntString(roi.color)));
            }
        } catch (IOException ex) {
            Globals.frmStatus.addLog("Error writing " + getText() + ": " + ex.getLocalizedMessage(), Color.red);
        }
    }

    /**
     * Reads an "Align=" record and adds the alignment to its parent folder. Returns null when the
     * record is too short or the parent is not registered yet.
     */
    public static NodeAlignment decodeToNode(String encodedString) {
        String[] f = Ascii85.decode(encodedString).split("\t", -1);
        if (f.length < 4 || !TreeNodes.nodeKeys.containsKey(f[2])) {
            return null;
        }
        AlignmentOptions options = new AlignmentOptions();
        if (f.length > 16) {
            options.beginGap = Integer.parseInt(f[9].trim());
            options.gap = Integer.parseInt(f[10].trim());
            options.match = Integer.parseInt(f[11].trim());
            options.mismatch = Integer.parseInt(f[12].trim());
            options.indexSize = Integer.parseInt(f[13].trim());
            options.trimQScore = Integer.parseInt(f[14].trim());
            options.trimN = MyTools.stringToBoolean(f[15]);
            options.trimLen = Integer.parseInt(f[16].trim());
        }
        if (f.length > 17) {
            options.circular = MyTools.stringToBoolean(f[17]);
        }
        NodeAlignment node = new NodeAlignment();
        node.options = options;
        node.setText(f[0]);
        node.setTreeKey(f[1]);
        node.parentKey = f[2];
        node.aRef = f[3];
        if (f.length > 4) {
            node.aRefName = f[4];
        }
        if (f.length > 5 && !f[5].isEmpty()) {
            LoadedIcon icon = IconTable.alignIconMenus.get(f[5].toUpperCase());
            if (icon != null && icon.icon != null) {
                node.setIcon(icon);
            }
        }
        if (f.length > 6) {
            node.textBold = MyTools.stringToBoolean(f[6]);
        }
        if (f.length > 7) {
            node.setTextForeColor(MyTools.intToColor(f[7]));
        }
        if (f.length > 8) {
            node.isAdjusted = MyTools.stringToBoolean(f[8]);
        }
        TreeNodes.nodeKeys.get(node.parentKey).add(node);
        return node;
    }

    /**
     * Reads an "ASeq=" record into the alignment whose key it carries. Returns null when the
     * record is too short or the alignment is unknown.
     */
    public static AlignedSequence decodeToAlignedSeq(String encodedString) {
        String[] f = Ascii85.decode(encodedString).split("\t", -1);
        if (f.length < 7 || !(TreeNodes.nodeKeys.get(f[0]) instanceof NodeAlignment)) {
            return null;
        }
        NodeAlignment node = (NodeAlignment) TreeNodes.nodeKeys.get(f[0]);
        AlignedSequence item = new AlignedSequence();
        item.Name = f[1];
        item.Key = f[2];
        item.aSeq = f[3];
        item.AStart = Integer.parseInt(f[4].trim());
        item.refOffset = Integer.parseInt(f[5].trim());
        item.ASense = MyTools.stringToBoolean(f[6]);
        item.refName = node.aRefName;
        node.addItem(item);
        return item;
    }

    /**
     * Reads an "AROI=" record into the alignment whose key it carries. Returns null when the
     * record is too short or the alignment is unknown.
     */
    public static AlignedROI decodeToAlignedROI(String encodedString) {
        String[] f = Ascii85.decode(encodedString).split("\t", -1);
        if (f.length < 6 || !(TreeNodes.nodeKeys.get(f[0]) instanceof NodeAlignment)) {
            return null;
        }
        NodeAlignment node = (NodeAlignment) TreeNodes.nodeKeys.get(f[0]);
        AlignedROI roi = new AlignedROI();
        roi.parentKey = f[0];
        roi.Name = f[1];
        roi.Key = f[2];
        roi.start = Integer.parseInt(f[3].trim());
        roi.stop = Integer.parseInt(f[4].trim());
        roi.color = MyTools.intToColor(f[5]);
        node.addItem(roi);
        return roi;
    }

    /**
     * The alignment as text: a summary (reference, reads with start and strand, ROIs), then blocks
     * of 60 columns with the reference row, one row per read and one row per ROI ('=' over its
     * columns). Rows that are blank in a block are left out of it.
     */
    static String formatAlignment(NodeAlignment node) {
        String ref = (node.aRef == null) ? "" : node.aRef;
        int width = ref.length();
        int refBases = 0;
        for (int x = 0; x < ref.length(); x++) {
            if (ref.charAt(x) != '-' && ref.charAt(x) != ' ') {
                refBases++;
            }
        }
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> rows = new ArrayList<>();
        StringBuilder out = new StringBuilder();
        out.append("Alignment: ").append(node.getText()).append('\n');
        out.append("Reference: ").append(node.aRefName).append(" (").append(refBases).append(" bp)\n");
        out.append("Sequences: ").append(node.alignedItems.size()).append('\n');
        names.add(node.aRefName == null || node.aRefName.isEmpty() ? "Reference" : node.aRefName);
        rows.add(ref);
        for (AlignedSequence item : node.alignedItems) {
            String seq = (item.aSeq == null) ? "" : item.aSeq;
            width = Math.max(width, seq.length());
            out.append("   ").append(item.Name).append(": start ").append(item.AStart)
                    .append(item.ASense ? ", reverse complement" : ", forward").append('\n');
            names.add(item.Name + (item.ASense ? " (-)" : " (+)"));
            rows.add(seq);
        }
        if (!node.alignedROIs.isEmpty()) {
            out.append("ROIs: ").append(node.alignedROIs.size()).append('\n');
        }
        for (AlignedROI roi : node.alignedROIs) {
            int start = node.isAdjusted ? roi.start : column(ref, roi.start);
            int stop = node.isAdjusted ? roi.stop : column(ref, roi.stop);
            out.append("   ").append(roi.Name).append(": columns ").append(start).append(" - ").append(stop).append('\n');
            char[] row = new char[width];
            for (int x = 1; x <= width; x++) {
                boolean in = (start <= stop) ? (x >= start && x <= stop) : (x >= start || x <= stop);
                row[x - 1] = (in && start > 0 && stop > 0) ? '=' : ' ';
            }
            names.add(roi.Name);
            rows.add(new String(row));
        }
        int nameWidth = 10;
        for (String name : names) {
            nameWidth = Math.max(nameWidth, Math.min(30, name.length()) + 2);
        }
        int refPos = 0;
        for (int c = 0; c < width; c += BLOCK) {
            int e = Math.min(width, c + BLOCK);
            out.append('\n').append(pad("", nameWidth)).append(c + 1).append(' ');
            String stopLabel = Integer.toString(e);
            for (int x = Integer.toString(c + 1).length() + 1 + stopLabel.length(); x < e - c; x++) {
                out.append(' ');
            }
            out.append(stopLabel).append('\n');
            for (int r = 0; r < rows.size(); r++) {
                String row = rows.get(r);
                String part = (c < row.length()) ? row.substring(c, Math.min(e, row.length())) : "";
                if (r > 0 && part.trim().isEmpty()) {
                    continue;
                }
                out.append(pad(names.get(r), nameWidth)).append(part);
                if (r == 0) {
                    for (int x = 0; x < part.length(); x++) {
                        if (part.charAt(x) != '-' && part.charAt(x) != ' ') {
                            refPos++;
                        }
                    }
                    out.append(pad("", e - c - part.length() + 2)).append(refPos);
                }
                out.append('\n');
            }
        }
        return out.toString();
    }

    /**
     * 1-based column of aRef holding reference base pos (1-based); 0 when there is none.
     */
    private static int column(String ref, int pos) {
        int count = 0;
        for (int x = 0; x < ref.length(); x++) {
            if (ref.charAt(x) != '-' && ref.charAt(x) != ' ' && ++count == pos) {
                return x + 1;
            }
        }
        return 0;
    }

    private static String pad(String text, int width) {
        if (text.length() >= width - 1) {
            text = text.substring(0, Math.max(0, width - 2));
        }
        StringBuilder b = new StringBuilder(text);
        while (b.length() < width) {
            b.append(' ');
        }
        return b.toString();
    }
}
