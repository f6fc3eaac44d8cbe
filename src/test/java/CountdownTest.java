import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** With the demo property "HJS" in the descriptor, play time counts down and its end stops the stage. */
public class CountdownTest {
    @Test
    public void theDemoCountdownEndsTheStageAtTheBuyScreen() {
        Phone.toMainMenu(false, "src/test/resources/demo.jad");
        String key = GameEngine.manifestKeys[2];
        assertTrue(GameEngine.randomOffsets[2] > 0);
        Phone.choose(17);
        Phone.choose(39);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameDisplay.currentState == 2);
        int left = TextRenderer.getInt(key, -1);
        Phone.waitFor(() -> TextRenderer.getInt(key, -1) < left);
        TextRenderer.putString(key, "3");
        Phone.waitFor(() -> GameDisplay.currentState == 1 && GameMenu.currentScreen == 7);
        assertTrue(GameEngine.startupDone);
        // the screen offers the more-games link
        StringBuffer request = new StringBuffer();
        Message.addListener((level, title, text, throwable) -> request.append(text));
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> request.indexOf(TextRenderer.getString("DMGU")) >= 0);
    }
}
