/*
 * Runs the menus as a small state machine over integer screen numbers: setScreen picks the
 * top-level mode, changeScreen switches the visible screen, update advances animation and the
 * opening sequence each frame, handleKeys turns key flags into moves and choices, and paint draws
 * whatever currentScreen names. Menu items are string ids, so choose dispatches on an item's id
 * and drawItems shows its text; ids of 200 and up index itemLabels instead. Choices that leave the
 * menu return a code to the caller (such as 10, 35, 54, 55 or 61), and -1 means stay in the menu.
 * All state here is static and shared with GameScreen, GameDisplay and KeyHandler. computeLayout
 * must run before painting, because every coordinate comes from its fields and drawItems divides
 * by itemHeight.
 */
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/*
 * The menus and the screens between the stages. Items are string ids (TextRenderer.stringById).
 */
public final class GameMenu {
    /**
     * Row height of a menu line: the height of font 8 plus 4 pixels, raised to
     * TextRenderer.spacing when that is larger.
     */
    public static int itemHeight;
    /**
     * Half a row, used as padding above and below panels and between the status row and the
     * content area.
     */
    public static int itemGap;
    public static int titleX;
    public static int iconX;
    public static int footerY;
    public static int statusRowBase;
    /**
     * 1 when the "OPT1" string fits in contentWidth at font 8, otherwise 2.
     */
    public static int optionRows;
    public static int contentY;
    public static int contentHeight;
    public static int contentWidth;

    /**
     * -10 means no menu mode is set; setScreen and resetGame both write it together with
     * currentState.
     */
    public static int screenState = -10;
    public static int currentState = -10;
    /**
     * Negative values are the opening sequence (-1, then -2 or -3); 0, 1, 4, 5 and 6 are item
     * lists; the rest are special screens handled case by case in handleKeys and paint.
     */
    public static int currentScreen;
    public static boolean paintPending = false;
    public static int selectedOption = 0;
    public static int chosenBoard = 1;
    /**
     * Also a string id shown after the sound item; choose cycles it 4, 5, 6. At 5 the tune with id
     * 10 plays in the menus, and at 6 playFeedback stays silent.
     */
    public static int soundMode = 4;
    /**
     * Toggled between 29 and 30, and shown as a string id after item 28.
     */
    public static int phrasesMode = 29;
    /**
     * Message key that screen 10 is waiting to answer; answer receives it as is on select and
     * negated on back.
     */
    public static int pendingKey = 0;

    /**
     * Seven slots, but only 0, 1, 4 and 5 are filled by init and read by items(); slot 1 also
     * names the game types in headings.
     */
    public static int[][] menuLayouts = new int[7][];
    public static String[] itemLabels;
    /**
     * Item list for screen 6; choose treats ids of 200 and up as language indexes.
     */
    public static int[] savedItems;
    public static Vector messages = new Vector();
    public static TextField editor;
    public static TextScroller textView = new TextScroller();

    /**
     * Highlighted row in the current item list; changeScreen with reset puts it back to 0.
     */
    private static int itemIndex = 0;
    /**
     * Saved when options or help is opened, so goBack can return to the pause menu on the same
     * row.
     */
    private static int backScreen = 0;
    private static int backItem = 0;
    /**
     * Which of the four score tables screen 8 shows; left and right cycle it through 0 to 3.
     */
    private static int scoreMode = 0;
    /**
     * Stage number picked on screen 2, kept between 1 and the highest stage reached for the game
     * type.
     */
    private static int stageChoice = 1;
    private static int helpPage = 1;
    /**
     * Frames since setScreen; it times the opening wait, the cursor blink and the blinking title
     * prompt.
     */
    private static int timer = 0;
    private static Vector scoreLines = new Vector();

    public static void init() {
        menuLayouts[0] = new int[] { 17, 10, 46, 2, 14, 11, 9, 0 };
        menuLayouts[1] = new int[] { 39, 40, 41, 42 };
        menuLayouts[4] = new int[] { 35, 36, 2, 11, 68 };
        menuLayouts[5] = new int[] { 3, 28, 52 };
    }

