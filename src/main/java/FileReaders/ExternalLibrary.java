package FileReaders;

import UserTools.History;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Base of a library kept in a user-chosen text file. The subclass reads lines in
 * loadFileContents and writes them in saveContents; this class opens and saves the file and keeps
 * its path in the user preferences under the history key, so it can be opened again at start.
 * <p>
 * The constructor only calls init(), which sets the key, title, names and extensions. It loads
 * nothing, because the subclass's own fields are not set up yet at that point.
 */
public abstract class ExternalLibrary {

    private String historyKey = "";
    private String title = "";
    private String defaultSaveName = "";
    private String openExtension = "";
    private String saveExtension = "";
    private String loadedFilePath = "";
    private boolean loaded = false;
    private String error = "";

    protected ExternalLibrary() {
        init();
    }

    /**
     * Sets the history key, title, default save name and extensions.
     */
    public abstract void init();

    /**
     * Empties the library's contents.
     */
    public abstract void clear();

    /**
     * Reads the named file into the library. Returns whether it was read.
     */
    public abstract boolean loadFileContents(String fileName);

    /**
     * Writes the library's lines. Returns whether it succeeded.
     */
    public abstract boolean saveContents(TextFileWriter writer);

    /**
     * Returns the lines of a UTF-8 text file, or an empty array when it cannot be read.
     */
    protected String[] getFileData(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return new String[0];
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8))) {
            return reader.lines().toArray(String[]::new);
        } catch (IOException | RuntimeException ex) {
            error = String.valueOf(ex.getLocalizedMessage());
            return new String[0];
        }
    }

    /**
     * Empties the library and loads the file. On success the path is remembered and stored under
     * the history key. An empty path unloads the library and clears the stored path. A file that
     * cannot be read leaves the library empty and not loaded.
     */
    public boolean open(String path) {
        clear();
        loaded = false;
        loadedFilePath = "";
        error = "";
        if (path == null || path.trim().isEmpty()) {
            storePath("");
            return false;
        }
        File file = new File(path.trim());
        if (!file.isFile() || !file.canRead()) {
            error = "File not found or not readable: " + file.getAbsolutePath();
            return false;
        }
        if (!loadFileContents(file.getAbsolutePath())) {
            clear();
            if (error.isEmpty()) {
                error = "File could not be read: " + file.getAbsolutePath();
            }
            return false;
        }
        loadedFilePath = file.getAbsolutePath();
        loaded = true;
        storePath(loadedFilePath);
        return true;
    }

    /**
     * Writes the library to the loaded file. Returns false when no file is loaded; use saveAs
     * for a new file.
     */
    public boolean save() {
        if (!loaded || loadedFilePath.isEmpty()) {
            error = "No library file is set.";
            return false;
        }
        return saveAs(loadedFilePath);
    }

    /**
     * Writes the library to the path, which then becomes the loaded file and is stored under the
     * history key.
     */
    public boolean saveAs(String path) {
        error = "";
        if (path == null || path.trim().isEmpty()) {
            error = "No file name given.";
            return false;
        }
        File file = new File(path.trim());
        TextFileWriter writer = new TextFileWriter(file);
        if (!writer.isOpen()) {
            error = writer.getError();
            return false;
        }
        boolean ok = saveContents(writer);
        if (!writer.close() || !ok) {
            error = writer.getError().isEmpty() ? "Library contents could not be written." : writer.getError();
            return false;
        }
        loadedFilePath = file.getAbsolutePath();
        loaded = true;
        storePath(loadedFilePath);
        return true;
    }

    private void storePath(String path) {
        if (historyKey != null && !historyKey.isEmpty()) {
            History.getInstance().getUserPref().put(historyKey, path);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The absolute path of the loaded file, or "" when none is loaded.
     */
    public String getLoadedFilePath() {
        return loadedFilePath;
    }

    /**
     * The reason the last open or save failed, or "".
     */
    public String getError() {
        return error;
    }

    public String getHistoryKey() {
        return historyKey;
    }

    protected void setHistoryKey(String key) {
        historyKey = key == null ? "" : key;
    }

    public String getTitle() {
        return title;
    }

    protected void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    /**
     * The file name offered when a library file is created, for example "MuSIC_UserRefs.da2".
     */
    public String getDefaultSaveName() {
        return defaultSaveName;
    }

    protected void setDefaultSaveName(String name) {
        defaultSaveName = name == null ? "" : name;
    }

    protected void setOpenExtension(String extension) {
        openExtension = extension == null ? "" : extension;
    }

    /**
     * The extension, with its dot, given to a saved file.
     */
    public String getSaveExtension() {
        return saveExtension;
    }

    protected void setSaveExtension(String extension) {
        saveExtension = extension == null ? "" : extension;
    }
}
