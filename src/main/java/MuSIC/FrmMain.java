package MuSIC;

import AbiFileReader.AbiFile;

import BitString.BitString_2;

import BuildDater.BuildDate;

import Chromatograms.ChromatForm;
import Chromatograms.Chromatogram;

import Data.LoadedIcon;

import Encoders.Ascii85;
import Encoders.mHuffman;

import FileMaker.FileMakerItem;
import FileMaker.FileMaker_2;

import FileReaders.TextFileReader;

import Frame_DD_File_Handler.FormFileTransferHandler;

import GraphicTreeClass.GraphicTreeNode;

import JMConstants.Constants_2;

import JMOptionPanes.JMOptionPane;

import JMScrollBars.JMProgressBar;
import JMScrollBars.PercentValueRenderer;
import JMScrollBars.ValueRenderer;

import MouseMenuListeners.Listeners;

import NotePad.NotePadWindow;

import PlateMapper.FrmPlateViewer;
import PlateMapper.Plate;

import Plugins.PluginLoader;

import PopupMenus.MenuScroller;
import PopupMenus.RecentFilesMenuScroller;
import PopupMenus.ScrollSearchPopupMenu;

import ReferencesEditor.FrmLoadRef;

import Renderers.BasicGradientRenderer;
import Renderers.JavTRenderer;
import Renderers.Renderer;

import SequenceEditorPanels.ROI;
import SequenceEditorPanels.SequenceDocumentChangeListener;

import SequenceViewPanel.SequenceViewer;

import StatusBarDialogs.FrmStatusBar;
import StatusBarDialogs.SplashScreen;
import StatusBarDialogs.ThreadRunner;

import StatusWindow.FrmStatus;

import Transferables.PlateSelection;

import UIRenderers.RenderedMenuSeparatorUI;

import UndoRedo.Undoable;

import UserTools.MenuTools;
import UserTools.TextComponentTools;
import UserTools.TitleBarTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

import themelaf.Theme;
import themelaf.ThemeChangeEvent;
import themelaf.ThemeChangeListener;
import themelaf.ThemeManager;

/**
 * Main frame; it listens to the undo manager through propertyChanged and to theme switches through
 * themeChangeEvent, and most of its handlers act on the static TreeNodes tree rather than on
 * fields of its own.
 */
public class FrmMain extends javax.swing.JFrame implements SequenceDocumentChangeListener, ThemeChangeListener {

    /**
     * Drop-down choices attached to the topology toggle in initMain. Each writes the new default
     * into both Globals.defaultOptions and Globals.options and into the "circular" user
     * preference, so it survives restarts and is what clearAll restores.
     */
    JRadioButtonMenuItem mnuCirc = new JRadioButtonMenuItem( "Set circular as default" );
    JRadioButtonMenuItem mnuLin = new JRadioButtonMenuItem( "Set linear as default" );
    /**
     * Alternative right-hand viewer, built at the end of initMain and swapped in by setViewer(1);
     * clearAll and setViewer both call into it, so neither may run before initMain has finished.
     */
    SequenceViewer seqViewer;
    /**
     * Shared hover listener that mirrors tooltips into the status label; assigned in initMain and
     * attached to the menu bar, the toolbar, the title-bar buttons and the items of the
     * recent-files menus.
     */
    private MouseListener menuMouseListener;
    /**
     * Log window used for every progress and error message; created in initMain and also published
     * as Globals.frmStatus so code outside this frame can log to it.
     */
    private FrmStatus frmStatus;
    /**
     * Hover effect for toolbar buttons, which initComponents creates with their content area
     * unfilled. Entering an enabled button fills and opaques it; leaving always clears both, so a
     * button disabled while hovered still loses the fill. The event source is cast to
     * AbstractButton, so this listener must only be attached to buttons.
     */
    private MouseListener opaqueAdjuster = new MouseListener() {

        @Override
        public void mouseClicked( MouseEvent e ) {
        }

        @Override
        public void mousePressed( MouseEvent e ) {
        }

        @Override
        public void mouseReleased( MouseEvent e ) {
        }

        @Override
        public void mouseEntered( MouseEvent e ) {
            AbstractButton button = (AbstractButton) e.getSource();
            // Disabled buttons stay flat so they do not look clickable on hover.
            if( button.isEnabled() ) {
                button.setOpaque( true );
                button.setContentAreaFilled( true );
            }
        }

        @Override
        public void mouseExited( MouseEvent e ) {
            AbstractButton button = (AbstractButton) e.getSource();
            button.setOpaque( false );
            button.setContentAreaFilled( false );
        }
    };

