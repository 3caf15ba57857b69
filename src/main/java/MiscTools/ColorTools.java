package MiscTools;

import java.awt.Color;

/**
 * Colour helpers.
 */
public class ColorTools {

    private ColorTools() {
    }

    /**
     * A readable text colour over the background: black over light colours, white over dark
     * ones, judged by perceived brightness. Null gives black.
     */
    public static Color getForecolor(Color background) {
        if (background == null) {
            return Color.BLACK;
        }
        double luma = 0.299 * background.getRed() + 0.587 * background.getGreen() + 0.114 * background.getBlue();
        return luma >= 128 ? Color.BLACK : Color.WHITE;
    }
}
