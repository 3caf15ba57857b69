package MuSIC;

/**
 * One read aligned to the reference. aRef is the whole reference with '-' where the read has
 * extra bases; aSeq is the read in the same columns, with ' ' outside the read and '-' where it
 * lacks bases.
 */
public class AlignedSequence {

    public String Name = "";
    /**
     * Tree key of the aligned sequence node.
     */
    public String Key = "";
    public String aSeq = "";
    public String aRef = "";
    public String refName = "";
    /**
     * 1-based position on the reference of the read's first aligned base.
     */
    public int AStart = 0;
    /**
     * Rotation of the circular reference the read was aligned against (0 when not rotated).
     */
    public int refOffset = 0;
    /**
     * True when the reverse complement of the read aligned.
     */
    public boolean ASense = false;

    public AlignedSequence() {
    }
}
