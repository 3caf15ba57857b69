package RenreVex;

import Sequences.DNA;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reader for GenBank flat-file text (also ApE files). Only the first record is read: the name
 * from the LOCUS line, the FEATURES table and the bases after ORIGIN.
 * <p>
 * Feature locations become 1-based, inclusive bounds: "n..m", "complement(n..m)", and any other
 * form by its outer bounds, with '&lt;' and '&gt;' dropped. A join that runs over the origin of a
 * circular sequence (a later part starting before the first) keeps the first start and last stop,
 * so start is after stop. Qualifiers lose their '/' and their quotes, and values spread over
 * several lines are joined with a space (without one for /translation).
 * <p>
 * Text without a LOCUS line or an ORIGIN section, and binary data, leave loaded() false.
 */
public class GenBankFile {

    private static final Pattern RANGE = Pattern.compile("(\\d+)(?:(?:\\.\\.|\\.|\\^)(\\d+))?");
    private static final Pattern REMOTE = Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.\\d+)?:[0-9.^]+");

    private boolean loaded = false;
    private String name = "";
    private String sequence = "";

    /**
     * The features in file order. Never null; each has a non-null qualifier array.
     */
    public Annotation[] features = new Annotation[0];

    private GenBankFile() {
    }

    /**
     * Reads the file as UTF-8 text. Never returns null: a failed read gives a GenBankFile whose
     * loaded() is false. When the LOCUS line has no name, the file name without its extension is
     * used.
     */
    public static GenBankFile loadGBFile(File file) {
        GenBankFile gb = new GenBankFile();
        try {
            gb.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception ex) {
            gb = new GenBankFile();
        }
        if (gb.loaded && gb.name.isEmpty()) {
            String fileName = file.getName();
            int dot = fileName.lastIndexOf('.');
            gb.name = dot > 0 ? fileName.substring(0, dot) : fileName;
        }
        return gb;
    }

    /**
     * Reads GenBank text. Never returns null; check loaded().
     */
    public static GenBankFile loadString(String text) {
        GenBankFile gb = new GenBankFile();
        if (text != null) {
            try {
                gb.parse(text);
            } catch (RuntimeException ex) {
                gb = new GenBankFile();
            }
        }
        return gb;
    }

    /**
     * Whether a GenBank record was read.
     */
    public boolean loaded() {
        return loaded;
    }

    /**
     * The LOCUS name, or "".
     */
    public String getName() {
        return name;
    }

    /**
     * The bases after ORIGIN, letters only, in the file's case.
     */
    public String getSequence() {
        return sequence;
    }

    /**
     * A feature type as a GenBank key: trimmed, with inner white space turned into '_'. Null
     * gives "".
     */
    public static String formatGBTypeName(String type) {
        return type == null ? "" : type.trim().replaceAll("\\s+", "_");
    }

    private void parse(String text) {
        if (text.indexOf('\0') >= 0) {
            return; // binary data, such as a SnapGene file
        }
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1); // byte-order mark
        }
        String[] lines = text.split("\r\n|\r|\n");
        boolean hasLocus = false, hasOrigin = false, inFeatures = false;
        StringBuilder bases = new StringBuilder();
        ArrayList<Annotation> found = new ArrayList<>();
        FeatureBuilder feature = null;
        for (String line : lines) {
            if (hasOrigin) {
                if (line.startsWith("//")) {
                    break;
                }
                bases.append(DNA.filterSequence(line));
                continue;
            }
            if (line.startsWith("LOCUS")) {
                if (hasLocus) {
                    break; // a second record
                }
                String[] tokens = line.trim().split("\\s+");
                name = tokens.length > 1 ? tokens[1] : "";
                hasLocus = true;
                continue;
            }
            if (!hasLocus) {
                continue;
            }
            if (line.startsWith("//")) {
                break;
            }
            boolean topLevel = !line.isEmpty() && !Character.isWhitespace(line.charAt(0));
            if (topLevel) {
                if (feature != null) {
                    feature.addTo(found);
                    feature = null;
                }
                inFeatures = line.startsWith("FEATURES");
                hasOrigin = line.startsWith("ORIGIN");
                continue;
            }
            if (!inFeatures) {
                continue;
            }
            String trimmed = line.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            int indent = line.indexOf(trimmed.charAt(0));
            if (feature != null && feature.quoteOpen()) {
                feature.appendValue(trimmed);
            } else if (trimmed.startsWith("/")) {
                if (feature != null) {
                    feature.addQualifier(trimmed.substring(1));
                }
            } else if (indent >= 21 && feature != null) {
                if (feature.keys.isEmpty()) {
                    feature.location.append(trimmed);
                } else {
                    feature.appendValue(trimmed);
                }
            } else {
                if (feature != null) {
                    feature.addTo(found);
                }
                String[] parts = trimmed.split("\\s+", 2);
                feature = new FeatureBuilder(parts[0], parts.length > 1 ? parts[1] : "");
            }
        }
        if (feature != null) {
            feature.addTo(found);
        }
        if (hasLocus && hasOrigin) {
            sequence = bases.toString();
            features = found.toArray(new Annotation[0]);
            loaded = true;
        } else {
            name = "";
        }
    }

    /**
     * Collects one feature's lines until the next feature starts.
     */
    private static class FeatureBuilder {

        final String type;
        final StringBuilder location = new StringBuilder();
        final ArrayList<String> keys = new ArrayList<>();
        final ArrayList<StringBuilder> values = new ArrayList<>(); // raw text, null for no '='

        FeatureBuilder(String type, String location) {
            this.type = type;
            this.location.append(location.trim());
        }

        void addQualifier(String text) {
            int eq = text.indexOf('=');
            keys.add((eq < 0 ? text : text.substring(0, eq)).trim());
            values.add(eq < 0 ? null : new StringBuilder(text.substring(eq + 1).trim()));
        }

        /**
         * Whether the last value opened a quote it has not closed yet.
         */
        boolean quoteOpen() {
            if (values.isEmpty() || values.get(values.size() - 1) == null) {
                return false;
            }
            StringBuilder v = values.get(values.size() - 1);
            if (v.length() == 0 || v.charAt(0) != '"') {
                return false;
            }
            int quotes = 0;
            for (int i = 0; i < v.length(); i++) {
                if (v.charAt(i) == '"') {
                    quotes++;
                }
            }
            return quotes % 2 == 1;
        }

        void appendValue(String text) {
            int last = values.size() - 1;
            if (values.get(last) == null) {
                values.set(last, new StringBuilder());
            }
            StringBuilder v = values.get(last);
            if (v.length() > 0 && !keys.get(last).equalsIgnoreCase("translation")) {
                v.append(' ');
            }
            v.append(text);
        }

        /**
         * Adds the finished feature, unless its location holds no position.
         */
        void addTo(ArrayList<Annotation> found) {
            int[] bounds = parseLocation(location.toString());
            if (bounds == null) {
                return;
            }
            Annotation annotation = new Annotation(type, bounds[0], bounds[1], bounds[2] == 1);
            Qualifier[] qualifiers = new Qualifier[keys.size()];
            for (int i = 0; i < qualifiers.length; i++) {
                qualifiers[i] = new Qualifier(keys.get(i), unquote(values.get(i)));
                if (keys.get(i).equalsIgnoreCase("label")) {
                    annotation.setName(qualifiers[i].value);
                }
            }
            annotation.qualifiers = qualifiers;
            found.add(annotation);
        }

        private static String unquote(StringBuilder raw) {
            if (raw == null) {
                return "";
            }
            String v = raw.toString().trim();
            if (v.startsWith("\"")) {
                v = v.substring(1);
                if (v.endsWith("\"")) {
                    v = v.substring(0, v.length() - 1);
                }
                v = v.replace("\"\"", "\"");
            }
            return v;
        }
    }

    /**
     * Returns {start, stop, antisense ? 1 : 0}, or null when the location holds no position.
     */
    static int[] parseLocation(String location) {
        String loc = location.replaceAll("\\s", "").replace("<", "").replace(">", "");
        boolean antisense = loc.contains("complement(");
        loc = REMOTE.matcher(loc).replaceAll("");
        ArrayList<int[]> segments = new ArrayList<>();
        Matcher m = RANGE.matcher(loc);
        while (m.find()) {
            int a = Integer.parseInt(m.group(1));
            int b = m.group(2) == null ? a : Integer.parseInt(m.group(2));
            segments.add(new int[]{Math.min(a, b), Math.max(a, b)});
        }
        if (segments.isEmpty()) {
            return null;
        }
        if (loc.startsWith("join(complement(") || loc.startsWith("order(complement(")) {
            // Parts of a minus-strand join listed in reverse order.
            java.util.Collections.reverse(segments);
        }
        int drops = 0;
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int i = 0; i < segments.size(); i++) {
            min = Math.min(min, segments.get(i)[0]);
            max = Math.max(max, segments.get(i)[1]);
            if (i > 0 && segments.get(i)[0] < segments.get(i - 1)[0]) {
                drops++;
            }
        }
        int[] first = segments.get(0), last = segments.get(segments.size() - 1);
        if (segments.size() > 1 && drops == 1 && first[0] > last[1]) {
            return new int[]{first[0], last[1], antisense ? 1 : 0};
        }
        return new int[]{min, max, antisense ? 1 : 0};
    }
}