    public static void computeLayout() {
        // For example, font height 12 gives itemHeight 16, itemGap 8, statusRowBase 20 and
        // contentY 28; on a 176x208 screen that makes footerY 192, contentHeight 164 and
        // contentWidth 164.
        itemHeight = TextRenderer.getHeight(8) + 4;
        if (TextRenderer.spacing > itemHeight)
            itemHeight = TextRenderer.spacing;
        itemGap = itemHeight >> 1;
        titleX = 6;
        iconX = GameDisplay.screenWidth - 6;
        statusRowBase = itemHeight + 4;
        footerY = GameDisplay.screenHeight - itemHeight;
        contentY = statusRowBase + itemGap;
        contentHeight = footerY - contentY;
        contentWidth = iconX - titleX;
        optionRows = TextRenderer.getWidth(TextRenderer.getString("OPT1"), 8) <= contentWidth ? 1 : 2;
        ParticleField.initSize();
        // The text scroller follows the content area, so this must come after the fields above are
        // set.
        TextScroller.setBounds(titleX, contentY, contentWidth, contentHeight);
    }

    public static void recalcLayout() {
        computeLayout();
        // The name editor is resized only once it exists; it is centred vertically in the content
        // area.
        if (editor != null)
            editor.setBounds(TextRenderer.getHeight(8), contentWidth, titleX, contentY + (contentHeight >> 1), 0);
    }

    /** 0: the first screen after the splash, 1: the menus, 2: the pause menu of a stage. */
    public static void setScreen(int state) {
        screenState = state;
        currentState = state;
        paintPending = true;
        timer = 0;
        // The opening starts on the reading screen, and update moves it on after ten frames.
        if (state == 0) {
            currentScreen = -1;
        } else if (state == 1) {
            changeScreen(0, true);
            if (soundMode == 5)
                TextRenderer.soundManager.play(10, -1);
        } else {
            // Any other state, including 2, opens the pause menu.
            changeScreen(4, true);
        }
    }

    public static void changeScreen(int screen, boolean reset) {
        // Without reset the row index carries over, so when goBack returns from the stage or board
        // chooser to screen 1 with reset false, the row of the game type that was chosen stays
        // highlighted.
        if (reset)
            itemIndex = 0;
        currentScreen = screen;
        // Pending keys are dropped so the press that opened this screen does not act on it as
        // well.
        KeyHandler.clearKeys();
        if (screen == 8) {
            // The score screen opens on the table of the current game type.
            scoreMode = GameScreen.gameType;
            initScoreList();
        } else if (screen == 9) {
            // The editor starts with the stored player name and the cursor after its last
            // character; the editor must already exist here.
            editor.text = GameScreen.playerName;
            editor.cursorPos = editor.text.length();
            recalcLayout();
        }
    }

    public static void resetGame() {
        currentState = -10;
        screenState = -10;
        paintPending = false;
        itemIndex = 0;
        KeyHandler.clearKeys();
    }

    /**
     * Returns true only on the frame where the opening sequence ends, through a key on the title
     * or the sound question; menu modes always return false.
     */
    public static boolean update() {
        ParticleField.update();
        timer++;
        if (currentScreen == 11)
            textView.updateIcons();
        else if (currentScreen == 3)
            GameLevelSelector.update();
        else if (currentScreen == 9 && (timer & 7) == 0) {
            // The cursor flips every eight frames, when the low three bits of timer are all zero.
            editor.cursorState = ~editor.cursorState;
            editor.dirty = true;
        }
        if (currentState != 0)
            return false;
        // the first screen: reading, then the sound question, or else a title
        int keys = KeyHandler.flags;
        if (currentScreen == -1) {
            if (timer > 10)
                currentScreen = Main.soundEnabled ? -2 : -3;
        } else if (currentScreen == -2) {
            // Select (either bit of 0x4010) turns the menu tune on with mode 5; back (0x8000)
            // chooses silence with mode 6.
            if ((keys & 0x4010) != 0 || (keys & 0x8000) != 0) {
                soundMode = (keys & 0x8000) != 0 ? 6 : 5;
                KeyHandler.clearKeys();
                return true;
            }
        } else if (keys != 0 || KeyHandler.charReady) {
            KeyHandler.clearKeys();
            return true;
        }
        // Keys are cleared every frame so presses that did nothing do not carry into the next
        // screen.
        KeyHandler.clearKeys();
        return false;
    }

