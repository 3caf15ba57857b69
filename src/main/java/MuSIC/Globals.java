package MuSIC;

import BinaryTrees.BinaryChain;

import Chromatograms.ChromatForm;

import Data.ReferenceLibrary;

import NotePad.NotePadWindow;

import PlateMapper.FrmPlateViewer;

import Plugins.PluginLoader;

import Renderers.BasicGradientRenderer;

import RenreVex.GenBankFile;

import StatusBarDialogs.FrmStatusBar;

import StatusWindow.FrmStatus;

import UndoRedo.UndoRedoManager;

import UserTools.History;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ImageIcon;
import javax.swing.text.StyledDocument;

/**
 * Static state shared by the whole program. FrmMain fills in the window-related fields while it
 * starts; everything else has a usable value as soon as the class is loaded.
 */
public class Globals {

    //<editor-fold defaultstate="collapsed" desc="Windows and display">
    public static FrmMain mainForm;
    public static FrmStatus frmStatus;
    public static FrmStatusBar formStatusBar;
    public static BasicGradientRenderer progBarThumbRenderer;
    /**
     * Progress bar end colour while saving or loading, and while aligning or embedding.
     */
    public static Color saveLoadColor = new Color(0, 120, 255);
    public static Color alignColor = new Color(0, 190, 60);
    public static ImageIcon icon;
    public static ImageIcon promptIcon;
    public static ImageIcon seqBackIcon;
    /**
     * Set only after the main frame is shown, so both are null before that.
     */
    public static Font titleFont;
    public static Font titleFontBold;
    public static StyledDocument txtSeqDoc;
    public static String userName = System.getProperty("user.name");
    public static String buildDate;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Project state">
    public static File projectFile = null;
    public static final History history = History.getInstance();
    public static AlignmentOptions defaultOptions = new AlignmentOptions();
    /**
     * Replaced while an interactive alignment runs, so it is not final.
     */
    public static AlignmentOptions options = new AlignmentOptions();
    public static final UndoRedoManager undoManager = new UndoRedoManager();
    public static final ReferenceLibrary refLibrary = new ReferenceLibrary();
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Open editors">
    // Copy-on-write lists, so a window may remove itself while FrmMain.CloseWindows iterates.
    public static final CopyOnWriteArrayList<NotePadWindow> noteEditors = new CopyOnWriteArrayList<>();
    public static final CopyOnWriteArrayList<ChromatForm> seqEditors = new CopyOnWriteArrayList<>();
    public static final CopyOnWriteArrayList<FrmAlignView> alignmentEditors = new CopyOnWriteArrayList<>();
    public static final CopyOnWriteArrayList<FrmPlateViewer> plateEditors = new CopyOnWriteArrayList<>();
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Plugins">
    /**
     * Plugins found in the jars of the "plugins" folder beside the program's jar, keyed by
     * Plugin.getFinalPathName. Refilled by updatePlugins.
     */
    public static BinaryChain<Plugin> defaultPlugins = new BinaryChain<Plugin>();
    /**
     * Plugins loaded by the user from a chosen jar for this session.
     */
    public static final BinaryChain<Plugin> tempPlugins = new BinaryChain<Plugin>();
    /**
     * The jars (path to last-modified time) that defaultPlugins was last loaded from.
     */
    private static TreeMap<String, Long> loadedPluginJars = null;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Colours">
    /**
     * Default trace colours; a theme may replace them at start-up.
     */
    public static Color colorA = new Color(0, 170, 0);
    public static Color colorC = new Color(0, 0, 230);
    public static Color colorG = Color.BLACK;
    public static Color colorT = new Color(220, 0, 0);

    /**
     * Confidence colour tables, one row per table. A base's colour is row[min(length-1,
     * conf*100/255+5)], so each row holds 106 colours, from low to high confidence.
     */
    public static final Color[][] confColors = {
        genConfRow(new Color(150, 0, 0), new Color(255, 210, 0), new Color(170, 255, 170)),
        genConfRow(new Color(40, 40, 40), new Color(140, 140, 140), Color.WHITE)
    };
    /**
     * Per table: bases whose colour index is below this value are drawn with white text.
     */
    public static final int[] confColorCutOff = {25, 45};
    /**
     * The confidence table in use.
     */
    public static int confTable = 0;
    //</editor-fold>

    /**
     * Builds a 106-colour ramp that blends low to mid over the first half and mid to high over the
     * second half.
     */
    private static Color[] genConfRow(Color low, Color mid, Color high) {
        Color[] row = new Color[106];
        int half = row.length / 2;
        for (int x = 0; x < row.length; x++) {
            if (x < half) {
                row[x] = blend(low, mid, x / (float) half);
            } else {
                row[x] = blend(mid, high, (x - half) / (float) (row.length - 1 - half));
            }
        }
        return row;
    }

    private static Color blend(Color a, Color b, float f) {
        return new Color(Math.round(a.getRed() + (b.getRed() - a.getRed()) * f),
                Math.round(a.getGreen() + (b.getGreen() - a.getGreen()) * f),
                Math.round(a.getBlue() + (b.getBlue() - a.getBlue()) * f));
    }

