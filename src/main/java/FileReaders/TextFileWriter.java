package FileReaders;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Line writer for library files. It opens (and replaces) its file in the constructor and writes
 * UTF-8 lines ending in "\r\n". Errors throw nothing: they are kept for getError().
 */
public class TextFileWriter {

    private BufferedWriter writer;
    private String error = "";

    public TextFileWriter(File file) {
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException ex) {
            error = (file == null) ? "No file given." : String.valueOf(ex.getLocalizedMessage());
        }
    }

    public boolean isOpen() {
        return writer != null;
    }

    /**
     * The first error met, or "" when every write succeeded.
     */
    public String getError() {
        return error;
    }

    /**
     * Writes the line and a "\r\n" terminator. Returns false when the writer is closed or fails.
     */
    public boolean writeLine(String line) {
        if (writer == null) {
            return false;
        }
        try {
            writer.write(line == null ? "" : line);
            writer.write("\r\n");
            return true;
        } catch (IOException ex) {
            if (error.isEmpty()) {
                error = String.valueOf(ex.getLocalizedMessage());
            }
            return false;
        }
    }

    /**
     * Flushes and closes the file. Returns false if anything failed since opening.
     */
    public boolean close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ex) {
                if (error.isEmpty()) {
                    error = String.valueOf(ex.getLocalizedMessage());
                }
            }
            writer = null;
        }
        return error.isEmpty();
    }
}
