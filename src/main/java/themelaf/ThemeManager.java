package themelaf;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import UserTools.History;

/**
 * Keeps the program's themes and installs them. A theme is installed as the current theme of
 * the Metal look and feel; every open window is then updated and the listeners are told.
 */
public class ThemeManager {

    private static final List<Theme> themes = List.of(
            new Theme("Classic", 0x666699, 0x9999CC, 0xCCCCFF, 0x666666, 0x999999, 0xCCCCCC, 0xFFFFFF, 0x000000),
            new Theme("Light", 0x6382BF, 0xA3B8CC, 0xB8CFE5, 0x7A8A99, 0xB8CFE5, 0xEEEEEE, 0xFFFFFF, 0x000000),
            new Theme("Dark", 0x8CA0BE, 0x4A5A75, 0x3C4A64, 0x1E1E1E, 0x505050, 0x373737, 0x2D2D2D, 0xDCDCDC),
            new Theme("Dark 2", 0x7896C8, 0x3C5078, 0x324264, 0x14161C, 0x464E5A, 0x282E38, 0x1E222A, 0xC8D2DC),
            new Theme("Purple", 0x5A3C8C, 0xA08CD2, 0xC8B9EB, 0x5A506E, 0xA096B4, 0xE1DAF0, 0xFFFFFF, 0x28144A),
            new Theme("Purple, Light", 0x7858A8, 0xC0B0E6, 0xDCD2F5, 0x8278A0, 0xC3BCD7, 0xF0EBFA, 0xFAF8FF, 0x3C1E64),
            new Theme("Purple, Dark", 0xAA96DC, 0x5A468C, 0x503C7D, 0x191223, 0x5F5078, 0x372A4B, 0x281E37, 0xE1D2F5));
    private static final List<ThemeChangeListener> listeners = new ArrayList<>();
    private static Theme current;

    /**
     * The installed theme, or null while none has been installed.
     */
    public static Theme getTheme() {
        return current;
    }

    /**
     * Every theme, in menu order.
     */
    public static List<Theme> getThemes() {
        return themes;
    }

    /**
     * The theme with that name, or null.
     */
    public static Theme getTheme(String name) {
        for (Theme t : themes) {
            if (t.getName().equals(name)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Installs the theme last stored under historyKey, or Classic when none is stored or the
     * stored name is unknown.
     */
    public static void installLastThemeFor(String historyKey) {
        String[] last = History.getInstance().getAll(historyKey, 1);
        Theme theme = (last != null && last.length > 0) ? getTheme(last[0]) : null;
        installTheme(theme != null ? theme : themes.get(0));
    }

    /**
     * Registers a listener; a listener already registered is not added twice.
     */
    public static void addThemeChangeListener(ThemeChangeListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * Installs the theme through MetalLookAndFeel, updates the component tree of every window
     * and then tells the listeners.
     */
    public static void installTheme(Theme theme) {
        if (theme == null) {
            return;
        }
        MetalLookAndFeel.setCurrentTheme(theme);
        try {
            UIManager.setLookAndFeel(new MetalLookAndFeel());
        } catch (Exception ex) {
            System.err.println("Theme " + theme.getName() + " could not be installed: " + ex.getMessage());
            return;
        }
        current = theme;
        for (Window w : Window.getWindows()) {
            SwingUtilities.updateComponentTreeUI(w);
        }
        ThemeChangeEvent e = new ThemeChangeEvent(theme);
        for (ThemeChangeListener l : new ArrayList<>(listeners)) {
            l.themeChangeEvent(e);
        }
    }
}
