/*
 * Builds ABIF and FASTQ files byte by byte in a JUnit temporary directory and checks what
 * AbiFile.loadChromatogram and FastQFile.getFastQFileContents make of them. abif assembles the
 * header, the data blocks and the tag directory; shorts turns a trace into big-endian bytes; file
 * writes the bytes under dir. The ABIF tests cover trace order, the PBAS 1 fallback and files that
 * are rejected. The FASTQ tests read the static error message after each call.
 */
package AbiFileReader;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import BitString.BitString_2;
import Chromatograms.Chromatogram;
import Encoders.Ascii85;
import FastQReader.FastQFile;

/** The ABIF and FASTQ readers behind sequence import. */
public class ReadersTest {

    @TempDir
    File dir;

    /**
     * An ABIF file: "ABIF", version 101, the root entry at offset 6, then the data blocks and the
     * 28-byte directory (FWO_ 1 when fwo is given, PBAS pbasNumber, PCON 2, PLOC 2, DATA 9-12).
     * Data of 4 bytes or less sits in the entry's offset field. Also used by MuSIC.SequenceImportTest.
     */
    public static byte[] abif(String fwo, int pbasNumber, String bases, byte[] conf, short[] peaks, short[][] traces) {
        // Each tag is {name, number, element type, element size, data}; the element count written
        // later is the data length divided by the element size.
        List<Object[]> tags = new ArrayList<>();
        if (fwo != null) tags.add(new Object[] {"FWO_", 1, 2, 1, fwo.getBytes(StandardCharsets.ISO_8859_1)});
        tags.add(new Object[] {"PBAS", pbasNumber, 2, 1, bases.getBytes(StandardCharsets.ISO_8859_1)});
        tags.add(new Object[] {"PCON", 2, 2, 1, conf});
        tags.add(new Object[] {"PLOC", 2, 4, 2, shorts(peaks)});
        // Traces become DATA 9, 10, 11 and 12 in the order given.
        for (int i = 0; i < traces.length; i++) tags.add(new Object[] {"DATA", 9 + i, 4, 2, shorts(traces[i])});
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // A directory entry takes 28 bytes: name 4, number 4, type 2, element size 2, count 4,
        // data size 4, offset or inline data 4, and a handle of 4 that is left 0.
        ByteBuffer dirBuf = ByteBuffer.allocate(28 * tags.size());
        // 34 is the header length: "ABIF" (4), the version (2) and the 28-byte root entry, so the
        // first data block starts at 34.
        int base = 34;
        for (Object[] t : tags) {
            byte[] d = (byte[]) t[4];
            int size = (Integer) t[3];
            dirBuf.put(((String) t[0]).getBytes(StandardCharsets.ISO_8859_1)).putInt((Integer) t[1])
                    .putShort(((Integer) t[2]).shortValue()).putShort((short) size).putInt(d.length / size).putInt(d.length);
            // In the first test every block fits here ("TCAG", "AC" padded with zeros to 4, two
            // shorts), so data stays empty; "GATTACA" (7 bytes) is the one that goes out to a
            // block.
            if (d.length <= 4) {
                dirBuf.put(java.util.Arrays.copyOf(d, 4));
            } else {
                // Offsets are absolute in the file: each block lands right after the ones written
                // before it.
                dirBuf.putInt(base + data.size());
                data.writeBytes(d);
            }
            dirBuf.putInt(0);
        }
        ByteBuffer out = ByteBuffer.allocate(34 + data.size() + dirBuf.capacity());
        // ByteBuffer writes big-endian by default, so every number in the file is big-endian.
        out.put("ABIF".getBytes(StandardCharsets.ISO_8859_1)).putShort((short) 101);
        // The root entry "tdir" points at the directory, which follows the data blocks, hence the
        // offset 34 plus the data size.
        out.put("tdir".getBytes(StandardCharsets.ISO_8859_1)).putInt(1).putShort((short) 1023).putShort((short) 28)
                .putInt(tags.size()).putInt(dirBuf.capacity()).putInt(34 + data.size()).putInt(0);
        out.put(data.toByteArray()).put(dirBuf.array());
        return out.array();
    }

    private static byte[] shorts(short[] s) {
        ByteBuffer b = ByteBuffer.allocate(s.length * 2);
        for (short v : s) b.putShort(v);
        return b.array();
    }