    /**
     * Decides whether the current project may be dropped, before closing, opening another project
     * or starting a new one. Open editor windows are asked first through CloseWindows; then, only
     * if the project is marked changed, a Yes/No/Cancel prompt appears. No discards the changes
     * and returns true; Cancel, closing the prompt or any unexpected value returns false and
     * leaves everything open.
     */
    public boolean OkToClose() {
        if( !CloseWindows() ) {
            return false;
        }
        if( TreeNodes.nodeProject.isChanged() ) {
            // The prompt's answer comes back as an Object and is unboxed to an int so it can be
            // matched against the JOptionPane option constants.
            int retVal = ( Integer ) JMOptionPane.showInputDialog( this, new GradientPrompt( "Save changes before closing?", Globals.promptIcon, JOptionPane.INFORMATION_MESSAGE ), "Save changes?" );
            switch( retVal ) {
                case JOptionPane.YES_OPTION:
                    // Yes returns true only when the save succeeds and a second CloseWindows pass
                    // also succeeds; a failed or cancelled save keeps the project open.
                    return SaveProject() ? CloseWindows() : false;
                case JOptionPane.NO_OPTION:
                    return true;
                case JOptionPane.CANCEL_OPTION:
                case JOptionPane.CLOSED_OPTION:
                    return false;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Asks each open note, alignment and plate editor whether it may close and disposes each one
     * that agrees; chromatogram editors are disposed without asking. The first refusal stops the
     * walk and returns false, so editors visited before it are already gone while later ones stay
     * open. Empty lists are skipped, and true means every list was walked to the end.
     */
    private boolean CloseWindows() {
        if( !Globals.noteEditors.isEmpty() ) {
            for( NotePadWindow editor : Globals.noteEditors ) {
                if( !editor.OkToClose() ) {
                    return false;
                }
                editor.dispose();
            }
        }
        if( !Globals.seqEditors.isEmpty() ) {
            // Chromatogram viewers have no OkToClose here, so they never block closing.
            for( ChromatForm editor : Globals.seqEditors ) {
                editor.dispose();
            }
        }
        if( !Globals.alignmentEditors.isEmpty() ) {
            for( FrmAlignView editor : Globals.alignmentEditors ) {
                if( !editor.OkToClose() ) {
                    return false;
                }
                editor.dispose();
            }
        }
        if( !Globals.plateEditors.isEmpty() ) {
            for( FrmPlateViewer editor : Globals.plateEditors ) {
                if( !editor.OkToClose() ) {
                    return false;
                }
                editor.dispose();
            }
        }
        return true;
    }

    /**
     * Global key hook registered in initMain: Ctrl+A pressed while this frame is the active window
     * runs Save As. Returning true tells the keyboard focus manager the event is handled, so
     * neither the focused component nor the menu accelerator also gets it; every other key, and
     * every key while another window is active, passes through untouched.
     */
    private KeyEventDispatcher keyDispatcher = new KeyEventDispatcher() {

        @Override
        public boolean dispatchKeyEvent( java.awt.event.KeyEvent e ) {
            // Only key presses are considered, so the matching release and typed events are not
            // acted on a second time.
            if( e.getID() != java.awt.event.KeyEvent.KEY_PRESSED ) {
                return false;
            }
            Window activeWindow = FocusManager.getCurrentManager().getActiveWindow();
            if( activeWindow != null && activeWindow instanceof FrmMain ) {
                if( e.getKeyCode() == java.awt.event.KeyEvent.VK_A && e.isControlDown() ) {
                    SaveProjectAs();
                    return true;
                }
            }
            return false;
        }
    };
    /**
     * Splash window and the progress bar and status label placed on it; filled in by
     * showSplashScreen and read by initMain to report each start-up stage.
     */
    SplashScreen splashScreen;
    JMProgressBar bar;
    JLabel ssStatusLabel;

    /**
     * Builds the start-up splash: picture, title labels, a progress bar and a status label at
     * fixed pixel positions, with gradient colours from white to a brightened blue. It then hands
     * initMain to the splash as its runner. The bar and ssStatusLabel fields set here are used
     * throughout initMain, which therefore only works when reached through this method.
     */
    private void showSplashScreen() {
        Color endColor = Color.blue.brighter();
        Color startColor = Color.white;

        splashScreen = new SplashScreen( this, new ImageIcon( getClass().getResource( "/images67/SplashScreen.png" ) ) );
        bar = splashScreen.addJMProgressBar( 208, 248, 215, 20 );
        bar.setTrackStyle( Constants_2.DEFAULTRENDERERS.JavT );
        bar.setTrackColors( startColor );

        BasicGradientRenderer thumbRenderer = new BasicGradientRenderer();
        bar.setThumbRenderer( thumbRenderer );
        thumbRenderer.setStartColors( Color.white );
        thumbRenderer.setEndColors( endColor );

        splashScreen.addLabel( "MuSIC-J", 208, 96, 152, 51, SwingConstants.LEFT, new Font( "Segoe UI", Font.BOLD | Font.ITALIC, 36 ) );
        splashScreen.addLabel( "Alignment Tool", 208, 152, 195, 29, SwingConstants.LEFT, new Font( "Segoe UI", Font.BOLD, 24 ) );
        splashScreen.addLabel( "Version " + Globals.getBuild(), 208, 192, 285, 29, SwingConstants.LEFT, new Font( "Segoe UI", Font.BOLD, 18 ) );
        // Kept in ssStatusLabel so initMain can replace the text at each stage.
        ssStatusLabel = splashScreen.addLabel( "Initializing main window", 208, 224, 215, 17, SwingConstants.CENTER, new Font( "Segoe UI", Font.PLAIN, 14 ) );
        splashScreen.addLabel( "Copyright Alex Sample", 208, 278, 215, 17, SwingConstants.CENTER, new Font( "Segoe UI", Font.PLAIN, 12 ) );
        splashScreen.run( new ThreadRunner() {

            @Override
            public void run() {
                initMain();
            }
        } );
    }

    /**
     * Second half of start-up: builds the components, menus, listeners, shared renderers, status
     * window and project tree, and loads preferences, reporting each stage on the splash. Order
     * matters: components must exist before listeners and icons are attached, Globals.mainForm and
     * Globals.frmStatus must be set before other code logs or aligns, and the sequence viewer is
     * built last.
     */
    private void initMain() {
        // Six stages share the bar: integer division gives step = 100 / 6 = 16, and val starts at
        // one step, 16.
        int loadedItemCount = 6;
        int step = 100 / loadedItemCount;
        int val = step;

        bar.setValue( 0 );
        // val is advanced once before the first labelled stage, so the stages that follow show 32,
        // 48, 64, 80 and 96 in turn.
        val += step;

        // Every component field is null until initComponents runs; updateIcons then replaces the
        // fixed resource icons with ones generated by IconTable.
        initComponents();
        updateIcons();

        // The Themes menu is tied to the "music_theme" history key, the same key main reads at
        // start-up and themeChangeEvent writes on every switch.
        MenuTools.setThemeMenus( mnuThemes, "music_theme", this );

        // Created here, before its status pane is styled and before it is published through
        // Globals further down.
        frmStatus = new FrmStatus();

        // Wraps the Recent Projects menu so mnuRecentStateChanged can fill it with fixed and
        // scrolling sections.
        recentScroller = new RecentFilesMenuScroller( mnuRecent );

        // The Project menu's border title carries the build label from Globals.getBuild.
        MenuTools.setMenuBorderTitle( mnuProject, " MuSIC - " + Globals.getBuild() );

        mainToolBar.setFloatable( false );

        // Choosing circular stores true everywhere and clears the toggle, because the toggle's
        // selected state means linear (see cmdCircularActionPerformed).
        mnuCirc.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent arg0 ) {
                Globals.defaultOptions.circular = true;
                Globals.options.circular = true;
                Globals.history.getUserPref().putBoolean( "circular", true );
                cmdCircular.setSelected( false );
            }
        } );

        // Choosing linear stores false everywhere and selects the toggle, keeping the same
        // inverted meaning.
        mnuLin.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent arg0 ) {
                Globals.defaultOptions.circular = false;
                Globals.options.circular = false;
                Globals.history.getUserPref().putBoolean( "circular", false );
                cmdCircular.setSelected( true );
            }
        } );

        // The two choices appear in the toggle's drop-down menu rather than on the toolbar.
        cmdCircular.add( mnuCirc );
        cmdCircular.add( mnuLin );

        // The button group keeps exactly one of the two choices selected at a time.
        ButtonGroup topologyGroup = new ButtonGroup();
        topologyGroup.add( mnuCirc );
        topologyGroup.add( mnuLin );

        TextComponentTools.setBackIcon( frmStatus.statusPane, "/TextBoxBackgrounds/DNATiled2.png", 5 );
        TextComponentTools.setShowIcon( frmStatus.statusPane, true );
        // Files dropped on the frame: only the first file's extension decides the action, and
        // project or reference files are acted on only when exactly one file was dropped. A .mu2
        // or .mus project first runs OkToClose so unsaved work is prompted for; reference formats
        // go to Globals.loadGBRef; .ab1 and any other extension do nothing.
        this.setTransferHandler( new FormFileTransferHandler() {

            @Override
            public void droppedFiles( List filesList, int x, int y ) {
                if( !filesList.isEmpty() ) {
                    File file = ( File ) filesList.get( 0 );
                    // Lower-casing first makes the match case-insensitive: 'Run2.MUS' becomes
                    // 'run2.mus' and yields '.mus'.
                    String lcFileName = file.getName().toLowerCase();
                    // Extension taken from the last dot so three-letter extensions like ".gb" match too
                    int dotIndex = lcFileName.lastIndexOf( '.' );
                    // A name without a dot yields an empty extension, which matches no case, so
                    // the drop is ignored.
                    String extention = dotIndex >= 0 ? lcFileName.substring( dotIndex ) : "";
                    switch( extention ) {
                        case ".ab1":
                            break;
                        case ".mu2":
                        case ".mus":
                            if( filesList.size() == 1 && OkToClose() ) {
                                openFile( file );
                            }
                            break;
                        case ".gb":
                        case ".gbk":
                        case ".plt":
                        case ".cm5":
                        case ".dna":
                            if( filesList.size() == 1 ) {
                                Globals.loadGBRef( file );
                            }
                            break;
                    }
                }
            }
        } );

        ssStatusLabel.setText( "Setting up other components" );
        bar.setValue( val );
        val += step;

        // Globals.icon is reused for the frame icon and the About dialog; promptIcon is the
        // smaller icon shown in the save and overwrite prompts.
        Globals.icon = new ImageIcon( getClass().getResource( "/images64/MuSIC.png" ) );
        Globals.promptIcon = new ImageIcon( getClass().getResource( "/images32/MuSIC.png" ) );
        this.setIconImage( Globals.icon.getImage() );
        // Published before anything else can align: alignClone reaches the tree through
        // Globals.mainForm, not through this.
        Globals.mainForm = this;
        // Shared progress dialog that every long job in this class runs through; its range starts
        // at 0 to 100 and each job resets it.
        Globals.formStatusBar = new FrmStatusBar( this, true );
        Globals.formStatusBar.setValues( 0, 100 );

        // Default track, thumb and value renderers for JMProgressBar, giving the progress bars a
        // common look.
        Renderer progRenderer = new JavTRenderer();
        progRenderer.setBorderColor( Color.white );
        progRenderer.setColorNormal( Color.lightGray );
        JMProgressBar.setDefaultTrackRenderer( progRenderer );

        // Kept in Globals because each job changes its end colour before running: saveLoadColor
        // for saving and loading, alignColor for aligning and embedding.
        Globals.progBarThumbRenderer = new BasicGradientRenderer();
        Globals.progBarThumbRenderer.setStyle( 1 );
        Globals.progBarThumbRenderer.setStartColors( Color.white );
        Globals.progBarThumbRenderer.setEndColors( Globals.saveLoadColor );
        Globals.progBarThumbRenderer.setBorderColor( Color.white );
        JMProgressBar.setDefaultThumbRenderer( Globals.progBarThumbRenderer );

        // The value renderer is given two text colours, black and white.
        ValueRenderer vRenderer = new PercentValueRenderer();
        vRenderer.setTextColor( Color.black );
        vRenderer.setTextColor2( Color.white );
        JMProgressBar.setDefaultValueRenderer( vRenderer );

        ssStatusLabel.setText( "Setting up listeners" );
        bar.setValue( val );
        val += step;

        // The status window reuses the frame's icon, which was set just above from Globals.icon.
        frmStatus.setIcon( this.getIconImage() );

        //Listeners
        menuMouseListener = new MouseListener() {

            @Override
            public void mouseClicked( MouseEvent arg0 ) {
            }

            @Override
            public void mousePressed( MouseEvent arg0 ) {
            }

            @Override
            public void mouseReleased( MouseEvent arg0 ) {
            }

            @Override
            public void mouseEntered( MouseEvent arg0 ) {
                JComponent c = ( JComponent ) arg0.getComponent();
                ToolTipManager.sharedInstance().setEnabled( false );
                statusLabel.setText( c.getToolTipText(), 3000 );
            }

            @Override
            public void mouseExited( MouseEvent arg0 ) {
                statusLabel.setText( "" );
                ToolTipManager.sharedInstance().setEnabled( true );
            }
        };
        // The menu bar, toolbar and title bars share the status-label listener. The toolbar also gets
        // opaqueAdjuster for its hover fill.
        Listeners.setMenuBarListeners( mainMenuBar, menuMouseListener );
        Listeners.setToolbarListeners( mainToolBar, menuMouseListener );
        TitleBarTools.addButtons( frmStatus, menuMouseListener, new int[]{ 3 } );
        TitleBarTools.addButtons( this, menuMouseListener, new int[]{ 3 } );

        Listeners.setToolbarListeners( mainToolBar, opaqueAdjuster );

        // Only windowClosing does anything. The frame starts with DO_NOTHING_ON_CLOSE, so close()
        // decides the outcome: when it accepts, it switches the frame to EXIT_ON_CLOSE, and JFrame
        // applies that operation right after its listeners return, which ends the program; a
        // refusal leaves the window open.
        addWindowListener( new WindowAdapter() {

            @Override
            public void windowOpened( WindowEvent e ) {
            }

            @Override
            public void windowClosing( WindowEvent e ) {
                close();
            }

            @Override
            public void windowClosed( WindowEvent e ) {
            }

            @Override
            public void windowIconified( WindowEvent e ) {
            }

            @Override
            public void windowDeiconified( WindowEvent e ) {
            }

            @Override
            public void windowActivated( WindowEvent e ) {
            }

            @Override
            public void windowDeactivated( WindowEvent e ) {
            }

            @Override
            public void windowStateChanged( WindowEvent e ) {
            }

            @Override
            public void windowGainedFocus( WindowEvent e ) {
            }

            @Override
            public void windowLostFocus( WindowEvent e ) {
            }
        } );

        // Installs the Ctrl+A hook for the whole application; it checks the active window itself,
        // so other windows are not affected.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher( keyDispatcher );

        ssStatusLabel.setText( "Getting history" );
        bar.setValue( val );
        val += step;

        // The login name of the running user, taken from the JVM.
        Globals.userName = System.getProperty( "user.name" );
        // The user reference library chosen in the preferences is opened from its stored path.
        Globals.refLibrary.open( Globals.history.getUserPref().get( Globals.refLibrary.getHistoryKey(), "" ) );

        // Fixed to false, so the Debug menu stays hidden.
        boolean isDebug = false;
        mnuDebugging.setVisible( isDebug );

        // The topology default comes from the saved "circular" preference, false (linear) when
        // never set; the working options start equal to it, and the three controls are synced with
        // the inverted toggle: circular selects mnuCirc and leaves cmdCircular unselected.
        Globals.defaultOptions.circular = Globals.history.getUserPref().getBoolean( "circular", false );
        Globals.options.circular = Globals.defaultOptions.circular;

        mnuCirc.setSelected( Globals.defaultOptions.circular );
        mnuLin.setSelected( !Globals.defaultOptions.circular );
        cmdCircular.setSelected( !Globals.defaultOptions.circular );

        ssStatusLabel.setText( "Setting up Status Window" );
        bar.setValue( val );
        val += step;

        // From here on Globals.frmStatus is this log window. setBold and setItalics act as style
        // switches for the lines that follow, so each is turned back off after its line.
        Globals.frmStatus = frmStatus;
        frmStatus.setVisible( true );
        frmStatus.setBold( true );
        frmStatus.addLog( " MuSIC initializing... ", Color.BLACK, Color.GREEN );
        frmStatus.setBold( false );
        frmStatus.setItalics( true );

        // The build date is stored in Globals and its label written to the log.
        Globals.buildDate = BuildDate.getBuild();
        frmStatus.addLog( "- Build: " + Globals.getBuild(), true, false, 1 );
        frmStatus.setItalics( false );

        ssStatusLabel.setText( "Setting up main tree" );
        bar.setValue( val );
        val += step;

        // The project root is reset before it becomes the tree's root; TreeNodes.tree lets node
        // classes reach this tree.
        TreeNodes.resetTreeHeader();

        tree.setRoot( TreeNodes.nodeProject );
        TreeNodes.tree = tree;
        tree.setRowHeight( 24 );
        tree.setEditable( true );
        // Stored so clearAll can empty the text pane's document without going through the
        // component.
        Globals.txtSeqDoc = txtSeq.getStyledDocument();
        treeFrame.setViewportView( tree );
        tree.expandAll();
        tree.setExpandsSelectedPaths( true );
        // Discontiguous selection lets several clone folders be selected at once, which
        // alignSelectedClones relies on.
        tree.setSelectionModel( javax.swing.tree.TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION );
        this.setTitle( "MuSIC - New Project" );

        bar.setValue( val );
        val += step;

        // Passing null centres the frame on the screen.
        this.setLocationRelativeTo( null );
        tree.setSelectedNode( TreeNodes.nodeProject );

        // One background image is shared by the text pane and the sequence viewer.
        Globals.seqBackIcon = new ImageIcon( getClass().getResource( "/TextBoxBackgrounds/MuSIC.png" ) );
        TextComponentTools.setBackIcon( txtSeq, Globals.seqBackIcon );

        // Read-only viewer with numbering off, automatic column count, a centred background image,
        // a blinking caret at 500 and selection alpha 80; setViewer swaps it with the text pane.
        seqViewer = new SequenceViewer();
        seqViewer.setShowNumbers( false );
        seqViewer.setAutoColumnCount( true );
        seqViewer.setIcon( Globals.seqBackIcon );
        seqViewer.setHorizontalIconAlignment( 1 );
        seqViewer.setVerticalIconAlignment( 1 );
        seqViewer.setBlinking( true, 500 );
        seqViewer.setSelectionAlpha( 80 );
        seqViewer.setEditable( false );
        // The undo manager now reports to propertyChanged, which enables and labels the undo and
        // redo controls.
        Globals.undoManager.setListener( this );
        // Plugin lists are refreshed once at start-up; the PlugIns menu refreshes them again
        // whenever its state changes.
        Globals.updatePlugins();
        frmStatus.addLog( "MuSIC is ready" );
        ssStatusLabel.setText( "Initialization complete" );
        bar.setValue( val );
    }

    /**
     * Lets the user pick one or more .ab1 chromatogram files and gathers them into a single new
     * folder named 'New Clone', one NodeSeq per file that AbiFile loads; files that fail are only
     * logged in orange. The folder goes on and off the tree through an Undoable handed to
     * Globals.undoManager. Cancelling the dialog does nothing, but when every chosen file fails
     * the empty folder still goes through the edit.
     */
    private void addSeqFile() {
        final NodeFolder folder = new NodeCloneFolder( "New Clone" );
        JFileChooser dlg = new JFileChooser();
        dlg.setFileView( new javax.swing.filechooser.FileView() {

            @Override
            public Icon getIcon( File f ) {
                // Shows each file with the operating system's own icon in the chooser.
                return javax.swing.filechooser.FileSystemView.getFileSystemView().getSystemIcon( f );
            }
        } );
        dlg.setMultiSelectionEnabled( true );
        dlg.setFileFilter( MuSICFileDialogs.generateFilter( "Abi", "ab1" ) );
        if( dlg.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION ) {
            File[] files = dlg.getSelectedFiles();
            for( File file : files ) {
                // The node name drops the last four characters of the file name, so 'A01_fwd.ab1'
                // becomes 'A01_fwd'.
                NodeSeq newNode = new NodeSeq( file.getName().substring( 0, file.getName().length() - 4 ) );
                newNode.chromat = AbiFile.loadChromatogram( file );
                if( newNode.chromat != null ) {
                    // The base calls move from the chromatogram to the node's seq field and the
                    // chromatogram's copy is emptied, so the sequence is held only on the node.
                    newNode.seq = newNode.chromat.sequence;
                    newNode.chromat.sequence = "";
                    folder.add( newNode );
                    Globals.frmStatus.addLog( "  Loaded " + file.getName(), true, false );
                } else {
                    Globals.frmStatus.addLog( "  Failed to load " + file.getName(), true, false, Color.ORANGE );
                }
            }
            // The changed flag is captured before the edit, so undo can put it back exactly: a
            // project that was unchanged before the import reads as unchanged again after undo.
            final boolean changed = TreeNodes.nodeProject.isChanged();
            Undoable edit = new Undoable() {

                @Override
                public boolean undo() {
                    // Undo detaches the whole folder, together with every sequence loaded into it.
                    tree.removeNode( folder );
                    TreeNodes.nodeProject.setChanged( changed );
                    return true;
                }

                @Override
                public boolean redo() {
                    // Redo attaches the folder under the clone root and opens it so the new
                    // sequences are visible, then marks the project changed.
                    tree.addNode( folder, TreeNodes.nodeCloneFolder );
                    tree.expandNode( folder );
                    TreeNodes.nodeProject.setChanged( true );
                    return true;
                }
            };
            Globals.undoManager.runEdit( edit );
        }
    }

    /**
     * Creates every toolbar button, menu, menu item and separator, gives each its fixed icon,
     * tooltip and accelerator, wires each to its handler method, and lays out the toolbar, split
     * pane and status label. It only builds components: updateIcons later replaces the icons,
     * initMain sets the topology state and listeners, and undo and redo stay disabled until
     * propertyChanged enables them.
     */
    @SuppressWarnings( "unchecked" )
    private void initComponents() {

        mainToolBar = new javax.swing.JToolBar();
        cmdNew = new javax.swing.JButton();
        cmdOpen = new javax.swing.JButton();
        cmdSave = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        cmdCircular = new Buttons.LongPressToggleButton();
        cmdAddSequence = new Buttons.LongPressButton();
        cmdRemFiles = new javax.swing.JButton();
        cmdAlign = new javax.swing.JButton();
        cmdIntAlign = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        cmdSortAZ = new javax.swing.JButton();
        cmdSortZA = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JToolBar.Separator();
        cmdUndo = new javax.swing.JButton();
        cmdRedo = new javax.swing.JButton();
        jSeparator19 = new javax.swing.JToolBar.Separator();
        cmdExit = new javax.swing.JButton();
        splitPanel = new javax.swing.JSplitPane();
        treeFrame = new javax.swing.JScrollPane();
        tree = new MuSICGraphicTree();
        txtSeqFrame = new javax.swing.JScrollPane();
        txtSeq = new javax.swing.JTextPane();
        statusLabel = new ScrollPanels.StatusLabel();
        mainMenuBar = new javax.swing.JMenuBar();
        mnuProject = new javax.swing.JMenu();
        jSeparator4 = new javax.swing.JPopupMenu.Separator();
        mnuNew = new javax.swing.JMenuItem();
        mnuOpen = new javax.swing.JMenuItem();
        jSeparator5 = new javax.swing.JPopupMenu.Separator();
        mnuSave = new javax.swing.JMenuItem();
        mnuSaveAs = new javax.swing.JMenuItem();
        jSeparator6 = new javax.swing.JPopupMenu.Separator();
        mnuRecent = new javax.swing.JMenu();
        jSeparator7 = new javax.swing.JPopupMenu.Separator();
        mnuExit = new javax.swing.JMenuItem();
        jSeparator23 = new javax.swing.JPopupMenu.Separator();
        mnuEdit = new javax.swing.JMenu();
        jSeparator22 = new javax.swing.JPopupMenu.Separator();
        mnuUndo = new javax.swing.JMenuItem();
        mnuRedo = new javax.swing.JMenuItem();
        jSeparator21 = new javax.swing.JPopupMenu.Separator();
        mnuCopy = new javax.swing.JMenuItem();
        mnuPaste = new javax.swing.JMenuItem();
        jSeparator18 = new javax.swing.JPopupMenu.Separator();
        mnuFind = new javax.swing.JMenuItem();
        mnuFindNext = new javax.swing.JMenuItem();
        mnuReplace = new javax.swing.JMenuItem();
        jSeparator8 = new javax.swing.JPopupMenu.Separator();
        mnuAddClone = new javax.swing.JMenuItem();
        jSeparator9 = new javax.swing.JPopupMenu.Separator();
        mnuAddSeqs = new javax.swing.JMenuItem();
        mnuRemSeq = new javax.swing.JMenuItem();
        jSeparator10 = new javax.swing.JPopupMenu.Separator();
        mnuRename = new javax.swing.JMenuItem();
        jSeparator11 = new javax.swing.JPopupMenu.Separator();
        mnuEditRef = new javax.swing.JMenuItem();
        jSeparator12 = new javax.swing.JPopupMenu.Separator();
        mnuEditPrefs = new javax.swing.JMenuItem();
        jSeparator24 = new javax.swing.JPopupMenu.Separator();
        mnuTools = new javax.swing.JMenu();
        jSeparator15 = new javax.swing.JPopupMenu.Separator();
        mnuSortClonesAZ = new javax.swing.JMenuItem();
        mnuSortClonesZA = new javax.swing.JMenuItem();
        mnuSortClonesIconUp = new javax.swing.JMenuItem();
        mnuSortClonesIconDn = new javax.swing.JMenuItem();
        jSeparator13 = new javax.swing.JPopupMenu.Separator();
        mnuSortSeqAZ = new javax.swing.JMenuItem();
        mnuSortSeqZA = new javax.swing.JMenuItem();
        mnuSortSeqIconUp = new javax.swing.JMenuItem();
        mnuSortSeqIconDn = new javax.swing.JMenuItem();
        mnuSortLarge = new javax.swing.JMenuItem();
        mnuSortSmall = new javax.swing.JMenuItem();
        jSeparator14 = new javax.swing.JPopupMenu.Separator();
        mnuExportAlignments = new javax.swing.JMenuItem();
        mnuOutputFASTA = new javax.swing.JMenuItem();
        jSeparator25 = new javax.swing.JPopupMenu.Separator();
        mnuPlugins = new javax.swing.JMenu();
        sepLoadTools = new javax.swing.JPopupMenu.Separator();
        mnuLoadPlugins = new javax.swing.JMenuItem();
        sepPlugins = new javax.swing.JPopupMenu.Separator();
        sepPlugins1 = new javax.swing.JPopupMenu.Separator();
        jSeparator20 = new javax.swing.JPopupMenu.Separator();
        mnuAlignment = new javax.swing.JMenu();
        jSeparator16 = new javax.swing.JPopupMenu.Separator();
        mnuAlign = new javax.swing.JMenuItem();
        mnuIntAlign = new javax.swing.JMenuItem();
        jSeparator26 = new javax.swing.JPopupMenu.Separator();
        mnuWindows = new javax.swing.JMenu();
        jSeparator27 = new javax.swing.JPopupMenu.Separator();
        mnuToggleStatus = new javax.swing.JMenuItem();
        jSeparator17 = new javax.swing.JPopupMenu.Separator();

        mnuDebugging = new javax.swing.JMenu();
        mnuHeaderEdit = new javax.swing.JMenuItem();

        mnuThemes = new javax.swing.JMenu();
        mnuAbout = new javax.swing.JMenu();
        mnuAboutMuSIC = new javax.swing.JMenuItem();

        // The frame never closes on its own; the windowClosing listener added in initMain calls
        // close(), which decides whether to exit.
        setDefaultCloseOperation( javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE );
        setTitle( "MuSIC - Project" );
        setBackground( new java.awt.Color( 255, 255, 255 ) );

        // Rollover lets the toolbar buttons react to hovering; opaqueAdjuster adds the fill on top
        // of that.
        mainToolBar.setRollover( true );

        cmdNew.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/NEW.png" ) ) );
        cmdNew.setToolTipText( "Start a new project." );
        cmdNew.setContentAreaFilled( false );
        cmdNew.setFocusable( false );
        cmdNew.setHorizontalTextPosition( javax.swing.SwingConstants.CENTER );
        cmdNew.setVerticalTextPosition( javax.swing.SwingConstants.BOTTOM );
        cmdNew.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                cmdNewActionPerformed( evt );
            }
        } );
        mainToolBar.add( cmdNew );

        cmdOpen.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/OPEN_DD.png" ) ) );
        cmdOpen.setToolTipText( "Open an existing project." );
        cmdOpen.setContentAreaFilled( false );
        cmdOpen.setFocusable( false );
        cmdOpen.setHorizontalTextPosition( javax.swing.SwingConstants.CENTER );
        cmdOpen.setVerticalTextPosition( javax.swing.SwingConstants.BOTTOM );
        // cmdOpen has two listeners: a plain click opens the file chooser through the action
        // listener, while cmdOpenMouseClicked shows the project history popup for the third mouse
        // button.
        cmdOpen.addMouseListener( new java.awt.event.MouseAdapter() {

            @Override
            public void mouseClicked( java.awt.event.MouseEvent evt ) {
                cmdOpenMouseClicked( evt );
            }
        } );
        cmdOpen.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                cmdOpenActionPerformed( evt );
            }
        } );
        mainToolBar.add( cmdOpen );

        cmdSave.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/SAVE.png" ) ) );
        cmdSave.setToolTipText( "Save the current project." );
        cmdSave.setContentAreaFilled( false );
        cmdSave.setFocusable( false );
        cmdSave.setHorizontalTextPosition( javax.swing.SwingConstants.CENTER );
        cmdSave.setVerticalTextPosition( javax.swing.SwingConstants.BOTTOM );
        cmdSave.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                cmdSaveActionPerformed( evt );
            }
        } );
        mainToolBar.add( cmdSave );
        mainToolBar.add( jSeparator1 );

        // Long-press toggle whose selected state means linear topology, which is why the plain and
        // rollover icons are CIRCLE and the selected and rollover-selected icons are LINEAR. Its
        // drop-down holds mnuCirc and mnuLin, added in initMain.
        cmdCircular.setArrowColor( new java.awt.Color( 255, 153, 153 ) );
        cmdCircular.setArrowHeight( 4 );
        cmdCircular.setArrowInset( 2 );
        cmdCircular.setArrowWidth( 4 );
        cmdCircular.setDelay( 250 );
        cmdCircular.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/CIRCLE.png" ) ) ); // NOI18N
        cmdCircular.setMouseButtonMenuTrigger( 3 );
        cmdCircular.setShowArrow( true );
        cmdCircular.setToolTipText( "Toggle reference topology between linear and circular." );
        cmdCircular.setContentAreaFilled( false );
        cmdCircular.setFocusable( false );
        cmdCircular.setHorizontalTextPosition( javax.swing.SwingConstants.CENTER );
        cmdCircular.setRolloverIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/CIRCLE.png" ) ) ); // NOI18N
        cmdCircular.setRolloverSelectedIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/LINEAR.png" ) ) ); // NOI18N
        cmdCircular.setSelectedIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/LINEAR.png" ) ) ); // NOI18N
        cmdCircular.setVerticalTextPosition( javax.swing.SwingConstants.BOTTOM );
        cmdCircular.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                cmdCircularActionPerformed( evt );
            }
        } );
        mainToolBar.add( cmdCircular );

        // Same long-press styling as the topology toggle; its drop-down menu is left empty here.
        cmdAddSequence.setArrowColor( new java.awt.Color( 255, 153, 153 ) );
        cmdAddSequence.setArrowHeight( 4 );
        cmdAddSequence.setArrowInset( 2 );
        cmdAddSequence.setArrowWidth( 4 );
        cmdAddSequence.setDelay( 250 );
        cmdAddSequence.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/PLUS.png" ) ) ); // NOI18N
        cmdAddSequence.setMouseButtonMenuTrigger( 3 );
        cmdAddSequence.setContentAreaFilled( false );
        cmdAddSequence.setFocusable( false );
        cmdAddSequence.setHorizontalTextPosition( javax.swing.SwingConstants.CENTER );
        cmdAddSequence.setVerticalTextPosition( javax.swing.SwingConstants.BOTTOM );
        cmdAddSequence.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                cmdAddSequenceActionPerformed( evt );
            }
        } );
        mainToolBar.add( cmdAddSequence );

        cmdRemFiles.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/MINUS.png" ) ) );
        cmdRemFiles.setToolTipText( "Remove selected items from the tree." );
        cmdRemFiles.setContentAreaFilled( false );
        cmdRemFiles.setFocusable( false );
        cmdRemFiles.setHorizontalTextPosition( javax.swing.SwingConstants.CENTER );
        cmdRemFiles.setVerticalTextPosition( javax.swing.SwingConstants.BOTTOM );
        cmdRemFiles.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                cmdRemFilesActionPerformed( evt );
            }
        } );
        mainToolBar.add( cmdRemFiles );

        cmdAlign.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/ALIGN.png" ) ) );
        cmdAlign.setToolTipText( "Align all clones in the project to the current reference." );
        cmdAlign.setContentAreaFilled( false );
        cmdAlign.setFocusable( false );
        cmdAlign.setHorizontalTextPosition( javax.swing.SwingConstants.CENTER );
        cmdAlign.setVerticalTextPosition( javax.swing.SwingConstants.BOTTOM );
        cmdAlign.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                cmdAlignActionPerformed( evt );
            }
        } );
        mainToolBar.add( cmdAlign );

        cmdIntAlign.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/ALIGN2.png" ) ) );
        cmdIntAlign.setToolTipText( "Interactively align all clones in the project to the current reference." );
        cmdIntAlign.setContentAreaFilled( false );
        cmdIntAlign.setFocusable( false );
        cmdIntAlign.setHorizontalTextPosition( javax.swing.SwingConstants.CENTER );
        cmdIntAlign.setVerticalTextPosition( javax.swing.SwingConstants.BOTTOM );
        cmdIntAlign.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                cmdIntAlignActionPerformed( evt );
            }
        } );
        mainToolBar.add( cmdIntAlign );
        mainToolBar.add( jSeparator2 );

        cmdSortAZ.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/SORTAZ.png" ) ) );
        cmdSortAZ.setToolTipText( "Sort clone folders and sequences alphabetically from A-Z." );
        cmdSortAZ.setContentAreaFilled( false );
        cmdSortAZ.setFocusable( false );
        cmdSortAZ.setHorizontalTextPosition( javax.swing.SwingConstants.CENTER );
        cmdSortAZ.setVerticalTextPosition( javax.swing.SwingConstants.BOTTOM );
        cmdSortAZ.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                cmdSortAZActionPerformed( evt );
            }
        } );
        mainToolBar.add( cmdSortAZ );

        cmdSortZA.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/SORTZA.png" ) ) );
        cmdSortZA.setToolTipText( "Sort clone folders and sequences alphabetically from Z-A." );
        cmdSortZA.setContentAreaFilled( false );
        cmdSortZA.setFocusable( false );
        cmdSortZA.setHorizontalTextPosition( javax.swing.SwingConstants.CENTER );
        cmdSortZA.setVerticalTextPosition( javax.swing.SwingConstants.BOTTOM );
        cmdSortZA.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                cmdSortZAActionPerformed( evt );
            }
        } );
        mainToolBar.add( cmdSortZA );
        mainToolBar.add( jSeparator3 );

        cmdUndo.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/UNDO.png" ) ) );
        cmdUndo.setToolTipText( "Undo" );
        // Undo and redo start disabled; propertyChanged turns them on when the undo manager has
        // something to undo or redo.
        cmdUndo.setEnabled( false );
        cmdUndo.setFocusable( false );
        cmdUndo.setHorizontalTextPosition( javax.swing.SwingConstants.CENTER );
        cmdUndo.setVerticalTextPosition( javax.swing.SwingConstants.BOTTOM );
        cmdUndo.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                cmdUndoActionPerformed( evt );
            }
        } );
        mainToolBar.add( cmdUndo );

        cmdRedo.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/REDO.png" ) ) );
        cmdRedo.setToolTipText( "Redo" );
        cmdRedo.setEnabled( false );
        cmdRedo.setFocusable( false );
        cmdRedo.setHorizontalTextPosition( javax.swing.SwingConstants.CENTER );
        cmdRedo.setVerticalTextPosition( javax.swing.SwingConstants.BOTTOM );
        cmdRedo.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                cmdRedoActionPerformed( evt );
            }
        } );
        mainToolBar.add( cmdRedo );
        mainToolBar.add( jSeparator19 );

        cmdExit.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/EXIT.png" ) ) );
        cmdExit.setToolTipText( "Exit MuSIC.  You will be prompted to save changed projects." );
        cmdExit.setContentAreaFilled( false );
        cmdExit.setFocusable( false );
        cmdExit.setHorizontalTextPosition( javax.swing.SwingConstants.CENTER );
        cmdExit.setVerticalTextPosition( javax.swing.SwingConstants.BOTTOM );
        cmdExit.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                cmdExitActionPerformed( evt );
            }
        } );
        mainToolBar.add( cmdExit );

        // The tree pane starts 250 pixels wide; setViewer keeps whatever width the user has
        // dragged to when it swaps the right pane.
        splitPanel.setDividerLocation( 250 );

        treeFrame.setBackground( new java.awt.Color( 255, 255, 255 ) );

        tree.setDoubleBuffered( true );
        treeFrame.setViewportView( tree );

        splitPanel.setLeftComponent( treeFrame );

        // The text pane is read-only and uses an 18-point monospaced font so bases line up in
        // columns.
        txtSeq.setEditable( false );
        txtSeq.setBorder( null );
        txtSeq.setFont( new java.awt.Font( "Monospaced", 0, 18 ) ); // NOI18N
        txtSeqFrame.setViewportView( txtSeq );

        splitPanel.setRightComponent( txtSeqFrame );

        statusLabel.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images16/MuSIC.png" ) ) ); // NOI18N

        // The status label's own layout only fixes its preferred height at 20 pixels and lets it
        // stretch horizontally.
        javax.swing.GroupLayout statusLabelLayout = new javax.swing.GroupLayout( statusLabel );
        statusLabel.setLayout( statusLabelLayout );
        statusLabelLayout.setHorizontalGroup(
                statusLabelLayout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING )
                .addGap( 0, 0, Short.MAX_VALUE )
        );
        statusLabelLayout.setVerticalGroup(
                statusLabelLayout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING )
                .addGap( 0, 20, Short.MAX_VALUE )
        );

        // Each top-level menu switches its popup to heavyweight when opened; see
        // mnuProjectMenuSelected.
        mnuProject.setText( "Project" );
        mnuProject.addMenuListener( new javax.swing.event.MenuListener() {

            @Override
            public void menuCanceled( javax.swing.event.MenuEvent evt ) {
            }

            @Override
            public void menuDeselected( javax.swing.event.MenuEvent evt ) {
            }

            @Override
            public void menuSelected( javax.swing.event.MenuEvent evt ) {
                mnuProjectMenuSelected( evt );
            }
        } );
        jSeparator4.setToolTipText( "Open/Start New Projects" );
        mnuProject.add( jSeparator4 );

        // Ctrl+N, Ctrl+O and Ctrl+S start, open and save projects.
        mnuNew.setAccelerator( javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_N, java.awt.event.InputEvent.CTRL_DOWN_MASK ) );
        mnuNew.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/NEW.png" ) ) );
        mnuNew.setText( "New Project" );
        mnuNew.setToolTipText( "Start a new project" );
        mnuNew.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuNewActionPerformed( evt );
            }
        } );
        mnuProject.add( mnuNew );

        mnuOpen.setAccelerator( javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.CTRL_DOWN_MASK ) );
        mnuOpen.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/OPEN.png" ) ) );
        mnuOpen.setText( "Open an existing project" );
        mnuOpen.setToolTipText( "Open an existing project" );
        mnuOpen.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuOpenActionPerformed( evt );
            }
        } );
        mnuProject.add( mnuOpen );
        jSeparator5.setToolTipText( "Save Current Project File" );
        mnuProject.add( jSeparator5 );

        mnuSave.setAccelerator( javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_DOWN_MASK ) );
        mnuSave.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/SAVE.png" ) ) );
        mnuSave.setText( "Save" );
        mnuSave.setToolTipText( "Save the current project" );
        mnuSave.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuSaveActionPerformed( evt );
            }
        } );
        mnuProject.add( mnuSave );

        // The key dispatcher from initMain sees Ctrl+A first while this frame is active and
        // consumes it, so Save As runs from there rather than from this accelerator.
        mnuSaveAs.setAccelerator( javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_A, java.awt.event.InputEvent.CTRL_DOWN_MASK ) );
        mnuSaveAs.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/SAVE.png" ) ) );
        mnuSaveAs.setText( "Save as" );
        mnuSaveAs.setToolTipText( "Save the current project" );
        mnuSaveAs.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuSaveAsActionPerformed( evt );
            }
        } );
        mnuProject.add( mnuSaveAs );
        jSeparator6.setToolTipText( "Open Recent Project" );
        mnuProject.add( jSeparator6 );

        mnuRecent.setText( "Recent Projects" );
        // Each state change of the Recent Projects menu rebuilds its contents from history in
        // mnuRecentStateChanged.
        mnuRecent.addChangeListener( new javax.swing.event.ChangeListener() {

            @Override
            public void stateChanged( javax.swing.event.ChangeEvent evt ) {
                mnuRecentStateChanged( evt );
            }
        } );
        mnuRecent.addMenuListener( new javax.swing.event.MenuListener() {

            @Override
            public void menuCanceled( javax.swing.event.MenuEvent evt ) {
            }

            @Override
            public void menuDeselected( javax.swing.event.MenuEvent evt ) {
            }

            @Override
            public void menuSelected( javax.swing.event.MenuEvent evt ) {
                mnuRecentMenuSelected( evt );
            }
        } );
        mnuProject.add( mnuRecent );
        jSeparator7.setToolTipText( "Quit MuSIC" );
        mnuProject.add( jSeparator7 );

        mnuExit.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/EXIT.png" ) ) );
        mnuExit.setText( "Exit" );
        mnuExit.setToolTipText( "Exit MuSIC" );
        mnuExit.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuExitActionPerformed( evt );
            }
        } );
        mnuProject.add( mnuExit );
        jSeparator23.setToolTipText( "Open/Start New Projects" );
        mnuProject.add( jSeparator23 );

        mainMenuBar.add( mnuProject );

        mnuEdit.setText( "Edit" );
        mnuEdit.addMenuListener( new javax.swing.event.MenuListener() {

            @Override
            public void menuSelected( javax.swing.event.MenuEvent evt ) {
                mnuEditMenuSelected( evt );
            }

            @Override
            public void menuDeselected( javax.swing.event.MenuEvent evt ) {
            }

            @Override
            public void menuCanceled( javax.swing.event.MenuEvent evt ) {
            }
        } );
        jSeparator22.setToolTipText( "Undo/Redo" );
        mnuEdit.add( jSeparator22 );

        mnuUndo.setAccelerator( javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_Z, java.awt.event.InputEvent.CTRL_DOWN_MASK ) );
        mnuUndo.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/UNDO.png" ) ) );
        mnuUndo.setText( "Undo" );
        mnuUndo.setEnabled( false );
        mnuUndo.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuUndoActionPerformed( evt );
            }
        } );
        mnuEdit.add( mnuUndo );

        mnuRedo.setAccelerator( javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_Y, java.awt.event.InputEvent.CTRL_DOWN_MASK ) );
        mnuRedo.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/REDO.png" ) ) );
        mnuRedo.setText( "Redo" );
        mnuRedo.setEnabled( false );
        mnuRedo.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuRedoActionPerformed( evt );
            }
        } );
        mnuEdit.add( mnuRedo );
        jSeparator21.setToolTipText( "Find/Repalce" );
        mnuEdit.add( jSeparator21 );

        mnuCopy.setAccelerator( javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_C, java.awt.event.InputEvent.CTRL_DOWN_MASK ) );
        mnuCopy.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/COPY.png" ) ) ); // NOI18N
        mnuCopy.setText( "Copy" );
        mnuCopy.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuCopyActionPerformed( evt );
            }
        } );
        mnuEdit.add( mnuCopy );

        mnuPaste.setAccelerator( javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_V, java.awt.event.InputEvent.CTRL_DOWN_MASK ) );
        mnuPaste.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/PASTE.png" ) ) ); // NOI18N
        mnuPaste.setText( "Paste" );
        mnuPaste.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuPasteActionPerformed( evt );
            }
        } );
        mnuEdit.add( mnuPaste );
        jSeparator18.setToolTipText( "Find/Repalce" );
        mnuEdit.add( jSeparator18 );

        mnuFind.setAccelerator( javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_F, java.awt.event.InputEvent.CTRL_DOWN_MASK ) );
        mnuFind.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/FIND.png" ) ) );
        mnuFind.setText( "Find" );
        mnuFind.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuFindActionPerformed( evt );
            }
        } );
        mnuEdit.add( mnuFind );

        // F3 is bound to Find next, with the same icon as Find.
        mnuFindNext.setAccelerator( javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_F3, 0 ) );
        mnuFindNext.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/FIND.png" ) ) );
        mnuFindNext.setText( "Find next" );
        mnuEdit.add( mnuFindNext );

        mnuReplace.setText( "Replace" );
        mnuReplace.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuReplaceActionPerformed( evt );
            }
        } );
        mnuEdit.add( mnuReplace );
        jSeparator8.setToolTipText( "Add a Clone Folder" );
        mnuEdit.add( jSeparator8 );

        mnuAddClone.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/PLUS.png" ) ) );
        mnuAddClone.setText( "Add a clone folder" );
        mnuAddClone.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuAddCloneActionPerformed( evt );
            }
        } );
        mnuEdit.add( mnuAddClone );
        jSeparator9.setToolTipText( "Add / Remove Items" );
        mnuEdit.add( jSeparator9 );

        mnuAddSeqs.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/PLUS.png" ) ) );
        mnuAddSeqs.setText( "Add sequence(s)" );
        mnuAddSeqs.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuAddSeqsActionPerformed( evt );
            }
        } );
        mnuEdit.add( mnuAddSeqs );

        // The Delete key removes the selected tree items, the same as the toolbar minus button.
        mnuRemSeq.setAccelerator( javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_DELETE, 0 ) );
        mnuRemSeq.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/MINUS.png" ) ) );
        mnuRemSeq.setText( "Remove selected items" );
        mnuRemSeq.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuRemSeqActionPerformed( evt );
            }
        } );
        mnuEdit.add( mnuRemSeq );
        jSeparator10.setToolTipText( "Rename Item" );
        mnuEdit.add( jSeparator10 );

        // F2 starts editing the selected node's name in place.
        mnuRename.setAccelerator( javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_F2, 0 ) );
        mnuRename.setText( "Rename selected item" );
        mnuRename.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuRenameActionPerformed( evt );
            }
        } );
        mnuEdit.add( mnuRename );
        jSeparator11.setToolTipText( "Reference Editing" );
        mnuEdit.add( jSeparator11 );

        // Ctrl+R opens the reference editor by simulating a double click on the reference node.
        mnuEditRef.setAccelerator( javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_R, java.awt.event.InputEvent.CTRL_DOWN_MASK ) );
        mnuEditRef.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/DNA.png" ) ) );
        mnuEditRef.setText( "Edit reference" );
        mnuEditRef.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuEditRefActionPerformed( evt );
            }
        } );
        mnuEdit.add( mnuEditRef );
        jSeparator12.setToolTipText( "Preference Editing" );
        mnuEdit.add( jSeparator12 );

        mnuEditPrefs.setText( "Edit preferences" );
        mnuEditPrefs.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuEditPrefsActionPerformed( evt );
            }
        } );
        mnuEdit.add( mnuEditPrefs );
        jSeparator24.setToolTipText( "Undo/Redo" );
        mnuEdit.add( jSeparator24 );

        mainMenuBar.add( mnuEdit );

        mnuTools.setText( "Tools" );
        mnuTools.addMenuListener( new javax.swing.event.MenuListener() {

            @Override
            public void menuCanceled( javax.swing.event.MenuEvent evt ) {
            }

            @Override
            public void menuDeselected( javax.swing.event.MenuEvent evt ) {
            }

            @Override
            public void menuSelected( javax.swing.event.MenuEvent evt ) {
                mnuToolsMenuSelected( evt );
            }
        } );
        jSeparator15.setToolTipText( "Sort Clones and Folders" );
        mnuTools.add( jSeparator15 );

        mnuSortClonesAZ.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/SORTAZ.png" ) ) );
        mnuSortClonesAZ.setText( "Sort Clones by Name (A-Z)" );
        mnuSortClonesAZ.setToolTipText( "Sort clone folders alphabetically from A-Z." );
        mnuSortClonesAZ.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuSortClonesAZActionPerformed( evt );
            }
        } );
        mnuTools.add( mnuSortClonesAZ );

        mnuSortClonesZA.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/SORTZA.png" ) ) );
        mnuSortClonesZA.setText( "Sort Clones by Name (Z-A)" );
        mnuSortClonesZA.setToolTipText( "Sort clone folders alphabetically from Z-A." );
        mnuSortClonesZA.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuSortClonesZAActionPerformed( evt );
            }
        } );
        mnuTools.add( mnuSortClonesZA );

        mnuSortClonesIconUp.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/SORTFUP.png" ) ) );
        mnuSortClonesIconUp.setText( "Sort Clones by Folder Icon" );
        mnuSortClonesIconUp.setToolTipText( "Sort clone folders alphabetically by icon name." );
        mnuSortClonesIconUp.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuSortClonesIconUpActionPerformed( evt );
            }
        } );
        mnuTools.add( mnuSortClonesIconUp );

        mnuSortClonesIconDn.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/SORTFDN.png" ) ) );
        mnuSortClonesIconDn.setText( "Sort Clones by Folder Icon, Reverse" );
        mnuSortClonesIconDn.setToolTipText( "Sort clone folders in reverse alphabetical order by icon name." );
        mnuSortClonesIconDn.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuSortClonesIconDnActionPerformed( evt );
            }
        } );
        mnuTools.add( mnuSortClonesIconDn );

        jSeparator13.setToolTipText( "Sort Sequences" );
        mnuTools.add( jSeparator13 );

        mnuSortSeqAZ.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/SORTAZ.png" ) ) );
        mnuSortSeqAZ.setText( "Sort Sequences by Name (A-Z)" );
        mnuSortSeqAZ.setToolTipText( "Sort clone sequences alphabetically from A-Z." );
        mnuSortSeqAZ.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuSortSeqAZActionPerformed( evt );
            }
        } );
        mnuTools.add( mnuSortSeqAZ );

        mnuSortSeqZA.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/SORTZA.png" ) ) );
        mnuSortSeqZA.setText( "Sort Sequences by Name (Z-A)" );
        mnuSortSeqZA.setToolTipText( "Sort clone sequences alphabetically from Z-A." );
        mnuSortSeqZA.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuSortSeqZAActionPerformed( evt );
            }
        } );
        mnuTools.add( mnuSortSeqZA );

        mnuSortSeqIconUp.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/SORTFUP.png" ) ) );
        mnuSortSeqIconUp.setText( "Sort Sequences by Icon" );
        mnuSortSeqIconUp.setToolTipText( "Sort clone sequences alphabetically by icon name." );
        mnuSortSeqIconUp.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuSortSeqIconUpActionPerformed( evt );
            }
        } );
        mnuTools.add( mnuSortSeqIconUp );

        mnuSortSeqIconDn.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/SORTFDN.png" ) ) );
        mnuSortSeqIconDn.setText( "Sort Sequences by Icon, Reverse" );
        mnuSortSeqIconDn.setToolTipText( "Sort clone sequences in reverse alphabetical order by icon name." );
        mnuTools.add( mnuSortSeqIconDn );

        mnuSortLarge.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/SORTLRG.png" ) ) );
        mnuSortLarge.setText( "Sort Sequences Longest to Shortest" );
        mnuSortLarge.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuSortLargeActionPerformed( evt );
            }
        } );
        mnuTools.add( mnuSortLarge );

        mnuSortSmall.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/SORTSML.png" ) ) );
        mnuSortSmall.setText( "Sort Sequences Shortest to Longest" );
        mnuSortSmall.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuSortSmallActionPerformed( evt );
            }
        } );
        mnuTools.add( mnuSortSmall );
        jSeparator14.setToolTipText( "Exporting Data" );
        mnuTools.add( jSeparator14 );

        mnuExportAlignments.setText( "Export Clone Alignments" );
        mnuExportAlignments.setToolTipText( "Export clone alignments to a Rich Text Format file." );
        // Both export items start disabled.
        mnuExportAlignments.setEnabled( false );
        mnuTools.add( mnuExportAlignments );

        mnuOutputFASTA.setText( "Output Sequences as FASTA" );
        mnuOutputFASTA.setToolTipText( "Output all sequences in the project in a single FastA file." );
        mnuOutputFASTA.setEnabled( false );
        mnuTools.add( mnuOutputFASTA );
        mnuTools.add( jSeparator25 );

        mnuPlugins.setText( "PlugIns" );
        // Each state change of the PlugIns menu rebuilds it in mnuPluginsStateChanged, so plugins
        // loaded while the program runs appear the next time it opens.
        mnuPlugins.addChangeListener( new javax.swing.event.ChangeListener() {

            @Override
            public void stateChanged( javax.swing.event.ChangeEvent evt ) {
                mnuPluginsStateChanged( evt );
            }
        } );

        sepLoadTools.setToolTipText( "Load Tools" );
        mnuPlugins.add( sepLoadTools );

        mnuLoadPlugins.setText( "Load from .jar file" );
        mnuLoadPlugins.setToolTipText( "Load tools from a .Jar in a different location." );
        mnuLoadPlugins.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuLoadPluginsActionPerformed( evt );
            }
        } );
        mnuPlugins.add( mnuLoadPlugins );

        sepPlugins.setToolTipText( "Plugin Tools" );
        mnuPlugins.add( sepPlugins );

        sepPlugins1.setToolTipText( "Plugin Tools" );
        mnuPlugins.add( sepPlugins1 );

        mnuTools.add( mnuPlugins );
        jSeparator20.setToolTipText( "Sort Clones and Folders" );
        mnuTools.add( jSeparator20 );

        mainMenuBar.add( mnuTools );

        mnuAlignment.setText( "Alignment" );
        mnuAlignment.addMenuListener( new javax.swing.event.MenuListener() {

            @Override
            public void menuCanceled( javax.swing.event.MenuEvent evt ) {
            }

            @Override
            public void menuDeselected( javax.swing.event.MenuEvent evt ) {
            }

            @Override
            public void menuSelected( javax.swing.event.MenuEvent evt ) {
                mnuAlignmentMenuSelected( evt );
            }
        } );
        jSeparator16.setToolTipText( "Align Sequences" );
        mnuAlignment.add( jSeparator16 );

        mnuAlign.setAccelerator( javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_L, java.awt.event.InputEvent.CTRL_DOWN_MASK ) );
        mnuAlign.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/ALIGN.png" ) ) );
        mnuAlign.setText( "Align All Clones to Reference" );
        mnuAlign.setToolTipText( "Align all clones in the project to the current reference." );
        mnuAlign.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuAlignActionPerformed( evt );
            }
        } );
        mnuAlignment.add( mnuAlign );

        mnuIntAlign.setAccelerator( javax.swing.KeyStroke.getKeyStroke( java.awt.event.KeyEvent.VK_I, java.awt.event.InputEvent.CTRL_DOWN_MASK ) );
        mnuIntAlign.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/ALIGN2.png" ) ) );
        mnuIntAlign.setText( "Align Interactively" );
        mnuIntAlign.setToolTipText( "Interactively align all clones in the project to the current reference." );
        mnuIntAlign.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuIntAlignActionPerformed( evt );
            }
        } );
        mnuAlignment.add( mnuIntAlign );
        jSeparator26.setToolTipText( "Align Sequences" );
        mnuAlignment.add( jSeparator26 );

        mainMenuBar.add( mnuAlignment );

        mnuWindows.setText( "Windows" );
        jSeparator27.setToolTipText( "Show/Hide Windows" );
        mnuWindows.add( jSeparator27 );

        mnuToggleStatus.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/STATUS.png" ) ) );
        mnuToggleStatus.setText( "Toggle Status Window" );
        mnuToggleStatus.setToolTipText( "Show/hide the Status window." );
        mnuToggleStatus.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuToggleStatusActionPerformed( evt );
            }
        } );
        mnuWindows.add( mnuToggleStatus );
        jSeparator17.setToolTipText( "Show/Hide Windows" );
        mnuWindows.add( jSeparator17 );

        mainMenuBar.add( mnuWindows );

        mnuDebugging.setText( "Debug" );

        mnuHeaderEdit.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/STATUS.png" ) ) );
        mnuHeaderEdit.setText( "Edit header" );
        mnuHeaderEdit.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuHeaderEditActionPerformed( evt );
            }
        } );
        mnuDebugging.add( mnuHeaderEdit );

        mainMenuBar.add( mnuDebugging );

        mnuThemes.setText( "Themes" );
        mainMenuBar.add( mnuThemes );

        mnuAbout.setText( "About" );

        mnuAboutMuSIC.setIcon( new javax.swing.ImageIcon( getClass().getResource( "/images24/MUSIC.png" ) ) );
        mnuAboutMuSIC.setText( "About MuSIC" );
        mnuAboutMuSIC.setToolTipText( "Display information about the program." );
        mnuAboutMuSIC.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent evt ) {
                mnuAboutMuSICActionPerformed( evt );
            }
        } );
        mnuAbout.add( mnuAboutMuSIC );

        mainMenuBar.add( mnuAbout );

        setJMenuBar( mainMenuBar );

        // The toolbar spans the full width; the split pane and the status label sit below it with
        // 4-pixel margins on both sides. Vertically the toolbar keeps its preferred height, the
        // split pane takes all remaining space from a 473-pixel default, and the status label sits
        // at the bottom with no gap.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout( getContentPane() );
        getContentPane().setLayout( layout );
        layout.setHorizontalGroup(
                layout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING )
                .addComponent( mainToolBar, javax.swing.GroupLayout.DEFAULT_SIZE, 752, Short.MAX_VALUE )
                .addGroup( layout.createSequentialGroup()
                .addGap( 4, 4, 4 )
                .addGroup( layout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING )
                .addComponent( splitPanel )
                .addComponent( statusLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 744, Short.MAX_VALUE ) )
                .addGap( 4, 4, 4 ) )
        );
        layout.setVerticalGroup(
                layout.createParallelGroup( javax.swing.GroupLayout.Alignment.LEADING )
                .addGroup( layout.createSequentialGroup()
                .addComponent( mainToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE )
                .addPreferredGap( javax.swing.LayoutStyle.ComponentPlacement.RELATED )
                .addComponent( splitPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 473, Short.MAX_VALUE )
                .addGap( 0, 0, 0 )
                .addComponent( statusLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE )
                .addGap( 0, 0, 0 ) )
        );

        // pack sizes the frame to the layout's preferred sizes before initMain centres it.
        pack();
    }

    private void cmdSaveActionPerformed( java.awt.event.ActionEvent evt ) {
        SaveProject();
    }

    private void cmdOpenActionPerformed( java.awt.event.ActionEvent evt ) {
        // Asking about unsaved changes first means a cancelled prompt never shows the file
        // chooser.
        if( OkToClose() ) {
            openFile();
        }
    }

    /**
     * A project that has never been saved has no file yet, so Save falls through to Save As. So
     * does one opened from a ".mu2" file, which is only read: the save makes a ".mus".
     */
    private boolean SaveProject() {
        if( Globals.projectFile == null || Globals.projectFile.getName().endsWith( ".mu2" ) ) {
            // SaveProjectAs already logs the outcome of the write itself through
            // SaveProject(File); these lines add a summary line after it.
            if( SaveProjectAs() ) {
                frmStatus.addLog( "File saved successfully" );
                return true;
            } else {
                frmStatus.addLog( "File save failed", Color.RED );
                return false;
            }
        } else {
            return SaveProject( Globals.projectFile );
        }
    }

    /**
     * Shows the save dialog starting from the current project file, forces a .mus extension and
     * asks before overwriting. A cancelled dialog, no selection, or any answer but Yes to the
     * overwrite prompt returns false without writing. Example: typing 'run2' saves to 'run2.mus',
     * while 'run2.MUS' is kept as typed because the extension check is case-insensitive.
     */
    private boolean SaveProjectAs() {
        if( !MuSICFileDialogs.showSave( this, Globals.projectFile ) ) {
            return false;
        }
        File file = MuSICFileDialogs.projectSaveDlg.getSelectedFile();
        if( file == null ) {
            return false;
        }
        String absolutePath = file.getAbsoluteFile().toString();
        // Upper-casing the path makes '.mus', '.MUS' and '.Mus' all count as already having the
        // extension.
        if( !absolutePath.toUpperCase().endsWith( ".MUS" ) ) {
            absolutePath += ".mus";
            file = new File( absolutePath );
        }
        // The overwrite check runs on the final name, after the extension is added, so 'run2'
        // warns when 'run2.mus' exists.
        if( file.exists() ) {
            int retVal = ( Integer ) JMOptionPane.showInputDialog( this, new GradientPrompt( "File exists.  Overwrite?", Globals.promptIcon, JOptionPane.INFORMATION_MESSAGE ), "Overwrite existing file?" );
            switch( retVal ) {
                case JOptionPane.YES_OPTION:
                    break;
                default:
                    return false;
            }
        }
        return SaveProject( file );
    }

    /**
     * Writes the project to the given file through the progress dialog, logging the attempt and
     * the outcome. The anonymous runner cannot return a value, so its result comes back through
     * the static success field, which is reset to false first so a runner that never assigns it
     * reports failure.
     */
    private boolean SaveProject( final File file ) {
        success = false;
        frmStatus.addLog( "Saving file " + file.getName() );
        Globals.formStatusBar.setShowPercent( true );
        // Save and load jobs colour the progress thumb with saveLoadColor.
        Globals.progBarThumbRenderer.setEndColors( Globals.saveLoadColor );
        Globals.formStatusBar.setTitle( "Saving project" );
        Globals.formStatusBar.run( new ThreadRunner() {

            @Override
            public void run() {
                success = SaveProjectThread( file );
            }
        } );
        if( success ) {
            frmStatus.addLog( "   File saved successfully", true, false );
        } else {
            frmStatus.addLog( "   An error occurred during file save", true, false, Color.RED );
        }
        return success;
    }

    /**
     * Does the actual write: the whole project tree serialises itself through
     * TreeNodes.nodeProject.write into a buffered writer. Only after the writer closes cleanly
     * does it rename the root to the file name, make the file the current project, clear the
     * changed flag and add the path to the history, so a failed write leaves the project marked
     * unsaved and pointing at its old file.
     */
    private boolean SaveProjectThread( File file ) {

        FileWriter fw = null;
        BufferedWriter writer = null;
        // The progress maximum is one more than the clone folder's descendants plus the embedded
        // files: for example 7 descendants and 2 embedded files give 10.
        Globals.formStatusBar.setMaximum( 1 + TreeNodes.nodeCloneFolder.getDecendentCount() + TreeNodes.nodeEFiles.getChildCount() );
        boolean written = false;
        try {
            fw = new FileWriter( file );
            writer = new BufferedWriter( fw );
            TreeNodes.nodeProject.write( writer );
            // Closing flushes the buffer, so a disk error during the final flush is caught here,
            // before the project is recorded as saved.
            writer.close();

            TreeNodes.nodeProject.setText( file.getName() );
            tree.notifyNodeChanged( TreeNodes.nodeProject );
            Globals.projectFile = file;
            TreeNodes.nodeProject.setChanged( false );
            // History key "MuSIC_FilePath" holds up to 50 recent project paths, the same key and
            // limit the open and recent-file code read back.
            Globals.history.insert( "MuSIC_FilePath", file.getAbsolutePath(), 1, 50 );
            written = true;

        } catch( IOException ex ) {
            System.err.println( "Save error: " + ex.getLocalizedMessage() );
            return false;
        } finally {
            // The second close covers the path where write threw; closing an already closed
            // BufferedWriter does nothing.
            try {
                if( writer != null ) {
                    writer.close();
                }
            } catch( IOException ex ) {
                System.err.println( "Writter close error: " + ex.getLocalizedMessage() );
                return false;
            }
        }
        return written;
    }

    /**
     * Shows the open dialog starting from the current project file, logs the chosen name and loads
     * it; a cancelled dialog does nothing.
     */
    private void openFile() {
        if( MuSICFileDialogs.showOpen( this, Globals.projectFile ) ) {
            frmStatus.addLog( "Loading file " + MuSICFileDialogs.projectOpenDlg.getSelectedFile().getName() );
            openFile( MuSICFileDialogs.projectOpenDlg.getSelectedFile() );
        }
    }
    /**
     * Result slot for jobs run through Globals.formStatusBar.run: each caller sets it to false,
     * the runner overwrites it, and the caller reads it afterwards. It is static and shared by
     * saving, loading and aligning, so overlapping jobs would see one another's value.
     */
    public static boolean success = false;

    /**
     * Loads a project file through the progress dialog, choosing the reader by extension: '.mus'
     * goes to OpenTextProject and '.mu2' to OpenBinaryProject. The check is case-sensitive and any
     * other name does nothing. Callers are expected to have run OkToClose already; on success the
     * file becomes the current project, is added to the history, and the tree is refreshed with
     * the clone folder open and the project marked unchanged.
     */
    public void openFile( final File file ) {
        // When called from the Project menu's recent list that popup is still showing, so it is
        // hidden before the progress dialog appears.
        if( mnuProject.getPopupMenu().isShowing() ) {
            mnuProject.getPopupMenu().setVisible( false );
        }
        success = false;
        Globals.formStatusBar.setShowPercent( true );
        Globals.progBarThumbRenderer.setEndColors( Globals.saveLoadColor );
        if( file.getName().endsWith( ".mus" ) ) {
            Globals.formStatusBar.run( new ThreadRunner() {

                @Override
                public void run() {
                    success = OpenTextProject( file );
                }
            } );
            // On failure the current project file and history stay as they were; whatever the
            // reader already cleared or loaded is left in place.
            if( success ) {
                Globals.projectFile = file;
                Globals.history.insert( "MuSIC_FilePath", file.getAbsolutePath(), 1, 50 );
                tree.notifyNodeChanged( TreeNodes.nodeProject );
                tree.notifyNodeChanged( TreeNodes.nodeCloneFolder );
                tree.notifyNodeChanged( TreeNodes.nodeVector5 );
                tree.notifyNodeChanged( TreeNodes.nodeVector3 );
                tree.expandNode( TreeNodes.nodeCloneFolder );
                TreeNodes.nodeProject.setChanged( false );
                frmStatus.addLog( "File loaded successfully" );
            }
        }
        // A .mu2 project becomes the current file too, which makes the next Save fall through to
        // Save As and write a .mus instead.
        if( file.getName().endsWith( ".mu2" ) ) {
            Globals.formStatusBar.run( new ThreadRunner() {

                @Override
                public void run() {
                    success = OpenBinaryProject( file );
                }
            } );
            if( success ) {
                Globals.projectFile = file;
                Globals.history.insert( "MuSIC_FilePath", file.getAbsolutePath(), 1, 50 );
                tree.notifyNodeChanged( TreeNodes.nodeProject );
                tree.notifyNodeChanged( TreeNodes.nodeCloneFolder );
                tree.notifyNodeChanged( TreeNodes.nodeVector5 );
                tree.notifyNodeChanged( TreeNodes.nodeVector3 );
                tree.expandNode( TreeNodes.nodeCloneFolder );
                TreeNodes.nodeProject.setChanged( false );
                frmStatus.addLog( "File loaded successfully" );
            }

        }

    }

    /**
     * Resets the window to an empty project: topology back to the saved preference, text pane and
     * sequence viewer emptied, text pane shown, key map and all clone, embedded-file and region
     * folders emptied, no current file and no undo history. The root header is then reset, the
     * tree expanded and the project root selected.
     */
    private void clearAll() {
        Globals.options.circular = Globals.history.getUserPref().getBoolean( "circular", false );
        try {
            if( Globals.txtSeqDoc != null ) {
                // The document may not exist yet, hence the null check; removing its full length
                // can't fail here, so the BadLocationException is ignored.
                Globals.txtSeqDoc.remove( 0, Globals.txtSeqDoc.getLength() );
            }
        } catch( BadLocationException e ) {
        }
        seqViewer.clear();
        seqViewer.setIcon( null );
        cmdCircular.setSelected( !Globals.options.circular );
        // The key map is cleared before the folders so keys from the old project can't match
        // parent keys while the next file is loaded.
        TreeNodes.nodeKeys.clear();
        setViewer( 0 );
        TreeNodes.nodeCloneFolder.removeAllChildren();
        TreeNodes.nodeEFiles.removeAllChildren();
        TreeNodes.nodeROIFolder.removeAllChildren();
        Globals.projectFile = null;
        Globals.undoManager.clear();
        TreeNodes.resetTreeHeader();
        tree.expandAll();
        tree.setSelectedNode( TreeNodes.nodeProject );
    }

    /**
     * Reads a tagged binary project: FileMaker_2 loads the file, checking it against
     * TAG_SIGNATURE, and each entry's tagName picks how its strings, longs, integers and bytes
     * become tree nodes or header fields. The current project is cleared only after the file has
     * loaded, so an unreadable file keeps it, although editor windows are closed first either way.
     * Child entries find their parents through TreeNodes.nodeKeys, so a parent's entry has to come
     * earlier in the file than its children.
     */
    private boolean OpenBinaryProject( java.io.File file ) {
        if( !CloseWindows() ) {
            return false;
        }
        ArrayList<NodeAlignment> aNodes = new ArrayList<NodeAlignment>();
        String SelItem = new String();

        FileMaker_2 fm = new FileMaker_2();
        fm.setFileID( FileMakerEnums.TAG_SIGNATURE );
        // An unreadable file is also removed from the recent history, so it stops being offered.
        if( !fm.LoadFile( file ) ) {
            frmStatus.addLog( "File load failed, file " + file.getAbsolutePath() + " couldn't be opened. " + fm.getError(), true, true, Color.ORANGE );
            Globals.history.deleteByValue( "MuSIC_FilePath", file.getAbsolutePath(), 50 );
            return false;
        }
        clearAll();

        for( int entryIndex = 0; entryIndex < fm.EntryCount(); entryIndex++ ) {
            FileMakerItem currentItem = fm.getEntry( entryIndex );
            switch( currentItem.tagName ) {
                case FileMakerEnums.TAG_REF:
                    // The reference entry is Huffman-coded text split on NUL characters into name,
                    // reference sequence, then the optional 3' and 5' vector sequences; with fewer
                    // than two parts nothing is set.
                    String decodedString = new String( mHuffman.decode( currentItem.strings.get( 0 ) ) );
                    String[] tmpStrings = decodedString.split( "\0" );
                    if( tmpStrings.length > 1 ) {
                        TreeNodes.nodeRefSeq.setText( tmpStrings[0] );
                        TreeNodes.nodeRefSeq.seq = tmpStrings[1];
                        if( tmpStrings.length > 2 ) {
                            TreeNodes.nodeVector3.seq = tmpStrings[2];
                        }
                        if( tmpStrings.length > 3 ) {
                            TreeNodes.nodeVector5.seq = tmpStrings[3];
                        }
                    }
                    // Three folder expansion flags follow, where a byte of 1 means expanded; they
                    // are read only when more than two bytes are present.
                    if( currentItem.bytes.length > 2 ) {
                        TreeNodes.nodeRefFolder.expanded = ( currentItem.bytes[0] == 1 );
                        TreeNodes.nodeROIFolder.expanded = ( currentItem.bytes[1] == 1 );
                        TreeNodes.nodeCloneFolder.expanded = ( currentItem.bytes[2] == 1 );
                    }
                    break;
                case FileMakerEnums.TAG_ROI:
                    ROI roi = new ROI();
                    NodeROI newROI = new NodeROI( roi );
                    roi.setName( new String( currentItem.strings.get( 0 ) ) );
                    newROI.setTreeKey( new String( currentItem.strings.get( 1 ) ) );
                    // Start, stop and colour are optional, read only when enough longs are
                    // present; a missing one keeps the ROI's default.
                    if( currentItem.longs.length > 0 ) {
                        roi.setStart( currentItem.longs[0] );
                    }
                    if( currentItem.longs.length > 1 ) {
                        roi.setStop( currentItem.longs[1] );
                    }
                    if( currentItem.longs.length > 2 ) {
                        // Stored with red and blue swapped
                        Color colorRev = new Color( currentItem.longs[2] );
                        roi.setColor( new Color( colorRev.getBlue(), colorRev.getGreen(), colorRev.getRed() ) );
                    }
                    TreeNodes.nodeROIFolder.add( newROI );
                    break;
                case FileMakerEnums.TAG_CLONEFOLDER:
                    TreeNodes.nodeCloneFolder.setText( new String( currentItem.strings.get( 0 ) ) );
                    break;
                case FileMakerEnums.TAG_CLONE:
                    // A clone folder's icon is looked up by upper-cased name; an unknown name or
                    // an entry without a loaded image falls back to the plain FOLDER icon.
                    NodeCloneFolder newFolder = new NodeCloneFolder();
                    newFolder.setText( new String( currentItem.strings.get( 0 ) ) );
                    newFolder.setTreeKey( new String( currentItem.strings.get( 1 ) ) );
                    LoadedIcon icon = IconTable.folderIcons.get( new String( currentItem.strings.get( 2 ) ).toUpperCase() );
                    if( ( icon != null ) && ( icon.icon != null ) ) {
                        newFolder.setIcon( icon );
                    } else {
                        newFolder.setIcon( IconTable.getFolderIcon( "FOLDER" ) );
                    }
                    // longs[0] is the text colour, bytes[0] the bold flag and bytes[1] the
                    // expansion flag, each flag true only for the value 1.
                    newFolder.textForeColor = new Color( currentItem.longs[0] );
                    newFolder.textBold = currentItem.bytes[0] == 1;
                    newFolder.expanded = currentItem.bytes[1] == 1;
                    TreeNodes.nodeCloneFolder.add( newFolder );
                    break;
                case FileMakerEnums.TAG_SEQ:
                    // A sequence entry carries name, key, parent key and icon name, then one
                    // Huffman-coded bit string holding all of its data, and optionally a linked
                    // node key at strings[5].
                    NodeSeq newSeq = new NodeSeq();
                    newSeq.setText( new String( currentItem.strings.get( 0 ) ) );
                    newSeq.setTreeKey( new String( currentItem.strings.get( 1 ) ) );
                    newSeq.parentKey = new String( currentItem.strings.get( 2 ) );
                    newSeq.setIcon( IconTable.getIcon( new String( currentItem.strings.get( 3 ) ), "DNA" ) );
                    if( currentItem.strings.size() > 5 ) {
                        String linkedKey = new String( currentItem.strings.get( 5 ) );
                        MuSICGraphicTreeNode.linkNodes( newSeq, linkedKey );
                    }
                    newSeq.textBold = currentItem.integers[0] == 1;
                    newSeq.TStart = currentItem.longs[0];
                    newSeq.textForeColor = new Color( currentItem.longs[1] );
                    // The bit string is read sequentially: longs[2] through longs[9] give the byte
                    // lengths of the sequence, the A, T, C and G traces, the confidence string,
                    // the base positions and the other sequence, in that order. For example
                    // longs[2] = 500 takes the first 500 bytes as the sequence and the A trace
                    // starts at byte 500.
                    BitString_2 tmpBS = new BitString_2( mHuffman.decode( currentItem.strings.get( 4 ) ) );
                    newSeq.seq = new String( tmpBS.getNBytes( currentItem.longs[2] ) );

                    newSeq.chromat = new Chromatogram();
                    newSeq.chromat.aTrace = BitString_2.BytesToShorts( tmpBS.getNBytes( currentItem.longs[3] ) );
                    newSeq.chromat.tTrace = BitString_2.BytesToShorts( tmpBS.getNBytes( currentItem.longs[4] ) );
                    newSeq.chromat.cTrace = BitString_2.BytesToShorts( tmpBS.getNBytes( currentItem.longs[5] ) );
                    newSeq.chromat.gTrace = BitString_2.BytesToShorts( tmpBS.getNBytes( currentItem.longs[6] ) );

                    newSeq.chromat.conf = new String( tmpBS.getNBytes( currentItem.longs[7] ) );
                    newSeq.chromat.basePos = BitString_2.BytesToShorts( tmpBS.getNBytes( currentItem.longs[8] ) );
                    newSeq.oSeq = new String( tmpBS.getNBytes( currentItem.longs[9] ) );
                    // A sequence whose parent key isn't in the key map yet is skipped rather than
                    // attached.
                    if( TreeNodes.nodeKeys.containsKey( newSeq.parentKey ) ) {
                        NodeFolder ParentFolder = ( NodeFolder ) TreeNodes.nodeKeys.get( newSeq.parentKey );
                        ParentFolder.add( newSeq );
                    }
                    break;
                case FileMakerEnums.TAG_ALIGNMENT:
                    // Alignment settings are stored as integers: begin gap, gap, match, mismatch,
                    // index size, trim quality score, trim-N flag (1 means true) and trim length.
                    NodeAlignment newAlign = new NodeAlignment();
                    newAlign.setText( new String( currentItem.strings.get( 0 ) ) );
                    newAlign.setTreeKey( new String( currentItem.strings.get( 1 ) ) );
                    newAlign.parentKey = new String( currentItem.strings.get( 2 ) );
                    newAlign.aRef = new String( currentItem.strings.get( 3 ) );
                    newAlign.setIcon( IconTable.getIcon( new String( currentItem.strings.get( 4 ) ) ) );
                    newAlign.textBold = currentItem.integers[0] == 1;
                    newAlign.options.beginGap = currentItem.integers[1];
                    newAlign.options.gap = currentItem.integers[2];
                    newAlign.options.match = currentItem.integers[3];
                    newAlign.options.mismatch = currentItem.integers[4];
                    newAlign.options.indexSize = currentItem.integers[5];
                    newAlign.options.trimQScore = currentItem.integers[6];
                    newAlign.options.trimN = currentItem.integers[7] == 1;
                    newAlign.options.trimLen = currentItem.integers[8];
                    // The text colour is read only when exactly one long is present.
                    if( currentItem.longs.length == 1 ) {
                        newAlign.textForeColor = new Color( currentItem.longs[0] );
                    }
                    // Every alignment is also kept in aNodes in file order, because
                    // aligned-sequence entries point back to it by position rather than by key.
                    aNodes.add( newAlign );
                    if( TreeNodes.nodeKeys.containsKey( newAlign.parentKey ) ) {
                        NodeFolder ParentFolder = ( NodeFolder ) TreeNodes.nodeKeys.get( newAlign.parentKey );
                        ParentFolder.add( newAlign );
                    }
                    break;
                case FileMakerEnums.TAG_ALIGNSEQ:
                    // tagNum is the zero-based position of the owning alignment in file order: 0
                    // means the first alignment read; positions past the end are ignored.
                    int AsIndex = currentItem.tagNum;
                    if( AsIndex < aNodes.size() ) {
                        NodeAlignment tmpAlignNode = aNodes.get( AsIndex );
                        AlignedSequence newaSeq = new AlignedSequence();
                        newaSeq.Name = new String( currentItem.strings.get( 0 ) );
                        newaSeq.Key = new String( currentItem.strings.get( 1 ) );
                        newaSeq.aSeq = new String( currentItem.strings.get( 2 ) );
                        newaSeq.AStart = currentItem.longs[0];
                        newaSeq.refOffset = currentItem.longs[1];
                        newaSeq.ASense = currentItem.longs[2] == 1;
                        tmpAlignNode.addItem( newaSeq );
                    }
                    break;
                case FileMakerEnums.TAG_ALIGNROI:
                    // Aligned regions find their alignment by parent key; a key not yet in the map
                    // drops the region.
                    AlignedROI newaROI = new AlignedROI();
                    newaROI.Name = new String( currentItem.strings.get( 0 ) );
                    newaROI.Key = new String( currentItem.strings.get( 1 ) );
                    newaROI.parentKey = new String( currentItem.strings.get( 2 ) );
                    newaROI.start = currentItem.longs[0];
                    newaROI.stop = currentItem.longs[1];
                    newaROI.color = new Color( currentItem.longs[2] );
                    if( TreeNodes.nodeKeys.containsKey( newaROI.parentKey ) ) {
                        NodeAlignment ParentAlignNode = ( NodeAlignment ) TreeNodes.nodeKeys.get( newaROI.parentKey );
                        ParentAlignNode.addItem( newaROI );
                    }
                    break;
                case FileMakerEnums.TAG_PLATE:
                    // Plates keep their CSV data, colours, bold flag and size in longs; the parent
                    // key passes through Globals.parentID first.
                    NodePlate newPlate = new NodePlate();
                    newPlate.setText( new String( currentItem.strings.get( 0 ) ) );
                    newPlate.setTreeKey( new String( currentItem.strings.get( 1 ) ) );
                    newPlate.parentKey = Globals.parentID( new String( currentItem.strings.get( 2 ) ), true );
                    newPlate.setIcon( IconTable.getIcon( new String( currentItem.strings.get( 3 ) ), "PLATE" ) );
                    newPlate.plate.groupsCSV = new String( currentItem.strings.get( 4 ) );
                    newPlate.plate.plateCSV = new String( currentItem.strings.get( 5 ) );
                    newPlate.textForeColor = new Color( currentItem.longs[0] );
                    newPlate.setTextBackColor( new Color( currentItem.longs[1] ) );
                    newPlate.textBold = currentItem.longs[2] == 1;
                    newPlate.plate.columns = currentItem.longs[3];
                    newPlate.plate.rows = currentItem.longs[4];
                    if( TreeNodes.nodeKeys.containsKey( newPlate.parentKey ) ) {
                        GraphicTreeNode ParentFolder = TreeNodes.nodeKeys.get( newPlate.parentKey );
                        ParentFolder.add( newPlate );
                    }
                    break;
                case FileMakerEnums.TAG_NOTE:
                    NodeNote newNote = new NodeNote();
                    newNote.setText( new String( currentItem.strings.get( 0 ) ) );
                    newNote.setTreeKey( new String( currentItem.strings.get( 1 ) ) );
                    newNote.parentKey = Globals.parentID( new String( currentItem.strings.get( 2 ) ), true );
                    newNote.setIcon( IconTable.getIcon( new String( currentItem.strings.get( 3 ) ), "NOTES" ) );
                    if( currentItem.strings.size() > 4 ) {
                        // userDef marks whether the note text is Huffman-coded or stored as plain
                        // bytes.
                        if( currentItem.userDef == FileMakerEnums.TAG_USER_COMPRESSED ) {
                            newNote.setNoteText( new String( mHuffman.decode( currentItem.strings.get( 4 ) ) ) );
                        } else {
                            newNote.setNoteText( new String( currentItem.strings.get( 4 ) ) );
                        }
                    }

                    if( currentItem.longs.length > 0 ) {
                        newNote.textForeColor = new Color( currentItem.longs[0] );
                        if( currentItem.longs.length > 1 ) {
                            // A background colour of 0 is treated as none and left unset.
                            if( currentItem.longs[1] != 0 ) {
                                newNote.setTextBackColor( new Color( currentItem.longs[1] ) );
                            }
                            if( currentItem.longs.length > 2 ) {
                                newNote.textBold = currentItem.longs[2] == 1;
                            }
                        }
                    }

                    if( TreeNodes.nodeKeys.containsKey( newNote.parentKey ) ) {
                        GraphicTreeNode ParentFolder = TreeNodes.nodeKeys.get( newNote.parentKey );
                        ParentFolder.add( newNote );
                    }
                    break;
                case FileMakerEnums.TAG_SELECTEDITEM:
                    SelItem = new String( currentItem.strings.get( 0 ) );
                    break;
                case FileMakerEnums.TAG_FILE:
                    // Embedded files always go under the embedded-files folder, whatever parent
                    // the entry stores; strings[3] is the description and strings[4] the file
                    // data.
                    NodeEmbeddedFile newFile = new NodeEmbeddedFile();
                    newFile.setText( new String( currentItem.strings.get( 0 ) ) );
                    newFile.fileName = newFile.getText();
                    newFile.setTreeKey( new String( currentItem.strings.get( 1 ) ) );
                    newFile.parentKey = TreeNodes.nodeEFiles.getTreeKey();
                    newFile.description = new String( currentItem.strings.get( 3 ) );
                    newFile.fileData = new String( currentItem.strings.get( 4 ) );
                    if( currentItem.strings.size() > 5 ) {
                        String linkedKey = new String( currentItem.strings.get( 5 ) );
                        // An empty linked key means no link.
                        if( linkedKey.length() > 0 ) {
                            MuSICGraphicTreeNode.linkNodes( newFile, linkedKey );
                        }
                    }

                    TreeNodes.nodeEFiles.add( newFile );

                    break; // TAG_FILE
                case FileMakerEnums.TAG_HEADER:
                    // The packed header is NUL-separated: created by, created date, created time,
                    // saved by, saved date, saved time, locked flag and compression flag. Fields
                    // are read in order, so a header with only three parts sets just the three
                    // created fields.
                    String decodedhString = new String( mHuffman.decode( currentItem.strings.get( 0 ) ) );
                    String[] tmpHStrings = decodedhString.split( "\0" );
                    if( tmpHStrings.length > 0 ) {
                        TreeNodes.nodeProject.header.createdBy = tmpHStrings[0];
                        if( tmpHStrings.length > 1 ) {
                            TreeNodes.nodeProject.header.createdDate = tmpHStrings[1];
                            if( tmpHStrings.length > 2 ) {
                                TreeNodes.nodeProject.header.createdTime = tmpHStrings[2];
                                if( tmpHStrings.length > 3 ) {
                                    TreeNodes.nodeProject.header.savedBy = tmpHStrings[3];
                                    if( tmpHStrings.length > 4 ) {
                                        TreeNodes.nodeProject.header.savedDate = tmpHStrings[4];
                                        if( tmpHStrings.length > 5 ) {
                                            TreeNodes.nodeProject.header.savedTime = tmpHStrings[5];
                                            if( tmpHStrings.length > 6 ) {
                                                TreeNodes.nodeProject.header.locked = Integer.parseInt( tmpHStrings[6] );
                                                if( tmpHStrings.length > 7 ) {
                                                    TreeNodes.nodeProject.header.compress = Integer.parseInt( tmpHStrings[7] );
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Header fields can also arrive as single-field entries, each overwriting the
                // matching header value.
                case FileMakerEnums.TAG_HEADER_SAVED_BY:
                    TreeNodes.nodeProject.header.savedBy = new String( currentItem.strings.get( 0 ) );
                    break;
                case FileMakerEnums.TAG_HEADER_SAVED_DATE:
                    TreeNodes.nodeProject.header.savedDate = new String( currentItem.strings.get( 0 ) );
                    break;
                case FileMakerEnums.TAG_HEADER_SAVED_TIME:
                    TreeNodes.nodeProject.header.savedTime = new String( currentItem.strings.get( 0 ) );
                    break;
                case FileMakerEnums.TAG_HEADER_CREATED_BY:
                    TreeNodes.nodeProject.header.createdBy = new String( currentItem.strings.get( 0 ) );
                    break;
                case FileMakerEnums.TAG_HEADER_CREATED_DATE:
                    TreeNodes.nodeProject.header.createdDate = new String( currentItem.strings.get( 0 ) );
                    break;
                case FileMakerEnums.TAG_HEADER_CREATED_TIME:
                    TreeNodes.nodeProject.header.createdTime = new String( currentItem.strings.get( 0 ) );
                    break;

                case FileMakerEnums.TAG_HEADER_LOCKED:
                    TreeNodes.nodeProject.header.locked = Integer.parseInt( new String( currentItem.strings.get( 0 ) ) );
                    break;

                case FileMakerEnums.TAG_HEADER_COMPRESS:
                    TreeNodes.nodeProject.header.compress = Integer.parseInt( new String( currentItem.strings.get( 0 ) ) );
                    break;

                default:
                    // Tags without a case, such as the trim and chromatogram tags declared in
                    // FileMakerEnums, are only reported on standard error and skipped.
                    System.err.println( "Found unhandled Info" );
            }
        }
        aNodes = null;

        if( !SelItem.isEmpty() ) {
        }
        // The tree is refreshed once after all entries are attached, not per entry.
        fm.close();
        tree.nodeChanged( TreeNodes.nodeProject );
        tree.expandNode( TreeNodes.nodeCloneFolder );
        return true;
    }

    /**
     * Reads a line-based .mus project. The first line must be a MUSIC_1, MUSIC_2 or MUSIC_3
     * signature in any letter case, or the file is rejected before the current project is touched.
     * Every later line is 'id=value', and the id picks a static decode method on a node class that
     * builds the node and attaches it. Numeric errors on one line are logged and the rest of the
     * file still loads.
     */
    public boolean OpenTextProject( java.io.File inFile ) {
        if( !CloseWindows() ) {
            return false;
        }

        TextFileReader mReader = new TextFileReader( inFile );
        // An unopenable file is logged and removed from the recent history.
        if( !mReader.isOpen() ) {
            frmStatus.addLog( "File load failed, file " + inFile.getAbsolutePath() + " couldn't be opened. " + mReader.getError(), true, true, Color.ORANGE );
            Globals.history.deleteByValue( "MuSIC_FilePath", inFile.getAbsolutePath(), 50 );
            return false;
        }
        if( mReader.EOF() ) {
            mReader.Close();
            frmStatus.addLog( "File empty.", true, true, Color.ORANGE );
            return false;
        }

        String inString = mReader.GetLine();
        int saveVer = 0;
        // MUSIC_1 sets save version 1; MUSIC_2 and MUSIC_3 both set save version 2.
        switch( inString.toUpperCase() ) {
            case "MUSIC_1":
                saveVer = 1;
                break;
            case "MUSIC_2":
                saveVer = 2;
                break;
            case "MUSIC_3":
                saveVer = 2;
                break;

            default:
                mReader.Close();
                return false;
        }
        String selItemKey = "";
        // Clearing happens only after the signature is accepted.
        clearAll();

        // Progress is measured in characters read against the file size.
        long TotalLen = mReader.getFileSize();
        long readLen = 0;
        Globals.formStatusBar.setValues( 0L, TotalLen, 0L, "Opening project" );
        // A fresh header with 'Unknown' fields and LastClone 1 covers files that have no header
        // line; a 'header' line replaces the whole object.
        TreeNodes.nodeProject.header = new ProjectHeader();
        TreeNodes.nodeProject.header.createdBy = "Unknown";
        TreeNodes.nodeProject.header.LastClone = 1;
        TreeNodes.nodeProject.header.createdDate = "Unknown";
        TreeNodes.nodeProject.header.createdTime = "Unknown";
        TreeNodes.nodeProject.header.savedBy = "Unknown";
        TreeNodes.nodeProject.header.savedDate = "Unknown";
        TreeNodes.nodeProject.header.savedTime = "Unknown";
        TreeNodes.nodeProject.header.SaveVer = saveVer;

        while( !mReader.EOF() ) {
            inString = mReader.GetLine();
            readLen += inString.length();
            Globals.formStatusBar.setValue( readLen );

            // The id is the trimmed, lower-cased text before the first '=', and the value is
            // everything after it, untrimmed: 'Seq = abc' gives id 'seq' and value ' abc'. Lines
            // without '=' or starting with '=' are skipped.
            int EqIndex = inString.indexOf( '=' );
            if( EqIndex > 0 ) {
                String ID = inString.substring( 0, EqIndex ).trim().toLowerCase();
                String val = inString.substring( EqIndex + 1 );
                try {
                    // Ids without a case are ignored silently.
                    switch( ID ) {
                        /*///////////////////////////////////////////////////////
                         HEADER data
                         */ ///////////////////////////////////////////////////////
                        case "topology":
                            // The topology line sets only the working options, not the saved
                            // default, and syncs the inverted toggle.
                            Globals.options.circular = val.equalsIgnoreCase( "circular" );
                            cmdCircular.setSelected( !Globals.options.circular );
                            break;
                        case "header":
                            TreeNodes.nodeProject.header = ProjectHeader.decodeToProjectHeader( val );
                            break;
                        case "lastclone":
                            // lastclone is stored both in the header and on the project node.
                            TreeNodes.nodeProject.header.LastClone = Integer.parseInt( val );
                            TreeNodes.nodeProject.setLastClone( TreeNodes.nodeProject.header.LastClone );
                            break;

                        /*///////////////////////////////////////////////////////
                         REFERENCE data
                         */ ///////////////////////////////////////////////////////
                        case "ref":
                            NodeReference.decodeToNode( val );
                            break;
                        case "projectnote":
                            NodeNote.decodeToProjectNote( val );
                            break;
                        case "rroi":
                            NodeROI.decodeToNode( val );
                            break;

                        /*///////////////////////////////////////////////////////
                         CLONE FILE format
                         */ ///////////////////////////////////////////////////////
                        case "clone":
                            NodeCloneFolder.decodeToNode( val );
                            break;
                        case "clonenote":
                            NodeCloneFolder.decodeToCloneNote( val );
                            break;
                        case "file":
                            NodeEmbeddedFile.decodeToNode( val );
                            break;
                        case "clonef":
                            TreeNodes.nodeCloneFolder.setText( Ascii85.decode( val ) );
                            break;
                        case "seq":
                            NodeSeq.decodeToNode( val );
                            break;
                        case "aroi":
                            NodeAlignment.decodeToAlignedROI( val );
                            break;
                        // Trace parts share one decoder, told which part by number: atrace 1,
                        // ttrace 2, ctrace 3, gtrace 4, bpos 5, conf 6, lkey 7.
                        case "atrace":
                            NodeSeq.decodeToTraceItem( val, 1 );
                            break;
                        case "ttrace":
                            NodeSeq.decodeToTraceItem( val, 2 );
                            break;
                        case "ctrace":
                            NodeSeq.decodeToTraceItem( val, 3 );
                            break;
                        case "gtrace":
                            NodeSeq.decodeToTraceItem( val, 4 );
                            break;
                        case "bpos":
                            NodeSeq.decodeToTraceItem( val, 5 );
                            break;
                        case "conf":
                            NodeSeq.decodeToTraceItem( val, 6 );
                            break;
                        case "lkey":
                            NodeSeq.decodeToTraceItem( val, 7 );
                            break;
                        case "aseq":
                            NodeAlignment.decodeToAlignedSeq( val );
                            break;
                        case "align":
                            NodeAlignment.decodeToNode( val );
                            break;
                        case "notex":
                            NodeNote.decodeToXNode( val );
                            break;
                        case "note":
                            NodeNote.decodeToNode( val );
                            break;
                        case "plate":
                            NodePlate.decodeToNode( val );
                            break;

                        /*///////////////////////////////////////////////////////
                         TREE EXPANSION DATA
                         */ ///////////////////////////////////////////////////////
                        case "expandref":
                            // Expansion flags open their folder only for the exact value '1'.
                            if( val.equals( "1" ) ) {
                                tree.expandNode( TreeNodes.nodeRefFolder );
                            }
                            break;
                        case "expandfclone":
                            if( val.equals( "1" ) ) {
                                tree.expandNode( TreeNodes.nodeCloneFolder );
                            }
                            break;
                        case "expandorf":
                            if( val.equals( "1" ) ) {
                                tree.expandNode( TreeNodes.nodeROIFolder );
                            }
                            break;
                        case "expandedclone":
                            // An expanded-clone line names a folder by key; the folder must
                            // already be loaded for it to take effect.
                            if( TreeNodes.nodeKeys.containsKey( val ) ) {
                                NodeFolder ExpandedFolder = ( NodeFolder ) TreeNodes.nodeKeys.get( val );
                                if( ExpandedFolder != null ) {
                                    ExpandedFolder.expanded = true;
                                    tree.expandNode( ExpandedFolder );
                                }
                            }

                            break;
                        case "selecteditem":
                            // The selected item is only remembered here and applied after the
                            // loop, because its node may appear later in the file.
                            selItemKey = val;

                            break;
                    }

                } catch( NumberFormatException ex ) {
                    frmStatus.addLog( "Error opening file at ID = " + ID, Color.RED );
                    frmStatus.addLog( "Error: " + ex.getLocalizedMessage(), Color.RED );

                }
            }
        }
        mReader.Close();
        TreeNodes.nodeProject.setText( inFile.getName() );
        tree.notifyNodeChanged( TreeNodes.nodeProject );
        // The remembered node is selected with its parent expanded; a key that matches nothing, or
        // none at all, selects the project root instead.
        if( selItemKey.length() > 0 ) {
            if( TreeNodes.nodeKeys.containsKey( selItemKey ) ) {
                GraphicTreeNode selNode = TreeNodes.nodeKeys.get( selItemKey );
                if( selNode.getParent() != null ) {
                    tree.expandNode( ( GraphicTreeNode ) selNode.getParent() );
                }
                tree.setSelectedNode( selNode );
            } else {
                tree.setSelectedNode( TreeNodes.nodeProject );
            }
        } else {
            tree.setSelectedNode( TreeNodes.nodeProject );
        }
        success = true;
        return success;
    }

    /**
     * Starts a new, unchanged project after the usual save prompt; a refusal leaves the current
     * project untouched.
     */
    private void startNew() {
        if( OkToClose() ) {
            clearAll();
            tree.setSelectedNode( TreeNodes.nodeProject );
            TreeNodes.nodeProject.setChanged( false );
        }
    }

    private void cmdNewActionPerformed( java.awt.event.ActionEvent evt ) {
        startNew();
    }

    private void cmdExitActionPerformed( java.awt.event.ActionEvent evt ) {
        mnuExitActionPerformed( null );
    }

    private void cmdAlignActionPerformed( java.awt.event.ActionEvent evt ) {
        alignAll();
    }

    /**
     * Aligns the selected clones with options chosen in the modal FrmIntAlign dialog. The selected
     * node must be a folder whose key starts with 'Clone_'; otherwise only an error is logged. The
     * global options are swapped for the dialog's while alignSelectedClones runs and then put
     * back, so the dialog's settings never become the default.
     */
    public void AlignInteractively() {
        MuSICGraphicTreeNode node = tree.getSelectedNode();
        if( ( node != null ) && ( node instanceof NodeFolder ) && node.getTreeKey().startsWith( "Clone_" ) ) {
            FrmIntAlign f = new FrmIntAlign( this, true );
            f.setVisible( true );
            if( f.alignClicked() ) {
                AlignmentOptions backup = Globals.options.clone();
                Globals.options = f.getOptions();
                alignSelectedClones();
                Globals.options = backup;
            }
            f.dispose();
        } else {
            Globals.frmStatus.addLog( "Alignment failed. The selected item is not a clone folder.", Color.red );
        }
    }

    private void cmdIntAlignActionPerformed( java.awt.event.ActionEvent evt ) {
        AlignInteractively();
    }

    private void cmdRemFilesActionPerformed( java.awt.event.ActionEvent evt ) {
        tree.removeSelectedNodes();
    }

    private void cmdSortAZActionPerformed( java.awt.event.ActionEvent evt ) {
        sortClonesAndSequences( cAtoZ );
    }

    private void cmdSortZAActionPerformed( java.awt.event.ActionEvent evt ) {
        sortClonesAndSequences( cZtoA );
    }

    /**
     * The toggle's selected state means linear, so circular is its inverse; the topology is stored
     * with the project, hence the changed flag.
     */
    private void cmdCircularActionPerformed( java.awt.event.ActionEvent evt ) {
        Globals.options.circular = !cmdCircular.isSelected();
        TreeNodes.nodeProject.setChanged( true );
    }

    private void cmdAddSequenceActionPerformed( java.awt.event.ActionEvent evt ) {
        addSeqFile();
    }

    private void mnuNewActionPerformed( java.awt.event.ActionEvent evt ) {
        startNew();
    }

    private void mnuOpenActionPerformed( java.awt.event.ActionEvent evt ) {
        cmdOpenActionPerformed( evt );
    }

    private void mnuSaveActionPerformed( java.awt.event.ActionEvent evt ) {
        cmdSaveActionPerformed( evt );
    }

    private void mnuSaveAsActionPerformed( java.awt.event.ActionEvent evt ) {
        SaveProjectAs();
    }

    private void mnuExitActionPerformed( java.awt.event.ActionEvent evt ) {
        // Exits only when close() accepts, so a cancelled save prompt keeps the program running.
        if( close() ) {
            System.exit( 0 );
        }
    }

    private void mnuRecentMenuSelected( javax.swing.event.MenuEvent evt ) {
    }

    private void mnuFindActionPerformed( java.awt.event.ActionEvent evt ) {
        // Find and Replace share one dialog; tab 0 is Find and tab 1 is Replace.
        FrmFind f = new FrmFind();
        f.tabPanel.setSelectedIndex( 0 );
        f.setVisible( true );
    }

    private void mnuReplaceActionPerformed( java.awt.event.ActionEvent evt ) {
        FrmFind f = new FrmFind();
        f.tabPanel.setSelectedIndex( 1 );
        f.setVisible( true );
    }

    private void mnuAddCloneActionPerformed( java.awt.event.ActionEvent evt ) {
        // The project is marked changed only when the tree actually added a folder.
        if( tree.addFolder() != null ) {
            TreeNodes.nodeProject.setChanged( true );
        }
    }

    private void mnuRemSeqActionPerformed( java.awt.event.ActionEvent evt ) {
        tree.removeSelectedNodes();
    }

    private void mnuRenameActionPerformed( java.awt.event.ActionEvent evt ) {
        tree.editSelectedNodeName();
    }

    private void mnuEditRefActionPerformed( java.awt.event.ActionEvent evt ) {
        // Reuses the reference node's double-click handler to open its editor.
        TreeNodes.nodeRefSeq.DblClick();
    }

    private void mnuEditPrefsActionPerformed( java.awt.event.ActionEvent evt ) {
        JMOptionPane.showInputDialog( this, new PrefsPanel(), "Preferences" );
    }

    private void mnuSortClonesAZActionPerformed( java.awt.event.ActionEvent evt ) {
        sortClones( cAtoZ );
    }

    private void mnuSortClonesZAActionPerformed( java.awt.event.ActionEvent evt ) {
        sortClones( cZtoA );
    }

    private void mnuSortClonesIconUpActionPerformed( java.awt.event.ActionEvent evt ) {
        // Orders clone folders by icon name, ignoring case; the reverse variant below swaps the
        // two operands.
        Comparator c = ( Object o1, Object o2 ) -> ( ( NodeFolder ) o1 ).getIconName().toUpperCase().compareTo( ( ( NodeFolder ) o2 ).getIconName().toUpperCase() );
        sortClones( c );
    }

    private void mnuSortClonesIconDnActionPerformed( java.awt.event.ActionEvent evt ) {
        Comparator c = ( Object o1, Object o2 ) -> ( ( NodeFolder ) o2 ).getIconName().toUpperCase().compareTo( ( ( NodeFolder ) o1 ).getIconName().toUpperCase() );
        sortClones( c );
    }

    private void mnuSortSeqAZActionPerformed( java.awt.event.ActionEvent evt ) {
        sortSequences( cAtoZ );
    }

    private void mnuSortSeqZAActionPerformed( java.awt.event.ActionEvent evt ) {
        sortSequences( cZtoA );
    }

    private void mnuSortSeqIconUpActionPerformed( java.awt.event.ActionEvent evt ) {

    }

    private void mnuAlignActionPerformed( java.awt.event.ActionEvent evt ) {
        alignAll();
    }

    private void mnuIntAlignActionPerformed( java.awt.event.ActionEvent evt ) {
        AlignInteractively();
    }

    private void mnuToggleStatusActionPerformed( java.awt.event.ActionEvent evt ) {
        if( frmStatus.isVisible() ) {
            frmStatus.setVisible( false );
        } else {
            frmStatus.setVisible( true );
        }
    }

    private void mnuHeaderEditActionPerformed( java.awt.event.ActionEvent evt ) {
    }

    private void mnuProjectMenuSelected( javax.swing.event.MenuEvent evt ) {
        // Heavyweight popups are drawn in their own native window, so the menu stays visible above
        // any heavyweight component in the frame.
        mnuProject.getPopupMenu().setLightWeightPopupEnabled( false );
    }

    private void mnuEditMenuSelected( javax.swing.event.MenuEvent evt ) {
        mnuEdit.getPopupMenu().setLightWeightPopupEnabled( false );
    }

    private void mnuToolsMenuSelected( javax.swing.event.MenuEvent evt ) {
        mnuTools.getPopupMenu().setLightWeightPopupEnabled( false );
    }

    private void mnuAlignmentMenuSelected( javax.swing.event.MenuEvent evt ) {
        mnuAlignment.getPopupMenu().setLightWeightPopupEnabled( false );
    }

    private void mnuCopyActionPerformed( java.awt.event.ActionEvent evt ) {
        // Only plate maps can be copied; for any other selection Copy does nothing.
        if( tree.getSelectedNode() instanceof NodePlate ) {
            copyCut( false );
        }
    }

    /**
     * Puts the selected plate on the system clipboard; with cut true the node is also removed. The
     * selection must be a NodePlate, which mnuCopyActionPerformed checks before calling.
     */
    private void copyCut( boolean cut ) {
        PlateSelection pSel = new PlateSelection( ( ( NodePlate ) tree.getSelectedNode() ).plate );
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents( pSel, null );
        if( cut ) {
            tree.removeNode( tree.getSelectedNode() );
        }
        statusLabel.setText( "Copied to clipboard", 3000 );
    }

    /**
     * Pastes a plate map from the clipboard as a new node under the selected clone folder, or
     * under the clone root when nothing is selected. Any other target, a clipboard without the
     * plate flavour, or an object that isn't a Plate does nothing, and clipboard errors are
     * ignored.
     */
    private void mnuPasteActionPerformed( java.awt.event.ActionEvent evt ) {
        MuSICGraphicTreeNode parent = tree.getSelectedNode();
        if( Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable( PlateSelection.copiedPlateMapFlavor ) ) {
            if( parent == null ) {
                parent = TreeNodes.nodeCloneFolder;
            }
            if( parent == TreeNodes.nodeCloneFolder || parent instanceof NodeCloneFolder ) {
                try {
                    Object oPlate = Toolkit.getDefaultToolkit().getSystemClipboard().getData( PlateSelection.copiedPlateMapFlavor );
                    if( oPlate instanceof Plate ) {
                        NodePlate node = new NodePlate( ( Plate ) oPlate );
                        tree.addNode( node, parent );
                        tree.setSelectedNode( node );
                        TreeNodes.nodeProject.setChanged( true );
                    }
                } catch( UnsupportedFlavorException | IOException e ) {
                }
            }
        }

    }

    /**
     * All four undo and redo handlers go through undo() and redo(), which delegate to the undo
     * manager.
     */
    private void cmdUndoActionPerformed( java.awt.event.ActionEvent evt ) {
        undo();
    }

    private void cmdRedoActionPerformed( java.awt.event.ActionEvent evt ) {
        redo();
    }

    private void mnuUndoActionPerformed( java.awt.event.ActionEvent evt ) {
        undo();
    }

    private void mnuRedoActionPerformed( java.awt.event.ActionEvent evt ) {
        redo();
    }

    private void mnuAddSeqsActionPerformed( java.awt.event.ActionEvent evt ) {
        addSeqFile();
    }

    /**
     * Builds the About dialog from fixed text, the build label and the main icon; only one link
     * title and address are given, the second pair being null.
     */
    private void mnuAboutMuSICActionPerformed( java.awt.event.ActionEvent evt ) {
        String appName = "MuSIC Alignment Tool";
        String version = "Build: " + Globals.getBuild();
        String copyright = "Copyright Alex Sample (C) 2012 - 3012";
        String urlTitle1 = "Go to the MuSIC Wiki";
        String link1 = "http://music-wiki.example/MuSIC/doku.php";
        String urlTitle2 = null;
        String link2 = null;
        javax.swing.ImageIcon icon = Globals.icon;

        BuildDate.showBuildDialog( this, appName, version, copyright, urlTitle1, link1, urlTitle2, link2, icon );
    }

    private void mnuSortLargeActionPerformed( java.awt.event.ActionEvent evt ) {
        // Length-based ordering uses comparators defined on NodeFolder and sorts sequences inside
        // each clone only.
        sortSequences( NodeFolder.cLongToShort );
    }

    private void mnuSortSmallActionPerformed( java.awt.event.ActionEvent evt ) {
        sortSequences( NodeFolder.cShortToLong );
    }

    /**
     * Loads plugins from one or more chosen .jar files into Globals.tempPlugins. A plugin whose
     * final path name is already in the default or temporary set is counted as not loaded instead
     * of replacing the existing one. The temporary list is then sorted by name and a message
     * reports both counts, or that nothing was found.
     */
    private void mnuLoadPluginsActionPerformed( java.awt.event.ActionEvent evt ) {

        JFileChooser fc = new JFileChooser();
        fc.setFileFilter( new javax.swing.filechooser.FileFilter() {

            @Override
            public boolean accept( File f ) {
                // Directories pass the filter so the user can move through folders to reach a jar.
                return ( f.isDirectory() || f.getAbsolutePath().toLowerCase().endsWith( ".jar" ) );
            }

            @Override
            public String getDescription() {
                return "Java Executable (*.jar)";
            }
        } );
        fc.setMultiSelectionEnabled( true );
        // The file chooser is opened as an open dialog; Cancel does nothing.
        if( fc.showOpenDialog( this ) != JFileChooser.APPROVE_OPTION ) {
            return;
        }
        int loaded = 0;
        int notLoaded = 0;
        File[] files = fc.getSelectedFiles();
        if( files != null ) {
            PluginLoader loader = new PluginLoader<Plugin>( Plugin.class );
            for( File file : files ) {
                ArrayList<Plugin> found = loader.loadPluginsFromFile( file );
                if( ( found != null ) && !found.isEmpty() ) {
                    for( Plugin p : found ) {
                        String fullPath = p.getFinalPathName();
                        if( !Globals.defaultPlugins.containsKey( fullPath ) && !Globals.tempPlugins.containsKey( fullPath ) ) {
                            Globals.tempPlugins.addIfAbsent( p, fullPath );
                            loaded++;
                        } else {
                            notLoaded++;
                        }
                    }
                }
            }
            // Sorted case-insensitively by name, so menu order doesn't depend on load order.
            Globals.tempPlugins.sort( new Comparator<Plugin>() {

                @Override
                public int compare( Plugin o1, Plugin o2 ) {
                    return o1.getName().toLowerCase().compareTo( o2.getName().toLowerCase() );
                }
            } );
            if( ( loaded > 0 ) || ( notLoaded > 0 ) ) {
                javax.swing.JOptionPane.showMessageDialog( this,
                        loaded + " plugins loaded.  "
                        + ( notLoaded > 0 ? "\n" + notLoaded + " plugins not loaded due to conflicting path/name" : "" ),
                        "Plugins loaded", javax.swing.JOptionPane.INFORMATION_MESSAGE );
            } else {
                javax.swing.JOptionPane.showMessageDialog( this,
                        "No plugins found.",
                        "Plugins load failed", javax.swing.JOptionPane.INFORMATION_MESSAGE );
            }
        }
    }

    /**
     * Rebuilds the PlugIns menu: the fixed load item first, then one separator and the default
     * plugins followed by the temporary ones, each placed in submenus by genPluginMenu, and a
     * closing separator. The plugin separator is added once, by whichever list is non-empty first.
     */
    private void mnuPluginsStateChanged( javax.swing.event.ChangeEvent evt ) {
        mnuPlugins.removeAll();
        mnuPlugins.add( sepLoadTools );
        mnuPlugins.add( mnuLoadPlugins );
        Globals.updatePlugins();
        if( ( Globals.defaultPlugins != null ) && !Globals.defaultPlugins.isEmpty() ) {
            mnuPlugins.add( sepPlugins );
            for( Plugin obj : Globals.defaultPlugins ) {
                genPluginMenu( obj, mnuPlugins );
            }
        }
        if( !Globals.tempPlugins.isEmpty() ) {
            if( ( Globals.defaultPlugins == null ) || Globals.defaultPlugins.isEmpty() ) {
                mnuPlugins.add( sepPlugins );
            }
            for( Plugin obj : Globals.tempPlugins ) {
                genPluginMenu( obj, mnuPlugins );
            }
        }
        mnuPlugins.add( sepPlugins1 );
    }

    /**
     * Like menuMouseListener, but prefixes 'Open ' to the tooltip, which holds a file path here.
     */
    private MouseListener menuFileMouseListener = new MouseListener() {

        @Override
        public void mouseClicked( MouseEvent arg0 ) {
        }

        @Override
        public void mousePressed( MouseEvent arg0 ) {
        }

        @Override
        public void mouseReleased( MouseEvent arg0 ) {
        }

        @Override
        public void mouseEntered( MouseEvent arg0 ) {
            JComponent c = ( JComponent ) arg0.getComponent();
            ToolTipManager.sharedInstance().setEnabled( false );
            statusLabel.setText( "Open " + c.getToolTipText(), 3000 );
        }

        @Override
        public void mouseExited( MouseEvent arg0 ) {
            statusLabel.setText( "" );
            ToolTipManager.sharedInstance().setEnabled( true );
        }
    };
    /**
     * Controller for the Recent Projects menu, set up in initMain.
     */
    MenuScroller recentScroller;
    private Buttons.LongPressButton cmdAddSequence;
    private javax.swing.JButton cmdAlign;
    private Buttons.LongPressToggleButton cmdCircular;
    private javax.swing.JButton cmdExit;
    private javax.swing.JButton cmdIntAlign;
    private javax.swing.JButton cmdNew;
    private javax.swing.JButton cmdOpen;
    private javax.swing.JButton cmdRedo;
    private javax.swing.JButton cmdRemFiles;
    private javax.swing.JButton cmdSave;
    private javax.swing.JButton cmdSortAZ;
    private javax.swing.JButton cmdSortZA;
    private javax.swing.JButton cmdUndo;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JPopupMenu.Separator jSeparator10;
    private javax.swing.JPopupMenu.Separator jSeparator11;
    private javax.swing.JPopupMenu.Separator jSeparator12;
    private javax.swing.JPopupMenu.Separator jSeparator13;
    private javax.swing.JPopupMenu.Separator jSeparator14;
    private javax.swing.JPopupMenu.Separator jSeparator15;
    private javax.swing.JPopupMenu.Separator jSeparator16;
    private javax.swing.JPopupMenu.Separator jSeparator17;
    private javax.swing.JPopupMenu.Separator jSeparator18;
    private javax.swing.JToolBar.Separator jSeparator19;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JPopupMenu.Separator jSeparator20;
    private javax.swing.JPopupMenu.Separator jSeparator21;
    private javax.swing.JPopupMenu.Separator jSeparator22;
    private javax.swing.JPopupMenu.Separator jSeparator23;
    private javax.swing.JPopupMenu.Separator jSeparator24;
    private javax.swing.JPopupMenu.Separator jSeparator25;
    private javax.swing.JPopupMenu.Separator jSeparator26;
    private javax.swing.JPopupMenu.Separator jSeparator27;
    private javax.swing.JToolBar.Separator jSeparator3;
    private javax.swing.JPopupMenu.Separator jSeparator4;
    private javax.swing.JPopupMenu.Separator jSeparator5;
    private javax.swing.JPopupMenu.Separator jSeparator6;
    private javax.swing.JPopupMenu.Separator jSeparator7;
    private javax.swing.JPopupMenu.Separator jSeparator8;
    private javax.swing.JPopupMenu.Separator jSeparator9;
    private javax.swing.JMenuBar mainMenuBar;
    private javax.swing.JToolBar mainToolBar;
    private javax.swing.JMenu mnuAbout;
    private javax.swing.JMenuItem mnuAboutMuSIC;
    private javax.swing.JMenuItem mnuAddClone;
    private javax.swing.JMenuItem mnuAddSeqs;
    private javax.swing.JMenuItem mnuAlign;
    private javax.swing.JMenu mnuAlignment;
    private javax.swing.JMenuItem mnuCopy;
    private javax.swing.JMenu mnuDebugging;
    private javax.swing.JMenu mnuEdit;
    private javax.swing.JMenuItem mnuEditPrefs;
    private javax.swing.JMenuItem mnuEditRef;
    private javax.swing.JMenuItem mnuExit;
    private javax.swing.JMenuItem mnuExportAlignments;
    private javax.swing.JMenuItem mnuFind;
    private javax.swing.JMenuItem mnuFindNext;
    private javax.swing.JMenuItem mnuHeaderEdit;
    private javax.swing.JMenuItem mnuIntAlign;
    private javax.swing.JMenuItem mnuLoadPlugins;
    private javax.swing.JMenuItem mnuNew;
    private javax.swing.JMenuItem mnuOpen;
    private javax.swing.JMenuItem mnuOutputFASTA;
    private javax.swing.JMenuItem mnuPaste;
    private javax.swing.JMenu mnuPlugins;
    private javax.swing.JMenu mnuProject;
    private javax.swing.JMenu mnuRecent;
    private javax.swing.JMenuItem mnuRedo;
    private javax.swing.JMenuItem mnuRemSeq;
    private javax.swing.JMenuItem mnuRename;
    private javax.swing.JMenuItem mnuReplace;
    private javax.swing.JMenuItem mnuSave;
    private javax.swing.JMenuItem mnuSaveAs;
    private javax.swing.JMenuItem mnuSortClonesAZ;
    private javax.swing.JMenuItem mnuSortClonesIconDn;
    private javax.swing.JMenuItem mnuSortClonesIconUp;
    private javax.swing.JMenuItem mnuSortClonesZA;
    private javax.swing.JMenuItem mnuSortLarge;
    private javax.swing.JMenuItem mnuSortSeqAZ;
    private javax.swing.JMenuItem mnuSortSeqIconDn;
    private javax.swing.JMenuItem mnuSortSeqIconUp;
    private javax.swing.JMenuItem mnuSortSeqZA;
    private javax.swing.JMenuItem mnuSortSmall;
    private javax.swing.JMenu mnuThemes;
    private javax.swing.JMenuItem mnuToggleStatus;
    private javax.swing.JMenu mnuTools;
    private javax.swing.JMenuItem mnuUndo;
    private javax.swing.JMenu mnuWindows;
    private javax.swing.JPopupMenu.Separator sepLoadTools;
    private javax.swing.JPopupMenu.Separator sepPlugins;
    private javax.swing.JPopupMenu.Separator sepPlugins1;
    private javax.swing.JSplitPane splitPanel;
    private ScrollPanels.StatusLabel statusLabel;
    /**
     * Public so other classes can reach the project tree through Globals.mainForm.tree.
     */
    public MuSICGraphicTree tree;
    public javax.swing.JScrollPane treeFrame;
    private javax.swing.JTextPane txtSeq;
    private javax.swing.JScrollPane txtSeqFrame;

    // End of variables declaration

    private void cmdOpenMouseClicked( java.awt.event.MouseEvent evt ) {
        // The third mouse button shows a searchable popup of recent projects under the Open
        // button; an empty history shows nothing.
        if( evt.getButton() == java.awt.event.MouseEvent.BUTTON3 ) {
            final ScrollSearchPopupMenu popupMenu = new ScrollSearchPopupMenu();
            TextComponentTools.setSelectOnFocus( popupMenu.getTextField(), false );
            String[] files = Globals.history.getAll( "MuSIC_FilePath", 50 );
            if( ( files == null ) || ( files.length < 1 ) ) {
                return;
            }
            Icon icon = new javax.swing.ImageIcon( getClass().getResource( "/images24/MUSIC.png" ) );
            JPopupMenu.Separator filesSep = new JPopupMenu.Separator();
            filesSep.setToolTipText( "History" );
            filesSep.setUI( new RenderedMenuSeparatorUI( 1 ) );
            filesSep.addMouseListener( menuMouseListener );
            popupMenu.add( filesSep );
            // Empty or null history slots are skipped; each item opens its file through
            // FileActionListener.
            for( int x = 0; x < files.length; x++ ) {
                if( ( files[x] != null ) && ( files[x].length() > 0 ) ) {
                    File file = new File( files[x] );
                    JMenuItem newMenu = new JMenuItem( file.getName(), icon );
                    newMenu.addActionListener( new FileActionListener( file ) );
                    newMenu.setToolTipText( file.getAbsolutePath() );
                    newMenu.addMouseListener( menuFileMouseListener );
                    popupMenu.add( newMenu );
                }
            }

            // The popup's X button removes every item whose file no longer exists, both from the
            // menu and from the history, and refreshes the menu once at the end if anything went.
            popupMenu.getButtonX().addActionListener( new java.awt.event.ActionListener() {

                @Override
                public void actionPerformed( java.awt.event.ActionEvent e ) {
                    JMenuItem[] items = popupMenu.getScrollItems();
                    boolean refresh = false;
                    for( JMenuItem item : items ) {
                        File file = new File( item.getToolTipText() );
                        if( !file.exists() ) {
                            refresh = true;
                            popupMenu.removeScrollItem( item, false );
                            Globals.history.deleteByValue( "MuSIC_FilePath", file.getAbsolutePath(), 50 );
                        }
                    }
                    if( refresh ) {
                        popupMenu.refreshMenu();
                    }

                }
            } );
            popupMenu.setLightWeightPopupEnabled( false );
            // Anchored at the bottom-left corner of the Open button.
            popupMenu.showPopup( cmdOpen, 0, cmdOpen.getHeight() );
        }
    }

    /**
     * Rebuilds the Recent Projects menu on every state change from history key "MuSIC_FilePath"
     * (up to 50 paths): a fixed top section with a header separator, a search item and a dead-link
     * remover, then one scrolling item per path. A null history leaves the menu empty, since it is
     * cleared first.
     */
    private void mnuRecentStateChanged( javax.swing.event.ChangeEvent evt ) {
        final String historyFilePath = "MuSIC_FilePath";
        final int maxFileCount = 50;
        recentScroller.clearTopFixedItem();

        recentScroller.clearScrollableItem();

        recentScroller.clearBottomFixedItem();
        final String[] files = Globals.history.getAll( historyFilePath, maxFileCount );
        if( files == null ) {
            return;
        }
        JPopupMenu.Separator filesSep = new JPopupMenu.Separator();
        filesSep.setToolTipText( "History" );
        filesSep.addMouseListener( menuMouseListener );
        recentScroller.addTopFixedItem( filesSep );

        JMenuItem searchLinks = new JMenuItem( "Search Recents" );
        assignIcon( searchLinks, "FIND" );
        searchLinks.setToolTipText( "Search for recent files containing specified text." );
        searchLinks.addMouseListener( menuMouseListener );
        recentScroller.addTopFixedItem( searchLinks );
        // Searches over a snapshot of the paths taken when the menu was built; with no usable
        // paths the dialog isn't shown.
        searchLinks.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent e ) {
                ArrayList<File> filesList = new ArrayList<>();
                for( int x = 0; x < files.length; x++ ) {
                    if( ( files[x] != null ) && ( files[x].length() > 0 ) ) {
                        filesList.add( new File( files[x] ) );
                    }
                }
                if( !filesList.isEmpty() ) {
                    FrmSearchRecents f = new FrmSearchRecents( FrmMain.this, true, filesList );
                    f.setIconImage( getIconImage() );
                    f.setVisible( true );
                }
            }
        } );

        JMenuItem remDeadLinks = new JMenuItem( "Remove dead file links" );
        assignIcon( remDeadLinks, "REMOVE" );
        remDeadLinks.setToolTipText( "Remove links for files that no longer exist." );
        remDeadLinks.addMouseListener( menuMouseListener );
        recentScroller.addTopFixedItem( remDeadLinks );
        // Deletes history entries whose files are gone; the open menu keeps its items until the
        // next rebuild.
        remDeadLinks.addActionListener( new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed( java.awt.event.ActionEvent e ) {
                for( int x = 0; x < files.length; x++ ) {
                    if( ( files[x] != null ) && ( files[x].length() > 0 ) ) {
                        File file = new File( files[x] );
                        if( !file.exists() ) {
                            Globals.history.deleteByValue( historyFilePath, file.getAbsolutePath(), maxFileCount );
                        }
                    }
                }
            }
        } );

        for( int x = 0; x < files.length; x++ ) {
            if( ( files[x] != null ) && ( files[x].length() > 0 ) ) {
                File file = new File( files[x] );
                JMenuItem newMenu = new JMenuItem( file.getName() );
                assignIcon( newMenu, "SAVEFILE" );
                newMenu.addActionListener( new FileActionListener( file ) );
                newMenu.setToolTipText( " Open " + file.getAbsolutePath() );
                newMenu.addMouseListener( menuMouseListener );
                recentScroller.addScrollableItem( newMenu );
            }
        }
        mnuRecent.getPopupMenu().setLightWeightPopupEnabled( false );
    }

    /**
     * Opens one fixed file after the usual save prompt; used by both recent-file menus.
     */
    private class FileActionListener implements ActionListener {

        File file;

        public FileActionListener( File file ) {
            this.file = file;
        }

        @Override
        public void actionPerformed( ActionEvent arg0 ) {
            if( OkToClose() ) {
                openFile( file );
            }
        }
    }

    /**
     * Adds a menu item that runs the plugin, nesting it under submenus named by the plugin's final
     * path split on '/'. For 'Export/FASTA' the item goes under PlugIns > Export > FASTA. Blank
     * segments add no level, and a plugin whose path adds no level at all is placed under
     * 'Ungrouped'.
     */
    private void genPluginMenu( final Plugin p, JMenu parent ) {

        JMenuItem pluginMenu = new JMenuItem( p.getName() );
        pluginMenu.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed( ActionEvent e ) {
                if( p != null ) {
                    p.run();
                }
            }
        } );
        pluginMenu.setToolTipText( p.getDescription() );
        // Plugins without their own icon get the shared Plugin.icon.
        pluginMenu.setIcon( ( p.getIcon() == null ) ? Plugin.icon : p.getIcon() );
        pluginMenu.addMouseListener( menuMouseListener );
        String[] paths = p.getFinalPath().split( "/" );
        JMenu newParent = parent;
        for( String pathItem : paths ) {
            newParent = makeOrGetMenu( pathItem, newParent );
        }
        if( newParent == parent ) {
            newParent = makeOrGetMenu( "Ungrouped", newParent );
        }
        newParent.add( pluginMenu );
    }

    /**
     * Returns the existing child submenu whose text matches the trimmed name ignoring case, or
     * creates one with the folder icon. A null, empty or all-blank name returns the parent itself,
     * which is how blank path segments add no level.
     */
    private JMenu makeOrGetMenu( String name, JMenu parent ) {
        if( ( name == null ) || ( name.length() == 0 ) ) {
            return parent;
        }
        name = name.trim();
        if( name.length() == 0 ) {
            return parent;
        }
        for( int x = 0; x < parent.getMenuComponentCount(); x++ ) {
            Component m = parent.getMenuComponent( x );
            if( ( m instanceof JMenu ) && ( ( JMenu ) m ).getText().equalsIgnoreCase( name ) ) {
                return ( JMenu ) m;
            }
        }
        JMenu m = new JMenu( name );
        parent.add( m );
        m.setIcon( Plugin.folderIcon );
        return m;
    }

    /**
     * Swaps the right-hand pane: 0 shows the text pane and 1 the sequence viewer; other values do
     * nothing. The divider position is saved and restored because replacing the component would
     * otherwise move it, and the viewer being removed is emptied.
     */
    public void setViewer( int viewer ) {
        int loc;
        Component currentViewer = splitPanel.getRightComponent();
        switch( viewer ) {
            case 0:
                if( currentViewer == txtSeqFrame ) {
                    return;
                } else {
                    loc = splitPanel.getDividerLocation();
                    splitPanel.remove( currentViewer );
                    splitPanel.setRightComponent( txtSeqFrame );
                    splitPanel.setDividerLocation( loc );
                    if( currentViewer == seqViewer ) {
                        seqViewer.setIcon( null );
                        seqViewer.clear();
                    }
                }
                break;
            case 1:
                if( currentViewer == seqViewer ) {
                    return;
                } else {
                    loc = splitPanel.getDividerLocation();
                    splitPanel.remove( currentViewer );
                    splitPanel.setRightComponent( seqViewer );
                    splitPanel.setDividerLocation( loc );
                    if( currentViewer == txtSeqFrame ) {
                        txtSeq.setText( "" );
                    }
                }
                break;
        }
    }

    /**
     * Final check before exit: when OkToClose accepts, the history is saved and the frame switches
     * to EXIT_ON_CLOSE so the window system close that triggered this ends the program; otherwise
     * it stays at DO_NOTHING_ON_CLOSE.
     */
    private boolean close() {
        if( OkToClose() ) {
            Globals.history.save();
            setDefaultCloseOperation( javax.swing.JFrame.EXIT_ON_CLOSE );
            return true;
        } else {
            setDefaultCloseOperation( javax.swing.JFrame.DO_NOTHING_ON_CLOSE );
            return false;
        }
    }

    /**
     * Recolours the frame for the current theme, read from ThemeManager rather than from the
     * event, which is why main can call it with null. Classic and Light restore the default icons;
     * the Purple and Dark families pick line, character and fill colours and regenerate many icons
     * in IconTable with them; any other theme name only gets the background change and the saved
     * name.
     */
    @Override
    public void themeChangeEvent( ThemeChangeEvent e ) {
        Theme theme = ThemeManager.getTheme();
        if( theme != null ) {
            UIManager.getColor( "Tree.background" );
            seqViewer.setBackground( theme.background() );
            tree.setBackground( theme.background() );
            // Keeping one entry under "music_theme" lets main reinstall this theme at the next
            // start.
            Globals.history.insert( "music_theme", theme.getName(), 1, 1 );
            Color lineColor;
            Color charColor;
            Color fillColor;
            // Near-black (1, 1, 1) is kept distinct from pure black and used throughout the
            // recolouring below.
            Color folderDefCharColor = new Color( 1, 1, 1 );
            Color folderDefBackColor = Color.yellow;
            switch( theme.getName() ) {
                // The light themes restore the stock icons and arrow colours and return, skipping
                // all recolouring below.
                case "Classic":
                case "Light":
                    IconTable.resetDefaultIcons();
                    cmdCircular.setArrowColor( new java.awt.Color( 255, 153, 153 ) );
                    cmdCircular.setArrowLineColor( Color.red );
                    repaint();
                    return;
                case "Purple":
                case "Purple, Light":
                case "Purple, Dark":
                    lineColor = theme.foreground();
                    charColor = lineColor;
                    fillColor = new Color( 174, 160, 220 );
                    break;
                case "Dark":
                case "Dark 2":
                    lineColor = theme.foreground();
                    charColor = lineColor;
                    fillColor = Color.gray;
                    break;
                default:
                    return;
            }

            // The long-press arrow follows the theme's fill and foreground colours.
            cmdCircular.setArrowColor( fillColor );
            cmdCircular.setArrowLineColor( theme.foreground() );

            // Each adjustIcon and adjustIconRO call passes an icon name, sometimes two names,
            // followed by colours in pairs; the RO calls mostly repeat the same icon with the
            // theme background in place of the line colour.
            IconTable.adjustIcon( "REF", Color.BLACK, lineColor, folderDefCharColor, charColor );
            IconTable.adjustIcon( "ORF", Color.BLACK, lineColor, Color.WHITE, theme.background() );

            IconTable.adjustIcon( "SHELIXL", Color.BLACK, lineColor, folderDefCharColor, charColor, new Color( 252, 51, 35 ), lineColor );
            IconTable.adjustIcon( "SHELIXR", Color.BLACK, lineColor, folderDefCharColor, charColor, new Color( 252, 51, 35 ), lineColor );
            IconTable.adjustIcon( "NOTES", Color.BLACK, lineColor, Color.WHITE, fillColor, folderDefCharColor, charColor );
            IconTable.adjustIcon( "OPENED", Color.BLACK, theme.foreground(), Color.WHITE, theme.background() );
            IconTable.adjustIcon( "CLOSED", Color.BLACK, theme.foreground(), Color.WHITE, theme.background() );

            Color sortArrowColor = new Color( 0, 0, 128 );
            Color sortArrowColor2 = new Color( 255, 63, 63 );
            IconTable.adjustIcon( "BOLD", Color.BLACK, lineColor );
            IconTable.adjustIconRO( "BOLD", Color.BLACK, theme.background() );

            IconTable.adjustIcon( "ITALICS", Color.BLACK, lineColor );
            IconTable.adjustIconRO( "ITALICS", Color.BLACK, theme.background() );

            IconTable.adjustIcon( "CIRCLE", Color.BLACK, lineColor );
            IconTable.adjustIconRO( "CIRCLE", Color.BLACK, theme.background() );

            IconTable.adjustIcon( "LINEAR", Color.BLACK, lineColor );
            IconTable.adjustIconRO( "LINEAR", Color.BLACK, theme.background() );

            IconTable.adjustIcon( "SORTAZ2", "SORTAZ", Color.BLACK, lineColor, sortArrowColor, lineColor );
            IconTable.adjustIcon( "SORTZA2", "SORTZA", Color.BLACK, lineColor, sortArrowColor, lineColor );
            IconTable.adjustIconRO( "SORTAZ2", "SORTAZ", Color.BLACK, theme.background(), sortArrowColor, theme.background() );
            IconTable.adjustIconRO( "SORTZA2", "SORTZA", Color.BLACK, theme.background(), sortArrowColor, theme.background() );

            IconTable.adjustIcon( "SORTSML", Color.BLACK, lineColor, sortArrowColor2, lineColor );
            IconTable.adjustIcon( "SORTLRG", Color.BLACK, lineColor, sortArrowColor2, lineColor );

            IconTable.adjustIconRO( "SORTSML", Color.BLACK, theme.background(), sortArrowColor2, theme.background() );
            IconTable.adjustIconRO( "SORTLRG", Color.BLACK, theme.background(), sortArrowColor2, theme.background() );

            Color sortFArrow = new Color( 255, 63, 63 );
            Color sortF1 = new Color( 224, 224, 128 );
            Color sortF2 = new Color( 27, 222, 64 );
            Color sortF3 = new Color( 114, 114, 255 );
            // The three folder tones of the folder-sort icons become the fill colour, a darker
            // shade of it and the theme background.
            Color newSortF1 = fillColor;
            Color newSortF2 = fillColor.darker();
            Color newSortF3 = theme.background();

            IconTable.adjustIcon( "SORTFUP", Color.BLACK, lineColor, sortFArrow, lineColor, sortF1, newSortF1, sortF2, newSortF2, sortF3, newSortF3 );
            IconTable.adjustIconRO( "SORTFUP", Color.BLACK, theme.background(), sortFArrow, theme.background(), sortF1, newSortF1, sortF2, newSortF2, sortF3, newSortF3 );

            IconTable.adjustIcon( "SORTFDN", Color.BLACK, lineColor, sortFArrow, lineColor, sortF1, newSortF1, sortF2, newSortF2, sortF3, newSortF3 );
            IconTable.adjustIconRO( "SORTFDN", Color.BLACK, theme.background(), sortFArrow, theme.background(), sortF1, newSortF1, sortF2, newSortF2, sortF3, newSortF3 );

            Color pasteOutter = new Color( 186, 91, 10 );
            Color pasteMid = new Color( 253, 248, 29 );
            Color pasteInner = new Color( 188, 186, 191 );
            Color pasteFill = Color.WHITE;
            Color pastedGreen = new Color( 41, 122, 33 );
            Color pastelGreen = new Color( 187, 245, 49 );

            IconTable.adjustIcon( "PASTE", pasteOutter, lineColor, pasteMid, lineColor, pasteInner, newSortF3, pasteFill, fillColor, pastedGreen, lineColor, pastelGreen, fillColor );
            IconTable.adjustIconRO( "PASTE", pasteOutter, theme.background(), pasteMid, lineColor, pasteInner, newSortF3, pasteFill, fillColor, pastedGreen, theme.background(), pastelGreen, fillColor );
            IconTable.adjustIcon( "ALIGN3", "ALIGN", pasteOutter, lineColor, pasteMid, theme.background(), pasteInner, theme.foreground(), pastedGreen, lineColor, pastelGreen, fillColor, Color.BLACK, lineColor );
            IconTable.adjustIcon( "ALIGN4", "ALIGN2", pasteOutter, lineColor, pasteMid, theme.background(), pasteInner, theme.foreground(), pastedGreen, lineColor, pastelGreen, fillColor, Color.BLACK, lineColor );

            IconTable.adjustIcon( "ALIGN3", "ALIGN", pasteOutter, lineColor, pasteMid, theme.background(), pasteInner, theme.foreground(), pastedGreen, lineColor, pastelGreen, fillColor, Color.BLACK, lineColor );
            IconTable.adjustIcon( "ALIGN4", "ALIGN2", pasteOutter, lineColor, pasteMid, theme.background(), pasteInner, theme.foreground(), pastedGreen, lineColor, pastelGreen, fillColor, Color.BLACK, lineColor );

            IconTable.adjustIcon( "PLUS", Color.BLACK, lineColor, new Color( 12, 189, 73 ), fillColor );
            IconTable.adjustIconRO( "PLUS", Color.BLACK, theme.background(), new Color( 12, 189, 73 ), fillColor );

            IconTable.adjustIcon( "EMBEDDEDFILE", Color.BLACK, lineColor, Color.WHITE, fillColor, folderDefCharColor, charColor );
            IconTable.adjustIconRO( "EMBEDDEDFILE", Color.WHITE, lineColor, Color.BLACK, fillColor, folderDefCharColor, charColor );

            IconTable.adjustIcon( "PROJECTNOTES", Color.BLACK, lineColor, Color.WHITE, fillColor, new Color( 216, 0, 0 ), charColor );

            IconTable.adjustIcon( "COPY", Color.BLACK, lineColor, Color.WHITE, fillColor, folderDefCharColor, charColor );
            IconTable.adjustIconRO( "COPY", Color.BLACK, theme.background(), Color.WHITE, fillColor, folderDefCharColor, charColor );

            IconTable.adjustIcon( "OPEN_DD", Color.BLACK, lineColor, new Color( 255, 255, 111 ), fillColor, new Color( 128, 128, 0 ), fillColor.darker(), new Color( 183, 183, 183 ), fillColor );
            IconTable.adjustIconRO( "OPEN_DD", Color.BLACK, theme.background(), new Color( 255, 255, 111 ), fillColor, new Color( 128, 128, 0 ), fillColor.darker(), new Color( 183, 183, 183 ), fillColor );

            IconTable.adjustIcon( "OPEN", Color.BLACK, lineColor, new Color( 255, 255, 111 ), fillColor, new Color( 128, 128, 0 ), fillColor.darker() );
            IconTable.adjustIconRO( "OPEN", Color.BLACK, theme.background(), new Color( 255, 255, 111 ), fillColor, new Color( 128, 128, 0 ), fillColor.darker() );

            IconTable.adjustIcon( "MINUS", Color.BLACK, lineColor, new Color( 234, 14, 17 ), fillColor );
            IconTable.adjustIconRO( "MINUS", Color.BLACK, theme.background(), new Color( 234, 14, 17 ), fillColor );

            // colorizeIcon takes a single colour per icon, unlike the paired colours of
            // adjustIcon.
            IconTable.colorizeIcon( "MUSIC16", lineColor );
            IconTable.colorizeIcon( "MUSIC", lineColor );
            IconTable.colorizeIconRO( "MUSIC", fillColor );

            IconTable.colorizeIcon( "REDX", lineColor );
            IconTable.colorizeIcon( "REMOVE", lineColor );
            IconTable.colorizeIconRO( "REMOVE", theme.background() );

            IconTable.colorizeIcon( "FIND", lineColor );
            IconTable.colorizeIconRO( "FIND", theme.background() );

            IconTable.colorizeIcon( "DNA", "DNA", lineColor );
            IconTable.colorizeIconRO( "DNA", "DNA", theme.background() );

            IconTable.adjustIcon( "REDO2", "REDO", new Color( 72, 125, 218 ), lineColor );
            IconTable.adjustIconRO( "REDO2", "REDO", new Color( 72, 125, 218 ), fillColor );
            IconTable.adjustIcon( "UNDO2", "UNDO", new Color( 72, 125, 218 ), lineColor );
            IconTable.adjustIconRO( "UNDO2", "UNDO", new Color( 72, 125, 218 ), fillColor );

            IconTable.colorizeIcon( "SAVEFILE", lineColor );
            IconTable.colorizeIconRO( "SAVEFILE", theme.background() );

            IconTable.colorizeIcon( "EXIT2", "EXIT", lineColor );
            IconTable.colorizeIconRO( "EXIT2", "EXIT", theme.background() );

            Color tColor = new Color( 244, 137, 36 );
            IconTable.adjustIcon( "T1", Color.BLACK, lineColor, tColor, charColor );
            IconTable.adjustIcon( "T2", Color.BLACK, lineColor, tColor, charColor );
            IconTable.adjustIcon( "T3", Color.BLACK, lineColor, tColor, charColor );
            IconTable.adjustIcon( "T4", Color.BLACK, lineColor, tColor, charColor );
            IconTable.adjustIcon( "T5", Color.BLACK, lineColor, tColor, charColor );
            IconTable.adjustIcon( "T6", Color.BLACK, lineColor, tColor, charColor );
            IconTable.adjustIcon( "NEW", Color.BLACK, lineColor, Color.WHITE, fillColor, new Color( 254, 254, 254 ), fillColor.darker() );
            IconTable.adjustIconRO( "NEW", Color.BLACK, fillColor, Color.WHITE, lineColor, new Color( 254, 254, 254 ), fillColor.darker() );
            IconTable.adjustIcon( "SAVE2", "SAVE", Color.BLACK, lineColor, Color.BLUE, fillColor, Color.WHITE, fillColor.brighter(), Color.RED, fillColor.darker() );
            IconTable.adjustIconRO( "SAVE2", "SAVE", Color.BLACK, fillColor, Color.BLUE, lineColor, Color.WHITE, fillColor.brighter(), Color.RED, fillColor.darker() );

            IconTable.adjustIcon( "PLATEMAP", Color.BLACK, lineColor, folderDefCharColor, lineColor, Color.WHITE, fillColor );

            IconTable.adjustIcon( "RFOLDER", Color.BLACK, lineColor, folderDefBackColor, fillColor, folderDefCharColor, charColor );
            IconTable.adjustIcon( "FOLDERRCLOSED", Color.BLACK, lineColor, folderDefBackColor, fillColor, folderDefCharColor, charColor );

            IconTable.adjustIcon( "FOLDER", Color.BLACK, lineColor, folderDefBackColor, fillColor, folderDefCharColor, charColor );
            IconTable.adjustIcon( "FOLDERCLOSED", Color.BLACK, lineColor, folderDefBackColor, fillColor, folderDefCharColor, charColor );

            IconTable.adjustIcon( "CFOLDER", Color.BLACK, lineColor, folderDefBackColor, fillColor, folderDefCharColor, charColor );
            IconTable.adjustIcon( "FOLDERCCLOSED", Color.BLACK, lineColor, folderDefBackColor, fillColor, folderDefCharColor, charColor );

            IconTable.adjustIcon( "FFOLDER", Color.BLACK, lineColor, folderDefBackColor, fillColor, folderDefCharColor, charColor );
            IconTable.adjustIcon( "FOLDERFCLOSED", Color.BLACK, lineColor, folderDefBackColor, fillColor, folderDefCharColor, charColor );

            IconTable.adjustIcon( "FOLDERQ", Color.BLACK, lineColor, folderDefBackColor, fillColor, folderDefCharColor, charColor );
            IconTable.adjustIcon( "FOLDERQCLOSED", Color.BLACK, lineColor, folderDefBackColor, fillColor, folderDefCharColor, charColor );

            IconTable.adjustIcon( "STATUS", folderDefCharColor, lineColor, Color.BLACK, fillColor, new Color( 103, 252, 60 ), lineColor );
            IconTable.adjustIconRO( "STATUS", folderDefCharColor, fillColor, Color.BLACK, lineColor, new Color( 103, 252, 60 ), fillColor );

        }
    }

    /**
     * Replaces the fixed resource icons set in initComponents with ones generated by IconTable, so
     * theme recolouring shows on every button and menu item listed here.
     */
    private void updateIcons() {
        assignIcon( mnuEditRef, "DNA" );

        assignIcon( mnuSortClonesAZ, "SORTAZ" );
        assignIcon( mnuSortClonesZA, "SORTZA" );
        assignIcon( mnuSortSeqAZ, "SORTAZ" );
        assignIcon( mnuSortSeqZA, "SORTZA" );

        assignIcon( cmdSortAZ, "SORTAZ" );
        assignIcon( cmdSortZA, "SORTZA" );

        assignIcon( mnuSortLarge, "SORTLRG" );
        assignIcon( mnuSortSmall, "SORTSML" );

        assignIcon( mnuOpen, "OPEN" );
        assignIcon( cmdOpen, "OPEN_DD" );

        assignIcon( mnuCopy, "COPY" );
        assignIcon( cmdAddSequence, "PLUS" );
        assignIcon( mnuAddClone, "PLUS" );
        assignIcon( mnuPaste, "PASTE" );
        assignIcon( mnuAddSeqs, "PLUS" );
        assignIcon( cmdRemFiles, "MINUS" );
        assignIcon( mnuRemSeq, "MINUS" );
        assignIcon( mnuNew, "NEW" );
        assignIcon( cmdNew, "NEW" );
        assignIcon( mnuSave, "SAVE" );
        assignIcon( mnuSaveAs, "SAVE" );
        assignIcon( mnuToggleStatus, "STATUS" );
        assignIcon( cmdSave, "SAVE" );
        assignIcon( mnuAlign, "ALIGN" );
        assignIcon( cmdAlign, "ALIGN" );
        assignIcon( mnuIntAlign, "ALIGN2" );
        assignIcon( cmdIntAlign, "ALIGN2" );
        assignIcon( mnuSortClonesIconUp, "SORTFUP" );
        assignIcon( mnuSortClonesIconDn, "SORTFDN" );
        assignIcon( mnuSortSeqIconUp, "SORTFUP" );
        assignIcon( mnuSortSeqIconDn, "SORTFDN" );
        assignIcon( mnuFind, "FIND" );
        assignIcon( mnuFindNext, "FIND" );
        assignIcon( cmdCircular, "CIRCLE" );
        // The selected icon is LINEAR because the toggle's selected state means linear topology.
        cmdCircular.setSelectedIcon( IconTable.genIcon( cmdCircular, "LINEAR" ) );
        cmdAlign.setRolloverIcon( IconTable.genIcon( cmdAlign, "ALIGN" ) );
        cmdIntAlign.setRolloverIcon( IconTable.genIcon( cmdIntAlign, "ALIGN2" ) );
        assignIcon( mnuAboutMuSIC, "MUSIC" );
        statusLabel.setIcon( IconTable.genIcon( null, "MUSIC16" ) );

        assignIcon( mnuUndo, "UNDO" );
        assignIcon( cmdUndo, "UNDO" );
        assignIcon( mnuRedo, "REDO" );
        assignIcon( cmdRedo, "REDO" );
        assignIcon( mnuExit, "EXIT" );
        assignIcon( cmdExit, "EXIT" );

    }

    /**
     * Generates the named icon for the given button through IconTable and installs it.
     */
    private void assignIcon( javax.swing.AbstractButton b, String iconName ) {
        b.setIcon( IconTable.genIcon( b, iconName ) );

    }

    /**
     * Start-up: loads icons, binds the history store, reinstalls the last theme saved under
     * "music_theme" and sets defaults for title bars and text components. Base colours for
     * chromatogram windows are taken from the theme's UI keys when present; otherwise the Globals
     * defaults stay.
     */
    public static void main( String args[] ) {
        IconTable.loadIcons();
        Globals.history.setApp( FrmMain.class, "MuSIC" );
        ThemeManager.installLastThemeFor( "music_theme" );
        TitleBarTools.setDefaultShowFrameAoTButton( true );
        TextComponentTools.setDefaultShowGhostText( true );
        TextComponentTools.setDefaultChangeListenersEnabled( true );
        TextComponentTools.setDefaultToolTipDisabled( true );
        Color color = UIManager.getColor( "MolBioTools.ChromatWindow.bordercolorG" );
        if( color != null ) {
            Globals.colorG = color;
        }
        color = UIManager.getColor( "MolBioTools.ChromatWindow.bordercolorT" );
        if( color != null ) {
            Globals.colorT = color;
        }
        color = UIManager.getColor( "MolBioTools.ChromatWindow.bordercolorC" );
        if( color != null ) {
            Globals.colorC = color;
        }
        color = UIManager.getColor( "MolBioTools.ChromatWindow.bordercolorA" );
        if( color != null ) {
            Globals.colorA = color;
        }

        // On the event thread the frame is built, initialised through the splash, registered for
        // theme changes and given the current theme before it is shown; the title fonts are read
        // from it afterwards.
        EventQueue.invokeLater( () -> {
            FrmMain m = new FrmMain();
            m.showSplashScreen();
            ThemeManager.addThemeChangeListener( m );
            m.themeChangeEvent( null );
            m.setVisible( true );
            Globals.titleFont = m.getFont();
            Globals.titleFontBold = Globals.titleFont.deriveFont( Font.BOLD );

            // A first command-line argument naming an existing file is opened as the project; a
            // missing file is ignored.
            if( args.length > 0 ) {
                File file = new File( args[0] );
                if( file.exists() ) {
                    m.openFile( file );
                }
            }
        } );
    }

    /**
     * Shows the modal reference-loading dialog and disposes it once it returns.
     */
    public void loadSavedRef() {
        FrmLoadRef f = new FrmLoadRef( this, true );
        f.setVisible( true );
        f.dispose();
    }

    void goToTextPanelStart() {
        // Puts the caret at the start of the text pane with an empty selection.
        txtSeq.setSelectionStart( 0 );
        txtSeq.setSelectionEnd( 0 );
    }

    /**
     * Adds each file as an embedded-file node through the progress dialog, with the maximum set to
     * the file count; null or an empty array does nothing.
     */
    void embedFiles( final File[] files ) {
        if( ( files == null ) || ( files.length == 0 ) ) {
            return;
        }
        Globals.formStatusBar.setShowPercent( true );
        Globals.progBarThumbRenderer.setEndColors( Globals.alignColor );
        Globals.formStatusBar.setTitle( "Embedding files." );
        Globals.formStatusBar.setMaximum( files.length );
        Globals.formStatusBar.setValue( 0 );
        Globals.formStatusBar.run( new ThreadRunner() {

            @Override
            public void run() {
                pEmbedFiles( files );
            }
        } );

    }

    /**
     * Single-file version of the method above, with a progress maximum of 1; null does nothing.
     */
    void embedFiles( final File file ) {
        if( file == null ) {
            return;
        }
        Globals.formStatusBar.setShowPercent( true );
        Globals.progBarThumbRenderer.setEndColors( Globals.alignColor );
        Globals.formStatusBar.setTitle( "Embedding file." );
        Globals.formStatusBar.setMaximum( 1 );
        Globals.formStatusBar.setValue( 0 );
        Globals.formStatusBar.run( new ThreadRunner() {

            @Override
            public void run() {
                pEmbedFiles( file );
            }
        } );

    }

    /**
     * Adds one NodeEmbeddedFile per file under the embedded-files folder and advances the progress
     * bar by one each time, so with three files it reads 1, 2 and 3. The folder is then refreshed
     * and opened, and the project marked changed.
     */
    private void pEmbedFiles( File[] files ) {
        int x = 0;
        for( File file : files ) {
            NodeEmbeddedFile newEFNode = new NodeEmbeddedFile( file );
            tree.addNode( newEFNode, TreeNodes.nodeEFiles );
            x++;
            Globals.formStatusBar.setValue( x );
        }
        tree.notifyNodeChanged( TreeNodes.nodeEFiles );
        tree.expandNode( TreeNodes.nodeEFiles );
        TreeNodes.nodeProject.setChanged( true );
    }

    /**
     * Same steps as the array version for one file; the bar moves straight to 1.
     */
    private void pEmbedFiles( File file ) {
        int x = 0;
        NodeEmbeddedFile newEFNode = new NodeEmbeddedFile( file );
        tree.addNode( newEFNode, TreeNodes.nodeEFiles );
        x++;
        Globals.formStatusBar.setValue( x );
        tree.notifyNodeChanged( TreeNodes.nodeEFiles );
        tree.expandNode( TreeNodes.nodeEFiles );
        TreeNodes.nodeProject.setChanged( true );
    }

    /**
     * Tag numbers of the binary project format read by OpenBinaryProject; TAG_SIGNATURE is the
     * file ID it checks. The values have to match what is in the files, so they must not be
     * renumbered.
     */
    private class FileMakerEnums {

        //TagName enumeration
        public static final String TAG_SIGNATURE = "MuSIC";

        public static final int TAG_REF = 1;

        public static final int TAG_ROI = 2;

        public static final int TAG_TRIMSEQL = 3;

        public static final int TAG_TRIMSEQR = 4;

        public static final int TAG_CLONEFOLDER = 5;

        public static final int TAG_CLONE = 6;

        public static final int TAG_SEQ = 7;

        public static final int TAG_ALIGNMENT = 8;

        public static final int TAG_NOTE = 9;

        public static final int TAG_PLATE = 10;

        public static final int TAG_ALIGNROI = 11;

        public static final int TAG_ALIGNSEQ = 12;

        public static final int TAG_FILE = 13;

        public static final int TAG_SELECTEDITEM = 14;

        public static final int TAG_CHROMAT_NEW = 20;

        public static final int TAG_CHROMAT_SEQ = 21;

        public static final int TAG_CHROMAT_TRACE = 22;

        public static final int TAG_CHROMAT_CONF = 23;

        public static final int TAG_CHROMAT_BASEPOS = 24;

        public static final int TAG_CHROMAT_PEAKS = 25;

        public static final int TAG_HEADER_CREATED_BY = 26;

        public static final int TAG_HEADER_CREATED_DATE = 27;

        public static final int TAG_HEADER_CREATED_TIME = 28;

        public static final int TAG_HEADER_SAVED_BY = 29;

        public static final int TAG_HEADER_SAVED_DATE = 30;

        public static final int TAG_HEADER_SAVED_TIME = 31;

        public static final int TAG_HEADER_LOCKED = 32;

        public static final int TAG_HEADER_COMPRESS = 33;

        /**
         * Packed header entry, decoded as NUL-separated fields in OpenBinaryProject.
         */
        public static final int TAG_HEADER = 65535;

        /**
         * Not a tag: it is compared with an entry's userDef to mark Huffman-coded note text.
         */
        public static final int TAG_USER_COMPRESSED = 100;

    }

    /**
     * Alignment needs a non-empty reference sequence; without one an error is logged and false is
     * returned.
     */
    private boolean readyToAlign() {
        if( TreeNodes.nodeRefSeq.seq.length() == 0 ) {
            Globals.frmStatus.addLog( "Alignment failed. No reference sequence provided.", Color.red );
            return false;
        }
        return true;
    }
    /**
     * Progress counters shared by alignClone calls within one job: seqCount is the total to align
     * and seqAligned how many have been tried.
     */
    private int seqAligned = 0;
    private int seqCount = 0;

    /**
     * Aligns every selected tree node that is a folder.
     */
    public void alignSelectedClones() {
        alignSelectedClones( tree.getSelectedNodes() );
    }

    /**
     * Logs the topology, then aligns the given nodes through the progress dialog, coloured with
     * alignColor. Nothing runs when the reference is empty.
     */
    public void alignSelectedClones( final MuSICGraphicTreeNode[] selNodes ) {
        if( !readyToAlign() ) {
            return;
        }
        Globals.frmStatus.addLog( "Aligning selected clones" );
        Globals.frmStatus.addLog( "   - Alignment reference sequence topology = " + ( Globals.options.circular ? "circular" : "linear" ), true, false );
        success = false;
        Globals.formStatusBar.setShowPercent( true );
        Globals.progBarThumbRenderer.setEndColors( Globals.alignColor );
        Globals.formStatusBar.setTitle( "Aligning clones." );
        Globals.formStatusBar.run( new ThreadRunner() {

            @Override
            public void run() {
                alignClones( selNodes );
            }
        } );
    }

    /**
     * Aligns every clone folder under the clone root through the progress dialog; nothing runs
     * when the reference is empty.
     */
    public void alignAll() {
        if( !readyToAlign() ) {
            return;
        }
        success = false;
        Globals.formStatusBar.setShowPercent( true );
        Globals.progBarThumbRenderer.setEndColors( Globals.alignColor );
        Globals.formStatusBar.setTitle( "Aligning clones." );
        Globals.formStatusBar.run( new ThreadRunner() {

            @Override
            public void run() {
                alignClones();
            }
        } );
    }

    /**
     * Aligns one clone whose key starts with 'Clone_', sizing the progress bar to its sequence
     * count; any other node only logs an error. The project is marked changed as soon as the run
     * call returns.
     */
    public void alignSingle( final NodeFolder clone ) {
        if( !readyToAlign() ) {
            return;
        }
        if( ( clone != null ) && ( clone instanceof NodeFolder ) && clone.getTreeKey().startsWith( "Clone_" ) ) {
            success = false;
            seqCount = 0;
            seqAligned = 0;
            seqCount = clone.getChildNodeCount( NodeSeq.class );
            Globals.formStatusBar.setShowPercent( true );
            Globals.progBarThumbRenderer.setEndColors( Globals.alignColor );
            Globals.formStatusBar.setValues( 0, seqCount, 0, "Aligning clone." );
            Globals.formStatusBar.run( new ThreadRunner() {

                @Override
                public void run() {
                    alignClone( clone );
                }
            } );
            TreeNodes.nodeProject.setChanged( true );
        } else {
            Globals.frmStatus.addLog( "Alignment failed. The selected item is not a clone folder.", Color.red );
        }
    }

    /**
     * Counts the sequences in every folder among the given nodes, sizes the bar to that total and
     * aligns each folder in turn; non-folders are skipped. Example: two folders with 3 and 4
     * sequences give a maximum of 7, and the bar advances once per sequence across both.
     */
    private void alignClones( final MuSICGraphicTreeNode[] selNodes ) {
        if( !readyToAlign() ) {
            return;
        }
        seqAligned = 0;
        seqCount = 0;
        for( MuSICGraphicTreeNode clone : selNodes ) {
            if( clone instanceof NodeFolder ) {
                seqCount += clone.getChildNodeCount( NodeSeq.class );
            }
        }
        // With no sequences anywhere, nothing is aligned and the project is not marked changed.
        if( seqCount == 0 ) {
            Globals.frmStatus.addLog( "    Alignment failed. No sequences found to align.", true, false, Color.red );
        } else {
            Globals.formStatusBar.setValues( 0, seqCount, 0, "Aligning all clones." );
            for( MuSICGraphicTreeNode clone : selNodes ) {
                if( clone instanceof NodeFolder ) {
                    Globals.frmStatus.addLog( "Aligning clone: " + clone.getText() + "..." );
                    alignClone( ( NodeFolder ) clone );
                }
            }
            TreeNodes.nodeProject.setChanged( true );
        }
    }

    /**
     * Same as the selected-node version, but collects every clone folder directly under the clone
     * root, and repaints the tree afterwards.
     */
    private void alignClones() {
        Globals.frmStatus.addLog( "Aligning all clones." );
        Globals.frmStatus.addLog( "   - Alignment reference sequence topology = " + ( Globals.options.circular ? "circular" : "linear" ), true, false );
        if( !readyToAlign() ) {
            return;
        }
        seqAligned = 0;
        seqCount = 0;
        ArrayList<GraphicTreeNode> cloneNodes = GraphicTreeNode.getChildNodes( TreeNodes.nodeCloneFolder, NodeCloneFolder.class );
        if( !( cloneNodes.isEmpty() ) ) {
            for( GraphicTreeNode clone : cloneNodes ) {
                seqCount += clone.getChildNodeCount( NodeSeq.class );
            }
        }
        if( seqCount == 0 ) {
            Globals.frmStatus.addLog( "    Alignment failed. No sequences found to align.", true, false, Color.red );
        } else {
            Globals.formStatusBar.setValues( 0, seqCount, 0, "Aligning all clones." );
            for( GraphicTreeNode node : cloneNodes ) {
                NodeFolder clone = ( NodeFolder ) node;
                Globals.frmStatus.addLog( "Aligning clone: " + clone.getText() + "..." );
                alignClone( clone );
            }
            TreeNodes.nodeProject.setChanged( true );
            tree.repaint();
        }
    }

    /**
     * Aligns each sequence in one clone against the reference with the global options and merges
     * the successes into one new alignment node added under the clone. Failed or throwing
     * sequences are logged and skipped, but still advance the shared progress counter. No
     * successes means no node; exactly one skips the merge; a failed merge stops without adding
     * anything.
     */
    private void alignClone( NodeFolder clone ) {
        SeqAligner SA = new SeqAligner( Globals.options );
        SA.setReference( TreeNodes.nodeRefSeq );
        Merger merger = new Merger();
        ArrayList<GraphicTreeNode> nodes = GraphicTreeNode.getChildNodes( clone, NodeSeq.class );
        for( GraphicTreeNode node : nodes ) {
            NodeSeq seq = ( NodeSeq ) node;
            try {
                SA.setQuery( seq );
                if( SA.alignSequence() ) {
                    Globals.frmStatus.addLog( "   - Alignment of " + seq.getText() + " complete.", true, false, Color.GREEN );
                    merger.addAlignedSequence( SA.getAlignedSeqNode() );
                } else {
                    Globals.frmStatus.addLog( "   - Alignment of " + seq.getText() + " failed.", true, false, Color.ORANGE );
                }
                // Advanced for failed alignments too, so the bar reaches seqCount even when some
                // sequences fail.
                seqAligned++;
                Globals.formStatusBar.setValue( seqAligned );
            } catch( Exception e ) {
                Globals.frmStatus.addLog( "   - Alignment of " + seq.getText() + " failed. " + e, true, false, Color.ORANGE );
                Globals.formStatusBar.setValue( ++seqAligned );
            }
        }
        // seqCount is the job-wide total set by the caller, not this clone's own count.
        if( seqCount == 0 ) {
            Globals.frmStatus.addLog( "   - Alignment of clone " + clone.getText() + " failed. No valid sequences found.", Color.ORANGE );
            return;
        }
        if( merger.SequenceCount() == 0 ) {
            Globals.frmStatus.addLog( "   - Alignment of clone " + clone.getText() + " failed. No valid sequences found.", Color.ORANGE );
            return;
        }
        if( merger.SequenceCount() == 1 ) {
            Globals.frmStatus.addLog( "   - Skipping merge, only 1 sequence was aligned.", true, false, Color.ORANGE );
        } else {
            if( !merger.mergeAlignments() ) {
                Globals.frmStatus.addLog( "   - Merge failed.", true, false, Color.RED );
                return;
            }
            Globals.frmStatus.addLog( "   - Merge complete.", true, false, Color.GREEN );
        }
        // The alignment is named after the clone plus a timestamp in the format below, and stores
        // the options it was made with.
        NodeAlignment node = merger.getAlignment();
        SimpleDateFormat formatter = new SimpleDateFormat( "yyyy/MM/dd ',' HH:mm:ss aa" );
        java.util.Date date = new java.util.Date( System.currentTimeMillis() );
        node.setText( clone.getText() + "_Alignment_" + formatter.format( date ) );
        node.options = Globals.options.clone();
        // Added through Globals.mainForm.tree; the clone is opened if it was closed and the new
        // node selected.
        Globals.mainForm.tree.addNode( node, clone );
        if( !clone.expanded ) {
            Globals.mainForm.tree.expandNode( clone );
        }
        Globals.mainForm.tree.notifyNodeChanged( clone );
        Globals.mainForm.tree.setSelectedNode( node );
        Globals.frmStatus.addLog( "   - Alignment done.", true, false, Color.GREEN );
    }

    /**
     * Sorts the clone folders with the given comparator by rebuilding the clone root: a fresh
     * NodeClonesFolder receives the sorted clones first, then the root's other children, takes
     * over the old caption and replaces TreeNodes.nodeCloneFolder in the tree. Clones that were
     * expanded are opened again afterwards.
     */
    private void sortClones( Comparator c ) {
        ArrayList<GraphicTreeNode> cloneNodes = GraphicTreeNode.getChildNodes( TreeNodes.nodeCloneFolder, NodeCloneFolder.class );
        cloneNodes.sort( c );
        NodeClonesFolder folder = new NodeClonesFolder();
        for( GraphicTreeNode node : cloneNodes ) {
            folder.add( node, false );
        }
        // Notes and plates kept directly under the root, and the root's caption, move over too.
        for( GraphicTreeNode other : GraphicTreeNode.getChildNodes( TreeNodes.nodeCloneFolder, GraphicTreeNode.class ) ) if( !( other instanceof NodeCloneFolder ) ) folder.add( other, false );
        folder.setText( TreeNodes.nodeCloneFolder.getText() );
        // The old root is taken out and the new one added under the project, so every reference to
        // the clone root must go through TreeNodes.nodeCloneFolder.
        tree.removeNode( TreeNodes.nodeCloneFolder );
        TreeNodes.nodeCloneFolder = folder;
        tree.addNode( TreeNodes.nodeCloneFolder, TreeNodes.nodeProject );
        tree.expandNode( folder );
        for( GraphicTreeNode node : cloneNodes ) {
            if( node.expanded ) {
                tree.expandNode( node );
            }
        }
        TreeNodes.nodeProject.setChanged( true );
    }

    /**
     * Sorts folders among folders and sequences among sequences by name ignoring case, so 'abc'
     * comes before 'ABD'. Any folder or sequence comes before a node of another kind, while a
     * folder compared with a sequence, or two other nodes, counts as equal and keeps its order
     * under a stable sort.
     */
    private Comparator cAtoZ = ( Object o1, Object o2 ) -> {
        if( ( o2 instanceof NodeFolder ) && ( o1 instanceof NodeFolder ) || ( ( o2 instanceof NodeBaseSeq ) && ( o1 instanceof NodeBaseSeq ) ) ) {
            return ( ( GraphicTreeNode ) o1 ).getText().toUpperCase().compareTo( ( ( GraphicTreeNode ) o2 ).getText().toUpperCase() );
        } else if( ( ( o1 instanceof NodeBaseSeq ) || ( o1 instanceof NodeFolder ) ) && ( !( o2 instanceof NodeBaseSeq ) && !( o2 instanceof NodeFolder ) ) ) {
            return -1;
        } else if( ( ( o2 instanceof NodeBaseSeq ) || ( o2 instanceof NodeFolder ) ) && ( !( o1 instanceof NodeBaseSeq ) && !( o1 instanceof NodeFolder ) ) ) {
            return 1;
        } else {
            return 0;
        }
    };

    /**
     * Mirror of cAtoZ: names compare in reverse, so 'ABD' comes before 'abc', while folders and
     * sequences still sort ahead of other nodes.
     */
    private Comparator cZtoA = ( Object o1, Object o2 ) -> {
        if( ( o1 instanceof NodeFolder ) && ( o2 instanceof NodeFolder ) || ( ( o2 instanceof NodeBaseSeq ) && ( o1 instanceof NodeBaseSeq ) ) ) {
            return ( ( GraphicTreeNode ) o2 ).getText().toUpperCase().compareTo( ( ( GraphicTreeNode ) o1 ).getText().toUpperCase() );
        } else if( ( ( o1 instanceof NodeBaseSeq ) || ( o1 instanceof NodeFolder ) ) && ( !( o2 instanceof NodeBaseSeq ) && !( o2 instanceof NodeFolder ) ) ) {
            return -1;
        } else if( ( ( o2 instanceof NodeBaseSeq ) || ( o2 instanceof NodeFolder ) ) && ( !( o1 instanceof NodeBaseSeq ) && !( o1 instanceof NodeFolder ) ) ) {
            return 1;
        } else {
            return 0;
        }
    };

    /**
     * Sorts the clone root's children and each clone's children in place with the same comparator,
     * then removes and re-adds the clone root so the tree redraws in the new order, reopening
     * clones that were expanded.
     */
    private void sortClonesAndSequences( Comparator c ) {
        ArrayList<GraphicTreeNode> cloneNodes = GraphicTreeNode.getChildNodes( TreeNodes.nodeCloneFolder, NodeCloneFolder.class );
        TreeNodes.nodeCloneFolder.sortChildNodes( c );
        for( GraphicTreeNode node : cloneNodes ) {
            node.sortChildNodes( c );
        }
        tree.removeNode( TreeNodes.nodeCloneFolder );
        tree.addNode( TreeNodes.nodeCloneFolder, TreeNodes.nodeProject );
        tree.expandNode( TreeNodes.nodeCloneFolder );
        for( GraphicTreeNode node : cloneNodes ) {
            if( node.expanded ) {
                tree.expandNode( node );
            }
        }
        TreeNodes.nodeProject.setChanged( true );
    }

    /**
     * Sorts only the children inside each clone, leaving the clone order alone, then refreshes the
     * tree the same way.
     */
    private void sortSequences( Comparator c ) {
        ArrayList<GraphicTreeNode> cloneNodes = GraphicTreeNode.getChildNodes( TreeNodes.nodeCloneFolder, NodeCloneFolder.class );
        for( GraphicTreeNode node : cloneNodes ) {
            node.sortChildNodes( c );
        }
        tree.removeNode( TreeNodes.nodeCloneFolder );
        tree.addNode( TreeNodes.nodeCloneFolder, TreeNodes.nodeProject );
        tree.expandNode( TreeNodes.nodeCloneFolder );
        for( GraphicTreeNode node : cloneNodes ) {
            if( node.expanded ) {
                tree.expandNode( node );
            }
        }
        TreeNodes.nodeProject.setChanged( true );
    }

    public void redo() {
        //Handled by Undo Manager
        Globals.undoManager.redo();
    }

    public void undo() {
        //Handled by Undo Manager
        Globals.undoManager.undo();
    }

    /**
     * Called by the undo manager; events with property ID 100 refresh the enabled state and
     * tooltips of the undo and redo buttons and menu items, using the undo manager's names for the
     * next undo and redo, and other IDs are ignored.
     */
    @Override
    public void propertyChanged( UndoRedo.ChangeEvent... events ) {
        for( UndoRedo.ChangeEvent event : events ) {
            switch( event.propertyID ) {
                case 100:
                    cmdUndo.setEnabled( Globals.undoManager.canUndo() );
                    cmdUndo.setToolTipText( Globals.undoManager.getUndoName() );
                    cmdRedo.setEnabled( Globals.undoManager.canRedo() );
                    cmdRedo.setToolTipText( Globals.undoManager.getRedoName() );
                    mnuUndo.setEnabled( Globals.undoManager.canUndo() );
                    mnuUndo.setToolTipText( Globals.undoManager.getUndoName() );
                    mnuRedo.setEnabled( Globals.undoManager.canRedo() );
                    mnuRedo.setToolTipText( Globals.undoManager.getRedoName() );
                    break;
            }
        }
    }
}
