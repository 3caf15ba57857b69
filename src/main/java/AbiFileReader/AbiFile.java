package AbiFileReader;

import Chromatograms.Chromatogram;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Reader for ABIF (.ab1) sequencing files. An ABIF file is big-endian: the magic "ABIF", a
 * version short, then the root directory entry at offset 6. Every directory entry is 28 bytes:
 * tag name (4 chars), tag number, element type, element size, element count, data size, data
 * offset and a handle. Data of 4 bytes or less sits in the offset field itself.
 */
public class AbiFile {

    private static final int ENTRY_SIZE = 28;

    private final ByteBuffer buf;
    private final int dirOffset, dirCount;

    private AbiFile(byte[] data) {
        buf = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        // The root entry's element count is the number of entries, its offset the directory's.
        dirCount = buf.getInt(6 + 12);
        dirOffset = buf.getInt(6 + 20);
    }

    /**
     * Reads the called bases (PBAS 2, else PBAS 1), their confidence (PCON 2, else PCON 1), peak
     * positions (PLOC 2, else PLOC 1) and the analysed traces DATA 9 to 12, which follow the base
     * order of FWO_ 1 ("GATC" when missing). The traces and peaks are also kept as their raw
     * big-endian bytes. Returns null when the file cannot be read, is not ABIF, or lacks the bases
     * or any of the four traces.
     */
    public static Chromatogram loadChromatogram(File file) {
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            if (data.length < 6 + ENTRY_SIZE
                    || !new String(data, 0, 4, StandardCharsets.ISO_8859_1).equals("ABIF")) {
                return null;
            }
            return new AbiFile(data).read();
        } catch (IOException | RuntimeException e) {
            // A damaged directory gives offsets outside the file; that counts as a failed load.
            return null;
        }
    }

    private Chromatogram read() {
        byte[] bases = getData("PBAS", 2);
        if (bases == null) {
            bases = getData("PBAS", 1);
        }
        if (bases == null) {
            return null;
        }
        Chromatogram c = new Chromatogram();
        c.sequence = new String(bases, StandardCharsets.ISO_8859_1).replace("\0", "");

        byte[] order = getData("FWO_", 1);
        String fwo = (order == null || order.length < 4)
                ? "GATC" : new String(order, 0, 4, StandardCharsets.ISO_8859_1).toUpperCase();
        for (int i = 0; i < 4; i++) {
            byte[] trace = getData("DATA", 9 + i);
            if (trace == null) {
                return null;
            }
            switch (fwo.charAt(i)) {
                case 'A':
                    c.bytesATrace = trace;
                    c.aTrace = toShorts(trace);
                    break;
                case 'C':
                    c.bytesCTrace = trace;
                    c.cTrace = toShorts(trace);
                    break;
                case 'G':
                    c.bytesGTrace = trace;
                    c.gTrace = toShorts(trace);
                    break;
                case 'T':
                    c.bytesTTrace = trace;
                    c.tTrace = toShorts(trace);
                    break;
                default:
                    return null;
            }
        }
        if (c.aTrace == null || c.cTrace == null || c.gTrace == null || c.tTrace == null) {
            return null;
        }

        byte[] peaks = getData("PLOC", 2);
        if (peaks == null) {
            peaks = getData("PLOC", 1);
        }
        if (peaks != null) {
            c.bytesPeaks = peaks;
            c.basePos = toShorts(peaks);
        }

        byte[] conf = getData("PCON", 2);
        if (conf == null) {
            conf = getData("PCON", 1);
        }
        if (conf != null) {
            // One char per base, 0..255. Padding to the base count keeps the viewer's colouring
            // loop, which indexes conf by base, inside the string.
            if (conf.length < c.sequence.length()) {
                conf = Arrays.copyOf(conf, c.sequence.length());
            }
            c.conf = new String(conf, StandardCharsets.ISO_8859_1);
        }
        return c;
    }

    /**
     * Returns a copy of the data of the entry with the given tag name and number, or null when
     * there is no such entry.
     */
    private byte[] getData(String name, int number) {
        for (int i = 0; i < dirCount; i++) {
            int p = dirOffset + i * ENTRY_SIZE;
            String tag = new String(new byte[]{buf.get(p), buf.get(p + 1), buf.get(p + 2), buf.get(p + 3)},
                    StandardCharsets.ISO_8859_1);
            if (tag.equals(name) && buf.getInt(p + 4) == number) {
                int size = buf.getInt(p + 16);
                int offset = size <= 4 ? p + 20 : buf.getInt(p + 20);
                byte[] out = new byte[size];
                buf.get(offset, out);
                return out;
            }
        }
        return null;
    }

    private static short[] toShorts(byte[] bytes) {
        short[] out = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN).asShortBuffer().get(out);
        return out;
    }
}
