package UserTools;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Recolours icons. Each method works on a copy and returns a new icon, so the source icon is
 * never changed.
 */
public class ImageTools {

    /**
     * Every pixel whose RGB equals from gets the RGB of to; the pixel's alpha is kept.
     */
    public static ImageIcon replaceIconColor(ImageIcon src, Color from, Color to) {
        BufferedImage img = copy(src);
        if (img == null || from == null || to == null) {
            return img == null ? src : newIcon(img, src);
        }
        int fromRGB = from.getRGB() & 0xFFFFFF;
        int toRGB = to.getRGB() & 0xFFFFFF;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int p = img.getRGB(x, y);
                if ((p & 0xFFFFFF) == fromRGB) {
                    img.setRGB(x, y, (p & 0xFF000000) | toRGB);
                }
            }
        }
        return newIcon(img, src);
    }

    /**
     * Tints the icon to color: every pixel takes color, and its opacity is the pixel's alpha
     * weighted by how dark it was, so black lines become solid color and white parts fade out.
     */
    public static ImageIcon colorizeIcon(ImageIcon src, Color color) {
        BufferedImage img = copy(src);
        if (img == null || color == null) {
            return img == null ? src : newIcon(img, src);
        }
        int rgb = color.getRGB() & 0xFFFFFF;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int p = img.getRGB(x, y);
                int a = p >>> 24;
                int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
                int lum = (r * 299 + g * 587 + b * 114) / 1000;
                int na = a * (255 - lum) / 255;
                img.setRGB(x, y, (na << 24) | rgb);
            }
        }
        return newIcon(img, src);
    }

    /**
     * An ARGB copy of the icon's image, or null for a missing or empty icon.
     */
    private static BufferedImage copy(ImageIcon src) {
        if (src == null || src.getIconWidth() <= 0 || src.getIconHeight() <= 0) {
            return null;
        }
        BufferedImage img = new BufferedImage(src.getIconWidth(), src.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.drawImage(src.getImage(), 0, 0, null);
        g.dispose();
        return img;
    }

    private static ImageIcon newIcon(BufferedImage img, ImageIcon src) {
        ImageIcon icon = new ImageIcon(img);
        icon.setDescription(src.getDescription());
        return icon;
    }
}
