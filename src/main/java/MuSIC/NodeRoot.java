/*
 * Acts as the project's root tree node: it allows children, cannot be moved, and carries
 * project-wide state. That state is a ProjectHeader with creation and save details, an
 * unsaved-changes flag mirrored in the main window's title, and a clone counter. write saves the
 * header, topology and counter ahead of the child nodes and ends with an "[EOF]" line. clear
 * starts a fresh header for a new project.
 */
package MuSIC;

import UserTools.TitleBarTools;

import java.awt.Color;
import java.awt.Image;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;

/**
 * Project Tree node class.
 *
 */
public class NodeRoot extends MuSICGraphicTreeNode {

    // <editor-fold defaultstate="collapsed" desc="Custom defaultIcon getters and setters">
    static ImageIcon defaultIcon = new ImageIcon(NodeRoot.class.getResource("/images24/MUSIC.png"));

    @Override
    public ImageIcon getIcon() {
        // Any exception from IconTable, like a missing "MUSIC" entry, falls back to the classpath
        // icon.
        try {
            ImageIcon icon = IconTable.getIcon("MUSIC");
            return (icon == null) ? NodeRoot.defaultIcon : icon;
        } catch (Exception ex) {
            return NodeRoot.defaultIcon;
        }
    }
    @Override
    public ImageIcon getIconClosed() {
        return getIcon();
    }
    @Override
    public ImageIcon getIconOpened() {
        return getIcon();
    }
    // </editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Save and load variables">
    public ProjectHeader header = new ProjectHeader();
    /**
     * The changed flag and the counter are kept outside the header; write saves lastClone on its
     * own line.
     */
    private boolean changed = false;
    /**
     * Starts at 1; incLastClone and decLastClone change it by one with no bounds check.
     */
    private int lastClone = 1;

    public void clear() {

        // Replaces the header instead of clearing it, so the getters below read the new one.
        // lastClone is kept as it was, and changed is set directly, so the window title is not
        // updated here.
        header = new ProjectHeader();
        header.SaveVer = 2;
        header.compress = 0;
        changed = false;
    }

    @Override
    public void setChanged(boolean changed) {
        this.changed = changed;

        // For example, with no project file and changed true, the title reads "MuSIC (" plus the
        // user name plus ") - [Unsaved] New Project", in the bold title font.
        final String projectfilename = (Globals.projectFile != null) ?
            Globals.projectFile.getName() : "New Project";
        
        if (changed) {
            TitleBarTools.setTitleBarFont(Globals.mainForm, Globals.titleFontBold);
            Globals.mainForm.setTitle("MuSIC (" + Globals.userName + ") - " + "[Unsaved] " + projectfilename);
        } else {
            TitleBarTools.setTitleBarFont(Globals.mainForm, Globals.titleFont);
            Globals.mainForm.setTitle("MuSIC (" + Globals.userName + ") - " + projectfilename);
        }
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    public int getLastClone() {
        return lastClone;
    }

    public void setLastClone(int lastClone) {
        this.lastClone = lastClone;
    }

    public void incLastClone() {
        lastClone++;
    }

    public void decLastClone() {
        lastClone--;
    }

    public String getCreatedBy() {
        return header.createdBy;
    }

    public String getCreatedDate() {
        return header.createdDate;
    }

    public String getCreatedTime() {
        return header.createdTime;
    }

    public String getSavedBy() {
        return header.savedBy;
    }

    public String getSavedDate() {
        return header.savedDate;
    }

    public String getSavedTime() {
        return header.savedTime;
    }

    public File getCurrentFile() {
        return header.currentFile;
    }

    public void setCurrentFile(File currentFile) {
        header.currentFile = currentFile;
    }

    public int getCompress() {
        return header.compress;
    }

    public void setCompress(int Compress) {
        header.compress = Compress;
    }
    //</editor-fold>

    public NodeRoot() {
        super("New Project", "MUSIC.png");
        initNode();
    }

    public NodeRoot(String caption) {
        super(caption, "MUSIC.png");
        initNode();
    }

    public NodeRoot(String caption, String DefaultIcon) {
        super(caption, DefaultIcon);
        initNode();
    }

    public NodeRoot(String caption, ImageIcon DefaultIcon) {
        super(caption, DefaultIcon);
        initNode();
    }

    public NodeRoot(String caption, ImageIcon DefaultIcon, ImageIcon IconOpened) {
        super(caption, DefaultIcon, IconOpened);
        initNode();
    }

    public NodeRoot(String caption, ImageIcon DefaultIcon, ImageIcon IconOpened, ImageIcon IconClosed) {
        super(caption, DefaultIcon, IconOpened, IconClosed);
        initNode();
    }

    public NodeRoot(String caption, Image DefaultIcon) {
        super(caption, DefaultIcon);
        initNode();
    }

    public NodeRoot(String caption, Image DefaultIcon, Image IconOpened) {
        super(caption, DefaultIcon, IconOpened);
        initNode();
    }

    public NodeRoot(String caption, Image DefaultIcon, Image IconOpened, Image IconClosed) {
        super(caption, DefaultIcon, IconOpened, IconClosed);
        initNode();
    }

    private String genPreview() {
        return "Preview = Asc85Builder.Encode(Huffman.EncodeString(GenPreview))";
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    @Override
    public boolean acceptsDrop(TransferHandler.TransferSupport info) {
        // Whether a drop is accepted depends only on the mAcceptDrop flag, whatever the transfer
        // holds.
        return mAcceptDrop;
    }

    @Override
    public void initNode() {
        // Marked as a system node and kept in place in the tree.
        isSystemNode = true;
        mMovable = false;
        setAllowsChildren(true);
    }

    @Override
    protected String getDefaultKey() {
        return "_Project";
    }

    @Override
    public String getDisplayData() {
        // Six lines, one per header field, each label followed by the stored value.
        return "Project created by " + header.createdBy + "\n" + "Creation Date: " + header.createdDate + "\n" + "Creation Time: " + header.createdTime + "\n" + "Last Saved by: " + header.savedBy + "\n" + "Save Date: " + header.savedDate + "\n" + "Save Time: " + header.savedTime;
    }

    @Override
    public void write(BufferedWriter writer) {
        try {
            // The project is saved in this order: header, topology from Globals.options.circular,
            // LastClone, every child through writeChildren, then the "[EOF]" marker. Any
            // IOException skips the remaining steps and is logged to the status form.
            header.write(writer);
            writer.write("\r\n" + (Globals.options.circular ? "Topology=Circular" : "Topology=Linear"));
            writer.write("\r\nLastClone=" + lastClone);
            writeChildren(writer);
            writer.write("\n[EOF]");
        } catch (IOException ex) {
            Globals.frmStatus.addLog("Error writing " + getText() + ": " + ex.getLocalizedMessage(), Color.red);
        }
    }
}
