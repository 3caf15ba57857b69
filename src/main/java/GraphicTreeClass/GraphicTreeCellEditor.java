package GraphicTreeClass;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * In-place editor for node captions. Each committed edit is passed once to applyEdit, which
 * subclasses override (for example to record an undo step). The editor shows the node's own icon.
 */
public class GraphicTreeCellEditor extends DefaultTreeCellEditor {

    /**
     * The node being edited, or null.
     */
    private GraphicTreeNode editedNode;

    public GraphicTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
        this(tree, renderer, null);
    }

    public GraphicTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer, TreeCellEditor editor) {
        super(tree, renderer, editor);
        addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent e) {
                if (editedNode != null) applyEdit(editedNode, String.valueOf(realEditor.getCellEditorValue()));
            }

            @Override
            public void editingCanceled(ChangeEvent e) {
            }
        });
    }

    /**
     * Renames the node through the tree model and tells the tree. An unchanged caption does
     * nothing.
     */
    public void applyEdit(GraphicTreeNode node, String newVal) {
        if (newVal.equals(node.getText())) return;
        tree.getModel().valueForPathChanged(new TreePath(node.getPath()), newVal);
        if (tree instanceof GraphicTree) ((GraphicTree) tree).nodeRenamed(node);
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        editedNode = (value instanceof GraphicTreeNode) ? (GraphicTreeNode) value : null;
        Component c = super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
        // lastPath names the edited node even when several nodes are selected.
        if (editedNode != null) lastPath = new TreePath(editedNode.getPath());
        return c;
    }

    /**
     * The edited node itself, so the value the tree passes back to the model after editing leaves
     * the caption alone: applyEdit alone applies the new text.
     */
    @Override
    public Object getCellEditorValue() {
        return (editedNode != null) ? editedNode : super.getCellEditorValue();
    }

    @Override
    protected void determineOffset(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        super.determineOffset(tree, value, isSelected, expanded, leaf, row);
        Icon icon = (value instanceof GraphicTreeNode) ? ((GraphicTreeNode) value).shownIcon(expanded, leaf) : null;
        if (icon != null) {
            editingIcon = icon;
            offset = renderer.getIconTextGap() + icon.getIconWidth();
        }
    }
}
