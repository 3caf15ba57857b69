package Chromatograms;

import java.io.Serializable;

/**
 * The data of one sequencing trace: called bases, the four analysed channels, the peak position
 * and confidence of each base. Traces are kept in three forms: decoded shorts (null until
 * needed), the raw big-endian bytes as read from an ABIF file (saved to projects), and the
 * Ascii85 text as stored in a project file (empty until encoded or loaded).
 */
public class Chromatogram implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** Called bases. Callers move them into the tree node and leave this empty. */
    public String sequence = "";
    /** Trace samples per channel; null means "not decoded yet". */
    public short[] aTrace, tTrace, cTrace, gTrace;
    /** Peak position (sample index) of each base; null means "not decoded yet". */
    public short[] basePos;
    /** One char per base with the confidence value 0..255; never null. */
    public String conf = "";
    /** Ascii85 forms as stored in a project file. */
    public String aTrace85 = "", tTrace85 = "", cTrace85 = "", gTrace85 = "", basePos85 = "", conf85 = "";
    /** Big-endian bytes of the traces and peak positions, as read from the file. */
    public byte[] bytesATrace, bytesTTrace, bytesCTrace, bytesGTrace, bytesPeaks;
    /** Key of the tree node that owns this chromatogram. */
    public String treeKey = "";
    /** True when the chromatogram was read from a project file. */
    public boolean fromFile;

    /**
     * An independent copy: the arrays are copied, so changing one chromatogram leaves the other
     * alone.
     */
    @Override
    public Chromatogram clone() {
        Chromatogram c;
        try {
            c = (Chromatogram) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        c.aTrace = copy(aTrace);
        c.tTrace = copy(tTrace);
        c.cTrace = copy(cTrace);
        c.gTrace = copy(gTrace);
        c.basePos = copy(basePos);
        c.bytesATrace = copy(bytesATrace);
        c.bytesTTrace = copy(bytesTTrace);
        c.bytesCTrace = copy(bytesCTrace);
        c.bytesGTrace = copy(bytesGTrace);
        c.bytesPeaks = copy(bytesPeaks);
        return c;
    }

    private static short[] copy(short[] a) {
        return a == null ? null : a.clone();
    }

    private static byte[] copy(byte[] a) {
        return a == null ? null : a.clone();
    }
}
