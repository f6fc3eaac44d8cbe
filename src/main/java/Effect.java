import javax.microedition.lcdui.Graphics;

/**
 * Board effect with one global instance. Calling start again replaces the running effect.
 */
final class Effect {
    private static int originCol = 0;
    private static int originRow = 0;
    private static int kind = 0;
    public static boolean active = false;
    private static int frameCount = 0;
    private static int elapsed = 0;
    private static int[][] positions = new int[6][2];

    public static void reset() {
        active = false;
        // The length of sequence 37 is used for both kinds, so kind 38 runs the same number of
        // frames.
        frameCount = (Sprite.frames[37]).length;
        elapsed = 0;
    }

    public static void start(int col, int row, int kindValue) {
        originCol = col;
        originRow = row;
        kind = kindValue;
        elapsed = 0;
        // Snapshots six neighbouring cells as column pairs around (col, row), covering rows
        // row-1..row+1 and columns col-2..col+3. The caller must keep all of these inside board.
        // Later board changes do not alter the animation.
        positions[0][0] = GameEngine.board[col + 2][row];
        positions[0][1] = GameEngine.board[col + 3][row];
        positions[1][0] = GameEngine.board[col + 1][row + 1];
        positions[1][1] = GameEngine.board[col + 2][row + 1];
        positions[2][0] = GameEngine.board[col - 1][row + 1];
        positions[2][1] = GameEngine.board[col][row + 1];
        positions[3][0] = GameEngine.board[col - 2][row];
        positions[3][1] = GameEngine.board[col - 1][row];
        positions[4][0] = GameEngine.board[col - 1][row - 1];
        positions[4][1] = GameEngine.board[col][row - 1];
        positions[5][0] = GameEngine.board[col + 1][row - 1];
        positions[5][1] = GameEngine.board[col + 2][row - 1];
        active = true;
    }

    public static void stop() {
        active = false;
    }

    public static void advance() {
        // Stops once elapsed reaches frameCount, so paint never indexes past the last frame.
        if (++elapsed >= frameCount) {
            active = false;
        }

    }

    public static void paint(Graphics graphics) {
        if (active) {
            int baseX = GameEngine.boardOriginX + originCol * GameEngine.colStep;
            int baseY = GameEngine.boardOriginY + originRow * GameEngine.rowStep;

            // Parts 0-3 are plain sprite parts. Parts 4-9 give the per-frame offsets of the six
            // captured cells.
            for (int dir = 0; dir <= 3; ++dir) {
                Sprite.drawPart(graphics, baseX, baseY, kind == 1 ? 37 : 38, elapsed, dir);
            }

            for (int dir = 0; dir < 6; ++dir) {
                int offsetX = Sprite.getFrameX(kind == 1 ? 37 : 38, elapsed, dir + 4);
                int seqIndex = kind == 1 ? 37 : 38;
                int idx = dir + 4;
                SpriteFrame seq = Sprite.frames[seqIndex][elapsed];
                // A frame with fewer parts falls back to a y offset of 0.
                int offsetY = idx >= 0 && idx < seq.parts[0].length ? seq.originY + seq.parts[2][idx] : 0;
                // -3 marks a cell whose second value is a bit field. If bit 32 is set, the flag
                // sprite is drawn. If no bits above the low three are set, frame 40 + 2 * low bits
                // is drawn; for example, 5 gives frame 50. Cells without the -3 mark use frame 3.
                if (positions[dir][0] == -3) {
                    int flagBits;
                    int frameOffset = ((flagBits = positions[dir][1]) & 7) << 1;
                    if ((flagBits & 32) != 0) {
                        GameEngine.flagSprite.draw(graphics, baseX + offsetX, baseY + offsetY);
                    } else if ((flagBits & 248) == 0) {
                        SpriteSheet.drawFrame(graphics, baseX + offsetX, baseY + offsetY, frameOffset + 40, 20);
                    } else {
                        GameEngine.drawTile(graphics, baseX + offsetX, baseY + offsetY, flagBits);
                    }
                } else {
                    SpriteSheet.drawFrame(graphics, baseX + offsetX, baseY + offsetY, 3, 20);
                }
            }
        }

    }
}
