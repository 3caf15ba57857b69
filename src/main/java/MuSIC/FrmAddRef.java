package MuSIC;

import Data.Category;
import Data.LoadedReference;

import GraphicTreeClass.GraphicTreeNode;

import JMOptionPanes.JMOptionPane;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Saves the project reference, with its sequence, vector borders and ROIs, into the user reference
 * library (Globals.refLibrary) under a name and a category, and writes the library file. When no
 * library file is set yet, a save dialog asks where to create it.
 */
public class FrmAddRef extends JDialog {

    private final JTextField txtName = new JTextField(25);
    private final JComboBox<String> cboCategory = new JComboBox<String>();

    public FrmAddRef(Frame parent, boolean modal) {
        super(parent, "Save Current Reference", modal);
        txtName.setName("txtName");
        cboCategory.setName("cboCategory");
        cboCategory.setEditable(true);
        openLibrary();
        for (Category cat : Globals.refLibrary.categories) {
            cboCategory.addItem(cat.name);
        }
        cboCategory.setSelectedItem(cboCategory.getItemCount() > 0 ? cboCategory.getItemAt(0) : "");
        txtName.setText(TreeNodes.nodeRefSeq.getText());

        JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
        DialogTools.addRow(fields, 0, "Name:", txtName);
        DialogTools.addRow(fields, 1, "Category:", cboCategory);

        JPanel buttons = DialogTools.buttons(this, "OK", this::confirm, this::dispose);

        add(fields, BorderLayout.CENTER);
        add(buttons, BorderLayout.PAGE_END);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Reads the user library again from its file: the loaded one, else the one stored under the
     * library's history key. Returns whether a library file is loaded.
     */
    public static boolean openLibrary() {
        String path = Globals.refLibrary.getLoadedFilePath();
        if (path.isEmpty()) {
            path = Globals.history.getUserPref().get(Globals.refLibrary.getHistoryKey(), "");
        }
        return !path.isEmpty() && Globals.refLibrary.open(path);
    }

    private void message(String text) {
        JMOptionPane.showConfirmDialog(this, text, getTitle(), null, 3);
    }

    private void confirm() {
        String name = txtName.getText().replace('\t', ' ').trim();
        Object catItem = cboCategory.getEditor().getItem();
        String catName = catItem == null ? "" : catItem.toString().replace('\t', ' ').trim();
        if (name.isEmpty()) {
            message("Please enter a name for the reference.");
            return;
        }

        String newPath = null;
        if (!Globals.refLibrary.isLoaded()) {
            String ext = Globals.refLibrary.getSaveExtension();
            JFileChooser dlg = new JFileChooser();
            dlg.setDialogTitle("Create " + Globals.refLibrary.getTitle());
            dlg.setSelectedFile(new File(Globals.refLibrary.getDefaultSaveName()));
            if (ext.length() > 1) {
                dlg.setFileFilter(new FileNameExtensionFilter(Globals.refLibrary.getTitle() + " (*" + ext + ")", ext.substring(1)));
            }
            if (dlg.showSaveDialog(this) != JFileChooser.APPROVE_OPTION || dlg.getSelectedFile() == null) {
                return;
            }
            File file = dlg.getSelectedFile();
            if (!ext.isEmpty() && !file.getName().toLowerCase().endsWith(ext.toLowerCase())) {
                file = new File(file.getPath() + ext);
            }
            newPath = file.getAbsolutePath();
            // An existing file is read first, so the references it holds are kept.
            if (file.isFile()) {
                Globals.refLibrary.open(newPath);
            } else {
                Globals.refLibrary.clear();
            }
        }

        LoadedReference existing = null;
        for (LoadedReference ref : Globals.refLibrary.references) {
            if (ref.name.equals(name)) {
                existing = ref;
            }
        }
        if (existing != null) {
            if (JMOptionPane.showConfirmDialog(this, "The library already holds a reference named " + name + ". Replace it?", getTitle(), null, 0) != 0) {
                return;
            }
            Globals.refLibrary.references.remove(existing);
        }

        // refLoad equals the name: the library reads a reference's ROI lines by its refLoad.
        LoadedReference ref = new LoadedReference();
        ref.refLoad = name;
        ref.name = name;
        ref.sequence = TreeNodes.nodeRefSeq.getSequence();
        ref.refVLB = TreeNodes.nodeVector5.getSequence();
        ref.refVRB = TreeNodes.nodeVector3.getSequence();
        for (GraphicTreeNode node : GraphicTreeNode.getChildNodes(TreeNodes.nodeROIFolder, NodeROI.class)) {
            ref.rois.add(((NodeROI) node).getROI().clone());
        }
        if (!catName.isEmpty()) {
            Category cat = Globals.refLibrary.categories.get(catName);
            if (cat == null) {
                cat = new Category();
                cat.name = catName;
                Globals.refLibrary.categories.add(cat);
            }
            ref.category = cat;
        }
        Globals.refLibrary.references.add(ref);

        boolean saved = newPath == null ? Globals.refLibrary.save() : Globals.refLibrary.saveAs(newPath);
        if (!saved) {
            message("The reference library could not be saved. " + Globals.refLibrary.getError());
            return;
        }
        if (Globals.frmStatus != null) {
            Globals.frmStatus.addLog("Reference " + name + " saved to " + Globals.refLibrary.getLoadedFilePath());
        }
        dispose();
    }
}
