package UserTools;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.UIManager;
import javax.swing.border.Border;

import themelaf.Theme;
import themelaf.ThemeChangeListener;
import themelaf.ThemeManager;

/**
 * Helpers that fill or decorate menus.
 */
public class MenuTools {

    /**
     * Fills menu with one radio item per theme, the installed one selected. Choosing an item
     * installs that theme and stores its name under historyKey. An owner that is a
     * ThemeChangeListener is registered with ThemeManager, so it follows the choice.
     */
    public static void setThemeMenus(JMenu menu, String historyKey, Component owner) {
        if (owner instanceof ThemeChangeListener) {
            ThemeManager.addThemeChangeListener((ThemeChangeListener) owner);
        }
        ButtonGroup group = new ButtonGroup();
        Theme current = ThemeManager.getTheme();
        for (Theme theme : ThemeManager.getThemes()) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(theme.getName());
            item.setToolTipText("Use the " + theme.getName() + " theme.");
            item.setSelected(current != null && current.getName().equals(theme.getName()));
            item.addActionListener(e -> {
                ThemeManager.installTheme(theme);
                History.getInstance().insert(historyKey, theme.getName(), 1, 1);
            });
            group.add(item);
            menu.add(item);
        }
    }

    /**
     * Puts a titled border carrying title around the menu's popup.
     */
    public static void setMenuBorderTitle(JMenu menu, String title) {
        JPopupMenu popup = menu.getPopupMenu();
        Border inner = UIManager.getBorder("PopupMenu.border");
        popup.setBorder(BorderFactory.createTitledBorder(inner, title));
    }
}
