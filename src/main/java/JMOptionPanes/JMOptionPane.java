package JMOptionPanes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A panel that answers a question, shown in a modal dialog by showInputDialog. Subclasses lay out
 * their own content, report their answer through getInputValue and close the dialog with
 * hideParentDialog.
 */
public class JMOptionPane extends JPanel {

    public JMOptionPane() {
    }

    /**
     * The answer given in this pane. The base pane has none.
     */
    public Object getInputValue() {
        return null;
    }

    public void setSelectionValues(Object[] values) {
    }

    public void setInitialSelectionValue(Object value) {
    }

    /**
     * Called once when the dialog showing this pane opens.
     */
    public void selectInitialValue() {
    }

    /**
     * Closes the window hosting this pane, which makes showInputDialog return.
     */
    protected void hideParentDialog() {
        Window w = SwingUtilities.getWindowAncestor(this);
        if (w != null) {
            w.dispose();
        }
    }

    /**
     * Shows the pane in a modal dialog centred on parent, calls its selectInitialValue once when
     * the dialog opens, and returns its getInputValue when the dialog has closed, also when it was
     * closed with the window's close box. May be called from any thread.
     */
    public static Object showInputDialog(Component parent, JMOptionPane pane, String title) {
        if (!EventQueue.isDispatchThread()) {
            Object[] result = new Object[1];
            try {
                EventQueue.invokeAndWait(() -> result[0] = showInputDialog(parent, pane, title));
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException ex) {
                Throwable cause = ex.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new RuntimeException(cause);
            }
            return result[0];
        }
        Window owner = parent == null ? null
                : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        JDialog dialog = new JDialog(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.getContentPane().add(pane, BorderLayout.CENTER);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                pane.selectInitialValue();
            }
        });
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        return pane.getInputValue();
    }

    /**
     * Asks a question with buttons chosen by style: 0 Yes/No, 2 OK/Cancel, 3 OK only, any other
     * value Yes/No/Cancel. Returns 0 for Yes or OK, 1 for No, 2 for Cancel or Escape and -1 when
     * the dialog is closed without an answer. A String message (HTML allowed) is shown in a label,
     * a Component as it is.
     */
    public static int showConfirmDialog(Component parent, Object message, String title, Icon icon, int style) {
        Object result = showInputDialog(parent, new ConfirmPane(message, icon, style), title);
        return result instanceof Integer ? (Integer) result : -1;
    }

    /**
     * The prompt built by showConfirmDialog.
     */
    private static class ConfirmPane extends JMOptionPane {

        private int answer = -1;
        private JButton firstButton;

        ConfirmPane(Object message, Icon icon, int style) {
            setLayout(new BorderLayout(10, 10));
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            if (icon != null) {
                add(new JLabel(icon), BorderLayout.WEST);
            }
            add(message instanceof Component ? (Component) message
                    : new JLabel(message == null ? "" : message.toString()), BorderLayout.CENTER);
            JPanel buttons = new JPanel(new GridLayout(1, 0, 5, 0));
            switch (style) {
                case 0:
                    buttons.add(answerButton("Yes", 0));
                    buttons.add(answerButton("No", 1));
                    break;
                case 2:
                    buttons.add(answerButton("OK", 0));
                    buttons.add(answerButton("Cancel", 2));
                    break;
                case 3:
                    buttons.add(answerButton("OK", 0));
                    break;
                default:
                    buttons.add(answerButton("Yes", 0));
                    buttons.add(answerButton("No", 1));
                    buttons.add(answerButton("Cancel", 2));
            }
            JPanel south = new JPanel();
            south.add(buttons);
            add(south, BorderLayout.SOUTH);
            getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
            getActionMap().put("cancel", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    answer = 2;
                    hideParentDialog();
                }
            });
        }

        private JButton answerButton(String text, int code) {
            JButton button = new JButton(text);
            if (firstButton == null) {
                firstButton = button;
            }
            button.addActionListener(e -> {
                answer = code;
                hideParentDialog();
            });
            return button;
        }

        @Override
        public Object getInputValue() {
            return answer;
        }

        /**
         * The first button takes the focus and answers Enter.
         */
        @Override
        public void selectInitialValue() {
            SwingUtilities.getRootPane(this).setDefaultButton(firstButton);
            firstButton.requestFocusInWindow();
        }
    }
}
