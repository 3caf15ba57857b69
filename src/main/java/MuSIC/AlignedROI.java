package MuSIC;

import java.awt.Color;

/**
 * A region of interest shown with an alignment. start and stop are 1-based and inclusive; once
 * the alignment is adjusted they are columns of its gapped reference.
 */
public class AlignedROI {

    public String Name = "";
    public String Key = "";
    /**
     * Tree key of the alignment the ROI belongs to.
     */
    public String parentKey = "";
    public int start = 0;
    public int stop = 0;
    public Color color = Color.CYAN;

    public AlignedROI() {
    }
}
