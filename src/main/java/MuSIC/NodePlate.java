package MuSIC;

import Encoders.Ascii85;

import PlateMapper.FrmPlateViewer;
import PlateMapper.Plate;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;

import myTools.MyTools;

/**
 * A plate map: a leaf holding a Plate, summarised in the text pane and shown as a grid in a
 * FrmPlateViewer on a double click.
 */
public class NodePlate extends MuSICGraphicTreeNode {

    public Plate plate = new Plate();
    private transient FrmPlateViewer viewer;

    @Override
    public ImageIcon getIcon() {
        return super.getIcon() == null ? IconTable.getIcon("PLATE", "PLATEMAP") : super.getIcon();
    }

    @Override
    public ImageIcon getIconClosed() {
        return getIcon();
    }

    @Override
    public ImageIcon getIconOpened() {
        return getIcon();
    }

    public NodePlate() {
        super("Plate");
        initNode();
    }

    public NodePlate(String caption) {
        super(caption);
        initNode();
    }

    /**
     * A node for a pasted plate, which it keeps as it is.
     */
    public NodePlate(Plate plate) {
        super("Plate");
        initNode();
        if (plate != null) {
            this.plate = plate;
        }
    }

    @Override
    public void initNode() {
        mMovable = true;
        forcedLeaf = true;
        setPrefix("Plate_");
        setIconName("PLATE");
        setAllowsChildren(false);
    }

    @Override
    public boolean getAllowsChildren() {
        return false;
    }

    @Override
    public boolean acceptsDrop(TransferHandler.TransferSupport info) {
        return false;
    }

    /**
     * The plate's name and size, then each row's wells that hold text, e.g. "A1: sample 1".
     */
    @Override
    public String getDisplayData() {
        StringBuilder out = new StringBuilder(getText() + "\nPlate map: " + plate.rows + " rows x " + plate.columns + " columns\n");
        String[][] cells = plate.getCells();
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < cells[r].length; c++) {
                if (cells[r][c].length() > 0) {
                    out.append("\n").append(Plate.rowLetter(r)).append(c + 1).append(": ").append(cells[r][c]);
                }
            }
        }
        return out.toString();
    }

    @Override
    public void DblClick() {
        showPlate();
    }

    /**
     * Opens the plate in a viewer, or brings the open one to the front. When the viewer closes
     * with changed wells, the project is marked changed and the summary shown again.
     */
    public void showPlate() {
        if (viewer != null) {
            viewer.toFront();
            return;
        }
        final String oldCSV = plate.plateCSV;
        viewer = new FrmPlateViewer(plate, "Plate Map - " + getText(), () -> {
            Globals.plateEditors.remove(viewer);
            viewer = null;
            if (oldCSV == null ? plate.plateCSV == null : oldCSV.equals(plate.plateCSV)) {
                return;
            }
            if (getRoot() == TreeNodes.nodeProject) {
                TreeNodes.nodeProject.setChanged(true);
                if (TreeNodes.tree != null && TreeNodes.tree.getLastSelectedPathComponent() == this) {
                    displayContents(Globals.txtSeqDoc);
                }
            }
        });
        Globals.plateEditors.add(viewer);
        viewer.setVisible(true);
    }

    /**
     * Writes "Plate=" with Ascii85 of the tab-separated caption, key, parent key, icon name,
     * Ascii85 of groupsCSV and of plateCSV (so their tabs and line breaks survive), text colour,
     * back colour ("0" for none), bold flag, columns and rows.
     */
    @Override
    public void write(BufferedWriter writer) {
        try {
            writer.write("\r\nPlate=" + Ascii85.encode(getText() + "\t"
                    + getTreeKey() + "\t"
                    + getParentKey() + "\t"
                    + getIconName() + "\t"
                    + Ascii85.encode(plate.groupsCSV == null ? "" : plate.groupsCSV) + "\t"
                    + Ascii85.encode(plate.plateCSV == null ? "" : plate.plateCSV) + "\t"
                    + MyTools.colorToIntString(textForeColor) + "\t"
                    + MyTools.colorToIntString(getTextBackColor()) + "\t"
                    + Globals.booleanToInt(textBold) + "\t"
                    + plate.columns + "\t"
                    + plate.rows));
        } catch (IOException ex) {
            Globals.frmStatus.addLog("Error writing " + getText() + ": " + ex.getLocalizedMessage(), Color.red);
        }
    }

    /**
     * Reads a "Plate=" record (see write) into a new plate under its parent. Returns null when the
     * record has fewer than six fields; a bad column or row count throws NumberFormatException.
     */
    public static NodePlate decodeToNode(String EncodedString) {
        String[] entries = Ascii85.decode(EncodedString).split("\t");
        if (entries.length < 6) {
            return null;
        }
        NodePlate node = new NodePlate();
        // The counts are read first, so a bad record registers no key.
        if (entries.length > 10) {
            node.plate.columns = Integer.parseInt(entries[9].trim());
            node.plate.rows = Integer.parseInt(entries[10].trim());
        }
        node.plate.groupsCSV = Ascii85.decode(entries[4]);
        node.plate.plateCSV = Ascii85.decode(entries[5]);
        NodeNote.decodeCommon(node, entries, 6);
        NodeNote.attach(node);
        return node;
    }
}
