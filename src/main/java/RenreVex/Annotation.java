/*
 * Represents a GenBank feature on a Locus: a feature type, a name and optional qualifiers, written
 * as a feature-table entry by toGBString. Feature types are matched case-insensitively against
 * GBTYPES and replaced by the listed spelling. A null or empty type becomes "misc_feature".
 */
package RenreVex;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class Annotation extends Locus implements Serializable {
    
  public static final String[] GBTYPES = {
    "-10_signal",
    "-35_signal",
    "3'UTR",
    "5'UTR",
    "assembly_gap",
    "attenuator",
    "C_region",
    "CAAT_signal",
    "CDS",
    "centromere",
    "D_segment",
    "D-loop",
    "enhancer",
    "exon",
    "gap",
    "GC_signal",
    "gene",
    "iDNA",
    "intron",
    "J_segment",
    "LTR", 
    "mat_peptide",
    "misc_binding",
    "misc_difference",
    "misc_feature",
    "misc_recomb",
    "misc_RNA",
    "misc_signal",
    "misc_structure",
    "mobile_element",
    "modified_base",
    "mRNA",
    "mult_cloning_site",
    "N_region",
    "ncRNA",
    "old_sequence",
    "operon",
    "oriT",
    "polyA_signal",
    "polyA_site",
    "precursor_RNA",
    "prim_transcript",
    "primer_bind",
    "promoter",
    "propeptide",
    "protein_bind",
    "RBS",
    "regulatory",
    "rep_origin",
    "repeat_region",
    "rRNA",
    "S_region",
    "sig_peptide",
    "source",
    "stem_loop",
    "STS",
    "TATA_signal",
    "telomere",
    "terminator",
    "tmRNA",
    "transit_peptide",
    "tRNA",
    "unsure",
    "V_region",
    "V_segment",
    "variation"
  };
  
  /**
   * Filled once by the static block below, mapping each lowercase type to its listed spelling; for
   * example, "cds" maps to "CDS".
   */
  static final HashMap<String, String> gbTypes = new HashMap<>();
  
  static {
    for(String s: GBTYPES){
      gbTypes.put(s.toLowerCase(), s);
    }
  }
  /**
   * A type that is not listed is returned unchanged, keeping its original case.
   */
  static String formattedGbType(String type){
    if((type == null) || (type.length() == 0)){
      type = "misc_feature";
    }
    else {
      String lc = type.toLowerCase();
      if(gbTypes.containsKey(lc)){
        type = gbTypes.get(lc);
      }
    }
    return type;
  }
  
  private static final long serialVersionUID = 1L;
  
    protected String name = "";
    public String getName(){
        return this.name;
    }
    public void setName(String name){
        // Null is ignored, so name stays a non-null string.
        if(name != null){
            this.name = name;
        }
    }
    
    protected String gbType = "misc_feature";
    
    public Qualifier[] qualifiers;
    
    public static final String FEATURESPACER = "     ";
    public boolean hasQualifiers(){
        return ((this.qualifiers != null) && (this.qualifiers.length > 0));
    }
    
    public Annotation(){}
    
    public Annotation(String gbType, int Start, int Stop, boolean antisense){
      // The type passes through formattedGbType here and again inside setGBType, after
      // GenBankFile.formatGBTypeName.
      this.setGBType(formattedGbType(gbType));
      // start, stop and antisense are fields inherited from Locus.
      this.start = Start;
      this.stop = Stop;
      this.antisense = antisense;
    }

  public void setEnd(int end){
    this.stop = end;
  }
    
    public String getGBType(){
        return this.gbType;
    }
    public final void setGBType(String gbType){
        this.gbType = Annotation.formattedGbType(GenBankFile.formatGBTypeName(gbType));
    }
    
    public int qualifierCount(){
        if(this.qualifiers != null){
            return this.qualifiers.length;
        }
        return 0;
    }
    
    @Override
    public String toGBString(){
        // Pads the type to 17 characters after the five-space lead, so the location begins at
        // column 22; "CDS" gets 14 spaces, and the longest listed type, mult_cloning_site, gets
        // none.
        String outString = FEATURESPACER + gbType + Annotation.repeat(' ', 17-gbType.length()) + super.toGBString();
        if((this.qualifiers != null)&&(this.qualifiers.length > 0)){
            for(Qualifier qual: this.qualifiers){
                // Null entries in the qualifier array are skipped, and each qualifier goes on its
                // own line.
                if(qual != null){
                    outString += "\n" + qual.toGBString();
                }
            }
        }
        return outString;
    }
    
    protected static String repeat(char chr, int num){
        // num must not be negative, because it sizes the array.
        char[] chars = new char[num];
        Arrays.fill(chars, chr);
        return new String(chars);
    }
}
