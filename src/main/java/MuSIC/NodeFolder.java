package MuSIC;

import Encoders.Ascii85;

import NotePad.NotePadWindow;

import UndoRedo.Undoable;

import java.awt.Color;
import java.awt.Image;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Comparator;

import javax.swing.ImageIcon;

import myTools.MyTools;

/**
 * Folder node: a clone folder (keys start with "Clone_") with a folder note, or one of the fixed
 * reference and ROI folders.
 */
public class NodeFolder extends MuSICGraphicTreeNode {

    /**
     * Orders sequences from longest to shortest. Nodes that are not sequences sort after them and
     * keep their order among themselves.
     */
    public static Comparator cLongToShort = (Object o1, Object o2) -> compareLength(o1, o2, true);
    /**
     * Orders sequences from shortest to longest. Nodes that are not sequences sort after them and
     * keep their order among themselves.
     */
    public static Comparator cShortToLong = (Object o1, Object o2) -> compareLength(o1, o2, false);

    private static int compareLength(Object o1, Object o2, boolean longFirst) {
        boolean s1 = o1 instanceof NodeBaseSeq;
        boolean s2 = o2 instanceof NodeBaseSeq;
        if (s1 && s2) {
            int c = Integer.compare(((NodeBaseSeq) o1).seq.length(), ((NodeBaseSeq) o2).seq.length());
            return longFirst ? -c : c;
        }
        return (s1 == s2) ? 0 : (s1 ? -1 : 1);
    }

    private String folderNote = "";
    private NotePadWindow noteEditor;

    public NodeFolder(String caption) {
        super(caption);
        initNode();
    }

    public NodeFolder(String caption, String DefaultIcon) {
        super(caption, DefaultIcon);
        initNode();
    }

    public NodeFolder(String caption, String DefaultIcon, String IconOpened) {
        super(caption, DefaultIcon, IconOpened);
        initNode();
    }

    public NodeFolder(String caption, String DefaultIcon, String IconOpened, String IconClosed) {
        super(caption, DefaultIcon, IconOpened, IconClosed);
        initNode();
    }

    public NodeFolder(String caption, ImageIcon DefaultIcon) {
        super(caption, DefaultIcon);
        initNode();
    }

    public NodeFolder(String caption, ImageIcon DefaultIcon, ImageIcon IconOpened) {
        super(caption, DefaultIcon, IconOpened);
        initNode();
    }

    public NodeFolder(String caption, ImageIcon DefaultIcon, ImageIcon IconOpened, ImageIcon IconClosed) {
        super(caption, DefaultIcon, IconOpened, IconClosed);
        initNode();
    }

    public NodeFolder(String caption, Image DefaultIcon) {
        super(caption, DefaultIcon);
        initNode();
    }

    public NodeFolder(String caption, Image DefaultIcon, Image IconOpened) {
        super(caption, DefaultIcon, IconOpened);
        initNode();
    }

    public NodeFolder(String caption, Image DefaultIcon, Image IconOpened, Image IconClosed) {
        super(caption, DefaultIcon, IconOpened, IconClosed);
        initNode();
    }

    /**
     * Folders are movable, take drops and children, and get keys starting with "Clone_".
     */
    @Override
    public void initNode() {
        mMovable = true;
        mAcceptDrop = true;
        setPrefix("Clone_");
        setAllowsChildren(true);
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    public String getFolderNote() {
        return folderNote;
    }

    public void setFolderNote(String note) {
        folderNote = (note == null) ? "" : note;
    }

    /**
     * Opens the folder note in a note window (or brings the open one to the front). When the
     * window closes with changed text, the new note is applied as one undo step and the project is
     * marked changed.
     */
    public void editFolderNote() {
        if (noteEditor != null) {
            noteEditor.toFront();
            return;
        }
        final String oldNote = folderNote;
        noteEditor = new NotePadWindow("Folder Note - " + getText(), folderNote, (String text) -> {
            Globals.noteEditors.remove(noteEditor);
            noteEditor = null;
            if (text.equals(oldNote)) {
                return;
            }
            final boolean wasChanged = TreeNodes.nodeProject.isChanged();
            Undoable edit = new Undoable() {
                @Override
                public boolean undo() {
                    setFolderNote(oldNote);
                    refreshDisplay();
                    TreeNodes.nodeProject.setChanged(wasChanged);
                    return true;
                }

                @Override
                public boolean redo() {
                    setFolderNote(text);
                    refreshDisplay();
                    TreeNodes.nodeProject.setChanged(true);
                    return true;
                }
            };
            edit.undoName = "Undo edit folder note";
            edit.redoName = "Redo edit folder note";
            Globals.undoManager.runEdit(edit);
        });
        Globals.noteEditors.add(noteEditor);
        noteEditor.setVisible(true);
    }

    /**
     * Shows the folder's contents again when it is the node on display.
     */
    private void refreshDisplay() {
        if (TreeNodes.tree != null && TreeNodes.tree.getLastSelectedPathComponent() == this) {
            displayContents(Globals.txtSeqDoc);
        }
    }

    /**
     * The folder name, its item count and its note.
     */
    @Override
    public String getDisplayData() {
        return getText() + "\nItems: " + getChildCount()
                + (folderNote.length() > 0 ? "\n\nNote:\n" + folderNote : "");
    }

    /**
     * The reference and ROI folders write only their expansion flag ("ExpandRef=" or "ExpandORF=")
     * before their children. A clone folder writes "Clone=" (Ascii85 of key, caption, icon name,
     * bold, text colour, back colour with "0" for none), then "CloneNote=" with its note as plain
     * tab-separated text, "ExpandedClone=" when expanded, and then its children.
     */
    @Override
    public void write(BufferedWriter writer) {
        try {
            if (this == TreeNodes.nodeRefFolder) {
                writer.write("\r\nExpandRef=" + (expanded ? 1 : 0));
            } else if (this == TreeNodes.nodeROIFolder) {
                writer.write("\r\nExpandORF=" + (expanded ? 1 : 0));
            } else {
                String iconName = getIconName();
                // An unset colour is written as "0", which reads back as none.
                writer.write("\r\nClone=" + Ascii85.encode(getTreeKey() + "\t"
                        + getText() + "\t"
                        + ((iconName == null || iconName.length() == 0) ? "FOLDER" : iconName) + "\t"
                        + Globals.booleanToInt(textBold) + "\t"
                        + MyTools.colorToIntString(getTextForeColor()) + "\t"
                        + MyTools.colorToIntString(getTextBackColor())));
                // The note record is read back as plain text split on tabs, one line per record,
                // so tabs and line breaks in the note cannot be kept.
                if (folderNote.length() > 0) {
                    writer.write("\r\nCloneNote=\t" + getTreeKey() + "\t" + folderNote.replaceAll("[\t\r\n]+", " "));
                }
                if (expanded) {
                    writer.write("\r\nExpandedClone=" + getTreeKey());
                }
            }
        } catch (IOException ex) {
            Globals.frmStatus.addLog("Error writing " + getText() + ": " + ex.getLocalizedMessage(), Color.red);
        }
        writeChildren(writer);
    }
}
