import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's headless runner inside the test's JVM and plays it with key presses. */
final class Phone {
    /**
     * Negative codes for the arrow, fire, soft and clear keys. Digits are passed as their
     * characters, for example '7'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

    /** Starts the MIDlet and answers the sound question, which leads to the main menu. */
    static void toMainMenu(boolean sound) {
        toMainMenu(sound, "src/main/resources/META-INF/MANIFEST.MF");
    }

    /** The same, with the MIDlet's attributes read from the given descriptor. */
    static void toMainMenu(boolean sound, String jad) {
        // With the system class loader, the game's classes are the same ones whose static fields
        // the tests read.
        Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad, "Main" });
        // State 0 on screen -2 is the sound question asked at start.
        waitFor(() -> GameDisplay.currentState == 0 && GameMenu.currentScreen == -2);
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        waitFor(() -> GameDisplay.currentState == 1 && GameMenu.currentScreen == 0);
    }

    static Canvas screen() {
        return (Canvas) Display.getDisplay(Main.instance).getCurrent();
    }

    /** One key press, held long enough for the game loop (40 ticks a second) to see it. */
    static void press(int keyCode) {
        ((GameDisplay) screen()).keyPressed(keyCode);
        // At 40 ticks a second a tick lasts 25 ms, so 80 ms spans about 3 ticks.
        pause(80);
        ((GameDisplay) screen()).keyReleased(keyCode);
        // The key stays released for a while too, so that the next press counts as a new one.
        pause(80);
    }

    static void press(int... keyCodes) {
        for (int keyCode : keyCodes)
            press(keyCode);
    }

    /** Moves the main menu's cursor to the item with the given string id and selects it. */
    static void choose(int item) {
        // An item missing from the current screen runs off the array and throws. The cursor is
        // assumed to start on the first item.
        int[] items = GameMenu.menuLayouts[GameMenu.currentScreen];
        int at = 0;
        while (items[at] != item)
            at++;
        for (int i = 0; i < at; i++)
            press(DOWN);
        press(FIRE);
    }

    static void waitFor(BooleanSupplier condition) {
        // Fails after 20 s and reports the state and screen it got stuck on.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out; state " + GameDisplay.currentState + ", screen " + GameMenu.currentScreen);
            pause(20);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being lost.
            throw new RuntimeException(e);
        }
    }
}
