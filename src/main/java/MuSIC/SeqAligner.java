package MuSIC;

import Sequences.DNA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Aligns one read at a time to the project reference. The read's strand and place are found with
 * seeds of indexSize letters (votes for a diagonal on both strands), with a full search as the
 * fallback. The read's ends are trimmed, then it is aligned semi-globally (the whole read, free
 * reference ends) in a reference window around that place. On a circular reference the window may
 * run over the end of the reference and continue at its start.
 */
public class SeqAligner {

    private static final int NEG = Integer.MIN_VALUE / 4;
    /**
     * Seeds found more often than this on the reference are repeats and cast no vote.
     */
    private static final int MAX_SEED_HITS = 50;

    private final AlignmentOptions options;
    private String refText = "";
    private String ref = "";
    private String refName = "";
    private NodeSeq query;
    private AlignedSequence result;

    private HashMap<Long, ArrayList<Integer>> index;
    private int indexK;
    private boolean indexCircular;

    public SeqAligner(AlignmentOptions options) {
        this.options = (options == null) ? new AlignmentOptions() : options;
    }

    public void setReference(NodeReference reference) {
        refText = (reference == null || reference.getSequence() == null) ? "" : reference.getSequence();
        ref = refText.toUpperCase();
        refName = (reference == null) ? "" : reference.getText();
        index = null;
    }

    public void setQuery(NodeSeq query) {
        this.query = query;
        result = null;
    }

    /**
     * The result of the last successful alignSequence, or null.
     */
    public AlignedSequence getAlignedSeqNode() {
        return result;
    }

    /**
     * Aligns the query to the reference. Returns false when there is no reference or query, when
     * nothing is left after trimming, or when the read matches poorly (see aligns).
     */
    public boolean alignSequence() {
        result = null;
        if (query == null || ref.isEmpty()) {
            return false;
        }
        String read = trim(query);
        if (read.isEmpty()) {
            return false;
        }
        String rc = DNA.reverseComplement(read).toUpperCase();
        int k = Math.min(Math.max(options.indexSize, 4), 31);
        Hit hit = null;
        boolean sense = false;
        if (read.length() >= k) {
            if (index == null || indexK != k || indexCircular != options.circular) {
                buildIndex(k);
            }
            int[] fwd = vote(read, k);
            int[] rev = vote(rc, k);
            int minVotes = (read.length() > k) ? 2 : 1;
            if (Math.max(fwd[1], rev[1]) >= minVotes) {
                sense = rev[1] > fwd[1];
                hit = alignAt(sense ? rc : read, sense ? rev[0] : fwd[0]);
            }
        }
        if (hit == null || !aligns(hit, read.length())) {
            // No seed, or a seed that did not hold: search the whole reference on both strands.
            Hit f = search(read);
            Hit r = search(rc);
            sense = r.score > f.score;
            hit = sense ? r : f;
        }
        if (!aligns(hit, read.length())) {
            return false;
        }
        result = build(hit, sense);
        return true;
    }

    /**
     * A read aligns when its matching bases, less its mismatched and gapped columns, make at least
     * half of its length. (Counting matches alone is not enough: a random read of the same length
     * still matches more than half of its bases once gaps are allowed.)
     */
    private static boolean aligns(Hit hit, int readLength) {
        return 2 * (2 * hit.matches - hit.tIdx.length) >= readLength;
    }

    /**
     * The query's bases after trimming: low-quality ends when it has confidences (first and last
     * window of trimLen bases whose mean reaches trimQScore), then the runs of N at its ends.
     */
    private String trim(NodeSeq node) {
        String s = node.getSequence();
        if (s == null || s.isEmpty()) {
            s = (node.oSeq == null) ? "" : node.oSeq;
        }
        s = s.toUpperCase();
        int start = 0;
        int stop = s.length();
        char[] conf = node.getConfidence();
        if (conf == null && node.chromat != null && node.chromat.conf != null && !node.chromat.conf.isEmpty()) {
            conf = node.chromat.conf.toCharArray();
        }
        if (conf != null && conf.length >= s.length() && s.length() > 0 && options.trimQScore > 0) {
            int w = Math.max(1, Math.min(options.trimLen, s.length()));
            long need = (long) options.trimQScore * w;
            long sum = 0;
            int first = -1;
            int last = -1;
            for (int x = 0; x < s.length(); x++) {
                sum += conf[x];
                if (x >= w) {
                    sum -= conf[x - w];
                }
                if (x >= w - 1 && sum >= need) {
                    if (first < 0) {
                        first = x - w + 1;
                    }
                    last = x + 1;
                }
            }
            if (first < 0) {
                return "";
            }
            start = first;
            stop = last;
        }
        if (options.trimN) {
            while (start < stop && s.charAt(start) == 'N') {
                start++;
            }
            while (stop > start && s.charAt(stop - 1) == 'N') {
                stop--;
            }
        }
        return DNA.filterSequence(s.substring(start, stop)).toUpperCase();
    }

