package MuSIC;

import Chromatograms.ChromatForm;
import Chromatograms.Chromatogram;

import Encoders.Ascii85;

import java.awt.Color;
import java.awt.Image;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;
import javax.swing.text.StyledDocument;

import myTools.MyTools;

/**
 * Tree leaf for one sequence. It can carry a chromatogram whose trace data stays Ascii85-encoded
 * until the trace viewer is first opened.
 */
public class NodeSeq extends NodeBaseSeq implements Serializable{

    private static final long serialVersionUID = 1L;

    @Override
    public ImageIcon getIcon() {
        // With no icon of its own the node shows the "DNA" icon. The closed and opened icons below
        // reuse this, so all three always match.
        return super.getIcon() == null ? IconTable.getIcon("DNA") : super.getIcon();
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
     * decodeToNode fills this from the file's sequence field, so it keeps the loaded sequence.
     */
    public String oSeq = "";//original sequence
    public int TStart = 0;
    public int TStop = 0;

    public ChromatForm editor;
    public Chromatogram chromat;

    /**
     * Does not trigger initNode.
     */
    public NodeSeq() {
        super("New Sequence");
    }

    @Override
    public void displayContents(StyledDocument targetDoc) {
        Globals.mainForm.seqViewer.setDNASequence(seq);
        Globals.mainForm.seqViewer.setIcon(Globals.seqBackIcon);
        Globals.mainForm.seqViewer.setVerticalIconAlignment(1);
        Globals.mainForm.seqViewer.setHorizontalIconAlignment(1);
        Globals.mainForm.seqViewer.setBlinkRate(500);
        Globals.mainForm.seqViewer.setBlinking(true);

        //if we have a chromatogram attempt to show the trace coloration
        char[] chromatConf = getConfidence();
        // Only bases that have a confidence value are coloured; a replace may have made the
        // sequence longer than its confidence data.
        if (chromatConf != null) {
            Color[] colors = Globals.confColors[Globals.confTable];
            int colCutOff = Globals.confColorCutOff[Globals.confTable];
            int maxIndex = colors.length - 1;

            int colIndex;
            for (int x = 0; x < Math.min(seq.length(), chromatConf.length); x++) {
                // Scales 0..255 to 0..100 and adds 5, then caps at the last color. For example,
                // 128 gives 50 + 5 = 55, and 255 gives 105, which is capped. The index is never
                // below 5.
                colIndex = Math.min(maxIndex, (int) (100f * ((float) (chromatConf[x]) / 255f)) + 5);//add a fudge factor of 5 to raise the confidence weighting
                //using a fudge factor may change what's considered valid...watch this
                Globals.mainForm.seqViewer.setBaseBackColor(x, colors[colIndex]);
                // Only bases whose index falls below the table's cutoff get white text. Other
                // bases keep their existing text color.
                if (colIndex < colCutOff) {
                    Globals.mainForm.seqViewer.setBaseTextColor(x, Color.white);
                }
            }
        }
        Globals.mainForm.setViewer(1);
    }

    @Override
    public void DblClick() {
        showChromat();
    }

    /**
     * Returns null for text-only nodes. A second call reuses the open editor instead of building
     * another form.
     */
    public ChromatForm showChromat() {
        if (isTextOnly()) {
            return null;
        }

        if (editor != null) {
            editor.setVisible(true);
            return editor;
        }

        //only decode the trace data at the last minute to
        //save memory when opening a seq file
        if (chromat.aTrace == null) {
            chromat.aTrace = Ascii85.decodeToShort(chromat.aTrace85);
        }
        if (chromat.tTrace == null) {
            chromat.tTrace = Ascii85.decodeToShort(chromat.tTrace85);
        }
        if (chromat.cTrace == null) {
            chromat.cTrace = Ascii85.decodeToShort(chromat.cTrace85);
        }
        if (chromat.gTrace == null) {
            chromat.gTrace = Ascii85.decodeToShort(chromat.gTrace85);
        }

        // An empty chromatogram sequence falls back to the node's own sequence.
        if (chromat.sequence.length() == 0) {
            chromat.sequence = seq;
        }

        if (chromat.basePos == null) {
            chromat.basePos = Ascii85.decodeToShort(chromat.basePos85);
        }

        // An empty conf string means confidence is not decoded yet. pGetConf uses the same test.
        if (chromat.conf.length() == 0) {
            chromat.conf = Ascii85.decode(chromat.conf85);
        }

        // On close the form leaves the global editor list and the field is cleared, so the next
        // call builds and decodes a fresh form.
        editor = new ChromatForm(chromat) {

            @Override
            protected void beforeClose() {
                Globals.seqEditors.remove(editor);
                editor = null;
            }
        };
        editor.setIconImage(IconTable.getIcon("Chromat").getImage());
        editor.setTitle("MuSIC Chromatogram - " + getText());
        Globals.seqEditors.add(editor);
        editor.setVisible(true);

        return editor;
    }

    public NodeSeq(String caption) {
        super(caption);
        initNode();
    }

    public NodeSeq(String caption, String sequence) {
        super(caption, sequence);
        initNode();
    }

    public NodeSeq(String caption, ImageIcon defaultIcon) {
        super(caption, defaultIcon);
        initNode();
    }

    public NodeSeq(String caption, ImageIcon defaultIcon, String sequence) {
        super(caption, defaultIcon, sequence);
        initNode();
    }

    public NodeSeq(String caption, Image defaultIcon) {
        super(caption, defaultIcon);
        initNode();
    }

    public NodeSeq(String caption, Image defaultIcon, String sequence) {
        super(caption, defaultIcon, sequence);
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
    public void initNode() {
        mMovable = true;
        forcedLeaf = true;
        setPrefix("Seq_");
        setAllowsChildren(false);
    }

    @Override
    public NodeSeq clone() {
        // Uses the no-arg constructor, so initNode is not run on the copy.
        NodeSeq outNode = new NodeSeq();

        //copy all the ATreeNode stuff
        outNode.textForeColor = textForeColor;
        outNode.setTextBackColor(getTextBackColor());
        outNode.iconDefault = iconDefault;
        outNode.setIconName(getIconName());
        outNode.textItalics = textItalics;
        outNode.textBold = textBold;
        outNode.setText(getText());
        outNode.imagePath = imagePath;
        outNode.editable = editable;
        outNode.parentKey = parentKey;
        outNode.decodedData = decodedData;

        //NodeSeq Stuff
        outNode.seq = seq;
        outNode.oSeq = oSeq;
        outNode.TStart = TStart;
        outNode.TStop = TStop;

        // A text-only sequence has no chromatogram to copy.
        outNode.chromat = chromat == null ? null : chromat.clone();
        // Without this the copied chromatogram would still carry the source node's key.
        if (outNode.chromat != null) outNode.chromat.treeKey = outNode.getTreeKey();//resets the key on the chromat
        return outNode;
    }

    /**
     * Only the A trace is checked. A node counts as text-only when it has neither the encoded nor
     * the decoded A trace.
     */
    public boolean isTextOnly() {
        //textOnly is when there is no chromat at all
        return (chromat == null || (chromat.aTrace85.length() == 0 && chromat.aTrace == null));
    }

    @Override
    public void write(BufferedWriter writer) {
        //format: Seq=key,text,parentKey,seq,TStart,TStop,icon,bold,foreColor,linkedKey. Textonly just skips the trace lines;
        try {
            writer.write("\r\n");
            String linkedKey = linkedNode != null ? linkedNode.getTreeKey() : "";
            // The whole header is tab-joined and then Ascii85-encoded. decodeToNode splits it in
            // this same field order, so both must change together. Field values must not contain
            // tabs.
            writer.write("Seq=" + Ascii85.encode(getTreeKey() + "\t" + getText() + "\t" + getParentKey() + "\t" + seq + "\t" + TStart + "\t" + TStop + "\t" + getIconName().toUpperCase() + "\t" + Globals.booleanToInt(textBold) + "\t" + MyTools.colorToIntString(textForeColor) + "\t" + linkedKey));

            String tKey = getTreeKey();
            if (chromat != null) {
                //only encode the traces that are not already in the 85 format
                if (chromat.aTrace85.length() == 0 && chromat.bytesATrace != null && chromat.bytesATrace.length > 0) {
                    chromat.aTrace85 = Ascii85.encode(chromat.bytesATrace);
                }

                if (chromat.tTrace85.length() == 0 && chromat.bytesTTrace != null && chromat.bytesTTrace.length > 0) {
                    chromat.tTrace85 = Ascii85.encode(chromat.bytesTTrace);
                }

                if (chromat.cTrace85.length() == 0 && chromat.bytesCTrace != null && chromat.bytesCTrace.length > 0) {
                    chromat.cTrace85 = Ascii85.encode(chromat.bytesCTrace);
                }

                if (chromat.gTrace85.length() == 0 && chromat.bytesGTrace != null && chromat.bytesGTrace.length > 0) {
                    chromat.gTrace85 = Ascii85.encode(chromat.bytesGTrace);
                }

                if (chromat.conf85.length() == 0 && chromat.conf != null && chromat.conf.length() > 0) {
                    chromat.conf85 = Ascii85.encode(chromat.conf);
                }

                if (chromat.basePos85.length() == 0 && chromat.bytesPeaks != null && chromat.bytesPeaks.length > 0) {
                    chromat.basePos85 = Ascii85.encode(chromat.bytesPeaks);
                }

                // Each line splits on tabs as ["ATrace=", key, data]. decodeToTraceItem reads the
                // key at index 1 and the data at index 2.
                writer.write("\r\nATrace=\t" + tKey + "\t" + chromat.aTrace85);
                writer.write("\r\nTTrace=\t" + tKey + "\t" + chromat.tTrace85);
                writer.write("\r\nCTrace=\t" + tKey + "\t" + chromat.cTrace85);
                writer.write("\r\nGTrace=\t" + tKey + "\t" + chromat.gTrace85);
                writer.write("\r\nConf=\t" + tKey + "\t" + chromat.conf85);
                writer.write("\r\nBPos=\t" + tKey + "\t" + chromat.basePos85);
            }
            if (linkedNode != null) {
                writer.write("\r\nLKey=\t" + tKey + "\t" + linkedKey);
            }

        } catch (IOException ex) {
            Globals.frmStatus.addLog("Error writing " + getText() + ": " + ex.getLocalizedMessage(), Color.red);
        }
    }

    public char[] getConfidence() {
        return pGetConf(chromat);
    }

    /**
     * Decodes conf85 into conf once and keeps it. Returns null when there is no confidence data.
     */
    private static char[] pGetConf(Chromatogram chromat) {
        char[] chromatConf = null;
        if (chromat != null && chromat.conf85 != null && chromat.conf85.length() > 0 && chromat.conf.length() == 0) {
            //if there is no confidence string yet but the 85 version exists
            //decode once here so the Ascii 85 conversion doens't need to be done
            //over and over. This should make it so the user doens't see the time
            //delay of the first load but the faster subsequent loads.
            chromat.conf = Ascii85.decode(chromat.conf85);
        }
        if (chromat != null && chromat.conf85 != null && chromat.conf != null && chromat.conf.length() > 0) {
            chromatConf = chromat.conf.toCharArray();
        }
        return chromatConf;
    }

    @Override
    public String getDisplayData() {
        return null;
    }

    /**
     * Take the encoded string just as it is found in the file and store in the
     * applicable location depending on which data it is.
     *
     * @param EncodedString
     * @param TraceItemID
     */
    public static void decodeToTraceItem(String EncodedString, int TraceItemID) {
        // IDs 1-4 are the A, T, C and G traces, 5 is base positions, 6 is confidence and 7 is the
        // chromatogram key. Other IDs are ignored.
        String[] Entries = EncodedString.split("\t");
        // The node must already be registered by its key, so the Seq= line has to be read before
        // its trace lines. Lines for unknown keys are dropped.
        if (TreeNodes.nodeKeys.containsKey(Entries[1]) && Entries.length >= 3) {
            NodeSeq OutNode = (NodeSeq) TreeNodes.nodeKeys.get(Entries[1]);

            switch (TraceItemID) {
                case 1:
                    OutNode.chromat.aTrace85 = Entries[2];
                    break;
                case 2:
                    OutNode.chromat.tTrace85 = Entries[2];
                    break;
                case 3:
                    OutNode.chromat.cTrace85 = Entries[2];
                    break;
                case 4:
                    OutNode.chromat.gTrace85 = Entries[2];
                    break;
                case 5:
                    OutNode.chromat.basePos85 = Entries[2];
                    break;
                case 6:
                    OutNode.chromat.conf85 = Entries[2];
                    break;
                case 7:
                    OutNode.chromat.treeKey = Entries[2];
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Take an encoded string and make it into a new node.
     * The string is assumed to have not had Ascii85 decoding applied to it yet
     * @param EncodedString
     * @return
     */
    public static NodeSeq decodeToNode(String EncodedString) {
        NodeSeq OutNode = new NodeSeq();
        String[] Entries = Ascii85.decode(EncodedString).split("\t");
        // At least six fields are required, otherwise null is returned. Fields from index 6 on are
        // optional, so shorter records still load.
        if (Entries.length > 5) {
            OutNode.setTreeKey(Entries[0]);
            OutNode.setText(Entries[1]);
            OutNode.parentKey = Globals.parentID(Entries[2], true);
            OutNode.setSequence(Entries[3]);
            OutNode.oSeq = Entries[3];//by default set it to the original seq
            // A non-numeric value throws NumberFormatException.
            OutNode.TStart = Integer.parseInt(Entries[4]);
            OutNode.TStop = Integer.parseInt(Entries[5]);
            if (Entries.length > 6) {
                OutNode.setIcon(Entries[6], "SHELIX");
            }
            if (Entries.length > 7) {
                OutNode.textBold = MyTools.stringToBoolean(Entries[7]);
            }
            if (Entries.length > 8) {
                OutNode.setTextForeColor(MyTools.intToColor(Entries[8]));
            }
            if (Entries.length > 9) {
                //linked item
                if (Entries[9].length() > 0 && TreeNodes.nodeKeys.containsKey(Entries[9])) {
                    MuSICGraphicTreeNode.linkNodes(OutNode, Entries[9]);
                }
            }

            //chromatogram data follows later in the file
            OutNode.chromat = new Chromatogram();
            // The chromatogram starts empty. Trace lines later in the file fill it through
            // decodeToTraceItem, matched by this node's key.
            OutNode.chromat.fromFile = true;
            //the chromatogram must store the key of this node so it can get it later
            OutNode.chromat.treeKey = OutNode.getTreeKey();

            // The parent folder must already be loaded. Otherwise the node is returned but stays
            // outside the tree.
            NodeFolder SeqFolder = (NodeFolder) TreeNodes.nodeKeys.get(OutNode.parentKey);
            if (SeqFolder != null) {
                SeqFolder.add(OutNode);
            } else {
                //THIS IS A SERIOUS ERROR 
                //THIS SHOULD NOT EVER HAPPEN.
                System.err.println("Could not find folder key: " + OutNode.parentKey);
            }

            return OutNode;
        } else {
            return null;
        }
    }
}
