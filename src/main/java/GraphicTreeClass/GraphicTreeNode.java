package GraphicTreeClass;

import java.awt.Color;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A tree node that carries its own caption, icons, caption colours and style, a tree key and the
 * flags that GraphicTree reads for drawing, editing and drag-and-drop.
 */
public class GraphicTreeNode extends DefaultMutableTreeNode {

    /**
     * Stamp of this run, so generated keys do not collide with keys saved by earlier runs.
     */
    private static final String KEY_STAMP = Long.toString(System.currentTimeMillis(), 36);
    private static int keyCount = 0;

    /**
     * Kept up to date by GraphicTree from the expansion events, and used to restore the expansion
     * when a subtree is reloaded.
     */
    public boolean expanded = false;
    public boolean textBold = false;
    public boolean textItalics = false;
    /**
     * null means the look and feel's colour.
     */
    public Color textForeColor = null;
    protected Color textBackColor = null;
    /**
     * False refuses in-place renaming.
     */
    public boolean editable = true;
    /**
     * The key of the parent, as read from a file before the node is placed in the tree.
     */
    public String parentKey = "";

    /**
     * Only movable nodes can be dragged, and only nodes that accept drops take them.
     */
    protected boolean mMovable = false;
    protected boolean mAcceptDrop = true;
    /**
     * A forced leaf is drawn as a leaf. Other nodes are drawn as folders whenever they allow
     * children, even when empty.
     */
    protected boolean forcedLeaf = false;

    protected ImageIcon iconDefault;
    protected ImageIcon iconOpened;
    protected ImageIcon iconClosed;
    protected String imagePath = "";
    protected String decodedData;
    protected String encodedData;
    /**
     * null until the key is first set or read; reading it then generates prefix + getDefaultKey().
     */
    protected String treeKey;

    private String text = "";
    private String iconName = "";
    private String prefix = "";
    private boolean changed = false;

    public GraphicTreeNode() {
        super();
    }

    public GraphicTreeNode(String caption) {
        setText(caption);
    }

    public GraphicTreeNode(String caption, ImageIcon DefaultIcon) {
        this(caption, DefaultIcon, null, null);
    }

    public GraphicTreeNode(String caption, ImageIcon DefaultIcon, ImageIcon IconOpened) {
        this(caption, DefaultIcon, IconOpened, null);
    }

    public GraphicTreeNode(String caption, ImageIcon DefaultIcon, ImageIcon IconOpened, ImageIcon IconClosed) {
        setText(caption);
        iconDefault = DefaultIcon;
        iconOpened = IconOpened;
        iconClosed = IconClosed;
    }

    public GraphicTreeNode(String caption, Image DefaultIcon) {
        this(caption, DefaultIcon, null, null);
    }

    public GraphicTreeNode(String caption, Image DefaultIcon, Image IconOpened) {
        this(caption, DefaultIcon, IconOpened, null);
    }

    public GraphicTreeNode(String caption, Image DefaultIcon, Image IconOpened, Image IconClosed) {
        this(caption, toIcon(DefaultIcon), toIcon(IconOpened), toIcon(IconClosed));
    }

    private static ImageIcon toIcon(Image image) {
        return image == null ? null : new ImageIcon(image);
    }

    /**
     * Subclasses set their flags, prefix and icons here. The base does nothing.
     */
    public void initNode() {
    }

