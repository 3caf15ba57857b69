package GraphicTreeClass;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A JTree of GraphicTreeNodes over a DefaultTreeModel. Each node is drawn with its own icon,
 * colours and style. Subclasses react to the user through the node callbacks (clicks, selection,
 * expansion, rename, drops), which do nothing here. Selected movable nodes can be dragged onto
 * other nodes, and files can be dropped on nodes.
 */
public class GraphicTree extends JTree {

    /**
     * Draws each node from its own fields. Also given to the cell editor.
     */
    protected DefaultTreeCellRenderer renderer = new NodeRenderer();

    /**
     * True while notifyNodeChanged puts the selection back, so that no selection callbacks fire.
     */
    private boolean restoring = false;

    /**
     * No callback fires while the tree is built.
     */
    public GraphicTree(GraphicTreeNode root) {
        super(new DefaultTreeModel(root));
        setCellRenderer(renderer);
        setDragEnabled(true);
        setTransferHandler(new NodeTransferHandler());
        // Ctrl+C and Ctrl+V pass on to the window's menus instead of the transfer handler.
        getInputMap().put(KeyStroke.getKeyStroke("ctrl C"), "none");
        getInputMap().put(KeyStroke.getKeyStroke("ctrl V"), "none");
        addTreeSelectionListener(e -> {
            if (!restoring) nodeSelected(getLeadNode());
        });
        addTreeExpansionListener(new TreeExpansionListener() {
            @Override
            public void treeExpanded(TreeExpansionEvent e) {
                GraphicTreeNode node = (GraphicTreeNode) e.getPath().getLastPathComponent();
                node.expanded = true;
                nodeExpanded(node);
            }

            @Override
            public void treeCollapsed(TreeExpansionEvent e) {
                GraphicTreeNode node = (GraphicTreeNode) e.getPath().getLastPathComponent();
                node.expanded = false;
                nodeCollapsed(node);
            }
        });
        addMouseListener(new MouseAdapter() {
            /**
             * A right click selects the node first, unless it is already part of the selection.
             * x and y are in tree coordinates; node is null on empty space.
             */
            @Override
            public void mousePressed(MouseEvent e) {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                GraphicTreeNode node = (path == null) ? null : (GraphicTreeNode) path.getLastPathComponent();
                if (SwingUtilities.isRightMouseButton(e)) {
                    if (path != null && !isPathSelected(path)) setSelectionPath(path);
                    nodeRightClicked(node, e.getX(), e.getY());
                } else if (SwingUtilities.isLeftMouseButton(e) && node != null) {
                    nodeLeftClicked(node, e.getX(), e.getY());
                    if (e.getClickCount() == 2) nodeDoubleClicked(node);
                }
            }
        });
    }

    //<editor-fold defaultstate="collapsed" desc="Callbacks">
    public void nodeSelected(GraphicTreeNode node) {
    }

    public void nodeLeftClicked(GraphicTreeNode node, int x, int y) {
    }

    public void nodeRightClicked(GraphicTreeNode node, int x, int y) {
    }

    public void nodeDoubleClicked(GraphicTreeNode node) {
    }

    public void nodeExpanded(GraphicTreeNode node) {
    }

    public void nodeCollapsed(GraphicTreeNode node) {
    }

    public void nodeChanged(GraphicTreeNode node) {
    }

    public void nodeRenamed(GraphicTreeNode node) {
    }

    public void nodeFilesDrop(GraphicTreeNode destNode, List<File> fileList) {
    }

    public void nodeNodesDrop(GraphicTreeNode destNode, GraphicTreeNode[] droppedNodes) {
    }
    //</editor-fold>

    /**
     * The root node, or null when the tree has no model.
     */
    public GraphicTreeNode getRoot() {
        return (getModel() == null) ? null : (GraphicTreeNode) getModel().getRoot();
    }

    /**
     * Shows root and its subtree, opening the nodes whose expanded flag is set.
     */
    public void setRoot(GraphicTreeNode root) {
        if (root != getRoot()) clearSelection();
        if (getModel() instanceof DefaultTreeModel) ((DefaultTreeModel) getModel()).setRoot(root);
        else setModel(new DefaultTreeModel(root));
        if (root != null) restoreExpansion(root);
    }

