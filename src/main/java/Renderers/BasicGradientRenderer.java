package Renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

/**
 * Fills a rounded rectangle with a two-colour gradient. Style 0 runs the gradient from the start
 * colour on the left to the end colour on the right; style 1 runs it from the start colour at the
 * top to the end colour at the bottom.
 */
public class BasicGradientRenderer extends Renderer {

    private Color startColor = Color.WHITE;
    private Color endColor = Color.BLUE;
    private int style = 0;

    public BasicGradientRenderer() {
        borderColor = null;
    }

    public void setStartColors(Color startColor) {
        this.startColor = startColor;
    }

    public void setEndColors(Color endColor) {
        this.endColor = endColor;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    public void paint(Graphics2D g, Rectangle r) {
        if (r.width <= 0 || r.height <= 0) {
            return;
        }
        Color c1 = startColor == null ? Color.WHITE : startColor;
        Color c2 = endColor == null ? c1 : endColor;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (style == 1) {
            g2.setPaint(new GradientPaint(r.x, r.y, c1, r.x, r.y + r.height, c2));
        } else {
            g2.setPaint(new GradientPaint(r.x, r.y, c1, r.x + r.width, r.y, c2));
        }
        int arc = Math.min(8, Math.min(r.width, r.height));
        g2.fillRoundRect(r.x, r.y, r.width, r.height, arc, arc);
        if (borderColor != null) {
            g2.setColor(borderColor);
            g2.setStroke(new BasicStroke(1f));
            g2.drawRoundRect(r.x, r.y, r.width - 1, r.height - 1, arc, arc);
        }
        g2.dispose();
    }
}
