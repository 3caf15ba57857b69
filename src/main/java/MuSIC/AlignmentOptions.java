package MuSIC;

/**
 * Settings of the pairwise aligner: scores, seed size, end trimming and the reference topology.
 * A gap of n bases scores beginGap + n * gap, so a beginGap of 0 gives linear gap scores.
 */
public class AlignmentOptions implements Cloneable {

    /**
     * True when the reference is circular: a read may run over its end and continue at its start.
     */
    public boolean circular = false;
    /**
     * Score added once when a gap is opened (affine gaps); 0 for linear gap scores.
     */
    public int beginGap = 0;
    /**
     * Score of each gapped base.
     */
    public int gap = -2;
    public int match = 1;
    public int mismatch = -1;
    /**
     * Seed (k-mer) length used to place a read on the reference.
     */
    public int indexSize = 11;
    /**
     * Mean confidence a window of trimLen bases must reach to be kept at the read's ends.
     */
    public int trimQScore = 20;
    /**
     * Trims the runs of N at the read's ends.
     */
    public boolean trimN = true;
    /**
     * Window length, in bases, of the quality trimming.
     */
    public int trimLen = 20;

    public AlignmentOptions() {
    }

    @Override
    public AlignmentOptions clone() {
        try {
            return (AlignmentOptions) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
