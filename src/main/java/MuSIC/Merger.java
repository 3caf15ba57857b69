/*
 * Collects sequences that were each aligned against the same reference and merges them into one
 * gapped alignment. addAlignedSequence stores each entry in a growable array and keeps its
 * original reference and query strings. mergeAlignments then sorts the entries by alignment start,
 * rebuilds working copies of both rows and runs MatchGaps. MatchGaps inserts gaps so that a gap
 * column in one entry's reference is copied into the others and mirrored in their queries.
 * getAlignment packages the rows into a NodeAlignment, taking the reference from entry zero, and
 * maps the ROIs in the tree's ROI folder onto gapped columns; it reads entry zero, so at least one
 * entry must have been added.
 */
package MuSIC;

import GraphicTreeClass.GraphicTreeNode;

import java.util.ArrayList;

public class Merger {
    // Merges AlignedSequence entries that were aligned against the same reference

    private int MaxOffset = 0;                              //Adding this, but don't have any use for it yet
    /**
     * Longest reference or query row seen while merging; it bounds the column scan in MatchGaps
     * and is raised as inserts lengthen rows.
     */
    private int maxLength = 0;
    private StringBuilder AlignedRef;
    /**
     * Initial capacity and growth step of mergeItems; a new value takes effect at the next clear
     * or growth.
     */
    private int bufferSize = 25;
    /**
     * Index of the last stored entry, -1 when empty, hence the +1 in SequenceCount.
     */
    private int itemCount = -1;
    private mergeItem[] mergeItems;

    private int refShift = 0;
    private int totalEntryCount;
    
    public Merger (){
        clear();
    }

    public void setBufferSize(int newBufferSize) {
        bufferSize = newBufferSize;
    }

    public int SequenceCount() {
        return (itemCount + 1); 
    }
    
    public String getAlignedRef() {
        return AlignedRef.toString();
    }
    /**
     * Before mergeAlignments this is the entry's query as added; after it, the gapped row, with
     * indices in AStart order.
     */
    public String getAlignedItemSequence(int Index) {
        return mergeItems[Index].mQ.toString();
    }
    private String RefName = "";
    /**
     * AlignedRef and maxLength are left as they are; only the entries and the reference name are
     * reset.
     */
    public void clear() {
        itemCount = -1;
        RefName = "";
        mergeItems = new mergeItem[bufferSize];
    }
    // alignedSeqs is previously aligned to the reference held in its aRef field
    public void addAlignedSequence(AlignedSequence alignedSeqs) {
        // The counter is raised first so it names the new slot; with bufferSize 25 the 26th add
        // sees itemCount 25 and grows the array to 50 before storing.
        itemCount++;
        // The reference name comes from the first entry only; later entries' names are not
        // compared.
        if (RefName.length() == 0) RefName = alignedSeqs.refName;
        if (itemCount >= mergeItems.length)
            incArray(bufferSize);
      // ****  Alignment contains only query sequences and NOT the origial reference sequence ****
        mergeItem newItem = new mergeItem();
        newItem.sQry = alignedSeqs.aSeq;
        newItem.sRef = alignedSeqs.aRef;
        newItem.name = alignedSeqs.Name;
        newItem.key = alignedSeqs.Key;
        newItem.ASense = alignedSeqs.ASense;
        newItem.AStart = alignedSeqs.AStart;
        // Working copies are seeded here so getAlignedItemSequence works before merging;
        // mergeAlignments rebuilds them from sRef and sQry.
        newItem.mR = new StringBuilder(newItem.sRef);
        newItem.mQ = new StringBuilder(newItem.sQry);
        mergeItems[itemCount] = newItem;  
    }

