/*
 * Starts the game without sound and checks that the main menu's first item is 17 and that choosing
 * item 46 opens screen 8.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsAtTheMainMenuAndHandlesAKey() {
        Phone.toMainMenu(false);
        assertEquals(17, GameMenu.menuLayouts[0][0]);
        Phone.choose(46);
        Phone.waitFor(() -> GameMenu.currentScreen == 8);
    }
}
