/*
 * Each option control is built from Globals.options when the dialog is created. The Align and
 * Cancel buttons only record the choice and hide the dialog, and getOptions reads the controls
 * back into a clone. Because closing hides rather than disposes, the caller can read alignClicked
 * and getOptions after the modal setVisible call returns. Topology index 0 means circular and
 * index 1 linear, both when the combo box is set and when it is read.
 */
package MuSIC;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog for an interactive alignment. It shows the current alignment options
 * (Globals.options) for editing; Align closes it with alignClicked() true, Cancel or closing the
 * window with false. getOptions() returns the edited copy; Globals.options is not changed.
 */
public class FrmIntAlign extends JDialog {

    /**
     * The values are read once here, so later changes to Globals.options do not reach an open
     * dialog. Each range bounds what can be entered, e.g. seed size 4 to 31.
     */
    private final JSpinner spnMatch = spinner("spnMatch", Globals.options.match, -100, 100);
    private final JSpinner spnMismatch = spinner("spnMismatch", Globals.options.mismatch, -100, 100);
    private final JSpinner spnGap = spinner("spnGap", Globals.options.gap, -100, 100);
    private final JSpinner spnBeginGap = spinner("spnBeginGap", Globals.options.beginGap, -100, 100);
    private final JSpinner spnIndexSize = spinner("spnIndexSize", Globals.options.indexSize, 4, 31);
    private final JSpinner spnTrimQScore = spinner("spnTrimQScore", Globals.options.trimQScore, 0, 255);
    private final JSpinner spnTrimLen = spinner("spnTrimLen", Globals.options.trimLen, 1, 1000);
    private final JCheckBox chkTrimN = new JCheckBox("Trim the runs of N at the ends", Globals.options.trimN);
    private final JComboBox<String> cboTopology = new JComboBox<>(new String[]{"Circular", "Linear"});
    private boolean alignClicked = false;

    public FrmIntAlign(FrmMain owner, boolean modal) {
        super(owner, "Align Clone Interactively", modal);
        chkTrimN.setName("chkTrimN");
        cboTopology.setName("cboTopology");
        cboTopology.setSelectedIndex(Globals.options.circular ? 0 : 1);

        JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
        int row = 0;
        DialogTools.addRow(fields, row++, "Match score:", spnMatch);
        DialogTools.addRow(fields, row++, "Mismatch score:", spnMismatch);
        DialogTools.addRow(fields, row++, "Gap score (per base):", spnGap);
        DialogTools.addRow(fields, row++, "Begin gap score:", spnBeginGap);
        DialogTools.addRow(fields, row++, "Seed size:", spnIndexSize);
        DialogTools.addRow(fields, row++, "Trim quality score:", spnTrimQScore);
        DialogTools.addRow(fields, row++, "Trim window (bases):", spnTrimLen);
        DialogTools.addRow(fields, row++, "", chkTrimN);
        DialogTools.addRow(fields, row++, "Reference topology:", cboTopology);

        // Both actions only hide the dialog so its state stays readable; Align sets the flag true
        // and Cancel sets it false.
        JPanel buttons = DialogTools.buttons(this, "Align", () -> {
            alignClicked = true;
            setVisible(false);
        }, () -> {
            alignClicked = false;
            setVisible(false);
        });

        add(fields, BorderLayout.CENTER);
        add(buttons, BorderLayout.PAGE_END);
        // Hiding keeps the controls alive for getOptions after the window is closed.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        pack();
        setLocationRelativeTo(owner);
    }

    private static JSpinner spinner(String name, int value, int min, int max) {
        // The start value is clamped into the range because SpinnerNumberModel rejects a value
        // outside min and max; e.g. a stored seed size of 40 shows as 31.
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(Math.max(min, Math.min(max, value)), min, max, 1));
        spinner.setName(name);
        return spinner;
    }

    /**
     * True when the dialog was closed with Align.
     */
    public boolean alignClicked() {
        return alignClicked;
    }

    /**
     * A copy of Globals.options with the values shown in the dialog.
     */
    public AlignmentOptions getOptions() {
        // The clone keeps every option this dialog does not show; only the fields listed below are
        // overwritten.
        AlignmentOptions options = Globals.options.clone();
        options.match = value(spnMatch);
        options.mismatch = value(spnMismatch);
        options.gap = value(spnGap);
        options.beginGap = value(spnBeginGap);
        options.indexSize = value(spnIndexSize);
        options.trimQScore = value(spnTrimQScore);
        options.trimLen = value(spnTrimLen);
        options.trimN = chkTrimN.isSelected();
        options.circular = cboTopology.getSelectedIndex() == 0;
        return options;
    }

    /**
     * The spinner's value, including a number still being typed in it when it is valid.
     */
    private static int value(JSpinner spinner) {
        try {
            // commitEdit parses the spinner's text into its value, so a number typed without
            // pressing Enter or leaving the field still counts.
            spinner.commitEdit();
        } catch (ParseException e) {
            // an invalid entry keeps the last valid value
        }
        return ((Number) spinner.getValue()).intValue();
    }
}