    /**
     * Reads and clears the key state once, so each press acts only once, then returns a caller
     * code or -1.
     */
    public static int handleKeys(boolean held) {
        int keys = KeyHandler.flags;
        boolean letter = KeyHandler.charReady;
        boolean erase = KeyHandler.backPressed;
        KeyHandler.clearKeys();
        // The name editor takes the raw keys, including typed letters and erase.
        if (currentScreen == 9)
            return editName(keys, letter, erase);
        // Bit 2 is up, 128 down, 8 left, 32 right; select is either 0x4000 or 0x10 and back is
        // 0x8000.
        boolean up = (keys & 2) != 0, down = (keys & 128) != 0;
        boolean left = (keys & 8) != 0, right = (keys & 32) != 0;
        boolean select = (keys & 0x4010) != 0, back = (keys & 0x8000) != 0;
        int[] items = items();
        if (items != null) {
            if (up)
                itemIndex = (itemIndex + items.length - 1) % items.length;
            else if (down)
                itemIndex = (itemIndex + 1) % items.length;
            else if (select || (currentScreen == 5 && (left || right)))
                return choose(items[itemIndex]);
            else if (back)
                return goBack();
            // List screens stop here, so back is handled once, above, and never reaches the switch
            // below.
            return -1;
        }
        switch (currentScreen) {
        case 2:
            if (left && stageChoice > 1)
                stageChoice--;
            else if (right && stageChoice < Math.max(1, GameScreen.maxStageReached[GameScreen.gameType]))
                stageChoice++;
            else if (select) {
                GameScreen.currentStage[GameScreen.gameType] = stageChoice;
                return startStage();
            }
            break;
        case 3:
            if (left || right)
                GameLevelSelector.changeLevel(left ? -1 : 1);
            else if (select) {
                // The chosen board is stored and the selector's resources released before play
                // starts, always at stage 1 of game type 3.
                chosenBoard = GameLevelSelector.getLevelNumber();
                GameLevelSelector.release();
                GameScreen.currentStage[3] = 1;
                return startStage();
            }
            break;
        case 7:
            // Returns 10 only when platform requests are allowed, matching the soft key drawn on
            // this screen.
            if (select && GameDisplay.platformRequestEnabled)
                return 10;
            break;
        case 8:
            if (left || right) {
                // Adding 3 modulo 4 steps back one: left from mode 0 gives 3, and right from 3
                // gives 0.
                scoreMode = (scoreMode + (left ? 3 : 1)) % 4;
                // selectedOption 0 highlights no score line, since paint highlights the line whose
                // number equals it.
                selectedOption = 0;
                initScoreList();
            } else if (select) {
                return goBack();
            }
            break;
        case 10:
            if (select)
                return answer(pendingKey);
            if (back)
                return answer(-pendingKey);
            break;
        case 11:
        case 12:
            if (up)
                textView.scrollUp();
            else if (down)
                textView.scrollDown();
            else if (currentScreen == 11 && (left || right || select)) {
                // Right and select step forward through pages 1, 2, 3, 1; left steps back: from
                // page 1, (1 + 1) % 3 + 1 = 3.
                helpPage = (helpPage + (left ? 1 : 0)) % 3 + 1;
                textView.loadHelp(helpPage, true);
            }
            break;
        case 13:
            if (left || right)
                BackgroundScreen.changeBackground(left ? -1 : 1);
            else if (select && !BackgroundScreen.hasBackground && BackgroundScreen.galleryState == 1) {
                if (sendSms(TextRenderer.getString("GAL_SMS_NUM"), "GALLERY")) {
                    GameScreen.unlockedPictures = 8;
                    GameScreen.saveProgress(false);
                    BackgroundScreen.init();
                } else {
                    BackgroundScreen.changeBackground(10);
                }
            }
            break;
        }
        // Back from any special screen, including ones that did nothing with the key, goes through
        // goBack.
        if (back)
            return goBack();
        return -1;
    }

