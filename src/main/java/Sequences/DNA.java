package Sequences;

/**
 * DNA sequence helpers. Positions are 1-based and inclusive.
 */
public class DNA {

    private DNA() {
    }

    /**
     * Keeps only the letters A-Z and a-z (bases, IUPAC codes and N), in their case. White space,
     * digits, gaps ('-', '.') and '*' are dropped. Null gives "".
     */
    public static String filterSequence(String seq) {
        if (seq == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(seq.length());
        for (int i = 0; i < seq.length(); i++) {
            char c = seq.charAt(i);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * The bases from start to stop, 1-based and inclusive; bounds are clamped to the sequence.
     * When start is after stop the slice wraps round the end of a circular sequence: start to the
     * end, then the beginning to stop. Null gives "".
     */
    public static String getSequence(String seq, int start, int stop) {
        if (seq == null || seq.isEmpty()) {
            return "";
        }
        int len = seq.length();
        if (start <= stop) {
            start = Math.max(start, 1);
            stop = Math.min(stop, len);
            return start > stop ? "" : seq.substring(start - 1, stop);
        }
        String tail = (start > len) ? "" : seq.substring(Math.max(start, 1) - 1);
        String head = (stop < 1) ? "" : seq.substring(0, Math.min(stop, len));
        return tail + head;
    }

    /**
     * The reverse complement, keeping each base's case. IUPAC codes are complemented (R-Y, K-M,
     * B-V, D-H; S, W and N stay), U becomes A, and other characters are kept as they are.
     */
    public static String reverseComplement(String seq) {
        if (seq == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(seq.length());
        for (int i = seq.length() - 1; i >= 0; i--) {
            out.append(complement(seq.charAt(i)));
        }
        return out.toString();
    }

    private static char complement(char c) {
        boolean lower = Character.isLowerCase(c);
        char u = Character.toUpperCase(c);
        char r;
        switch (u) {
            case 'A': r = 'T'; break;
            case 'T': r = 'A'; break;
            case 'U': r = 'A'; break;
            case 'C': r = 'G'; break;
            case 'G': r = 'C'; break;
            case 'R': r = 'Y'; break;
            case 'Y': r = 'R'; break;
            case 'K': r = 'M'; break;
            case 'M': r = 'K'; break;
            case 'B': r = 'V'; break;
            case 'V': r = 'B'; break;
            case 'D': r = 'H'; break;
            case 'H': r = 'D'; break;
            default: return c;
        }
        return lower ? Character.toLowerCase(r) : r;
    }
}
