package MuSIC;

import GraphicTreeClass.GraphicTreeNode;

import java.awt.datatransfer.DataFlavor;
import java.util.HashMap;

import javax.swing.TransferHandler;

/**
 * The fixed nodes of the project tree and the map from tree keys to nodes. The tree is:
 * Project, holding the reference folder (the reference sequence, and the ROI folder with the ROIs
 * and the 5' and 3' vector nodes), the project note, Project Clones and Embedded Files.
 */
public class TreeNodes {

    /**
     * Every node that has a key, by key. Nodes register themselves when their key is set.
     */
    public static final HashMap<String, GraphicTreeNode> nodeKeys = new HashMap<>();

    public static NodeRoot nodeProject;
    public static NodeFolder nodeRefFolder;
    public static NodeReference nodeRefSeq;
    public static NodeFolder nodeROIFolder;
    public static NodeBorder nodeVector5;
    public static NodeBorder nodeVector3;
    /**
     * Replaced when the clones are sorted, so it is not final.
     */
    public static NodeClonesFolder nodeCloneFolder;
    public static NodeEFFolder nodeEFiles;
    /**
     * The main window's tree; null until FrmMain has given it its root.
     */
    public static MuSICGraphicTree tree;

    /**
     * Resets the project to an empty one: a fresh header (created now by the current user), the
     * clone counter at 1, an empty reference, an empty project note, and the fixed nodes in their
     * places with their keys registered. The fixed nodes are made on the first call and kept
     * afterwards. When the tree exists it is given the root again, so it shows the new structure.
     */
    public static void resetTreeHeader() {
        if (nodeProject == null) {
            createNodes();
        }
        // clear() gives a fresh header and leaves the changed flag false without touching the
        // title bar, which may not exist yet.
        nodeProject.clear();
        nodeProject.header.createdBy = Globals.userName;
        nodeProject.header.createdDate = Globals.getFormattedDate();
        nodeProject.header.createdTime = Globals.getFormattedTime();
        nodeProject.setLastClone(1);
        nodeProject.setText("New Project");

        nodeRefSeq.setText("Reference Sequence");
        nodeRefSeq.setSequence("");
        nodeRefSeq.leftBorderSeq = "";
        nodeRefSeq.rightBorderSeq = "";
        nodeVector5.setSequence("");
        nodeVector3.setSequence("");
        nodeCloneFolder.setText("Project Clones");

        nodeProject.removeAllChildren();
        nodeRefFolder.removeAllChildren();
        nodeROIFolder.removeAllChildren();
        nodeCloneFolder.removeAllChildren();
        nodeEFiles.removeAllChildren();
        // The reference comes before the ROI folder, so "Ref=" is written before the ROIs that
        // slice its sequence.
        nodeProject.add(nodeRefFolder);
        nodeRefFolder.add(nodeRefSeq);
        nodeRefFolder.add(nodeROIFolder);
        nodeROIFolder.add(nodeVector5);
        nodeROIFolder.add(nodeVector3);
        // A fresh, empty project note (key "_ProjectNote"); "ProjectNote=" records fill it.
        nodeProject.add(NodeNote.newProjectNote());
        nodeProject.add(nodeCloneFolder);
        nodeProject.add(nodeEFiles);

        for (MuSICGraphicTreeNode node : new MuSICGraphicTreeNode[]{nodeProject, nodeRefFolder, nodeRefSeq,
            nodeROIFolder, nodeVector5, nodeVector3, nodeCloneFolder, nodeEFiles}) {
            node.expanded = true;
            nodeKeys.put(node.getTreeKey(), node);
        }
        if (tree != null) {
            tree.setRoot(nodeProject);
        }
    }

    /**
     * Makes the fixed nodes. They are system nodes: none can be moved or removed, and only the
     * reference's and the clones folder's names can be edited. The reference nodes take dropped
     * files (GenBank files become the reference) but not dragged tree nodes.
     */
    private static void createNodes() {
        nodeProject = new NodeRoot("New Project");
        nodeProject.setTreeKey("_Project");
        nodeProject.editable = false;
        // The project node is not a folder the drop handlers can put anything in.
        nodeProject.setAcceptsDrop(false);

        nodeRefFolder = new NodeRefROI("Reference") {
            { isSystemNode = true; mMovable = false; editable = false; }
            @Override
            public boolean acceptsDrop(TransferHandler.TransferSupport info) {
                return isFileDrop(info);
            }
        };
        nodeRefFolder.setTreeKey("_RefFolder");
        nodeROIFolder = new NodeRefROI("Regions of Interest") {
            { isSystemNode = true; mMovable = false; editable = false; }
            @Override
            public boolean acceptsDrop(TransferHandler.TransferSupport info) {
                return isFileDrop(info);
            }
        };
        nodeROIFolder.setTreeKey("_ORFFolder");
        nodeRefSeq = new NodeReference("Reference Sequence") {
            { isSystemNode = true; }
            @Override
            public boolean acceptsDrop(TransferHandler.TransferSupport info) {
                return isFileDrop(info);
            }
        };
        nodeRefSeq.setTreeKey("RefSeq");
        nodeVector5 = new NodeBorder("5' Vector") {
            { isSystemNode = true; mMovable = false; editable = false; }
            @Override
            public boolean acceptsDrop(TransferHandler.TransferSupport info) {
                return isFileDrop(info);
            }
        };
        nodeVector5.setTreeKey("_Vector5");
        nodeVector3 = new NodeBorder("3' Vector") {
            { isSystemNode = true; mMovable = false; editable = false; isLeft = false; }
            @Override
            public boolean acceptsDrop(TransferHandler.TransferSupport info) {
                return isFileDrop(info);
            }
        };
        nodeVector3.setTreeKey("_Vector3");

        nodeCloneFolder = new NodeClonesFolder("Project Clones");
        nodeCloneFolder.setTreeKey("_Clones");
        nodeCloneFolder.isSystemNode = true;
        nodeCloneFolder.setAcceptsDrop(true);
        nodeEFiles = new NodeEFFolder("Embedded Files");
        nodeEFiles.setTreeKey("_EF_Folder");
        nodeEFiles.isSystemNode = true;
        nodeEFiles.setAcceptsDrop(true);
    }

    /**
     * True when the drop carries files rather than tree nodes.
     */
    static boolean isFileDrop(TransferHandler.TransferSupport info) {
        return info != null && info.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }
}