    /**
     * Returns the item list of a list screen, or null for screens that paint and read keys
     * themselves.
     */
    private static int[] items() {
        switch (currentScreen) {
        case 0:
        case 1:
        case 4:
        case 5:
            return menuLayouts[currentScreen];
        case 6:
            return savedItems;
        }
        return null;
    }

    private static int choose(int item) {
        // Feedback sound 6 plays once for every choice, unless sound is off.
        playFeedback(6, 1);
        if (item >= 200) {
            // Ids from 200 pick a language: the strings are reloaded, and the layout is recomputed
            // because text widths change.
            TextRenderer.languageIndex = item - 200;
            TextRenderer.sectionFound = false;
            try {
                TextRenderer.loadStrings("Strings");
            } catch (Exception e) {}
            computeLayout();
            changeScreen(5, true);
            return -1;
        }
        switch (item) {
        case 0:
            GameScreen.saveProgress(true);
            break;
        case 2:
            // The options screen remembers where it was opened from, so goBack can return to the
            // pause menu.
            backScreen = currentScreen;
            backItem = itemIndex;
            changeScreen(5, true);
            break;
        case 3:
            // Cycles 4, 5, 6 and back to 4, starting the tune at 5 and stopping it otherwise.
            soundMode = soundMode == 6 ? 4 : soundMode + 1;
            if (soundMode == 5)
                TextRenderer.soundManager.play(10, -1);
            else
                TextRenderer.soundManager.stop();
            break;
        case 28:
            phrasesMode = phrasesMode == 29 ? 30 : 29;
            break;
        case 63:
            changeScreen(6, true);
            break;
        case 52:
            // A yes-or-no question: string 52 plus "?" is wrapped into messages, and answer later
            // receives 52 or -52.
            pendingKey = 52;
            messages.removeAllElements();
            TextRenderer.wrapText(messages, TextRenderer.stringById(52) + "?", 4, 0);
            changeScreen(10, false);
            break;
        case 17:
            changeScreen(1, true);
            break;
        case 39:
        case 40:
        case 41:
        case 42:
            // Items 39 to 42 give game types 0 to 3; type 3 goes to the board selector, the others
            // to the stage chooser starting at the highest stage reached.
            GameScreen.gameType = item - 39;
            if (GameScreen.gameType == 3) {
                GameLevelSelector.layout();
                changeScreen(3, false);
            } else {
                stageChoice = Math.max(1, GameScreen.maxStageReached[GameScreen.gameType]);
                changeScreen(2, false);
            }
            break;
        case 10:
            return 10;
        case 46:
            selectedOption = 0;
            changeScreen(8, false);
            break;
        case 14:
            BackgroundScreen.init();
            changeScreen(13, false);
            break;
        case 11:
            backScreen = currentScreen;
            backItem = itemIndex;
            helpPage = 1;
            textView.loadHelp(1, true);
            changeScreen(11, false);
            break;
        case 9:
            textView.loadAbout();
            changeScreen(12, false);
            break;
        case 35:
            return 35;
        case 36:
            return startStage();
        case 68:
            // Leaves the stage for the main menu by setting the display state to 1 and reopening
            // the menus.
            GameScreen.inMenu = false;
            GameDisplay.currentState = 1;
            setScreen(1);
            break;
        }
        return -1;
    }

