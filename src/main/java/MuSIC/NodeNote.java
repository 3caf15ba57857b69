package MuSIC;

import Encoders.Ascii85;

import GraphicTreeClass.GraphicTreeNode;

import NotePad.NotePadWindow;

import UndoRedo.Undoable;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;

import myTools.MyTools;

/**
 * A note: a leaf holding free text, shown in the text pane and edited in a NotePadWindow on a
 * double click. The project's own note is a system note under the project node, written as
 * "ProjectNote=".
 */
public class NodeNote extends MuSICGraphicTreeNode {

    private String noteText = "";
    private transient NotePadWindow editor;

    @Override
    public ImageIcon getIcon() {
        return super.getIcon() == null ? IconTable.getIcon(isSystemNode ? "PROJECTNOTES" : "NOTES") : super.getIcon();
    }

    @Override
    public ImageIcon getIconClosed() {
        return getIcon();
    }

    @Override
    public ImageIcon getIconOpened() {
        return getIcon();
    }

    public NodeNote() {
        super("Note");
        initNode();
    }

    public NodeNote(String caption) {
        super(caption);
        initNode();
    }

    /**
     * The project's system note: key "_ProjectNote", fixed in place and not removable.
     */
    public static NodeNote newProjectNote() {
        NodeNote note = new NodeNote("Project Notes");
        note.isSystemNode = true;
        note.mMovable = false;
        note.editable = false;
        note.setIconName("PROJECTNOTES");
        note.setTreeKey("_ProjectNote");
        return note;
    }

    @Override
    public void initNode() {
        mMovable = true;
        forcedLeaf = true;
        setPrefix("Note_");
        setIconName("NOTES");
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

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String text) {
        noteText = (text == null) ? "" : text;
    }

    @Override
    public String getDisplayData() {
        return noteText;
    }

    @Override
    public void DblClick() {
        editNote();
    }

    /**
     * Opens the note in a note window, or brings the open one to the front. When the window hands
     * back changed text, the text is applied as one undo step and the project is marked changed. A
     * note that has left the project meanwhile (another project was opened) just keeps the text.
     */
    public void editNote() {
        if (editor != null) {
            editor.toFront();
            return;
        }
        final String oldText = noteText;
        editor = new NotePadWindow((isSystemNode ? "" : "Note - ") + getText(), noteText, (String text) -> {
            Globals.noteEditors.remove(editor);
            editor = null;
            // Unchanged, or replaced in the meantime (a project was read into this note).
            if (text.equals(oldText) || !noteText.equals(oldText)) {
                return;
            }
            if (getRoot() != TreeNodes.nodeProject) {
                setNoteText(text);
                return;
            }
            final boolean wasChanged = TreeNodes.nodeProject.isChanged();
            Undoable edit = new Undoable() {
                @Override
                public boolean undo() {
                    setNoteText(oldText);
                    refreshDisplay();
                    TreeNodes.nodeProject.setChanged(wasChanged);
                    return true;
                }

                @Override
                public boolean redo() {
                    setNoteText(text);
                    refreshDisplay();
                    TreeNodes.nodeProject.setChanged(true);
                    return true;
                }
            };
            edit.undoName = "Undo edit note";
            edit.redoName = "Redo edit note";
            Globals.undoManager.runEdit(edit);
        });
        Globals.noteEditors.add(editor);
        editor.setVisible(true);
    }

    /**
     * Shows the note's text again when it is the node on display.
     */
    private void refreshDisplay() {
        if (TreeNodes.tree != null && TreeNodes.tree.getLastSelectedPathComponent() == this) {
            displayContents(Globals.txtSeqDoc);
        }
    }

