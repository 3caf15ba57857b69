/*
 * Shows the project tree, builds a right-click menu that depends on the kind of node clicked, and
 * turns dropped files and dragged nodes into tree changes. Most menu actions read the shared
 * selectedNode field, which a left or right click sets. They record the old state and the
 * project's changed flag, then wrap the change in an Undoable that they hand to
 * Globals.undoManager. Dropped files are sorted by extension into sequence, FastQ, reference or
 * embedded-file imports. Long imports run through the status bar's runner. The fixed folders held
 * in TreeNodes serve as insertion points throughout.
 */
package MuSIC;

import AbiFileReader.AbiFile;

import BinaryTrees.BinaryChain;

import Chromatograms.Chromatogram;

import Data.LoadedIcon;

import Encoders.Ascii85;
import Encoders.mHuffman;

import FastQReader.FastQEntry;
import FastQReader.FastQFile;

import FileChooserDialogs.OpenFile;

import RenreVex.GenBankFile;

import GraphicTreeClass.GraphicTree;
import GraphicTreeClass.GraphicTreeCellEditor;
import GraphicTreeClass.GraphicTreeNode;

import JMOptionPanes.JMOptionPane;

import MiscTools.FileTools;

import Sequences.DNA;

import StatusBarDialogs.ThreadRunner;

import UIRenderers.RenderedMenuSeparatorUI;

import UndoRedo.Undoable;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Tree nodes are reached through static TreeNodes fields, so this class expects those anchors to
 * exist before any menu action or drop runs.
 */
