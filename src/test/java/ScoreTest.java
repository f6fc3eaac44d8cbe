/*
 * Plays the endless mode with sound on to its end and checks that the score enters high-score
 * table 3 under a name typed on the keypad. It also checks that the entry survives a reload from
 * storage. A second test fills table 0 directly through ScoreTable to check when a score
 * qualifies.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreTest {
    @BeforeClass
    public static void start() {
        // Sound is on so that tests can wait on the track numbers in soundManager.playing.
        Phone.toMainMenu(true);
    }

    /** Win the endless board; its score goes under a typed name into the table, and stays there for a restart. */
    @Test
    public void aFinishedModesScoreGoesIntoItsTable() {
        Phone.choose(17);
        Phone.waitFor(() -> TextRenderer.soundManager.playing == 6);
        Phone.choose(42);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameDisplay.currentState == 2);
        while (GameEngine.gamePhase != 4)
            Phone.press(Phone.FIRE);
        // With cheatActive set and scores[3] seeded with 500, the key codes of the characters 7,
        // 7, 7 and 9 lead to track 9 and engine phase 8.
        Main.cheatActive = true;
        GameScreen.scores[3] = 500;
        Phone.press('7', '7', '7', '9');
        Phone.waitFor(() -> TextRenderer.soundManager.playing == 9);
        Phone.waitFor(() -> GameEngine.gamePhase == 8);
        Phone.press(Phone.FIRE);
        // the offer to send the score by SMS: the billing stand-in refuses it, and the name entry follows
        Phone.waitFor(() -> GameMenu.currentScreen == 10 && GameMenu.pendingKey == 58);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameMenu.currentScreen == 9);
        // The refused offer still leaves the SMS address it used recorded.
        assertEquals("sms://5550101:5003", org.microemu.cldc.sms.Connection.lastAddress);
        // The stored value is expected to be the seeded 500 plus the engine's score, e.g. 620 for
        // an engine score of 120.
        int score = 500 + GameEngine.score;
        // Seven CLEAR presses remove the prefilled name, so only the typed letters remain.
        for (int i = 0; i < 7; i++)
            Phone.press(Phone.CLEAR);
        // The pause of over a second ends the first letter, A. The two quick presses that follow
        // cycle the same key to B, giving the name AB checked below.
        Phone.press('2');
        Phone.pause(1100);
        Phone.press('2', '2', Phone.LEFT);
        Phone.press(Phone.LEFT_SOFT);
        // the offer to see the scores page, declined
        Phone.waitFor(() -> GameMenu.currentScreen == 10 && GameMenu.pendingKey == 56);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameMenu.currentScreen == 8);
        assertEquals(7, TextRenderer.soundManager.playing);
        assertEquals(1, GameMenu.selectedOption);
        // Clearing the in-memory name first proves that load reads it back from storage.
        ScoreTable.names[3][0] = null;
        ScoreTable.load(3);
        assertEquals("AB", ScoreTable.names[3][0]);
        assertEquals(score, ScoreTable.values[3][0]);
        // the cursor, moved inside the name, is drawn there too
        GameMenu.editor.cursorState = 0;
        int[] shown = drawn(GameMenu.editor);
        GameMenu.editor.cursorState = -1;
        assertFalse(Arrays.equals(shown, drawn(GameMenu.editor)));
    }

    /**
     * Paints the field into an offscreen image the size of the screen and returns its pixels. The
     * field is marked dirty first so that paint draws it again.
     */
    private static int[] drawn(TextField field) {
        int w = GameDisplay.screenWidth, h = GameDisplay.screenHeight;
        Image image = Image.createImage(w, h);
        field.dirty = true;
        field.paint(image.getGraphics());
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        return rgb;
    }

    @Test
    public void aLowerScoreDoesNotQualifyOnceTheTableIsFull() {
        // While the table is not full, a score of 100 qualifies. Once SIZE entries of 100 upward
        // are added, 100 fails and 101 passes, and the highest entry, 104, is expected first.
        ScoreTable.load(0);
        for (int i = 0; i < ScoreTable.SIZE; i++) {
            assertTrue(ScoreTable.qualifies(100));
            ScoreTable.add("P" + i, 100 + i);
        }
        assertFalse(ScoreTable.qualifies(100));
        assertTrue(ScoreTable.qualifies(101));
        assertEquals(104, ScoreTable.scores[0]);
    }
}
