package PlateMapper;

import java.io.Serializable;

/**
 * A plate map: a grid of wells, rows x columns, each holding a line of text. The well texts are
 * kept in plateCSV, one line per row (rows separated by "\n", wells by ","). Inside a well a
 * backslash, comma or line break is written as "\\", "\," or "\n". groupsCSV is carried along
 * unchanged.
 */
public class Plate implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public String groupsCSV = "";
    public String plateCSV = "";
    public int columns = 12;
    public int rows = 8;

    /**
     * An empty 8 x 12 plate.
     */
    public Plate() {
    }

    /**
     * Splits plateCSV into a rows x columns grid. Missing wells are "", extra ones are dropped.
     */
    public String[][] getCells() {
        String[][] cells = new String[Math.max(rows, 0)][Math.max(columns, 0)];
        for (String[] row : cells) {
            java.util.Arrays.fill(row, "");
        }
        String csv = plateCSV == null ? "" : plateCSV;
        int r = 0, c = 0;
        StringBuilder well = new StringBuilder();
        for (int i = 0; i <= csv.length(); i++) {
            char ch = i < csv.length() ? csv.charAt(i) : '\n';
            if (ch == '\\' && i + 1 < csv.length()) {
                char next = csv.charAt(++i);
                well.append(next == 'n' ? '\n' : next);
            } else if (ch == ',' || ch == '\n') {
                if (r < cells.length && c < columns) {
                    cells[r][c] = well.toString();
                }
                well.setLength(0);
                if (ch == ',') {
                    c++;
                } else {
                    r++;
                    c = 0;
                }
            } else if (ch != '\r') {
                well.append(ch);
            }
        }
        return cells;
    }

    /**
     * Stores the grid in plateCSV, escaping each well.
     */
    public void setCells(String[][] cells) {
        StringBuilder out = new StringBuilder();
        for (int r = 0; r < cells.length; r++) {
            if (r > 0) {
                out.append('\n');
            }
            for (int c = 0; c < cells[r].length; c++) {
                if (c > 0) {
                    out.append(',');
                }
                String well = cells[r][c] == null ? "" : cells[r][c];
                out.append(well.replace("\\", "\\\\").replace(",", "\\,").replace("\r", "").replace("\n", "\\n"));
            }
        }
        plateCSV = out.toString();
    }

    /**
     * The letter naming a row (0-based): A..Z, then AA, AB, ...
     */
    public static String rowLetter(int row) {
        String s = "";
        for (int n = row + 1; n > 0; n = (n - 1) / 26) {
            s = (char) ('A' + (n - 1) % 26) + s;
        }
        return s;
    }

    @Override
    public Plate clone() {
        try {
            return (Plate) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }
}
