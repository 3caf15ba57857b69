package FileMaker;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reader for tagged binary files such as the ".mu2" project. Every entry is read by LoadFile.
 * <p>
 * Layout. Every number is a signed 32-bit big-endian int, as java.io.DataOutputStream.writeInt
 * writes it:
 * <pre>
 * file    = signature  entryCount  entry*entryCount
 * signature = the bytes of the file ID in US-ASCII, with no length or terminator ("MuSIC")
 * entry   = tagName  tagNum  userDef
 *           stringCount  (length  byte*length)*stringCount
 *           integerCount int*integerCount
 *           longCount    int*longCount
 *           byteCount    byte*byteCount
 * </pre>
 * Counts and lengths must not be negative. Bytes after the last entry are ignored. Strings are
 * raw bytes; their meaning (plain text or a Huffman-coded block) depends on the tag.
 */
public class FileMaker_2 {

    private String fileID = "";
    private final ArrayList<FileMakerItem> entries = new ArrayList<>();
    private String error = "";

    public FileMaker_2() {
    }

    /**
     * Sets the signature the file must start with.
     */
    public void setFileID(String signature) {
        fileID = signature == null ? "" : signature;
    }

    /**
     * Reads every entry of the file. Returns false, with getError set, when the file cannot be
     * read, lacks the signature or is cut short; no entries are kept then.
     */
    public boolean LoadFile(File file) {
        entries.clear();
        error = "";
        if (file == null || !file.isFile() || !file.canRead()) {
            error = "File not found or not readable.";
            return false;
        }
        long size = file.length();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            byte[] sig = new byte[fileID.getBytes(StandardCharsets.US_ASCII).length];
            in.readFully(sig);
            if (!Arrays.equals(sig, fileID.getBytes(StandardCharsets.US_ASCII))) {
                error = "Unknown file signature.";
                return false;
            }
            int count = readCount(in, size);
            for (int i = 0; i < count; i++) {
                FileMakerItem item = new FileMakerItem();
                item.tagName = in.readInt();
                item.tagNum = in.readInt();
                item.userDef = in.readInt();
                int n = readCount(in, size);
                for (int j = 0; j < n; j++) {
                    byte[] s = new byte[readCount(in, size)];
                    in.readFully(s);
                    item.strings.add(s);
                }
                item.integers = readInts(in, size);
                item.longs = readInts(in, size);
                item.bytes = new byte[readCount(in, size)];
                in.readFully(item.bytes);
                entries.add(item);
            }
            return true;
        } catch (EOFException ex) {
            error = "Unexpected end of file.";
        } catch (IOException ex) {
            error = ex.getLocalizedMessage();
        }
        entries.clear();
        return false;
    }

    /**
     * Reads a count or length; one that is negative or larger than the file is an error.
     */
    private int readCount(DataInputStream in, long fileSize) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > fileSize) {
            throw new IOException("Damaged file: bad count " + n + ".");
        }
        return n;
    }

    private int[] readInts(DataInputStream in, long fileSize) throws IOException {
        int[] out = new int[readCount(in, fileSize)];
        for (int i = 0; i < out.length; i++) {
            out[i] = in.readInt();
        }
        return out;
    }

    /**
     * The reason the last LoadFile failed, or "".
     */
    public String getError() {
        return error;
    }

    public int EntryCount() {
        return entries.size();
    }

    /**
     * The entry at the 0-based index, in file order.
     */
    public FileMakerItem getEntry(int index) {
        return entries.get(index);
    }

    /**
     * Releases the entries. The file itself is already closed after LoadFile.
     */
    public void close() {
        entries.clear();
    }
}
