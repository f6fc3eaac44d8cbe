/*
 * Runs the game's main canvas: startup, restoring and saving progress, turning key input into menu
 * or game actions each frame, painting, and moving through stages. initScreen must run first. It
 * shows the splash images, initialises GameMenu and TextRenderer (every config lookup depends on
 * them), reads the config flags and restores the saved record. processInput and paintContent then
 * branch on GameDisplay.currentState and inMenu. The static arrays scores, bonuses,
 * maxStageReached and currentStage are indexed by gameType (0 to 3). They are shared by
 * advanceStage, finishStage and resetScore, and written by saveProgress in the same order
 * initScreen reads them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameDisplay implements CommandListener {
  /**
   * Shared generator, used only by randomRange.
   */
  private static Random rng = new Random();

  /**
   * The MIDP command types are OK (4) and SCREEN (1), and both labels are a single space. These
   * commands are attached only when the CMLDR config value is 1.
   */
  private static Command okCommand = new Command(" ", 4, 1);
  private static Command screenCommand = new Command(" ", 1, 2);

  /**
   * When true, commandAction swaps which key code the OK and SCREEN commands are forwarded as.
   */
  private static boolean invertSoftKeys = false;
  /**
   * True while the pause overlay sits over a running game (state 2). paintContent then draws the
   * board and the menu, and processInput routes keys to GameMenu instead of GameEngine.
   */
  public static boolean inMenu = false;
  /**
   * Last stage number per game type, indexed by gameType; type 3 has a single stage.
   */
  public static final int[] maxStages = new int[] { 28, 40, 40, 1 };
  /**
   * Running total of stage scores in the current run per type. GameEngine.score is added each time
   * a stage is passed.
   */
  public static int[] scores = new int[] { 0, 0, 0, 0 };
  private static int[] bonuses;
  public static int[] maxStageReached;
  /**
   * Stage numbers are 1-based. GameEngine.boardBuffer row currentStage[gameType] - 1 holds that
   * stage's parameters.
   */
  public static int[] currentStage;
  public static int gameType;
  public static int unlockedPictures;
  public static String playerName;
  /**
   * smsNumber and smsPort are filled by finishStage from config strings.
   */
  public static String smsNumber;
  public static String smsPort;
  private static boolean smsEnabled;
  public static boolean galleryEnabled;
  public static boolean scoreSubmitOn;

  static {
    // These defaults stand until initScreen resets them and overlays any saved record.
    bonuses = new int[] { 0, 0, 0, 0 };
    maxStageReached = new int[] { 0, 0, 0, 0 };
    currentStage = new int[] { 1, 1, 1, 1 };

    gameType = 0;

    unlockedPictures = 0;
    playerName = "PLAYER";

    smsNumber = null;
    smsPort = null;

    smsEnabled = false;

    galleryEnabled = true;
  }

  /**
   * Returns min when the range is empty or inverted. Otherwise it discards between 3 and 7 extra
   * draws and maps the last draw into the inclusive range [min, max].
   */
  public static int randomRange(int min, int max) {
    if (min >= max) return min;
    int r = rng.nextInt();
    // Extra draw count: Math.abs(r) % 5 gives 0 to 4, plus 3.
    int i = Math.abs(r) % 5 + 3;
    while (i > 0) {
      r = rng.nextInt(); i--;
    }
    // The +1 makes max reachable. For example, with min 2, max 5 and a draw of 10, the result is
    // 10 % 4 + 2 = 4.
    return Math.abs(r) % (max - min + 1) + min;
  }

  /**
   * Turns high-level command presses into the same key codes the raw key path uses, so the rest of
   * the input code sees no difference. Normally OK maps to the left soft key and SCREEN to the
   * menu key; invertSoftKeys swaps the two.
   */
  public final void commandAction(Command cmd, Displayable disp) {
    if (cmd.getCommandType() == 4) {
      if (!invertSoftKeys)
        super.keyPressed(KeyHandler.leftSoftKey);
      else
        super.keyPressed(KeyHandler.menuKey);
    } else if (cmd.getCommandType() == 1) {
      if (invertSoftKeys)
        super.keyPressed(KeyHandler.leftSoftKey);
      else
        super.keyPressed(KeyHandler.menuKey);
    }
  }

  /**
   * The order of steps matters. Splash, then GameMenu/TextRenderer init, then key codes and flags,
   * then the saved record, then the four checks, then the GMG and SMS settings, and finally the
   * menu layout. It always returns true and leaves the display in state 0.
   */
  public final boolean initScreen() {
    super.initScreen();
    inMenu = false;
    KeyHandler.clearKeys();

    int eswWidth;

    GameEngine.needsRedraw = true;
    // A negative seedMask keeps the per-frame counter countdown in processInput running. It turns
    // positive only when a counter runs out, which ends play.
    GameEngine.seedMask = -57685L;

    // State 101 makes paintContent draw offscreenImage centred on splashColor.
    GameDisplay.currentState = 101;

    try {
      // The first splash is drawn on black and the second on white (16777215 is 0xFFFFFF). A
      // missing image or a load error just skips that splash.
      GameDisplay.splashColor = 0;
      if ((GameDisplay.offscreenImage  = TextRenderer.loadImage("/res/prov")) != null) {
        GameDisplay.currentState = 101;
        GameDisplay.repaintNow();
        Main.sleepFor(1000L);
      }
    } catch (Exception exception) {}

    System.currentTimeMillis();
    GameDisplay.splashColor = 16777215;

    try {
      if ((GameDisplay.offscreenImage  = TextRenderer.loadImage("/res/p0")) != null) {
        GameDisplay.repaintNow();
        Main.sleepFor(1000L);
      }
    } catch (Exception exception) {}

    // Drops the splash image so paintContent stops drawing it once the state changes.
    GameDisplay.offscreenImage = null;

    // Both inits must come before any TextRenderer.getInt or getString call below.
    GameMenu.init();
    TextRenderer.init();

    // Key codes come from config, with -6 and -7 as defaults for the left soft and menu keys.
    KeyHandler.leftSoftKey = TextRenderer.getInt("LSK1", -6);
    KeyHandler.rightSoftKey = TextRenderer.getInt("LSK2", 0);
    KeyHandler.menuKey = TextRenderer.getInt("RSK1", -7);
    KeyHandler.selectKey = TextRenderer.getInt("RSK2", 0);

    // Each of these keys turns its feature off when set to 1. A missing key gives the default 0,
    // which leaves the feature on.
    Main.autoRefresh = TextRenderer.getInt("NOTPA", 0) != 1;
    Main.soundEnabled = TextRenderer.getInt("NOTSNST", 0) != 1;
    Main.fastRender = TextRenderer.getInt("NOTDRAW", 0) != 1;
    Main.useTimer = TextRenderer.getInt("FLOFF", 0) != 1;
    Main.minFrameTime = TextRenderer.getInt("DEFSLP", 1);
    Main.skipFrame = TextRenderer.getInt("H320", 0) == 1;

    TextRenderer.getInt("LGKP265", 0);

    Main.cheatsEnabled = TextRenderer.getInt("CHEAT", 0) == 1;
    Main.showDebugInfo = TextRenderer.getInt("RBO", 0) == 1;
    Main.trialMode = TextRenderer.getInt("YLO", 0) == 1;

    // With CMLDR set, the soft key codes are pinned to -6 and -7, so the codes commandAction
    // forwards always match what the menus expect.
    if (TextRenderer.getInt("CMLDR", 0) == 1) {
      invertSoftKeys = (TextRenderer.getInt("INV_CMLDR", 0) == 1);
      KeyHandler.leftSoftKey = -6;
      KeyHandler.menuKey = -7;
      addCommand(okCommand);
      addCommand(screenCommand);
      setCommandListener(this);
    }

    // Start from stage 1 with nothing reached. With no record these stay as they are. If a read
    // fails partway, fields already read keep their stored values and the rest keep these.
    for (int i = 0; i <= 3; i++) {
      maxStageReached[i] = 0;
      currentStage[i] = 1;
    }

    // The board buffer is made now, unless orientation mode 1 is active in landscape. In that case
    // processInput creates it once the screen turns portrait.
    if (TextRenderer.orientation != 1 || GameDisplay.screenWidth <= GameDisplay.screenHeight) {
      GameEngine.boardImage = Image.createImage(GameDisplay.screenWidth, GameDisplay.screenHeight);
      PhraseBanner.initLayout();
      GameEngine.screenHeight = GameDisplay.screenHeight;
      GameEngine.screenWidth = GameDisplay.screenWidth;
    }

    RecordStore recordStore = null;
    ByteArrayInputStream binput = null;
    DataInputStream input = null;
    try {
      // Record 1 holds 21 ints (84 bytes): unlockedPictures, then for each of the four types
      // maxStageReached, currentStage, scores, bonuses and ScoreTable.scores. saveProgress writes
      // the same layout.
      recordStore = RecordStore.openRecordStore("rtbl_game", true);
      if (recordStore.getNumRecords() != 0) {
        binput = new ByteArrayInputStream(recordStore.getRecord(1));
        input = new DataInputStream(binput);
        unlockedPictures = input.readInt();
        for (int i = 0; i <= 3; i++) {
          maxStageReached[i] = input.readInt();
          currentStage[i] = input.readInt();
          scores[i] = input.readInt();
          bonuses[i] = input.readInt();
          ScoreTable.scores[i] = input.readInt();
        }
      }
    } catch (Exception exception2) {
    } finally {
      try {
        if (recordStore != null)
          recordStore.closeRecordStore();
        if (input != null)
          input.close();
        if (binput != null)
          binput.close();
      } catch (Exception exception2) {}
    }

    System.gc();
    GameMenu.editor = new TextField();
    System.currentTimeMillis();
    
    // A third of the screen width is passed to the four checks. A positive ESW value that differs
    // from the real width replaces it, e.g. ESW 176 gives 58.
    eswWidth = GameDisplay.screenWidth / 3;
    int configuredWidth;
    if ((configuredWidth = TextRenderer.getInt("ESW", -1)) > 0 && GameDisplay.screenWidth != configuredWidth)
      eswWidth = configuredWidth / 3;

    // The four results are kept in randomOffsets. The debug overlay in paintContent shows a 1 for
    // each positive result.
    GameEngine.randomOffsets[0] = Main.verifyVersion(Main.instance, TextRenderer.strings, "DVV", eswWidth);
    GameEngine.randomOffsets[1] = Main.verifyHost(Main.instance, TextRenderer.strings, "MPE", eswWidth);
    GameEngine.randomOffsets[2] = TextRenderer.checkAppVersion(Main.instance, TextRenderer.strings, "HJS", eswWidth);
    GameEngine.randomOffsets[3] = TextRenderer.checkHost(Main.instance, TextRenderer.strings, "DSU", eswWidth);
    GameDisplay.platformRequestEnabled = scoreSubmitOn = (TextRenderer.getInt("WJ", 0) == 1);
    scoreSubmitOn &= (TextRenderer.getInt("SE", 0) == 1);
    for (int i = 0; i < 4; i++)
      scoreSubmitOn &= (GameEngine.randomOffsets[i] < 0);
    // "More games" needs platform requests enabled and a non-empty DMGU string.
    Main.moreGamesEnabled = GameDisplay.platformRequestEnabled & (TextRenderer.getString("DMGU").length() > 0);
    scoreSubmitOn = (TextRenderer.getInt("SE", 1) == 1);

    // The settings file holds "Key: value" lines. The value is taken from two characters after the
    // colon, so "GMG-Mode: Off" yields "Off". Lines without a colon are skipped.
    if (TextRenderer.getInt("gmgPlayerX", 0) == 1) {
      try {
        DataInputStream ignoreStream = new DataInputStream(Main.mainClass.getResourceAsStream("/GMG/GMG_settings.txt"));
        try {
          String line;
          while ((line = TextRenderer.readLine(ignoreStream, false)) != null) {
            int separator;
            if ((separator = line.indexOf(':')) > -1) {
              String key;
              if ((key = line.substring(0, separator)).equals("GMG-Mode")) {
                String value;
                // Values other than "Off" or "On" leave platformRequestEnabled unchanged.
                if ((value = line.substring(separator + 2, line.length())).equals("Off")) {
                  GameDisplay.platformRequestEnabled = false;
                } else if (value.equals("On")) {
                  GameDisplay.platformRequestEnabled = true;
                }
              }
              if (key.equals("GMG-URL")) {
                String value;
                value = line.substring(separator + 2, line.length());
                TextRenderer.strings.put("DMGU", value);
              }
            }
          }
        } catch (EOFException eof) {
          // Just EOF
        }
        ignoreStream.close();
      } catch (Exception exception2) {}

      String mode;

      // Checked after the file, so these properties override it. The application property wins
      // over the system property of the same name.
      if ((mode = Main.instance.getAppProperty("GMG-Mode")) == null)
        mode = System.getProperty("GMG-Mode");
      
      // "Off" disables platform requests outright. "On" enables them only when a URL is also
      // found, which then replaces DMGU.
      if (mode != null) {
        if (mode.equals("Off")) {
          GameDisplay.platformRequestEnabled = false;
        } else if (mode.equals("On")) {
          String url;

          if ((url = Main.instance.getAppProperty("GMG-URL")) == null)
            url = System.getProperty("GMG-URL");

          if (url != null) {
            GameDisplay.platformRequestEnabled = true;
            TextRenderer.strings.put("DMGU", url);
          }
        }
      }
      // Recomputed because the file and the properties may have changed both inputs.
      Main.moreGamesEnabled = GameDisplay.platformRequestEnabled & (TextRenderer.getString("DMGU").length() > 0);
    }

    if (TextRenderer.getInt("SMS", 0) != 0)
      smsEnabled = true;

    String[] smsInfo = null;
    try {
      // On an exception or a null result, startupDone stays false and processInput later clears
      // the text view instead of loading these texts.
      smsInfo = GameMenu.parseSmsInfo(TextRenderer.getString("SSE"), 252, smsEnabled);
    } catch (Exception exception2) {}

    if (smsInfo != null) {
      GameEngine.startupDone = true;
      GameEngine.unusedText2 = smsInfo[0];
      GameEngine.unusedText1 = smsInfo[1];
      GameEngine.unusedText3 = smsInfo[2];
      GameEngine.unusedText4 = smsInfo[3];
    }

    galleryEnabled = (TextRenderer.getInt("GALOFF", 0) == 0);

    // eswWidth is reused here as the main menu item count: 8, minus one each for hidden "more
    // games" and hidden gallery entries.
    eswWidth = 8;

    if (!Main.moreGamesEnabled)
      eswWidth--;

    if (!galleryEnabled)
      eswWidth--;

    // The layout is rebuilt only when an entry is hidden; otherwise GameMenu's default layout
    // stays. With both hidden it becomes 17, 46, 2, 11, 9, 0.
    if (eswWidth < 8) {
      int indexToWrite = 0;
      GameMenu.menuLayouts[0] = null;
      GameMenu.menuLayouts[0] = new int[eswWidth];
      GameMenu.menuLayouts[0][indexToWrite++] = 17;
      if (Main.moreGamesEnabled) {
        GameMenu.menuLayouts[0][indexToWrite++] = 10;
      }
      GameMenu.menuLayouts[0][indexToWrite++] = 46;
      GameMenu.menuLayouts[0][indexToWrite++] = 2;
      if (galleryEnabled) {
        GameMenu.menuLayouts[0][indexToWrite++] = 14;
      }
      GameMenu.menuLayouts[0][indexToWrite++] = 11;
      GameMenu.menuLayouts[0][indexToWrite++] = 9;
      // Six fixed writes plus the optional ones fill exactly eswWidth slots, so the final write
      // needs no increment.
      GameMenu.menuLayouts[0][indexToWrite] = 0;
    }

    // When the language section exists, menu 5 gets three fixed entries and one label per
    // language. Each language is given item id 200 + i.
    if (TextRenderer.sectionFound) {
      GameMenu.menuLayouts[5] = null;
      GameMenu.menuLayouts[5] = new int[3];
      GameMenu.menuLayouts[5][0] = 3;
      GameMenu.menuLayouts[5][1] = 28;
      GameMenu.menuLayouts[5][2] = 63;
      GameMenu.itemLabels = new String[TextRenderer.languages.length];
      GameMenu.savedItems = new int[TextRenderer.languages.length];
      for (int i = 0; i < TextRenderer.languages.length; i++) {
        GameMenu.itemLabels[i] = TextRenderer.getString(TextRenderer.langNamePrefix + TextRenderer.languages[i]);
        GameMenu.savedItems[i] = 200 + i;
      }
    }

    if (Main.fastRender)
      Effect.reset();

    // The layout is computed before screen 0 is set, so the first paint uses the final menu lists.
    GameMenu.computeLayout();
    GameMenu.setScreen(0);
    GameDisplay.currentState = 0;
    return true;
  }

  /**
   * Writes the same 21-int layout that initScreen reads. It adds a record when the store is empty
   * and otherwise overwrites record 1. With exiting set, the state becomes 99 first. Storage
   * errors are ignored.
   */
  public static void saveProgress(boolean exiting) {
    if (exiting)
      GameDisplay.currentState = 99;

    RecordStore recordStore = null;
    ByteArrayOutputStream boutput = null;
    DataOutputStream output = null;
    try {
      recordStore = RecordStore.openRecordStore("rtbl_game", true);
      boutput = new ByteArrayOutputStream();
      output = new DataOutputStream(boutput);
      output.writeInt(unlockedPictures);
      for (int i = 0; i <= 3; i++) {
        output.writeInt(maxStageReached[i]);
        output.writeInt(currentStage[i]);
        output.writeInt(scores[i]);
        output.writeInt(bonuses[i]);
        output.writeInt(ScoreTable.scores[i]);
      }

      byte[] array = boutput.toByteArray();
      if (recordStore.getNumRecords() == 0) {
        recordStore.addRecord(array, 0, array.length);
      } else {
        recordStore.setRecord(1, array, 0, array.length);
      }
    } catch (Exception exception) {
    } finally {
      try {
        if (recordStore != null) {
          recordStore.closeRecordStore();
          output.close();
          boutput.close();
        }
      } catch (Exception exception2) {}
    }
    System.gc();
  }

  /**
   * Returns true only when something was drawn. State 101 shows the splash. A landscape screen
   * under orientation mode 1 shows noFlipImage instead of the game. Otherwise states 0 and 1 draw
   * the menu, and state 2 draws the board or, when inMenu is set, the board under the pause menu.
   */
  public final boolean paintContent(Graphics g) {
    boolean success = false;
    g.setClip(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
    if (GameDisplay.currentState == 101) {
      if (GameDisplay.offscreenImage  != null) {
        success = true;
        g.setColor(GameDisplay.splashColor);
        g.fillRect(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
        // Anchor 3 is HCENTER | VCENTER, so the image is centred on the screen's midpoint.
        g.drawImage(GameDisplay.offscreenImage, GameDisplay.screenWidth >> 1, GameDisplay.screenHeight >> 1, 3);
      }
    } else if (TextRenderer.orientation == 0 || (TextRenderer.orientation == 1 && GameDisplay.screenWidth <= GameDisplay.screenHeight)) {
      if (GameDisplay.currentState == 1 || GameDisplay.currentState == 0) {
        success = GameMenu.paint(g);
      } else if (GameDisplay.currentState == 2) {
        if (!inMenu) {
          success = GameEngine.render(g);
        } else {
          // When GameMenu.currentState is -10, the overlay's screen 2 is set before it is drawn.
          if (GameMenu.currentState == -10)
            GameMenu.setScreen(2);
          if (GameMenu.paintPending) {
            // The full board is redrawn under the menu, so the overlay sits on the current board.
            // The engine's own result is ignored here.
            GameEngine.needsRedraw = true;
            GameEngine.render(g);
            GameMenu.paint(g);
            success = true;
          }
        }
      }
    } else if (TextRenderer.noFlipImage != null) {
      success = true;
      g.setColor(0);
      g.fillRect(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
      g.drawImage(TextRenderer.noFlipImage, GameDisplay.screenWidth >> 1, GameDisplay.screenHeight >> 1, 3);
    }

    // In debug mode with a cheat active, a red (0xFF0000) border blinks, shown on even seconds
    // only.
    if (Main.showDebugInfo && Main.cheatActive && System.currentTimeMillis() / 1000L % 2L == 0L) {
      g.setColor(16711680);
      g.drawRect(0, 0, GameDisplay.screenWidth - 1, GameDisplay.screenHeight - 1);
    }

    if (Main.showDebugInfo && Main.cheatActive) {
      g.setColor(16777215);
      g.fillRect(0, 0, GameDisplay.screenWidth, 20);
      g.setColor(16711680);
      // Prints one digit per check result (1 when positive), then the current value stored under
      // each of the four manifest keys.
      g.drawString(" " + (GameEngine.randomOffsets[0] > 0 ? "1" : "0") + (GameEngine.randomOffsets[1] > 0 ? "1" : "0") + (GameEngine.randomOffsets[2] > 0 ? "1" : "0") + (GameEngine.randomOffsets[3] > 0 ? "1" : "0"), GameDisplay.screenWidth >> 2, 0, 0);
      g.drawString("0: " + TextRenderer.getString(GameEngine.manifestKeys[0]), 0, 20, 0);
      g.drawString("1: " + TextRenderer.getString(GameEngine.manifestKeys[1]), 0, 35, 0);
      g.drawString("2: " + TextRenderer.getString(GameEngine.manifestKeys[2]), 0, 50, 0);
      g.drawString("3: " + TextRenderer.getString(GameEngine.manifestKeys[3]), 0, 65, 0);
    }

    return success;
  }

  /**
   * Per-frame update. It first handles a pending size change, then resumes music after the canvas
   * was hidden. Under locked landscape it stops there. Otherwise it polls keys and acts by state:
   * main menu (0), running game (2) or menus and the pause overlay (1 or inMenu).
   */
  protected final void processInput(byte keymask) {
    if (GameDisplay.sizeDirty) {
      GameDisplay.sizeDirty = false;
      // Layout work waits until TextRenderer.pendingState is 0. sizeDirty is still cleared, so the
      // change is not retried.
      if (TextRenderer.pendingState == 0) {
        PhraseBanner.resetAll();
        GameMenu.recalcLayout();
        if (GameDisplay.currentState == 1 && GameMenu.currentScreen == 8)
          GameMenu.initScoreList();
        if (TextRenderer.orientation == 1) {
          if (GameDisplay.screenWidth > GameDisplay.screenHeight) {
            TextRenderer.soundManager.stop();
            // Turning to landscape stops sound and, during game phases 4 to 6 outside state 1,
            // raises the pause overlay.
            if (GameDisplay.currentState != 1 && GameEngine.gamePhase >= 4 && GameEngine.gamePhase < 7)
              inMenu = true;
          } else {
            // Back in portrait, wasHidden triggers the music resume below. The board buffer is
            // created here if startup skipped it.
            super.wasHidden = true;
            if (GameEngine.boardImage == null) {
              GameEngine.boardImage = Image.createImage(GameDisplay.screenWidth, GameDisplay.screenHeight);
              PhraseBanner.initLayout();
              GameEngine.screenHeight = GameDisplay.screenHeight;
              GameEngine.screenWidth = GameDisplay.screenWidth;
            }
          }
        } else if (GameDisplay.currentState == 2) {
          // Without orientation mode 1, a size change mid-game restarts the current stage with the
          // new layout. If the level fails to start, it falls back to the menu.
          GameEngine.resetGameState();
          GameMenu.resetGame();
          GameDisplay.currentState = 2;
          GameMenu.prepareStage();
          if (!GameEngine.startLevel(GameEngine.boardBuffer[currentStage[gameType] - 1][0], gameType)) {
            GameMenu.setScreen(1);
            GameDisplay.currentState = 1;
          } 
          Main.settle();
        } 
      } 
    }
    // After the canvas was hidden, idleTimer counts down once per frame. At 0, music track 10
    // restarts after a 500 ms pause when soundMode is 5. State 3 is left alone.
    if (super.wasHidden && GameDisplay.currentState != 3) {
      if (GameDisplay.idleTimer == 0) {
        if (GameMenu.soundMode == 5) {
          Main.sleepFor(500L);
          TextRenderer.soundManager.play(10, -1);
        }
        super.wasHidden = false;
      } else if (GameDisplay.idleTimer > 0) {
        GameDisplay.idleTimer--;
      }
    }

    if (TextRenderer.orientation == 1 && GameDisplay.screenWidth > GameDisplay.screenHeight)
      return;

    KeyHandler.tick();
    if (GameDisplay.currentState == 0) {
      // A true result from GameMenu.update leaves the main menu for state 1.
      if (GameMenu.update()) {
        GameDisplay.currentState = -10;
        GameMenu.resetGame();
        GameMenu.setScreen(1);
        GameDisplay.currentState = 1;
        return;
      }
    } else if (!inMenu && GameDisplay.currentState == 2) {
      if (GameEngine.seedMask < 0L) {
        // count down the stored counters; once one runs out, remember the time
        long timeLeft = 4682L;
        for (int i = 0; i < GameEngine.manifestKeys.length; i++) {
          timeLeft = TextRenderer.getInt(GameEngine.manifestKeys[i], 4682);
          // The mask catches any negative stored value (the int sign-extends into the high bits),
          // so only counters in 0..2^31-1 are decremented and written back. A counter stored as 1
          // becomes 0 and sets seedMask on this same frame.
          if ((timeLeft & 0xFFFFFFFF80000000L) == 0L) {
            timeLeft--;
            if (timeLeft <= 0L)
              GameEngine.seedMask = System.currentTimeMillis();
            TextRenderer.putString(GameEngine.manifestKeys[i], String.valueOf(timeLeft));
          }
        }
      } 
      // A positive seedMask ends play: the game is abandoned, the text view is loaded from the
      // parsed SMS texts or cleared, and screen 7 is shown.
      if (GameEngine.seedMask > 0L) {
        GameMenu.resetGame();
        GameDisplay.currentState = 1;
        GameMenu.setScreen(1);
        if (GameEngine.startupDone) {
          GameMenu.textView.loadTwoTexts(GameEngine.unusedText2, GameEngine.unusedText1);
        } else {
          GameMenu.textView.clear();
        } 
        GameMenu.changeScreen(7, false);
        return;
      } 
      // Engine results: -2 opens the pause overlay. -3 means the stage was passed, so score and
      // bonus ticks are added and the next stage starts. -5 restarts the same stage, since
      // advanceStage(false) leaves currentStage unchanged. -4 shows the replay prompt on screen
      // 10.
      int eventCode = GameEngine.tick(keymask);
      if (eventCode == -2) {
        inMenu = true;
        GameMenu.setScreen(2);
      } else if (eventCode == -3) {
        scores[gameType] = scores[gameType] + GameEngine.score;
        bonuses[gameType] = bonuses[gameType] + GameEngine.bonusTicks;
        advanceStage(true);
      } else if (eventCode == -5) {
        advanceStage(false);
      } else if (eventCode == -4) {
        GameDisplay.currentState = -10;
        GameMenu.resetGame();
        GameMenu.setScreen(1);
        GameDisplay.currentState = 1;
        GameMenu.pendingKey = 47;
        GameMenu.messages.removeAllElements();
        TextRenderer.wrapText(GameMenu.messages, TextRenderer.getString("REPLAY"), 4, 0);
        GameMenu.changeScreen(10, true);
      } 
    } else if (inMenu || GameDisplay.currentState == 1) {
      GameMenu.update();
      // A -1 from the menu becomes -10, which matches no case, so nothing happens.
      int command = GameMenu.handleKeys(KeyHandler.held);
      if (command == -1)
        command = -10; 
      switch (command) {
        // Start a game of the selected type. Replaying an earlier stage than the best reached
        // clears the running score and bonus first.
        case 61:
          if (currentStage[gameType] < maxStageReached[gameType]) {
            scores[gameType] = 0;
            bonuses[gameType] = 0;
            saveProgress(false);
          } 
          // On a type change, every value in boardBuffer is cleared except row 0 and column 0 of
          // each row, before the new type's data is loaded.
          if (GameEngine.currentLevel != gameType)
            for (int i = 1; i < GameEngine.boardBuffer.length; i++) {
              for (int j = 1; j < GameEngine.boardBuffer[i].length; j++)
                GameEngine.boardBuffer[i][j] = 0; 
            }  
          switch (gameType) {
            case 0:
              if (GameEngine.currentLevel != 0)
                for (int j = 0; j < maxStages[0]; j++) {
                  // Type 0 needs only column 0: row j holds stage number j + 1 for all 28 stages.
                  GameEngine.boardBuffer[j][0] = j + 1;
                }  
              break;
            case 1:
              if (GameEngine.currentLevel != 1)
                loadLevel("/res/walk.bin", maxStages[1] - 1); 
              break;
            case 2:
              if (GameEngine.currentLevel != 2)
                loadLevel("/res/arkada.bin", maxStages[2] - 1); 
              break;
            case 3:
              // Type 3 uses one fixed row. advanceStage copies the last four values into
              // statusRowBase, speedBoostPercent, specialPercent and pendingShift.
              GameEngine.boardBuffer[0][0] = GameMenu.chosenBoard;
              GameEngine.boardBuffer[0][1] = 10;
              GameEngine.boardBuffer[0][2] = 150;
              GameEngine.boardBuffer[0][3] = 10;
              GameEngine.boardBuffer[0][4] = 7;
              break;
          } 
          GameEngine.currentLevel = gameType;
          advanceStage(false);
          break;
        // Deletes all saved progress, opens the DDMGU link and exits the application.
        case 52:
          try {
            RecordStore.deleteRecordStore("rtbl_game");
          } catch (Exception exception) {}
          GameMenu.resetGame();
          GameDisplay.currentState = 99;
          GameDisplay.openUrl(TextRenderer.getString("DDMGU"));
          Main.instance.destroyApp(false);
          break;
        case 35:
          inMenu = false;
          GameEngine.needsRedraw = true;
          GameMenu.resetGame();
          break;
        // Shows the score list directly unless "more games" is enabled and SCORES_SEND is
        // non-empty. In that case a question screen opens with pendingKey 56.
        case 55:
          if (!Main.moreGamesEnabled || TextRenderer.getString("SCORES_SEND", "").length() <= 0) {
            resetScore();
            break;
          } 
          GameMenu.setScreen(1);
          GameDisplay.currentState = 1;
          GameMenu.pendingKey = 56;
          GameMenu.messages.removeAllElements();
          TextRenderer.wrapText(GameMenu.messages, TextRenderer.getString("GTSQ"), 4, 0);
          GameMenu.changeScreen(10, true);
          break;
        case 54:
          resetScore();
          break;
        case 10:
          String url = TextRenderer.getString("DMGU");
          boolean finishedGame = true;
          // While the countdown is running, any counter still non-negative makes the DDMGU link
          // used instead of DMGU. The app exits only when openUrl reports success.
          if (GameEngine.seedMask < 0L)
            for (int i = 0; i < GameEngine.manifestKeys.length; i++) {
              if ((TextRenderer.getInt(GameEngine.manifestKeys[i], 4682) & 0xFFFFFFFF80000000L) == 0L)
                finishedGame = false; 
            }  
          if (!finishedGame)
            url = TextRenderer.getString("DDMGU"); 
          GameMenu.release();
          if (GameDisplay.openUrl(url))
            Main.instance.destroyApp(true); 
          break;
      } 
    } 
  }

  /**
   * When passed is true, it moves on one stage and saves. Past the last stage it clamps to that
   * stage, marks it reached and hands over to finishStage. Otherwise it copies the stage's row of
   * boardBuffer into GameEngine fields (the layout differs per type), raises maxStageReached and
   * starts the level with column 0 as the board id.
   */
  protected static void advanceStage(boolean passed) {
    GameEngine.resetGameState();
    GameMenu.resetGame();
    if (passed)
      currentStage[gameType] = currentStage[gameType] + 1; 
    if (currentStage[gameType] > maxStages[gameType]) {
      currentStage[gameType] = maxStages[gameType];
      maxStageReached[gameType] = maxStages[gameType];
      if (passed)
        saveProgress(false); 
      GameMenu.setScreen(1);
      GameDisplay.currentState = 1;
      finishStage();
    } else {
      GameEngine.resetLevelState();
      switch (gameType) {
        case 0:
          GameEngine.colorCount = 6;
          GameEngine.targetColor = GameEngine.boardBuffer[currentStage[gameType] - 1][1];
          break;
        case 1:
          GameEngine.colorCount = GameEngine.boardBuffer[currentStage[gameType] - 1][1];
          GameEngine.statusRowBase = GameEngine.boardBuffer[currentStage[gameType] - 1][2];
          GameEngine.speedBoostPercent = GameEngine.boardBuffer[currentStage[gameType] - 1][3];
          GameEngine.specialPercent = GameEngine.boardBuffer[currentStage[gameType] - 1][4];
          GameEngine.pendingShift = GameEngine.boardBuffer[currentStage[gameType] - 1][5];
          GameEngine.targetColor = GameEngine.boardBuffer[currentStage[gameType] - 1][6];
          GameEngine.targetScore = GameEngine.boardBuffer[currentStage[gameType] - 1][7];
          GameEngine.taskCount = 0;
          // A second task counts only if the first exists. For example, columns 8 to 10 holding 3,
          // 5, 0 give taskCount 1 and taskTargets[0] = {3, 5}.
          if (GameEngine.boardBuffer[currentStage[gameType] - 1][8] > 0 && GameEngine.boardBuffer[currentStage[gameType] - 1][9] > 0) {
            GameEngine.taskCount++;
            if (GameEngine.boardBuffer[currentStage[gameType] - 1][10] > 0 && GameEngine.boardBuffer[currentStage[gameType] - 1][11] > 0)
              GameEngine.taskCount++; 
          } 
          if (GameEngine.taskCount > 0) {
            GameEngine.taskTargets = new int[GameEngine.taskCount][2];
            for (int i = 0; i < GameEngine.taskCount; i++) {
              GameEngine.taskTargets[i][0] = GameEngine.boardBuffer[currentStage[gameType] - 1][8 + (i << 1)];
              GameEngine.taskTargets[i][1] = GameEngine.boardBuffer[currentStage[gameType] - 1][9 + (i << 1)];
            } 
          } 
          break;
        case 2:
          GameEngine.colorCount = GameEngine.boardBuffer[currentStage[gameType] - 1][1];
          GameEngine.statusRowBase = GameEngine.boardBuffer[currentStage[gameType] - 1][2];
          GameEngine.speedBoostPercent = GameEngine.boardBuffer[currentStage[gameType] - 1][3];
          GameEngine.specialPercent = GameEngine.boardBuffer[currentStage[gameType] - 1][4];
          GameEngine.pendingShift = GameEngine.boardBuffer[currentStage[gameType] - 1][5];
          GameEngine.limitSeconds = GameEngine.boardBuffer[currentStage[gameType] - 1][6];
          // timerTicks is the seconds value times 40, so 90 gives 3600.
          GameEngine.timerTicks = GameEngine.boardBuffer[currentStage[gameType] - 1][6] * 40;
          GameEngine.targetScore = GameEngine.boardBuffer[currentStage[gameType] - 1][7];
          break;
        case 3:
          GameEngine.colorCount = 4;
          GameEngine.statusRowBase = GameEngine.boardBuffer[currentStage[gameType] - 1][1];
          GameEngine.speedBoostPercent = GameEngine.boardBuffer[currentStage[gameType] - 1][2];
          GameEngine.specialPercent = GameEngine.boardBuffer[currentStage[gameType] - 1][3];
          GameEngine.pendingShift = GameEngine.boardBuffer[currentStage[gameType] - 1][4];
          break;
      } 
      // Keeps the highest stage reached. Replaying an earlier stage leaves it unchanged.
      maxStageReached[gameType] = (currentStage[gameType] > maxStageReached[gameType]) ? currentStage[gameType] : maxStageReached[gameType];
      if (passed)
        saveProgress(false); 
      GameDisplay.currentState = 2;
      GameMenu.prepareStage();
      // If the level fails to start, the player lands on menu screen 1 instead of the game.
      if (!GameEngine.startLevel(GameEngine.boardBuffer[currentStage[gameType] - 1][0], gameType)) {
        GameMenu.setScreen(1);
        GameDisplay.currentState = 1;
      } 
    } 
    Main.settle();
  }

  /**
   * Runs after the last stage. If SMS is enabled, the total (scores plus GameEngine.score) is
   * positive, and both the number and the type's port are configured, it shows a message screen
   * with pendingKey 58. Otherwise it opens name entry (screen 9) when the total qualifies for the
   * table, or the score list.
   */
  public static void finishStage() {
    ScoreTable.load(gameType);
    boolean smsSent = true;
    Main.settle();
    if (smsEnabled && scores[gameType] + GameEngine.score > 0) {
      smsNumber = TextRenderer.getString("SC_SMS_NUM", "");
      switch (gameType) {
        case 0:
          smsPort = TextRenderer.getString("SP0", "");
          break;
        case 1:
          smsPort = TextRenderer.getString("SP1", "");
          break;
        case 2:
          smsPort = TextRenderer.getString("SP2", "");
          break;
        case 3:
          smsPort = TextRenderer.getString("SP3", "");
          break;
      } 
      if (smsNumber.length() > 0 && smsPort.length() > 0) {
        smsSent = false;
        GameMenu.setScreen(1);
        GameDisplay.currentState = 1;
        GameMenu.pendingKey = 58;
        GameMenu.messages.removeAllElements();
        TextRenderer.wrapText(GameMenu.messages, TextRenderer.getString("CONGRAT"), 4, 0);
        TextRenderer.wrapText(GameMenu.messages, TextRenderer.getString("GCOMPL"), 4, 0);
        TextRenderer.wrapText(GameMenu.messages, TextRenderer.getString("YSCORE") + " " + (scores[gameType] + GameEngine.score), 4, 0);
        String text;
        // Only the first %pp% placeholder is replaced with SC_SMS_PR.
        int sAtIndex = (text = TextRenderer.getString("SC_SMS_MSG")).indexOf("%pp%");
        if (sAtIndex != -1)
          text = text.substring(0, sAtIndex) + TextRenderer.getString("SC_SMS_PR") + text.substring(sAtIndex + "%pp%".length()); 
        // Each newline-separated part is wrapped on its own, so the configured line breaks are
        // kept.
        String[] strings = TextRenderer.split(text, '\n');
        for (int i = 0; i < strings.length; i++)
          TextRenderer.wrapText(GameMenu.messages, strings[i], 8, 0); 
        GameMenu.changeScreen(10, true);
      } 
    } 
    if (smsSent) {
      if (ScoreTable.qualifies(scores[gameType] + GameEngine.score)) {
        GameMenu.changeScreen(9, false);
      } else {
        resetScore();
      } 
    }
  }

  /**
   * Shows the score list, highlighting the player's row (rank + 1) with a feedback cue when the
   * total ranks, and selecting 0 otherwise. The total is read before scores and bonuses are
   * zeroed, so this order must be kept.
   */
  private static void resetScore() {
    inMenu = false;
    GameMenu.setScreen(1);
    GameDisplay.currentState = 1;
    int rank;
    if ((rank = ScoreTable.rankOf(scores[gameType] + GameEngine.score, gameType)) >= 0) {
      GameMenu.playFeedback(7, 1);
      GameMenu.selectedOption = rank + 1;
    } else {
      GameMenu.selectedOption = 0;
    } 
    scores[gameType] = 0;
    bonuses[gameType] = 0;
    GameMenu.changeScreen(8, true);
  }

  /**
   * Reads big-endian shorts into boardBuffer rows, with -1 ending each row. It stops after row
   * maxRow ends or at end of stream and returns the last row index. For example, the shorts 5, 3,
   * -1, 7, 2, -1 with maxRow 1 fill rows {5, 3} and {7, 2} and return 1.
   */
  private static int loadLevel(String resource, int maxRow) {
    int x = 0;
    int row_x = 0;
    int read;
    try {
      DataInputStream input = new DataInputStream(Main.mainClass.getResourceAsStream(resource));
      try {
        read = input.readShort();
        while (true) {
          GameEngine.boardBuffer[x][row_x] = read;
          read = input.readShort();
          // -1 ends a row
          if (read == -1) {
            if (x == maxRow) {
              input.close();
              return x;
            }
            // The short after a -1 is taken directly as the next row's first value.
            read = input.readShort();
            row_x = 0;
            x++;
            continue;
          } 
          row_x++;
        } 
      } catch (EOFException eOFException) {
        input.close();
        return x;
      } 
    } catch (IOException iOException) {
      // On a read error, rows filled so far stay in boardBuffer.
      return x;
    } 
  }
}
