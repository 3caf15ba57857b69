package myTools;

import java.awt.Color;

/**
 * Conversions between colours, booleans and the text stored in project and library files.
 */
public class MyTools {

    private MyTools() {
    }

    /**
     * The colour as its signed ARGB int in decimal, or "0" for null. An opaque colour is never 0,
     * so "0" stays free to mean "no colour".
     */
    public static String colorToIntString(Color color) {
        return color == null ? "0" : Integer.toString(color.getRGB());
    }

    /**
     * The colour of an RGB int; the alpha byte is ignored.
     */
    public static Color intToColor(int value) {
        return new Color(value);
    }

    /**
     * Reads a decimal int as written by colorToIntString ("0", no colour, gives null), else hex
     * "#rrggbb" or "rrggbb", else three numbers "r g b" or "r,g,b" (0-255). Anything else, or
     * null, gives null. Never throws.
     */
    public static Color intToColor(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        if (s.isEmpty()) {
            return null;
        }
        try {
            int value = Integer.parseInt(s);
            return value == 0 ? null : new Color(value);
        } catch (NumberFormatException ex) {
            // not a decimal int
        }
        String hex = s.startsWith("#") ? s.substring(1) : s;
        if (hex.matches("[0-9A-Fa-f]{6}")) {
            return new Color(Integer.parseInt(hex, 16));
        }
        String[] parts = s.split("[\\s,]+");
        if (parts.length == 3) {
            try {
                int r = Integer.parseInt(parts[0]);
                int g = Integer.parseInt(parts[1]);
                int b = Integer.parseInt(parts[2]);
                if (r >= 0 && r <= 255 && g >= 0 && g <= 255 && b >= 0 && b <= 255) {
                    return new Color(r, g, b);
                }
            } catch (NumberFormatException ex) {
                // not three numbers
            }
        }
        return null;
    }

    /**
     * "1" and "true" (any case) give true; anything else, including null, gives false.
     */
    public static boolean stringToBoolean(String text) {
        if (text == null) {
            return false;
        }
        String s = text.trim();
        return s.equals("1") || s.equalsIgnoreCase("true");
    }
}
