package HSL;

import java.awt.Color;

/**
 * A colour held as hue, saturation and lightness (standard HSL, not the HSB of Color.RGBtoHSB).
 * Hue is kept in degrees from 0 to 360, saturation and lightness from 0 to 1. The alpha of the
 * source colour is kept.
 */
public class HSLColor {

    private final float hue;
    private final float saturation;
    private final float lightness;
    private final int alpha;

    public HSLColor(Color color) {
        float r = color.getRed() / 255f;
        float g = color.getGreen() / 255f;
        float b = color.getBlue() / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float h = 0;
        float s = 0;
        float l = (max + min) / 2;
        // Grey has no hue and no saturation.
        if (max != min) {
            float d = max - min;
            s = l > 0.5f ? d / (2 - max - min) : d / (max + min);
            if (max == r) {
                h = (g - b) / d + (g < b ? 6 : 0);
            } else if (max == g) {
                h = (b - r) / d + 2;
            } else {
                h = (r - g) / d + 4;
            }
            h *= 60;
        }
        hue = h;
        saturation = s;
        lightness = l;
        alpha = color.getAlpha();
    }

    /**
     * Returns a new colour whose hue, saturation and lightness are this colour's multiplied by the
     * factors. The hue wraps around the colour circle; saturation and lightness are clamped to 0..1.
     * Each channel is rounded to the nearest value.
     */
    public Color adjustHSL(float hueFactor, float satFactor, float lumFactor) {
        float h = (hue * hueFactor) % 360f;
        if (h < 0) {
            h += 360f;
        }
        float s = Math.max(0f, Math.min(1f, saturation * satFactor));
        float l = Math.max(0f, Math.min(1f, lightness * lumFactor));
        return toRGB(h, s, l, alpha);
    }

    private static Color toRGB(float h, float s, float l, int alpha) {
        float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
        float p = 2 * l - q;
        float hk = h / 360f;
        int r = Math.round(255 * hueToRGB(p, q, hk + 1f / 3f));
        int g = Math.round(255 * hueToRGB(p, q, hk));
        int b = Math.round(255 * hueToRGB(p, q, hk - 1f / 3f));
        return new Color(clamp(r), clamp(g), clamp(b), alpha);
    }

    private static float hueToRGB(float p, float q, float t) {
        if (t < 0) {
            t += 1;
        }
        if (t > 1) {
            t -= 1;
        }
        if (t < 1f / 6f) {
            return p + (q - p) * 6 * t;
        }
        if (t < 0.5f) {
            return q;
        }
        if (t < 2f / 3f) {
            return p + (q - p) * (2f / 3f - t) * 6;
        }
        return p;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
