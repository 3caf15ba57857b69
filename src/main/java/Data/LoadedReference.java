package Data;

import SequenceEditorPanels.ROI;

import java.util.ArrayList;

/**
 * One reference of the user reference library: its name, sequence, vector borders, ROIs and
 * category.
 */
public class LoadedReference {

    public String refLoad = "";
    public String name = "";
    public String sequence = "";
    public String refVLB = "";
    public String refVRB = "";
    public ArrayList<ROI> rois = new ArrayList<ROI>();
    public Category category = null;

    /**
     * The library line ReferenceLibrary.loadFileContents reads back: refLoad, name, sequence, an
     * empty ROI text (the ROIs follow as their own ROI_ lines), "0", refVLB, refVRB, an empty ROI
     * name, "0" as ROI colour and, when set, the category name. The trailing "0" keeps the field
     * count above six even when both vector borders are empty.
     */
    public String toOutString() {
        return refLoad + "\t" + name + "\t" + sequence + "\t" + "" + "\t" + "0" + "\t" + refVLB + "\t" + refVRB
                + "\t" + "" + "\t" + "0" + (category != null ? "\t" + category.name : "");
    }
}
