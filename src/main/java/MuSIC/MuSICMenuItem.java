package MuSIC;

import Data.LoadedIcon;

import javax.swing.JMenuItem;

/**
 * Menu item for an icon choice: it shows the icon with its description and keeps the LoadedIcon,
 * so the action listener can read it back from the clicked item.
 */
public class MuSICMenuItem extends JMenuItem {

    public LoadedIcon icon;

    public MuSICMenuItem(LoadedIcon icon) {
        super(icon.description, icon.icon);
        this.icon = icon;
    }

    /**
     * The icon's lookup name, which is the key a BinaryChain stores the item under.
     */
    @Override
    public String toString() {
        return icon.lookupname;
    }
}
