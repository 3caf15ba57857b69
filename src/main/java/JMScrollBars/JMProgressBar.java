package JMScrollBars;

import JMConstants.Constants_2;

import Renderers.JavTRenderer;
import Renderers.Renderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JProgressBar;

/**
 * Progress bar painted by renderers: the track renderer draws the background, the thumb renderer
 * the filled part and the value renderer the text (only while string painting is on, see
 * setStringPainted). A bar without its own track or thumb renderer uses the static default, looked up each time
 * it paints, so a default set after the bar was built still applies. With neither a track nor a
 * thumb renderer the look and feel paints the bar. The range is 0..100 by default, and values
 * outside the range are clamped by the model.
 */
public class JMProgressBar extends JProgressBar {

    private static Renderer defaultTrackRenderer;
    private static Renderer defaultThumbRenderer;
    private static ValueRenderer defaultValueRenderer;

    private Renderer trackRenderer;
    private Renderer thumbRenderer;

    public JMProgressBar() {
        super(0, 100);
    }

    public static void setDefaultTrackRenderer(Renderer renderer) {
        defaultTrackRenderer = renderer;
    }

    public static void setDefaultThumbRenderer(Renderer renderer) {
        defaultThumbRenderer = renderer;
    }

    public static void setDefaultValueRenderer(ValueRenderer renderer) {
        defaultValueRenderer = renderer;
    }

    /**
     * Gives this bar its own track renderer of the chosen built-in style.
     */
    public void setTrackStyle(Constants_2.DEFAULTRENDERERS style) {
        switch (style) {
            case JavT:
            default:
                trackRenderer = new JavTRenderer();
        }
        repaint();
    }

    /**
     * Sets the fill colour of this bar's own track renderer, creating a JavT track if the bar has
     * none yet. A second colour, if given, becomes the track's border colour.
     */
    public void setTrackColors(Color... colors) {
        if (trackRenderer == null) {
            trackRenderer = new JavTRenderer();
        }
        if (colors.length > 0) {
            trackRenderer.setColorNormal(colors[0]);
        }
        if (colors.length > 1) {
            trackRenderer.setBorderColor(colors[1]);
        }
        repaint();
    }

    public void setThumbRenderer(Renderer renderer) {
        thumbRenderer = renderer;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Renderer track = trackRenderer != null ? trackRenderer : defaultTrackRenderer;
        Renderer thumb = thumbRenderer != null ? thumbRenderer : defaultThumbRenderer;
        ValueRenderer value = defaultValueRenderer;
        if (track == null && thumb == null) {
            super.paintComponent(g);
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        Insets in = getInsets();
        Rectangle r = new Rectangle(in.left, in.top, getWidth() - in.left - in.right, getHeight() - in.top - in.bottom);
        if (track != null) {
            track.paint(g2, r);
        } else if (isOpaque()) {
            g2.setColor(getBackground());
            g2.fillRect(r.x, r.y, r.width, r.height);
        }
        double pc = isIndeterminate() ? 0 : getPercentComplete();
        Rectangle filled;
        if (getOrientation() == VERTICAL) {
            int h = (int) Math.round(r.height * pc);
            filled = new Rectangle(r.x, r.y + r.height - h, r.width, h);
        } else {
            int w = (int) Math.round(r.width * pc);
            filled = new Rectangle(r.x, r.y, w, r.height);
        }
        if (thumb != null) {
            thumb.paint(g2, filled);
        } else {
            g2.setColor(getForeground());
            g2.fill(filled);
        }
        if (isStringPainted()) {
            if (value != null) {
                value.paint(g2, this, r);
            } else {
                new PercentValueRenderer().paint(g2, this, r);
            }
        }
        g2.dispose();
    }
}