public class MuSICGraphicTree extends GraphicTree{
    /**
     * A modifier mask of 0 binds the bare key with no Ctrl, Shift or Alt held. initTree calls this
     * after the icon menus are built, and some items get the same stroke again just before their
     * listener is attached.
     */
    private void setAccelerators() {
	mnuAlign.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_L, 0) );
	mnuCaptionBold.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_B, 0) );
	mnuIntAlign.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_A, 0) );
	mnuRemoveNode.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_R, 0) );
	mnuCaptionItalics.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_I, 0) );
	mnuAddClone.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_A, 0) );
	mnuEditFolderNote.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_E, 0) );
	mnuAddNote.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_N, 0) );
	mnuAddPlate.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_P, 0) );
	mnuRemAllAlign.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_R, 0) );
	mnuExpandAll.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_X, 0) );
	mnuCollapseAll.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_C, 0) );
    }

    /**
     * Each menu item is created once, when the fields are initialised, and reused by every popup.
     * In Swing, adding a component to a new popup takes it out of the old one, so each right-click
     * rebuild reclaims these items.
     */
    private final JMenuItem mnuLoadGB = genMenuItem("Load a Genbank File as Reference", "Upload");
    private final JMenuItem mnuLoadRef = genMenuItem("Load Saved Reference", "Upload");

    private final JMenuItem mnuAddClone = genMenuItem("Add a New Folder", "Folder");
    private final JMenuItem mnuEditFolderNote = genMenuItem("Edit Folder Note", "NotesGreen");
    private final JMenuItem mnuAddNote = genMenuItem("Add a New Note", "Notes");
    private final JMenuItem mnuAddPlate = genMenuItem("Add a New Plate Map", "PlateMap");

    private final JMenuItem mnuCaptionColor = genMenuItem("Change Caption Text Color", "PaintBrush");
    private final JMenuItem mnuCaptionBackColor = genMenuItem("Change Caption BackColor", "PaintBrush");
    private final JMenuItem mnuResetCaptionColors = genMenuItem("Reset Caption Colors", "reset");
    private final JMenuItem mnuCaptionBold = genMenuItem("Toggle Caption Bold", "Bold");
    private final JMenuItem mnuCaptionItalics = genMenuItem("Toggle Caption Italics", "Italics");

    private final JMenuItem mnuAlign = genMenuItem("Align Selected Clone(s)", "Align");
    private final JMenuItem mnuIntAlign = genMenuItem("Align Clone Interactively", "Align2");
    private final JMenuItem mnuExportClone = genMenuItem("Export This Clone and All Its Items", "ExportItem");
    private final JMenuItem mnuImportToClone = genMenuItem("Import an Item", "ImportItem");
    private final JMenuItem mnuConvertSeqToClones = genMenuItem("Convert Sequences to Clones", "Folder");
    private final JMenuItem mnuConvertSeqToClones2 = genMenuItem("Convert Sequences to Clones by Name", "Folder");

    private final JMenuItem mnuDuplicateNode = genMenuItem("Duplicate Item(s)", null);
    private final JMenuItem mnuRemoveNode = genMenuItem("Remove Item(s)", "Remove");

    private final JMenuItem mnuExpandAll = genMenuItem("Expand all", "Closed");
    private final JMenuItem mnuCollapseAll = genMenuItem("Collapse all", "Opened");
    private final JMenuItem mnuRemAllAlign = genMenuItem("Remove All Alignments", "RedX");

    private final JMenuItem mnuEditRef = genMenuItem("Edit Reference", "Edit");
    private final JMenuItem mnuSaveRef = genMenuItem("Save Current Reference", "Save");
    private final JMenuItem mnuResetRef = genMenuItem("Reset Reference", "Reset");
    private final JMenuItem mnuImportRef = genMenuItem("Export Reference", "Upload");
    private final JMenuItem mnuExportRef = genMenuItem("Export Reference", "Download");
    private final JMenuItem mnuMakeRef = genMenuItem("Set as Project Reference", "Ref");

    private final JMenuItem mnuExtractFile = genMenuItem("Extract Selected File(s)", "EmbeddedFile");
    private final JMenuItem mnuExtractAll = genMenuItem("Extract All Files", "EmbeddedFile");
    private final JMenuItem mnuAddFiles = genMenuItem("Embed Files in Project", "EmbeddedFile");
    private final JMenuItem mnuAddFile = genMenuItem("Add an Embedded File", "EmbeddedFile");
    private final JMenuItem mnuRemFiles = genMenuItem("Remove All Files", "RedX");

    /**
     * Only IconTable is used here and no instance field, which is why the field initialisers above
     * can call it before the constructor body runs. A null or empty key leaves the item without an
     * icon, as with mnuDuplicateNode.
     */
    private JMenuItem genMenuItem(String caption, String iconKey) {
	JMenuItem item = new JMenuItem(caption);
	if (iconKey != null && iconKey.length() > 0) item.setIcon(IconTable.genIcon(item, iconKey));
	return item;
    }

    /**
     * There is one list of icon-choice items per node kind, one MuSICMenuItem for each loaded
     * icon. initTree fills them once, and nodeRightClicked copies the matching list into the
     * "Change Icon to" submenu.
     */
    private final BinaryChain<MuSICMenuItem> folderIconMenus = new BinaryChain<MuSICMenuItem>();
    private final BinaryChain<MuSICMenuItem> seqIconMenus = new BinaryChain<MuSICMenuItem>();
    private final BinaryChain<MuSICMenuItem> noteIconMenus = new BinaryChain<MuSICMenuItem>();
    private final BinaryChain<MuSICMenuItem> alignIconMenus = new BinaryChain<MuSICMenuItem>();

    /**
     * Returns the currently selected node in the tree.
     * This values (and any reference to it) should not be considered static.
     */
    public MuSICGraphicTreeNode getSelectedNode() {
        // This can be null until the user has clicked a node.
        return selectedNode;
    }
    /**
     * Returns the currently selected node's tree key.
     * This value should *not* be considered static and developers
     * who would want to refer to the selectedNode using its
     * key name should look in the TreeNodes class instead.
     */
    public String getSelectedNodeKey() {
        // Returning an empty string instead of null lets callers compare or test prefixes without
        // a null check.
        if (selectedNode != null) return selectedNode.getTreeKey();
        else return "";
    }

    /**
     * Within this class only nodeLeftClicked and nodeRightClicked write this field; nodeSelected
     * does not. It can therefore differ from the selection paths that getSelectedNodes reads, and
     * several actions use this node as the reference value while applying it to the whole
     * selection.
     */
    private MuSICGraphicTreeNode selectedNode;

    /**
     * The tree is rooted at a new NodeRoot, then gets the same drop, editor and menu setup as the
     * other constructor.
     */
    public MuSICGraphicTree() {
	super(new NodeRoot());
	initTree();
    }
    public MuSICGraphicTree(GraphicTreeNode node) {
	super(node);
	initTree();
    }

    /**
     * Runs once per tree. Every listener attached here stays for the tree's lifetime, so calling
     * this twice would fire each action twice.
     */
    private void initTree() {
        // DropMode.ON reports a drop location on a node rather than between nodes, which is what
        // nodeFilesDrop and nodeNodesDrop receive as destNode.
        setDropMode(DropMode.ON);
        // Wraps in-place renames so that they go through the undo manager; renderer is the one the
        // superclass holds.
        setCellEditor(new UndoRedoTreeCellEditor(this, renderer));

	// Initialize icon menu
	for (LoadedIcon icon : IconTable.seqIcons) seqIconMenus.add(new MuSICMenuItem(icon));
	for (LoadedIcon icon : IconTable.noteIcons) noteIconMenus.add(new MuSICMenuItem(icon));
	for (LoadedIcon icon : IconTable.alignIconMenus) alignIconMenus.add(new MuSICMenuItem(icon));
	for (LoadedIcon icon : IconTable.folderIcons) folderIconMenus.add(new MuSICMenuItem(icon));
	// The icon passed to IconActionListener is not stored; the listener reads the icon back from
	// the clicked MuSICMenuItem.
	for (MuSICMenuItem SeqIconMenu : seqIconMenus) {
	    SeqIconMenu.addActionListener(new IconActionListener(SeqIconMenu.icon));
	}
	for (MuSICMenuItem NoteIconMenu : noteIconMenus) {
	    NoteIconMenu.addActionListener(new IconActionListener(NoteIconMenu.icon));
	}
	for (MuSICMenuItem AlignIconMenu : alignIconMenus) {
	    AlignIconMenu.addActionListener(new IconActionListener(AlignIconMenu.icon));
	}
	for (MuSICMenuItem FolderIconMenu : folderIconMenus) {
	    FolderIconMenu.addActionListener(new IconActionListener(FolderIconMenu.icon));
	}

        setAccelerators();

	// Action Listeners
	mnuConvertSeqToClones2.setEnabled(false);
	// These listeners have empty bodies. For mnuSaveRef the dialog listener attached later is the
	// one with any effect, since Swing calls every registered listener.
	mnuResetRef.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {}});
	mnuSaveRef.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {}});
	mnuEditRef.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Edit Reference reuses the reference sequence node's own double-click handling, so it
		// behaves exactly like double-clicking that node.
		TreeNodes.nodeRefSeq.DblClick();
	    }
	});
	mnuAlign.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_L, 0) );
	mnuAlign.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		if (selectedNode != null) {
		    // The "Clone_" key prefix on the right-clicked node is the gate. Once it passes, the
		    // whole selection goes to alignSelectedClones, whatever the other selected nodes are.
		    if (selectedNode.getTreeKey().startsWith("Clone_")) Globals.mainForm.alignSelectedClones(getSelectedNodes());
		}
	    }
	});
	mnuIntAlign.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_A, 0) );
	mnuIntAlign.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		Globals.mainForm.AlignInteractively();
	    }
	});
	mnuLoadRef.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
                // mnuLoadRef also gets a second, empty listener further down, and both run on each
                // click.
                Globals.mainForm.loadSavedRef();
            }
	});
	mnuMakeRef.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
                // This item is only placed in a popup when exactly one embedded file with a
                // reference-type extension is selected, which makes the NodeEmbeddedFile cast hold
                // there. The stored text is Ascii85-decoded to bytes, Huffman-decoded to a string
                // and parsed as GenBank. An empty result or a failed parse leaves the reference
                // unchanged. The change does not go through the undo manager.
                if (MuSICGraphicTree.this.selectedNode != null) {
                    NodeEmbeddedFile node = (NodeEmbeddedFile)selectedNode;
                    String gbData = mHuffman.decodeToString(Ascii85.decodeToBytes(node.fileData));
                    if (gbData != null && gbData.length() > 0) {
                        GenBankFile file = GenBankFile.loadString(gbData);
                        if (file != null) {
                            Globals.loadGBRef(file);
                            TreeNodes.nodeProject.setChanged(true);
                        }
                    }
                }
            }
	});
	mnuExtractFile.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent e) {
            if (selectedNode != null) {
                // The save dialog is pre-filled with the node's caption, so the embedded file's
                // display name becomes the suggested file name.
                JFileChooser dlg = OpenFile.getSystemIconJChooser();
                dlg.setSelectedFile(new File(selectedNode.getText()));
                NodeEmbeddedFile node = (NodeEmbeddedFile)selectedNode;
                if (dlg.showSaveDialog(Globals.mainForm) == JFileChooser.APPROVE_OPTION) {
                    java.io.File file = dlg.getSelectedFile();
                    // Checks run only for a path that already exists: a non-file or a read-only
                    // file aborts, and otherwise the user must confirm. A return value of 0 from
                    // the dialog counts as confirmation; anything else cancels.
                    if (file.exists()) {
                        if (!file.isFile()) {
                            JMOptionPane.showConfirmDialog(Globals.mainForm, "Path is not a valid file.", "Overwrite existing file?", null, 3);
                            return;
                        }
                        if (!file.canWrite()) {
                            JMOptionPane.showConfirmDialog(Globals.mainForm, "File does not have write access.", "Extraction error", null, 3);
                            return;
                        }
                        int retVal = JMOptionPane.showConfirmDialog(Globals.mainForm, "File exists.  Overwrite?", "Confirm overwrite", null, 1);
                        if (retVal != 0) {
                            return;
                        }
                    }
                    // Uses the same Ascii85-then-Huffman decoding as Set as Project Reference but
                    // keeps raw bytes, so binary files come out unchanged. Success and failure are
                    // both written to the status log, with FileTools' error text on failure.
                    if (FileTools.writeFile(file, mHuffman.decode(Ascii85.decodeToBytes(node.fileData)))) {
                        Globals.frmStatus.addLog("Successfulle extracted: "+file.getAbsolutePath());
                    } else Globals.frmStatus.addLog("Error extracting: "+file.getAbsolutePath()+"\n\t"+FileTools.getError());
                }
            }
	}});
	mnuExtractAll.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent e) {}});
	// Embeds the files picked in a multi-select dialog, as FrmMain.embedFiles does for a drop.
	mnuAddFiles.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent e) {
	    JFileChooser dlg = OpenFile.getSystemIconJChooser();
	    // With multi-selection on, getSelectedFiles returns every picked file; cancelling embeds
	    // nothing.
	    dlg.setMultiSelectionEnabled(true);
	    if (dlg.showOpenDialog(Globals.mainForm) == JFileChooser.APPROVE_OPTION) Globals.mainForm.embedFiles(dlg.getSelectedFiles());
	}});
	mnuAddFile.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent e) {}});
	mnuRemFiles.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent e) {}});

	mnuImportRef.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent e) {}});
	mnuExportRef.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent e) {}});

	mnuLoadGB.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// The no-argument loadGBRef is used here, while a file drop on a reference node passes the
		// dropped file instead.
		Globals.loadGBRef();
	    }
	});
	mnuLoadRef.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {

	    }
	});
	mnuAddClone.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_A, 0) );
	mnuAddClone.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// addFolder already runs its own undoable edit, so this extra changed-flag write sits
		// outside that edit.
		NodeCloneFolder f = addFolder();
		if (f != null) TreeNodes.nodeProject.setChanged(true);
	    }
	});
	// Splits a folder's sequences into one new clone folder each. The sequences are detached from
	// the model right away, before the edit runs. redo appends the new folders under
	// nodeCloneFolder and moves each sequence into its own folder. Example: a folder holding
	// sequences A and B plus a note yields folders "A" and "B", while the note stays in the old
	// folder.
	mnuConvertSeqToClones.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		NodeFolder srcFolder = (NodeFolder)selectedNode;
		final ArrayList<GraphicTreeNode> sequences = GraphicTreeNode.getChildNodes(srcFolder, NodeSeq.class);
		if (!sequences.isEmpty()) {
		    final NodeCloneFolder[] newFolders = new NodeCloneFolder[sequences.size()];
		    final DefaultTreeModel tm = (DefaultTreeModel)MuSICGraphicTree.this.getModel();
		    // Each new folder inherits the source folder's expanded state, so a collapsed source
		    // produces collapsed clone folders.
		    final boolean expanded = srcFolder.expanded;
		    for (int x = 0; x < sequences.size(); x++) {
			newFolders[x] = new NodeCloneFolder(sequences.get(x).getText());
			newFolders[x].expanded = expanded;
			tm.removeNodeFromParent(sequences.get(x));
		    }
		    // This is computed after the sequences were detached, so it is true exactly when the
		    // folder held nothing but sequences. In that case redo removes the emptied folder.
		    final boolean remFolder = (srcFolder.getChildCount() == 0);
		    Undoable edit = new Undoable() {
			    public boolean undo() {
				for (int x = 0; x < newFolders.length; x++) {
				    // Each decLastClone pairs with the incLastClone in redo, which keeps the
				    // project's clone counter in step with the number of clone folders created.
				    TreeNodes.nodeProject.decLastClone();
				    MuSICGraphicTree.this.removeNode(newFolders[x]);
				}
				// The restored source folder goes to the end of nodeCloneFolder, and its sequences
				// go to its end, so the original order among siblings is not rebuilt.
				if (remFolder) tm.insertNodeInto(srcFolder, TreeNodes.nodeCloneFolder, TreeNodes.nodeCloneFolder.getChildCount());
				for (int x = 0; x < sequences.size(); x++) tm.insertNodeInto(sequences.get(x), srcFolder, srcFolder.getChildCount());
				if (expanded) MuSICGraphicTree.this.expandNode(srcFolder);
				return true;
			    }
			    public boolean redo() {
				if (remFolder) MuSICGraphicTree.this.removeNode(srcFolder);
				for (int x = 0; x < newFolders.length; x++) {
				    TreeNodes.nodeProject.incLastClone();
				    tm.insertNodeInto(newFolders[x], TreeNodes.nodeCloneFolder, TreeNodes.nodeCloneFolder.getChildCount());
				    tm.insertNodeInto(sequences.get(x), newFolders[x], newFolders[x].getChildCount());
				    if (expanded) MuSICGraphicTree.this.expandNode(newFolders[x]);
				}
				TreeNodes.nodeProject.setChanged(true);
				return true;
			    }
			};
		    Globals.undoManager.runEdit(edit);
		}
	    }
	});
	mnuSaveRef.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		FrmAddRef f = new FrmAddRef(Globals.mainForm, true);
		f.setVisible(true);
	    }
	});
	mnuConvertSeqToClones2.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		FrmSepByName f = new FrmSepByName(Globals.mainForm, true);
		// The dialog is shown only when setFolder accepts the selected node. The item itself stays
		// disabled from the start of initTree.
		if (f.setFolder((NodeFolder)selectedNode)) f.setVisible(true);
	    }
	});

	mnuEditFolderNote.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// The instanceof test keeps the cast from failing when the clicked node is not a folder.
		if (selectedNode != null && selectedNode instanceof NodeFolder) {
		    NodeFolder fSelectedNode = (NodeFolder)selectedNode;
		    fSelectedNode.editFolderNote();
		}
	    }
	});

	// Add items
	mnuAddNote.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_N, 0) );
	mnuAddNote.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// The same node instance is removed and reinserted across undo and redo cycles. The parent
		// is captured at click time, so redo always targets the original parent even after the
		// selection has moved.
		final NodeNote newNode = new NodeNote("Note");
		final MuSICGraphicTreeNode parentNode = selectedNode;
		final DefaultTreeModel tm = (DefaultTreeModel)MuSICGraphicTree.this.getModel();
		// The flag is captured before the edit, so undoing an add on an unchanged project marks it
		// unchanged again.
		final boolean changed = TreeNodes.nodeProject.isChanged();

		Undoable edit = new Undoable() {
			public boolean undo() {
			    tm.removeNodeFromParent(newNode);
			    TreeNodes.nodeProject.setChanged(changed);
			    return true;
			}
			public boolean redo() {
			    tm.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			    MuSICGraphicTree.this.expandNodeParent(newNode);
			    TreeNodes.nodeProject.setChanged(true);
			    return true;
			}
		    };
		Globals.undoManager.runEdit(edit);
	    }
	});
	mnuAddPlate.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_P, 0) );
	mnuAddPlate.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// This works like Add Note, except that the model is fetched again inside each undo and
		// redo call.
		NodePlate newNode = new NodePlate("Plate");
		final MuSICGraphicTreeNode parentNode = selectedNode;
		final boolean changed = TreeNodes.nodeProject.isChanged();

		Undoable edit = new Undoable() {
			public boolean undo() {
			    DefaultTreeModel tm = (DefaultTreeModel)MuSICGraphicTree.this.getModel();
			    tm.removeNodeFromParent(newNode);
			    TreeNodes.nodeProject.setChanged(changed);
			    return true;
			}
			public boolean redo() {
			    DefaultTreeModel tm = (DefaultTreeModel)MuSICGraphicTree.this.getModel();
			    tm.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
			    MuSICGraphicTree.this.expandNodeParent(newNode);
			    TreeNodes.nodeProject.setChanged(true);
			    return true;
			}
		    };
		Globals.undoManager.runEdit(edit);
	    }
	});

	// Modify items
	mnuCaptionColor.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		final MuSICGraphicTreeNode[] selNodes = getSelectedNodes();
		if (selNodes == null || selNodes.length == 0) return;
		// The colour dialog starts from the right-clicked node's colour, but the choice applies to
		// every selected node. Per-node old colours are kept, so with two nodes that were red and
		// unset, choosing blue makes both blue and undo restores red and unset. Cancelling returns
		// null and creates no edit.
		final Color newValue = JColorChooser.showDialog(MuSICGraphicTree.this, "Select Caption Text ForeColor", selectedNode.getTextForeColor());
		if (newValue != null) {
		    final boolean b = TreeNodes.nodeProject.isChanged();
		    final Color[] prevStates = new Color[selNodes.length];
                    for (int x = 0; x < selNodes.length; x++) prevStates[x] = selNodes[x].getTextForeColor();
		    Undoable edit = new Undoable() {
			    public boolean undo() {
				for (int x = 0; x < selNodes.length; x++) {
				    selNodes[x].setTextForeColor(prevStates[x]);
				    MuSICGraphicTree.this.notifyNodeChanged(selNodes[x]);
				}
				TreeNodes.nodeProject.setChanged(b);
				return true;
			    }
			    public boolean redo() {
				for (MuSICGraphicTreeNode node : selNodes) {
				    node.setTextForeColor(newValue);
				    MuSICGraphicTree.this.notifyNodeChanged(node);
				}
				TreeNodes.nodeProject.setChanged(true);
				return true;
			    }
			};
		    Globals.undoManager.runEdit(edit);
		}
	    }
	});
	// Writes null into both caption colours of every selected node and saves each node's old pair,
	// so undo restores each node separately.
	mnuResetCaptionColors.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		final MuSICGraphicTreeNode[] selNodes = getSelectedNodes();
		if (selNodes == null || selNodes.length == 0) return;
		final Color[] prevStates = new Color[selNodes.length];
		final Color[] prevStates2 = new Color[selNodes.length];
		for (int x = 0; x < selNodes.length; x++) {
		    prevStates[x] = selNodes[x].getTextBackColor();
		    prevStates2[x] = selNodes[x].getTextForeColor();
		}
		final boolean b = TreeNodes.nodeProject.isChanged();
		Undoable edit = new Undoable() {
			public boolean undo() {
			    for (int x = 0; x < selNodes.length; x++) {
				selNodes[x].setTextBackColor(prevStates[x]);
				selNodes[x].setTextForeColor(prevStates2[x]);
				MuSICGraphicTree.this.notifyNodeChanged(selNodes[x]);
			    }
			    TreeNodes.nodeProject.setChanged(b);
			    return true;
			}
			public boolean redo() {
			    for (MuSICGraphicTreeNode node : selNodes) {
				node.setTextBackColor(null);
				node.setTextForeColor(null);
				MuSICGraphicTree.this.notifyNodeChanged(node);
			    }
			    TreeNodes.nodeProject.setChanged(true);
			    return true;
			}
		    };
		Globals.undoManager.runEdit(edit);
	    }
	});
	mnuExpandAll.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Only the direct children of nodeCloneFolder are expanded or collapsed, one level deep.
		// The nested clone contents keep their own state.
		for (int x = 0; x < TreeNodes.nodeCloneFolder.getChildCount(); x++) expandNode((GraphicTreeNode)TreeNodes.nodeCloneFolder.getChildAt(x));
	    }
	});
	mnuCollapseAll.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		for (int x = 0; x < TreeNodes.nodeCloneFolder.getChildCount(); x++) collapseNode((GraphicTreeNode)TreeNodes.nodeCloneFolder.getChildAt(x));
	    }
	});
	mnuCaptionBackColor.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		final MuSICGraphicTreeNode[] selNodes = getSelectedNodes();
		if (selNodes == null || selNodes.length == 0) return;
		// This is the back-colour twin of Change Caption Text Color: the dialog starts from the
		// right-clicked node, and undo restores each node's own saved colour.
		final Color newValue = JColorChooser.showDialog(MuSICGraphicTree.this, "Select Caption BackColor", selectedNode.getTextBackColor());
		if (newValue != null) {
		    final Color[] prevStates = new Color[selNodes.length];
		    for (int x = 0; x < selNodes.length; x++) prevStates[x] = selNodes[x].getTextBackColor();
		    final boolean b = TreeNodes.nodeProject.isChanged();
		    Undoable edit = new Undoable() {
			    public boolean undo() {
				for (int x = 0; x < selNodes.length; x++) {
				    selNodes[x].setTextBackColor(prevStates[x]);
				    MuSICGraphicTree.this.notifyNodeChanged(selNodes[x]);
				}
				TreeNodes.nodeProject.setChanged(b);
				return true;
			    }
			    public boolean redo() {
				for (MuSICGraphicTreeNode node : selNodes) {
				    node.setTextBackColor(newValue);
				    MuSICGraphicTree.this.notifyNodeChanged(node);
				}
				TreeNodes.nodeProject.setChanged(true);
				return true;
			    }
			};
		    Globals.undoManager.runEdit(edit);
		}
	    }
	});
	mnuCaptionBold.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		final MuSICGraphicTreeNode[] selNodes = getSelectedNodes();
		if (selNodes == null || selNodes.length == 0) return;
		// The toggle target comes from the right-clicked node and is applied to all selected nodes
		// alike. Example: if the clicked node is bold and another selected node is not, both
		// become non-bold, and undo gives each its own earlier value.
		final boolean newValue = !selectedNode.textBold;
		final boolean[] prevStates = new boolean[selNodes.length];
		for (int x = 0; x < selNodes.length; x++) prevStates[x] = selNodes[x].textBold;
		final boolean b = TreeNodes.nodeProject.isChanged();
		Undoable edit = new Undoable() {
			public boolean undo() {
			    for (int x = 0; x < selNodes.length; x++) {
				selNodes[x].textBold = prevStates[x];
				MuSICGraphicTree.this.notifyNodeChanged(selNodes[x]);
			    }
			    TreeNodes.nodeProject.setChanged(b);
			    return true;
			}
			public boolean redo() {
			    for (MuSICGraphicTreeNode node : selNodes) {
				node.textBold = newValue;
				MuSICGraphicTree.this.notifyNodeChanged(node);
			    }
			    TreeNodes.nodeProject.setChanged(true);
			    return true;
			}
		    };
		Globals.undoManager.runEdit(edit);
	    }
	});
	mnuCaptionItalics.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		final MuSICGraphicTreeNode[] selNodes = getSelectedNodes();
		if (selNodes == null || selNodes.length == 0) return;
		// Same rule as bold: the clicked node's italics flag is inverted and written to the whole
		// selection.
		final boolean newValue = !selectedNode.textItalics;
		final boolean[] prevStates = new boolean[selNodes.length];
		for (int x = 0; x < selNodes.length; x++) prevStates[x] = selNodes[x].textItalics;
		final boolean b = TreeNodes.nodeProject.isChanged();
		Undoable edit = new Undoable() {
			public boolean undo() {
			    for (int x = 0; x < selNodes.length; x++) {
				selNodes[x].textItalics = prevStates[x];
				MuSICGraphicTree.this.notifyNodeChanged(selNodes[x]);
			    }
			    TreeNodes.nodeProject.setChanged(b);
			    return true;
			}
			public boolean redo() {
			    for (MuSICGraphicTreeNode node : selNodes) {
				node.textItalics = newValue;
				MuSICGraphicTree.this.notifyNodeChanged(node);
			    }
			    TreeNodes.nodeProject.setChanged(true);
			    return true;
			}
		    };
		Globals.undoManager.runEdit(edit);
	    }
	});

	// Remove items
	mnuRemAllAlign.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Alignment nodes anywhere under nodeCloneFolder are collected. With none, the method
		// returns before any prompt.
		ArrayList<GraphicTreeNode> dest = TreeNodes.nodeCloneFolder.getDescendentNodes(NodeAlignment.class);
		if (dest.isEmpty()) return;
		int retVal = JMOptionPane.showConfirmDialog(Globals.mainForm, "Remove all alignments?", "Confirm Removal", null, 1);
		switch (retVal) {
		    case 0:
			// The parent edit only saves and restores the root's changed flag. The child edits
			// added below remove and reinsert the alignment nodes, so one undo brings all of them
			// back.
			final boolean changed = getRoot().isChanged();
			Undoable edit = new Undoable() {
				public boolean undo() {
				    getRoot().setChanged(changed);
				    return true;
				}
				public boolean redo() {
				    getRoot().setChanged(true);
				    return true;
				}
			    };
			for (int x = 0; x < dest.size(); x++) {
			    edit.addEdit(MuSICGraphicTree.this.createRemoveNodeUndoable((MuSICGraphicTreeNode)dest.get(x)));
			}
			// With no child edits attached, nothing is handed to the undo manager.
			if (edit.hasChildren()) Globals.undoManager.runEdit(edit);
			break;
		}
	    }
	});
	mnuDuplicateNode.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		final DefaultTreeModel tm = (DefaultTreeModel)MuSICGraphicTree.this.getModel();
		final MuSICGraphicTreeNode[] selNodes = getSelectedNodes();
		// Each selected node is cloned and renamed with a "_copy" suffix; for example "Seq1"
		// becomes "Seq1_copy". redo looks up the original's parent at that moment and appends the
		// copy at the end of it.
		if (selNodes.length == 0) return;
		final MuSICGraphicTreeNode[] selNodeClones = new MuSICGraphicTreeNode[selNodes.length];
		for (int x = 0; x < selNodes.length; x++) {
		    selNodeClones[x] = (MuSICGraphicTreeNode)selNodes[x].clone();
		    selNodeClones[x].setName(selNodeClones[x].getName() + "_copy");
		}
		final boolean b = TreeNodes.nodeProject.isChanged();
		Undoable edit = new Undoable() {
			public boolean undo() {
			    for (int x = 0; x < selNodes.length; x++) {
				tm.removeNodeFromParent(selNodeClones[x]);
			    }
			    TreeNodes.nodeProject.setChanged(b);
			    return true;
			}
			public boolean redo() {
			    for (int x = 0; x < selNodes.length; x++) {
				tm.insertNodeInto(selNodeClones[x], (MutableTreeNode)selNodes[x].getParent(), selNodes[x].getParent().getChildCount());
			    }
			    TreeNodes.nodeProject.setChanged(true);
			    return true;
			}
		    };
		Globals.undoManager.runEdit(edit);
	    }
	});
	mnuRemoveNode.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_R, 0) );
	mnuRemoveNode.addActionListener( new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// All removal logic, including the confirmation and the undo grouping, lives in
		// removeSelectedNodes so the menu and any other caller share it.
		removeSelectedNodes();
	    }
	});
    }

    /**
     * The node and its parent are captured now. The parent is null for a detached node, in which
     * case null is returned instead of an edit. undo appends the node at the end of the parent.
     * Both directions use the model directly, so TreeNodes.nodeKeys is not updated.
     */
    private Undoable createRemoveNodeUndoable(final MuSICGraphicTreeNode node) {
	final MuSICGraphicTreeNode parent = (MuSICGraphicTreeNode)node.getParent();
	if (parent == null) return null;
	final int pIndex = parent.indexOf(node);
	final DefaultTreeModel tm = (DefaultTreeModel)MuSICGraphicTree.this.getModel();
	final boolean b = TreeNodes.nodeProject.isChanged();
	Undoable edit = new Undoable() {
		public boolean undo() {
		    tm.insertNodeInto(node, parent, parent.getChildCount());
		    TreeNodes.nodeProject.setChanged(b);
		    return true;
		}
		public boolean redo() {
		    tm.removeNodeFromParent(node);
		    TreeNodes.nodeProject.setChanged(true);
		    return true;
		}
	    };
	return edit;
    }

    /**
     * Returns null for an empty selection and otherwise an array in selection-path order, each
     * path's last component cast to MuSICGraphicTreeNode. Callers must check for null as well as
     * length.
     */
    public MuSICGraphicTreeNode[] getSelectedNodes() {
	int selCount = getSelectionCount();
	if (selCount == 0) return null;
	MuSICGraphicTreeNode[] nodes = new MuSICGraphicTreeNode[selCount];
	TreePath[] selectedPaths = getSelectionPaths();
        if (selectedPaths != null && selectedPaths.length > 0) {
            for (int x = 0; x < selectedPaths.length; x++) {
                nodes[x] = (MuSICGraphicTreeNode)selectedPaths[x].getLastPathComponent();
            }
        }
        return nodes;
    }

    /**
     * The model is only asked to remove the node when it is still attached. Its key is then
     * dropped from the TreeNodes.nodeKeys registry, which addNode fills.
     */
    @Override public void removeNode(GraphicTreeNode node) {
	if (node != null && node.getParent() != null) {
	    ((DefaultTreeModel)getModel()).removeNodeFromParent(node);
	}
        TreeNodes.nodeKeys.remove(node.getTreeKey());
    }
    @Override public void addNode(GraphicTreeNode node, GraphicTreeNode parent) {
        // Appends at the end, since the index equals the current child count.
        addNode(node, parent, parent.getChildCount());
    }
    @Override public void addNode(GraphicTreeNode node, GraphicTreeNode parent, int index) {
        DefaultTreeModel tmpModel = (DefaultTreeModel)getModel();
        // An insertion failure is printed and swallowed, and the node's key is still registered in
        // nodeKeys.
        try { tmpModel.insertNodeInto(node, parent, index); } catch(Exception ex) { ex.printStackTrace(); }
	TreeNodes.nodeKeys.put(node.getTreeKey(), node);
    }
    /**
     * Setting the same root again makes the view rebuild. The fixed folders are then re-expanded
     * from the expanded flags that nodeExpanded and nodeCollapsed keep, and the previously clicked
     * node is selected again.
     */
    private void resetTree() {
	    setRoot(getRoot());
	    MuSICGraphicTreeNode selNode = getSelectedNode();
	    if (TreeNodes.nodeProject.expanded) TreeNodes.tree.expandNode(TreeNodes.nodeProject);
            if (TreeNodes.nodeRefFolder.expanded) TreeNodes.tree.expandNode(TreeNodes.nodeRefFolder);
            if (TreeNodes.nodeROIFolder.expanded) TreeNodes.tree.expandNode(TreeNodes.nodeROIFolder);
            if (TreeNodes.nodeEFiles.expanded) TreeNodes.tree.expandNode(TreeNodes.nodeEFiles);
            if (TreeNodes.nodeCloneFolder.expanded) TreeNodes.tree.expandNode(TreeNodes.nodeCloneFolder);
	    if (selNode != null) setSelectedNode(selNode);
    }
    /**
     * Unlike the Toggle Caption Bold menu action, these setters change the node directly with no
     * undo entry, but they still mark the project changed.
     */
    public void setNodeBold(MuSICGraphicTreeNode node, boolean bold) {
	node.textBold = bold;
	notifyNodeChanged(node);
	TreeNodes.nodeProject.setChanged(true);
    }
    public void setNodeIcon(MuSICGraphicTreeNode node, LoadedIcon icon) {
	node.setIcon(icon);
	notifyNodeChanged(node);
	TreeNodes.nodeProject.setChanged(true);
    }
    public NodeCloneFolder addFolder() {
        // The name comes from the project's clone counter; a counter of 3 gives "Clone_3". The
        // "Clone_" prefix is what align and drop handling test with startsWith.
        return addFolder("Clone_" + TreeNodes.nodeProject.getLastClone());
    }
    /**
     * redo increments the clone counter after the name has been taken and adds through addNode, so
     * the key is registered. undo decrements the counter and removes through removeNode.
     */
    public NodeCloneFolder addFolder(String folderText) {
        final NodeCloneFolder newFolder = new NodeCloneFolder(folderText);
        final boolean b = TreeNodes.nodeProject.isChanged();
        Undoable edit = new Undoable() {
                public boolean undo() {
                    TreeNodes.nodeProject.decLastClone();
                    MuSICGraphicTree.this.removeNode(newFolder);
                    TreeNodes.nodeProject.setChanged(b);
                    return true;
                }
                public boolean redo() {
                    TreeNodes.nodeProject.incLastClone();
                    MuSICGraphicTree.this.addNode(newFolder, TreeNodes.nodeCloneFolder, TreeNodes.nodeCloneFolder.getChildCount());
                    MuSICGraphicTree.this.expandNodeParent(newFolder);
                    TreeNodes.nodeProject.setChanged(true);
                    return true;
                }
            };
        Globals.undoManager.runEdit(edit);
        return newFolder;
    }
    public void clearTree() {
        // A null model leaves the tree showing nothing until a new model or root is set.
        setModel(null);
    }
    @Override public void nodeCollapsed(GraphicTreeNode node) {
	// These flags mirror the view's state and are read later by resetTree and by Convert Sequences
	// to Clones to restore expansion.
	node.expanded = false;
    }
    @Override public void nodeExpanded(GraphicTreeNode node) {
	node.expanded = true;
    }
    /**
     * Sets selectedNode first, because every menu action reads it. Comparing neighbours by class
     * is enough to prove that the whole selection shares one class. A mixed selection gets only
     * the short Options menu; otherwise the first matching branch below picks the menu, and a node
     * matching no branch gets no popup at all.
     */
    @Override public void nodeRightClicked(GraphicTreeNode node, int x, int y) {
	selectedNode = (MuSICGraphicTreeNode)node;
	if (selectedNode == null) return;
	int selCount = getSelectionCount();
	if (selCount == 0) return;
	boolean allSame = true;
	MuSICGraphicTreeNode[] selNodes = getSelectedNodes();
	for (int index = 0; index < selNodes.length - 1; index++) {
	    if (!selNodes[index].getClass().equals(selNodes[index+1].getClass())) {
		allSame = false;
		break;
	    }
	}
        JPopupMenu menu = new JPopupMenu();
	String bottomTT = "";
	if (allSame) {
	    JMenu iconMenu = new JMenu("Change Icon to");
	    if (selectedNode instanceof NodeClonesFolder) {
		bottomTT = "Add Clone Folder Item";
		menu.add(genToolTipSep(bottomTT));
		menu.add(mnuAddClone);
		menu.add(mnuAddNote);
		menu.add(mnuAddPlate);
		menu.add(genToolTipSep("Remove Data"));
		menu.add(mnuRemAllAlign);
		addDisplayOptionsMenus(menu);
		menu.add(genToolTipSep("Expand/Collapse Clones"));
		menu.add(mnuExpandAll);
		menu.add(mnuCollapseAll);
	    } else if (selectedNode instanceof NodeEFFolder) {
		bottomTT = "Embedded Files";
		menu.add(genToolTipSep(bottomTT));
		menu.add(mnuAddFiles);
		menu.add(genToolTipSep("Extract/Remove Files"));
		menu.add(mnuExtractAll);
		menu.add(mnuRemFiles);
	    } else if (selectedNode.equals(TreeNodes.nodeRefSeq) || selectedNode.equals(TreeNodes.nodeRefFolder)) {
		bottomTT = "Reference Loading";
		menu.add(genToolTipSep(bottomTT));
		menu.add(mnuLoadRef);
		menu.add(mnuLoadGB);
		menu.add(genToolTipSep("Current Reference"));
		menu.add(mnuEditRef);
		menu.add(mnuSaveRef);
		menu.add(genToolTipSep("Reference Reset"));
		menu.add(mnuResetRef);
		menu.add(genToolTipSep("Import/Export Reference"));
		menu.add(mnuExportRef);
		menu.add(mnuImportRef);
	    } else if (selectedNode instanceof NodeSeq) {
		bottomTT = "Display Options";
		addDisplayOptionsMenus(menu);
		menu.add(iconMenu);
		for (MuSICMenuItem item : seqIconMenus) iconMenu.add(item);
		menu.add(genToolTipSep("Add/Remove Items"));
		menu.add(mnuDuplicateNode);
		menu.add(mnuRemoveNode);
	    } else if (selectedNode instanceof NodeEmbeddedFile) {
		String nodeName = selectedNode.getText().toLowerCase();
		// The reference test looks at the caption's extension, case-insensitively. For example
		// "pUC19.GB" qualifies, but only when it is the sole selected node.
		boolean isRef = nodeName.endsWith(".ape") || nodeName.endsWith(".gb") || nodeName.endsWith(".gbk") || nodeName.endsWith(".plt") || nodeName.endsWith(".dna") || nodeName.endsWith(".cm5");
		if (selNodes.length == 1 && isRef) {
		    bottomTT = "Embedded Reference File";
		    menu.add(genToolTipSep(bottomTT));
		    menu.add(mnuMakeRef);
		    menu.add(genToolTipSep("Extract/Remove"));
		} else {
		    bottomTT = "Embedded Files";
		    menu.add(genToolTipSep(bottomTT));
		}
		menu.add(mnuExtractFile);
		menu.add(mnuRemoveNode);
	    } else if (selectedNode instanceof NodeCloneFolder) {
		bottomTT = "Clone Alignment";
		menu.add(genToolTipSep(bottomTT));
		menu.add(mnuAlign);
		menu.add(mnuIntAlign);
		menu.add(genToolTipSep("Convert Sequences to Folders"));
		menu.add(mnuConvertSeqToClones);
		menu.add(mnuConvertSeqToClones2);
		addDisplayOptionsMenus(menu);
		menu.add(iconMenu);
		for (MuSICMenuItem item : folderIconMenus) iconMenu.add(item);
		// A 10-row by 3-column grid lays the folder icon choices out compactly instead of as one
		// long column.
		iconMenu.getPopupMenu().setLayout(new GridLayout(10,3));
		menu.add(genToolTipSep("Add an Item to Folder"));
		menu.add(mnuEditFolderNote);
		menu.add(mnuAddNote);
		menu.add(mnuAddPlate);
		menu.add(genToolTipSep("Remove Clone Data"));
		menu.add(mnuRemoveNode);
		menu.add(genToolTipSep("Import/Export From Files"));
		menu.add(mnuExportClone);
		menu.add(mnuImportToClone);
	    } else if (selectedNode instanceof NodePlate) {
		bottomTT = "Display Options";
		addDisplayOptionsMenus(menu);
		menu.add(genToolTipSep("Remove Plate"));
		menu.add(mnuRemoveNode);
	    } else if (selectedNode instanceof NodeAlignment) {
		bottomTT = "Display Options";
		addDisplayOptionsMenus(menu);
		menu.add(iconMenu);
		for (MuSICMenuItem item : alignIconMenus) iconMenu.add(item);
		menu.add(genToolTipSep("Alignment Settings"));
		// This item is created fresh and has no listener, so choosing it does nothing.
		menu.add(new JMenuItem("Use these Alignment Settings"));
		menu.add(genToolTipSep("Duplicate/Remove Alignment"));
		menu.add(mnuDuplicateNode);
		menu.add(mnuRemoveNode);
	    } else if (selectedNode instanceof NodeNote && !selectedNode.isSystemNode) {
		bottomTT = "Display Options";
		addDisplayOptionsMenus(menu);
		menu.add(iconMenu);
		for (MuSICMenuItem item : noteIconMenus) iconMenu.add(item);
		menu.add(genToolTipSep("Remove Note"));
		menu.add(mnuRemoveNode);
	    } else return;
	} else {
	    bottomTT = "Options";
	    menu.add(genToolTipSep(bottomTT));
	    menu.add(mnuResetCaptionColors);
	    menu.add(mnuRemoveNode);
	}
	// A closing separator reuses the tooltip of the menu's first section.
	menu.add(genToolTipSep(bottomTT));
	// A heavyweight popup can paint above heavyweight components that a lightweight one would be
	// hidden behind.
	menu.setLightWeightPopupEnabled(false);
	menu.show(this, x, y);
    }
    @Override public void nodeLeftClicked(GraphicTreeNode node, int x, int y) {
	selectedNode = (MuSICGraphicTreeNode)node;
    }
    @Override public void nodeDoubleClicked(GraphicTreeNode node) {
	MuSICGraphicTreeNode tmpNode = (MuSICGraphicTreeNode)node;
	// Each node type supplies its own double-click behaviour; this only casts and forwards.
	tmpNode.DblClick();
    }
    @Override public void nodeSelected(GraphicTreeNode node) {
	if (node == null) {
	    // A null node clears the shared sequence document. Removing from 0 to the document's
	    // length cannot be out of range, so the ignored exception is not expected.
	    try { Globals.txtSeqDoc.remove(0, Globals.txtSeqDoc.getLength()); } catch (BadLocationException e) {}
	} else {
	    MuSICGraphicTreeNode tmpNode = (MuSICGraphicTreeNode)node;
	    tmpNode.displayContents(Globals.txtSeqDoc);
	    notifyNodeChanged(node);
	}
    }
    @Override public void nodeChanged(GraphicTreeNode node) {
	System.out.println("Node changed: "+node.getText());
	DefaultTreeModel tm = (DefaultTreeModel)this.getModel();
	// nodeStructureChanged makes the view reload the whole subtree under the node, not just its
	// label.
	tm.nodeStructureChanged(node);
    }

    /**
     * Runs inside the status bar's runner and imports one file per loop pass. The progress value
     * advances for every file, loaded or not. Extensions not listed in the switch leave newNode
     * null, so that file only moves the progress bar.
     */
    private void importAb1Thread(ArrayList<File> abiFileList, NodeFolder destFolder) {
	NodeEmbeddedFile eFile;
	GenBankFile refFile;
	String seq;
	byte[] bytes;
	int value = 0;
	for (File file : abiFileList) {
	    NodeSeq newNode = null;
	    Chromatogram chromat;
		switch (getExtension(file.getPath())) {
		    case ".ab1":
			chromat = AbiFile.loadChromatogram(file);
			if (chromat != null) {
			// Four characters are stripped because ".ab1", ".seq" and ".txt" are all four long, so
			// "A12.ab1" becomes "A12". The chromatogram's base calls move into the node's seq, and
			// the chromatogram's copy is emptied.
			newNode = new NodeSeq(file.getName().substring(0, file.getName().length() - 4));
			newNode.chromat = chromat;
			newNode.seq = newNode.chromat.sequence;
			newNode.chromat.sequence = "";
			} else { Globals.frmStatus.addLog("  Failed to load " + file.getName(), true, false, Color.ORANGE); }
			break;
		    case ".seq":
		    case ".txt":
			try {
			    bytes = Files.readAllBytes(file.toPath());
			    if (bytes.length > 0) {
				newNode = new NodeSeq(file.getName().substring(0, file.getName().length() - 4));
				// The whole file is taken as text; an empty file counts as a failure.
				newNode.setSequence(new String(bytes));
			    } else { Globals.frmStatus.addLog("  Failed to load " + file.getName(), true, false, Color.ORANGE); }
			} catch (IOException ex) {
			    Globals.frmStatus.addLog("  Failed to load " + file.getName(), true, false, Color.ORANGE);
			}
			break;
		    case ".gb":
		    case ".gbk":
		    case ".plt":
			refFile = GenBankFile.loadGBFile(file);
			if (refFile != null) {
			    seq = DNA.filterSequence(refFile.getSequence()).toUpperCase();
			    // Here the cut uses the real extension length, so "ref.gbk" becomes "ref". The
			    // sequence is filtered and upper-cased before it is stored.
			    newNode = new NodeSeq(file.getName().substring(0,file.getName().length() - getExtension(file.getPath()).length()));
			    newNode.setSequence(seq);
			}
			break;
		}
	    if (newNode != null) {
		// Sequences shorter than 10 bases get the "SeqBad" icon. Otherwise a node without a
		// chromatogram gets "TShelix", and chromatogram nodes keep their default icon.
		if (newNode.seq.length() < 10) newNode.setIcon("SeqBad");
		else if (newNode.chromat == null) newNode.setIcon("TShelix");
		addNode(newNode, destFolder);
		// Each imported file is also embedded under nodeEFiles and linked to its sequence node.
		// genRemoveNodeUndo relies on this link to remove and restore both together.
		eFile = new NodeEmbeddedFile(file);
		MuSICGraphicTreeNode.linkNodes(eFile, newNode);
		addNode(eFile, TreeNodes.nodeEFiles);
		Globals.frmStatus.addLog("  Loaded " + file.getName(), true, false);
	    }
	    Globals.formStatusBar.setValue(++value);
	}
    }

    @Override public void nodeFilesDrop(GraphicTreeNode destNode, List fileList) {
        // A drop on the embedded-files folder or on one of its children embeds every file in a
        // background run and returns without sorting by type.
        if (destNode instanceof NodeEFFolder || destNode.getParent() instanceof NodeEFFolder) {
            Globals.formStatusBar.setValue(0);
            Globals.formStatusBar.setMaximum(fileList.size());
            Globals.formStatusBar.run(new ThreadRunner() {public void run() {
                for (int x = 0; x < fileList.size(); x++) {
                    File file = (File)fileList.get(x);
                    NodeEmbeddedFile n = new NodeEmbeddedFile(file);
                    MuSICGraphicTree.this.addNode(n, TreeNodes.nodeEFiles);
                    Globals.formStatusBar.setValue(x);
                }
            }});
            TreeNodes.nodeProject.setChanged(true);
            return;
        }
        final ArrayList<File> abiFileList = new ArrayList<File>();
        final ArrayList<File> fastQFileList = new ArrayList<File>();
        ArrayList<File> gbFileList = new ArrayList<File>();
        ArrayList<File> musFileList = new ArrayList<File>();
        File[] files = new File[fileList.size()];
        for (int x = 0; x < fileList.size(); x++) files[x] = (File)fileList.get(x);
        final NodeFolder destFolder;
        DefaultTreeModel tm = (DefaultTreeModel)getModel();
        Globals.frmStatus.addLog("Loading files...");
        // Dropping on the clone root first creates a "New Folder" clone folder at the end to
        // receive the sequences. That insertion is not undoable.
        if (destNode == TreeNodes.nodeCloneFolder) {
            destFolder = new NodeCloneFolder("New Folder");
            tm.insertNodeInto(destFolder, destNode, destNode.getChildCount());
        } else if (destNode == TreeNodes.nodeEFiles) {
            // Dropping directly on nodeEFiles hands the files to the main form's embedFiles and
            // stops there.
            Globals.mainForm.embedFiles(files);
            TreeNodes.nodeProject.setChanged(true);
            Globals.mainForm.embedFiles(files);
            TreeNodes.nodeProject.setChanged(true);
            return;
        } else if (destNode == TreeNodes.nodeROIFolder || destNode == TreeNodes.nodeRefFolder || destNode == TreeNodes.nodeRefSeq || destNode instanceof NodeROI) {
            destFolder = TreeNodes.nodeRefFolder;
        } else if (!destNode.getTreeKey().startsWith("Clone_")) {
            destFolder = (NodeFolder)destNode.getParent();
        } else {
            destFolder = (NodeFolder)destNode;
        }
        for (File file : files) {
            String lCasePath = getExtension(file.getPath());
            switch (lCasePath) {
                case ".ape":
                case ".gb":
                case ".gbk":
                case ".plt":
		case ".dna":
		case ".cm5":
                    // Reference formats go to the reference loader when the target is a reference
                    // node, and are otherwise imported as sequences.
                    if (isRefNode((MuSICGraphicTreeNode)destNode)) gbFileList.add(file);
                    else abiFileList.add(file);
                    break;
                case ".ab1":
                case ".seq":
                case ".txt":
                    // Sequence formats dropped on a reference node match neither list, so they are
                    // skipped without a log line.
                    if (!isRefNode((MuSICGraphicTreeNode)destNode)) abiFileList.add(file);
                    break;
                case ".fastq":
                    fastQFileList.add(file);
                    break;
                case ".mus":
                case ".mu2":
                    musFileList.add(file);
                    break;
                default:
                    Globals.frmStatus.addLog("  File type not handled: "+file.getName(), true, false, Color.ORANGE);
                    break;
            }
        }
        if (!musFileList.isEmpty()) Globals.frmStatus.addLog("  To open MuSIC files by drag-and-drop, drop\n  the file over the main window instead of the\n  main project tree", true, false, Color.ORANGE);
        // Only the first reference file is loaded, and the method returns at once. FastQ files
        // dropped together with it on a reference node are therefore not imported either.
        if (!gbFileList.isEmpty()) {
            Globals.loadGBRef(gbFileList.get(0));
            return;
        }
        if (!abiFileList.isEmpty()) {
            Globals.formStatusBar.setValues(0, abiFileList.size(), 0, "Importing Sequences");
            // The lists are final because the background runners read them after this method has
            // returned.
            Globals.formStatusBar.run(new ThreadRunner() { public void run() {
                importAb1Thread(abiFileList, destFolder);
            }});
        }
        if (!fastQFileList.isEmpty()) {
            Globals.formStatusBar.run(new ThreadRunner() { public void run() {
                loadFastQ(fastQFileList, destFolder);
            }});
        }
        // The drop target folder is expanded and the original drop node reselected, so the user
        // sees where the new sequences went.
        if (destFolder != null) {
            expandNode(destFolder);
            setSelectedNode(destNode);
	    TreeNodes.nodeProject.setChanged(true);
        }
    }
    /**
     * The two vector nodes count as reference targets too, so drops on them follow the reference
     * path.
     */
    private boolean isRefNode(MuSICGraphicTreeNode node) {
        return (node == TreeNodes.nodeRefFolder || node == TreeNodes.nodeRefSeq
		|| node == TreeNodes.nodeROIFolder || node instanceof NodeROI
		|| node == TreeNodes.nodeVector5 || node == TreeNodes.nodeVector3);
    }

    /**
     * Set to true by loadFastQ once any file in the current call yields entries, and reset to
     * false at the start of each call.
     */
    private boolean success = false;
    private static final int HEADER = 1, MIDDLE = 0, FOOTER = 3;

    /**
     * Each file is parsed whole, then every entry becomes a NodeSeq named from its coordinates,
     * for example x=12 and y=40 give "x12y40". A null result or zero entries logs FastQFile's
     * error message and moves on to the next file. seq is assigned directly, so the
     * sequence-length icon rule used for other imports does not apply.
     */
    private void loadFastQ(ArrayList<File> fastQFileList, NodeFolder destFolder) {
	success = false;
	NodeSeq newNode;
	int fileProgress = 0;
	for (File file : fastQFileList) {
	    Globals.formStatusBar.setValues(0, fastQFileList.size(), fileProgress, "Reading file...");
	    Globals.frmStatus.addLog("  Reading "+file.getName(), true, false);
	    FastQFile qfile = FastQFile.getFastQFileContents(file);
	    int x;
	    if (qfile == null || qfile.entries.length == 0) {
		Globals.frmStatus.addLog("  Failed to load "+file.getName()+".  Error: "+FastQFile.getErrorMessage(), true, false, Color.ORANGE);
	    } else {
		Globals.formStatusBar.setValues(0, qfile.entries.length, 0, "Converting FastQ Entries");
		x = 0;
		for (FastQEntry entry : qfile.entries) {
		    newNode = new NodeSeq("x"+entry.x+"y"+entry.y);
		    newNode.seq = entry.sequence;
		    addNode(newNode, destFolder);
		    Globals.formStatusBar.setValue(x);
		    x++;
		}
		success = true;
		Globals.frmStatus.addLog("  Loaded "+qfile.entries.length+" entries", true, false);
	    }
	    fileProgress++;
	}
    }

    /**
     * The result includes the dot and is lower-cased, so "/data/Run.AB1" gives ".ab1". A path with
     * no dot gives "". Because the last dot anywhere in the path is used, "/my.dir/file" gives
     * ".dir/file", which matches no import case.
     */
    private String getExtension(String filePath) {
        if (filePath.length() == 0) return "";
        int lastDot = filePath.lastIndexOf('.');
        if (lastDot == -1) return "";
        return filePath.substring(lastDot).toLowerCase();
    }
    /**
     * Moves dragged nodes straight through the model with no undo entry. On the clone root, a new
     * "New Folder" is made only if some dropped node is neither a plate nor a note. If every
     * dropped node is one of those, they go directly under the clone root. Elsewhere the
     * destination rule matches nodeFilesDrop.
     */
    @Override public void nodeNodesDrop(GraphicTreeNode destNode, GraphicTreeNode[] droppedNodes) {
	MuSICGraphicTreeNode destFolder;
	DefaultTreeModel tm = (DefaultTreeModel)getModel();
	if (destNode == TreeNodes.nodeCloneFolder) {
	    destFolder = TreeNodes.nodeCloneFolder;
	    for (GraphicTreeNode node : droppedNodes) {
		if (node instanceof NodePlate || node instanceof NodeNote) continue;
		destFolder = new NodeCloneFolder("New Folder");
		// Index 1 places the new folder second among the clone root's children, not at the end.
		tm.insertNodeInto(destFolder, destNode, 1);
		break;
	    }
	} else if (!destNode.getTreeKey().startsWith("Clone_")) {
	    destFolder = (NodeFolder)destNode.getParent();
	} else {
	    destFolder = (NodeFolder)destNode;
	}
	for (GraphicTreeNode droppedNode : droppedNodes) {
	    // A null entry ends the move, so nodes after it in the array stay where they were.
	    if (droppedNode == null) break;
	    tm.removeNodeFromParent(droppedNode);
	    tm.insertNodeInto(droppedNode, destFolder, destFolder.getChildCount());
	}
	TreeNodes.nodeProject.setChanged(true);
    }
    @Override public void nodeRenamed(GraphicTreeNode node) {
	// Renames only mark the project changed; the undo entry for a rename comes from
	// UndoRedoTreeCellEditor.
	TreeNodes.nodeProject.setChanged(true);
    }

    /**
     * Every popup that offers display options shares the same five caption items under one
     * separator, which is why they act on the selection rather than on a fixed node.
     */
    private void addDisplayOptionsMenus(JPopupMenu menu) {
	menu.add(genToolTipSep("Display Options"));
	menu.add(mnuCaptionColor);
	menu.add(mnuCaptionBackColor);
	menu.add(mnuResetCaptionColors);
	menu.add(mnuCaptionBold);
	menu.add(mnuCaptionItalics);
    }

    private JPopupMenu.Separator genToolTipSep(String toolTipText) { return genToolTipSep(toolTipText, 0); }
    /**
     * The type value goes to RenderedMenuSeparatorUI, and the one-argument form passes 0. The
     * tooltip is what labels each menu section.
     */
    private JPopupMenu.Separator genToolTipSep(String toolTipText, int type) {
	JPopupMenu.Separator sep = new JPopupMenu.Separator();
	sep.setToolTipText(toolTipText);
	sep.setUI(new RenderedMenuSeparatorUI(type));
        return sep;
    }

    /**
     * Saves each selected node's current icon, then sets the chosen icon on all of them. On undo,
     * a node whose saved icon was null is skipped and keeps the new icon.
     */
    class IconActionListener implements ActionListener {
	public IconActionListener(final LoadedIcon icon) { super(); }
	public IconActionListener() { super(); }
	public void actionPerformed(ActionEvent e) {
	    MuSICMenuItem menuItem = (MuSICMenuItem)e.getSource();
	    final MuSICGraphicTreeNode[] selNodes = getSelectedNodes();
	    if (selNodes == null || selNodes.length == 0) return;
	    final LoadedIcon newValue = menuItem.icon;
	    final LoadedIcon[] prevStates = new LoadedIcon[selNodes.length];
	    for (int x = 0; x < selNodes.length; x++) prevStates[x] = selNodes[x].getLoadedIcon();
	    final boolean b = TreeNodes.nodeProject.isChanged();
	    Undoable edit = new Undoable() {
		    public boolean undo() {
			for (int x = 0; x < selNodes.length; x++) {
			    if (prevStates[x] != null) {
				selNodes[x].setIcon(prevStates[x]);
				MuSICGraphicTree.this.notifyNodeChanged(selNodes[x]);
			    }
			}
			TreeNodes.nodeProject.setChanged(b);
			return true;
		    }
		    public boolean redo() {
			for (MuSICGraphicTreeNode node : selNodes) {
			    node.setIcon(newValue);
			    MuSICGraphicTree.this.notifyNodeChanged(node);
			}
			TreeNodes.nodeProject.setChanged(true);
			return true;
		    }
		};
	    Globals.undoManager.runEdit(edit);
	}
    }

    public class UndoRedoTreeCellEditor extends GraphicTreeCellEditor {
        public UndoRedoTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
            super(tree, renderer);
        }
        public UndoRedoTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer, TreeCellEditor editor) {
            super(tree, renderer, editor);
        }
        /**
         * An unchanged caption adds no undo entry. lastPath is copied now, because the editor
         * moves on to other paths later. valueForPathChanged on a DefaultTreeModel stores the text
         * as the user object and fires a change event, and nodeRenamed then marks the project
         * changed.
         */
        @Override public void applyEdit(final GraphicTreeNode node, final String newVal) {
            String oldVal = node.getText();
            if (newVal.equals(oldVal)) return;
            final TreePath oldPath = lastPath;
            final boolean b = TreeNodes.nodeProject.isChanged();
            Undoable edit = new Undoable() {
                @Override public boolean undo() {
                    node.setText(oldVal);
                    tree.getModel().valueForPathChanged(oldPath, oldVal);
                    nodeRenamed(node);
                    TreeNodes.nodeProject.setChanged(b);
                    return true;
                }
                @Override public boolean redo() {
                    node.setText(newVal);
                    tree.getModel().valueForPathChanged(oldPath, newVal);
                    nodeRenamed(node);
                    TreeNodes.nodeProject.setChanged(true);
                    return true;
                }
            };
            Globals.undoManager.runEdit(edit);
        }
    }

    /**
     * Proceeds only if at least one selected node is editable and not a system node. The prompt
     * wording depends on the selection count, and 0 means confirmed. The parent edit only restores
     * the changed flag, while the child edits remove the qualifying nodes. Non-qualifying nodes in
     * the selection are silently kept.
     */
    public void removeSelectedNodes() {
        final MuSICGraphicTreeNode[] nodes = getSelectedNodes();
        boolean haveDeletableNodes = false;
        if (nodes != null && nodes.length > 0) {
            for (MuSICGraphicTreeNode node : nodes) {
                if (node != null && node.editable && !node.isSystemNode) {
                    haveDeletableNodes = true;
                    break;
                }
            }
            if (!haveDeletableNodes) return;
            int retVal;
            if (getSelectionCount() > 1) retVal = (JMOptionPane.showConfirmDialog(Globals.mainForm, "Remove all selected items?", "Confirm Item Removal?", null, 1));
            else if (getSelectionCount() == 1) retVal = (JMOptionPane.showConfirmDialog(Globals.mainForm, "Remove this item?", "Confirm Item Removal?", null, 1));
            else return;
            switch (retVal) {
                case 0:
		    boolean b = TreeNodes.nodeProject.isChanged();
		    Undoable edit = new Undoable() {
			public boolean undo() {
			    TreeNodes.nodeProject.setChanged(b);
			    return true;
			}
			public boolean redo() {
			    TreeNodes.nodeProject.setChanged(true);
			    return true;
			}
		    };
		    edit.redoName = "Redo remove";
		    edit.undoName = "Undo remove";
                    for (MuSICGraphicTreeNode node : nodes) {
                        if (node != null && node.editable && !node.isSystemNode)
                            edit.addEdit(genRemoveNodeUndo(node));
                    }
                    if (edit.hasChildren()) Globals.undoManager.runEdit(edit);
                    TreeNodes.nodeProject.setChanged(true);
                    break;
		default:
                    return;
            }
        }
    }

    /**
     * The child index is recorded before removal. undo reinserts at that index if it is still
     * within range, otherwise at the end; for example, a recorded index of 3 under a parent that
     * now has 2 children appends instead. removeNode is used, so redo also drops the key from
     * nodeKeys.
     */
    private Undoable genRemoveNodeUndo(final MuSICGraphicTreeNode node) {
	final MuSICGraphicTreeNode nodeParent = (MuSICGraphicTreeNode)node.getParent();
        final int cIndex = nodeParent.indexOf(node);
        Undoable edit;
        if (!node.isLinked()) {
            edit = new Undoable() {
                public boolean undo() {
                    DefaultTreeModel tm = (DefaultTreeModel)MuSICGraphicTree.this.getModel();
                    if (cIndex > -1 && cIndex <= nodeParent.getChildCount()) tm.insertNodeInto(node, nodeParent, cIndex);
                    else tm.insertNodeInto(node, nodeParent, nodeParent.getChildCount());
                    MuSICGraphicTree.this.notifyNodeChanged(nodeParent);
                    return true;
                }
                public boolean redo() {
                    MuSICGraphicTree.this.removeNode(node);
                    return true;
                }
            };
        } else {
            // For a linked pair, such as a sequence and its embedded source file, both nodes are
            // removed together. undo puts each back at its recorded index under its own parent and
            // links them again.
            final MuSICGraphicTreeNode nodeLinked = node.linkedNode;
            final MuSICGraphicTreeNode linkedParent = (MuSICGraphicTreeNode)nodeLinked.getParent();
            final int lIndex = linkedParent.indexOf(nodeLinked);
            edit = new Undoable() {
                public boolean undo() {
                    DefaultTreeModel tm = (DefaultTreeModel)MuSICGraphicTree.this.getModel();
                    if (cIndex > -1 && cIndex <= nodeParent.getChildCount()) tm.insertNodeInto(node, nodeParent, cIndex);
                    else tm.insertNodeInto(node, nodeParent, nodeParent.getChildCount());
                    MuSICGraphicTree.this.notifyNodeChanged(nodeParent);
                    if (lIndex > -1 && lIndex <= linkedParent.getChildCount()) tm.insertNodeInto(nodeLinked, linkedParent, lIndex);
                    else tm.insertNodeInto(nodeLinked, linkedParent, linkedParent.getChildCount());
                    MuSICGraphicTree.this.notifyNodeChanged(linkedParent);
                    MuSICGraphicTreeNode.linkNodes(node, nodeLinked);
                    return true;
                }
                public boolean redo() {
                    MuSICGraphicTreeNode.unlinkNodes(node);
                    MuSICGraphicTree.this.removeNode(node);
                    MuSICGraphicTree.this.removeNode(node.linkedNode);
                    return true;
                }
            };
        }
        return edit;
    }
}
