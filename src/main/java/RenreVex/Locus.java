package RenreVex;

import java.io.Serializable;

/**
 * A stretch of a sequence: 1-based, inclusive start and stop, and the strand.
 */
public class Locus implements Serializable {

    private static final long serialVersionUID = 1L;

    public int start;
    public int stop;
    public boolean antisense;

    public Locus() {
    }

    public int getStart() {
        return start;
    }

    public int getStop() {
        return stop;
    }

    /**
     * The GenBank location: "start..stop" ("start" alone for one base), wrapped in
     * "complement(...)" on the antisense strand.
     */
    public String toGBString() {
        String location = (start == stop) ? Integer.toString(start) : start + ".." + stop;
        return antisense ? "complement(" + location + ")" : location;
    }
}
