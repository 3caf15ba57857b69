package MuSIC;

import Data.LoadedIcon;

import GraphicTreeClass.GraphicTreeNode;

import java.awt.Image;
import java.io.BufferedWriter;

import javax.swing.ImageIcon;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.tree.TreeNode;

/**
 * Base class of every MuSIC tree node. It adds what MuSIC needs on top of the generic tree node:
 * showing and double-clicking a node, writing it to a project file, registering its key in
 * TreeNodes.nodeKeys, links between two nodes (a sequence and its embedded source file), and icons
 * from the IconTable.
 */
public class MuSICGraphicTreeNode extends GraphicTreeNode {

    /**
     * Text attributes used when the node writes its display text.
     */
    public SimpleAttributeSet attrs = new SimpleAttributeSet();
    /**
     * Fixed nodes of the project that cannot be removed.
     */
    public boolean isSystemNode = false;
    /**
     * The partner of a two-way link, or null when the node is not linked.
     */
    public MuSICGraphicTreeNode linkedNode = null;
    private LoadedIcon loadedIcon;
    /**
     * Nodes written so far in the current save, for the progress bar.
     */
    private static int writeProgress = 0;

    //<editor-fold defaultstate="collapsed" desc="Constructors">
    public MuSICGraphicTreeNode() {
        super();
    }

    public MuSICGraphicTreeNode(String caption) {
        super(caption);
    }

    /**
     * The icon is looked up by its IconTable key, which also becomes the icon name. An unknown key
     * sets no icon.
     */
    public MuSICGraphicTreeNode(String caption, String DefaultIcon) {
        super(caption, lookupIcon(DefaultIcon));
        setIconName(DefaultIcon);
    }

    public MuSICGraphicTreeNode(String caption, String DefaultIcon, String IconOpened) {
        super(caption, lookupIcon(DefaultIcon), lookupIcon(IconOpened));
        setIconName(DefaultIcon);
    }

    public MuSICGraphicTreeNode(String caption, String DefaultIcon, String IconOpened, String IconClosed) {
        super(caption, lookupIcon(DefaultIcon), lookupIcon(IconOpened), lookupIcon(IconClosed));
        setIconName(DefaultIcon);
    }

    public MuSICGraphicTreeNode(String caption, ImageIcon DefaultIcon) {
        super(caption, DefaultIcon);
    }

    public MuSICGraphicTreeNode(String caption, ImageIcon DefaultIcon, ImageIcon IconOpened) {
        super(caption, DefaultIcon, IconOpened);
    }

    public MuSICGraphicTreeNode(String caption, ImageIcon DefaultIcon, ImageIcon IconOpened, ImageIcon IconClosed) {
        super(caption, DefaultIcon, IconOpened, IconClosed);
    }

    public MuSICGraphicTreeNode(String caption, Image DefaultIcon) {
        super(caption, DefaultIcon);
    }

    public MuSICGraphicTreeNode(String caption, Image DefaultIcon, Image IconOpened) {
        super(caption, DefaultIcon, IconOpened);
    }

    public MuSICGraphicTreeNode(String caption, Image DefaultIcon, Image IconOpened, Image IconClosed) {
        super(caption, DefaultIcon, IconOpened, IconClosed);
    }
    //</editor-fold>

    /**
     * Hook for subclasses that set up state of their own before initNode; nothing here.
     */
    public void initCustom() {
    }

    //<editor-fold defaultstate="collapsed" desc="Keys">
    /**
     * Also registers the node under its new key in TreeNodes.nodeKeys, dropping its old key when
     * that still pointed at this node.
     */
    @Override
    public void setTreeKey(String key) {
        if (treeKey != null && TreeNodes.nodeKeys.get(treeKey) == this) {
            TreeNodes.nodeKeys.remove(treeKey);
        }
        super.setTreeKey(key);
        if (key != null) {
            TreeNodes.nodeKeys.put(key, this);
        }
    }

