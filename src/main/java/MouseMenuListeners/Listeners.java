package MouseMenuListeners;

import java.awt.Component;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/**
 * Attaches one mouse listener to every menu entry or toolbar button, for example to show their
 * tool tips in a status line.
 */
public class Listeners {

    /**
     * Adds l to every menu of the bar and, recursively, to every item, submenu and separator in
     * their popups.
     */
    public static void setMenuBarListeners(JMenuBar bar, MouseListener l) {
        if (bar == null || l == null) {
            return;
        }
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            if (menu != null) {
                addToMenu(menu, l);
            }
        }
    }

    /**
     * Adds l to the buttons of the toolbar only; separators and other components are skipped.
     */
    public static void setToolbarListeners(JToolBar bar, MouseListener l) {
        if (bar == null || l == null) {
            return;
        }
        for (Component c : bar.getComponents()) {
            if (c instanceof AbstractButton) {
                c.addMouseListener(l);
            }
        }
    }

    private static void addToMenu(JMenu menu, MouseListener l) {
        menu.addMouseListener(l);
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenu) {
                addToMenu((JMenu) c, l);
            } else if (c instanceof JComponent) {
                c.addMouseListener(l);
            }
        }
    }
}
