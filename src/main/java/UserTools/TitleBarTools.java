package UserTools;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;

/**
 * Title-bar helpers. They only have an effect on frames whose title bar is drawn by the look
 * and feel (JRootPane window decorations); with the native title bar of the platform they do
 * nothing.
 */
public class TitleBarTools {

    private static boolean defaultShowFrameAoTButton = false;

    /**
     * Asks for extra title-bar buttons (id 3: keep the window on top) with l as their mouse
     * listener; l may be null. The native title bar cannot take extra buttons and the Metal title
     * pane lays out only its own, so this does nothing.
     */
    public static void addButtons(JFrame frame, MouseListener l, int[] buttonIds) {
    }

    /**
     * Whether addButtons offers the always-on-top button. Kept for callers; see addButtons.
     */
    public static void setDefaultShowFrameAoTButton(boolean show) {
        defaultShowFrameAoTButton = show;
    }

    /**
     * Sets the font of a look-and-feel drawn title bar. A null font or a frame with a native
     * title bar is left alone.
     */
    public static void setTitleBarFont(JFrame frame, Font font) {
        if (frame == null || font == null) {
            return;
        }
        JRootPane root = frame.getRootPane();
        if (root.getWindowDecorationStyle() == JRootPane.NONE) {
            return;
        }
        // The title pane is the layered pane's child that is neither the content pane nor the
        // menu bar.
        for (Component c : root.getLayeredPane().getComponents()) {
            if (c != root.getContentPane() && c != root.getJMenuBar() && c instanceof JComponent) {
                c.setFont(font);
                c.repaint();
            }
        }
    }
}
