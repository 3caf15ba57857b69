package StatusWindow;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.text.Caret;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

/**
 * Keeps a scroll pane's view at one end while its content grows, for example at the end of a log
 * that is appended to. Once the user scrolls away from that end the view stays where it is; it
 * follows again as soon as the user scrolls back to the end.
 */
class SmartScroller {

    /** Scroll bar choice: the horizontal bar. */
    static final int HORIZONTAL = 0;
    /** Scroll bar choice: the vertical bar. */
    static final int VERTICAL = 1;
    /** End to follow: the start (top or left). */
    static final int START = 0;
    /** End to follow: the end (bottom or right). */
    static final int END = 1;

    private final BoundedRangeModel model;
    private final int viewEnd;
    private boolean following = true;
    private int lastMaximum;
    private int lastExtent;

    /**
     * @param scrollPane the pane to watch
     * @param scrollDirection HORIZONTAL (0) or VERTICAL (1)
     * @param viewEnd START (0) or END (1), the end of the content the view follows
     */
    SmartScroller(JScrollPane scrollPane, int scrollDirection, int viewEnd) {
        JScrollBar bar = scrollDirection == HORIZONTAL ? scrollPane.getHorizontalScrollBar() : scrollPane.getVerticalScrollBar();
        this.model = bar.getModel();
        this.viewEnd = viewEnd;
        lastMaximum = model.getMaximum();
        lastExtent = model.getExtent();
        // A text component's caret would otherwise scroll the view to itself on every insert.
        if (scrollPane.getViewport().getView() instanceof JTextComponent) {
            Caret caret = ((JTextComponent) scrollPane.getViewport().getView()).getCaret();
            if (caret instanceof DefaultCaret) {
                ((DefaultCaret) caret).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
            }
        }
        model.addChangeListener(e -> modelChanged());
    }

    /**
     * A change of size (content or viewport) moves a following view back to its end. A change of
     * the value alone comes from scrolling and decides whether the view follows.
     */
    private void modelChanged() {
        int max = model.getMaximum();
        int extent = model.getExtent();
        if (max != lastMaximum || extent != lastExtent) {
            lastMaximum = max;
            lastExtent = extent;
            if (following) {
                model.setValue(viewEnd == START ? model.getMinimum() : max - extent);
            }
        } else {
            following = viewEnd == START ? model.getValue() <= model.getMinimum()
                    : model.getValue() + extent >= max;
        }
    }
}