    /**
     * A key part unique to this node (the prefix goes before it); fixed nodes override it with
     * constant keys. Redeclared here so that MuSIC classes such as Merger can call it.
     */
    @Override
    protected String getDefaultKey() {
        return super.getDefaultKey();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Display">
    /**
     * Called on a double click; nodes without an editor of their own do nothing.
     */
    public void DblClick() {
    }

    /**
     * The text shown for the node in the text pane.
     */
    public String getDisplayData() {
        return getText();
    }

    /**
     * Replaces the document's text with getDisplayData() and shows the text pane.
     */
    public void displayContents(StyledDocument targetDoc) {
        if (targetDoc == null) {
            return;
        }
        String text = getDisplayData();
        try {
            targetDoc.remove(0, targetDoc.getLength());
            targetDoc.insertString(0, text == null ? "" : text, attrs);
        } catch (BadLocationException ex) {
        }
        if (Globals.mainForm != null) {
            Globals.mainForm.setViewer(0);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Writing">
    /**
     * Writes the node's project records; a node without records of its own writes its children.
     * Records start with "\r\n" and do not end with one.
     */
    public void write(BufferedWriter writer) {
        writeChildren(writer);
    }

    /**
     * Writes each child in order. Each child written, except the fixed nodes and the reference's
     * ROIs, advances the status bar by one; the count starts again when the root writes its
     * children.
     */
    public void writeChildren(BufferedWriter writer) {
        if (getParent() == null) {
            writeProgress = 0;
        }
        for (int x = 0; x < getChildCount(); x++) {
            TreeNode child = getChildAt(x);
            if (child instanceof MuSICGraphicTreeNode) {
                MuSICGraphicTreeNode node = (MuSICGraphicTreeNode) child;
                node.write(writer);
                if (!node.isSystemNode && !node.isNodeAncestor(TreeNodes.nodeRefFolder) && Globals.formStatusBar != null) {
                    Globals.formStatusBar.setValue(++writeProgress);
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Links">
    /**
     * Links the two nodes both ways. Either may be null, which does nothing.
     */
    public static void linkNodes(MuSICGraphicTreeNode node1, MuSICGraphicTreeNode node2) {
        if (node1 == null || node2 == null) {
            return;
        }
        node1.linkedNode = node2;
        node2.linkedNode = node1;
    }

    /**
     * Links the node with the node registered under the key; an unknown key does nothing (the
     * other node links back when it is read later).
     */
    public static void linkNodes(MuSICGraphicTreeNode node, String key) {
        if (key == null) {
            return;
        }
        GraphicTreeNode other = TreeNodes.nodeKeys.get(key);
        if (other instanceof MuSICGraphicTreeNode) {
            linkNodes(node, (MuSICGraphicTreeNode) other);
        }
    }

    /**
     * Drops the partner's link back to the node. The node keeps its own linkedNode, so a caller
     * removing both nodes can still reach the partner; linkNodes restores the link.
     */
    public static void unlinkNodes(MuSICGraphicTreeNode node) {
        if (node != null && node.linkedNode != null && node.linkedNode.linkedNode == node) {
            node.linkedNode.linkedNode = null;
        }
    }

    public boolean isLinked() {
        return linkedNode != null;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Icons">
    /**
     * The IconTable icon for the key, or null when the key is null or unknown.
     */
    private static ImageIcon lookupIcon(String key) {
        LoadedIcon icon = lookupLoadedIcon(key);
        return (icon == null) ? null : icon.icon;
    }

    private static LoadedIcon lookupLoadedIcon(String key) {
        if (key == null || !IconTable.hasIconKey(key.toUpperCase())) {
            return null;
        }
        return IconTable.getLoadedIcon(key);
    }

    /**
     * Sets the icon, used for the opened and closed states too, and takes its lookup name as the
     * icon name. Null clears only the loaded icon.
     */
    public void setIcon(LoadedIcon icon) {
        loadedIcon = icon;
        if (icon != null) {
            setIcon(icon.icon);
            iconOpened = icon.icon;
            iconClosed = icon.icon;
            setIconName(icon.lookupname);
        }
    }

    /**
     * Sets the IconTable icon with this key; see setIcon(String, String).
     */
    public void setIcon(String key) {
        setIcon(key, null);
    }

    /**
     * Sets the IconTable icon with this key, or the one with defKey when the key is unknown. When
     * neither is known only the icon name is set.
     */
    public void setIcon(String key, String defKey) {
        LoadedIcon icon = lookupLoadedIcon(key);
        if (icon == null) {
            icon = lookupLoadedIcon(defKey);
        }
        if (icon != null) {
            setIcon(icon);
        } else {
            setIconName(key);
        }
    }

    /**
     * The icon last set from the IconTable, or the table's icon for the icon name; null when
     * there is neither.
     */
    public LoadedIcon getLoadedIcon() {
        if (loadedIcon == null) {
            return lookupLoadedIcon(getIconName());
        }
        return loadedIcon;
    }
    //</editor-fold>
}
