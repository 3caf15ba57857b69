package Data;

import java.awt.Color;

import myTools.MyTools;

/**
 * A category of the user reference library: a name with display colours and flags.
 */
public class Category {

    public String name = "";
    public Color color = Color.white;
    public Color textColor = Color.black;
    public boolean bold = false;
    public boolean expanded = false;

    /**
     * The library line ReferenceLibrary.loadFileContents reads back: "Cat=" name, colour, text
     * colour, bold and expanded flags, tab-separated. A missing colour is written as "0".
     */
    public String toOutString() {
        return "Cat=" + name + "\t" + MyTools.colorToIntString(color) + "\t" + MyTools.colorToIntString(textColor)
                + "\t" + (bold ? "1" : "0") + "\t" + (expanded ? "1" : "0");
    }

    /**
     * The name, which is also the category's key in the library.
     */
    @Override
    public String toString() {
        return name;
    }
}
