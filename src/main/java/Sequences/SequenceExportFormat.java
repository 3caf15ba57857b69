package Sequences;

import SequenceEditorPanels.ROI;

/**
 * A named sequence with its regions of interest, handed to the reference editor.
 */
public class SequenceExportFormat {

    public String name = "";
    public String sequence = "";
    /**
     * The regions of interest, or null when there are none.
     */
    public ROI[] annotations;

    public SequenceExportFormat() {
    }
}
