package MuSIC;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Layout pieces shared by the dialogs: labelled field rows and the OK/Cancel button row.
 */
class DialogTools {

    /**
     * Adds a row to a GridBagLayout panel: the label right-aligned, the field filling the rest.
     */
    static void addRow(JPanel panel, int row, String label, Component field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.LINE_END;
        panel.add(new JLabel(label), c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panel.add(field, c);
    }

    /**
     * A right-aligned panel with the button okText, which runs ok and is the dialog's default
     * button, and "Cancel", which runs cancel.
     */
    static JPanel buttons(JDialog dialog, String okText, Runnable ok, Runnable cancel) {
        JButton cmdOK = new JButton(okText);
        JButton cmdCancel = new JButton("Cancel");
        cmdOK.addActionListener(e -> ok.run());
        cmdCancel.addActionListener(e -> cancel.run());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(cmdOK);
        buttons.add(cmdCancel);
        dialog.getRootPane().setDefaultButton(cmdOK);
        return buttons;
    }
}
