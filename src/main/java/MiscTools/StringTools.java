package MiscTools;

/**
 * String helpers.
 */
public class StringTools {

    private StringTools() {
    }

    /**
     * Keeps the digits of the text, with a '-' sign when one comes before the first digit, and
     * parses them. Text without digits, null, or a number out of int range gives 0.
     */
    public static int filterStringToInt(String text) {
        if (text == null) {
            return 0;
        }
        StringBuilder digits = new StringBuilder();
        boolean negative = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            } else if (c == '-' && digits.length() == 0) {
                negative = true;
            }
        }
        if (digits.length() == 0) {
            return 0;
        }
        try {
            return Integer.parseInt((negative ? "-" : "") + digits);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}
