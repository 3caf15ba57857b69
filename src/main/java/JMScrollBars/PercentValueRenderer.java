package JMScrollBars;

import javax.swing.JProgressBar;

/**
 * Shows the bar's value as a whole percentage of its range, for example "42%". The percentage is
 * rounded down, so "100%" appears only when the bar is full.
 */
public class PercentValueRenderer extends ValueRenderer {

    public PercentValueRenderer() {
    }

    @Override
    protected String getText(JProgressBar bar) {
        return (int) (bar.getPercentComplete() * 100) + "%";
    }
}
