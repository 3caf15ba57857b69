package Transferables;

import PlateMapper.Plate;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Clipboard contents holding a plate map. Each request hands out a fresh copy, so pasting twice
 * gives two independent plates.
 */
public class PlateSelection implements Transferable {

    public static final DataFlavor copiedPlateMapFlavor = new DataFlavor(Plate.class, "MuSIC Plate Map");

    private final Plate plate;

    /**
     * Keeps a copy of the plate as it is now; later edits of the source do not reach the clipboard.
     */
    public PlateSelection(Plate plate) {
        this.plate = plate.clone();
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{copiedPlateMapFlavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return copiedPlateMapFlavor.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return plate.clone();
    }
}
