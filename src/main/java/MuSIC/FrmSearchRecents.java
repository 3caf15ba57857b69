package MuSIC;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Searches the recent project files: the list shows the files whose name or path contains the
 * typed text (ignoring case), and the chosen one is opened in the main window after its
 * unsaved-changes prompt.
 */
public class FrmSearchRecents extends JDialog {

    private final FrmMain owner;
    private final ArrayList<File> files;
    private final DefaultListModel<File> model = new DefaultListModel<>();
    private final JTextField txtSearch = new JTextField(30);
    private final JList<File> lstFiles = new JList<>(model);
    private final JButton cmdOpen = new JButton("Open");
    private final JButton cmdCancel = new JButton("Cancel");

    public FrmSearchRecents(FrmMain owner, boolean modal, ArrayList<File> files) {
        super(owner, "Search Recent Projects", modal);
        this.owner = owner;
        this.files = (files == null) ? new ArrayList<File>() : files;
        initComponents();
        filter();
        pack();
        setLocationRelativeTo(owner);
    }

    private void initComponents() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel top = new JPanel(new BorderLayout(5, 5));
        top.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        top.add(new JLabel("Find:"), BorderLayout.WEST);
        top.add(txtSearch, BorderLayout.CENTER);

        lstFiles.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lstFiles.setVisibleRowCount(12);
        // Each entry shows the file name, with the full path as its tooltip and beside it.
        lstFiles.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                File file = (File) value;
                JLabel label = (JLabel) super.getListCellRendererComponent(list, file.getName() + "   (" + file.getAbsolutePath() + ")", index, isSelected, cellHasFocus);
                label.setToolTipText(file.getAbsolutePath());
                return label;
            }
        });
        lstFiles.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    openSelected();
                }
            }
        });
        lstFiles.addListSelectionListener(e -> cmdOpen.setEnabled(lstFiles.getSelectedValue() != null));

        txtSearch.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { filter(); }
            public void removeUpdate(DocumentEvent e) { filter(); }
            public void changedUpdate(DocumentEvent e) { filter(); }
        });
        // Enter opens the selected file; Escape closes the window.
        txtSearch.addActionListener(e -> openSelected());
        getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        cmdOpen.addActionListener(e -> openSelected());
        cmdCancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(cmdOpen);
        buttons.add(cmdCancel);

        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(lstFiles), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Refills the list with the files whose name or path contains the search text, keeping the
     * history order, and selects the first one.
     */
    private void filter() {
        String text = txtSearch.getText().toLowerCase();
        model.clear();
        for (File file : files) {
            if (file.getName().toLowerCase().contains(text) || file.getAbsolutePath().toLowerCase().contains(text)) {
                model.addElement(file);
            }
        }
        if (!model.isEmpty()) {
            lstFiles.setSelectedIndex(0);
        }
        cmdOpen.setEnabled(!model.isEmpty());
    }

    /**
     * Closes this window, then opens the selected file if the current project may be closed.
     */
    private void openSelected() {
        File file = lstFiles.getSelectedValue();
        if (file == null) {
            return;
        }
        dispose();
        if (owner.OkToClose()) {
            owner.openFile(file);
        }
    }
}
