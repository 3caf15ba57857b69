package UserTools;

import java.util.ArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The program's history store: short lists of recent values (file paths, the last theme) kept
 * under a key, newest first, plus the plain preferences node. Everything lives in
 * java.util.prefs under Preferences.userRoot().node(appName), "MuSIC" until setApp names
 * another. Each history list is a child node "history/KEY" holding the values under the keys
 * "0", "1", ... in order.
 */
public class History {

    private static final History instance = new History();
    private Preferences userPref = Preferences.userRoot().node("MuSIC");

    private History() {
    }

    /**
     * The single store shared by the whole program.
     */
    public static History getInstance() {
        return instance;
    }

    /**
     * Binds the store to the application. The preferences node is named by appName; a null or
     * empty name keeps the current node. The class is not needed by this store.
     */
    public void setApp(Class<?> appClass, String appName) {
        if (appName != null && appName.trim().length() > 0) {
            userPref = Preferences.userRoot().node(appName.trim());
        }
    }

    /**
     * The application's preferences node, for single settings such as booleans.
     */
    public Preferences getUserPref() {
        return userPref;
    }

    /**
     * Puts value at the front of the list under key. An equal entry further down is removed, so
     * the value appears once, and the list is cut to max entries. The third argument is not used.
     */
    public synchronized void insert(String key, String value, int unused, int max) {
        if (key == null || value == null) {
            return;
        }
        ArrayList<String> list = read(key);
        while (list.remove(value)) {
        }
        list.add(0, value);
        write(key, list, max);
    }

    /**
     * At most max values under key, newest first. An unknown key gives an empty array.
     */
    public synchronized String[] getAll(String key, int max) {
        ArrayList<String> list = read(key);
        int count = Math.max(0, Math.min(max, list.size()));
        return list.subList(0, count).toArray(new String[count]);
    }

    /**
     * Removes every entry equal to value from the list under key, keeping at most max entries.
     */
    public synchronized void deleteByValue(String key, String value, int max) {
        if (key == null) {
            return;
        }
        ArrayList<String> list = read(key);
        while (list.remove(value)) {
        }
        write(key, list, max);
    }

    /**
     * Writes pending changes to the backing store.
     */
    public void save() {
        try {
            userPref.flush();
        } catch (BackingStoreException | IllegalStateException ex) {
            System.err.println("History could not be saved: " + ex.getMessage());
        }
    }

    private Preferences listNode(String key) {
        // Preference node names may not contain '/' and are limited in length.
        String name = key.replace('/', '_');
        if (name.length() > Preferences.MAX_NAME_LENGTH) {
            name = name.substring(0, Preferences.MAX_NAME_LENGTH);
        }
        return userPref.node("history").node(name);
    }

    private ArrayList<String> read(String key) {
        ArrayList<String> list = new ArrayList<>();
        if (key == null) {
            return list;
        }
        Preferences node = listNode(key);
        for (int i = 0;; i++) {
            String v = node.get(Integer.toString(i), null);
            if (v == null) {
                break;
            }
            list.add(v);
        }
        return list;
    }

    private void write(String key, ArrayList<String> list, int max) {
        Preferences node = listNode(key);
        try {
            node.clear();
        } catch (BackingStoreException ex) {
            System.err.println("History could not be cleared: " + ex.getMessage());
        }
        int n = 0;
        for (String v : list) {
            if (n >= max) {
                break;
            }
            // Values longer than the store allows are left out.
            if (v != null && v.length() <= Preferences.MAX_VALUE_LENGTH) {
                node.put(Integer.toString(n++), v);
            }
        }
    }
}