    public void addNode(GraphicTreeNode node, GraphicTreeNode parent) {
        addNode(node, parent, parent.getChildCount());
    }

    public void addNode(GraphicTreeNode node, GraphicTreeNode parent, int index) {
        ((DefaultTreeModel) getModel()).insertNodeInto(node, parent, index);
    }

    public void removeNode(GraphicTreeNode node) {
        if (node.getParent() != null) ((DefaultTreeModel) getModel()).removeNodeFromParent(node);
    }

    public void expandNode(GraphicTreeNode node) {
        expandPath(new TreePath(node.getPath()));
    }

    public void collapseNode(GraphicTreeNode node) {
        collapsePath(new TreePath(node.getPath()));
    }

    /**
     * Opens the node's ancestors and scrolls it into view.
     */
    public void expandNodeParent(GraphicTreeNode node) {
        scrollPathToVisible(new TreePath(node.getPath()));
    }

    /**
     * Shows the node's current subtree, including children added or removed without model events.
     * The subtree's expansion is restored from the nodes' expanded flags, and the selection is kept
     * without firing selection callbacks. Nodes outside the shown tree are ignored.
     */
    public void notifyNodeChanged(GraphicTreeNode node) {
        if (!(getModel() instanceof DefaultTreeModel) || node == null || node.getRoot() != getRoot()) return;
        GraphicTreeNode lead = getLeadNode();
        TreePath[] selection = getSelectionPaths();
        restoring = true;
        try {
            ((DefaultTreeModel) getModel()).nodeStructureChanged(node);
            restoreExpansion(node);
            if (selection != null) {
                ArrayList<TreePath> kept = new ArrayList<>();
                for (TreePath path : selection) {
                    GraphicTreeNode selNode = (GraphicTreeNode) path.getLastPathComponent();
                    if (selNode.getRoot() == getRoot()) kept.add(new TreePath(selNode.getPath()));
                }
                TreePath[] paths = kept.toArray(new TreePath[0]);
                if (!Arrays.equals(paths, getSelectionPaths())) setSelectionPaths(paths);
            }
        } finally {
            restoring = false;
        }
        if (getLeadNode() != lead) nodeSelected(getLeadNode());
    }

    /**
     * Expands node when its flag says so and its parent is open, then does the same for the
     * children of every open node.
     */
    private void restoreExpansion(GraphicTreeNode node) {
        TreePath path = new TreePath(node.getPath());
        if (node.expanded && !node.isLeaf() && (path.getParentPath() == null || isExpanded(path.getParentPath()))) {
            expandPath(path);
        }
        if (!isExpanded(path)) return;
        for (int x = 0; x < node.getChildCount(); x++) {
            restoreExpansion((GraphicTreeNode) node.getChildAt(x));
        }
    }

    /**
     * Selects the node and scrolls it into view; null clears the selection.
     */
    public void setSelectedNode(GraphicTreeNode node) {
        if (node == null) {
            clearSelection();
            return;
        }
        TreePath path = new TreePath(node.getPath());
        setSelectionPath(path);
        scrollPathToVisible(path);
    }

    /**
     * The lead selected node, or another selected one, or null when nothing is selected.
     */
    private GraphicTreeNode getLeadNode() {
        TreePath path = getLeadSelectionPath();
        if (path == null || !isPathSelected(path)) path = getSelectionPath();
        return (path == null) ? null : (GraphicTreeNode) path.getLastPathComponent();
    }

    public void expandAll() {
        for (int row = 0; row < getRowCount(); row++) expandRow(row);
    }

    /**
     * Sets the selection mode, a TreeSelectionModel constant.
     */
    public void setSelectionModel(int mode) {
        getSelectionModel().setSelectionMode(mode);
    }

    /**
     * Starts renaming the selected node in place. Only that node stays selected.
     */
    public void editSelectedNodeName() {
        TreePath path = getSelectionPath();
        if (path == null) return;
        setSelectionPath(path);
        scrollPathToVisible(path);
        startEditingAtPath(path);
    }

