package StatusBarDialogs;

import JMScrollBars.JMProgressBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Progress dialog for long jobs. run shows the dialog while a ThreadRunner works and returns only
 * when the runner has finished. The values may be set from any thread, including from inside the
 * runner: they are stored at once and copied to the bar on the event thread. Long ranges are
 * scaled down to fit the bar's int model. The bar has no renderers of its own, so it paints with
 * JMProgressBar's current defaults.
 */
public class FrmStatusBar extends JDialog {

    private final JMProgressBar bar = new JMProgressBar();
    private final JLabel lblText = new JLabel(" ");

    private volatile long minimum = 0;
    private volatile long maximum = 100;
    private volatile long current = 0;
    private volatile String text = null;
    private final AtomicBoolean updatePosted = new AtomicBoolean(false);
    /** Runs in progress; only touched on the event thread. */
    private int runs = 0;

    public FrmStatusBar(Frame owner, boolean modal) {
        super(owner, modal);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        bar.setPreferredSize(new Dimension(320, 22));
        panel.add(lblText, BorderLayout.NORTH);
        panel.add(bar, BorderLayout.CENTER);
        setContentPane(panel);
        pack();
    }

    /**
     * Sets the range; the value is kept.
     */
    public void setValues(int min, int max) {
        minimum = min;
        maximum = max;
        postUpdate();
    }

    /**
     * Sets the range, the value and the text shown above the bar.
     */
    public void setValues(long min, long max, long value, String text) {
        minimum = min;
        maximum = max;
        current = value;
        this.text = text;
        postUpdate();
    }

    public void setValue(long value) {
        current = value;
        postUpdate();
    }

    public void setMaximum(int max) {
        maximum = max;
        postUpdate();
    }

    /**
     * Shows the value as a percentage on the bar.
     */
    public void setShowPercent(boolean showPercent) {
        if (EventQueue.isDispatchThread()) {
            bar.setStringPainted(showPercent);
        } else {
            EventQueue.invokeLater(() -> bar.setStringPainted(showPercent));
        }
    }

    /**
     * Copies the stored values to the bar on the event thread. Calls that arrive while a copy is
     * already queued are merged into it.
     */
    private void postUpdate() {
        if (EventQueue.isDispatchThread()) {
            applyValues();
        } else if (updatePosted.compareAndSet(false, true)) {
            EventQueue.invokeLater(this::applyValues);
        }
    }

    private void applyValues() {
        updatePosted.set(false);
        long min = minimum;
        long max = Math.max(min, maximum);
        long range = max - min;
        // Ranges beyond the int model are divided down.
        long divisor = range / Integer.MAX_VALUE + 1;
        long value = Math.max(min, Math.min(max, current));
        bar.setMinimum(0);
        bar.setMaximum((int) (range / divisor));
        bar.setValue((int) ((value - min) / divisor));
        String t = text;
        if (t != null) {
            lblText.setText(t.isEmpty() ? " " : t);
        }
    }

    /**
     * Runs the runner while the dialog is shown, and returns when the runner has finished; the
     * dialog is hidden again even if the runner throws, and the runner's exception is then thrown
     * here.
     */
    public void run(ThreadRunner runner) {
        runWhileShown(runner, this::beginRun, this::endRun);
    }

    /**
     * Shows, runs the runner and hides, for run and SplashScreen.run. On the event thread the
     * runner works on a new thread while events keep being dispatched. From any other thread the
     * runner works on the calling thread and show and hide run on the event thread.
     */
    static void runWhileShown(ThreadRunner runner, Runnable show, Runnable hide) {
        Throwable[] error = new Throwable[1];
        if (EventQueue.isDispatchThread()) {
            SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            show.run();
            Thread worker = new Thread(() -> {
                try {
                    runner.run();
                } catch (Throwable t) {
                    error[0] = t;
                } finally {
                    // Posted rather than called, so exit can never come before enter. The hide
                    // comes first: a modal dialog holds the loop until it is hidden.
                    EventQueue.invokeLater(() -> {
                        hide.run();
                        loop.exit();
                    });
                }
            }, "ThreadRunner");
            worker.start();
            loop.enter();
        } else {
            EventQueue.invokeLater(show);
            try {
                runner.run();
            } catch (Throwable t) {
                error[0] = t;
            } finally {
                try {
                    EventQueue.invokeAndWait(hide);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                } catch (InvocationTargetException ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (error[0] instanceof RuntimeException) {
            throw (RuntimeException) error[0];
        }
        if (error[0] instanceof Error) {
            throw (Error) error[0];
        }
    }

    /**
     * Counts the run and queues the showing, which for a modal dialog blocks inside its own event
     * until endRun hides it. A run that has already ended by then shows nothing.
     */
    private void beginRun() {
        runs++;
        EventQueue.invokeLater(() -> {
            if (runs > 0 && !isVisible()) {
                pack();
                setLocationRelativeTo(getOwner());
                setVisible(true);
            }
        });
    }

    /**
     * Hides the dialog once the last run in progress has ended.
     */
    private void endRun() {
        runs--;
        if (runs <= 0) {
            runs = 0;
            setVisible(false);
        }
    }
}
