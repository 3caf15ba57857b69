package MuSIC;

import GraphicTreeClass.GraphicTreeNode;

import UndoRedo.Undoable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.DefaultTreeModel;

/**
 * Converts the sequences of a folder to clone folders by name: sequences whose names agree up to
 * the given separator go into one new clone folder named after that part.
 */
public class FrmSepByName extends JDialog {

    private NodeFolder folder;
    private final JTextField txtSeparator = new JTextField("_", 6);

    public FrmSepByName(Frame parent, boolean modal) {
        super(parent, "Convert Sequences to Clones by Name", modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel center = new JPanel(new FlowLayout(FlowLayout.LEFT));
        center.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        center.add(new JLabel("Group sequences by the part of their name before:"));
        center.add(txtSeparator);
        JPanel buttons = DialogTools.buttons(this, "OK", () -> {
            separate(txtSeparator.getText());
            dispose();
        }, this::dispose);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Sets the folder whose sequences are converted. Returns false, meaning there is nothing to
     * show, when the folder holds no sequences.
     */
    public boolean setFolder(NodeFolder folder) {
        this.folder = folder;
        return folder != null && !GraphicTreeNode.getChildNodes(folder, NodeSeq.class).isEmpty();
    }

    /**
     * Moves the folder's sequences into new clone folders, one per name part, as one undo step.
     * An empty separator, or a name without it, uses the whole name.
     */
    private void separate(String separator) {
        final ArrayList<GraphicTreeNode> sequences = GraphicTreeNode.getChildNodes(folder, NodeSeq.class);
        final LinkedHashMap<String, NodeCloneFolder> groups = new LinkedHashMap<>();
        final NodeCloneFolder[] targets = new NodeCloneFolder[sequences.size()];
        final int[] indexes = new int[sequences.size()];
        for (int x = 0; x < sequences.size(); x++) {
            String name = sequences.get(x).getText();
            int cut = separator.isEmpty() ? -1 : name.indexOf(separator);
            String group = (cut > 0) ? name.substring(0, cut) : name;
            targets[x] = groups.computeIfAbsent(group, (String g) -> new NodeCloneFolder(g));
            indexes[x] = folder.getIndex(sequences.get(x));
        }
        final NodeFolder source = folder;
        final boolean wasChanged = TreeNodes.nodeProject.isChanged();
        Undoable edit = new Undoable() {
            @Override
            public boolean undo() {
                DefaultTreeModel model = (DefaultTreeModel) TreeNodes.tree.getModel();
                // Put back in rising index order, so each sequence returns to its old place.
                for (int x = 0; x < sequences.size(); x++) {
                    model.removeNodeFromParent(sequences.get(x));
                    model.insertNodeInto(sequences.get(x), source, Math.min(indexes[x], source.getChildCount()));
                }
                for (NodeCloneFolder f : groups.values()) {
                    TreeNodes.tree.removeNode(f);
                    TreeNodes.nodeProject.decLastClone();
                }
                TreeNodes.nodeProject.setChanged(wasChanged);
                return true;
            }

            @Override
            public boolean redo() {
                DefaultTreeModel model = (DefaultTreeModel) TreeNodes.tree.getModel();
                for (NodeCloneFolder f : groups.values()) {
                    TreeNodes.nodeProject.incLastClone();
                    TreeNodes.tree.addNode(f, TreeNodes.nodeCloneFolder);
                }
                for (int x = 0; x < sequences.size(); x++) {
                    model.removeNodeFromParent(sequences.get(x));
                    model.insertNodeInto(sequences.get(x), targets[x], targets[x].getChildCount());
                }
                for (NodeCloneFolder f : groups.values()) {
                    TreeNodes.tree.expandNode(f);
                }
                TreeNodes.nodeProject.setChanged(true);
                return true;
            }
        };
        edit.undoName = "Undo convert by name";
        edit.redoName = "Redo convert by name";
        Globals.undoManager.runEdit(edit);
    }
}
