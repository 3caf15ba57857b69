package MuSIC;

import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Window that shows one alignment in columns, as NodeAlignment.formatAlignment lays it out. It
 * keeps no edits, so it can always close. Disposing it removes it from Globals.alignmentEditors.
 */
public class FrmAlignView extends JFrame {

    private final JTextArea txtAlignment = new JTextArea();

    public FrmAlignView(NodeAlignment node) {
        super("Alignment: " + node.getText());
        if (Globals.icon != null) {
            setIconImage(Globals.icon.getImage());
        }
        txtAlignment.setName("txtAlignment");
        txtAlignment.setEditable(false);
        txtAlignment.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        txtAlignment.setText(NodeAlignment.formatAlignment(node));
        txtAlignment.setCaretPosition(0);
        add(new JScrollPane(txtAlignment));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(900, 500);
        setLocationRelativeTo(Globals.mainForm);
    }

    /**
     * Nothing in the window needs saving.
     */
    public boolean OkToClose() {
        return true;
    }

    @Override
    public void dispose() {
        Globals.alignmentEditors.remove(this);
        super.dispose();
    }
}
