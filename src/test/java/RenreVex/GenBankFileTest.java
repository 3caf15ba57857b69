/*
 * Builds small GenBank records in memory with the record and feature helpers, loads them through
 * GenBankFile.loadString or loadGBFile, and checks the loaded flag, name, sequence, feature bounds
 * and qualifiers. The last test checks the DNA helpers for filtering, slicing and reverse
 * complement. Each test loads its own record and shares no state with the others.
 */
package RenreVex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import Sequences.DNA;

import org.junit.jupiter.api.Test;

/** The GenBank reader's rules that loading a reference rests on, and the DNA slices of ROIs. */
public class GenBankFileTest {

    /**
     * Puts the feature and origin text between a circular LOCUS header named pRule, a FEATURES
     * header, ORIGIN and the // end mark; each part passed in must end with a newline.
     */
    private static String record(String features, String origin) {
        return "LOCUS       pRule   20 bp    DNA     circular\n"
                + "FEATURES             Location/Qualifiers\n" + features
                + "ORIGIN\n" + origin + "//\n";
    }

    private static String feature(String type, String location) {
        // Five spaces plus the type padded to 16 characters puts the location at column 22; for
        // example "CDS" is followed by 13 spaces.
        return String.format("     %-16s%s\n", type, location);
    }

    private static void assertBounds(Annotation a, int start, int stop, boolean antisense) {
        assertEquals(start, a.getStart());
        assertEquals(stop, a.getStop());
        assertEquals(antisense, a.antisense);
    }

    @Test
    void locationsGiveOneBasedOuterBounds() {
        GenBankFile gb = GenBankFile.loadString(record(
                feature("misc_feature", "3..12")
                + feature("CDS", "complement(4..9)")
                + feature("CDS", "join(2..5,8..11,\n                     15..18)")
                + feature("misc_feature", "order(1..3,9..10)")
                + feature("gene", "<1..>7")
                + feature("CDS", "complement(join(2..4,10..12))")
                + feature("variation", "6")
                + feature("rep_origin", "join(15..20,1..4)"), "        1 acgtacgtac gtacgtacgt\n"));
        assertTrue(gb.loaded());
        assertEquals(8, gb.features.length);
        assertBounds(gb.features[0], 3, 12, false);
        assertBounds(gb.features[1], 4, 9, true);
        // The continuation line inside join is read as part of the location, so the outer bounds
        // run from 2 to 18.
        assertBounds(gb.features[2], 2, 18, false);
        assertBounds(gb.features[3], 1, 10, false);
        // The partial markers < and > are dropped and only the numbers count.
        assertBounds(gb.features[4], 1, 7, false);
        // complement around a join keeps the outer bounds 2..12 and sets antisense.
        assertBounds(gb.features[5], 2, 12, true);
        // A single base gives the same start and stop.
        assertBounds(gb.features[6], 6, 6, false);
        // Start stays at the first range's 15 and stop at the last range's 4, so start is greater
        // than stop here.
        assertBounds(gb.features[7], 15, 4, false); // over the origin of a circular sequence
        assertEquals("CDS", gb.features[1].getGBType());
    }

    @Test
    void qualifiersLoseSlashAndQuotesAndJoinTheirLines() {
        GenBankFile gb = GenBankFile.loadString(record(
                feature("misc_feature", "1..5")
                + "                     /label=\"my site\"\n"
                + "                     /note=\"a note that goes\n"
                + "                     over two lines\"\n"
                + "                     /pseudo\n"
                + "                     /translation=\"MKV\n"
                + "                     LLA\"\n"
                + feature("misc_feature", "6..8"), "        1 acgtacgtac gtacgtacgt\n"));
        Annotation a = gb.features[0];
        assertEquals("my site", a.getName());
        // The bare /pseudo flag counts as a qualifier that has a key only.
        assertEquals(4, a.qualifiers.length);
        assertEquals("label", a.qualifiers[0].key);
        // Continued lines of a note are joined with one space.
        assertEquals("a note that goes over two lines", a.qualifiers[1].value);
        assertEquals("pseudo", a.qualifiers[2].key);
        // Translation lines are joined with no space, so "MKV" and "LLA" give "MKVLLA".
        assertEquals("MKVLLA", a.qualifiers[3].value);
        assertNotNull(gb.features[1].qualifiers);
        assertEquals(0, gb.features[1].qualifiers.length);
    }

    @Test
    void originGivesTheBasesOnlyUpToTheEndMark() {
        // Line numbers and spaces are dropped while the case of the bases is kept, and the second
        // record after // is ignored.
        GenBankFile gb = GenBankFile.loadString(record("", "        1 acgtnacgta\n       11 GGCC\n")
                + "LOCUS       second 4 bp\nORIGIN\n        1 tttt\n//\n");
        assertEquals("pRule", gb.getName());
        assertEquals("acgtnacgtaGGCC", gb.getSequence());
        assertEquals(0, gb.features.length);
    }

    @Test
    void nonGenbankInputIsNotLoadedAndNeverNull() throws Exception {
        // Covers null, empty text, text without LOCUS, a record without ORIGIN, and a header
        // holding control characters.
        for (String text : new String[] {null, "", "just notes\nACGT\n", "LOCUS       x 4 bp\nFEATURES\n", "LOCUS x\0\1\2\nORIGIN\n 1 acgt\n//"}) {
            GenBankFile gb = GenBankFile.loadString(text);
            assertNotNull(gb);
            assertFalse(gb.loaded(), String.valueOf(text));
            assertEquals("", gb.getSequence());
            assertEquals(0, gb.features.length);
        }
        File missing = new File(Files.createTempDirectory("gb").toFile(), "none.gb");
        assertFalse(GenBankFile.loadGBFile(missing).loaded());
        File noName = new File(missing.getParentFile(), "plasmid.gbk");
        // LOCUS has no name here, so the name comes from the file name without its extension:
        // "plasmid.gbk" gives "plasmid".
        Files.writeString(noName.toPath(), "LOCUS\nORIGIN\n        1 acgt\n//\n");
        GenBankFile gb = GenBankFile.loadGBFile(noName);
        assertTrue(gb.loaded());
        assertEquals("plasmid", gb.getName());
        assertEquals("acgt", gb.getSequence());
    }

    @Test
    void dnaFilterAndSlicesFollowTheROIRules() {
        // Letters, including the codes N, R and Y, keep their case; digits, whitespace, dashes,
        // dots and asterisks are removed.
        assertEquals("ACgtNRY", DNA.filterSequence(" 1 AC-gt.\r\n*N 61 R Y"));
        assertEquals("", DNA.filterSequence(null));
        // Positions are one-based and inclusive: 2..4 of ACGTACGT is CGT, and a stop past the end
        // is cut to the length.
        assertEquals("CGT", DNA.getSequence("ACGTACGT", 2, 4));
        assertEquals("ACGTACGT", DNA.getSequence("ACGTACGT", 0, 99));
        // A start after the stop wraps over the end: 7..8 gives GT, then 1..2 gives AC.
        assertEquals("GTAC", DNA.getSequence("ACGTACGT", 7, 2));
        // The string is reversed to "tgcNAR" and then complemented with case kept, so R becomes Y
        // and N stays N.
        assertEquals("acgNTY", DNA.reverseComplement("RANcgt"));
    }
}
