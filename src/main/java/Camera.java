/**
 * The battle field's grid: its size and the columns units may use, the stage, the rows scrolled out
 * of view, the factors of the depth key, and which pool slot stands on each cell (-1 when free).
 */
public final class Camera {
    public static int columns = 5;
    public static int rowCount = 14;
    public static int firstColumn = 0;
    public static int lastColumn = 4;
    /**
     * This is worked out once, at class load. Later changes to firstColumn or lastColumn leave it
     * as it was.
     */
    public static int columnCount = lastColumn - firstColumn + 1;
    public static int stage = 1;
    // the top row in view
    public static int scrollRows;
    // in the depth key a pixel of altitude counts as stride rows, and a row spans scale cells
    public static int stride = 1;
    /**
     * This takes columns as it is at class load.
     */
    public static int scale = columns;
    public static int[] cells;

    public static void setCell(int value, int cell) {
        // cell is row * columns + column. value is a pool slot, or -1 to free the cell.
        cells[cell] = value;
    }
}
