package CustomCheckBox;

import java.awt.Component;
import java.awt.Graphics;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;

/**
 * One icon per button state, stored under numeric keys: 2 normal, 1 hot (rollover), 4 pressed and
 * 32 disabled-selected. A state without its own icon falls back to the normal icon.
 */
public class ButtonStatedIcon implements Icon {

    private final HashMap<Integer, Icon> icons = new HashMap<>();

    public ButtonStatedIcon() {
    }

    /**
     * The icon stored under key itself, without fallback; null when none is set.
     */
    public Icon getIcon(int key) {
        return icons.get(key);
    }

    /**
     * Stores the icon under key; null removes it.
     */
    public void setIcon(Icon icon, int key) {
        if (icon == null) {
            icons.remove(key);
        } else {
            icons.put(key, icon);
        }
    }

    /**
     * Whether an icon would be drawn in this state, counting the normal-icon fallback.
     */
    public boolean hasIcon(int state) {
        return iconFor(state) != null;
    }

    private Icon iconFor(int state) {
        Icon icon = icons.get(state);
        return icon != null ? icon : icons.get(2);
    }

    /**
     * The widest of the stored icons, so the layout does not shift between states.
     */
    @Override
    public int getIconWidth() {
        int w = 0;
        for (Icon icon : icons.values()) {
            w = Math.max(w, icon.getIconWidth());
        }
        return w;
    }

    @Override
    public int getIconHeight() {
        int h = 0;
        for (Icon icon : icons.values()) {
            h = Math.max(h, icon.getIconHeight());
        }
        return h;
    }

    /**
     * Paints the icon for the state of c's button model: disabled and selected 32, pressed 4,
     * rollover 1, otherwise normal 2. A component that is not a button gets the normal icon.
     */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int state = 2;
        if (c instanceof AbstractButton) {
            ButtonModel m = ((AbstractButton) c).getModel();
            if (!m.isEnabled() && m.isSelected()) {
                state = 32;
            } else if (m.isPressed() && m.isArmed()) {
                state = 4;
            } else if (m.isRollover()) {
                state = 1;
            }
        }
        Icon icon = iconFor(state);
        if (icon != null) {
            icon.paintIcon(c, g, x, y);
        }
    }
}