    /**
     * The build string; it is read from BuildDate until FrmMain stores it.
     */
    public static String getBuild() {
        return buildDate == null ? BuildDater.BuildDate.getBuild() : buildDate;
    }

    /**
     * Today's date, for example "2024-03-09".
     */
    public static String getFormattedDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * The current time, for example "14:05:31".
     */
    public static String getFormattedTime() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    /**
     * 1 for true and 0 for false; read back with MyTools.stringToBoolean.
     */
    public static int booleanToInt(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * Maps a parent key read from a project file to the key in use now. With legacy set, the fixed
     * folder keys written without their leading underscore ("Project", "Clones", "ORFFolder",
     * "EF_Folder", "RefFolder") get it back. Other keys, and all keys when legacy is false, are
     * returned as they are; null gives "".
     */
    public static String parentID(String key, boolean legacy) {
        if (key == null) {
            return "";
        }
        if (legacy) {
            switch (key) {
                case "Project":
                case "Clones":
                case "ORFFolder":
                case "EF_Folder":
                case "RefFolder":
                    return "_" + key;
            }
        }
        return key;
    }

    //<editor-fold defaultstate="collapsed" desc="Reference loading">
    /**
     * Asks for a GenBank file and makes it the project reference (NodeReference.loadFromFile).
     * A successful load refreshes the reference folder and marks the project changed.
     */
    public static void loadGBRef() {
        if (TreeNodes.nodeRefSeq.loadFromFile()) {
            refLoaded(TreeNodes.nodeRefSeq.getText());
        }
    }

    /**
     * Makes the GenBank file the project reference. A file that is not GenBank text leaves the
     * reference as it was and is logged.
     */
    public static void loadGBRef(File file) {
        if (file == null) {
            return;
        }
        if (TreeNodes.nodeRefSeq.loadFromGenBank(GenBankFile.loadGBFile(file))) {
            refLoaded(file.getName());
        } else {
            frmStatus.addLog("Could not load " + file.getName() + " as a reference: not a GenBank file.", Color.ORANGE);
        }
    }

    /**
     * Makes an already read GenBank file the project reference; used for embedded files.
     */
    public static void loadGBRef(GenBankFile file) {
        if (TreeNodes.nodeRefSeq.loadFromGenBank(file)) {
            refLoaded(TreeNodes.nodeRefSeq.getText());
        } else {
            frmStatus.addLog("Could not load the reference: not GenBank text.", Color.ORANGE);
        }
    }

    /**
     * The steps shared by every way of loading a reference once the nodes are filled: redraw the
     * reference folder, show it, log and mark the project changed. No undo step is recorded.
     */
    private static void refLoaded(String source) {
        if (TreeNodes.tree != null) {
            TreeNodes.tree.notifyNodeChanged(TreeNodes.nodeRefFolder);
            TreeNodes.tree.expandNode(TreeNodes.nodeRefFolder);
            TreeNodes.tree.expandNode(TreeNodes.nodeROIFolder);
        }
        if (frmStatus != null) {
            frmStatus.addLog("Reference loaded from " + source);
        }
        TreeNodes.nodeProject.setChanged(true);
    }
    //</editor-fold>

    /**
     * Reloads defaultPlugins from the jars in the "plugins" folder beside the program's jar (or
     * beside its class folder when run unpacked). The jars are read again only when the set of
     * jars or their dates have changed. Each plugin's instance is the main window.
     */
    public static void updatePlugins() {
        File dir = getPluginFolder();
        File[] jars = (dir == null) ? null : dir.listFiles((File f) -> f.isFile() && f.getName().toLowerCase().endsWith(".jar"));
        TreeMap<String, Long> found = new TreeMap<>();
        if (jars != null) {
            for (File jar : jars) {
                found.put(jar.getAbsolutePath(), jar.lastModified());
            }
        }
        if (!found.equals(loadedPluginJars)) {
            loadDefaultPlugins(found);
        }
        for (Plugin p : defaultPlugins) {
            p.instance = mainForm;
        }
        for (Plugin p : tempPlugins) {
            p.instance = mainForm;
        }
    }

    /**
     * Loads every plugin of the given jars into a fresh defaultPlugins, sorted by name.
     */
    private static void loadDefaultPlugins(TreeMap<String, Long> found) {
        BinaryChain<Plugin> plugins = new BinaryChain<Plugin>();
        PluginLoader<Plugin> loader = new PluginLoader<Plugin>(Plugin.class);
        for (String path : found.keySet()) {
            ArrayList<Plugin> list = loader.loadPluginsFromFile(new File(path));
            if (list != null) {
                for (Plugin p : list) {
                    plugins.addIfAbsent(p, p.getFinalPathName());
                }
            }
        }
        plugins.sort(new Comparator<Plugin>() {
            @Override
            public int compare(Plugin o1, Plugin o2) {
                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
            }
        });
        defaultPlugins = plugins;
        loadedPluginJars = found;
    }

    /**
     * The "plugins" folder in the folder that holds the program's jar, or null if the code
     * location is unknown.
     */
    private static File getPluginFolder() {
        try {
            File location = new File(Globals.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            File parent = location.getParentFile();
            return (parent == null) ? null : new File(parent, "plugins");
        } catch (Exception ex) {
            return null;
        }
    }
}
