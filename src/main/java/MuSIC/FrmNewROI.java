package MuSIC;

import GraphicTreeClass.GraphicTreeNode;

import SequenceEditorPanels.ROI;

import Sequences.DNA;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Edits one ROI: its name, start, stop (1-based, inclusive) and colour. OK writes the values into
 * the ROI given to setROI, refreshes its tree node and marks the project changed; Cancel leaves the
 * ROI as it was.
 */
public class FrmNewROI extends JDialog {

    private ROI roi;
    private Color color = Color.cyan;
    private final JTextField txtName = new JTextField(20);
    private final JSpinner spnStart = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
    private final JSpinner spnStop = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
    private final JButton cmdColor = new JButton("Colour...");

    /**
     * The only constructor: callers pass a null owner, which must not be ambiguous.
     */
    public FrmNewROI(Frame parent, boolean modal) {
        super(parent, "New ROI", modal);
        txtName.setName("txtName");
        spnStart.setName("spnStart");
        spnStop.setName("spnStop");
        cmdColor.setName("cmdColor");
        cmdColor.setIcon(new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                g.setColor(color);
                g.fillRect(x, y, 24, 14);
                g.setColor(Color.darkGray);
                g.drawRect(x, y, 23, 13);
            }

            @Override
            public int getIconWidth() {
                return 24;
            }

            @Override
            public int getIconHeight() {
                return 14;
            }
        });
        cmdColor.addActionListener(e -> {
            Color newColor = JColorChooser.showDialog(this, "ROI Colour", color);
            if (newColor != null) {
                color = newColor;
                cmdColor.repaint();
            }
        });

        JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
        DialogTools.addRow(fields, 0, "Name:", txtName);
        DialogTools.addRow(fields, 1, "Start:", spnStart);
        DialogTools.addRow(fields, 2, "Stop:", spnStop);
        DialogTools.addRow(fields, 3, "Colour:", cmdColor);

        JPanel buttons = DialogTools.buttons(this, "OK", this::confirm, this::dispose);

        add(fields, BorderLayout.CENTER);
        add(buttons, BorderLayout.PAGE_END);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Shows the ROI's values. The ROI itself is changed only by OK.
     */
    public void setROI(ROI roi) {
        this.roi = roi;
        if (roi != null) {
            txtName.setText(roi.getName());
            spnStart.setValue(Math.max(0, roi.getStart()));
            spnStop.setValue(Math.max(0, roi.getStop()));
            color = roi.getColor() == null ? Color.cyan : roi.getColor();
            cmdColor.repaint();
        }
    }

    /**
     * Writes the fields into the ROI. Its node takes the new slice of the reference sequence, is
     * redrawn (and shown again when selected), and the project is marked changed if anything
     * differs.
     */
    private void confirm() {
        try {
            spnStart.commitEdit();
            spnStop.commitEdit();
        } catch (java.text.ParseException ex) {
            // the spinners keep their last valid values
        }
        if (roi != null) {
            String name = txtName.getText().trim();
            int start = (Integer) spnStart.getValue();
            int stop = (Integer) spnStop.getValue();
            boolean changed = !name.equals(roi.getName()) || start != roi.getStart() || stop != roi.getStop() || !color.equals(roi.getColor());
            roi.setName(name);
            roi.set(start, stop);
            roi.setColor(color);
            if (changed) {
                for (GraphicTreeNode node : GraphicTreeNode.getChildNodes(TreeNodes.nodeROIFolder, NodeROI.class)) {
                    NodeROI roiNode = (NodeROI) node;
                    if (roiNode.getROI() != roi) {
                        continue;
                    }
                    if (start > 0 && stop > 0) {
                        roiNode.setSequence(DNA.getSequence(TreeNodes.nodeRefSeq.getSequence(), start, stop));
                    }
                    if (TreeNodes.tree != null) {
                        TreeNodes.tree.notifyNodeChanged(roiNode);
                        TreeNodes.tree.repaint();
                        if (TreeNodes.tree.getSelectedNode() == roiNode && Globals.txtSeqDoc != null) {
                            roiNode.displayContents(Globals.txtSeqDoc);
                        }
                    }
                }
                TreeNodes.nodeProject.setChanged(true);
            }
        }
        dispose();
    }
}
