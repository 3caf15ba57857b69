/*
 * Tests the aligner by cutting reads out of seeded random references, sometimes with known edits,
 * and checking the gapped rows that SeqAligner returns. Each row is checked for its 1-based start,
 * its strand flag and its padded aRef and aSeq strings. The two align helpers set a reference and
 * a query, run alignSequence, and return the aligned node or null. One test passes two aligned
 * rows to Merger and checks that insertion columns from one row reach the other. Other tests
 * switch AlignmentOptions fields (circular, trimN, trimQScore, trimLen) and check how the result
 * changes.
 */
package MuSIC;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import Chromatograms.Chromatogram;
import Sequences.DNA;

import org.junit.jupiter.api.Test;

/** The aligner's rules, through SeqAligner and Merger directly. */
public class SeqAlignerTest extends AppTest {

    /**
     * A seeded Random gives the same bases for a seed on every run, so positions in the tests are
     * fixed, and different seeds give unrelated sequences.
     */
    static String dna(long seed, int n) {
        Random r = new Random(seed);
        StringBuilder b = new StringBuilder();
        for (int x = 0; x < n; x++) b.append("ACGT".charAt(r.nextInt(4)));
        return b.toString();
    }

    /**
     * The assertion ties the boolean result to the node: true comes with a node and false with
     * null, so callers only need to test for null.
     */
    private static AlignedSequence align(String ref, NodeSeq read, AlignmentOptions options) {
        SeqAligner aligner = new SeqAligner(options);
        aligner.setReference(new NodeReference("Ref", ref));
        aligner.setQuery(read);
        boolean ok = aligner.alignSequence();
        assertEquals(ok, aligner.getAlignedSeqNode() != null);
        return aligner.getAlignedSeqNode();
    }

    private static AlignedSequence align(String ref, String read, AlignmentOptions options) {
        return align(ref, new NodeSeq("Read", read), options);
    }

    /**
     * Removes the padding spaces and gap dashes, which leaves the read's own bases for comparison
     * with the input read.
     */
    private static String strip(String s) {
        return s.replace(" ", "").replace("-", "");
    }

    /**
     * aSeq pads columns outside the read with spaces, so expected rows are built as spaces, then
     * bases, then spaces.
     */
    private static String spaces(int n) {
        return " ".repeat(n);
    }

    @Test
    void exactCopyAndReverseComplementFindStartAndStrand() {
        String ref = dna(1, 800);
        String part = ref.substring(100, 400);
        AlignedSequence fwd = align(ref, part, new AlignmentOptions());
        // AStart is 1-based: the part starts at index 100, so the start is 101. ASense is false
        // for the forward copy and true for the reverse complement below.
        assertEquals(101, fwd.AStart);
        assertFalse(fwd.ASense);
        assertEquals(ref, fwd.aRef);
        // 100 leading spaces, 300 bases and 400 trailing spaces give 800 columns, the reference
        // length, because there are no gaps.
        assertEquals(spaces(100) + part + spaces(400), fwd.aSeq);
        assertEquals("Read", fwd.Name);
        assertEquals("Ref", fwd.refName);

        // The reverse-complemented read comes back in reference orientation, so its row equals the
        // forward row.
        AlignedSequence rev = align(ref, DNA.reverseComplement(part), new AlignmentOptions());
        assertEquals(101, rev.AStart);
        assertTrue(rev.ASense);
        assertEquals(ref, rev.aRef);
        assertEquals(spaces(100) + part + spaces(400), rev.aSeq);
    }

    @Test
    void mismatchesInsertionAndDeletionAreLaidOutInColumns() {
        String ref = dna(2, 800);
        // read = ref[50,350) with mismatches at ref 80 and 120, "CAGT" inserted before ref 200
        // and ref [260,264) deleted
        char[] mid = ref.substring(50, 200).toCharArray();
        // mid begins at ref 50, so index 30 is ref 80 and index 70 is ref 120. Each base is
        // swapped for a different one, so a mismatch is certain.
        mid[30] = mid[30] == 'A' ? 'C' : 'A';
        mid[70] = mid[70] == 'G' ? 'T' : 'G';
        // Read length: 150 + 4 + 60 + 86 = 300 bases.
        String read = new String(mid) + "CAGT" + ref.substring(200, 260) + ref.substring(264, 350);
        AlignedSequence a = align(ref, read, new AlignmentOptions());
        assertEquals(51, a.AStart);
        assertFalse(a.ASense);
        assertEquals(a.aRef.length(), a.aSeq.length());
        assertEquals(ref, a.aRef.replace("-", ""));
        assertEquals(read, strip(a.aSeq));
        assertTrue(a.aSeq.startsWith(spaces(50) + ref.charAt(50)), a.aSeq);
        assertTrue(a.aSeq.endsWith(ref.charAt(349) + spaces(800 - 350)), a.aSeq);
        // Column 80 still lines up with ref 80 because no gap column comes before the insertion.
        assertEquals(mid[30], a.aSeq.charAt(80));
        assertNotEquals(a.aRef.charAt(80), a.aSeq.charAt(80));
        assertNotEquals(a.aRef.charAt(120), a.aSeq.charAt(120));
        // four '-' in aRef around column 200 (a repeat may split them), four in aSeq at 264-268
        assertEquals(4, a.aRef.length() - ref.length());
        for (int c = 0; c < a.aRef.length(); c++) {
            // The windows allow the aligner to shift gaps inside a repeat. The deleted ref 260–263
            // sits four columns later, at 264–267, behind the inserted columns.
            if (a.aRef.charAt(c) == '-') assertTrue(c >= 194 && c <= 210, "insert column " + c);
            if (a.aSeq.charAt(c) == '-') assertTrue(c >= 258 && c <= 274, "deletion column " + c);
        }
        assertEquals(4, a.aSeq.chars().filter(c -> c == '-').count());

        // Merging a plain copy with it carries the inserted columns into the copy's row
        AlignedSequence copy = align(ref, ref.substring(150, 450), new AlignmentOptions());
        Merger merger = new Merger();
        merger.addAlignedSequence(copy);
        merger.addAlignedSequence(a);
        assertTrue(merger.mergeAlignments());
        NodeAlignment node = merger.getAlignment();
        assertEquals(2, node.alignedItems.size());
        // The read was added second but is first in the merged list. Its start, 51, is below the
        // copy's 151.
        assertEquals(51, node.alignedItems.get(0).AStart);
        String mergedCopy = node.alignedItems.get(1).aSeq;
        assertEquals(ref.substring(150, 450), strip(mergedCopy));
        for (int c = 0; c < a.aRef.length(); c++) if (a.aRef.charAt(c) == '-') assertEquals('-', mergedCopy.charAt(c));
        assertEquals(read, strip(node.alignedItems.get(0).aSeq));
    }

