/**
 * Mutable holder for a row, a column and a one-byte kind.
 */
final class Cell {
    int row;
    int col;
    byte kind;

    Cell(int row, int col, byte kind) {
        this.row = row;
        this.col = col;
        this.kind = kind;
    }
}
