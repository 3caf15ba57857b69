package SequenceViewPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Scrolling view of a DNA sequence. The bases are drawn in a monospaced grid, in groups of ten,
 * wrapped to the width (or to a fixed 60 columns without auto columns), with optional 1-based
 * position numbers at the start of each line. Each base can have its own background and text
 * colour. A background icon is drawn as a watermark that stays put while the text scrolls. The
 * mouse sets the blinking caret and drags a translucent selection. The viewer only shows the
 * sequence, it never changes it.
 */
public class SequenceViewer extends JScrollPane {

    private static final int PAD = 6, GROUP = 10, FIXED_COLUMNS = 60;

    private final SequenceCanvas canvas;
    private final Timer blinkTimer;

    private String seq = "";
    private Color[] backColors = new Color[0], textColors = new Color[0];
    private boolean showNumbers = true, autoColumns = true, editable = false;
    private Icon icon;
    private int hAlign = 1, vAlign = 1;
    private int selStart, selEnd, caret, anchor;
    private int selectionAlpha = 80;
    private boolean blinking, caretOn = true;

    public SequenceViewer() {
        super(VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_AS_NEEDED);
        canvas = new SequenceCanvas();
        setViewportView(canvas);
        // The watermark is fixed to the view, so blitting scrolled pixels would smear it.
        getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        getViewport().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                canvas.revalidate();
            }
        });
        getVerticalScrollBar().setUnitIncrement(canvas.lineHeight());
        setBackground(Color.WHITE);
        blinkTimer = new Timer(500, e -> {
            caretOn = !caretOn;
            canvas.repaint(canvas.caretRect());
        });
    }

    /** Shows a new sequence; per-base colours, the selection and the caret are reset. */
    public void setDNASequence(String sequence) {
        seq = sequence == null ? "" : sequence;
        backColors = new Color[seq.length()];
        textColors = new Color[seq.length()];
        selStart = selEnd = caret = anchor = 0;
        canvas.revalidate();
        canvas.repaint();
        getViewport().setViewPosition(new Point(0, 0));
    }

    /** The sequence shown, "" when empty. */
    public String getDNASequence() {
        return seq;
    }

    /** Removes the sequence. */
    public void clear() {
        setDNASequence("");
    }

    /** Background colour of the base at the 0-based index; null restores the default. */
    public void setBaseBackColor(int index, Color color) {
        if (index >= 0 && index < backColors.length) {
            backColors[index] = color;
            canvas.repaint();
        }
    }

    /** Text colour of the base at the 0-based index; null restores the default. */
    public void setBaseTextColor(int index, Color color) {
        if (index >= 0 && index < textColors.length) {
            textColors[index] = color;
            canvas.repaint();
        }
    }

    /**
     * Selects the bases from start to end (0-based, end exclusive), puts the caret at the end and
     * scrolls the selection into view. Values are clamped to the sequence.
     */
    public void select(int start, int end) {
        start = Math.max(0, Math.min(start, seq.length()));
        end = Math.max(start, Math.min(end, seq.length()));
        selStart = anchor = start;
        selEnd = caret = end;
        canvas.repaint();
        // Layout may still be pending (for example right after the viewer was put on screen).
        SwingUtilities.invokeLater(() -> {
            Rectangle r = canvas.rangeRect(selStart, selEnd);
            if (r != null) {
                canvas.scrollRectToVisible(r);
            }
        });
    }

    /** Shows the 1-based position of the first base at the start of each line. */
    public void setShowNumbers(boolean show) {
        showNumbers = show;
        canvas.revalidate();
        canvas.repaint();
    }

    /** True wraps the bases to the view's width; false uses 60 columns and scrolls sideways. */
    public void setAutoColumnCount(boolean auto) {
        autoColumns = auto;
        canvas.revalidate();
        canvas.repaint();
    }

    /** The background watermark; null removes it. */
    public void setIcon(Icon icon) {
        this.icon = icon;
        canvas.repaint();
    }

    /** Horizontal place of the watermark: 0 left, 1 centre, 2 right. */
    public void setHorizontalIconAlignment(int alignment) {
        hAlign = alignment;
        canvas.repaint();
    }

    /** Vertical place of the watermark: 0 top, 1 centre, 2 bottom. */
    public void setVerticalIconAlignment(int alignment) {
        vAlign = alignment;
        canvas.repaint();
    }

    /** Turns caret blinking on or off and sets the blink interval in milliseconds. */
    public void setBlinking(boolean blink, int rateMs) {
        setBlinkRate(rateMs);
        setBlinking(blink);
    }

    /** Turns caret blinking on or off; a caret that does not blink is always drawn. */
    public void setBlinking(boolean blink) {
        blinking = blink;
        caretOn = true;
        if (blink && isDisplayable()) {
            blinkTimer.restart();
        } else {
            blinkTimer.stop();
        }
        canvas.repaint();
    }

    /** Blink interval in milliseconds. */
    public void setBlinkRate(int rateMs) {
        if (rateMs > 0) {
            blinkTimer.setDelay(rateMs);
            blinkTimer.setInitialDelay(rateMs);
        }
    }

    /** Opacity of the selection highlight, 0 (invisible) to 255 (opaque). */
    public void setSelectionAlpha(int alpha) {
        selectionAlpha = Math.max(0, Math.min(255, alpha));
        canvas.repaint();
    }

    /**
     * Records whether the sequence may be edited. The viewer itself offers no typing, so the
     * sequence stays unchanged either way.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void setBackground(Color bg) {
        super.setBackground(bg);
        // Called by the look and feel while the superclass is built, before the canvas exists.
        if (canvas != null) {
            canvas.setBackground(bg);
            getViewport().setBackground(bg);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if (blinking) {
            blinkTimer.restart();
        }
    }

    @Override
    public void removeNotify() {
        blinkTimer.stop();
        super.removeNotify();
    }

    /** The painting surface inside the scroll pane. */
    private class SequenceCanvas extends JPanel implements Scrollable {

        private final Font font = new Font(Font.MONOSPACED, Font.PLAIN, 14);

        SequenceCanvas() {
            setFocusable(true);
            MouseAdapter mouse = new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    requestFocusInWindow();
                    int i = indexAt(e.getPoint());
                    if (!e.isShiftDown()) {
                        anchor = i;
                    }
                    setRange(i);
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    setRange(indexAt(e.getPoint()));
                    scrollRectToVisible(new Rectangle(e.getX(), e.getY(), 1, 1));
                }
            };
            addMouseListener(mouse);
            addMouseMotionListener(mouse);
        }

        private void setRange(int i) {
            caret = i;
            selStart = Math.min(anchor, i);
            selEnd = Math.max(anchor, i);
            caretOn = true;
            repaint();
        }

        private FontMetrics fm() {
            return getFontMetrics(font);
        }

        int lineHeight() {
            return fm().getHeight() + 4;
        }

        private int charWidth() {
            return fm().charWidth('W');
        }

        private int gapWidth() {
            return Math.max(3, charWidth() / 2);
        }

        private int numberWidth() {
            return showNumbers ? fm().stringWidth(String.valueOf(Math.max(1, seq.length()))) + charWidth() : 0;
        }

        /** x of a column's left edge. */
        private int colX(int col) {
            return PAD + numberWidth() + col * charWidth() + (col / GROUP) * gapWidth();
        }

        private int viewWidth() {
            return getParent() instanceof JViewport ? getParent().getWidth() : getWidth();
        }

        int columns() {
            if (!autoColumns) {
                return FIXED_COLUMNS;
            }
            int avail = viewWidth() - PAD * 2 - numberWidth();
            int cols = Math.max(1, avail / charWidth());
            while (cols > 1 && cols * charWidth() + ((cols - 1) / GROUP) * gapWidth() > avail) {
                cols--;
            }
            return cols;
        }

        private int rows() {
            return (seq.length() + columns() - 1) / columns();
        }

        /** The caret index (0..length) nearest to a point. */
        int indexAt(Point p) {
            if (seq.isEmpty()) {
                return 0;
            }
            int cols = columns();
            int row = Math.max(0, Math.min(rows() - 1, (p.y - PAD) / lineHeight()));
            int col = 0;
            while (col < cols && p.x > colX(col) + charWidth() / 2) {
                col++;
            }
            return Math.min(seq.length(), row * cols + col);
        }

        /** Where the caret is drawn: before the base at its index, or after the last base. */
        Rectangle caretRect() {
            int cols = columns();
            int row = caret / cols, x;
            if (caret > 0 && caret % cols == 0 && caret == seq.length()) {
                row--;
                x = colX(cols - 1) + charWidth();
            } else {
                x = colX(caret % cols);
            }
            return new Rectangle(x - 2, PAD + row * lineHeight(), 4, lineHeight());
        }

        /** The lines holding the bases start..end-1, or null for an empty range. */
        Rectangle rangeRect(int start, int end) {
            if (seq.isEmpty()) {
                return null;
            }
            int cols = columns();
            int first = start / cols, last = Math.max(first, (end - 1) / cols);
            return new Rectangle(0, PAD + first * lineHeight(), Math.max(1, getWidth()),
                    (last - first + 1) * lineHeight());
        }

        @Override
        public Dimension getPreferredSize() {
            int width = autoColumns ? viewWidth() : colX(FIXED_COLUMNS) + PAD;
            return new Dimension(width, PAD * 2 + rows() * lineHeight());
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Rectangle vr = getVisibleRect();
            if (icon != null) {
                int x = hAlign == 0 ? vr.x : hAlign == 2 ? vr.x + vr.width - icon.getIconWidth()
                        : vr.x + (vr.width - icon.getIconWidth()) / 2;
                int y = vAlign == 0 ? vr.y : vAlign == 2 ? vr.y + vr.height - icon.getIconHeight()
                        : vr.y + (vr.height - icon.getIconHeight()) / 2;
                icon.paintIcon(this, g, x, y);
            }
            if (seq.isEmpty()) {
                return;
            }
            Rectangle clip = g.getClipBounds() == null ? vr : g.getClipBounds();
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics();
            int cols = columns(), lh = lineHeight(), cw = charWidth();
            Color bg = getBackground();
            Color fore = (bg == null || (bg.getRed() * 299 + bg.getGreen() * 587 + bg.getBlue() * 114) / 1000 >= 128)
                    ? Color.BLACK : Color.WHITE;
            Color selColor = UIManager.getColor("TextArea.selectionBackground");
            if (selColor == null) {
                selColor = new Color(51, 153, 255);
            }
            selColor = new Color(selColor.getRed(), selColor.getGreen(), selColor.getBlue(), selectionAlpha);
            int firstRow = Math.max(0, (clip.y - PAD) / lh);
            int lastRow = Math.min(rows() - 1, (clip.y + clip.height - PAD) / lh);
            for (int row = firstRow; row <= lastRow; row++) {
                int y = PAD + row * lh;
                int baseline = y + 2 + fm.getAscent();
                if (showNumbers) {
                    String num = String.valueOf(row * cols + 1);
                    g.setColor(Color.GRAY);
                    g.drawString(num, PAD + numberWidth() - cw - fm.stringWidth(num), baseline);
                }
                int end = Math.min(seq.length(), (row + 1) * cols);
                for (int i = row * cols; i < end; i++) {
                    int x = colX(i % cols);
                    if (backColors[i] != null) {
                        g.setColor(backColors[i]);
                        g.fillRect(x, y, cw, lh);
                    }
                    g.setColor(textColors[i] != null ? textColors[i] : fore);
                    g.drawString(String.valueOf(seq.charAt(i)), x, baseline);
                    if (i >= selStart && i < selEnd) {
                        g.setColor(selColor);
                        // Spans the group gap too, so a selection reads as one band.
                        int col = i % cols;
                        g.fillRect(x, y, (i + 1 < selEnd && col + 1 < cols) ? colX(col + 1) - x : cw, lh);
                    }
                }
            }
            if (!blinking || caretOn) {
                Rectangle c = caretRect();
                g.setColor(fore);
                g.fillRect(c.x + 1, c.y + 1, 2, c.height - 2);
            }
        }

        @Override
        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        @Override
        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return lineHeight();
        }

        @Override
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return Math.max(lineHeight(), visibleRect.height - lineHeight());
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            return autoColumns;
        }

        @Override
        public boolean getScrollableTracksViewportHeight() {
            // A short sequence still fills the view, so the background and watermark cover it.
            return getParent() instanceof JViewport && getParent().getHeight() > getPreferredSize().height;
        }
    }
}
