package themelaf;

/**
 * Told when ThemeManager has installed a new theme and updated the open windows.
 */
public interface ThemeChangeListener {

    void themeChangeEvent(ThemeChangeEvent e);
}
