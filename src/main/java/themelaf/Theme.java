package themelaf;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * A Metal colour theme made of a few colours: three primary colours (selections, focus,
 * separators), three secondary colours (controls, shadows, menus), and the window background and
 * text colour, which Metal calls white and black. Dark themes simply use a dark "white" and a
 * light "black".
 */
public class Theme extends DefaultMetalTheme {

    private final String name;
    private final ColorUIResource primary1, primary2, primary3;
    private final ColorUIResource secondary1, secondary2, secondary3;
    private final ColorUIResource background, foreground;

    /**
     * Each colour is given as 0xRRGGBB. primary1 is the darkest primary colour, secondary3 the
     * control colour.
     */
    public Theme(String name, int primary1, int primary2, int primary3,
            int secondary1, int secondary2, int secondary3, int background, int foreground) {
        this.name = name;
        this.primary1 = new ColorUIResource(primary1);
        this.primary2 = new ColorUIResource(primary2);
        this.primary3 = new ColorUIResource(primary3);
        this.secondary1 = new ColorUIResource(secondary1);
        this.secondary2 = new ColorUIResource(secondary2);
        this.secondary3 = new ColorUIResource(secondary3);
        this.background = new ColorUIResource(background);
        this.foreground = new ColorUIResource(foreground);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The window and text-area background.
     */
    public Color background() {
        return background;
    }

    /**
     * The text and line colour.
     */
    public Color foreground() {
        return foreground;
    }

    @Override
    protected ColorUIResource getPrimary1() {
        return primary1;
    }

    @Override
    protected ColorUIResource getPrimary2() {
        return primary2;
    }

    @Override
    protected ColorUIResource getPrimary3() {
        return primary3;
    }

    @Override
    protected ColorUIResource getSecondary1() {
        return secondary1;
    }

    @Override
    protected ColorUIResource getSecondary2() {
        return secondary2;
    }

    @Override
    protected ColorUIResource getSecondary3() {
        return secondary3;
    }

    @Override
    protected ColorUIResource getWhite() {
        return background;
    }

    @Override
    protected ColorUIResource getBlack() {
        return foreground;
    }

    @Override
    public String toString() {
        return name;
    }
}
