package MuSIC;

import FindNext.Finder;

import SequenceViewPanel.SequenceViewer;

import Sequences.DNA;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

/**
 * Find and replace in the sequence of the selected sequence node (a sequence, the reference, a
 * vector or an ROI). Tab 0 finds: Find gives the first hit, Find Next the next one, and after the
 * last hit Find Next starts again at the top. A hit is selected in the sequence viewer and its
 * 1-based position shown below the tabs. Tab 1 replaces: Replace changes the current hit (or the
 * first one when there is none) and moves on to the next hit, Replace All changes every hit. Both
 * tabs share the text to find. Matching ignores case; the replacement is put in upper case.
 */
public class FrmFind extends JDialog {

    /** Tab 0 is Find, tab 1 is Replace. */
    public final JTabbedPane tabPanel = new JTabbedPane();

    private final JTextField txtFind = new JTextField(24);
    private final JTextField txtReplaceFind = new JTextField(24);
    private final JTextField txtReplaceWith = new JTextField(24);
    private final JLabel lblStatus = new JLabel(" ");
    private final Finder finder = new Finder();

    // The current hit: the node, its sequence and the query when it was found, and its index.
    private NodeBaseSeq hitNode;
    private String hitSeq = "", hitQuery = "";
    private int hitIndex = -1;

