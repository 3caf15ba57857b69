package FastQReader;

/**
 * One read of a FASTQ file: its bases and the cluster coordinates taken from its name.
 */
public class FastQEntry {

    /** Tile coordinates of the cluster, 0 when the name carries none. */
    public int x, y;
    /** The read's bases, without white space. */
    public String sequence = "";

    /**
     * Takes x and y from the last two ':'-separated numbers of the name's first word, so
     * "@M1:1:FC:1:1101:12:7 1:N:0:1" gives x=12 and y=7. Only the leading digits of each field
     * count, which also reads older names such as "HWUSI:6:73:941:1973#0/1".
     */
    public FastQEntry(String name, String sequence) {
        this.sequence = sequence.replaceAll("\\s", "");
        String id = name.startsWith("@") ? name.substring(1) : name;
        id = id.trim().split("\\s+")[0];
        String[] fields = id.split(":");
        if (fields.length >= 2) {
            x = leadingInt(fields[fields.length - 2]);
            y = leadingInt(fields[fields.length - 1]);
        }
    }

    private static int leadingInt(String s) {
        int end = 0;
        while (end < s.length() && end < 9 && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(s.substring(0, end));
    }
}