    /**
     * Back from the pause menu returns 35, the same code as its item 35; gallery and board
     * selector resources are released before leaving them.
     */
    private static int goBack() {
        if (currentScreen == 4)
            return 35;
        if (currentScreen == 13)
            BackgroundScreen.release();
        if (currentScreen == 3)
            GameLevelSelector.release();
        if (currentScreen == 6)
            changeScreen(5, true);
        else if (currentScreen == 2 || currentScreen == 3)
            changeScreen(1, false);
        else if ((currentScreen == 5 || currentScreen == 11) && backScreen == 4) {
            changeScreen(4, false);
            itemIndex = backItem;
        } else
            changeScreen(0, true);
        return -1;
    }

    private static int startStage() {
        // Leaves the menu and stops the menu tune; 61 is the code every path that starts a stage
        // returns.
        GameScreen.inMenu = false;
        if (soundMode == 5)
            TextRenderer.soundManager.stop();
        return 61;
    }

    /** What a yes (key) or a no (-key) to a message leads to. */
    private static int answer(int key) {
        switch (key) {
        // A yes to message 47 starts the stage.
        case 47:
            return startStage();
        case 52:
            return 52;
        case -52:
            changeScreen(5, true);
            return -1;
        case 56:
            // A yes to message 56 opens the "SCORES_SEND" address before returning 54; a no
            // returns 54 directly.
            GameDisplay.openUrl(TextRenderer.getString("SCORES_SEND"));
            return 54;
        case -56:
            return 54;
        case 58:
            // A yes to message 58 sends the player name and total score (stored score plus current
            // score) to smsNumber:smsPort, then falls through so yes and no both check the score
            // table.
            sendSms(GameScreen.smsNumber + ":" + GameScreen.smsPort, GameScreen.playerName + " " + (GameScreen.scores[GameScreen.gameType] + GameEngine.score));
            // fall through
        case -58:
            // A total that qualifies opens the name editor; otherwise 54 is returned.
            if (ScoreTable.qualifies(GameScreen.scores[GameScreen.gameType] + GameEngine.score)) {
                changeScreen(9, false);
                return -1;
            }
            return 54;
        }
        // Any other answer returns to the main menu.
        changeScreen(0, true);
        return -1;
    }

    private static int editName(int keys, boolean letter, boolean erase) {
        // typed stays empty unless a character was entered this frame.
        String typed = letter ? KeyHandler.currentLetter() : "";
        // the same key again within a second replaces the letter before the cursor
        if (erase || typed.length() > 0 && !KeyHandler.charChanged && editor.cursorPos > 0)
            editor.backspace();
        if (typed.length() > 0) {
            // The letter goes in at the cursor and the cursor moves past it, so the next letter
            // follows.
            editor.insertText(editor.cursorPos, typed);
            editor.moveCursorRight();
        } else if ((keys & 8) != 0) {
            editor.moveCursorLeft();
        } else if ((keys & 32) != 0) {
            editor.moveCursorRight();
        } else if ((keys & 0x4010) != 0 && editor.getText().length() > 0) {
            GameScreen.playerName = editor.getText();
            ScoreTable.add(GameScreen.playerName, GameScreen.scores[GameScreen.gameType] + GameEngine.score);
            return 55;
        }
        return -1;
    }

