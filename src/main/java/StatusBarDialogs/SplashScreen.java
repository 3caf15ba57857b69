package StatusBarDialogs;

import JMScrollBars.JMProgressBar;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Undecorated start-up window showing a background image, with labels and a progress bar placed at
 * fixed positions over it. run shows the window while a ThreadRunner works (typically building the
 * main window), returns when the runner has finished and then disposes the window. Unrelated to
 * java.awt.SplashScreen.
 */
public class SplashScreen extends JDialog {

    private final JPanel content;

    public SplashScreen(Frame owner, ImageIcon background) {
        super(owner, false);
        setUndecorated(true);
        content = new JPanel(null) {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (background != null) {
                    g.drawImage(background.getImage(), 0, 0, this);
                }
            }
        };
        int w = background == null ? 0 : background.getIconWidth();
        int h = background == null ? 0 : background.getIconHeight();
        // Without a usable image the window keeps a size that fits the usual layout.
        content.setPreferredSize(new Dimension(w > 0 ? w : 500, h > 0 ? h : 310));
        setContentPane(content);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Places a progress bar (range 0..100) at the given bounds.
     */
    public JMProgressBar addJMProgressBar(int x, int y, int w, int h) {
        JMProgressBar bar = new JMProgressBar();
        bar.setBounds(x, y, w, h);
        content.add(bar);
        return bar;
    }

    /**
     * Places a transparent label at the given bounds.
     */
    public JLabel addLabel(String text, int x, int y, int w, int h, int horizontalAlignment, Font font) {
        JLabel label = new JLabel(text);
        label.setHorizontalAlignment(horizontalAlignment);
        if (font != null) {
            label.setFont(font);
        }
        label.setBounds(x, y, w, h);
        content.add(label);
        return label;
    }

    /**
     * Shows the window, runs the runner and disposes the window when the runner has finished,
     * also when it throws (the exception is then thrown here). On the event thread the runner works
     * on a new thread while events keep being dispatched, so label and bar changes are painted as
     * they happen. From any other thread the runner works on the calling thread.
     */
    public void run(ThreadRunner runner) {
        FrmStatusBar.runWhileShown(runner, () -> setVisible(true), this::dispose);
    }
}
