/*
 * A dialog whose fields are filled by setRef and read back by confirm. confirm builds fresh ROI
 * objects from the table rows and passes them, with the trimmed name and filtered sequence, to
 * applyReference. The table model holds plain cell values, so edits stay inside the dialog until
 * OK. applyReference is static and works only on the shared TreeNodes and Globals state: it
 * rewrites the reference node, the ROI folder's children and the node key map, so it can also run
 * without an instance of the dialog.
 */
package MuSIC;

import GraphicTreeClass.GraphicTreeNode;

import SequenceEditorPanels.ROI;

import Sequences.DNA;
import Sequences.SequenceExportFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;

/**
 * Edits the project reference: its name, its sequence and its list of ROIs (name, start, stop,
 * colour; a click on a colour cell picks a new colour). OK writes everything back to the reference
 * node and the ROI folder and marks the project changed; Cancel changes nothing.
 */
public class FrmEditRef extends JDialog {

    private final JTextField txtName = new JTextField(30);
    private final JTextArea txtSeq = new JTextArea(8, 60);
    /**
     * Column classes steer the JTable: Start and Stop get Integer editors and renderers, and
     * Colour uses the Color renderer installed in the constructor.
     */
    private final DefaultTableModel roiModel = new DefaultTableModel(new Object[]{"Name", "Start", "Stop", "Colour"}, 0) {
        @Override
        public Class<?> getColumnClass(int column) {
            return column == 1 || column == 2 ? Integer.class : column == 3 ? Color.class : String.class;
        }

        // Colour is kept out of cell editing; a click on it opens a colour chooser through the
        // mouse listener instead.
        @Override
        public boolean isCellEditable(int row, int column) {
            return column < 3;
        }
    };
    private final JTable tblROIs = new JTable(roiModel);

