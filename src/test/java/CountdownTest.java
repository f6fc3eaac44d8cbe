import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** With the demo property "HJS" in the descriptor, play time counts down and its end stops the stage. */
public class CountdownTest {
    @BeforeClass
    public static void start() {
        // This descriptor carries the demo property, so the countdown is armed.
        Phone.toMainMenu(false, "src/test/resources/demo.jad");
    }

    /** The vendor and platform checks: an entry that is there but does not match leaves its countdown running. */
    @Test
    public void anUnmatchedEntryLeavesItsCountdownRunning() {
        Hashtable table = new Hashtable();
        System.setProperty("DVV", "00");
        // A DVV value that does not match still returns a positive count and stores nothing under
        // the first key.
        assertTrue(Main.verifyVersion(Main.instance, table, "DVV", 58) > 0);
        assertNull(table.get(GameEngine.manifestKeys[0]));
        TextRenderer.strings.put("MPE", "00");
        assertTrue(Main.verifyHost(Main.instance, table, "MPE", 58) > 0);
        assertTrue(Integer.parseInt((String) table.get(GameEngine.manifestKeys[1])) > 0);
        // The string is removed so that later tests don't see it.
        TextRenderer.strings.remove("MPE");
    }

    @Test
    public void theDemoCountdownEndsTheStageAtTheBuyScreen() {
        String key = GameEngine.manifestKeys[2];
        assertTrue(GameEngine.randomOffsets[2] > 0);
        Phone.choose(17);
        Phone.choose(39);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameDisplay.currentState == 2);
        int left = TextRenderer.getInt(key, -1);
        // The stored count must fall during play, which proves that the countdown ticks.
        Phone.waitFor(() -> TextRenderer.getInt(key, -1) < left);
        // The count is cut to 3 so that its end comes without waiting out the full demo time.
        TextRenderer.putString(key, "3");
        Phone.waitFor(() -> GameDisplay.currentState == 1 && GameMenu.currentScreen == 7);
        assertTrue(GameEngine.startupDone);
        // the screen offers the more-games link
        StringBuffer request = new StringBuffer();
        // The more-games request reaches the emulator as a Message, so its text is collected here.
        Message.addListener((level, title, text, throwable) -> request.append(text));
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> request.indexOf(TextRenderer.getString("DMGU")) >= 0);
    }
}
