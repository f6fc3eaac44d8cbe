/*
 * Runs one launcher on the board. spawn loads a piece, and update slides it one pixel per moving
 * tick along a ledge. Once it passes a cell width it is released, then it falls row by row until
 * the cells beneath stop it, and it is written into a two-cell slot of GameEngine.board. The
 * loaded piece lives in stateFlags and offsetX, released pieces in pieces, and trail effects in
 * trails. update changes all three, and paint draws them relative to the launcher's pixel
 * position. Board reads go through tileAt and collision checks through isSpaceFree.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class Actor {
    /**
     * Tag the next released piece will get. No existing piece carries it yet, so passing it to
     * isSpaceFree checks the loaded piece against every released one.
     */
    private int idCounter = 0;
    /**
     * Set to 3 by update when the loaded piece is blocked, which makes paint blink it. It is reset
     * to 0 at the start of every update.
     */
    int status;
    private boolean movingLeft;
    /**
     * Counts down once per paint and wraps from -5 back to 5. That gives a ten-value cycle (5 down
     * to -4), and a blocked piece is shown only for the six values of 0 or above.
     */
    private int blinkTimer = 0;
    /**
     * The sign bit set means a piece is loaded. The low three bits hold its colour, and bits 8, 16
     * and 32 mark the specials picked in spawn. The value 1 means empty.
     */
    private int stateFlags = 1;
    private int offsetX = 0;
    private int offsetY = 0;
    private int row = 0;
    private int startColumn = 0;
    private int pixelX = 0;
    int pixelY = 0;
    /**
     * Released pieces, each a Particle whose x and y are offsets from pixelX and pixelY.
     */
    private Vector pieces = new Vector(2, 2);
    /**
     * Trail effects left by falling pieces, aged and removed in update.
     */
    private Vector trails = new Vector(8, 4);

    /* Slides a piece sideways along a ledge; once it leaves the ledge it falls and is placed into free board cells. */

    public Actor(int row, int startColumn, int kind) {
        this.status = 0;
        this.row = row;
        this.startColumn = startColumn;
        // The row argument becomes the x coordinate and startColumn the y, so paint and tileAt use
        // row as the horizontal board index.
        this.pixelX = this.row * GameEngine.colStep;
        this.pixelY = startColumn * GameEngine.rowStep;
        // Kind 5 slides pieces to the left; any other kind slides them right.
        this.movingLeft = kind == 5;
    }

    /**
     * Loads a new piece, or returns false and changes nothing if one is already loaded.
     */
    public final boolean spawn() {
        if (this.stateFlags < 0) {
            return false;
        } else {
            // & binds tighter than |, so only the low three bits of pickColor are kept, while the
            // sign bit marks the slot as loaded.
            this.stateFlags = Integer.MIN_VALUE | 7 & GameEngine.pickColor(false);
            int roll;
            // With specialPercent chance, a second roll of 1 to 30 picks a special. 1-10 gives a
            // clock, but only when canDropClock allows, otherwise nothing. 11-20 gives flag 8 and
            // 21-30 flag 32, so a roll of 15 sets bit 8.
            if ((roll = GameScreen.randomRange(1, 100)) <= GameEngine.specialPercent) {
                if ((roll = GameScreen.randomRange(1, 30)) <= 10) {
                    if (GameEngine.canDropClock()) {
                        GameEngine.clockInPlay = true;
                        this.stateFlags |= 16;
                    }
                } else if (roll <= 20) {
                    this.stateFlags |= 8;
                } else if (roll <= 30) {
                    this.stateFlags |= 32;
                }
            }

            // The new piece starts back at the launcher.
            this.offsetX = 0;
            this.offsetY = 0;
            return true;
        }
    }

    public final void paint(Graphics graphics, int originX, int originY) {
        int x = originX + this.pixelX;
        int y = originY + this.pixelY;
        // The blink timer is driven by paint calls, not by update ticks.
        if (--this.blinkTimer <= -5) {
            this.blinkTimer = 5;
        }

        // While blocked (status 3), the loaded piece is hidden during the negative half of the
        // blink cycle.
        if (this.stateFlags < 0 && (this.status != 3 || this.blinkTimer >= 0)) {
            GameEngine.drawTile(graphics, x + this.offsetX, y, this.stateFlags);
            if (this.movingLeft) {
                SpriteSheet.drawFrame(graphics, x, y, 5, 20);
            } else {
                SpriteSheet.drawFrame(graphics, x, y, 4, 20);
            }
        }

        Enumeration elements = this.pieces.elements();

        Particle particle;
        while (elements.hasMoreElements()) {
            particle = (Particle) elements.nextElement();
            GameEngine.drawTile(graphics, x + particle.x, y + particle.y, particle.type);
        }

        int sparkFrames = Sprite.frames[2].length;
        elements = this.trails.elements();

        Spark spark;
        while (elements.hasMoreElements()) {
            spark = (Spark) elements.nextElement();
            // The frame index is sparkFrames minus life, so it grows by one each update as update
            // lowers life.
            Sprite.drawFrame(graphics, x + spark.x, y + spark.y, 2, sparkFrames - spark.life);
        }

        // The ledge is scanned two board columns at a time, starting two columns past the launcher
        // in the sliding direction. One ledge frame is drawn per step until a tile other than 36
        // is met.
        int columnStep = 2;
        int column = this.row + 2;
        int pixelStep = GameEngine.cellSize;
        if (this.movingLeft) {
            columnStep = -2;
            column = this.row - 2;
            pixelStep = -GameEngine.cellSize;
        }

        for (int ledgeX = originX + column * GameEngine.colStep; tileAt(column, this.startColumn) == 36; ledgeX += pixelStep) {
            SpriteSheet.drawFrame(graphics, ledgeX, y, 36, 20);
            column += columnStep;
        }

    }

    /**
     * Advances one tick and returns 0 when nothing moved, 1 when a piece slid or fell, and 2 when
     * a piece landed this call. A later piece never lowers a 2 back to 1.
     */
    public final int update(boolean moving) {
        int result = 0;
        this.status = 0;
        Spark spark;
        // Iterates backwards so removing an expired spark does not skip the next one.
        for (int i = this.trails.size() - 1; i >= 0; --i) {
            spark = (Spark) this.trails.elementAt(i);
            if (--spark.life < 0) {
                this.trails.removeElementAt(i);
            }
        }

        // The loaded piece moves only on moving ticks. If the next pixel is blocked it stays put,
        // and status 3 makes it blink.
        if (this.stateFlags < 0 && moving) {
            result = 1;
            int nextX = this.offsetX;
            if (this.movingLeft) {
                --nextX;
            } else {
                ++nextX;
            }

            if (this.isSpaceFree(nextX, 0, this.idCounter)) {
                this.offsetX = nextX;
            } else {
                this.status = 3;
            }

            // Once the piece has slid more than cellSize pixels either way, it is released into
            // pieces with a fresh tag. stateFlags returns to 1 so spawn can load another.
            if (this.offsetX < -GameEngine.cellSize || this.offsetX > GameEngine.cellSize) {
                Particle piece;
                (piece = new Particle()).type = this.stateFlags;
                piece.x = this.offsetX;
                piece.y = 0;
                piece.tag = this.idCounter++;
                this.pieces.addElement(piece);
                this.stateFlags = 1;
            }
        }

        for (int i = 0; i < this.pieces.size(); ++i) {
            Particle piece = (Particle) this.pieces.elementAt(i);
            int px = this.pixelX + piece.x;
            int py = this.pixelY + piece.y;
            // A piece spans three board columns: its left edge, one colStep further, and its last
            // pixel. With colStep 8 and cellSize 16, px 20 gives columns 2, 3 and 4.
            int leftColumn = px / GameEngine.colStep;
            int nextColumn = (px + GameEngine.colStep) / GameEngine.colStep;
            int rightColumn = (px + GameEngine.cellSize - 1) / GameEngine.colStep;
            int cellRow = py / GameEngine.rowStep;
            int leftTile = tileAt(leftColumn, cellRow);
            int nextTile = tileAt(nextColumn, cellRow);
            int rightTile = tileAt(rightColumn, cellRow);
            // While any of those cells is a ledge tile (36), the piece only slides and never
            // falls.
            if (leftTile == 36 || nextTile == 36 || rightTile == 36) {
                if (moving) {
                    if (result < 1) {
                        result = 1;
                    }

                    int nextX = piece.x;
                    if (movingLeft) {
                        --nextX;
                    } else {
                        ++nextX;
                    }

                    if (isSpaceFree(nextX, piece.y, piece.tag)) {
                        piece.x = nextX;
                    }
                }
                continue;
            }


            if (result < 1) {
                result = 1;
            }

            // When Main.skipFrame is set, the test below looks one row further down.
            if (Main.skipFrame) {
                ++cellRow;
            }

            int belowLeft = tileAt(leftColumn, cellRow + 1);
            int belowNext = tileAt(nextColumn, cellRow + 1);
            int belowRight = tileAt(rightColumn, cellRow + 1);
            // The piece falls by colStep pixels only when all three cells below are under -1 and
            // none is -3; otherwise it lands.
            if (belowLeft < -1 && belowNext < -1 && belowRight < -1 && belowLeft != -3 && belowNext != -3 && belowRight != -3) {
                piece.y += GameEngine.colStep;
                // A trail spark is added only when the computed distance has passed at least one
                // rowStep and lies within the first colStep of a row, so sparks appear near row
                // boundaries rather than on every step.
                int fallen = piece.y - this.pixelY;
                int fallenRows = fallen / GameEngine.rowStep;
                int rowRemainder = fallen % GameEngine.rowStep;
                if (fallenRows >= 1 && rowRemainder < GameEngine.colStep) {
                    Spark trail = new Spark(piece.x + GameEngine.colStep, piece.y - GameEngine.rowStep);
                    this.trails.addElement(trail);
                }
            } else {
                // In game type 1 with no target score, a colour with no gems left on the board is
                // replaced unless a task accepts it. Random colours are drawn until one has gems
                // on the board or decrementTask accepts it.
                int color = piece.type & 7;
                if (GameEngine.gemCounts[color] <= 0 && GameScreen.gameType == 1 && GameEngine.targetScore == 0 && (GameEngine.taskCount <= 0 || !GameEngine.decrementTask(color, 0))) {
                    do {
                        color = GameScreen.randomRange(0, GameEngine.colorCount - 1);
                    } while (GameEngine.gemCounts[color] <= 0 && (GameEngine.taskCount <= 0 || !GameEngine.decrementTask(color, 0)));
                }

                // Only the colour bits change; the special flags stay.
                piece.type &= ~7;
                piece.type |= color & 7;
                // Tries the two-cell slot at leftColumn + shift first, then the slot two columns
                // left, then two columns right, each needing its cells to be -2. The slot's left
                // cell becomes -3 and its right cell holds the piece. If none fits, the piece is
                // still removed, with no board write or gemCounts change.
                int shift = GameEngine.parityDirection(leftColumn, cellRow);
                if (GameEngine.isPlace(leftColumn + shift, cellRow) && GameEngine.board[leftColumn + shift][cellRow] == -2 && GameEngine.board[leftColumn + shift + 1][cellRow] == -2) {
                    ++GameEngine.gemCounts[color];
                    GameEngine.board[leftColumn + shift][cellRow] = -3;
                    GameEngine.board[leftColumn + shift + 1][cellRow] = piece.type;
                } else if (GameEngine.isPlace(leftColumn + shift - 2, cellRow) && GameEngine.board[leftColumn + shift - 2][cellRow] == -2 && GameEngine.board[leftColumn + shift - 1][cellRow] == -2 && GameEngine.board[leftColumn + shift][cellRow] == -2) {
                    ++GameEngine.gemCounts[color];
                    GameEngine.board[leftColumn + shift - 2][cellRow] = -3;
                    GameEngine.board[leftColumn + shift - 1][cellRow] = piece.type;
                } else if (GameEngine.isPlace(leftColumn + shift + 2, cellRow) && GameEngine.board[leftColumn + shift + 2][cellRow] == -2 && GameEngine.board[leftColumn + shift + 3][cellRow] == -2 && GameEngine.board[leftColumn + shift + 1][cellRow] == -2) {
                    ++GameEngine.gemCounts[color];
                    GameEngine.board[leftColumn + shift + 2][cellRow] = -3;
                    GameEngine.board[leftColumn + shift + 3][cellRow] = piece.type;
                }

                // The post-decrement keeps i on the element that shifted into this slot.
                this.pieces.removeElementAt(i--);
                // The landing feedback plays at most once per piece.
                if (piece.landingSoundDue) {
                    piece.landingSoundDue = false;
                    GameMenu.playFeedback(0, 1);
                }

                result = 2;
            }
        }

        return result;
    }

    /**
     * Tests whether a piece at offset dx, dy from the launcher fits. The three board cells under
     * it must each be 36, -2, 4 or 5, and its box must not meet any other piece except the one
     * tagged ignoreTag.
     */
    private boolean isSpaceFree(int dx, int dy, int ignoreTag) {
        int px = this.pixelX + dx;
        int leftColumn = px / GameEngine.colStep;
        int nextColumn = (px + GameEngine.colStep) / GameEngine.colStep;
        int rightColumn = (px + GameEngine.cellSize - 1) / GameEngine.colStep;
        int cellRow = (this.pixelY + dy) / GameEngine.rowStep;
        int leftTile = tileAt(leftColumn, cellRow);
        int nextTile = tileAt(nextColumn, cellRow);
        int rightTile = tileAt(rightColumn, cellRow);
        if ((leftTile == 36 || leftTile == -2 || leftTile == 4 || leftTile == 5) && (nextTile == 36 || nextTile == -2 || nextTile == 4 || nextTile == 5) && (rightTile == 36 || rightTile == -2 || rightTile == 4 || rightTile == 5)) {
            int right = dx + GameEngine.cellSize;
            int bottom = dy + GameEngine.rowStep;
            Enumeration elements = this.pieces.elements();
            while (elements.hasMoreElements()) {
                Particle other;
                if ((other = (Particle) elements.nextElement()).tag != ignoreTag) {
                    int otherX = other.x;
                    int otherY = other.y;
                    int otherRight = other.x + GameEngine.cellSize;
                    int otherBottom = other.y + GameEngine.rowStep;
                    // Edges are compared inclusively, so pieces that merely touch count as
                    // overlapping.
                    if (otherX <= right && dx <= otherRight && otherY <= bottom && dy <= otherBottom) {
                        return false;
                    }
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Resolves a board cell: -1 reports its left neighbour's value, and any other negative cell
     * whose left neighbour is -3 reports -3. Negative cells read column - 1, so column must be at
     * least 1 there.
     */
    private static int tileAt(int column, int rowIndex) {
        int tile;
        if ((tile = GameEngine.board[column][rowIndex]) == -1) {
            tile = GameEngine.board[column - 1][rowIndex];
        } else if (tile < 0 && GameEngine.board[column - 1][rowIndex] == -3) {
            tile = -3;
        }

        return tile;
    }
}