    @Test
    void circularReferenceLetsAReadRunOverTheOrigin() {
        String ref = dna(3, 600);
        // The read is the last 100 bases followed by the first 100, so it crosses the origin.
        String read = ref.substring(500) + ref.substring(0, 100);
        AlignmentOptions circular = new AlignmentOptions();
        circular.circular = true;
        AlignedSequence a = align(ref, read, circular);
        assertEquals(501, a.AStart);
        assertEquals(ref, a.aRef);
        // The row is laid out in reference columns. The read's second half (ref 0–100) comes
        // first, then 400 spaces, then its first half; AStart 501 marks the read's first base.
        assertEquals(ref.substring(0, 100) + spaces(400) + ref.substring(500), a.aSeq);
        AlignedSequence rc = align(ref, DNA.reverseComplement(read), circular);
        assertTrue(rc.ASense);
        assertEquals(501, rc.AStart);
        assertEquals(a.aSeq, rc.aSeq);
    }

    @Test
    void readsThatDoNotAlignReturnFalse() {
        String ref = dna(4, 800);
        // An unrelated read, an empty read, an empty reference and an all-N read each give no
        // aligned node.
        assertNull(align(ref, dna(99, 250), new AlignmentOptions()));
        assertNull(align(ref, "", new AlignmentOptions()));
        assertNull(align("", ref.substring(0, 200), new AlignmentOptions()));
        assertNull(align(ref, "NNNNNNNNNN", new AlignmentOptions()));
    }

    @Test
    void lowQualityEndsAndEndRunsOfNAreTrimmed() {
        String ref = dna(5, 800);
        String part = ref.substring(100, 300);

        AlignmentOptions trimN = new AlignmentOptions();
        // Default options cut end runs of N, so the start stays at 101 and only the part remains.
        AlignedSequence n = align(ref, "NNNNNN" + part + "NNNN", trimN);
        assertEquals(101, n.AStart);
        assertEquals(part, strip(n.aSeq));
        // With trimN off, the Ns stay in the row; the check looks for the leading six.
        trimN.trimN = false;
        AlignedSequence kept = align(ref, "NNNNNN" + part + "NNNN", trimN);
        assertTrue(strip(kept.aSeq).contains("NNNNNN"), kept.aSeq);

        // 30 junk bases of confidence 0 at each end, confidence 40 in between
        String read = dna(77, 30) + part + dna(78, 30);
        StringBuilder conf = new StringBuilder();
        // Confidence is one char per base: 0 for the first 30 and the last 30 (x ≥ 230 of 260),
        // and 40 for the 200 bases between.
        for (int x = 0; x < read.length(); x++) conf.append((char) (x < 30 || x >= 230 ? 0 : 40));
        AlignmentOptions q = new AlignmentOptions();
        q.trimQScore = 20;
        q.trimLen = 10;
        NodeSeq untrimmed = new NodeSeq("Read", read);
        // With no chromatogram there is no confidence to trim by, so all 260 bases stay, junk
        // included.
        assertEquals(260, strip(align(ref, untrimmed, q).aSeq).length());
        NodeSeq withConf = new NodeSeq("Read", read);
        withConf.chromat = new Chromatogram();
        withConf.chromat.conf = conf.toString();
        AlignedSequence t = align(ref, withConf, q);
        String bases = strip(t.aSeq);
        // With the zero-confidence ends cut, the bounds allow up to ten extra bases to be kept and
        // a start up to six columns before 101.
        assertTrue(bases.length() >= 200 && bases.length() <= 210, t.aSeq);
        assertTrue(bases.contains(part));
        assertTrue(t.AStart >= 95 && t.AStart <= 101, "start " + t.AStart);
    }
}
