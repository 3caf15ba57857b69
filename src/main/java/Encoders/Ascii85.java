package Encoders;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Standard Ascii85 (base-85) coding. Each 4-byte group becomes five characters from '!' to 'u',
 * an all-zero group becomes "z", and a final partial group of n bytes becomes n+1 characters.
 * The output never holds tabs or line breaks, so it can sit inside tab-separated records. Text is
 * turned to bytes and back with UTF-8 in both directions.
 */
public class Ascii85 {

    private Ascii85() {
    }

    /**
     * Encodes the UTF-8 bytes of the text. Null gives "".
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes to bytes and reads them as UTF-8. Null gives "".
     */
    public static String decode(String a85) {
        return new String(decodeToBytes(a85), StandardCharsets.UTF_8);
    }

    /**
     * Encodes the bytes. Null or empty data gives "".
     */
    public static String encode(byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        StringBuilder out = new StringBuilder((data.length / 4 + 1) * 5);
        char[] group = new char[5];
        for (int i = 0; i < data.length; i += 4) {
            int n = Math.min(4, data.length - i);
            long value = 0;
            for (int j = 0; j < 4; j++) {
                value = (value << 8) | (j < n ? (data[i + j] & 0xFF) : 0);
            }
            if (value == 0 && n == 4) {
                out.append('z');
                continue;
            }
            for (int j = 4; j >= 0; j--) {
                group[j] = (char) ('!' + (value % 85));
                value /= 85;
            }
            // A partial group of n bytes keeps only its first n+1 characters.
            out.append(group, 0, n + 1);
        }
        return out.toString();
    }

    /**
     * Decodes Ascii85 text to bytes. White space and optional "&lt;~" "~&gt;" wrappers are
     * skipped, and "z" stands for four zero bytes. Characters outside the alphabet are ignored.
     * Null or empty text gives an empty array.
     */
    public static byte[] decodeToBytes(String a85) {
        if (a85 == null || a85.length() == 0) {
            return new byte[0];
        }
        String s = a85.trim();
        if (s.startsWith("<~")) {
            s = s.substring(2);
        }
        int end = s.lastIndexOf("~>");
        if (end >= 0) {
            s = s.substring(0, end);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(s.length() * 4 / 5 + 4);
        long value = 0;
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == 'z' && count == 0) {
                out.write(0);
                out.write(0);
                out.write(0);
                out.write(0);
            } else if (c >= '!' && c <= 'u') {
                value = value * 85 + (c - '!');
                if (++count == 5) {
                    writeGroup(out, value, 4);
                    value = 0;
                    count = 0;
                }
            }
        }
        if (count > 1) {
            // A partial group is padded with 'u' and gives count-1 bytes.
            for (int j = count; j < 5; j++) {
                value = value * 85 + 84;
            }
            writeGroup(out, value, count - 1);
        }
        return out.toByteArray();
    }

    /**
     * Decodes to bytes and pairs them big-endian into shorts. An odd trailing byte is ignored.
     * Null or empty text gives null, the same as BitString_2.BytesToShorts.
     */
    public static short[] decodeToShort(String a85) {
        byte[] bytes = decodeToBytes(a85);
        if (bytes.length == 0) {
            return null;
        }
        short[] out = new short[bytes.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (short) (((bytes[2 * i] & 0xFF) << 8) | (bytes[2 * i + 1] & 0xFF));
        }
        return out;
    }

    private static void writeGroup(ByteArrayOutputStream out, long value, int n) {
        for (int j = 0; j < n; j++) {
            out.write((int) (value >>> (24 - 8 * j)) & 0xFF);
        }
    }
}
