package Data;

import java.util.Comparator;

import javax.swing.ImageIcon;

public class LoadedIcon {

    /**
     * Entries without an order string sort before those with one, and order strings compare
     * lexically. Only when both lack one do descriptions decide, with a missing description first.
     * Two entries with neither compare equal.
     */
    public static final Comparator loadedIconComparator = new Comparator<LoadedIcon>() {
	static final int O1 = 1;
	static final int O2 = - O1;
	static final int EQ = 0;
	public int compare(LoadedIcon o1, LoadedIcon o2){
	    if((o1.orderString != null) && (o2.orderString == null)){
		return O1;
	    }
	    else if((o1.orderString == null) && (o2.orderString != null)){
		return O2;
	    }
	    else if((o1.orderString != null) && (o2.orderString != null)){
		return o1.orderString.compareTo(o2.orderString);
	    }
	    else if (o1.description != null && o2.description == null){
		return O1;
	    }
	    else if(o1.description == null && o2.description != null){
		return O2;
	    }
	    else if (o1.description != null && o2.description != null){
		return o1.description.compareTo(o2.description);
	    }
	    return EQ;
	}
    };
    public ImageIcon icon;

    // the string used to sort the collection.
    private String orderString;
    // the key string used to lookup the icon
    public String lookupname;
    // the string displayed if the icon isn't found
    public String description;
    // the string used to separate the sort portion of the order#lookup_description name
    private final static char SORT_SEP = '#';
    // the string used to separate the description

    private final static char DESC_SEP = '_';

    /**
     * Splits names of the form order#lookup_description. A separator at index 0 is not treated as
     * one. For example, "01#star_Gold Star" gives order "01", lookup "STAR" and description "Gold
     * Star". The filename must not be null, and any field a branch doesn't assign keeps its
     * earlier value.
     */
    public void setFileName(String filename){
	int firstDescSep = filename.indexOf(DESC_SEP);// single underscore is considered the description separator
	int firstSortSep = filename.indexOf(SORT_SEP);// single # is considered the sort separator.
	boolean haveOrderString = false;
	boolean haveDescString = false;
	// The underscore must come at least two characters after the '#'. So "a#_b" falls through to
	// the description-only case, with lookup "A#".
	if( firstSortSep > 0 && firstDescSep > 0 && firstDescSep > firstSortSep + 1 ){
	    // they're both found and defined with the sort separator first
	    haveOrderString = true;
	    haveDescString = true;
	}
	else if( firstSortSep > 0 && (firstDescSep == -1 || firstDescSep > firstSortSep + 1) ){
	    // only the sort separator is found
	    haveOrderString = true;
	}
	else if(firstDescSep > 0){
	    haveDescString = true;
	}
	if((haveDescString) && (haveOrderString)){
	    orderString = filename.substring(0,firstSortSep);
	    lookupname = filename.substring(firstSortSep+1,firstDescSep).toUpperCase();
	    description = filename.substring(firstDescSep+1);
	}
	else if(haveDescString){
	    lookupname = filename.substring(0,firstDescSep).toUpperCase();
	    description = filename.substring(firstDescSep+1);
	}
	else if(haveOrderString){
	    orderString = filename.substring(0,firstSortSep);
	    description = filename.substring(firstSortSep+1);
	    lookupname = description.toUpperCase();
	}
	else{
	    description = filename;
	    lookupname = filename.toUpperCase();
	}
    }

    @Override
	public String toString(){
	return lookupname;
    }

    @Override
	public LoadedIcon clone(){
	LoadedIcon clone = new LoadedIcon();
	clone.icon = icon;
	clone.orderString = orderString;
	clone.lookupname = lookupname;
	clone.description = description;
	return clone;
    }

}
