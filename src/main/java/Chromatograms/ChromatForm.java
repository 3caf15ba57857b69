package Chromatograms;

import MuSIC.Globals;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Path2D;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Window that draws a chromatogram: the four traces in Globals.colorA/C/G/T and each called base
 * at its peak position. The traces fill the window's height and scroll horizontally.
 */
public class ChromatForm extends JFrame {

    /** Horizontal pixels per trace sample. */
    private static final int X_SCALE = 2;
    private static final int TOP = 44, BOTTOM = 8;

    private final Chromatogram chromat;

    /**
     * The traces and peaks must already be decoded (short arrays); missing ones are not drawn.
     * The window is disposed on close, and beforeClose runs once it has closed.
     */
    public ChromatForm(Chromatogram chromat) {
        this.chromat = chromat;
        setTitle("MuSIC Chromatogram");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JScrollPane scroll = new JScrollPane(new TracePanel(),
                ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scroll.getHorizontalScrollBar().setUnitIncrement(20);
        getContentPane().add(scroll);
        setSize(900, 320);
        setLocationRelativeTo(Globals.mainForm);
        // Closed rather than closing: dispose() from the owner's close loop then reaches
        // beforeClose later on the event thread, not while that loop runs.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                beforeClose();
            }
        });
    }

    /**
     * Runs after the window has closed. Subclasses override it to let go of the form.
     */
    protected void beforeClose() {
    }

    private int sampleCount() {
        int n = 0;
        for (short[] t : new short[][]{chromat.aTrace, chromat.cTrace, chromat.gTrace, chromat.tTrace}) {
            if (t != null) {
                n = Math.max(n, t.length);
            }
        }
        return n;
    }

    /** The painting surface; it is as wide as the trace and as high as the view. */
    private class TracePanel extends JPanel {

        private final int maxValue;

        TracePanel() {
            setBackground(Color.WHITE);
            int max = 1;
            for (short[] t : new short[][]{chromat.aTrace, chromat.cTrace, chromat.gTrace, chromat.tTrace}) {
                if (t != null) {
                    for (short v : t) {
                        max = Math.max(max, v);
                    }
                }
            }
            maxValue = max;
            setPreferredSize(new Dimension(Math.max(1, sampleCount() * X_SCALE), 200));
        }

        @Override
        protected void paintComponent(Graphics g0) {
            super.paintComponent(g0);
            Graphics2D g = (Graphics2D) g0;
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Rectangle clip = g.getClipBounds();
            if (clip == null) {
                clip = new Rectangle(0, 0, getWidth(), getHeight());
            }
            int first = Math.max(0, clip.x / X_SCALE - 1);
            int last = (clip.x + clip.width) / X_SCALE + 1;
            int baseY = getHeight() - BOTTOM;
            double yScale = (double) Math.max(1, baseY - TOP) / maxValue;

            g.setStroke(new BasicStroke(1.2f));
            drawTrace(g, chromat.aTrace, Globals.colorA, first, last, baseY, yScale);
            drawTrace(g, chromat.cTrace, Globals.colorC, first, last, baseY, yScale);
            drawTrace(g, chromat.gTrace, Globals.colorG, first, last, baseY, yScale);
            drawTrace(g, chromat.tTrace, Globals.colorT, first, last, baseY, yScale);

            short[] pos = chromat.basePos;
            String seq = chromat.sequence == null ? "" : chromat.sequence;
            if (pos == null) {
                return;
            }
            Font font = getFont().deriveFont(Font.BOLD, 13f);
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics();
            int n = Math.min(pos.length, seq.length());
            for (int i = 0; i < n; i++) {
                int x = (pos[i] & 0xFFFF) * X_SCALE;
                if (x < clip.x - 20 || x > clip.x + clip.width + 20) {
                    continue;
                }
                char base = Character.toUpperCase(seq.charAt(i));
                g.setColor(baseColor(base));
                g.drawString(String.valueOf(base), x - fm.charWidth(base) / 2, TOP - 16);
            }
        }

        private void drawTrace(Graphics2D g, short[] trace, Color color, int first, int last, int baseY, double yScale) {
            if (trace == null || first >= trace.length) {
                return;
            }
            last = Math.min(last, trace.length - 1);
            Path2D.Float path = new Path2D.Float();
            path.moveTo(first * X_SCALE, baseY - trace[first] * yScale);
            for (int i = first + 1; i <= last; i++) {
                path.lineTo(i * X_SCALE, baseY - trace[i] * yScale);
            }
            g.setColor(color == null ? Color.BLACK : color);
            g.draw(path);
        }

        private Color baseColor(char base) {
            Color c;
            switch (base) {
                case 'A':
                    c = Globals.colorA;
                    break;
                case 'C':
                    c = Globals.colorC;
                    break;
                case 'G':
                    c = Globals.colorG;
                    break;
                case 'T':
                    c = Globals.colorT;
                    break;
                default:
                    c = Color.DARK_GRAY;
            }
            return c == null ? Color.BLACK : c;
        }
    }
}
