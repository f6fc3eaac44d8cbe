/**
 * Snapshots the board, cursor, turns left, the first 12 gem counts, score and bonus ticks.
 * allocate() must run before save(), because it sizes savedGrid to the current board; release()
 * drops it. save() folds the pending score and pending effects into the stored totals and sets
 * saveState to 1. restore() copies everything back, zeroes both pending values, clears holding,
 * stops Effect when Main.fastRender is set, and sets saveState to 0.
 */
final class StateBackup {
private static int savedCount = 0;

private static int[][] savedGrid;

private static int savedPlayerX;

private static int savedPlayerY;

private static int[] savedPelletCounts = new int[12];

private static int savedScore;

private static int savedBonusTicks;

public static int saveState = 0;

public static void allocate() {
    saveState = 0;
    savedGrid = new int[GameEngine.board.length][GameEngine.board[0].length];
}

public static void release() {
    saveState = 0;
    savedGrid = null;
}

public static void save() {
    savedCount = GameEngine.turnsLeft;
    for (int i = 0; i < GameEngine.board.length; i++) {
        for (int j = 0; j < GameEngine.board[0].length; j++)
            savedGrid[i][j] = GameEngine.board[i][j];
    }
    savedPlayerX = GameEngine.cursorX;
    savedPlayerY = GameEngine.cursorY;
    for (int k = 0; k < 12; k++)
        savedPelletCounts[k] = GameEngine.gemCounts[k];
    savedScore = GameEngine.score + GameEngine.pendingScore;
    savedBonusTicks = GameEngine.bonusTicks + GameEngine.pendingEffects;
    saveState = 1;
}

public static void restore() {
    saveState = 0;
    GameEngine.turnsLeft = savedCount;
    for (int i = 0; i < GameEngine.board.length; i++) {
        for (int j = 0; j < GameEngine.board[0].length; j++)
            GameEngine.board[i][j] = savedGrid[i][j];
    }
    for (int k = 0; k < 12; k++)
        GameEngine.gemCounts[k] = savedPelletCounts[k];
    GameEngine.score = savedScore;
    GameEngine.pendingScore = 0;
    GameEngine.bonusTicks = savedBonusTicks;
    GameEngine.pendingEffects = 0;
    GameEngine.cursorX = savedPlayerX;
    GameEngine.cursorY = savedPlayerY;
    GameEngine.holding = false;
    if (Main.fastRender)
        Effect.stop();
}
}
