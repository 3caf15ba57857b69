package BitString;

import java.util.Arrays;

/**
 * Sequential reader over a block of bytes. Each getNBytes call takes the next n bytes, so fields
 * stored back to back are read in the order they were written.
 */
public class BitString_2 {

    private final byte[] data;
    private int position = 0;

    /**
     * Null data is read as an empty block.
     */
    public BitString_2(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    /**
     * Returns the next n bytes and moves past them. n of 0 or less gives an empty array. Near the
     * end only the remaining bytes are returned.
     */
    public byte[] getNBytes(int n) {
        if (n <= 0 || position >= data.length) {
            return new byte[0];
        }
        int end = Math.min(data.length, position + n);
        byte[] out = Arrays.copyOfRange(data, position, end);
        position = end;
        return out;
    }

    /**
     * Pairs bytes big-endian into shorts; an odd trailing byte is ignored. Null or empty input
     * gives null, which callers read as "no trace data".
     */
    public static short[] BytesToShorts(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        short[] out = new short[bytes.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (short) (((bytes[2 * i] & 0xFF) << 8) | (bytes[2 * i + 1] & 0xFF));
        }
        return out;
    }
}
