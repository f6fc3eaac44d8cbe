/*
 * Loads the first and last stage of each of the three modes, and the first and last endless board,
 * in the running game. It also wins the first puzzle with one move. startStage writes
 * maxStageReached so the picker opens on the wanted stage, then starts it from the menus.
 * toMainMenu plays to phase 4 and leaves through the in-game menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The boards, puzzles and stages of the resources, loaded and played in the running game. */
public class StageTest {
    @BeforeClass
    public static void start() {
        Phone.toMainMenu(false);
    }

    /**
     * Mode 0 maps to menu item 39 and mode 2 to item 41, e.g. startStage(1, 3) picks item 40 and
     * expects stage 3.
     */
    private static void startStage(int mode, int stage) {
        GameScreen.maxStageReached[mode] = stage;
        Phone.choose(17);
        Phone.choose(39 + mode);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameDisplay.currentState == 2 && GameEngine.gamePhase >= 2);
        assertEquals(stage, GameScreen.currentStage[mode]);
    }

    private static void toMainMenu() {
        while (GameEngine.gamePhase != 4)
            Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameScreen.inMenu);
        Phone.choose(68);
        Phone.waitFor(() -> GameMenu.currentScreen == 0);
    }

    @Test
    public void theFirstPuzzleIsWonByItsMoves() {
        startStage(0, 1);
        while (GameEngine.gamePhase != 4)
            Phone.press(Phone.FIRE);
        int turns = GameEngine.turnsLeft;
        // The cursor is placed at column 4, row 8. FIRE, four RIGHT presses and FIRE make one
        // move, which must cost one turn and reach phase 8.
        GameEngine.cursorX = 4;
        GameEngine.cursorY = 8;
        Phone.press(Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        Phone.waitFor(() -> GameEngine.gamePhase == 8);
        assertEquals(turns - 1, GameEngine.turnsLeft);
        Phone.press(Phone.FIRE);
        // FIRE after the win must load stage 2 of mode 0 and return to display state 2.
        Phone.waitFor(() -> GameScreen.currentStage[0] == 2 && GameDisplay.currentState == 2);
        Phone.waitFor(() -> GameEngine.gamePhase >= 2);
        toMainMenu();
    }

    @Test
    public void theFirstAndLastStagesOfEveryModeLoad() {
        for (int mode = 0; mode < 3; mode++) {
            startStage(mode, 1);
            toMainMenu();
            startStage(mode, GameScreen.maxStages[mode]);
            toMainMenu();
        }
        // the endless mode's first board, and one step left of it the last
        for (int board = 1; board <= 8; board += 7) {
            Phone.choose(17);
            Phone.choose(42);
            if (board == 8)
                Phone.press(Phone.LEFT);
            Phone.press(Phone.FIRE);
            Phone.waitFor(() -> GameDisplay.currentState == 2 && GameEngine.gamePhase >= 2);
            // The first cell of the board buffer holds the number of the board that was loaded.
            assertEquals(board, GameEngine.boardBuffer[0][0]);
            toMainMenu();
        }
    }
}
