package SequenceEditorPanels;

import RenreVex.Annotation;

import java.awt.Color;
import java.io.Serializable;

/**
 * A region of interest on the reference: a name, a colour and 1-based inclusive start and stop
 * positions. A start or stop of 0 means "not set".
 */
public class ROI implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String name = "ROI";
    private int start = 0, stop = 0;
    private Color color = Color.CYAN;

    public ROI() {
    }

    /** Never null. */
    public String getName() {
        return name;
    }

    /** A null name is ignored. */
    public void setName(String name) {
        if (name != null) {
            this.name = name;
        }
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStop() {
        return stop;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    /** Sets both ends at once (1-based, inclusive). */
    public void set(int start, int stop) {
        this.start = start;
        this.stop = stop;
    }

    /** Never null. */
    public Color getColor() {
        return color;
    }

    /** A null colour is ignored. */
    public void setColor(Color color) {
        if (color != null) {
            this.color = color;
        }
    }

    /** Copies every field of the other ROI; null is ignored. */
    public void set(ROI other) {
        if (other != null) {
            name = other.name;
            start = other.start;
            stop = other.stop;
            color = other.color;
        }
    }

    /**
     * Takes the annotation's start and stop (both 1-based). The name is taken only while this ROI
     * still has the default name "ROI", so a name already set from a /label qualifier is kept: the
     * annotation's own name when it has one, otherwise its feature type.
     */
    public void set(Annotation a) {
        if (a == null) {
            return;
        }
        start = a.getStart();
        stop = a.getStop();
        if (name.equals("ROI")) {
            if (a.getName() != null && a.getName().length() > 0) {
                name = a.getName();
            } else if (a.getGBType() != null && a.getGBType().length() > 0) {
                name = a.getGBType();
            }
        }
    }

    /** An independent copy. */
    @Override
    public ROI clone() {
        ROI out = new ROI();
        out.set(this);
        return out;
    }
}
