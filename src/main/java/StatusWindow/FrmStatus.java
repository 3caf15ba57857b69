/*
 * A status window that appends styled log lines to a read-only, black-backed text pane inside a
 * scroll pane. Every addLog overload feeds pAddLog, which copies the current text format and then
 * calls psAddLog, either at once or on a SwingWorker background thread. psAddLog appends an
 * optional indent, an optional " > " caret and then the text, all at the end of the shared
 * StyledDocument. Two attribute sets hold the styling: attrs for the text itself and caretAttrs
 * for the indent and caret. initVariables must run before any logging, because it creates the
 * pane, the document and both attribute sets.
 */
package StatusWindow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * JFrame Status Window.
 */
public class FrmStatus extends javax.swing.JFrame {

    private boolean wordWrap = false;
    private boolean bold = false;
    private boolean underlined = false;
    private boolean italics = false;

    /**
     * Changes attrs itself, so the new style applies to entries logged afterwards, since each
     * entry copies attrs when it is logged.
     */
    public void setBold(boolean b) {
        StyleConstants.setBold(attrs, b);
        bold = b;
    }

    public void setItalics(boolean i) {
        StyleConstants.setItalic(attrs, i);
        italics = i;
    }

    public void setUnderlined(boolean u) {
        StyleConstants.setUnderline(attrs, u);
        underlined = u;

    }

    /**
     * The setDefault methods change caretAttrs, which styles only the indent spaces and the " > "
     * caret of later entries, not the log text.
     */
    public void setDefaultForecolor(Color color) {
        StyleConstants.setForeground(caretAttrs, color);
    }

    public void setDefaultBackcolor(Color color) {
        StyleConstants.setBackground(caretAttrs, color);
    }

    public void setDefaultBold(boolean b) {
        StyleConstants.setBold(caretAttrs, b);
    }

    public void setDefaultItalics(boolean i) {
        StyleConstants.setItalic(caretAttrs, i);
    }

    public void setDefaultUnderlined(boolean u) {
        StyleConstants.setUnderline(caretAttrs, u);
    }
    private StyledDocument sdoc;
    private SimpleAttributeSet attrs, caretAttrs;
    Icon backIcon;

    public void setBackIcon(String iconPath) {
    }

    public void setBackIcon(Icon icon) {
    }

    public void setBackIcon(String iconPath, int hAlignment) {
    }

    public void setBackIcon(Icon icon, int hAlignment) {
    }

    public void setBackIcon(String iconPath, int hAlignment, int vAlignment) {
    }

    public void setBackIcon(Icon icon, int hAlignment, int vAlignment) {
    }

    public boolean isWordWrap() {
        return wordWrap;
    }

