/*
 * Paints a popup-menu separator that carries a title, and sizes it so the title fits. Both paint
 * and getPreferredSize fall back to the plain separator when there is no tool tip text, and both
 * use the same title font, so the measured size matches what is drawn.
 */
package UIRenderers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicPopupMenuSeparatorUI;

/**
 * A popup-menu separator that shows its tool tip text as a section title. Type 0 draws the title
 * at the left followed by a line; type 1 draws it centred and bold between two lines. A separator
 * without tool tip text is drawn as a plain separator.
 */
public class RenderedMenuSeparatorUI extends BasicPopupMenuSeparatorUI {

    /**
     * Only 1 selects the centred bold style; any other value gives the left-aligned italic style.
     */
    private final int type;

    public RenderedMenuSeparatorUI(int type) {
        this.type = type;
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        String title = c.getToolTipText();
        if (title == null || title.isEmpty()) {
            super.paint(g, c);
            return;
        }
        // Works on a copy so the hint, font and colour changes stay off the caller's Graphics; the
        // copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setFont(titleFont(c));
        FontMetrics fm = g2.getFontMetrics();
        int w = c.getWidth();
        int h = c.getHeight();
        int textW = fm.stringWidth(title);
        // Example: width 200 and title width 80 give textX (200 - 80) / 2 = 60.
        int textX = type == 1 ? (w - textW) / 2 : 6;
        // Centres the text box vertically: height 20, font height 14 and ascent 11 give a baseline
        // of 3 + 11 = 14.
        int baseline = (h - fm.getHeight()) / 2 + fm.getAscent();
        int lineY = h / 2;
        Color line = c.getForeground() != null ? c.getForeground() : Color.gray;
        Color text = UIManager.getColor("MenuItem.foreground");
        g2.setColor(line);
        // Type 0 puts the title at x = 6, so only a centred title gets a left line, and only when
        // it leaves room for one.
        if (textX > 6) {
            g2.drawLine(2, lineY, textX - 4, lineY);
        }
        g2.drawLine(textX + textW + 4, lineY, w - 3, lineY);
        g2.setColor(text != null ? text : Color.darkGray);
        g2.drawString(title, textX, baseline);
        g2.dispose();
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        String title = c.getToolTipText();
        if (title == null || title.isEmpty()) {
            return super.getPreferredSize(c);
        }
        FontMetrics fm = c.getFontMetrics(titleFont(c));
        // The extra 24 pixels leave space for the insets and the line beside the title.
        return new Dimension(fm.stringWidth(title) + 24, fm.getHeight() + 4);
    }

    private Font titleFont(JComponent c) {
        Font f = UIManager.getFont("MenuItem.font");
        if (f == null) {
            f = c.getFont() != null ? c.getFont() : new Font(Font.DIALOG, Font.PLAIN, 11);
        }
        f = f.deriveFont(f.getSize2D() - 1f);
        return type == 1 ? f.deriveFont(Font.BOLD) : f.deriveFont(Font.ITALIC);
    }
}
