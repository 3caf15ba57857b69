package Buttons;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/** The flag form of paint draws an idle button in the normal state, not the pressed one. */
public class ButtonRendererTest {

    private static int[] paint(boolean flags) {
        JButton button = new JButton("OK");
        button.setSize(60, 24);
        ButtonRenderer renderer = new ButtonRenderer(button);
        BufferedImage image = new BufferedImage(60, 24, BufferedImage.TYPE_INT_ARGB);
        if (flags) renderer.paint(image.createGraphics(), 0, 0, 59, 23, false, false, false);
        else renderer.paint(image.createGraphics(), 0, 0, 0, 59, 23);
        return image.getRGB(0, 0, 60, 24, null, 0, 60);
    }

    @Test
    void idleFlagsPaintTheNormalState() {
        assertArrayEquals(paint(false), paint(true));
    }
}
