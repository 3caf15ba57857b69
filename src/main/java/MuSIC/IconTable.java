/*
 * A static registry of the application's icons, read from classpath resources under /images24/.
 * loadIcons() fills treeIcons, the general lookup table, with the named single icons from the top
 * folder and with each PNG found in the menu subfolders; the PNGs also go into their public
 * per-menu chains. defaultIcons keeps only the named icons. The recolour methods copy an icon from
 * defaultIcons, change it through ImageTools and register the copy in treeIcons under a new key,
 * and resetDefaultIcons rebuilds treeIcons to undo them. getIcon and getLoadedIcon upper-case
 * their key and fall back to the QUESTION icon, so loadIcons() must have run and loaded QUESTION
 * before any lookup.
 */
package MuSIC;

import BinaryTrees.BinaryChain;

import Data.LoadedIcon;

import UserTools.ImageTools;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconTable
{
    /**
     * Key of the fallback icon. It must be in iconNames and must load, because the getters use the
     * result of its lookup without a null check.
     */
    private final static String QUESTION_ICON_KEY = "QUESTION";
    
    /**
     * Names of the single icons loaded straight from IMAGEPATH as NAME.png. Each icon that is
     * found is keyed by this upper-case name, and only these names can be a source for the
     * recolour methods.
     */
    private static final String[] iconNames = 
    {
        "ALIGN", "ALIGN2", "ALIGN3", "ALIGN4", "BOLD", "CFOLDER", "CIRCLE", "CLOSED", "COPY",
        "DOWNLOAD", "DNA", "EDIT", "EMBEDDEDFILE", "EXPORTITEM", "EXIT", "EXIT2", "FIND",
        "FFOLDER", "FOLDER", "FOLDERCCLOSED", "FOLDERCLOSED", "FOLDERFCLOSED",
        "FOLDERRCLOSED", "QUESTIONFOLDER", "ITALICS", "INFO", "IMPORTITEM", "LINEAR", "MUSIC", "MUSIC16", "MINUS",
        "NOTES", "OPENED", "OPEN_DD", "OPEN", "NEW", "ORF", "PAINTBRUSH", "PASTE", "PLATEMAP", "PLUS", "PROJECTNOTES",
        "QSHELIX", "QUESTION", "QUESTIONCLOSED", "REDX", "REDO", "REDO2", "REF", "RFOLDER", "RESET", "REMOVE", "SAVE",
        "SAVE2", "SAVEFILE", "SHELIXL", "SHELIXR", "SORTFUP", "SORTFDN", "STATUS", "UPLOAD", "UNDO", "UNDO2", "USER",
        "SORTAZ", "SORTZA", "SORTAZ2", "SORTZA2", "SORTLRG", "SORTSML", "T1", "T2", "T3", "T4", "T5", "T6"
    };
    
    /**
     * Holds every loaded icon plus the recoloured copies; getIcon, getLoadedIcon and the menu
     * getters' fallbacks look up here.
     */
    private static final BinaryChain<LoadedIcon> treeIcons = new BinaryChain<>();
    /**
     * Holds only the icons from iconNames. The recolour methods only read from it, so each
     * recolouring starts from the original and resetDefaultIcons can restore the originals.
     */
    private static final BinaryChain<LoadedIcon> defaultIcons = new BinaryChain<>();
    public static final String IMAGEPATH = "/images24/";
    private static final String FOLDERSIMAGEPATH = IMAGEPATH + "foldericons/";
    private static final String SEQUENCESIMAGEPATH = IMAGEPATH + "sequenceicons/";
    private static final String MAINIMAGEPATH = IMAGEPATH + "mainicons/";
    private static final String ALIGNMENTIMAGEPATH = IMAGEPATH + "alignmenticons/";
    private static final String NOTEIMAGEPATH = IMAGEPATH + "noteicons/";
    private static final String PLATEMAPIMAGEPATH = IMAGEPATH + "plateicons/";
    private static final String SHAREDIMAGEPATH = IMAGEPATH + "sharedicons/";

    /**
     * Per-menu icon lists that loadIcons() fills from their subfolders and then sorts with
     * LoadedIcon.loadedIconComparator.
     */
    public static final BinaryChain<LoadedIcon> mainIconMenus = new BinaryChain<>();
    public static final BinaryChain<LoadedIcon> folderIcons = new BinaryChain<>();
    public static final BinaryChain<LoadedIcon> seqIcons = new BinaryChain<>();
    public static final BinaryChain<LoadedIcon> noteIcons = new BinaryChain<>();
    public static final BinaryChain<LoadedIcon> alignIconMenus = new BinaryChain<>();
    public static final BinaryChain<LoadedIcon> platemapIconMenus = new BinaryChain<>();
    
    /**
     * Loads all of the icons for MuSIC (notably into alignIconMenus, platemapIconMenus, mainIconMenus, folderIcons, seqIcons, noteIcons)
     */
    static void loadIcons()
    {
        //Load all special and single icons
        for(String iconName : iconNames)
        {
            ImageIcon icon = null;
            
            try
            {
                // A missing file makes getResource return null and the ImageIcon constructor throw
                // NullPointerException. That exception is caught below, so an absent name skips
                // only its own icon and loading goes on.
                icon = new ImageIcon(IconTable.class.getResource(IMAGEPATH + iconName + ".png"));
                
                if(icon != null)
                {
                    LoadedIcon lIcon = new LoadedIcon();
                    lIcon.icon = icon;
                    lIcon.lookupname = iconName;
                    // The same object goes into both chains, so treeIcons and defaultIcons share
                    // it.
                    treeIcons.add(lIcon);
                    defaultIcons.add(lIcon);
                }
            }
            catch(NullPointerException e)
            {
                System.err.println("Failed to find icon file: " + IMAGEPATH + iconName+".png");
            }
        }
        
        //load main menu icons
        loadIcons(MAINIMAGEPATH, mainIconMenus);
        
        //load folder menu icons
        loadIcons(FOLDERSIMAGEPATH, folderIcons);
        
        //load sequences menu icons
        loadIcons(SEQUENCESIMAGEPATH, seqIcons);
        
        //load notes menu icons
        loadIcons(NOTEIMAGEPATH, noteIcons);
        
        //load alignments menu icons
        loadIcons(ALIGNMENTIMAGEPATH, alignIconMenus);
        
        //load shared menu icons
        BinaryChain<LoadedIcon> sharedIconMenus = new BinaryChain<>();
        // Shared icons are kept in a local chain, not a field, and reach the menus only through
        // the copy loop below.
        loadIcons(SHAREDIMAGEPATH, sharedIconMenus);
        
        //load platemap menu icons
        loadIcons(PLATEMAPIMAGEPATH, platemapIconMenus);
        
        //add shared menu icons to all the other menus
        for(LoadedIcon item : sharedIconMenus)
        {
            // Shared icons join the folder, sequence, note and alignment menus, but not the main
            // or plate-map menus.
            folderIcons.add(item);
            seqIcons.add(item);
            noteIcons.add(item);
            alignIconMenus.add(item);
        }
        
        //sort all menus
        mainIconMenus.sort(LoadedIcon.loadedIconComparator);
        // Sorting runs after the shared icons are merged, so they take their sorted place in each
        // menu.
        folderIcons.sort(LoadedIcon.loadedIconComparator);
        seqIcons.sort(LoadedIcon.loadedIconComparator);
        noteIcons.sort(LoadedIcon.loadedIconComparator);
        alignIconMenus.sort(LoadedIcon.loadedIconComparator);
        platemapIconMenus.sort(LoadedIcon.loadedIconComparator);
    }
    
    /**
     * Drops every recolored and _RO entry from treeIcons and puts back the originals, each keyed
     * by its lookupname, and the menu icons that loadIcons registered.
     */
    public static void resetDefaultIcons()
    {
        // The menu icons are re-added with the same single-argument add that loadIcons used, while
        // the named icons are re-added under an explicit lookupname key.
        treeIcons.clear();
        
        for(LoadedIcon icon : defaultIcons)
            treeIcons.add(icon, icon.lookupname);
        for(BinaryChain<LoadedIcon> menu : Arrays.asList(mainIconMenus, folderIcons, seqIcons, noteIcons, alignIconMenus, platemapIconMenus))
            for(LoadedIcon icon : menu)
                treeIcons.add(icon);
    }
    
    /**
     * Shorthand that registers the recoloured copy under the source's own name, so later lookups
     * of that name find the copy.
     */
    public static void adjustIcon(String iconName, Color ... colors)
    {
        adjustIcon(iconName, iconName, colors);
    }
    
    /**
     * Colours come in from-to pairs: colors[0] becomes colors[1], colors[2] becomes colors[3], and
     * so on. A trailing unpaired colour is ignored, because the loop runs only while x+1 is in
     * range.
     */
    public static void adjustIcon(String srcIconName, String destIconName, Color ... colors)
    {
        if(srcIconName == null || srcIconName.isEmpty())
            return;
        
        srcIconName = srcIconName.toUpperCase();
        
        // The source always comes from defaultIcons, so repeated calls start from the original
        // image rather than stacking changes; menu-folder icons are never in defaultIcons, so for
        // them the method returns without change.
        LoadedIcon item = defaultIcons.get(srcIconName);
        if(item == null)
            return;
        
        
        LoadedIcon lIcon = new LoadedIcon();
        lIcon.icon = item.icon;
        
        for(int x = 0; x<colors.length-1; x+=2)
        {
            // A pair whose source colour already appeared as an earlier source is skipped, so the
            // first mapping for a colour wins; with {RED, BLUE, RED, GREEN}, only RED to BLUE is
            // applied.
            boolean alreadyDone = false;
            
            for(int y = 0; y<x; y+=2)
                if(colors[x].equals(colors[y]))
                    alreadyDone = true;
            
            if(!alreadyDone)
                lIcon.icon = ImageTools.replaceIconColor(lIcon.icon, colors[x], colors[x+1]);
        }
        
        // Stored under destIconName upper-cased, as getIcon and getLoadedIcon upper-case their key
        // before the lookup.
        lIcon.lookupname = destIconName.toUpperCase();
        // Only the icon, name and description are set on the copy.
        lIcon.description = item.description;
        treeIcons.add(lIcon, lIcon.lookupname);
    }
    
    public static void colorizeIcon(String iconName, Color color)
    {
        colorizeIcon(iconName, iconName, color);
    }
    
    public static void colorizeIconRO(String iconName, Color color)
    {
        colorizeIconRO(iconName, iconName, color);
    }
    
    /**
     * Tints the whole icon through ImageTools.colorizeIcon instead of using colour pairs; a null,
     * empty or unknown source name returns without change.
     */
    public static void colorizeIcon(String srcIconName, String destIconName, Color color)
    {
        if(srcIconName == null || srcIconName.isEmpty())
            return;
        
        srcIconName = srcIconName.toUpperCase();
        
        LoadedIcon item = defaultIcons.get(srcIconName);
        if(item == null)
            return;
        
        
        LoadedIcon lIcon = new LoadedIcon();
        lIcon.icon = item.icon;
        
        lIcon.icon = ImageTools.colorizeIcon(lIcon.icon, color);
        
        lIcon.lookupname = destIconName.toUpperCase();
        lIcon.description = item.description;
        treeIcons.add(lIcon, lIcon.lookupname);
    }
    
    public static void colorizeIconRO(String srcIconName, String destIconName, Color color)
    {
        if(srcIconName == null || srcIconName.isEmpty())
            return;
        
        srcIconName = srcIconName.toUpperCase();
        
        LoadedIcon item = defaultIcons.get(srcIconName);
        if(item == null)
            return;
        
        
        LoadedIcon lIcon = new LoadedIcon();
        lIcon.icon = item.icon;
        
        lIcon.icon = ImageTools.colorizeIcon(lIcon.icon, color);
        
        // The _RO suffix keeps this copy beside the plain one; colorizeIconRO("folder", c)
        // registers FOLDER_RO and leaves FOLDER untouched.
        lIcon.lookupname = destIconName.toUpperCase() + "_RO";
        lIcon.description = item.description;
        treeIcons.add(lIcon, lIcon.lookupname);
    }
    
    public static void adjustIconRO(String iconName, Color ... colors)
    {
        adjustIconRO(iconName, iconName, colors);
    }
    
    public static void adjustIconRO(String srcIconName, String destIconName, Color ... colors)
    {
        if(srcIconName == null || srcIconName.isEmpty())
            return;
        
        srcIconName = srcIconName.toUpperCase();
        
        LoadedIcon item = defaultIcons.get(srcIconName);
        if(item == null)
            return;
        
        
        LoadedIcon lIcon = new LoadedIcon();
        lIcon.icon = item.icon;
        
        // Unlike adjustIcon, every pair is applied in order with no duplicate check, so a later
        // pair sees earlier results; with {RED, BLUE, BLUE, GREEN}, red areas also end up green.
        for(int x = 0; x<colors.length-1; x+=2)
            lIcon.icon = ImageTools.replaceIconColor(lIcon.icon, colors[x], colors[x+1]);
        
        lIcon.lookupname = destIconName.toUpperCase() + "_RO";
        lIcon.description = item.description;
        treeIcons.add(lIcon, lIcon.lookupname);
    }
    
    /**
     * Adds each PNG directly inside path to storage and to treeIcons, without entering subfolders.
     * The name passed to setFileName is the file name minus its last four characters, so dna.png
     * gives dna.
     */
    public static void loadIcons(String path, BinaryChain<LoadedIcon> storage)
    {
        try
        {
            URI uri = MuSICGraphicTreeNode.class.getResource(path).toURI();
            if(uri == null)
                return;
            
            
            // A jar resource URI cannot become a Path in the default file system, so a zip file
            // system is opened on the jar for the walk.
            if(uri.getScheme().equals("jar"))
            {
                FileSystem fileSystem = FileSystems.newFileSystem(uri, Collections.<String, Object>emptyMap());
                Path myPath = fileSystem.getPath(path);
                Stream<Path> walk = Files.walk(myPath, 1);
                Iterator<Path> it = walk.iterator();
                while(it.hasNext())
                {
                    String filename = it.next().toString();
                    // The check ignores case, and the folder entry that Files.walk also yields
                    // fails it.
                    if(filename.toLowerCase().endsWith(".png"))
                    {
                        System.out.println(filename);
                        // filename here is the absolute path inside the jar, so getResource can
                        // load it as a class-path resource.
                        Icon icon = new ImageIcon(MuSICGraphicTreeNode.class.getResource(filename));
                        LoadedIcon lIcon = new LoadedIcon();
                        lIcon.icon = (ImageIcon) icon;
                        String baseFilename = new File(filename).getName();
                        lIcon.setFileName(baseFilename.substring(0, baseFilename.length()-4));
                        storage.add(lIcon);
                        treeIcons.add(lIcon);
                    }
                }
                walk.close();
                // Closing the file system lets the next call open the same jar again, because
                // FileSystems.newFileSystem throws if one is already open for it.
                fileSystem.close();
            }
            else
            {
                // Outside a jar, the resource is a plain directory and each file is loaded through
                // its file URL.
                Path myPath = Paths.get(uri);
                Stream<Path> walk = Files.walk(myPath, 1);
                Iterator<Path> it = walk.iterator();
                while(it.hasNext())
                {
                    String filename = it.next().toString();
                    if(filename.toLowerCase().endsWith(".png"))
                    {
                        File file = new File(filename);
                        URL imgURL = file.toURI().toURL();
                        Icon icon = new ImageIcon(imgURL);
                        LoadedIcon lIcon = new LoadedIcon();
                        lIcon.icon = (ImageIcon) icon;
                        String baseFilename = file.getName();
                        lIcon.setFileName(baseFilename.substring(0, baseFilename.length()-4));
                        storage.add(lIcon);
                        treeIcons.add(lIcon);
                    }
                }
                walk.close();
            }
        }
        catch (IOException | URISyntaxException ex)
        {
            // Only I/O and URI errors are caught, and icons added before the error stay in storage
            // and treeIcons.
            Logger.getLogger(IconTable.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Checks whether the given icon name exists
     * @param imageKey The icon key
     * @return true if an icon is registered under the key
     */
    public static boolean iconExists(String imageKey)
    {
        // Upper-cases the key, unlike hasIconKey, so any case matches; a null key throws
        // NullPointerException.
        return treeIcons.containsKey(imageKey.toUpperCase());
    }
    
    /**
     * Sets the icon of a tree node
     * @param node The tree node to set the icon
     * @param imageKey The primary icon for the node
     * @param defKey The default icon for the node (if no primary icon exists)
     */
    public static void setNodeIcon(MuSICGraphicTreeNode node, String imageKey, String defKey)
    {
        // The node keeps imageKey as its name even when the icon came from defKey or the QUESTION
        // fallback.
        node.setIcon(getIcon(imageKey, defKey));
        node.setIconName(imageKey);
    }
    
    /**
     * Sets the loaded icon of a tree node
     * @param node The tree node to set the loaded icon
     * @param imageKey The primary icon for the node
     * @param defKey The default icon for the node (if no primary icon exists)
     */
    public static void setNodeLoadedIcon(MuSICGraphicTreeNode node, String imageKey, String defKey)
    {
        node.setIcon(getLoadedIcon(imageKey, defKey));
        node.setIconName(imageKey);
    }
    
    public static LoadedIcon getFolderIcon(String key)
    {
        // Each menu getter looks in its own menu first and then calls getLoadedIcon with a fixed
        // general name, which ends at QUESTION if that name is also absent; a null key throws
        // NullPointerException.
        LoadedIcon icon = folderIcons.get(key.toUpperCase());
        if(icon != null && icon.icon != null)
            return icon;
        
        return getLoadedIcon("FOLDER");
    }
    
    public static LoadedIcon getPlateMapIcon(String key)
    {
        LoadedIcon icon = platemapIconMenus.get(key.toUpperCase());
        if(icon != null && icon.icon != null)
            return icon;
        
        return getLoadedIcon("PLATE");
    }
    
    public static LoadedIcon getAlignmentIcon(String key)
    {
        LoadedIcon icon = alignIconMenus.get(key.toUpperCase());
        if(icon != null && icon.icon != null)
            return icon;
        
        return getLoadedIcon("ALIGN");
    }
    
    public static LoadedIcon getNoteIcon(String key)
    {
        LoadedIcon icon = noteIcons.get(key.toUpperCase());
        if(icon != null && icon.icon != null)
            return icon;
        
        return getLoadedIcon("NOTE");
    }
    
    public static LoadedIcon getSequenceIcon(String key)
    {
        LoadedIcon icon = seqIcons.get(key.toUpperCase());
        if(icon != null && icon.icon != null)
            return icon;
        
        return getLoadedIcon("DNA");
    }
    
    public static boolean hasIconKey(String key)
    {
        // Matches the key exactly as given, with no upper-casing, so callers pass upper-case keys
        // as genIcon does.
        return treeIcons.containsKey(key);
    }
    
    public static ImageIcon getIcon(String key)
    {
        // A null key, a missing entry or an entry whose icon is null yields the QUESTION image.
        if(key == null)
            return treeIcons.get(QUESTION_ICON_KEY).icon;
        
        LoadedIcon icon = treeIcons.get(key.toUpperCase());
        return (icon != null && icon.icon != null) ? icon.icon : treeIcons.get(QUESTION_ICON_KEY).icon;
    }
    
    public static ImageIcon getIcon(String imageKey, String defKey)
    {
        if(imageKey == null)
            return treeIcons.get(QUESTION_ICON_KEY).icon;
        
        LoadedIcon icon = treeIcons.get(imageKey.toUpperCase());
        // defKey is used only when no entry exists for imageKey, and in that case it must be
        // non-null.
        if(icon == null)
            icon = treeIcons.get(defKey.toUpperCase());
        
        return icon != null ? icon.icon : treeIcons.get(QUESTION_ICON_KEY).icon;
    }
    
    public static LoadedIcon getLoadedIcon(String key)
    {
        // Follows the same chain as getIcon but returns the whole LoadedIcon entry.
        if(key == null)
            return treeIcons.get(QUESTION_ICON_KEY);
        
        LoadedIcon icon = treeIcons.get(key.toUpperCase());
        if(icon != null)
            return icon;
        
        return treeIcons.get(QUESTION_ICON_KEY);
    }
    
    public static LoadedIcon getLoadedIcon(String imageKey, String defKey)
    {
        if(imageKey == null)
            return treeIcons.get(QUESTION_ICON_KEY);
        
        LoadedIcon icon = treeIcons.get(imageKey.toUpperCase());
        if(icon == null)
            icon = treeIcons.get(defKey.toUpperCase());
        
        return icon != null ? icon : treeIcons.get(QUESTION_ICON_KEY);
    }
    
    public static ImageIcon genIcon(AbstractButton b, String key)
    {
        // The key is upper-cased before hasIconKey, which does no case folding itself; a null
        // result tells the caller that no icon is registered under the key.
        key = key.toUpperCase();
        
        return (hasIconKey(key) ? new LookupIcon(b, key) : null);
    }
}
