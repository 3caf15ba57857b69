package MuSIC;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Base class for menu plugins. Subclasses supply the path, name, description, version and the
 * action to run.
 */
public abstract class Plugin {

    static ImageIcon icon = new ImageIcon(Plugin.class.getResource("/images24/plugin2.png"));
    static ImageIcon folderIcon = new ImageIcon(Plugin.class.getResource("/images24/plugin.png"));
    static final String defaultPath = "Ungrouped";
    FrmMain instance;
    private String finalPath;
    private String finalName;

    /**
     * For example, path " tools / seq " and name "Trim/Ends" give "tools/seq/Trim_Ends".
     */
    String getFinalPathName() {
        return getFinalPath() + getFinalName();
    }

    /**
     * Cached on first use, so later changes to getPath are not seen. For example, "/items/src"
     * splits to "", "items", "src" and becomes "items/src/".
     */
    String getFinalPath() {
        if (finalPath == null) {
            String path = getPath();
            if (path == null || path.length() == 0) {
                path = defaultPath;
            } else {
                //remove all whitespace from beginning and end of path levels so there
                //is always a / and then a name and another forward slash without
                //any whitespace aroud the item names
                String[] paths = path.split("/");
                path = "";
                for (String s : paths) {
                    s = s.trim();
                    if (s.length() > 0) {
                        path += s + "/";
                    }
                }
            }

            //fall back to the default path when no path levels are left
            if (path.length() == 0) {
                path = defaultPath;
            }

            // Paths built by the loop already end in "/". Only the default name needs one added.
            finalPath = path.endsWith("/") ? path : path + "/";
        }

        return finalPath;
    }

    /**
     * Cached on first use. Each "/" becomes "_" so a name cannot add a path level, for example
     * "a/b" becomes "a_b".
     */
    String getFinalName() {
        if (finalName == null) {
            finalName = getName();
            if (finalName == null || finalName.length() == 0) {
                finalName = "Unnamed";
            } else {
                //user implemented these so their names should have no whitespace
                //at the begining or end any way but we are going to make sure in
                //case someone changes something
                finalName = finalName.trim().replace("/", "_");
                if (finalName.length() == 0) {
                    finalName = "Unnamed";
                }
            }
        }
        return finalName;
    }

    /**
     * The path for the plugin in the form parent leaf1 leaf2 leaf3 e.g. /res
     * will make a res folder at the root dir and place the plugin's entries in
     * it. /items/src will make an item folder in the root and a src folder
     * inside that. If the parent level folder items is already in the tree it
     * will just make and place the src folder in items rather than making a new
     * root.
     *
     * @return the path to the folder where the plugin's menu item will be found
     */
    public abstract String getPath();

    /**
     * This is the actual code the plugin will run when it's menu option is
     * chosen.
     */
    public abstract void run();

    /**
     * Returns the name of this plugin and the menu entry to be displayed.
     *
     * @return name
     */
    public abstract String getName();

    /**
     * Description explaining what this plugin does.
     *
     * @return descriptions
     */
    public abstract String getDescription();

    /**
     * The icon to be shown at the left of this menu item
     *
     * @return plugin (or user designated) icon
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Returns the current version of the plugin
     *
     * @return version number
     */
    public abstract String getVersion();
}
