/*
 * Checks three coders against fixed expectations: Ascii85 on standard groups, partial groups, the
 * z shorthand, white space and the String, byte and short forms; mHuffman on files, including
 * empty, single-value and bad input; and BitString_2 reading with a cursor. Every test is
 * self-contained; the Huffman test writes its inputs under the per-test temporary directory.
 */
package Encoders;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import BitString.BitString_2;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The coders under the project files: Ascii85, mHuffman and BitString_2. */
public class EncodersTest {

    /**
     * JUnit fills this with a new directory for each test and deletes it afterwards.
     */
    @TempDir
    File dir;

    @Test
    void ascii85KeepsTheStandardGroups() {
        assertEquals("9jqo^BlbD-BleB1DJ+*+F(f,q", Ascii85.encode("Man is distinguished"));
        // Entry n is the expected encoding of the first n characters of "Man i", so n = 0 gives
        // empty output and each partial group of k bytes gives k + 1 characters.
        String[] partial = {"", "9`", "9jn", "9jqo", "9jqo^", "9jqo^B`"};
        for (int n = 0; n < partial.length; n++) {
            assertEquals(partial[n], Ascii85.encode("Man i".substring(0, n)), "length " + n);
        }
        // Only a full group of four zero bytes becomes "z"; the trailing single byte 1 still takes
        // two characters.
        assertEquals("z!<", Ascii85.encode(new byte[] {0, 0, 0, 0, 1}));
        assertEquals("zz", Ascii85.encode(new byte[8]));
        // A partial zero group is not a "z".
        assertEquals("!!!!", Ascii85.encode(new byte[3]));
        // Each "z" expands back to four zero bytes.
        assertArrayEquals(new byte[8], Ascii85.decodeToBytes("zz"));
        // The input holds the bytes of tab, LF, CR and space, yet the output must contain none of
        // those characters, since decoding discards them.
        assertFalse(Ascii85.encode(new byte[] {9, 10, 13, 32, -1}).matches("(?s).*[\t\r\n ].*"));
    }

    @Test
    void ascii85RoundTripsEveryLengthAndSkipsWhiteSpace() {
        // A fixed seed keeps the random data, and so any failure, the same on each run.
        Random random = new Random(3);
        for (int n = 0; n <= 13; n++) {
            byte[] data = new byte[n];
            random.nextBytes(data);
            // At n = 9 the first group is all zeros, so it shrinks from five characters to "z".
            if (n == 9) {
                Arrays.fill(data, 0, 4, (byte) 0);
            }
            String a85 = Ascii85.encode(data);
            // Example for n = 9: 2 full groups give 10, the 1 leftover byte gives 2, total 12,
            // minus 4 for the "z", so 8.
            assertEquals(n / 4 * 5 + (n % 4 == 0 ? 0 : n % 4 + 1) - (n == 9 ? 4 : 0), a85.length(), "length " + n);
            assertArrayEquals(data, Ascii85.decodeToBytes(a85), "length " + n);
            // Adds a leading tab, a space, CR and LF after every character and a trailing newline;
            // decoding must ignore them all.
            assertArrayEquals(data, Ascii85.decodeToBytes("\t" + a85.replaceAll("(.)", "$1 \r\n") + "\n"), "length " + n);
        }
        // Decoding accepts the <~ and ~> delimiters and white space inside the data.
        assertEquals("Man is distinguished", Ascii85.decode("<~9jqo^ BlbD-\tBleB1DJ+*+F(f,q~>"));
        String text = "Größe µ\tnext\r\nline" + (char) 200 + (char) 255 + "€";
        // Non-ASCII characters must survive the String round trip.
        assertEquals(text, Ascii85.decode(Ascii85.encode(text)));
        assertEquals("", Ascii85.decode(null));
        assertEquals(0, Ascii85.decodeToBytes("").length);
    }

    @Test
    void decodeToShortPairsBytesBigEndian() {
        byte[] bytes = {1, 2, (byte) 0xFF, (byte) 0xFE, 5};
        String a85 = Ascii85.encode(bytes);
        // Bytes are paired high byte first: {1, 2} gives 0x0102 and {0xFF, 0xFE} gives 0xFFFE; the
        // odd fifth byte has no partner and is dropped.
        assertArrayEquals(new short[] {0x0102, (short) 0xFFFE}, Ascii85.decodeToShort(a85));
        assertArrayEquals(BitString_2.BytesToShorts(Ascii85.decodeToBytes(a85)), Ascii85.decodeToShort(a85));
        // Empty input gives null here, not an empty array.
        assertNull(Ascii85.decodeToShort(""));
        assertNull(BitString_2.BytesToShorts(new byte[0]));
    }

    @Test
    void huffmanRoundTripsFilesIncludingEmptyAndSingleValue() throws Exception {
        byte[] mixed = new byte[5000];
        new Random(5).nextBytes(mixed);
        byte[] single = new byte[1000];
        Arrays.fill(single, (byte) 'A');
        // Random bytes, one repeated value, an empty file and short text; each file name uses the
        // length, so the four names differ.
        for (byte[] data : new byte[][] {mixed, single, new byte[0], "ACGT acgt".getBytes(StandardCharsets.UTF_8)}) {
            File f = new File(dir, "f" + data.length);
            Files.write(f.toPath(), data);
            byte[] coded = mHuffman.encode(f);
            assertNotNull(coded);
            assertArrayEquals(data, mHuffman.decode(coded));
            assertEquals(new String(data, StandardCharsets.UTF_8), mHuffman.decodeToString(coded));
        }
        File f = new File(dir, "single");
        Files.write(f.toPath(), single);
        byte[] coded = mHuffman.encode(f);
        // 1000 equal bytes must code to fewer than 250 bytes.
        assertTrue(coded.length < single.length / 4, "a single value takes about one bit each");
        // A coded stream cut in half, bytes that were never coded, null input and a missing file
        // each give null instead of an exception.
        assertNull(mHuffman.decode(Arrays.copyOf(coded, coded.length / 2)));
        assertNull(mHuffman.decode(new byte[] {1, 2, 3, 4}));
        assertNull(mHuffman.decodeToString(null));
        assertNull(mHuffman.encode(new File(dir, "missing")));
    }

    @Test
    void bitStringReadsWithACursor() {
        BitString_2 bits = new BitString_2(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        assertArrayEquals(new byte[] {0, 1, 2}, bits.getNBytes(3));
        assertArrayEquals(new byte[0], bits.getNBytes(0));
        assertArrayEquals(new byte[] {3, 4, 5, 6}, bits.getNBytes(4));
        // Asking past the end returns only the three bytes left, and the next read returns
        // nothing.
        assertArrayEquals(new byte[] {7, 8, 9}, bits.getNBytes(10));
        assertArrayEquals(new byte[0], bits.getNBytes(1));
        assertArrayEquals(new byte[0], new BitString_2(null).getNBytes(2));
    }
}
