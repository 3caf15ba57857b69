package FastQReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The reads of one FASTQ file. Each record is a "@name" line, the bases (one or more lines), a
 * "+" line and the qualities, which are as long as the bases. Blank lines between records are
 * skipped.
 */
public class FastQFile {

    /** The reads in file order; never null. */
    public FastQEntry[] entries = new FastQEntry[0];

    private static volatile String errorMessage = "";

    /**
     * Reads every record of the file. Returns null when the file cannot be read or a record is
     * malformed, and a file with no records gives no entries; in both cases getErrorMessage says
     * why.
     */
    public static FastQFile getFastQFileContents(File file) {
        errorMessage = "";
        ArrayList<FastQEntry> list = new ArrayList<>();
        int lineNo = 0;
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.ISO_8859_1)) {
            String line;
            while ((line = reader.readLine()) != null) {
                lineNo++;
                if (line.trim().isEmpty()) {
                    continue;
                }
                if (!line.startsWith("@")) {
                    errorMessage = "Line " + lineNo + ": a record must start with '@'";
                    return null;
                }
                String name = line;
                StringBuilder bases = new StringBuilder();
                while ((line = reader.readLine()) != null && !line.startsWith("+")) {
                    lineNo++;
                    bases.append(line.trim());
                }
                lineNo++;
                if (line == null) {
                    errorMessage = "Line " + lineNo + ": the '+' line of " + name + " is missing";
                    return null;
                }
                int qualLen = 0;
                while (qualLen < bases.length() && (line = reader.readLine()) != null) {
                    lineNo++;
                    qualLen += line.trim().length();
                }
                if (qualLen != bases.length()) {
                    errorMessage = "Line " + lineNo + ": the qualities of " + name + " do not match its bases";
                    return null;
                }
                list.add(new FastQEntry(name, bases.toString()));
            }
        } catch (IOException | RuntimeException e) {
            errorMessage = e.getClass().getSimpleName() + ": " + e.getLocalizedMessage();
            return null;
        }
        if (list.isEmpty()) {
            errorMessage = "No FastQ entries found";
        }
        FastQFile out = new FastQFile();
        out.entries = list.toArray(new FastQEntry[0]);
        return out;
    }

    /**
     * The reason the last load failed, or "" after a load that worked.
     */
    public static String getErrorMessage() {
        return errorMessage;
    }
}