    //<editor-fold defaultstate="collapsed" desc="Caption">
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = (text == null) ? "" : text;
    }

    public String getName() {
        return getText();
    }

    public void setName(String name) {
        setText(name);
    }

    /**
     * The tree shows and edits this text.
     */
    @Override
    public String toString() {
        return getText();
    }

    /**
     * A String becomes the caption, so a rename through the tree model reaches setText. The node
     * itself (what GraphicTreeCellEditor hands back) changes nothing.
     */
    @Override
    public void setUserObject(Object userObject) {
        if (userObject instanceof String) setText((String) userObject);
        else if (userObject != this) super.setUserObject(userObject);
    }

    public Color getTextForeColor() {
        return textForeColor;
    }

    public void setTextForeColor(Color color) {
        textForeColor = color;
    }

    public Color getTextBackColor() {
        return textBackColor;
    }

    public void setTextBackColor(Color color) {
        textBackColor = color;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Icons">
    /**
     * Returns null when no icon is set.
     */
    public ImageIcon getIcon() {
        return iconDefault;
    }

    /**
     * Returns null when no opened icon is set.
     */
    public ImageIcon getIconOpened() {
        return iconOpened;
    }

    /**
     * Returns null when no closed icon is set.
     */
    public ImageIcon getIconClosed() {
        return iconClosed;
    }

    public ImageIcon getIconDefault() {
        return iconDefault;
    }

    /**
     * Sets the default icon. The icon name is left as it is.
     */
    public void setIcon(ImageIcon icon) {
        iconDefault = icon;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = (iconName == null) ? "" : iconName;
    }

    /**
     * The icon drawn for the node: the opened or closed icon for a folder, the default icon for a
     * leaf or when the folder icon is not set. null leaves the look and feel's icon.
     */
    ImageIcon shownIcon(boolean isExpanded, boolean leaf) {
        ImageIcon icon = leaf ? null : (isExpanded ? getIconOpened() : getIconClosed());
        return icon != null ? icon : getIcon();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Keys">
    public String getTreeKey() {
        if (treeKey == null) setTreeKey(prefix + getDefaultKey());
        return treeKey;
    }

    public void setTreeKey(String key) {
        treeKey = key;
    }

    /**
     * The prefix of generated keys, for example "Seq_".
     */
    public void setPrefix(String prefix) {
        this.prefix = (prefix == null) ? "" : prefix;
    }

    /**
     * A string unique to this node. Fixed nodes return a constant instead.
     */
    protected String getDefaultKey() {
        return KEY_STAMP + "_" + (++keyCount);
    }

    /**
     * The key of the tree parent, or parentKey while the node has no parent.
     */
    public String getParentKey() {
        return (parent instanceof GraphicTreeNode) ? ((GraphicTreeNode) parent).getTreeKey() : parentKey;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Flags">
    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean acceptsDrop(TransferHandler.TransferSupport info) {
        return mAcceptDrop;
    }

    public void setAcceptsDrop(boolean AcceptDrop) {
        mAcceptDrop = AcceptDrop;
    }

    @Override
    public boolean isLeaf() {
        return forcedLeaf || !getAllowsChildren();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Children">
    /**
     * Adds child last, or first when atFront is true.
     */
    public void add(GraphicTreeNode child, boolean atFront) {
        if (atFront) insert(child, 0);
        else add(child);
    }

    /**
     * The index of child among the children, or -1.
     */
    public int indexOf(TreeNode child) {
        return (child == null) ? -1 : getIndex(child);
    }

    /**
     * Reorders the children. No model event is fired, so the caller refreshes the tree.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sortChildNodes(Comparator c) {
        if (children != null) children.sort(c);
    }

    /**
     * The direct children of parent that are instances of type, in order.
     */
    public static ArrayList<GraphicTreeNode> getChildNodes(GraphicTreeNode parent, Class<?> type) {
        ArrayList<GraphicTreeNode> nodes = new ArrayList<>();
        for (int x = 0; x < parent.getChildCount(); x++) {
            if (type.isInstance(parent.getChildAt(x))) nodes.add((GraphicTreeNode) parent.getChildAt(x));
        }
        return nodes;
    }

    public int getChildNodeCount(Class<?> type) {
        return getChildNodes(this, type).size();
    }

    /**
     * Every node of the given type at any depth below this one, in depth-first order.
     */
    public ArrayList<GraphicTreeNode> getDescendentNodes(Class<?> type) {
        ArrayList<GraphicTreeNode> nodes = new ArrayList<>();
        Enumeration<TreeNode> all = preorderEnumeration();
        all.nextElement();
        while (all.hasMoreElements()) {
            TreeNode node = all.nextElement();
            if (type.isInstance(node)) nodes.add((GraphicTreeNode) node);
        }
        return nodes;
    }

    /**
     * The number of nodes at any depth below this one.
     */
    public int getDecendentCount() {
        return getDescendentNodes(GraphicTreeNode.class).size();
    }
    //</editor-fold>

    /**
     * A detached copy without children. The copy gets its own key when first asked for one.
     */
    @Override
    public Object clone() {
        GraphicTreeNode copy = (GraphicTreeNode) super.clone();
        copy.treeKey = null;
        copy.expanded = false;
        return copy;
    }
}