    public NodeAlignment getAlignment(){
      // add an alignment entry for each item in merge items - generate key
      // The reference is the merged reference of the first item
        NodeAlignment node = new NodeAlignment();
        node.aRef = mergeItems[0].mR.toString();
        // Slots are filled contiguously, so the first null marks the end of the stored entries.
        for (mergeItem mItem : mergeItems){
            if (mItem == null) break;
            AlignedSequence item = new AlignedSequence();
            item.aSeq = mItem.mQ.toString();
            item.Name = mItem.name;
            item.ASense = mItem.ASense;
            item.AStart = mItem.AStart;
            item.Key = mItem.key;
            node.alignedItems.add(item);
        }
        node.setTreeKey("Align_" + node.getDefaultKey());
        node.aRefName = RefName;
     // process ROIs
        ArrayList<GraphicTreeNode> roiNodes = GraphicTreeNode.getChildNodes(TreeNodes.nodeROIFolder, NodeROI.class);
        if (!roiNodes.isEmpty()) {
            NodeROI rNode;
            for (int x = 0; x < roiNodes.size(); x++) {
                rNode = (NodeROI) roiNodes.get(x);
                AlignedROI newROI = new AlignedROI();
                newROI.Name = rNode.getText();
                newROI.start = rNode.getROI().getStart();
                newROI.stop = rNode.getROI().getStop();
                newROI.color = rNode.getROIColor();
                node.alignedROIs.add(newROI);
            }
            adjustROIs(node);
            node.isAdjusted = true;
        }
        return node;
    }
    //Convert utaligned ROI's into gap aligned ROI's
    private static void adjustROIs(NodeAlignment node){
        // Finds one past the last reference character that is neither space nor '-'; index 0 is
        // not tested by this loop.
        int lastRefNt = node.aRef.length()-1;
        for (int x = lastRefNt; x > 0; x--){
            char chr = node.aRef.charAt(x);
            if (chr == ' ' || chr == '-')continue;
            lastRefNt = x +1;
            break;
        }
        // firstGap ends up as the index of the first non-gap reference character, where counting
        // starts.
        int firstGap = 0;
        for (int x = 0; x < lastRefNt; x++){
            char chr = node.aRef.charAt(x);
            if (chr == ' ' || chr == '-')continue;
            firstGap = x;
            break;
        }
        char chr;
        int cIndex;
        boolean needStart, needStop;
        // Counts non-gap reference characters; when the count reaches the ROI's start or stop,
        // that value becomes the 1-based column. With aRef "--AC-GT" and an ROI of 2 to 3, C at
        // index 3 gives start 4 and G at index 5 gives stop 6. A stop never reached stays
        // unchanged, and ROIs starting at 0 or below are skipped.
        for (AlignedROI aroi: node.alignedROIs){
            if (aroi.start > 0){
                cIndex = 0; needStart = true; needStop = false;
                for (int x = firstGap; x < lastRefNt; x++){
                    chr = node.aRef.charAt(x);
                    if (chr == ' ' || chr == '-')continue;
                    cIndex++;
                    if (needStart && cIndex == aroi.start){    
                        aroi.start = x + 1;
                        needStart = false; needStop = true;
                    }
                    if (needStop && cIndex == aroi.stop){
                        aroi.stop = x + 1;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Walks columns left to right; at each column the first entry whose reference has a gap
     * supplies that gap character, which is inserted into every other reference holding a base
     * there. A query long enough gets a space if its previous character is a space, else the gap
     * character unless its current character is a space. References "AC" and "A-C" turn the first
     * into "A-C" at column 1.
     */
    private void MatchGaps() {
        char Char;
        for (int charIndex = 0; charIndex < maxLength; charIndex++) {
            for (int refIndex = 0; refIndex <= itemCount; refIndex++) {
                if (mergeItems[refIndex].mR.length() > charIndex) {
                    Char = mergeItems[refIndex].mR.charAt(charIndex); 
                    if (Char == ' ' || Char == '-') {
                        for (int refIndex2 = 0; refIndex2 <= itemCount; refIndex2++) {
                            if (mergeItems[refIndex2].mR.length() > charIndex ) {
                                char testChar = mergeItems[refIndex2].mR.charAt(charIndex);
                                if (testChar != '-' && testChar != ' ') {
                                    mergeItems[refIndex2].mR.insert(charIndex, Char);
                                    // The insert may push gaps past the old longest row.
                                    maxLength = Math.max(maxLength, mergeItems[refIndex2].mR.length());
                                    if ( mergeItems[refIndex2].mQ.length() > charIndex) {
                                        if (charIndex > 0 && mergeItems[refIndex2].mQ.charAt(charIndex - 1) == ' ')
                                            mergeItems[refIndex2].mQ.insert(charIndex, ' ');
                                        else if (mergeItems[refIndex2].mQ.charAt(charIndex) != ' ')
                                            mergeItems[refIndex2].mQ.insert(charIndex, Char);
                                        else
                                            mergeItems[refIndex2].mQ.insert(charIndex, ' ');
                                    }
                                }                              
                            }
                        }
                        // After one gap row has been applied the other rows share the gap at this
                        // column, so the scan moves on to the next column.
                        break;
                    }
                }
            }
        }//charIndex
    }
    /**
     * Selection sort on AStart over the stored entries; the strict comparison keeps the earliest
     * of equal starts as the minimum.
     */
    private void sortSequences() {
      // sort sequences by alignment start
        int lowestIndex;
        mergeItem tmpItem;
        for (int Index = 0; Index < itemCount; Index++) {
            lowestIndex = Index;
            for (int Index2 = Index +1; Index2 <= itemCount; Index2++) {        
                if (mergeItems[Index2].AStart < mergeItems[lowestIndex].AStart) 
                    lowestIndex = Index2;
            }            
            if (lowestIndex != Index) {
                tmpItem = mergeItems[Index];
                mergeItems[Index] = mergeItems[lowestIndex];
                mergeItems[lowestIndex] = tmpItem;
            }
        }
    }
    public boolean mergeAlignments() {
        AlignedRef = new StringBuilder();
        // With fewer than two entries there is nothing to merge and the rows are left unchanged.
        if (itemCount < 1 ) return false;
        sortSequences();
        maxLength = 0;
        // Rows are rebuilt from the original strings, so calling this again does not add gaps
        // twice.
        for (int Index = 0; Index <= itemCount; Index++) {
            mergeItems[Index].mR = new StringBuilder(mergeItems[Index].sRef);
            maxLength = Math.max(maxLength, mergeItems[Index].mR.length());
            mergeItems[Index].mQ = new StringBuilder(mergeItems[Index].sQry);
            maxLength = Math.max(maxLength, mergeItems[Index].mQ.length());
        }
        MatchGaps();
        return true;
    }

    /**
     * Copies indices below itemCount, which covers every stored entry because the caller has
     * already raised itemCount to the slot being added.
     */
    private void incArray(int incBySize) {
        totalEntryCount = mergeItems.length + incBySize;
        mergeItem[] tmpMergeitems = new mergeItem[totalEntryCount];
        for (int i = 0; i < itemCount; i++) {
            tmpMergeitems[i] = mergeItems[i];
        }
        mergeItems = tmpMergeitems;
    }
    /**
     * sQry and sRef keep the rows as added; mR and mQ are the working rows that MatchGaps edits.
     */
    private class mergeItem {
        public char[] qry, ref;
        public String sQry, sRef;
        public String name = "";
        public String key = "";
        public StringBuilder mR = new StringBuilder();
        public StringBuilder mQ = new StringBuilder();
        public boolean ASense = false;
        public int AStart = 0;
        public int alignedOffset;
    }
}
