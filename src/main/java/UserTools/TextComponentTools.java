package UserTools;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * Decorations for text components: a background icon (drawn once in the centre or tiled), ghost
 * text shown while the component is empty, and select-on-focus.
 * <p>
 * The decorations are painted by a highlight painter that covers the whole component. The
 * highlighter paints after the background and before the text, so the icon and ghost text sit
 * behind the text. A new look and feel installs a new highlighter, so the painter is added again
 * whenever the "UI" or "highlighter" property changes; the decorations survive theme changes.
 * <p>
 * A client property "ghostPermaBackColor" (a Color) on the component is painted under the icon,
 * whatever background the theme gives the component.
 */
public class TextComponentTools {

    /**
     * Mode of setBackIcon that tiles the icon over the whole component. Other modes draw it once,
     * centred.
     */
    private static final int MODE_TILED = 5;
    private static final String STATE_KEY = "TextComponentTools.state";
    private static final String PERMA_BACK_KEY = "ghostPermaBackColor";

    private static boolean defaultShowGhostText = true;
    private static boolean defaultChangeListenersEnabled = true;
    private static boolean defaultToolTipDisabled = false;

    /**
     * Sets the background icon from a class-path resource. mode 5 tiles it; any other mode draws
     * it once in the centre. A resource that cannot be found leaves the component as it is.
     */
    public static void setBackIcon(JTextComponent c, String resourcePath, int mode) {
        URL url = TextComponentTools.class.getResource(resourcePath);
        if (url == null) {
            return;
        }
        State s = state(c);
        s.icon = new ImageIcon(url);
        s.mode = mode;
        c.repaint();
    }

    /**
     * Sets the background icon, drawn once in the centre. null removes it.
     */
    public static void setBackIcon(JTextComponent c, ImageIcon icon) {
        State s = state(c);
        s.icon = icon;
        s.mode = 0;
        c.repaint();
    }

    /**
     * Shows or hides the background icon. It is shown by default.
     */
    public static void setShowIcon(JTextComponent c, boolean show) {
        state(c).showIcon = show;
        c.repaint();
    }

    /**
     * When on, the whole text is selected each time the component gains focus. Off by default.
     */
    public static void setSelectOnFocus(JTextComponent c, boolean select) {
        state(c).selectOnFocus = select;
    }

    /**
     * Sets the ghost text, drawn in a faint colour while the component is empty (if ghost text is
     * on, see setDefaultShowGhostText). Unless tool tips are disabled by default, the text also
     * becomes the tool tip.
     */
    public static void setBlankText(JTextComponent c, String text) {
        state(c).blankText = text;
        if (!defaultToolTipDisabled) {
            c.setToolTipText(text);
        }
        c.repaint();
    }

    /**
     * Whether ghost text is drawn. On by default.
     */
    public static void setDefaultShowGhostText(boolean show) {
        defaultShowGhostText = show;
    }

    /**
     * Whether components decorated from now on listen to their document and repaint when it
     * changes, so the ghost text appears and disappears at once. On by default.
     */
    public static void setDefaultChangeListenersEnabled(boolean enabled) {
        defaultChangeListenersEnabled = enabled;
    }

    /**
     * Whether setBlankText leaves the tool tip alone. Off by default.
     */
    public static void setDefaultToolTipDisabled(boolean disabled) {
        defaultToolTipDisabled = disabled;
    }

    /**
     * The decoration state of c, created and hooked up on first use.
     */
    private static State state(JTextComponent c) {
        Object o = c.getClientProperty(STATE_KEY);
        if (o instanceof State) {
            return (State) o;
        }
        State s = new State(c);
        c.putClientProperty(STATE_KEY, s);
        return s;
    }

    /**
     * Everything one component needs: its settings, the painter and the listeners.
     */
    private static class State implements Highlighter.HighlightPainter, PropertyChangeListener, FocusListener, DocumentListener {