    private File file(String name, byte[] bytes) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    @Test
    void abiTracesFollowFwoOrderAndKeepBigEndianBytes() throws Exception {
        short[][] traces = {{1, 2}, {300, -2}, {0x1234, 5}, {7, 8}};
        short[] peaks = {1, 300};
        Chromatogram c = AbiFile.loadChromatogram(file("t.ab1",
                abif("TCAG", 2, "AC", new byte[] {(byte) 200, 20}, peaks, traces)));
        assertEquals("AC", c.sequence);
        assertArrayEquals(traces[0], c.tTrace);
        assertArrayEquals(traces[1], c.cTrace);
        assertArrayEquals(traces[2], c.aTrace);
        assertArrayEquals(traces[3], c.gTrace);
        assertArrayEquals(peaks, c.basePos);
        // The confidence bytes 200 and 20 come back as one character each, U+00C8 and U+0014.
        assertEquals("\u00c8\u0014", c.conf);
        // {300, -2} gives the raw bytes 01 2C FF FE.
        assertArrayEquals(shorts(traces[1]), c.bytesCTrace);
        assertArrayEquals(c.aTrace, BitString_2.BytesToShorts(c.bytesATrace));
        assertArrayEquals(c.basePos, Ascii85.decodeToShort(Ascii85.encode(c.bytesPeaks)));
        assertArrayEquals(c.gTrace, Ascii85.decodeToShort(Ascii85.encode(c.bytesGTrace)));
    }

    @Test
    void abiFallsBackToPbas1AndRejectsOtherFiles() throws Exception {
        short[][] traces = {{1}, {2}, {3}, {4}};
        Chromatogram c = AbiFile.loadChromatogram(file("p1.ab1", abif(null, 1, "GATTACA", new byte[] {9}, new short[] {0}, traces)));
        assertEquals("GATTACA", c.sequence);
        // Without FWO_, DATA 9 to 12 are taken as G, A, T, C, so the first trace {1} is G and the
        // last {4} is C.
        assertArrayEquals(new short[] {1}, c.gTrace); // no FWO_: GATC
        assertArrayEquals(new short[] {4}, c.cTrace);
        assertEquals(7, c.conf.length()); // padded to the base count
        assertNull(AbiFile.loadChromatogram(file("text.ab1", "LOCUS just some text, not an ABIF file".getBytes())));
        // Only three traces, so DATA 12 is missing and the file is rejected.
        assertNull(AbiFile.loadChromatogram(file("three.ab1", abif(null, 2, "A", new byte[] {1}, new short[] {0}, new short[][] {{1}, {2}, {3}}))));
        assertNull(AbiFile.loadChromatogram(new File(dir, "missing.ab1")));
    }

    @Test
    void fastQTakesCoordinatesFromHeaderAndStripsWhiteSpace() throws Exception {
        // The first record has CRLF line ends, a sequence split over two lines with spaces, and a
        // two-line quality; the second has the other header form, with x and y before '#'.
        FastQFile q = FastQFile.getFastQFileContents(file("r.fastq", ("@M1:1:FC:1:1101:12:7 1:N:0:1\r\nACGT \r\n ACGT\r\n+\r\nIIII\r\nIIII\r\n\r\n"
                + "@HWUSI:6:73:941:1973#0/1\nGGCC\n+HWUSI\n@III\n").getBytes()));
        assertEquals(2, q.entries.length);
        assertEquals(12, q.entries[0].x);
        assertEquals(7, q.entries[0].y);
        assertEquals("ACGTACGT", q.entries[0].sequence);
        assertEquals(941, q.entries[1].x);
        assertEquals(1973, q.entries[1].y);
        assertEquals("GGCC", q.entries[1].sequence); // a quality line may start with '@'
        assertEquals("", FastQFile.getErrorMessage());
    }

    @Test
    void badFastQFilesGiveNullWithMessage() throws Exception {
        // In turn: no '@' header, no '+' and quality lines, and a quality shorter than the
        // sequence.
        for (String text : new String[] {"ACGT\n+\nIIII\n", "@r:1:2\nACGT\n", "@r:1:2\nACGT\n+\nII\n"}) {
            assertNull(FastQFile.getFastQFileContents(file("bad.fastq", text.getBytes())), text);
            assertFalse(FastQFile.getErrorMessage().isEmpty(), text);
        }
        assertNull(FastQFile.getFastQFileContents(new File(dir, "none.fastq")));
        assertFalse(FastQFile.getErrorMessage().isEmpty());
        // An empty file gives an object with no entries, yet still leaves an error message.
        assertEquals(0, FastQFile.getFastQFileContents(file("empty.fastq", new byte[0])).entries.length);
        assertFalse(FastQFile.getErrorMessage().isEmpty());
    }
}
