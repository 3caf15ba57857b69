package Buttons;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * Toggle button with its own popup menu, like LongPressButton. A click toggles at once as usual.
 * The menu trigger mouse button (the third button by default), or a press held past the delay,
 * opens the menu below the button instead; a long press then neither toggles the button nor fires
 * its action. Items are added with add(JMenuItem). A small arrow can be drawn in the lower right
 * corner to show that a menu exists.
 */
public class LongPressToggleButton extends JToggleButton {

    private LongPressButton.LongPress longPress;

    public LongPressToggleButton() {
        longPress = new LongPressButton.LongPress(this);
    }

    /**
     * Adds the item to the button's popup menu, not to the button itself.
     */
    public JMenuItem add(JMenuItem item) {
        return longPress.popup.add(item);
    }

    public void setDelay(int millis) {
        longPress.timer.setInitialDelay(millis);
    }

    /**
     * The mouse button (MouseEvent.BUTTON1..3) that opens the menu at once.
     */
    public void setMouseButtonMenuTrigger(int button) {
        longPress.trigger = button;
    }

    public void setShowArrow(boolean showArrow) {
        longPress.showArrow = showArrow;
        repaint();
    }

    public void setArrowColor(Color color) {
        longPress.arrowColor = color;
        repaint();
    }

    public void setArrowLineColor(Color color) {
        longPress.arrowLineColor = color;
        repaint();
    }

    public void setArrowWidth(int width) {
        longPress.arrowWidth = width;
        repaint();
    }

    public void setArrowHeight(int height) {
        longPress.arrowHeight = height;
        repaint();
    }

    public void setArrowInset(int inset) {
        longPress.arrowInset = inset;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        longPress.paintArrow(g);
    }

    /**
     * The popup menu is not part of the component tree, so it follows look and feel changes here.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        if (longPress != null) {
            SwingUtilities.updateComponentTreeUI(longPress.popup);
        }
    }
}
