package MuSIC;

import Encoders.Ascii85;

import GraphicTreeClass.GraphicTreeNode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

/**
 * Project header: who created and last saved the project and when, and the save options. It is
 * the first thing written to a text project.
 */
public class ProjectHeader {

    public String createdBy = "";
    public String createdDate = "";
    public String createdTime = "";
    public String savedBy = "";
    public String savedDate = "";
    public String savedTime = "";
    public int SaveVer = 2;
    public int compress = 0;
    public int locked = 0;
    /**
     * The clone counter as read from a project file.
     */
    public int LastClone = 1;
    public File currentFile;

    /**
     * Writes the signature line "MUSIC_2" (with no line break before it), then the "Header="
     * record and the "SelectedItem=" record. The saved-by fields are refreshed first. The Header
     * value is Ascii85 of the tab-separated fields createdBy, createdDate, createdTime, savedBy,
     * savedDate, savedTime, locked, compress (the order of the binary header).
     */
    public void write(BufferedWriter writer) throws IOException {
        savedBy = Globals.userName;
        savedDate = Globals.getFormattedDate();
        savedTime = Globals.getFormattedTime();
        writer.write("MUSIC_2");
        writer.write("\r\nHeader=" + Ascii85.encode(createdBy + "\t" + createdDate + "\t" + createdTime + "\t"
                + savedBy + "\t" + savedDate + "\t" + savedTime + "\t" + locked + "\t" + compress));
        // The reader resolves the selected item after the whole file is read, so it may come first.
        writer.write("\r\nSelectedItem=" + getSelectedKey());
    }

    /**
     * The key of the node selected in the project tree, or "" when there is none.
     */
    private static String getSelectedKey() {
        if (TreeNodes.tree == null) {
            return "";
        }
        Object node = TreeNodes.tree.getLastSelectedPathComponent();
        if (node instanceof GraphicTreeNode) {
            return ((GraphicTreeNode) node).getTreeKey();
        }
        return TreeNodes.tree.getSelectedNodeKey();
    }

    /**
     * Reads a "Header=" value written by write into a new header. Missing fields keep their
     * defaults, and a number that cannot be read gives 0.
     */
    public static ProjectHeader decodeToProjectHeader(String encodedString) {
        ProjectHeader header = new ProjectHeader();
        String[] entries = Ascii85.decode(encodedString).split("\t", -1);
        if (entries.length > 0) header.createdBy = entries[0];
        if (entries.length > 1) header.createdDate = entries[1];
        if (entries.length > 2) header.createdTime = entries[2];
        if (entries.length > 3) header.savedBy = entries[3];
        if (entries.length > 4) header.savedDate = entries[4];
        if (entries.length > 5) header.savedTime = entries[5];
        if (entries.length > 6) header.locked = toInt(entries[6]);
        if (entries.length > 7) header.compress = toInt(entries[7]);
        return header;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
