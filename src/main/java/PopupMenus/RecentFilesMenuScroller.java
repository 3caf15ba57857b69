package PopupMenus;

import javax.swing.JMenu;

/**
 * The scroller of a recent-files menu. The caller refills it from the history each time the menu
 * opens.
 */
public class RecentFilesMenuScroller extends MenuScroller {

    public RecentFilesMenuScroller(JMenu menu) {
        super(menu);
    }
}
