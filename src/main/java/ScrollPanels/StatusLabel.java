package ScrollPanels;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Label for status messages. setText(text, millis) shows a message that clears itself after the
 * given time; a plain setText replaces it and cancels the clearing.
 */
public class StatusLabel extends JLabel {

    private Timer clearTimer;

    public StatusLabel() {
        clearTimer = new Timer(0, e -> setText(""));
        clearTimer.setRepeats(false);
    }

    /**
     * Shows the text and stops any pending clear. The JLabel constructor calls this before the
     * timer exists.
     */
    @Override
    public void setText(String text) {
        if (clearTimer != null) {
            clearTimer.stop();
        }
        super.setText(text);
    }

    /**
     * Shows the text (null shows nothing) for the given number of milliseconds, then clears it.
     */
    public void setText(String text, int millis) {
        setText(text);
        clearTimer.setInitialDelay(Math.max(0, millis));
        clearTimer.restart();
    }
}