    private static int baseCode(char c) {
        switch (c) {
            case 'A': return 0;
            case 'C': return 1;
            case 'G': return 2;
            case 'T': return 3;
            default: return -1;
        }
    }

    /**
     * Indexes every k-mer start of the reference (on a circular one also those over its origin).
     */
    private void buildIndex(int k) {
        index = new HashMap<>();
        indexK = k;
        indexCircular = options.circular;
        String text = options.circular ? ref + ref.substring(0, Math.min(ref.length(), k - 1)) : ref;
        long mask = (1L << (2 * k)) - 1;
        long code = 0;
        int valid = 0;
        for (int p = 0; p < text.length(); p++) {
            int v = baseCode(text.charAt(p));
            if (v < 0) {
                valid = 0;
                continue;
            }
            code = ((code << 2) | v) & mask;
            if (++valid >= k) {
                index.computeIfAbsent(code, c -> new ArrayList<>()).add(p - k + 1);
            }
        }
    }

    /**
     * Votes of the read's seeds for diagonals (reference position minus read position, modulo the
     * length on a circular reference). Returns {best diagonal, its votes}.
     */
    private int[] vote(String q, int k) {
        HashMap<Integer, Integer> votes = new HashMap<>();
        int best = 0;
        int bestDiag = 0;
        long mask = (1L << (2 * k)) - 1;
        long code = 0;
        int valid = 0;
        for (int j = 0; j < q.length(); j++) {
            int v = baseCode(q.charAt(j));
            if (v < 0) {
                valid = 0;
                continue;
            }
            code = ((code << 2) | v) & mask;
            if (++valid < k) {
                continue;
            }
            ArrayList<Integer> hits = index.get(code);
            if (hits == null || hits.size() > MAX_SEED_HITS) {
                continue;
            }
            for (int p : hits) {
                int d = p - (j - k + 1);
                if (options.circular) {
                    d = Math.floorMod(d, ref.length());
                }
                int n = votes.merge(d, 1, Integer::sum);
                if (n > best) {
                    best = n;
                    bestDiag = d;
                }
            }
        }
        return new int[]{bestDiag, best};
    }

    private int margin(int readLength) {
        return 20 + readLength / 5;
    }

    /**
     * Aligns q in a window around the diagonal its seeds voted for.
     */
    private Hit alignAt(String q, int diag) {
        int length = ref.length();
        int n = q.length();
        int ws = diag - margin(n);
        int we = diag + n + margin(n);
        if (options.circular) {
            if (we - ws > length) {
                ws = diag - Math.max(0, length - n) / 2;
                we = ws + length;
            }
        } else {
            ws = Math.max(0, ws);
            we = Math.min(length, we);
        }
        return dp(q, ws, we, true);
    }

    /**
     * Full search: scores q against the whole reference (followed by its start again when it is
     * circular), then aligns it in the window that ends where the best score ended.
     */
    private Hit search(String q) {
        int length = ref.length();
        int n = q.length();
        int len = options.circular ? length + Math.min(length, n + margin(n)) : length;
        Hit s = dp(q, 0, len, false);
        int we = s.end;
        int ws = we - n - 2 * margin(n);
        ws = options.circular ? Math.max(ws, we - length) : Math.max(ws, 0);
        return dp(q, ws, we, true);
    }

    /**
     * Reference position of window coordinate x (wrapped on a circular reference).
     */
    private int refPos(int x) {
        return options.circular ? Math.floorMod(x, ref.length()) : x;
    }

