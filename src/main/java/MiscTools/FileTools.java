package MiscTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers. The last error is kept for getError().
 */
public class FileTools {

    private static volatile String error = "";

    private FileTools() {
    }

    /**
     * Writes the bytes to the file, replacing it. Returns false, with getError() set, when there
     * is no data or the write fails.
     */
    public static boolean writeFile(File file, byte[] data) {
        if (file == null) {
            error = "No file given.";
            return false;
        }
        if (data == null) {
            error = "No data to write (the stored data could not be decoded).";
            return false;
        }
        try {
            Files.write(file.toPath(), data);
            error = "";
            return true;
        } catch (IOException | RuntimeException ex) {
            error = String.valueOf(ex.getLocalizedMessage());
            return false;
        }
    }

    /**
     * The error of the last failed call, or "".
     */
    public static String getError() {
        return error;
    }
}
