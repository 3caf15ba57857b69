package NotePad;

import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * A plain text editor window for a note. The text is handed to onClose once: when OkToClose is
 * asked (so the owner holds the text before the project is checked for changes), or else when the
 * window has closed, whether the user closed it or it was disposed.
 */
public class NotePadWindow extends JFrame {

    private final JTextArea txtNote = new JTextArea();
    private final Consumer<String> onClose;
    private boolean delivered = false;

    /**
     * @param title window title
     * @param text the note's text
     * @param onClose receives the edited text after the window has closed (may be null)
     */
    public NotePadWindow(String title, String text, Consumer<String> onClose) {
        super(title);
        this.onClose = onClose;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        txtNote.setName("noteText");
        txtNote.setText(text == null ? "" : text);
        txtNote.setLineWrap(true);
        txtNote.setWrapStyleWord(true);
        txtNote.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
        txtNote.setCaretPosition(0);
        add(new JScrollPane(txtNote));
        // windowClosed arrives as a queued event, so nothing is removed from a list while a caller
        // is still iterating over it during dispose.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                deliver();
            }
        });
        setSize(480, 400);
        setLocationRelativeTo(null);
    }

    /**
     * Hands the text to onClose, the first time only.
     */
    private void deliver() {
        if (!delivered) {
            delivered = true;
            if (onClose != null) {
                onClose.accept(txtNote.getText());
            }
        }
    }

    /**
     * The window may always close: its text is handed over now and kept by the note.
     */
    public boolean OkToClose() {
        deliver();
        return true;
    }
}