    private static boolean sendSms(String address, String text) {
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + address);
            try {
                TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                message.setPayloadText(text);
                connection.send(message);
            } finally {
                connection.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads the table for scoreMode and builds one line per entry: the second entry becomes "2. ",
     * its name, two spaces and its value.
     */
    public static void initScoreList() {
        ScoreTable.load(scoreMode);
        scoreLines.removeAllElements();
        for (int i = 0; i < ScoreTable.counts[scoreMode]; i++)
            scoreLines.addElement((i + 1) + ". " + ScoreTable.names[scoreMode][i] + "  " + ScoreTable.values[scoreMode][i]);
    }

    /**
     * Returns true on every path; the pause menu and the gallery paint without the shared
     * background.
     */
    public static boolean paint(Graphics g) {
        int w = GameDisplay.screenWidth;
        int cx = w >> 1;
        g.setClip(0, 0, w, GameDisplay.screenHeight);
        if (screenState == 2 && currentScreen == 4) {
            // Five items with itemHeight 16 and itemGap 8 give a panel 96 pixels high, centred
            // vertically.
            int h = menuLayouts[4].length * itemHeight + (itemGap << 1);
            drawPanel(g, titleX, (GameDisplay.screenHeight - h) >> 1, contentWidth, h);
            drawItems(g, menuLayouts[4], (GameDisplay.screenHeight - h >> 1) + itemGap);
            return true;
        }
        if (currentScreen == 13) {
            BackgroundScreen.paint(g);
            return true;
        }
        drawBackground(g);
        int[] items = items();
        // Defaults: title string 8 and soft keys 67 and 66; cases below override them, and -1
        // hides a title or soft key.
        int title = 8;
        int left = 67;
        int right = 66;
        switch (currentScreen) {
        case -1:
            TextRenderer.drawString(g, TextRenderer.stringById(71), cx, GameDisplay.screenHeight >> 1, 17, 8);
            return true;
        case -2:
            TextRenderer.drawWrapped(g, TextRenderer.stringById(69), 16, contentWidth);
            drawSoftKeys(g, 64, 65);
            return true;
        case -3:
            TextRenderer.drawString(g, TextRenderer.stringById(8), cx, GameDisplay.screenHeight >> 2, 17, 8);
            // Bit 16 of timer shows the prompt for 16 frames and hides it for the next 16.
            if ((timer & 16) == 0)
                TextRenderer.drawString(g, TextRenderer.stringById(70), cx, footerY, 33, 4);
            return true;
        case 1:
        case 2:
            title = 17;
            break;
        case 3:
            GameLevelSelector.draw(g);
            title = 42;
            break;
        case 5:
        case 6:
            title = currentScreen == 5 ? 2 : 63;
            break;
        case 7:
        case 11:
        case 12:
            title = currentScreen == 7 ? 8 : currentScreen == 11 ? 42 + helpPage : 9;
            drawPanel(g, TextScroller.originX, textView.drawX, TextScroller.areaWidth, textView.drawY);
            textView.paint(g);
            // Screen 7 shows its left soft key only when platform requests are allowed, as
            // handleKeys requires.
            left = currentScreen == 7 && GameDisplay.platformRequestEnabled ? 10 : currentScreen == 11 ? 67 : -1;
            break;
        case 8:
            TextRenderer.drawTitle(g, 0, cx, 4, contentWidth, 46);
            title = -1;
            TextRenderer.drawString(g, TextRenderer.stringById(menuLayouts[1][scoreMode]), cx, statusRowBase, 17, 4);
            for (int i = 0; i < scoreLines.size(); i++)
                TextRenderer.drawString(g, (String) scoreLines.elementAt(i), titleX + 4, statusRowBase + (i + 1) * itemHeight, 20, i + 1 == selectedOption ? 8 : 4);
            left = -1;
            break;
        case 9:
            // Marked dirty on every paint so the editor redraws all of itself over the fresh
            // background.
            editor.dirty = true;
            editor.paint(g);
            left = 67;
            right = -1;
            break;
        case 10:
            drawMessageList(g, messages, 4, true, true);
            return true;
        }
        if (currentScreen == 2) {
            TextRenderer.drawString(g, TextRenderer.stringById(menuLayouts[1][GameScreen.gameType]), cx, contentY, 17, 4);
            // The stage chooser shows the game type name, then string 33 and the stage number
            // between arrows; its left soft key becomes 61.
            TextRenderer.drawString(g, "< " + TextRenderer.stringById(33) + " " + stageChoice + " >", cx, contentY + (contentHeight >> 1), 17, 8);
            left = 61;
        }
        if (title >= 0)
            TextRenderer.drawString(g, TextRenderer.stringById(title), cx, 4, 17, 8);
        if (items != null)
            drawItems(g, items, contentY);
        // The main menu has no right soft key.
        drawSoftKeys(g, left, currentScreen == 0 ? -1 : right);
        return true;
    }

    private static void drawItems(Graphics g, int[] items, int y) {
        // The list scrolls so the highlighted row stays on the last visible row: five visible rows
        // and itemIndex 6 give first 2, showing rows 2 to 6.
        int visible = contentHeight / itemHeight;
        int first = itemIndex >= visible ? itemIndex - visible + 1 : 0;
        for (int i = first; i < items.length && i < first + visible; i++) {
            String label = items[i] >= 200 ? itemLabels[items[i] - 200] : TextRenderer.stringById(items[i]);
            // The sound and phrases items show their current setting after a colon.
            if (items[i] == 3)
                label += ": " + TextRenderer.stringById(soundMode);
            else if (items[i] == 28)
                label += ": " + TextRenderer.stringById(phrasesMode);
            if (i == itemIndex) {
                g.setColor(0x1A2325);
                g.fillRect(titleX, y - 2, contentWidth, itemHeight);
            }
            TextRenderer.drawString(g, label, GameDisplay.screenWidth >> 1, y, 17, i == itemIndex ? 8 : 4);
            y += itemHeight;
        }
    }

    /**
     * Anchors 36 and 40 are Graphics BOTTOM|LEFT and BOTTOM|RIGHT, placing the labels in the
     * bottom corners; -1 hides a key.
     */
    private static void drawSoftKeys(Graphics g, int left, int right) {
        if (left >= 0)
            TextRenderer.drawString(g, TextRenderer.stringById(left), 2, GameDisplay.screenHeight - 2, 36, 8);
        if (right >= 0)
            TextRenderer.drawString(g, TextRenderer.stringById(right), GameDisplay.screenWidth - 2, GameDisplay.screenHeight - 2, 40, 8);
    }

    public static void drawBackground(Graphics g) {
        g.setColor(0x8CA8BC);
        g.fillRect(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
        ParticleField.paint(g);
    }

    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
        g.setColor(0xDCE4EC);
        g.fillRect(x, y, w, h);
        g.setColor(0x1A2325);
        // Width and height minus one keep the outline inside the filled area, since drawRect
        // covers one pixel more than its size.
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** The lines centred in the content area; with a choice, the yes and no soft keys (buy and back on a locked gallery). */
    public static void drawMessageList(Graphics g, Vector lines, int flag, boolean centered, boolean choice) {
        int h = lines.size() * itemHeight;
        // Three lines of 16 pixels in a 164-pixel area starting at 28 begin at y = 28 + (164 - 48)
        // / 2 = 86.
        int y = centered ? contentY + ((contentHeight - h) >> 1) : contentY;
        drawPanel(g, titleX, y - itemGap, contentWidth, h + (itemGap << 1));
        for (int i = 0; i < lines.size(); i++)
            TextRenderer.drawString(g, (String) lines.elementAt(i), GameDisplay.screenWidth >> 1, y + i * itemHeight, 17, flag);
        if (currentScreen == 13)
            drawSoftKeys(g, choice ? 72 : -1, 66);
        else if (choice)
            drawSoftKeys(g, 64, 65);
    }

    /** Splits an SMS text of four fields; null where SMS is off or the fields are not four. */
    public static String[] parseSmsInfo(String text, int separator, boolean on) {
        if (!on || text == null)
            return null;
        String[] fields = TextRenderer.split(text, (char) separator);
        // Any field count other than four gives null.
        return fields.length == 4 ? fields : null;
    }

    public static void playFeedback(int id, int loops) {
        // Silent when sound mode is 6 or no sound manager exists.
        if (soundMode != 6 && TextRenderer.soundManager != null)
            TextRenderer.soundManager.play(id, loops);
    }

    /** Before each stage: the menu tune stops and the menu's lists are emptied. */
    public static void prepareStage() {
        if (soundMode == 5)
            TextRenderer.soundManager.stop();
        messages.removeAllElements();
        scoreLines.removeAllElements();
    }

    public static void release() {
        TextRenderer.soundManager.stop();
    }
}
