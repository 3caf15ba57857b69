package PopupMenus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A popup with a search field and an X button at the top, then the fixed components added with
 * add(Component) (separators, for example), then a scrolling list of the menu items added with
 * add(JMenuItem). Typing in the field shows only the items whose text or tool tip contains the
 * typed text, ignoring case. The scrolling works as in MenuScroller. What the X button does is
 * up to the caller.
 */
public class ScrollSearchPopupMenu extends JPopupMenu {

    private final JTextField textField = new JTextField(18);
    private final JButton buttonX = new JButton("X");
    private final JPanel header = new JPanel(new BorderLayout(2, 0));
    private final List<Component> fixedItems = new ArrayList<>();
    private final List<JMenuItem> scrollItems = new ArrayList<>();
    private final MenuScroller.ArrowItem upItem = new MenuScroller.ArrowItem(true, () -> scroll(-1));
    private final MenuScroller.ArrowItem downItem = new MenuScroller.ArrowItem(false, () -> scroll(1));
    private int first;
    private int shownCount;

    public ScrollSearchPopupMenu() {
        textField.setToolTipText("Type to show only the entries containing the text.");
        buttonX.setToolTipText("Remove links for files that no longer exist.");
        buttonX.setMargin(new Insets(0, 4, 0, 4));
        buttonX.setFocusable(false);
        header.setOpaque(false);
        header.add(textField, BorderLayout.CENTER);
        header.add(buttonX, BorderLayout.EAST);
        textField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                first = 0;
                refreshMenu();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                first = 0;
                refreshMenu();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        setLayout(new MenuScroller.StackLayout(scrollItems));
        addMouseWheelListener(e -> scroll(e.getWheelRotation()));
        refreshMenu();
    }

    /**
     * The search field.
     */
    public JTextComponent getTextField() {
        return textField;
    }

    /**
     * The X button beside the search field.
     */
    public AbstractButton getButtonX() {
        return buttonX;
    }

    /**
     * Adds a fixed component below the search field.
     */
    @Override
    public Component add(Component c) {
        fixedItems.add(c);
        refreshMenu();
        return c;
    }

    /**
     * Adds a menu item to the scrolling list.
     */
    @Override
    public JMenuItem add(JMenuItem item) {
        scrollItems.add(item);
        refreshMenu();
        return item;
    }

    /**
     * Every scrolling item, including those the search hides.
     */
    public JMenuItem[] getScrollItems() {
        return scrollItems.toArray(new JMenuItem[0]);
    }

    /**
     * Removes an item from the scrolling list. With refreshNow false the popup keeps showing it
     * until refreshMenu is called.
     */
    public void removeScrollItem(JMenuItem item, boolean refreshNow) {
        scrollItems.remove(item);
        if (refreshNow) {
            refreshMenu();
        }
    }

    /**
     * Rebuilds the popup from the search text and the lists. The popup keeps its size while it is
     * showing; rows that are no longer needed leave empty space at the bottom.
     */
    public void refreshMenu() {
        String query = textField.getText().trim().toLowerCase(Locale.ROOT);
        List<JMenuItem> matches = new ArrayList<>();
        for (JMenuItem item : scrollItems) {
            if (query.isEmpty() || contains(item.getText(), query) || contains(item.getToolTipText(), query)) {
                matches.add(item);
            }
        }
        shownCount = matches.size();
        first = Math.max(0, Math.min(first, shownCount - MenuScroller.VISIBLE_ITEMS));
        boolean scrolling = shownCount > MenuScroller.VISIBLE_ITEMS;
        List<Component> want = new ArrayList<>();
        want.add(header);
        want.addAll(fixedItems);
        if (scrolling) {
            want.add(upItem);
        }
        want.addAll(matches.subList(first, Math.min(shownCount, first + MenuScroller.VISIBLE_ITEMS)));
        if (scrolling) {
            want.add(downItem);
        }
        MenuScroller.sync(this, want);
        revalidate();
        repaint();
    }

    /**
     * Shows the popup at x, y in the invoker's coordinates, with the list scrolled to the top and
     * the search field focused.
     */
    public void showPopup(Component invoker, int x, int y) {
        first = 0;
        refreshMenu();
        show(invoker, x, y);
        SwingUtilities.invokeLater(textField::requestFocus);
    }

    private void scroll(int delta) {
        int max = Math.max(0, shownCount - MenuScroller.VISIBLE_ITEMS);
        int n = Math.max(0, Math.min(max, first + delta));
        if (n != first) {
            first = n;
            refreshMenu();
        }
    }

    private static boolean contains(String s, String query) {
        return s != null && s.toLowerCase(Locale.ROOT).contains(query);
    }
}
