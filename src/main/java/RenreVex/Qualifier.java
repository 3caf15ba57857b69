package RenreVex;

import java.io.Serializable;

/**
 * One feature qualifier, such as /label="lacZ". The key has no '/', the value no quotes.
 */
public class Qualifier implements Serializable {

    private static final long serialVersionUID = 1L;

    public String key = "";
    public String value = "";

    public Qualifier(String key, String value) {
        this.key = key == null ? "" : key;
        this.value = value == null ? "" : value;
    }

    /**
     * The feature-table line: 21 spaces, then /key="value", or /key alone when the value is
     * empty. Quotes in the value are doubled.
     */
    public String toGBString() {
        String line = "                     /" + key;
        return value.isEmpty() ? line : line + "=\"" + value.replace("\"", "\"\"") + "\"";
    }
}
