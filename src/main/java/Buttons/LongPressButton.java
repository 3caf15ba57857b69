package Buttons;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Button with its own popup menu. A click acts at once as usual. The menu trigger mouse button
 * (the third button by default), or a press held past the delay, opens the menu below the button
 * instead; a long press then neither clicks the button nor fires its action. The menu, the timing
 * and the arrow are shared with LongPressToggleButton, which adds items and shows the arrow.
 */
public class LongPressButton extends JButton {

    private LongPress longPress;

    public LongPressButton() {
        longPress = new LongPress(this);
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

    public void setArrowColor(Color color) {
        longPress.arrowColor = color;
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

    /**
     * The menu, long-press timing and arrow shared by LongPressButton and LongPressToggleButton.
     */
    static final class LongPress extends MouseAdapter {

        final AbstractButton button;
        final JPopupMenu popup = new JPopupMenu();
        final Timer timer;
        int trigger = MouseEvent.BUTTON3;
        boolean showArrow = false;
        Color arrowColor = Color.DARK_GRAY;
        Color arrowLineColor = null;
        int arrowWidth = 4;
        int arrowHeight = 4;
        int arrowInset = 2;

        LongPress(AbstractButton button) {
            this.button = button;
            timer = new Timer(500, e -> longPressed());
            timer.setRepeats(false);
            button.addMouseListener(this);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (!button.isEnabled()) {
                return;
            }
            if (e.getButton() == trigger) {
                timer.stop();
                // The left button has already armed the model when it is the trigger.
                disarm();
                showPopup();
            } else if (e.getButton() == MouseEvent.BUTTON1) {
                timer.restart();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            timer.stop();
        }

        @Override
        public void mouseExited(MouseEvent e) {
            timer.stop();
        }

        /**
         * Still pressed after the delay: the press becomes a menu request. Without menu items the
         * press stays an ordinary click.
         */
        private void longPressed() {
            ButtonModel m = button.getModel();
            if (m.isPressed() && popup.getComponentCount() > 0) {
                disarm();
                showPopup();
            }
        }

        /**
         * Disarming first makes the release neither fire the action nor toggle the button.
         */
        private void disarm() {
            ButtonModel m = button.getModel();
            m.setArmed(false);
            m.setPressed(false);
        }

        private void showPopup() {
            if (popup.getComponentCount() > 0 && button.isShowing()) {
                popup.show(button, 0, button.getHeight());
            }
        }

        /**
         * A downward triangle in the lower right corner, arrowWidth by arrowHeight, arrowInset from
         * both edges, filled with arrowColor and outlined with arrowLineColor when that is set.
         */
        void paintArrow(Graphics g) {
            if (!showArrow) {
                return;
            }
            int right = button.getWidth() - arrowInset;
            int bottom = button.getHeight() - arrowInset;
            Polygon p = new Polygon(
                    new int[]{right - arrowWidth, right, right - arrowWidth / 2},
                    new int[]{bottom - arrowHeight, bottom - arrowHeight, bottom}, 3);
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (arrowColor != null) {
                g2.setColor(arrowColor);
                g2.fillPolygon(p);
            }
            if (arrowLineColor != null) {
                g2.setColor(arrowLineColor);
                g2.drawPolygon(p);
            }
            g2.dispose();
        }
    }
}
