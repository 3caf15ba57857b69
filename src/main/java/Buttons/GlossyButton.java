package Buttons;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * Button painted by a ButtonRenderer in its default glossy style instead of the look and feel.
 * The hot, normal and pressed colours are the renderer's.
 */
public class GlossyButton extends JButton {

    private ButtonRenderer renderer;

    public GlossyButton() {
        renderer = new ButtonRenderer(this);
        renderer.setText(getText());
        setContentAreaFilled(false);
        setBorderPainted(false);
        setOpaque(false);
        setRolloverEnabled(true);
    }

    /**
     * The renderer draws the caption, so it gets the text too. The super constructor may call this
     * before the renderer exists.
     */
    @Override
    public void setText(String text) {
        super.setText(text);
        if (renderer != null) {
            renderer.setText(text);
            repaint();
        }
    }

    public void setColorHot(Color color) {
        renderer.setColorHot(color);
    }

    public void setColorNormal(Color color) {
        renderer.setColorNormal(color);
    }

    public void setColorPressed(Color color) {
        renderer.setColorPressed(color);
    }

    /**
     * Paints through the renderer with its state codes: 8 disabled, 4 pressed, 1 rollover, 0
     * normal. The renderer changes clip and hints, so it gets its own copy of the graphics.
     */
    @Override
    protected void paintComponent(Graphics g) {
        ButtonModel m = getModel();
        int state;
        if (!isEnabled()) {
            state = 8;
        } else if (m.isPressed() && m.isArmed()) {
            state = 4;
        } else if (m.isRollover()) {
            state = 1;
        } else {
            state = 0;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            renderer.paint(g2, state);
        } finally {
            g2.dispose();
        }
    }
}