    public void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
    }

    /**
     * Paints the whole frame into an off-screen image of the frame's current size, then draws that
     * image onto the frame's graphics in one step.
     */
    public void refresh() {
        Image bufferimage = createImage(getWidth(),
                getHeight());
        paint(bufferimage.getGraphics());
        Graphics g = getGraphics();
        g.drawImage(bufferimage, 0, 0, this);
    }
    SmartScroller scroller;

    /**
     * Order matters here: initComponents creates statusPane and ScrollPaneText, and the scroller
     * and sdoc are built from them, so those lines must come after it.
     */
    private void initVariables() {

        initComponents();
        statusPane.putClientProperty("ghostPermaBackColor", Color.black);
        scroller = new SmartScroller(ScrollPaneText, SmartScroller.VERTICAL, SmartScroller.END);
        sdoc = statusPane.getStyledDocument();
        attrs = new SimpleAttributeSet();
        caretAttrs = new SimpleAttributeSet();
        Color backColor = Color.BLACK;
        StyleConstants.setBackground(attrs, backColor);
        StyleConstants.setBackground(caretAttrs, backColor);
        // The caret and indent therefore default to green on black, matching the default text
        // colours that the short addLog overloads pass.
        StyleConstants.setForeground(caretAttrs, Color.GREEN);
    }

    public void updateUI() {
    }

    /**
     * Each constructor runs initVariables first, so the pane and the attribute sets exist before
     * the title or icon is set.
     */
    public FrmStatus(String title) {
        initVariables();
        this.setTitle(title);
    }

    public FrmStatus(String title, Image IconImage) {
        initVariables();
        this.setTitle(title);
        setIcon(IconImage);
    }

    public FrmStatus() {
        initVariables();
        this.setTitle("Status");

    }

    public void setIcon(Image IconImage) {

        this.setIconImage(IconImage);
    }

    @Override
    public void setTitle(String newTitle) {
        super.setTitle(newTitle);
    }

    private void initComponents() {

        ScrollPaneText = new javax.swing.JScrollPane();
        statusPane = new javax.swing.JTextPane() {
            public void updateUI() {
                super.updateUI();
                setBackground(Color.black);
            }

            @Override
            public boolean getScrollableTracksViewportWidth() {
                // With word wrap on, the pane follows the viewport width, so lines wrap. With it
                // off, the pane follows the viewport only while its preferred width fits. For
                // example, a preferred width of 500 in a 375-wide viewport returns false, so the
                // pane keeps its 500 width and scrolls horizontally.
                if (wordWrap) {
                    return super.getScrollableTracksViewportWidth();
                } else {
                    return getUI().getPreferredSize(this).width <= getParent().getSize().width;
                }

            }
        };

        // The window's close button does nothing, so the window stays open until code hides or
        // disposes of it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        statusPane.setEditable(false);
        statusPane.setBackground(new java.awt.Color(0, 0, 0));
        // A style value of 1 is Font.BOLD, giving bold monospaced 14-point text.
        statusPane.setFont(new java.awt.Font("Monospaced", 1, 14)); // NOI18N
        statusPane.setDoubleBuffered(true);

        ScrollPaneText.setViewportView(statusPane);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);

        // The scroll pane fills the whole content pane, starting at 375 by 300 and able to grow
        // without limit in both directions.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(ScrollPaneText, javax.swing.GroupLayout.DEFAULT_SIZE, 375, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(ScrollPaneText, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE));

        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        try {
            UIManager.setLookAndFeel(
                    UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | javax.swing.UnsupportedLookAndFeelException e) {
        }

        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new FrmStatus().setVisible(true);
            }
        });
    }

    public void setTextFormat(boolean Bold, boolean Italics, boolean Underlined) {
        StyleConstants.setBold(attrs, Bold);
        StyleConstants.setItalic(attrs, Italics);
        StyleConstants.setUnderline(attrs, Underlined);

    }

    /**
     * The one public overload that takes every option, including an indent count.
     */
    public void addLog(String sText, boolean newLineAfter, boolean AddCaret, int indent, Color textColor, Color textBackColor) {

        pAddLog(sText, newLineAfter, AddCaret, indent, textColor, textBackColor);
    }

    /**
     * This method is synchronized, so the indent, caret, text and newline of one entry are
     * appended together and no other entry can slip in between them. A failed insert is logged,
     * and the remaining pieces of the entry are still appended.
     */
    private synchronized void psAddLog(String sText, boolean newLineAfter, boolean AddCaret, int indent, Color textColor, Color textBackColor, SimpleAttributeSet style) {
        // Each indent level adds two spaces in caretAttrs. An indent of zero or less adds none, so
        // indent 3 adds six spaces.
        for (int i = 1; i <= indent; i++) {
            try {
                sdoc.insertString(sdoc.getLength(), "  ", caretAttrs);
            } catch (BadLocationException ex) {
                Logger.getLogger(FrmStatus.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (AddCaret) {
            StyleConstants.setForeground(style, Color.GREEN);

            try {
                sdoc.insertString(sdoc.getLength(), " > ", caretAttrs);
            } catch (BadLocationException ex) {
                Logger.getLogger(FrmStatus.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // The text colours are written into this entry's copy of attrs, taken when it was logged.
        StyleConstants.setForeground(style, textColor);
        StyleConstants.setBackground(style, textBackColor);
        try {
            sdoc.insertString(sdoc.getLength(), sText, style);

        } catch (BadLocationException ex) {
            Logger.getLogger(FrmStatus.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (newLineAfter) {
            try {
                // The newline uses the entry's own style, so it carries the text's background
                // colour.
                sdoc.insertString(sdoc.getLength(), "\n", style);
            } catch (BadLocationException ex) {
                Logger.getLogger(FrmStatus.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }
    /**
     * When this is true, entries are added from a SwingWorker background thread. When it is false,
     * they are added on the caller's thread.
     */
    private boolean updateThreaded = true;

    public void setThreaded(boolean updateThreaded) {
        this.updateThreaded = updateThreaded;
    }

    private void pAddLog(final String sText, final boolean newLineAfter, final boolean AddCaret, final int indent, final Color textColor, final Color textBackColor) {
        // The format set when the entry is logged is kept, even if it changes before a worker runs.
        final SimpleAttributeSet style = new SimpleAttributeSet(attrs);
        if (updateThreaded) {
            // doInBackground runs psAddLog off the event thread. done is empty, so the caller gets
            // no notice when the append finishes.
            SwingWorker<Void, Void> sw = new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                    psAddLog(sText, newLineAfter, AddCaret, indent, textColor, textBackColor, style);

                    return null;
                }

                @Override
                protected void done() {

                }
            };

            sw.execute();
        } else {
            // In the unthreaded mode the append finishes before addLog returns.
            psAddLog(sText, newLineAfter, AddCaret, indent, textColor, textBackColor, style);
        }
    }

    /**
     * The short overloads fill in the same defaults: a newline after the text, a caret, no indent,
     * and green text on black unless colours are given.
     */
    public void addLog(String newText) {
        pAddLog(newText, true, true, 0, Color.GREEN, Color.BLACK);
    }

    public void addLog(String newText, Color textColor) {
        pAddLog(newText, true, true, 0, textColor, Color.BLACK);
    }

    public void addLog(String newText, Color textColor, Color backColor) {
        pAddLog(newText, true, true, 0, textColor, backColor);
    }

    public void addLog(String newText, boolean newLineAfter, boolean caret, Color textColor, Color backColor) {
        pAddLog(newText, newLineAfter, caret, 0, textColor, backColor);
    }

    public void addLog(String newText, boolean newLineAfter, boolean caret) {
        pAddLog(newText, newLineAfter, caret, 0, Color.GREEN, Color.BLACK);
    }

    public void addLog(String newText, boolean newLineAfter, boolean caret, int indent) {
        pAddLog(newText, newLineAfter, caret, indent, Color.GREEN, Color.BLACK);
    }

    public void addLog(String newText, boolean newLineAfter, boolean caret, int indent, Color textColor) {
        pAddLog(newText, newLineAfter, caret, indent, textColor, Color.BLACK);
    }

    public void addLog(String newText, boolean newLineAfter, boolean caret, Color textColor) {
        pAddLog(newText, newLineAfter, caret, 0, textColor, Color.BLACK);
    }

    private javax.swing.JScrollPane ScrollPaneText;
    public javax.swing.JTextPane statusPane;

    /**
     * This uses the same lock as psAddLog, so it waits for any entry that is partly appended. It
     * then moves the selection start to the document's end position.
     */
    public synchronized void gotoEnd() {
        statusPane.setSelectionStart(sdoc.getEndPosition().getOffset());
    }
}