        private final JTextComponent c;
        private final boolean listenToDocument;
        ImageIcon icon;
        int mode;
        boolean showIcon = true;
        boolean selectOnFocus;
        String blankText;

        State(JTextComponent c) {
            this.c = c;
            listenToDocument = defaultChangeListenersEnabled;
            c.addPropertyChangeListener(this);
            c.addFocusListener(this);
            if (listenToDocument && c.getDocument() != null) {
                c.getDocument().addDocumentListener(this);
            }
            attach();
        }

        /**
         * Adds this painter to the current highlighter unless it is already there.
         */
        private void attach() {
            Highlighter h = c.getHighlighter();
            if (h == null) {
                return;
            }
            for (Highlighter.Highlight hl : h.getHighlights()) {
                if (hl.getPainter() == this) {
                    return;
                }
            }
            try {
                h.addHighlight(0, 0, this);
            } catch (BadLocationException ex) {
                // Offset 0 always exists.
            }
        }

        @Override
        public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent comp) {
            Rectangle a = bounds.getBounds();
            Rectangle clip = g.getClipBounds();
            if (clip == null) {
                clip = a;
            }
            Object back = comp.getClientProperty(PERMA_BACK_KEY);
            if (back instanceof Color) {
                g.setColor((Color) back);
                g.fillRect(a.x, a.y, a.width, a.height);
            }
            if (showIcon && icon != null && icon.getIconWidth() > 0 && icon.getIconHeight() > 0) {
                int w = icon.getIconWidth();
                int h = icon.getIconHeight();
                if (mode == MODE_TILED) {
                    // Only the tiles that meet the clip are drawn.
                    int x0 = a.x + Math.max(0, (clip.x - a.x) / w) * w;
                    int y0 = a.y + Math.max(0, (clip.y - a.y) / h) * h;
                    for (int y = y0; y < clip.y + clip.height && y < a.y + a.height; y += h) {
                        for (int x = x0; x < clip.x + clip.width && x < a.x + a.width; x += w) {
                            icon.paintIcon(comp, g, x, y);
                        }
                    }
                } else {
                    icon.paintIcon(comp, g, a.x + (a.width - w) / 2, a.y + (a.height - h) / 2);
                }
            }
            Document doc = comp.getDocument();
            if (defaultShowGhostText && blankText != null && !blankText.isEmpty() && doc != null && doc.getLength() == 0) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                Font font = comp.getFont().deriveFont(Font.ITALIC);
                g2.setFont(font);
                FontMetrics fm = g2.getFontMetrics();
                Color fore = comp.getForeground() != null ? comp.getForeground() : Color.gray;
                g2.setColor(new Color(fore.getRed(), fore.getGreen(), fore.getBlue(), 110));
                Insets m = comp.getMargin() != null ? comp.getMargin() : new Insets(0, 0, 0, 0);
                int y = a.y + m.top + fm.getAscent();
                // A one-line field centres the text vertically.
                if (a.height < 2 * fm.getHeight()) {
                    y = a.y + (a.height - fm.getHeight()) / 2 + fm.getAscent();
                }
                g2.drawString(blankText, a.x + m.left + 2, y);
                g2.dispose();
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            String name = e.getPropertyName();
            if ("UI".equals(name) || "highlighter".equals(name)) {
                attach();
            } else if ("document".equals(name) && listenToDocument) {
                if (e.getOldValue() instanceof Document) {
                    ((Document) e.getOldValue()).removeDocumentListener(this);
                }
                if (e.getNewValue() instanceof Document) {
                    ((Document) e.getNewValue()).addDocumentListener(this);
                }
                c.repaint();
            }
        }

        @Override
        public void focusGained(FocusEvent e) {
            if (selectOnFocus) {
                // Later, so a mouse click that gave the focus does not undo the selection.
                SwingUtilities.invokeLater(c::selectAll);
            }
        }

        @Override
        public void focusLost(FocusEvent e) {
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            c.repaint();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            c.repaint();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
        }
    }
}
