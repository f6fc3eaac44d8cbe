/*
 * Drives the running game through its menus with simulated key presses and checks the static state
 * of the menu, screen and engine classes after each step. Setup runs once for the class: it
 * collects every emulator message text into one string and brings the game to the main menu
 * without sound. Each test starts on the main menu and leaves the game there, so the next test's
 * choose calls find screen 0. Two helpers handle play: one presses FIRE through the phases before
 * play, the other leaves play through the in-game menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** Each screen of the menus, opened from the main menu with key presses, and back to the main menu. */
public class MenuTest {
    /**
     * Never cleared, so it holds the texts of every message raised during the whole class run, not
     * just the current test's.
     */
    private static volatile String request = "";

    @BeforeClass
    public static void start() {
        // Registered before the game starts, so messages raised while starting are collected too.
        Message.addListener((level, title, text, throwable) -> request += text);
        Phone.toMainMenu(false);
    }

    private static void toPlay() {
        // Display state 2 comes first; after that each FIRE press takes about 160 ms, and the loop
        // ends once the engine reaches phase 4.
        Phone.waitFor(() -> GameDisplay.currentState == 2);
        while (GameEngine.gamePhase != 4)
            Phone.press(Phone.FIRE);
    }

    private static void toMainMenu() {
        Phone.press(Phone.RIGHT_SOFT);
        // Phone.choose reads the current screen's layout, so the in-game menu must be showing as
        // screen 4 before choosing from it.
        Phone.waitFor(() -> GameScreen.inMenu && GameMenu.currentScreen == 4);
        Phone.choose(68);
        // The next test's first choose call relies on display state 1 and menu screen 0.
        Phone.waitFor(() -> GameDisplay.currentState == 1 && GameMenu.currentScreen == 0);
    }

    @Test
    public void aPuzzleStageStartsPausesAndResumesWithoutACountdown() {
        // Items 17 and then 39 are picked from two successive screens, and the second pick must
        // show screen 2.
        Phone.choose(17);
        Phone.choose(39);
        assertEquals(2, GameMenu.currentScreen);
        Phone.press(Phone.FIRE);
        toPlay();
        assertEquals(0, GameScreen.gameType);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameScreen.inMenu && GameMenu.currentScreen == 4);
        // back from Options the highlight is on Options again: two up is Resume
        Phone.choose(2);
        // Item 28 is picked on the screen opened by item 2. FIRE and RIGHT_SOFT then lead back to
        // screen 4.
        Phone.choose(28);
        Phone.press(Phone.FIRE, Phone.RIGHT_SOFT);
        assertEquals(4, GameMenu.currentScreen);
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        Phone.waitFor(() -> !GameScreen.inMenu);
        Phone.pause(500);
        // After half a second of play, seedMask and each of the first four manifestKeys values,
        // read through getInt with default 0, must all be below zero.
        assertTrue(GameEngine.seedMask < 0);
        for (int i = 0; i < 4; i++)
            assertTrue(TextRenderer.getInt(GameEngine.manifestKeys[i], 0) < 0);
        toMainMenu();
    }

    @Test
    public void theEndlessModeStartsOnTheChosenBoard() {
        Phone.choose(17);
        Phone.choose(42);
        Phone.press(Phone.RIGHT, Phone.FIRE);
        toPlay();
        // One RIGHT moves the board choice one step on from the first board, so the board buffer's
        // first cell reads 2 rather than 1.
        assertEquals(2, GameEngine.boardBuffer[0][0]);
        toMainMenu();
    }

    @Test
    public void optionsSwitchTheSoundAndThePhrases() {
        Phone.choose(2);
        int sound = GameMenu.soundMode;
        Phone.press(Phone.FIRE);
        // FIRE on the first options item advances soundMode by one and wraps 6 back to 4, e.g. 5
        // becomes 6 and 6 becomes 4.
        assertEquals(sound == 6 ? 4 : sound + 1, GameMenu.soundMode);
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(30, GameMenu.phrasesMode);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameMenu.currentScreen);
    }

    @Test
    public void helpAndAboutOpenAndScroll() {
        // DOWN and RIGHT on screen 11 scroll the page. RIGHT_SOFT returns to the main menu, where
        // item 9 opens screen 12.
        Phone.choose(11);
        assertEquals(11, GameMenu.currentScreen);
        Phone.press(Phone.DOWN, Phone.RIGHT, Phone.RIGHT_SOFT);
        Phone.choose(9);
        assertEquals(12, GameMenu.currentScreen);
        Phone.press(Phone.DOWN, Phone.RIGHT_SOFT);
        assertEquals(0, GameMenu.currentScreen);
    }

    @Test
    public void onlyTheGalleryOfferSendsTheSmsAndTheGalleryStaysLocked() {
        // Set to 1 so the gallery opens with few pictures unlocked. The later check shows the
        // offer leaves the count below 8.
        GameScreen.unlockedPictures = 1;
        Phone.choose(14);
        Phone.press(Phone.FIRE);
        // FIRE on the first gallery view must send nothing. Only the offer reached with RIGHT,
        // galleryState 1, records an SMS address.
        assertNull(org.microemu.cldc.sms.Connection.lastAddress);
        Phone.press(Phone.RIGHT);
        assertEquals(1, BackgroundScreen.galleryState);
        Phone.press(Phone.FIRE);
        assertEquals(2, BackgroundScreen.galleryState);
        assertEquals("sms://5550100", org.microemu.cldc.sms.Connection.lastAddress);
        assertFalse(GameScreen.unlockedPictures >= 8);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameMenu.currentScreen);
    }

    @Test
    public void theMoreGamesItemOpensTheConfiguredAddress() {
        Phone.choose(10);
        // Waits until the collected text contains the string stored under key DMGU, then requires
        // the local http address in it as well.
        Phone.waitFor(() -> request.contains(TextRenderer.getString("DMGU")));
        assertTrue(request.contains("http://localhost/"));
    }
}
