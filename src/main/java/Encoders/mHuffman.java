package Encoders;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Huffman coding of whole files and blocks. The work is done by java.util.zip: Deflater with the
 * HUFFMAN_ONLY strategy writes a zlib stream whose blocks carry their own code tables, and the
 * stream ends with a checksum, so a coded block is self-contained and decode needs nothing else.
 */
public class mHuffman {

    private mHuffman() {
    }

    /**
     * Reads the file and returns its Huffman-coded bytes, or null when the file cannot be read.
     */
    public static byte[] encode(File file) {
        if (file == null) {
            return null;
        }
        try {
            return encode(Files.readAllBytes(file.toPath()));
        } catch (IOException | RuntimeException ex) {
            return null;
        }
    }

    private static byte[] encode(byte[] data) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setStrategy(Deflater.HUFFMAN_ONLY);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 64);
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }

    /**
     * Returns the original bytes of a block made by encode, or null when the block is missing,
     * incomplete or damaged.
     */
    public static byte[] decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
            byte[] buffer = new byte[8192];
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary())) {
                    // The stream stopped before its end.
                    return null;
                }
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (DataFormatException ex) {
            return null;
        } finally {
            inflater.end();
        }
    }

    /**
     * Decodes the block and reads it as UTF-8 text. Returns null on failure.
     */
    public static String decodeToString(byte[] data) {
        byte[] bytes = decode(data);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
