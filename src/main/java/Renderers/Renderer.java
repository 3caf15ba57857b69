package Renderers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Paints one part of a widget (a track or a thumb) into a rectangle. The border colour outlines
 * the part and the normal colour fills it.
 */
public abstract class Renderer {

    protected Color borderColor = Color.GRAY;
    protected Color colorNormal = Color.LIGHT_GRAY;

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public void setColorNormal(Color colorNormal) {
        this.colorNormal = colorNormal;
    }

    /**
     * Paints into r. A rectangle with no width or height paints nothing.
     */
    public abstract void paint(Graphics2D g, Rectangle r);
}