    /**
     * The project note writes "ProjectNote=" with Ascii85 of its text. Any other note writes
     * "NoteX=" with Ascii85 of the tab-separated caption, key, parent key, icon name, Ascii85 of the
     * note text (so its tabs and line breaks survive), text colour, back colour ("0" for none) and
     * bold flag.
     */
    @Override
    public void write(BufferedWriter writer) {
        try {
            if (isSystemNode) {
                writer.write("\r\nProjectNote=" + Ascii85.encode(noteText));
            } else {
                writer.write("\r\nNoteX=" + Ascii85.encode(getText() + "\t"
                        + getTreeKey() + "\t"
                        + getParentKey() + "\t"
                        + getIconName() + "\t"
                        + Ascii85.encode(noteText) + "\t"
                        + MyTools.colorToIntString(textForeColor) + "\t"
                        + MyTools.colorToIntString(getTextBackColor()) + "\t"
                        + Globals.booleanToInt(textBold)));
            }
        } catch (IOException ex) {
            Globals.frmStatus.addLog("Error writing " + getText() + ": " + ex.getLocalizedMessage(), Color.red);
        }
    }

    /**
     * Reads a "NoteX=" record (see write) into a new note under its parent. Returns null when the
     * record has fewer than five fields.
     */
    public static NodeNote decodeToXNode(String EncodedString) {
        String[] entries = Ascii85.decode(EncodedString).split("\t");
        if (entries.length < 5) {
            return null;
        }
        NodeNote note = new NodeNote();
        decodeCommon(note, entries, 5);
        note.setNoteText(Ascii85.decode(entries[4]));
        attach(note);
        return note;
    }

    /**
     * Reads a "Note=" record: Ascii85 of caption, key, parent key, icon name, text colour, back
     * colour, bold flag and then the note text as plain text, which may hold tabs since it comes
     * last. Returns null when the record has fewer than four fields.
     */
    public static NodeNote decodeToNode(String EncodedString) {
        String[] entries = Ascii85.decode(EncodedString).split("\t", 8);
        if (entries.length < 4) {
            return null;
        }
        NodeNote note = new NodeNote();
        decodeCommon(note, entries, 4);
        if (entries.length > 7) {
            note.setNoteText(entries[7]);
        }
        attach(note);
        return note;
    }

    /**
     * Reads a "ProjectNote=" record (Ascii85 of the text) into the project's system note.
     */
    public static void decodeToProjectNote(String EncodedString) {
        getProjectNote().setNoteText(Ascii85.decode(EncodedString));
    }

    /**
     * The system note among the project node's children. When there is none, one is made and
     * added under the project node.
     */
    static NodeNote getProjectNote() {
        for (GraphicTreeNode node : GraphicTreeNode.getChildNodes(TreeNodes.nodeProject, NodeNote.class)) {
            if (((NodeNote) node).isSystemNode) {
                return (NodeNote) node;
            }
        }
        NodeNote note = newProjectNote();
        TreeNodes.nodeProject.add(note);
        return note;
    }

    /**
     * Sets caption, key, parent key and icon from fields 0-3, and text colour, back colour and bold
     * from the three fields starting at colorIndex, where present. A colour of "0" means none.
     */
    static void decodeCommon(MuSICGraphicTreeNode node, String[] entries, int colorIndex) {
        node.setText(entries[0]);
        node.setTreeKey(entries[1]);
        node.parentKey = Globals.parentID(entries[2], true);
        String defIcon = (node instanceof NodePlate) ? "PLATE" : "NOTES";
        node.setIcon(entries[3].isEmpty() ? defIcon : entries[3], defIcon);
        if (entries.length > colorIndex) {
            node.setTextForeColor(MyTools.intToColor(entries[colorIndex]));
        }
        if (entries.length > colorIndex + 1) {
            node.setTextBackColor(MyTools.intToColor(entries[colorIndex + 1]));
        }
        if (entries.length > colorIndex + 2) {
            node.textBold = MyTools.stringToBoolean(entries[colorIndex + 2]);
        }
    }

    /**
     * Adds a decoded node under the node registered as its parent key. An unknown parent, or one
     * that takes no children, gives the clone root, so the node is not lost.
     */
    static void attach(MuSICGraphicTreeNode node) {
        GraphicTreeNode parent = TreeNodes.nodeKeys.get(node.parentKey);
        if (parent == null || !parent.getAllowsChildren()) {
            System.err.println("Could not find folder key: " + node.parentKey);
            parent = TreeNodes.nodeCloneFolder;
        }
        parent.add(node);
    }
}