    public FrmEditRef(Frame parent, boolean modal) {
        super(parent, "Edit Reference", modal);
        txtName.setName("txtName");
        txtSeq.setName("txtSeq");
        tblROIs.setName("tblROIs");
        txtSeq.setLineWrap(true);
        txtSeq.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));

        // The colour cell draws no text, only its colour as background; a value that is not a
        // Color shows white.
        tblROIs.setDefaultRenderer(Color.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
                setBackground(value instanceof Color ? (Color) value : Color.white);
                return this;
            }
        });
        tblROIs.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = tblROIs.rowAtPoint(e.getPoint());
                if (row >= 0 && tblROIs.columnAtPoint(e.getPoint()) == 3) {
                    // The cast relies on every row's colour cell holding a Color, which addRow
                    // ensures by turning a null colour into cyan.
                    Color newColor = JColorChooser.showDialog(FrmEditRef.this, "ROI Colour", (Color) roiModel.getValueAt(row, 3));
                    if (newColor != null) {
                        roiModel.setValueAt(newColor, row, 3);
                    }
                }
            }
        });

        JPanel namePanel = new JPanel(new BorderLayout(6, 0));
        namePanel.add(new JLabel("Name:"), BorderLayout.LINE_START);
        namePanel.add(txtName, BorderLayout.CENTER);

        JPanel seqPanel = new JPanel(new BorderLayout());
        seqPanel.add(new JLabel("Sequence:"), BorderLayout.PAGE_START);
        seqPanel.add(new JScrollPane(txtSeq), BorderLayout.CENTER);

        JButton cmdAdd = new JButton("Add ROI");
        JButton cmdRemove = new JButton("Remove ROI");
        cmdAdd.addActionListener(e -> addRow(new ROI()));
        // Any open edit is ended first so it cannot write into a removed row. Rows are removed
        // from the highest selected index down so the lower indices stay valid, and each view
        // index is converted to its model index.
        cmdRemove.addActionListener(e -> {
            stopEditing();
            int[] rows = tblROIs.getSelectedRows();
            for (int i = rows.length - 1; i >= 0; i--) {
                roiModel.removeRow(tblROIs.convertRowIndexToModel(rows[i]));
            }
        });
        JPanel roiButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        roiButtons.add(cmdAdd);
        roiButtons.add(cmdRemove);
        JPanel roiPanel = new JPanel(new BorderLayout());
        roiPanel.add(new JLabel("Regions of interest:"), BorderLayout.PAGE_START);
        roiPanel.add(new JScrollPane(tblROIs), BorderLayout.CENTER);
        roiPanel.add(roiButtons, BorderLayout.PAGE_END);

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, seqPanel, roiPanel);
        split.setResizeWeight(0.5);

        // OK runs confirm, which applies the values and then disposes the dialog itself.
        JPanel buttons = DialogTools.buttons(this, "OK", this::confirm, this::dispose);

        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        content.add(namePanel, BorderLayout.PAGE_START);
        content.add(split, BorderLayout.CENTER);
        add(content, BorderLayout.CENTER);
        add(buttons, BorderLayout.PAGE_END);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(640, 520);
        setLocationRelativeTo(parent);
    }

    private void addRow(ROI roi) {
        // A missing colour becomes cyan, so column 3 always holds a Color.
        roiModel.addRow(new Object[]{roi.getName(), roi.getStart(), roi.getStop(), roi.getColor() == null ? Color.cyan : roi.getColor()});
    }

    /**
     * Commits a cell being edited so its value reaches the model; when the editor rejects the
     * text, the edit is cancelled and the cell keeps its previous value.
     */
    private void stopEditing() {
        if (tblROIs.isEditing() && !tblROIs.getCellEditor().stopCellEditing()) {
            tblROIs.getCellEditor().cancelCellEditing();
        }
    }

    /**
     * Shows the reference's name, sequence and ROIs; annotations may be null. The values are
     * copies, so nothing reaches the project before OK.
     */
    public void setRef(SequenceExportFormat ref) {
        txtName.setText(ref.name == null ? "" : ref.name);
        txtSeq.setText(ref.sequence == null ? "" : ref.sequence);
        txtSeq.setCaretPosition(0);
        // Old rows are cleared so a second call does not append to them; null entries in
        // annotations are skipped.
        roiModel.setRowCount(0);
        if (ref.annotations != null) {
            for (ROI roi : ref.annotations) {
                if (roi != null) {
                    addRow(roi);
                }
            }
        }
    }

    private void confirm() {
        // Without this a value still being typed in a cell would not be read below.
        stopEditing();
        List<ROI> rois = new ArrayList<ROI>();
        for (int row = 0; row < roiModel.getRowCount(); row++) {
            ROI roi = new ROI();
            Object name = roiModel.getValueAt(row, 0);
            Object start = roiModel.getValueAt(row, 1);
            Object stop = roiModel.getValueAt(row, 2);
            roi.setName(name == null ? "" : name.toString().trim());
            // Missing or negative positions become 0, e.g. a start of -5 becomes 0, and an ROI
            // with a 0 position gets no sequence slice in applyReference.
            roi.set(start instanceof Integer ? Math.max(0, (Integer) start) : 0, stop instanceof Integer ? Math.max(0, (Integer) stop) : 0);
            roi.setColor((Color) roiModel.getValueAt(row, 3));
            rois.add(roi);
        }
        // The name is trimmed and the sequence passed through DNA.filterSequence before it becomes
        // the reference.
        applyReference(txtName.getText().trim(), DNA.filterSequence(txtSeq.getText()), rois);
        dispose();
    }

    /**
     * Makes name, sequence and ROIs the project reference: the reference node takes the name and
     * sequence, the ROI nodes of the ROI folder are replaced by one node per ROI (each holding its
     * slice of the sequence) with the two vector nodes kept after them, the tree is refreshed and
     * the project is marked changed. No undo step is recorded.
     */
    public static void applyReference(String name, String sequence, List<ROI> rois) {
        TreeNodes.nodeRefSeq.setText(name);
        TreeNodes.nodeRefSeq.setSequence(sequence);
        // The old ROI nodes' keys are dropped from nodeKeys while the nodes are still children of
        // the folder, so the map holds no nodes that are about to be detached.
        for (GraphicTreeNode old : GraphicTreeNode.getChildNodes(TreeNodes.nodeROIFolder, NodeROI.class)) {
            TreeNodes.nodeKeys.remove(old.getTreeKey());
        }
        TreeNodes.nodeROIFolder.removeAllChildren();
        for (ROI roi : rois) {
            NodeROI node = new NodeROI(roi);
            // Only an ROI with both positions above 0 gets a slice of the reference sequence set
            // just above; e.g. start 10 and stop 20 take that stretch through DNA.getSequence.
            if (roi.getStart() > 0 && roi.getStop() > 0) {
                node.setSequence(DNA.getSequence(TreeNodes.nodeRefSeq.getSequence(), roi.getStart(), roi.getStop()));
            }
            TreeNodes.nodeROIFolder.add(node);
            TreeNodes.nodeKeys.put(node.getTreeKey(), node);
        }
        // removeAllChildren also detached the vector nodes, so they go back after the ROIs.
        TreeNodes.nodeROIFolder.add(TreeNodes.nodeVector5);
        TreeNodes.nodeROIFolder.add(TreeNodes.nodeVector3);

        // With no tree, only the nodes and the changed flag are updated.
        if (TreeNodes.tree != null) {
            MuSICGraphicTreeNode selected = TreeNodes.tree.getSelectedNode();
            DefaultTreeModel tm = (DefaultTreeModel) TreeNodes.tree.getModel();
            tm.nodeChanged(TreeNodes.nodeRefSeq);
            tm.nodeStructureChanged(TreeNodes.nodeROIFolder);
            TreeNodes.tree.expandNode(TreeNodes.nodeROIFolder);
            // A selected ROI node has just been replaced, so the selection moves to the reference;
            // if the reference itself was selected, its contents are shown again with the new name
            // and sequence.
            if (selected instanceof NodeROI) {
                TreeNodes.tree.setSelectedNode(TreeNodes.nodeRefSeq);
            } else if (selected == TreeNodes.nodeRefSeq && Globals.mainForm != null) {
                TreeNodes.nodeRefSeq.displayContents(Globals.txtSeqDoc);
            }
        }
        TreeNodes.nodeProject.setChanged(true);
    }
}
