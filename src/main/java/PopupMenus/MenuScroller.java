package PopupMenus;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Makes a long menu scroll. The menu's popup shows the fixed top items, then a window of at most
 * VISIBLE_ITEMS scrollable items between an up and a down arrow, which appear only when there are
 * more items than fit. Resting the pointer on an arrow, pressing it, or turning the mouse wheel
 * over the popup scrolls. The scroller owns the popup's contents: after every change the popup is
 * rebuilt from its lists.
 */
public class MenuScroller {

    /**
     * How many scrollable items are shown at once.
     */
    static final int VISIBLE_ITEMS = 15;
    private final JMenu menu;
    private final List<JComponent> topItems = new ArrayList<>();
    private final List<JMenuItem> scrollItems = new ArrayList<>();
    private final ArrowItem upItem = new ArrowItem(true, () -> scroll(-1));
    private final ArrowItem downItem = new ArrowItem(false, () -> scroll(1));
    private int first;

    public MenuScroller(JMenu menu) {
        this.menu = menu;
        JPopupMenu popup = menu.getPopupMenu();
        popup.setLayout(new StackLayout(scrollItems));
        popup.addMouseWheelListener(e -> scroll(e.getWheelRotation()));
        refresh();
    }

    /**
     * Removes every fixed top item.
     */
    public void clearTopFixedItem() {
        topItems.clear();
        refresh();
    }

    /**
     * Removes every scrollable item and scrolls back to the top.
     */
    public void clearScrollableItem() {
        scrollItems.clear();
        first = 0;
        refresh();
    }

    /**
     * This scroller keeps no fixed bottom items, so this only rebuilds the popup.
     */
    public void clearBottomFixedItem() {
        refresh();
    }

    /**
     * Adds an item (a menu item, a separator, ...) to the fixed part above the scrolling items.
     */
    public void addTopFixedItem(JComponent item) {
        topItems.add(item);
        refresh();
    }

    /**
     * Adds a menu item to the end of the scrolling part.
     */
    public void addScrollableItem(JMenuItem item) {
        scrollItems.add(item);
        refresh();
    }

    private void scroll(int delta) {
        int max = Math.max(0, scrollItems.size() - VISIBLE_ITEMS);
        int n = Math.max(0, Math.min(max, first + delta));
        if (n != first) {
            first = n;
            refresh();
        }
    }

    /**
     * Puts the top items, the arrows and the visible window of scrollable items into the popup.
     */
    private void refresh() {
        List<Component> want = new ArrayList<>(topItems);
        first = Math.max(0, Math.min(first, scrollItems.size() - VISIBLE_ITEMS));
        boolean scrolling = scrollItems.size() > VISIBLE_ITEMS;
        if (scrolling) {
            want.add(upItem);
        }
        want.addAll(scrollItems.subList(first, Math.min(scrollItems.size(), first + VISIBLE_ITEMS)));
        if (scrolling) {
            want.add(downItem);
        }
        JPopupMenu popup = menu.getPopupMenu();
        sync(popup, want);
        popup.revalidate();
        popup.repaint();
        if (popup.isShowing()) {
            popup.pack();
        }
    }

    /**
     * Makes p hold exactly the components of want, in order. Components that stay are moved
     * rather than removed and added again, so an arrow under the pointer keeps its state.
     */
    static void sync(Container p, List<? extends Component> want) {
        for (Component c : p.getComponents()) {
            if (!want.contains(c)) {
                p.remove(c);
            }
        }
        for (int i = 0; i < want.size(); i++) {
            Component c = want.get(i);
            if (c.getParent() == p) {
                if (p.getComponent(i) != c) {
                    p.setComponentZOrder(c, i);
                }
            } else {
                p.add(c, i);
            }
        }
    }

    /**
     * Stacks the components from the top, each at its preferred height and the full width; spare
     * room stays empty at the bottom. The preferred width also covers the scrollable items that
     * are scrolled out of view, so scrolling does not change the popup's size.
     */
    static class StackLayout implements LayoutManager {

        private final List<? extends Component> allItems;

        StackLayout(List<? extends Component> allItems) {
            this.allItems = allItems;
        }

        @Override
        public Dimension preferredLayoutSize(Container p) {
            Insets in = p.getInsets();
            int w = 0;
            int h = 0;
            for (Component c : p.getComponents()) {
                if (c.isVisible()) {
                    Dimension d = c.getPreferredSize();
                    w = Math.max(w, d.width);
                    h += d.height;
                }
            }
            for (Component c : allItems) {
                if (c.getParent() != p) {
                    w = Math.max(w, c.getPreferredSize().width);
                }
            }
            return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
        }

        @Override
        public Dimension minimumLayoutSize(Container p) {
            return preferredLayoutSize(p);
        }

        @Override
        public void layoutContainer(Container p) {
            Insets in = p.getInsets();
            int y = in.top;
            int w = p.getWidth() - in.left - in.right;
            for (Component c : p.getComponents()) {
                if (c.isVisible()) {
                    int h = c.getPreferredSize().height;
                    c.setBounds(in.left, y, w, h);
                    y += h;
                }
            }
        }

        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        @Override
        public void removeLayoutComponent(Component comp) {
        }
    }

    /**
     * An arrow entry that scrolls while the pointer rests on it (it is armed) and once per press.
     * It swallows clicks, so the popup stays open.
     */
    static class ArrowItem extends JMenuItem {

        private final Runnable step;
        private final Timer timer;

        ArrowItem(boolean up, Runnable step) {
            this.step = step;
            setIcon(new ArrowIcon(up));
            setHorizontalAlignment(SwingConstants.CENTER);
            timer = new Timer(100, e -> step.run());
            timer.setInitialDelay(250);
            getModel().addChangeListener(e -> {
                if (getModel().isArmed()) {
                    if (!timer.isRunning()) {
                        timer.start();
                    }
                } else {
                    timer.stop();
                }
            });
        }

        @Override
        protected void processMouseEvent(MouseEvent e) {
            switch (e.getID()) {
                case MouseEvent.MOUSE_PRESSED:
                    step.run();
                    e.consume();
                    break;
                case MouseEvent.MOUSE_RELEASED:
                case MouseEvent.MOUSE_CLICKED:
                    e.consume();
                    break;
                default:
                    super.processMouseEvent(e);
            }
        }
    }

    /**
     * A small filled triangle pointing up or down, in the item's text colour.
     */
    private static class ArrowIcon implements Icon {

        private final boolean up;

        ArrowIcon(boolean up) {
            this.up = up;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            Color fg = c.getForeground();
            g.setColor(fg != null ? fg : Color.black);
            int[] xs = { x, x + 8, x + 4 };
            int[] ys = up ? new int[]{ y + 5, y + 5, y + 1 } : new int[]{ y + 1, y + 1, y + 5 };
            g.fillPolygon(xs, ys, 3);
        }

        @Override
        public int getIconWidth() {
            return 9;
        }

        @Override
        public int getIconHeight() {
            return 6;
        }
    }
}