    /**
     * Nodes whose editable flag is off cannot be renamed.
     */
    @Override
    public boolean isPathEditable(TreePath path) {
        return super.isPathEditable(path) && ((GraphicTreeNode) path.getLastPathComponent()).editable;
    }

    /**
     * Draws the node's icon, caption colours, bold and italics. A null colour or icon keeps the
     * look and feel's own. The text colour is not applied to selected rows.
     */
    private static class NodeRenderer extends DefaultTreeCellRenderer {

        private Color nodeBack;

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            nodeBack = null;
            if (value instanceof GraphicTreeNode) {
                GraphicTreeNode node = (GraphicTreeNode) value;
                Icon icon = node.shownIcon(expanded, leaf);
                if (icon != null) setIcon(icon);
                if (!sel && node.getTextForeColor() != null) setForeground(node.getTextForeColor());
                nodeBack = node.getTextBackColor();
                Font font = tree.getFont();
                if (font != null) setFont(font.deriveFont((node.textBold ? Font.BOLD : 0) | (node.textItalics ? Font.ITALIC : 0)));
            }
            return this;
        }

        @Override
        public Color getBackgroundNonSelectionColor() {
            return (nodeBack != null) ? nodeBack : super.getBackgroundNonSelectionColor();
        }
    }

    /**
     * Drags the selected movable nodes and drops them, or files, on a node that accepts the drop.
     * The nodes are handed to nodeNodesDrop, which moves them; nothing is removed here.
     */
    private class NodeTransferHandler extends TransferHandler {

        /**
         * Only offered within this program; the nodes themselves are kept in dragged.
         */
        private final DataFlavor nodesFlavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + GraphicTree.class.getName(), "Tree nodes");
        private GraphicTreeNode[] dragged;

        @Override
        public int getSourceActions(JComponent c) {
            return MOVE;
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            ArrayList<GraphicTreeNode> nodes = new ArrayList<>();
            TreePath[] paths = getSelectionPaths();
            if (paths != null) {
                for (TreePath path : paths) {
                    GraphicTreeNode node = (GraphicTreeNode) path.getLastPathComponent();
                    if (node.mMovable) nodes.add(node);
                }
            }
            if (nodes.isEmpty()) return null;
            dragged = nodes.toArray(new GraphicTreeNode[0]);
            return new Transferable() {
                @Override
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[]{nodesFlavor};
                }

                @Override
                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return nodesFlavor.equals(flavor);
                }

                @Override
                public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                    if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
                    return GraphicTree.this;
                }
            };
        }

        @Override
        protected void exportDone(JComponent source, Transferable data, int action) {
            dragged = null;
        }

        /**
         * Only drops on a node that accepts them. Dragged nodes cannot land on themselves or
         * inside their own subtree.
         */
        @Override
        public boolean canImport(TransferSupport support) {
            GraphicTreeNode dest = getDropNode(support);
            if (dest == null || !dest.acceptsDrop(support)) return false;
            if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) return true;
            if (!support.isDataFlavorSupported(nodesFlavor) || dragged == null) return false;
            for (GraphicTreeNode node : dragged) {
                if (node.isNodeDescendant(dest)) return false;
            }
            return true;
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean importData(TransferSupport support) {
            if (!canImport(support)) return false;
            GraphicTreeNode dest = getDropNode(support);
            if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                try {
                    nodeFilesDrop(dest, (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor));
                    return true;
                } catch (UnsupportedFlavorException | IOException ex) {
                    return false;
                }
            }
            GraphicTreeNode[] nodes = dragged;
            dragged = null;
            nodeNodesDrop(dest, nodes);
            return true;
        }

        private GraphicTreeNode getDropNode(TransferSupport support) {
            if (!support.isDrop()) return null;
            TreePath path = ((JTree.DropLocation) support.getDropLocation()).getPath();
            return (path == null) ? null : (GraphicTreeNode) path.getLastPathComponent();
        }
    }
}