    /**
     * Semi-global alignment of q (all of it) to the reference window [ws, we) (free ends), with a
     * gap of n bases scoring beginGap + n * gap. Without trace only the score and end are set.
     */
    private Hit dp(String q, int ws, int we, boolean trace) {
        char[] a = q.toCharArray();
        char[] t = new char[Math.max(0, we - ws)];
        for (int x = 0; x < t.length; x++) {
            t[x] = ref.charAt(refPos(ws + x));
        }
        int n = a.length;
        int m = t.length;
        int[] ca = new int[n];
        int[] ct = new int[m];
        for (int x = 0; x < n; x++) {
            ca[x] = baseCode(a[x]);
        }
        for (int x = 0; x < m; x++) {
            ct[x] = baseCode(t[x]);
        }
        int open = options.beginGap;
        int ext = options.gap;
        int[] h = new int[m + 1];
        int[] hp = new int[m + 1];
        int[] f = new int[m + 1];
        Arrays.fill(f, NEG);
        byte[] tb = trace ? new byte[(n + 1) * (m + 1)] : null;
        for (int i = 1; i <= n; i++) {
            h[0] = open + i * ext;
            int e = NEG;
            for (int j = 1; j <= m; j++) {
                // bits 0-1: 0 diagonal, 1 gap in the read (E), 2 gap in the reference (F);
                // bit 2: E extended, bit 3: F extended
                int b = 0;
                int eOpen = h[j - 1] + open + ext;
                int eExt = e + ext;
                if (eOpen >= eExt) {
                    e = eOpen;
                } else {
                    e = eExt;
                    b |= 4;
                }
                int fOpen = hp[j] + open + ext;
                int fExt = f[j] + ext;
                if (fOpen >= fExt) {
                    f[j] = fOpen;
                } else {
                    f[j] = fExt;
                    b |= 8;
                }
                // a base other than A, C, G or T (N, IUPAC codes) scores 0 against anything
                int best = hp[j - 1] + ((ca[i - 1] < 0 || ct[j - 1] < 0) ? 0
                        : (ca[i - 1] == ct[j - 1]) ? options.match : options.mismatch);
                if (e > best) {
                    best = e;
                    b |= 1;
                }
                if (f[j] > best) {
                    best = f[j];
                    b = (b & ~3) | 2;
                }
                h[j] = best;
                if (trace) {
                    tb[i * (m + 1) + j] = (byte) b;
                }
            }
            int[] tmp = hp;
            hp = h;
            h = tmp;
        }
        Hit hit = new Hit();
        hit.ws = ws;
        hit.score = hp[0];
        for (int j = 1; j <= m; j++) {
            if (hp[j] > hit.score) {
                hit.score = hp[j];
                hit.end = j;
            }
        }
        if (!trace) {
            hit.end += ws;
            return hit;
        }
        int[] tIdx = new int[n + m];
        char[] qc = new char[n + m];
        int c = 0;
        int i = n;
        int j = hit.end;
        int state = 0;
        while (i > 0) {
            if (j == 0) {
                tIdx[c] = -1;
                qc[c++] = a[--i];
                continue;
            }
            int b = tb[i * (m + 1) + j];
            if (state == 0) {
                state = b & 3;
                if (state == 0) {
                    tIdx[c] = j - 1;
                    qc[c++] = a[i - 1];
                    i--;
                    j--;
                }
            } else if (state == 1) {
                tIdx[c] = j - 1;
                qc[c++] = '-';
                if ((b & 4) == 0) {
                    state = 0;
                }
                j--;
            } else {
                tIdx[c] = -1;
                qc[c++] = a[i - 1];
                if ((b & 8) == 0) {
                    state = 0;
                }
                i--;
            }
        }
        hit.tIdx = new int[c];
        hit.qc = new char[c];
        for (int x = 0; x < c; x++) {
            hit.tIdx[x] = tIdx[c - 1 - x];
            hit.qc[x] = qc[c - 1 - x];
            if (hit.tIdx[x] >= 0 && hit.qc[x] == t[hit.tIdx[x]] && baseCode(hit.qc[x]) >= 0) {
                hit.matches++;
            }
        }
        return hit;
    }

    /**
     * Lays the alignment out over the whole reference from column 0: read bases that have no
     * reference base become '-' columns in aRef, reference bases outside the read ' ' in aSeq.
     */
    private AlignedSequence build(Hit hit, boolean sense) {
        int length = ref.length();
        char[] at = new char[length];
        Arrays.fill(at, ' ');
        String[] ins = new String[length + 1];
        StringBuilder pending = new StringBuilder();
        int first = -1;
        int last = -1;
        for (int x = 0; x < hit.tIdx.length; x++) {
            if (hit.tIdx[x] < 0) {
                pending.append(hit.qc[x]);
                continue;
            }
            int p = refPos(hit.ws + hit.tIdx[x]);
            if (first < 0) {
                first = p;
            }
            if (pending.length() > 0) {
                ins[p] = (ins[p] == null ? "" : ins[p]) + pending;
                pending.setLength(0);
            }
            at[p] = hit.qc[x];
            last = p;
        }
        if (pending.length() > 0) {
            int p = (last < 0) ? 0 : last + 1;
            ins[p] = (ins[p] == null ? "" : ins[p]) + pending;
        }
        StringBuilder r = new StringBuilder();
        StringBuilder s = new StringBuilder();
        for (int p = 0; p <= length; p++) {
            if (ins[p] != null) {
                for (int x = 0; x < ins[p].length(); x++) {
                    r.append('-');
                }
                s.append(ins[p]);
            }
            if (p < length) {
                r.append(refText.charAt(p));
                s.append(at[p]);
            }
        }
        AlignedSequence out = new AlignedSequence();
        out.Name = query.getText();
        out.Key = query.getTreeKey();
        out.refName = refName;
        out.aRef = r.toString();
        out.aSeq = s.toString();
        out.AStart = Math.max(first, 0) + 1;
        out.refOffset = options.circular ? Math.floorMod(hit.ws, length) : 0;
        out.ASense = sense;
        return out;
    }

    /**
     * One alignment: score, end (window coordinate; absolute after a search pass), window start
     * and the columns (window coordinate or -1 for a read base with no reference base, read base
     * or '-').
     */
    private static class Hit {
        int score;
        int end;
        int ws;
        int matches;
        int[] tIdx = new int[0];
        char[] qc = new char[0];
    }
}
