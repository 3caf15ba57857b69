/*
 * Searches a DNA sequence for a query and steps through successive matches. setSequence uppercases
 * the text and keeps a filtered copy made by DNA.filterSequence. Searches run on that copy, and
 * when it differs from the raw text, each hit is mapped back to a raw index. lastIndex holds the
 * filtered position that findNext continues from, and lastRIndex holds the raw position that is
 * returned.
 */
package FindNext;

import Sequences.DNA;

public class Finder {
	private String rawSeq, filteredSeq, lastSearchedSeq;
	private int lastIndex = -1, lastRIndex = -1;
	private boolean needsFilter = true;
	
	public Finder(){}
	
	public Finder(String seq){
		this.setSequence(seq);
	}
	
	public void setSequence(String seq){
		// Null or empty input keeps the previous sequence and search position.
		if((seq == null) || (seq.length() == 0)){
			return;
		}
		seq = seq.toUpperCase();
		// Positions reset only when the text changes, so setting the same sequence again keeps
		// findNext's place.
		if((this.rawSeq == null) || (!this.rawSeq.equals(seq))){
			this.rawSeq = seq;
			this.filteredSeq = DNA.filterSequence(seq);
			this.needsFilter = !this.rawSeq.equals(this.filteredSeq);
			this.lastIndex = -1;
			this.lastRIndex = -1;
		}
	}
	
	public int getLastIndex(){
		return this.lastRIndex;
	}
	
	public void reset(){
		this.lastIndex = -1;
		this.lastRIndex = -1;
	}
	
	public boolean hasQuery(){
		return ((this.lastSearchedSeq != null) && (this.lastSearchedSeq.length() > 0));
	}
	
	public boolean hasSequence(){
		return ((this.filteredSeq != null) && (this.filteredSeq.length() > 0));
	}
	
	public int find(String qry){
		this.lastSearchedSeq = qry.toUpperCase();
		return this.findNext(0);
	}
	
	public int find(String seq, int startIndex){
		this.lastSearchedSeq = seq;
		if(startIndex < 0){
			startIndex = 0;
		}
		return this.findNext(startIndex);
	}
	
	public int findNext(){
		// Resumes one past the previous filtered hit, so overlapping matches are found; after a
		// miss lastIndex is -1 and the next search starts again from 0.
		return this.findNext(this.lastIndex+1);
	}
	private int findNext(int startIndex){
		this.lastIndex = ((this.hasQuery() == false) || (this.hasSequence() == false))?
				-1:
				this.filteredSeq.indexOf(this.lastSearchedSeq, startIndex);
		if((this.lastIndex == -1) || (!this.needsFilter)){
			this.lastRIndex = this.lastIndex;
		}
		else{ // if needsFilter && lastIndex != -1, then do the conversion.
			this.lastRIndex = this.unfilteredIndexOf(this.lastIndex);
		}
		return this.lastRIndex;
	}
	
	// maps an index in the filtered sequence to the matching index in the raw sequence
	private int unfilteredIndexOf(int lastIndex){
		int fIndex = 0, rIndex=0;
		char c;
		// Counts raw characters that are neither space nor dash; for example, raw "AC-GT" with
		// filtered index 2 returns raw index 3.
		while(rIndex < this.rawSeq.length()){
			if(((c = this.rawSeq.charAt(rIndex)) != ' ') && (c != '-')){
				if(fIndex++ == lastIndex){
					return rIndex;
				}
			}
			rIndex++;
		}
		return -1;
	}
}