    public FrmFind() {
        super(Globals.mainForm, "Find and Replace", false);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Both tabs edit the same query text.
        txtReplaceFind.setDocument(txtFind.getDocument());
        txtFind.setName("txtFind");
        txtReplaceFind.setName("txtReplaceFind");
        txtReplaceWith.setName("txtReplaceWith");
        lblStatus.setName("lblStatus");

        JButton cmdFind = button("Find", "cmdFind");
        JButton cmdFindNext = button("Find Next", "cmdFindNext");
        JButton cmdReplace = button("Replace", "cmdReplace");
        JButton cmdReplaceAll = button("Replace All", "cmdReplaceAll");
        cmdFind.addActionListener(e -> find(false));
        cmdFindNext.addActionListener(e -> find(true));
        txtFind.addActionListener(e -> find(true));
        cmdReplace.addActionListener(e -> replace());
        cmdReplaceAll.addActionListener(e -> replaceAll());

        JPanel findTab = new JPanel(new GridBagLayout());
        addRow(findTab, 0, "Find:", txtFind);
        addButtons(findTab, 1, cmdFind, cmdFindNext);
        JPanel replaceTab = new JPanel(new GridBagLayout());
        addRow(replaceTab, 0, "Find:", txtReplaceFind);
        addRow(replaceTab, 1, "Replace with:", txtReplaceWith);
        addButtons(replaceTab, 2, cmdReplace, cmdReplaceAll);
        tabPanel.addTab("Find", findTab);
        tabPanel.addTab("Replace", replaceTab);

        lblStatus.setBorder(BorderFactory.createEmptyBorder(4, 8, 6, 8));
        getContentPane().add(tabPanel, BorderLayout.CENTER);
        getContentPane().add(lblStatus, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(Globals.mainForm);
    }

    private static JButton button(String text, String name) {
        JButton b = new JButton(text);
        b.setName(name);
        return b;
    }

    private static void addRow(JPanel panel, int row, String label, JTextField field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(6, 8, 2, 4);
        c.anchor = GridBagConstraints.LINE_END;
        panel.add(new JLabel(label), c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(6, 0, 2, 8);
        panel.add(field, c);
    }

    private static void addButtons(JPanel panel, int row, JButton... buttons) {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (JButton b : buttons) {
            p.add(b);
        }
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.gridx = 0;
        c.gridwidth = 2;
        c.weighty = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.PAGE_START;
        panel.add(p, c);
    }

    /**
     * The query without white space, upper-cased, or null after asking for text when it is empty.
     */
    private String query() {
        String q = txtFind.getText().replaceAll("\\s", "").toUpperCase();
        if (q.isEmpty()) {
            lblStatus.setText("Enter the text to find.");
            (tabPanel.getSelectedIndex() == 1 ? txtReplaceFind : txtFind).requestFocusInWindow();
            return null;
        }
        return q;
    }

    /**
     * The selected sequence node with a non-empty sequence, or null after saying what is missing.
     */
    private NodeBaseSeq selectedNode() {
        Object node = null;
        if (TreeNodes.tree != null) {
            // The lead selection is the node the viewer shows. getSelectedNode() follows mouse
            // clicks only, so it serves when the tree reports no selection path.
            TreePath path = TreeNodes.tree.getLeadSelectionPath();
            if (path == null || !TreeNodes.tree.isPathSelected(path)) {
                path = TreeNodes.tree.getSelectionPath();
            }
            node = path != null ? path.getLastPathComponent() : TreeNodes.tree.getSelectedNode();
        }
        if (!(node instanceof NodeBaseSeq)) {
            lblStatus.setText("Select a sequence, the reference, a vector or an ROI first.");
            return null;
        }
        if (((NodeBaseSeq) node).getSequence().isEmpty()) {
            lblStatus.setText("The selected sequence is empty.");
            return null;
        }
        return (NodeBaseSeq) node;
    }

    /** True when the remembered hit still belongs to this node, sequence and query. */
    private boolean isCurrentHit(NodeBaseSeq node, String seq, String q) {
        return hitIndex >= 0 && node == hitNode && seq.equals(hitSeq) && q.equals(hitQuery);
    }

    /**
     * Find (next = false) searches from the start; Find Next (next = true) goes on after the
     * current hit, or searches from the start when the node, sequence or query changed.
     */
    private void find(boolean next) {
        String q = query();
        NodeBaseSeq node = q == null ? null : selectedNode();
        if (node == null) {
            return;
        }
        String seq = node.getSequence();
        boolean goOn = next && node == hitNode && seq.equals(hitSeq) && q.equals(hitQuery);
        finder.setSequence(seq);
        int from = hitIndex;
        int i = goOn ? finder.findNext() : finder.find(q);
        hitNode = node;
        hitSeq = seq;
        hitQuery = q;
        hitIndex = i;
        if (i < 0) {
            // The next Find Next starts again at the top.
            finder.reset();
            lblStatus.setText(goOn && from >= 0
                    ? q + " not found after position " + (from + 1) + "." : q + " not found.");
            return;
        }
        showHit(node, i, q.length());
        lblStatus.setText(q + " found at position " + (i + 1) + ".");
    }

    /** Replaces the current hit, or the first hit when there is none, then finds the next one. */
    private void replace() {
        String q = query();
        NodeBaseSeq node = q == null ? null : selectedNode();
        if (node == null) {
            return;
        }
        String rep = replacement();
        String seq = node.getSequence();
        int i = hitIndex;
        if (!isCurrentHit(node, seq, q)) {
            finder.setSequence(seq);
            i = finder.find(q);
        }
        if (i < 0) {
            hitIndex = -1;
            lblStatus.setText(q + " not found.");
            return;
        }
        setSequence(node, seq.substring(0, i) + rep + seq.substring(i + q.length()));

        String newSeq = node.getSequence();
        int next = -1;
        if (!newSeq.isEmpty()) {
            finder.setSequence(newSeq);
            next = finder.find(q, i + rep.length());
        }
        hitNode = node;
        hitSeq = newSeq;
        hitQuery = q;
        hitIndex = next;
        if (next >= 0) {
            showHit(node, next, q.length());
            lblStatus.setText("Replaced at position " + (i + 1) + "; next hit at position " + (next + 1) + ".");
        } else {
            finder.reset();
            showHit(node, i, rep.length());
            lblStatus.setText("Replaced at position " + (i + 1) + "; no more hits.");
        }
    }

    /** Replaces every hit that does not overlap an earlier one. */
    private void replaceAll() {
        String q = query();
        NodeBaseSeq node = q == null ? null : selectedNode();
        if (node == null) {
            return;
        }
        String rep = replacement();
        String seq = node.getSequence();
        finder.setSequence(seq);
        StringBuilder out = new StringBuilder();
        int count = 0, copied = 0;
        for (int i = finder.find(q, 0); i >= 0; i = finder.find(q, i + q.length())) {
            out.append(seq, copied, i).append(rep);
            copied = i + q.length();
            count++;
        }
        if (count == 0) {
            hitIndex = -1;
            lblStatus.setText(q + " not found.");
            return;
        }
        out.append(seq.substring(copied));
        setSequence(node, out.toString());
        hitIndex = -1;
        finder.reset();
        lblStatus.setText("Replaced " + count + (count == 1 ? " hit." : " hits."));
    }

    private String replacement() {
        return DNA.filterSequence(txtReplaceWith.getText()).toUpperCase();
    }

    /** Stores the new sequence, marks the project changed and shows the node again. */
    private void setSequence(NodeBaseSeq node, String seq) {
        node.setSequence(seq);
        TreeNodes.nodeProject.setChanged(true);
        display(node);
    }

    /** Selects a hit, first showing the node's sequence if the viewer shows something else. */
    private void showHit(NodeBaseSeq node, int start, int length) {
        SequenceViewer viewer = Globals.mainForm.seqViewer;
        if (viewer.getParent() == null || !viewer.getDNASequence().equals(node.getSequence())) {
            display(node);
        }
        viewer.select(start, start + length);
    }

    /**
     * Shows the node as a tree selection does. An ROI shows only its description there, so its
     * sequence is then put into the viewer directly.
     */
    private void display(NodeBaseSeq node) {
        SequenceViewer viewer = Globals.mainForm.seqViewer;
        node.displayContents(Globals.txtSeqDoc);
        if (viewer.getParent() == null || !viewer.getDNASequence().equals(node.getSequence())) {
            viewer.setDNASequence(node.getSequence());
            viewer.setIcon(Globals.seqBackIcon);
            Globals.mainForm.setViewer(1);
        }
    }
}
