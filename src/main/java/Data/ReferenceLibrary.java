/*
 * Keeps a user library of categories and references that is read from and written to a
 * tab-separated text file, whose title, history key and ".da2" extension are set in init.
 * loadFileContents fills the categories chain and the references list one line at a time.
 * saveContents writes every category first, then each reference followed by its ROI lines. An ROI
 * line is attached only to the most recently read reference, so it must come after its reference
 * line, as saveContents writes it.
 */
package Data;

import BinaryTrees.BinaryChain;

import Encoders.Ascii85;

import FileReaders.ExternalLibrary;
import FileReaders.TextFileWriter;

import SequenceEditorPanels.ROI;

import java.awt.Color;
import java.util.ArrayList;

import myTools.MyTools;

public class ReferenceLibrary extends ExternalLibrary {

    public final BinaryChain<Category> categories = new BinaryChain<Category>();
    public final ArrayList<LoadedReference> references = new ArrayList<LoadedReference>();

    @Override
	public void clear(){
	references.clear();
	categories.clear();
    }

    @Override
	public boolean saveContents(TextFileWriter writer){
	for(Category cat: categories){
	    writer.writeLine(cat.toOutString());
	}
	for(LoadedReference ref: references){
	    writer.writeLine(ref.toOutString());
	    // ROI lines are keyed by the reference's refLoad so that the loader can match them to the
	    // reference read just before; the encoded payload is name, start, stop and color joined by
	    // tabs.
	    String roiLeader = "ROI_" + ref.refLoad + "=";
	    for(ROI roi: ref.rois){
		writer.writeLine(roiLeader + Ascii85.encode(roi.getName() + "\t" + roi.getStart() + "\t" + roi.getStop() + "\t" + MyTools.colorToIntString(roi.getColor())));
	    }
	}
	return true;
    }
    @Override
	public boolean loadFileContents(String fileName){
	Category cat;
	LoadedReference lastRef = null;
	ROI roi;
	String line, rawData;
	String[] lines = getFileData(fileName);
	String[] elements, dataArray;
	int roiStart;
	int colInt;
	String a85Data;
	String tmpCatName;
	for(String s: lines){
	    line = s;
	    if(line.length()>0){
		// A line is treated as an ROI line only when it starts with "ROI_" plus the refLoad of the
		// last reference read; any other line goes to the category and reference parsing below.
		if((lastRef != null) && (line.startsWith("ROI_" + lastRef.refLoad))){
		    // Skips "ROI_", the refLoad and "=", which is 4 + length + 1 characters; for example,
		    // refLoad "ab" gives offset 7.
		    a85Data = line.substring(lastRef.refLoad.length()+5);
		    if((a85Data != null) && (a85Data.length() > 0)){
			rawData = Ascii85.decode(a85Data);
			if((rawData != null) && (rawData.length() > 0)){
			    dataArray = rawData.split("\t");
			    if(dataArray.length >= 3){
				// entries are name, start, stop and optionally color
				if((lastRef.rois.size() == 1) && (lastRef.rois.get(0).getName().equals("ROI"))){
				    // use the existing:
				    roi = lastRef.rois.get(0);
				}
				else{
				    // Reached unless the reference holds exactly one ROI named "ROI"; in that case
				    // the single ROI is renamed and moved instead of a second one being added.
				    roi = new ROI();
				    lastRef.rois.add(roi);
				}
				roi.setName(dataArray[0]);
				roi.set(Integer.parseInt(dataArray[1]),Integer.parseInt(dataArray[2]));
				// A missing fourth field and a stored 0 both lead to cyan below; a non-numeric
				// field makes parseInt throw out of this method.
				colInt = dataArray.length > 3 ? Integer.parseInt(dataArray[3]) : 0;
				if(colInt != 0){
				    roi.setColor(MyTools.intToColor(colInt));
				}
				else{// set to cyan:
				    roi.setColor(Color.cyan);
				}
			    }
			}
		    }
		}
		else {
		    elements = line.split("\t");
		    // Category lines are "Cat=name", then optional fill color (0 means white), text color,
		    // bold flag "1" and expanded flag "1"; a repeated name is ignored, so the first
		    // definition wins.
		    if(line.startsWith("Cat=")){
			tmpCatName = elements[0].substring(4);
			if(!categories.containsKey(tmpCatName)){
			    cat = new Category();
			    cat.name = tmpCatName;
			    categories.add(cat);
			    if(elements.length > 1){
				if(elements[1].equals("0")){
				    cat.color = Color.white;
				}
				else {
				    cat.color = MyTools.intToColor(Integer.parseInt(elements[1]));
				}
				if(elements.length > 2){
				    cat.textColor = MyTools.intToColor(Integer.parseInt(elements[2]));
				    if(elements.length > 3){
					if(elements[3].equals("1")){
					    cat.bold = true;
					}
					if((elements.length > 4) && elements[4].equals("1")){
					    cat.expanded = true;
					}
				    }
				}    
			    }
			}
		    }
		    else if(elements.length > 6){
			// Reference lines need at least seven tab fields: refLoad, name, sequence, ROI
			// subsequence, an unread field, left and right values, then optional ROI name, ROI
			// color and category at 7, 8 and 9.
			lastRef = new LoadedReference();
			references.add(lastRef);
			lastRef.refLoad = elements[0];
			lastRef.name = elements[1];
			lastRef.sequence = elements[2];
			roi = new ROI();
			if(elements[3].length() > 0){
			    // The ROI is placed by searching the sequence for the subsequence, with a 1-based
			    // start and an inclusive stop; "GAT" found at index 4 gives 5 to 7. If it is not
			    // found, no ROI is added.
			    roiStart = lastRef.sequence.indexOf(elements[3]);
			    if(roiStart > -1){
				roi.setStart(roiStart+1);
				roi.setStop(roi.getStart()+ elements[3].length()-1);
				if(elements.length > 7){
				    roi.setName(elements[7]);
				}
				if(elements.length > 8){
				    roi.setColor(MyTools.intToColor(Integer.parseInt(elements[8])));
				}
				lastRef.rois.add(roi);
			    }
			}
			lastRef.refVLB = elements[5];
			lastRef.refVRB = elements[6];
			if(elements.length > 9){
			    // A category name not declared by a Cat= line is created here with default
			    // settings.
			    cat = categories.get(elements[9]);
			    if(cat == null){
				cat = new Category();
				cat.name = elements[9];
				categories.add(cat);
			    }
			    lastRef.category = cat;
			}
		    }
		}
	    }
	}
	return true;
    }

    @Override
	public void init(){
	setHistoryKey("userreflibpath");
	setTitle("MuSIC User References Library");
	setDefaultSaveName("MuSIC_UserRefs.da2");
	setOpenExtension(".da2");
	setSaveExtension(".da2");
    }

    public void dump(){
	// Prints nothing but a notice until a file has been loaded.
	if(!isLoaded()){
	    System.out.println("File contents not loaded.");
	    return;
	}
	System.out.println(" -------- Categories -------- ");
	for(Category cat: categories){
	    System.out.println(cat.name);
	}
	System.out.println(" -------- References -------- ");
	for(LoadedReference ref: references){
	    System.out.println("'" + ref.refLoad + "', " + ref.name + " (" + ref.sequence.length() + " bp)");
	    for(ROI roi: ref.rois){
		System.out.println("    - " + roi.getName() + " (" + roi.getStart() + " - " + roi.getStop() + ")");
	    }
	}
    }
}
