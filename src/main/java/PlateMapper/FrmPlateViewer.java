package PlateMapper;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Shows a plate as an editable grid: one table row per plate row, headed by its letter (A, B,
 * ...), and one column per plate column, numbered from 1. The edited well texts are written back
 * into the plate, and onClose runs, once: when OkToClose is asked, or else when the window has
 * closed.
 */
public class FrmPlateViewer extends JFrame {

    private final Plate plate;
    private final JTable tblPlate;
    private final DefaultTableModel model;
    private final String[][] original;
    private final Runnable onClose;
    private final int columns;
    private boolean stored = false;

    /**
     * @param plate the plate shown and edited in place
     * @param title window title
     * @param onClose runs after the edits are stored (may be null)
     */
    public FrmPlateViewer(Plate plate, String title, Runnable onClose) {
        super(title);
        this.plate = plate;
        this.onClose = onClose;
        columns = Math.max(0, plate.columns);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        String[][] cells = plate.getCells();
        original = plate.getCells();
        String[] headers = new String[columns + 1];
        headers[0] = "";
        for (int c = 1; c <= columns; c++) {
            headers[c] = Integer.toString(c);
        }
        Object[][] data = new Object[cells.length][columns + 1];
        for (int r = 0; r < cells.length; r++) {
            data[r][0] = Plate.rowLetter(r);
            System.arraycopy(cells[r], 0, data[r], 1, columns);
        }
        model = new DefaultTableModel(data, headers) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return column > 0;
            }
        };
        tblPlate = new JTable(model);
        tblPlate.setName("plateTable");
        tblPlate.setCellSelectionEnabled(true);
        tblPlate.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        tblPlate.getTableHeader().setReorderingAllowed(false);
        tblPlate.setRowHeight(24);
        tblPlate.getColumnModel().getColumn(0).setMaxWidth(40);
        add(new JScrollPane(tblPlate));

        // Also reached when the window is only disposed, so edits are kept either way.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                storeEdits();
            }
        });
        setSize(Math.min(1000, 60 + 70 * columns), Math.min(700, 80 + 24 * cells.length));
        setLocationRelativeTo(null);
    }

    /**
     * Ends a pending cell edit and writes the wells back into the plate when any has changed, so
     * an unedited plate keeps its text exactly; then runs onClose. Only the first call acts.
     */
    private void storeEdits() {
        if (stored) {
            return;
        }
        stored = true;
        if (tblPlate.isEditing() && !tblPlate.getCellEditor().stopCellEditing()) {
            tblPlate.getCellEditor().cancelCellEditing();
        }
        String[][] cells = new String[model.getRowCount()][columns];
        for (int r = 0; r < cells.length; r++) {
            for (int c = 0; c < columns; c++) {
                Object v = model.getValueAt(r, c + 1);
                cells[r][c] = v == null ? "" : v.toString();
            }
        }
        if (!java.util.Arrays.deepEquals(cells, original)) {
            plate.setCells(cells);
        }
        if (onClose != null) {
            onClose.run();
        }
    }

    /**
     * The window may always close: its edits are stored in the plate now.
     */
    public boolean OkToClose() {
        storeEdits();
        return true;
    }
}
