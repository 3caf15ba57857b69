/*
 * Builds a dialog that shows the reference library as a tree and turns the chosen reference into
 * the project reference. The constructor reads Globals.refLibrary once to fill the tree, so
 * changes to the library made while the dialog is open are not shown. A reference is chosen with
 * OK, Enter or a double click, all of which run confirm. confirm copies the reference's vector
 * borders into the reference and vector tree nodes, hands its name, sequence and cloned ROIs to
 * FrmEditRef.applyReference, logs the load when a status window exists, and closes the dialog.
 */
package ReferencesEditor;

import Data.Category;
import Data.LoadedReference;

import JMOptionPanes.JMOptionPane;

import MuSIC.FrmAddRef;
import MuSIC.FrmEditRef;
import MuSIC.Globals;
import MuSIC.TreeNodes;

import SequenceEditorPanels.ROI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Lists the references of the user reference library, grouped by category. The chosen one (OK or
 * a double click) becomes the project reference with its vector borders and ROIs, and the project
 * is marked changed.
 */
public class FrmLoadRef extends JDialog {

    private final JTree treeRefs;

    public FrmLoadRef(Frame parent, boolean modal) {
        super(parent, "Load Saved Reference", modal);
        // Called before Globals.refLibrary is read below, so the tree reflects the library as it
        // stands after this call.
        FrmAddRef.openLibrary();

        // Categories in library order, then references without a category at the top level.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("References");
        Map<Category, DefaultMutableTreeNode> catNodes = new LinkedHashMap<Category, DefaultMutableTreeNode>();
        for (Category cat : Globals.refLibrary.categories) {
            catNodes.put(cat, new DefaultMutableTreeNode(cat));
        }
        List<DefaultMutableTreeNode> loose = new ArrayList<DefaultMutableTreeNode>();
        for (LoadedReference ref : Globals.refLibrary.references) {
            // allowsChildren is false, so a reference node is always a leaf and never shows an
            // expand handle.
            DefaultMutableTreeNode refNode = new DefaultMutableTreeNode(ref, false);
            if (ref.category != null) {
                DefaultMutableTreeNode catNode = catNodes.get(ref.category);
                // A reference whose category is not in the library's category list still gets a
                // node; the LinkedHashMap places it after the listed categories.
                if (catNode == null) {
                    catNode = new DefaultMutableTreeNode(ref.category);
                    catNodes.put(ref.category, catNode);
                }
                catNode.add(refNode);
            } else {
                loose.add(refNode);
            }
        }
        for (DefaultMutableTreeNode catNode : catNodes.values()) {
            root.add(catNode);
        }
        for (DefaultMutableTreeNode refNode : loose) {
            root.add(refNode);
        }

        treeRefs = new JTree(root);
        treeRefs.setName("treeRefs");
        // With the root hidden, categories and uncategorised references appear as the top-level
        // rows.
        treeRefs.setRootVisible(false);
        treeRefs.setShowsRootHandles(true);
        treeRefs.setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                Object item = ((DefaultMutableTreeNode) value).getUserObject();
                String text = String.valueOf(item);
                if (item instanceof LoadedReference) {
                    LoadedReference ref = (LoadedReference) item;
                    // A reference named pA with a 2686-letter sequence and 3 ROIs shows as "pA
                    // (2686 bp, 3 ROIs)".
                    text = ref.name + " (" + ref.sequence.length() + " bp, " + ref.rois.size() + " ROIs)";
                }
                super.getTreeCellRendererComponent(tree, text, sel, expanded, leaf, row, hasFocus);
                // Only categories with their bold flag set are drawn in bold; references and other
                // categories use the plain tree font.
                setFont(tree.getFont().deriveFont(item instanceof Category && ((Category) item).bold ? Font.BOLD : Font.PLAIN));
                return this;
            }
        });
        // getRowCount is read on every pass, so rows revealed by an expansion are also visited and
        // expanded.
        for (int row = 0; row < treeRefs.getRowCount(); row++) {
            treeRefs.expandRow(row);
        }
        treeRefs.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click on a category does nothing here, because getSelectedReference
                // returns null for it.
                if (e.getClickCount() == 2 && getSelectedReference() != null) {
                    confirm();
                }
            }
        });

        String path = Globals.refLibrary.getLoadedFilePath();
        JLabel lblLibrary = new JLabel(path.isEmpty() ? "No reference library file is set." : "Library: " + path);
        lblLibrary.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));

        JButton cmdOK = new JButton("OK");
        JButton cmdCancel = new JButton("Cancel");
        cmdOK.addActionListener(e -> confirm());
        cmdCancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(cmdOK);
        buttons.add(cmdCancel);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
        content.add(lblLibrary, BorderLayout.PAGE_START);
        content.add(new JScrollPane(treeRefs), BorderLayout.CENTER);
        add(content, BorderLayout.CENTER);
        add(buttons, BorderLayout.PAGE_END);
        // Enter anywhere in the dialog presses OK and so runs confirm.
        getRootPane().setDefaultButton(cmdOK);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(420, 460);
        setLocationRelativeTo(parent);
    }

    private LoadedReference getSelectedReference() {
        TreePath path = treeRefs.getSelectionPath();
        if (path == null) {
            return null;
        }
        Object item = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        // The selection may be a category node, which gives null just as no selection does.
        return item instanceof LoadedReference ? (LoadedReference) item : null;
    }

    /**
     * Makes the chosen reference the project reference; the ROIs are copies, so the library keeps
     * its own.
     */
    private void confirm() {
        LoadedReference ref = getSelectedReference();
        if (ref == null) {
            // Returns without disposing, so the dialog stays open for another choice.
            JMOptionPane.showConfirmDialog(this, "Please choose a reference.", getTitle(), null, 3);
            return;
        }
        List<ROI> rois = new ArrayList<ROI>();
        for (ROI roi : ref.rois) {
            rois.add(roi.clone());
        }
        // A missing border becomes an empty string, and the 5' and 3' vector nodes receive the
        // same strings as the reference node's borders.
        TreeNodes.nodeRefSeq.leftBorderSeq = ref.refVLB == null ? "" : ref.refVLB;
        TreeNodes.nodeRefSeq.rightBorderSeq = ref.refVRB == null ? "" : ref.refVRB;
        TreeNodes.nodeVector5.setSequence(TreeNodes.nodeRefSeq.leftBorderSeq);
        TreeNodes.nodeVector3.setSequence(TreeNodes.nodeRefSeq.rightBorderSeq);
        // Runs after the borders are set, so the reference is applied with its new borders already
        // in place.
        FrmEditRef.applyReference(ref.name, ref.sequence, rois);
        if (Globals.frmStatus != null) {
            Globals.frmStatus.addLog("Reference " + ref.name + " loaded from the reference library");
        }
        // Closes the dialog only after a reference has been applied; Cancel and the close box
        // dispose it without changing the project.
        dispose();
    }
}
