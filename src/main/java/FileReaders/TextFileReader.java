package FileReaders;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Line reader that opens its file in the constructor and reads one line ahead, so EOF() is
 * already true for an empty file. Lines end in "\r\n", "\n" or "\r" and come back without the
 * terminator. Text is read with the default charset, the one java.io.FileWriter writes with.
 */
public class TextFileReader {

    private BufferedReader reader;
    private String nextLine;
    private String error = "";
    private final long fileSize;

    /**
     * Opens the file. Failure throws nothing: isOpen() is false and getError() says why.
     */
    public TextFileReader(File file) {
        fileSize = (file == null) ? 0 : file.length();
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.defaultCharset()));
            nextLine = reader.readLine();
        } catch (IOException | RuntimeException ex) {
            error = (file == null) ? "No file given." : String.valueOf(ex.getLocalizedMessage());
            Close();
        }
    }

    public boolean isOpen() {
        return reader != null;
    }

    /**
     * The last error, or "".
     */
    public String getError() {
        return error;
    }

    /**
     * True when no line is left, or the file is not open.
     */
    public boolean EOF() {
        return nextLine == null;
    }

    /**
     * Returns the next line without its terminator, or "" at the end of the file.
     */
    public String GetLine() {
        if (nextLine == null) {
            return "";
        }
        String line = nextLine;
        try {
            nextLine = reader.readLine();
        } catch (IOException ex) {
            error = String.valueOf(ex.getLocalizedMessage());
            nextLine = null;
        }
        return line;
    }

    /**
     * The size of the file in bytes.
     */
    public long getFileSize() {
        return fileSize;
    }

    public void Close() {
        nextLine = null;
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ex) {
                error = String.valueOf(ex.getLocalizedMessage());
            }
            reader = null;
        }
    }
}
