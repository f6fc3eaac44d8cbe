/*
 * Runs a hexagonal gem-rotation puzzle. startLevel loads a level into the static board grid, tick
 * advances one frame of input, matching, falling and win or lose checks, and render paints the
 * state tick left whenever needsRedraw is set. A gem fills two horizontally adjacent half-cells: a
 * -3 marker at board[x][y] and a flag word at board[x + 1][y]. In the flag word the sign bit means
 * present, the low three bits hold the colour, and bits 0x8, 0x10, 0x20, 0x40 and 0x80 mean bomb,
 * clock, wildcard, blast mark and vanish mark. gamePhase links the steps: 1 to 3 brief the player,
 * 4 is play, 5 animates marked gems away, 6 lets gems fall one line per frame, and 7 to 12 end the
 * level; clearing cycles through 4, 5 and 6 until nothing falls or matches.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field and method is static, so there is a single game at a time and resetGameState and
 * resetLevelState are what clear one level's leftovers before the next.
 */
public final class GameEngine {

    /**
     * buildBoard sizes and centres the prerendered board with these two, while render,
     * drawBriefing and startLevel read GameDisplay.screenWidth and screenHeight instead.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int[][] boardBuffer = new int[40][12];
    public static int currentLevel = -1;
    /**
     * Each entry is {colour + 1, remaining count}; decrementTask matches on the first element, and
     * HUD modes 4 and 7 read entries 0 and 1 directly, so those modes need one or two entries.
     */
    public static int[][] taskTargets = null;
    public static int taskCount = 0;
    /**
     * Chosen per game type in startLevel; its anchor points place HUD icons and text in
     * buildBoard.
     */
    private static Sprite hudSprite;
    /**
     * Selects both the objective text in drawBriefing and the HUD layout in buildBoard and render;
     * startLevel sets it from the game type and the level's objective.
     */
    private static int hudMode;
    /**
     * Full bar length from Sprite.barMax, scaled against placeCount in mode 5 and against
     * targetScore in modes 8 and 9.
     */
    private static int hudBarMax;
    /**
     * Height of the HUD frame 152; the board is placed so its bottom line ends right above it.
     */
    private static int hudBottomOffset;
    /**
     * Left edge that centres the HUD frame 152 horizontally.
     */
    private static int hudLeftX;
    private static Sprite hudIconA = new Sprite(30);
    private static Sprite hudIconB = new Sprite(31);
    /**
     * Text anchors for HUD numbers and bars, computed in buildBoard and read by render every
     * frame.
     */
    private static int hudTextX1 = 0;
    private static int hudTextY1 = 0;
    private static int hudTextX2 = 0;
    private static int hudTextY2 = 0;
    /**
     * Tutorial text shown and scrolled in phase 3.
     */
    private static TextScroller infoPanel = new TextScroller();
    /**
     * Scratch list for wrapped objective lines, emptied on every briefing repaint.
     */
    private static Vector tempLines = new Vector();
    /**
     * Gem slots from maxActorColumn down to bottomColumn, counted as slot half-cells divided by
     * two; divisor of the mode-5 bar.
     */
    private static int placeCount = 0;
    public static int specialPercent = 0;
    /**
     * With speedBoostPercent gives overlayDelay = 1500 / (speedBase * (100 + boost) / 100), so
     * base 20 and no boost give 75 ticks.
     */
    private static int speedBase = 20;
    /**
     * Number of colours in play; colour indices run from 0 to colorCount - 1.
     */
    public static int colorCount = 0;
    /**
     * Number of gems startLevel scatters on the board for game types 1 and 2.
     */
    public static int statusRowBase = 0;
    public static int speedBoostPercent = 0;
    /**
     * How many lines above bottomColumn the limit line sits; 0 turns off the line and isStuck.
     */
    public static int pendingShift = 0;
    public static int targetScore = 0;
    /**
     * Time limit in seconds, shown in the briefing text; a positive value makes tick count
     * timerTicks down.
     */
    public static int limitSeconds = 0;
    /**
     * Counted down once per tick in phases 4 to 6; the HUD divides it by 40 to get seconds.
     */
    public static int timerTicks = 0;
    /**
     * Colour to clear, stored 1-based so that 0 means no colour objective.
     */
    public static int targetColor = 0;
    /**
     * Turns allowed in a type 0 stage; 0 means unlimited, and turnsLeft is lowered each time a
     * ring is picked up.
     */
    private static int turnLimit = 0;
    public static int turnsLeft = 0;
    /**
     * Gems cleared since the last release while the phrase banner is idle; picks which phrase to
     * show.
     */
    private static int chainCount = 0;
    /**
     * Every pointsPerStep points in game type 3 add speedStep percent to speedBoostPercent.
     */
    private static int pointsPerStep = 100;
    private static int speedStep = 10;
    /**
     * Scores at which game type 3 raises colorCount to 5 and then to 6.
     */
    private static int[] scoreThresholds = {
	100, 300
    };
    /**
     * Score at which the last speed step was granted; the next step comes at this plus
     * pointsPerStep.
     */
    private static int nextBonusScore = 0;
    private static int maxSpeedBoost = 240;
    /**
     * Starting gem count for each game type 3 level, indexed by level - 1 and capped at 70% of
     * placeCount.
     */
    private static int[] levelCodes = {
	14, 17, 13, 17, 13, 17, 13, 12
    };
    /**
     * Current step of the level state machine; tick, handleInput and render all branch on it.
     */
    protected static int gamePhase = 0;
    /**
     * Percent drawn by the briefing progress bar while startLevel loads.
     */
    private static int loadProgress = 0;
    /**
     * String id drawn wrapped over everything by render; -1 means none.
     */
    private static int messageId;
    /**
     * Ticks of idleCounter needed before tick tries to spawn from an actor.
     */
    private static int overlayDelay;
    /**
     * Lines at or above this one cannot hold the cursor and get no slot backgrounds.
     */
    private static int boardTopRow = 0;
    /**
     * Number of lines in the level's top grid; endRound and the diagonal scans use it as an
     * offset.
     */
    private static int boardLeftColumn = 0;
    /**
     * cellSize is the gem frame width; rowStep equals it and colStep is half of it, since x counts
     * half-cells.
     */
    protected static int cellSize = 0;
    protected static int rowStep = 0;
    protected static int colStep = 0;
    /**
     * Indexed board[x][y]: x in half-cells (colStep pixels) and y in lines (rowStep pixels). -1 is
     * nothing, -2 an empty slot, -3 a gem marker whose flag word sits at x + 1, and values of 0 or
     * more are fixed tile frames.
     */
    protected static int[][] board;
    /**
     * Prerendered background from buildBoard, drawn first on every board frame.
     */
    protected static Image boardImage = null;
    private static Image levelImage = null;
    /**
     * Picture index currently in levelImage, so buildBoard reloads only when it changes.
     */
    private static int levelImageIndex = -1;
    /**
     * Screen position of board[0][0], set by buildBoard.
     */
    protected static int boardOriginX;
    protected static int boardOriginY;
    /**
     * Ticks actors must wait after a clock is cleared; actors move only once it is negative.
     */
    private static int actorWaitTimer = 0;
    private static int actorCount = 0;
    /**
     * Largest line index holding an actor; the initial gem fill and placeCount start from this
     * line.
     */
    private static int maxActorColumn = 0;
    /**
     * Ticks since the last actor spawn, compared against overlayDelay.
     */
    private static int idleCounter = 0;
    private static Actor[] actors = null;
    /**
     * True while the ring around the cursor is picked up; the left and right keys then rotate it
     * instead of moving.
     */
    protected static boolean holding;
    /**
     * Direction of the latest rotation (-1 or 1), shown by drawCursor for one frame and then reset
     * to 0.
     */
    private static int faceDirection;
    /**
     * cursorX is the half-cell index of the ring's centre, cursorY its line; encodeMove checks
     * both.
     */
    protected static int cursorX;
    protected static int cursorY;
    /**
     * Lowest line (largest y) the scans start from; set in startLevel from the preset gems or the
     * last line with a slot.
     */
    private static int bottomColumn;
    /**
     * Decides which x parity holds gem centres on each line; see parityDirection.
     */
    private static boolean parityFlag = false;
    /**
     * Set false when a clock is cleared; canDropClock reads it.
     */
    protected static boolean clockInPlay;
    private static int popupX;
    private static int popupY;
    /**
     * Ticks left for the clock popup; -1 means none, and its y rises one pixel per tick.
     */
    private static int popupTimer;
    /**
     * Floating score labels with positions relative to the board origin; tick ages and removes
     * them.
     */
    private static Vector scorePopups = new Vector();
    /**
     * Gems on the board per colour; raised when gems are placed and lowered in updateGroups.
     */
    protected static int[] gemCounts = new int[12];
    /**
     * Points already shown; pendingScore holds points that tick has not counted up yet.
     */
    protected static int score;
    protected static int pendingScore;
    protected static int bonusTicks;
    /**
     * Gems cleared but not yet moved into bonusTicks, one per tick.
     */
    protected static int pendingEffects;
    /**
     * One shared blast animation, so all blast-marked gems finish together and are removed at
     * once.
     */
    private static Sprite blastSprite = new Sprite(0);
    private static Sprite bombSprite = new Sprite(1);
    private static Sprite jokerSprite = new Sprite(9);
    protected static Sprite flagSprite = new Sprite(10);
    /**
     * Vanish animations indexed by the colour bits; drawTile skips colours beyond the array.
     */
    private static Sprite[] vanishSprites = {
	new Sprite(3), new Sprite(4), new Sprite(5), new Sprite(6),
	new Sprite(7), new Sprite(8)
    };
    /**
     * Set by any change that needs painting; render draws only when it is set and then clears it.
     */
    public static boolean needsRedraw;
    /**
     * Blink counter cycling from 20 down to -15; text blinks on its sign.
     */
    private static int blinkPhase;
    /**
     * Work list of Cell entries for the group flood fill in clearMatchingGroups; claimCell
     * searches it.
     */
    private static Vector flagged = new Vector();

    /**
     * Puts the objective fields back to defaults before the next level's settings are applied:
     * speedBase returns to 20 and every target, limit and counter to 0, so an unset objective
     * reads as off.
     */
    public static void resetLevelState() {
	GameEngine.taskTargets = null;
	GameEngine.taskCount = 0;
	GameEngine.specialPercent = 0;
	GameEngine.speedBase = 20;
	GameEngine.colorCount = 0;
	GameEngine.statusRowBase = 0;
	GameEngine.speedBoostPercent = 0;
	GameEngine.pendingShift = 0;
	GameEngine.targetScore = 0;
	GameEngine.limitSeconds = 0;
	GameEngine.timerTicks = 0;
	GameEngine.targetColor = 0;
	GameEngine.turnLimit = 0;
	GameEngine.turnsLeft = 0;
	GameEngine.chainCount = 0;
	GameEngine.nextBonusScore = 0;
    }

    /**
     * Clears per-play state: the phase goes to 0, popupTimer and messageId to -1 (none),
     * overlayDelay to 40, and board, HUD sprite, popups and flagged cells are dropped. The undo
     * backup is released only for game type 0, the only type that allocates it in startLevel.
     */
    public static void resetGameState() {
	GameEngine.gamePhase = 0;
	GameEngine.loadProgress = 0;
	GameEngine.actorWaitTimer = 0;
	GameEngine.actorCount = 0;
	GameEngine.maxActorColumn = 0;
	GameEngine.actors = null;
	GameEngine.parityFlag = false;
	GameEngine.holding = false;
	GameEngine.popupTimer = -1;
	GameEngine.messageId = -1;
	GameEngine.overlayDelay = 40;
	GameEngine.idleCounter = 0;
	GameEngine.scorePopups.removeAllElements();
	GameEngine.flagged.removeAllElements();
	GameEngine.infoPanel.clear();
	GameEngine.board = null;
	GameEngine.hudSprite = null;
	if (GameScreen.gameType == 0)
	    StateBackup.release();
	// startLevel only adds to these counts, so they must start from zero.
	for (int index = 0; index < gemCounts.length; index++)
	    gemCounts[index] = 0;
	GameEngine.score = 0;
	GameEngine.pendingScore = 0;
	GameEngine.bonusTicks = 0;
	GameEngine.pendingEffects = 0;
	PhraseBanner.resetCounters();
    }

    /**
     * Returns a colour index from 0 to colorCount - 1; randomRange(0, colorCount) is clamped when
     * it returns colorCount. With flag false in game type 1 and no score target, it redraws until
     * the colour still has gems on the board or an open task still needs it, testing tasks with
     * decrementTask and an amount of 0.
     */
    public static int pickColor(boolean flag) {
	int index;
	if ((index = GameScreen.randomRange(0, colorCount)) >= colorCount)
	    index = colorCount - 1;
	if (!flag && GameScreen.gameType == 1 && targetScore == 0) {
	    do {
		index = GameScreen.randomRange(0, colorCount - 1);
	    } while (gemCounts[index] <= 0 && (taskCount <= 0 || !decrementTask(index, 0)));
	}
	return index;
    }

    /**
     * True only when no clock popup is showing, the actor wait after the last clock has run out
     * and no clock is on the board, which lets a caller keep to one clock at a time.
     */
    public static boolean canDropClock() {
	if (popupTimer <= 0 && actorWaitTimer <= 0 && !clockInPlay)
	    return true;
	return false;
    }

    /**
     * Tests line i for any half-cell below -1, meaning an empty slot (-2) or a gem marker (-3); a
     * null board or an out-of-range line gives false.
     */
    private static boolean rowHasPlace(int i) {
	if (board == null || i < 0 || i >= board[0].length)
	    return false;
	for (int i_0_ = 0; i_0_ < board.length; i_0_++) {
	    int i_1_ = board[i_0_][i];
	    if (i_1_ < -1)
		return true;
	}
	return false;
    }

    /**
     * True when both half-cells of the slot at x on line y are below -1, so a gem could sit there;
     * the x + 1 check keeps the second half inside the board.
     */
    protected static boolean isPlace(int i, int i_2_) {
	if (board == null || i < 0 || i + 1 >= board.length || i_2_ < 0
		|| i_2_ >= board[0].length)
	    return false;
	int i_3_ = board[i][i_2_];
	int i_4_ = board[i + 1][i_2_];
	if (i_3_ < -1 && i_4_ < -1)
	    return true;
	return false;
    }

    /**
     * Returns the offset (-1, 0 or 1) that moves x onto a gem centre of line y. With parityFlag
     * set, centres share y's parity; without it, they have the opposite parity. Example with
     * parityFlag true: y 3 and x 0 give 1, y 3 and x 1 give 0, y 2 and x 1 give -1. Callers
     * passing x 0 add 2 to a -1 result to get the first centre, 0 or 1.
     */
    protected static int parityDirection(int i, int i_5_) {
	if ((i_5_ & 1) == 0) {
	    if ((i & 1) == 0) {
		if (parityFlag)
		    return 0;
		return 1;
	    }
	    if (!parityFlag)
		return 0;
	} else {
	    if ((i & 1) == 0) {
		if (parityFlag)
		    return 1;
		return 0;
	    }
	    if (parityFlag)
		return 0;
	}
	return -1;
    }

    /**
     * Tests whether the cursor may sit at x on line y. x is snapped to a centre c by
     * parityDirection, and all six neighbours, (c - 2, y), (c + 2, y) and (c ± 1, y ± 1), must be
     * slots; the centre itself is not checked. The snap offset is packed in the low byte over
     * 0x70000000, and the sign bit is set on failure, so callers test >= 0 and recover the offset
     * with (byte) (v & 0x7fffffff): an offset of -1, stored as 0xff, comes back as -1.
     */
    private static int encodeMove(int i, int i_6_) {
	// Lines at or above boardTopRow always fail, which keeps the ring's upper neighbours inside
	// the play area.
	if (i_6_ <= boardTopRow)
	    return Integer.MIN_VALUE;
	int i_7_ = parityDirection(i, i_6_);
	int i_8_;
	if (isPlace((i_8_ = i + i_7_) - 2, i_6_) && isPlace
		(i_8_ + 2, i_6_) && isPlace(i_8_ - 1, i_6_ - 1)
		&& isPlace(i_8_ + 1, i_6_ - 1) && isPlace
		(i_8_ - 1, i_6_ + 1)
		&& isPlace(i_8_ + 1, i_6_ + 1))
	    return 0x70000000 | i_7_ & 0xff;
	return 0x70000000 | i_7_ & 0xff | Integer.MIN_VALUE;
    }

    /**
     * Match rule for game type 2: connected groups of five or more gems of one colour, where
     * wildcards (0x20) join any group but cannot start one. Lines are scanned from bottomColumn
     * upward, and each unmarked real gem seeds a flood fill kept in flagged. Each group found is
     * scored and marked for removal, and the phase then moves to 5.
     */
    private static boolean clearMatchingGroups() {
	boolean flag = false;
	for (int i = bottomColumn; i >= 0; i--) {
	    int i_9_ = parityDirection(0, i);
	    if (i_9_ < 0)
		i_9_ += 2;
	    for (int i_10_ = i_9_; i_10_ < board.length - 1; i_10_ += 2) {
		int i_11_ = board[i_10_][i];
		int i_12_ = board[i_10_ + 1][i];
		// A seed must be present, unmarked (0xc0 clear) and not a wildcard, so the group's colour
		// comes from a real gem.
		if (i_11_ == -3 && (i_12_ & Integer.MIN_VALUE) != 0
			&& (i_12_ & 0xc0) == 0 && (i_12_ & 0x20) == 0) {
		    int i_13_ = i_12_ & 0x7;
		    int i_14_ = 1;
		    // flagged is rebuilt for each seed, and the group size i_14_ starts at 1 for the seed.
		    flagged.removeAllElements();
		    flagged.addElement(new Cell(i_10_, i, (byte) 0));
		    // flagged grows while this loop walks it, so cells found by one straight walk get
		    // their own walks later and the fill reaches the whole connected group. Each Cell's
		    // kind bits record the directions already walked: 0x40 and 0x20 toward lower and
		    // higher x on the line, 0x4 and 0x8 toward (x - 1, y + 1) and (x + 1, y - 1), 0x2 and
		    // 0x10 toward (x + 1, y + 1) and (x - 1, y - 1).
		    for (int i_15_ = 0; i_15_ < flagged.size(); i_15_++) {
			Cell cell = (Cell) flagged.elementAt(i_15_);
			if ((cell.kind & 0x40) == 0) {
			    cell.kind |= 0x40;
			    boolean bool = true;
			    // Walks toward lower x two half-cells at a time and stops at the first gap, marked
			    // gem or gem of another real colour.
			    for (int i_16_ = cell.row - 2;
				 bool && i_16_ >= i_9_; i_16_ -= 2) {
				int i_17_ = board[i_16_][cell.col];
				int i_18_ = board[i_16_ + 1][cell.col];
				if (i_17_ == -3 && (i_18_ & Integer.MIN_VALUE) != 0
				    && (i_18_ & 0xc0) == 0
				    && (i_13_ == (i_18_ & 0x7)
					|| (i_18_ & 0x20) != 0)) {
				    int i_19_;
				    // claimCell gives 0 for a cell not yet in the group, which is added with both
				    // line bits preset (96 = 0x40 | 0x20) because this walk already covers its
				    // line; 2 means the cell was already walked this way, which ends the walk.
				    if ((i_19_ = claimCell
					 (i_16_, cell.col, 64, 32)) == 0) {
					flagged.addElement
					    (new Cell(i_16_, cell.col,
						      (byte) 96));
					i_14_++;
				    } else if (i_19_ == 2) {
					bool = false;
				    }
				} else
				    bool = false;
			    }
			}
			if ((cell.kind & 0x20) == 0) {
			    cell.kind |= 0x20;
			    boolean bool = true;
			    // Same walk toward higher x, with the forward and back bits swapped in the
			    // claimCell call.
			    for (int i_20_ = cell.row + 2;
				 bool && i_20_ < board.length - 1; i_20_ += 2) {
				int i_21_ = board[i_20_][cell.col];
				int i_22_ = board[i_20_ + 1][cell.col];
				if (i_21_ == -3 && (i_22_ & Integer.MIN_VALUE) != 0
				    && (i_22_ & 0xc0) == 0
				    && (i_13_ == (i_22_ & 0x7)
					|| (i_22_ & 0x20) != 0)) {
				    int i_23_;
				    if ((i_23_ = claimCell
					 (i_20_, cell.col, 32, 64)) == 0) {
					flagged.addElement
					    (new Cell(i_20_, cell.col,
						      (byte) 96));
					i_14_++;
				    } else if (i_23_ == 2) {
					bool = false;
				    }
				} else
				    bool = false;
			    }
			}
			// Diagonal walks move one half-cell sideways per line, because the neighbours on
			// adjacent lines sit half a gem left or right; new cells get both bits of their
			// diagonal preset (12 = 0x4 | 0x8, 18 = 0x2 | 0x10).
			if ((cell.kind & 0x4) == 0) {
			    cell.kind |= 0x4;
			    boolean bool = true;
			    int i_24_ = cell.row - 1;
			    int i_25_ = cell.col + 1;
			    for (; bool && i_24_ >= 0 && i_25_ < board[0].length;
				 i_24_--, i_25_++) {
				int i_26_ = board[i_24_][i_25_];
				int i_27_ = board[i_24_ + 1][i_25_];
				if (i_26_ != -3 || (i_27_ & Integer.MIN_VALUE) == 0
				    || (i_27_ & 0xc0) != 0
				    || (i_13_ != (i_27_ & 0x7)
					&& (i_27_ & 0x20) == 0))
				    bool = false;
				else {
				    int i_28_;
				    if ((i_28_ = claimCell
					 (i_24_, i_25_, 4, 8)) == 0) {
					flagged.addElement
					    (new Cell(i_24_, i_25_,
						      (byte) 12));
					i_14_++;
				    } else if (i_28_ == 2)
					bool = false;
				}
			    }
			}
			if ((cell.kind & 0x2) == 0) {
			    cell.kind |= 0x2;
			    boolean bool = true;
			    int i_29_ = cell.row + 1;
			    int i_30_ = cell.col + 1;
			    for (; bool && i_29_ < board.length - 1
				     && i_30_ < board[0].length;
				 i_29_++, i_30_++) {
				int i_31_ = board[i_29_][i_30_];
				int i_32_ = board[i_29_ + 1][i_30_];
				if (i_31_ != -3 || (i_32_ & Integer.MIN_VALUE) == 0
				    || (i_32_ & 0xc0) != 0
				    || (i_13_ != (i_32_ & 0x7)
					&& (i_32_ & 0x20) == 0))
				    bool = false;
				else {
				    int i_33_;
				    if ((i_33_ = claimCell
					 (i_29_, i_30_, 2, 16)) == 0) {
					flagged.addElement
					    (new Cell(i_29_, i_30_,
						      (byte) 18));
					i_14_++;
				    } else if (i_33_ == 2)
					bool = false;
				}
			    }
			}
			if ((cell.kind & 0x10) == 0) {
			    cell.kind |= 0x10;
			    boolean bool = true;
			    int i_34_ = cell.row - 1;
			    int i_35_ = cell.col - 1;
			    for (; bool && i_34_ >= 0 && i_35_ >= 0;
				 i_34_--, i_35_--) {
				int i_36_ = board[i_34_][i_35_];
				int i_37_ = board[i_34_ + 1][i_35_];
				if (i_36_ != -3 || (i_37_ & Integer.MIN_VALUE) == 0
				    || (i_37_ & 0xc0) != 0
				    || (i_13_ != (i_37_ & 0x7)
					&& (i_37_ & 0x20) == 0))
				    bool = false;
				else {
				    int i_38_;
				    if ((i_38_ = claimCell
					 (i_34_, i_35_, 16, 2)) == 0) {
					flagged.addElement
					    (new Cell(i_34_, i_35_,
						      (byte) 18));
					i_14_++;
				    } else if (i_38_ == 2)
					bool = false;
				}
			    }
			}
			if ((cell.kind & 0x8) == 0) {
			    cell.kind |= 0x8;
			    boolean bool = true;
			    int i_39_ = cell.row + 1;
			    int i_40_ = cell.col - 1;
			    for (; bool && i_39_ < board.length - 1 && i_40_ >= 0;
				 i_39_++, i_40_--) {
				int i_41_ = board[i_39_][i_40_];
				int i_42_ = board[i_39_ + 1][i_40_];
				if (i_41_ != -3 || (i_42_ & Integer.MIN_VALUE) == 0
				    || (i_42_ & 0xc0) != 0
				    || (i_13_ != (i_42_ & 0x7)
					&& (i_42_ & 0x20) == 0))
				    bool = false;
				else {
				    int i_43_;
				    if ((i_43_ = claimCell
					 (i_39_, i_40_, 8, 4)) == 0) {
					flagged.addElement
					    (new Cell(i_39_, i_40_,
						      (byte) 12));
					i_14_++;
				    } else if (i_43_ == 2)
					bool = false;
				}
			    }
			}
		    }
		    // Only groups of five or more clear. The score is 10 plus 5 for each gem past three,
		    // so a group of 5 gives 20 and a group of 7 gives 30; chainCount grows only while
		    // PhraseBanner.speed is 0, while pendingEffects always grows.
		    if (i_14_ >= 5) {
			int i_44_ = i_14_;
			if (i_44_ >= 3) {
			    if (PhraseBanner.speed == 0)
				GameEngine.chainCount += i_44_;
			    GameEngine.pendingEffects += i_44_;
			    i_44_ -= 3;
			    int i_45_;
			    for (i_45_ = 10; i_44_ > 0; i_44_--)
				i_45_ += 5;
			    GameEngine.pendingScore += i_45_;
			    // The popup position is relative to the board origin; render adds boardOriginX and
			    // boardOriginY.
			    ScorePopup popup =
				new ScorePopup(i_10_ * GameEngine.colStep,
					  i * GameEngine.rowStep, i_45_);
			    scorePopups.addElement(popup);
			}
			Enumeration enumeration = flagged.elements();
			while (enumeration.hasMoreElements()) {
			    Cell cell = (Cell) enumeration.nextElement();
			    int i_47_ = board[cell.row + 1][cell.col];
			    // Cells already marked, for example by a bomb earlier in this loop, are left
			    // alone.
			    if ((i_47_ & 0xc0) == 0) {
				boolean bool = true;
				// Clearing a clock frees the board for a new one, holds actors for 125 ticks and
				// starts a 48-tick popup at the clock's absolute screen position.
				if ((i_47_ & 0x10) != 0) {
				    GameEngine.clockInPlay = false;
				    GameEngine.actorWaitTimer = 125;
				    GameEngine.popupTimer = 48;
				    GameEngine.popupX = boardOriginX +
							cell.row * colStep;
				    GameEngine.popupY = boardOriginY +
							cell.col * rowStep;
				    GameMenu.playFeedback(5, 1);
				} else if ((i_47_ & 0x8) != 0) {
				    // The bomb bit is cleared before processLine blasts the six neighbours, so a
				    // neighbouring bomb that blasts back into this cell finds a plain gem and the
				    // recursion ends.
				    bool = false;
				    board[cell.row + 1][cell.col]
					= i_47_ & ~0x8;
				    processLine(cell.row - 1, cell.col - 1,
						2, 0, 2, true);
				    processLine(cell.row - 1, cell.col + 1,
						2, 0, 2, true);
				    processLine(cell.row - 2, cell.col, 0,
						0, 1, true);
				    processLine(cell.row + 2, cell.col, 0,
						0, 1, true);
				    GameMenu.playFeedback(4, 1);
				} else if ((i_47_ & 0x20) != 0)
				    GameMenu.playFeedback(5, 1);
				else
				    GameMenu.playFeedback(3, 1);
				int i_48_;
				// Bombs take the blast mark 0x40 and other gems the vanish mark 0x80; updateGroups
				// removes each kind when its animation ends.
				if (!bool)
				    i_48_ = i_47_ | 0x40;
				else
				    i_48_ = i_47_ | 0x80;
				board[cell.row + 1][cell.col] = i_48_;
			    }
			}
			flag = true;
		    }
		}
	    }
	}
	if (flag) {
	    // New marks exist, so all mark animations restart from their first frame.
	    clearMarks();
	    gamePhase = 5;
	}
	return flag;
    }

    /**
     * Looks up (x, y) in flagged and returns 0 when it is absent. For a present cell, the back bit
     * i_51_ is ORed into its kind; the result is then 1, with the forward bit i_50_ set, if that
     * direction had not been walked, or 2 if it had. Callers add a new Cell on 0, walk on through
     * the cell without counting it on 1, and stop on 2.
     */
    private static int claimCell(int i, int i_49_, int i_50_, int i_51_) {
	if (flagged.size() > 0) {
	    Enumeration enumeration = flagged.elements();
	    while (enumeration.hasMoreElements()) {
		Cell cell = (Cell) enumeration.nextElement();
		if (cell.row == i && cell.col == i_49_) {
		    cell.kind |= i_51_;
		    if ((cell.kind & i_50_) == 0) {
			cell.kind |= i_50_;
			return 1;
		    }
		    return 2;
		}
	    }
	}
	return 0;
    }

    /**
     * Match rule for the other game types: straight runs of three or more. Three passes scan the
     * horizontal lines, then diagonals where x and y both grow, then diagonals where x falls as y
     * grows. Each finished run of length n >= 3 goes to processLine, so crossing runs both score
     * but a shared gem is marked only once. Any run found sets phase 5 and returns true.
     */
    private static boolean collapseRuns() {
	boolean flag = false;
	for (int i = bottomColumn; i >= 0; i--) {
	    int i_52_ = parityDirection(0, i);
	    if (i_52_ < 0)
		i_52_ += 2;
	    // i_53_ is the run colour (-1 for no run), i_54_ its length and wildRun the number of
	    // wildcards at the run's end.
	    int i_53_ = -1;
	    int i_54_ = 0;
	    int wildRun = 0;
	    int i_55_;
	    for (i_55_ = i_52_; i_55_ < board.length - 1; i_55_ += 2) {
		int i_56_ = board[i_55_][i];
		int i_57_ = board[i_55_ + 1][i];
		// A gap or non-gem closes the run; its last gem sits two half-cells back, so processLine
		// walks from i_55_ - 2 with step -2.
		if (i_56_ != -3 || (i_57_ & Integer.MIN_VALUE) == 0) {
		    if (i_54_ >= 3) {
			processLine(i_55_ - 2, i, -2, 0, i_54_, false);
			flag = true;
		    }
		    i_53_ = -1;
		    i_54_ = 0;
		    wildRun = 0;
		} else if (i_53_ < 0) {
		    i_53_ = i_57_ & 0x7;
		    wildRun = (i_57_ & 0x20) == 0 ? 0 : 1;
		    i_54_ = 1;
		} else {
		    int i_58_ = i_57_ & 0x7;
		    if (wildRun > 0) {
			if ((i_57_ & 0x20) != 0) {
			    wildRun++;
			    i_54_++;
			} else if (i_53_ == 0) {
			    i_53_ = i_58_;
			    wildRun = 0;
			    i_54_++;
			} else if (i_58_ == i_53_) {
			    i_54_++;
			    wildRun = 0;
			} else {
			    if (i_54_ >= 3) {
				processLine(i_55_ - 2, i, -2, 0, i_54_, false);
				flag = true;
				wildRun = 0;
			    }
			    i_53_ = i_58_;
			    i_54_ = wildRun + 1;
			    wildRun = 0;
			}
		    } else if ((i_57_ & 0x20) != 0) {
			wildRun = 1;
			i_54_++;
		    } else if (i_58_ == i_53_) {
			i_54_++;
			wildRun = 0;
		    } else {
			if (i_54_ >= 3) {
			    processLine(i_55_ - 2, i, -2, 0, i_54_, false);
			    flag = true;
			}
			i_53_ = i_58_;
			i_54_ = 1;
			wildRun = 0;
		    }
		}
	    }
	    // Flushes a run that reaches the end of the line.
	    if (i_54_ >= 3) {
		processLine(i_55_ - 2, i, -2, 0, i_54_, false);
		flag = true;
	    }
	}
	// Set to 1 when either diagonal pass finds a run.
	int i_59_ = 0;
	// Diagonal starts begin at negative x, -(bottomColumn - boardLeftColumn) plus the parity
	// offset, so diagonals entering from the left edge are walked too; off-board steps just close
	// the run.
	int i_60_ = bottomColumn - boardLeftColumn;
	int i_61_ = parityDirection(-i_60_, 0);
	if (i_61_ < 0)
	    i_61_ += 2;
	for (int i_62_ = -i_60_ + i_61_;
	     i_62_ < board.length - 1; i_62_ += 2) {
	    int i_63_ = -1;
	    int i_64_ = 0;
	    int wildRun = 0;
	    int i_65_ = i_62_;
	    // y runs one past bottomColumn so a run touching the bottom line is flushed by the
	    // off-board step.
	    for (int i_66_ = 0; i_66_ <= bottomColumn + 1; i_66_++) {
		boolean bool_67_ = true;
		if (i_65_ >= 0 && i_65_ + 1 < board.length && i_66_ >= 0
		    && i_66_ < board[0].length) {
		    int i_68_ = board[i_65_][i_66_];
		    int i_69_ = board[i_65_ + 1][i_66_];
		    if (i_68_ != -3 || (i_69_ & Integer.MIN_VALUE) == 0)
			bool_67_ = true;
		    else if (i_63_ < 0) {
			i_63_ = i_69_ & 0x7;
			wildRun = (i_69_ & 0x20) == 0 ? 0 : 1;
			i_64_ = 1;
			bool_67_ = false;
		    } else {
			int i_70_ = i_69_ & 0x7;
			if (wildRun > 0) {
			    if ((i_69_ & 0x20) != 0) {
				wildRun++;
				i_64_++;
				bool_67_ = false;
			    } else if (i_63_ == 0) {
				i_63_ = i_70_;
				wildRun = 0;
				i_64_++;
				bool_67_ = false;
			    } else if (i_70_ == i_63_) {
				wildRun = 0;
				i_64_++;
				bool_67_ = false;
			    } else {
				if (i_64_ >= 3) {
				    // The run ended at the previous cell, (x - 1, y - 1), so processLine walks
				    // back from there with step (-1, -1).
				    processLine(i_65_ - 1, i_66_ - 1, -1, -1,
						i_64_, false);
				    i_59_ = 1;
				    wildRun = 0;
				}
				i_63_ = i_70_;
				i_64_ = wildRun + 1;
				bool_67_ = false;
				wildRun = 0;
			    }
			} else if ((i_69_ & 0x20) != 0) {
			    wildRun = 1;
			    i_64_++;
			    bool_67_ = false;
			} else if (i_70_ == i_63_) {
			    wildRun = 0;
			    i_64_++;
			    bool_67_ = false;
			} else {
			    if (i_64_ >= 3) {
				processLine(i_65_ - 1, i_66_ - 1, -1, -1,
					    i_64_, false);
				i_59_ = 1;
			    }
			    i_63_ = i_70_;
			    i_64_ = 1;
			    bool_67_ = false;
			    wildRun = 0;
			}
		    }
		}
		if (bool_67_) {
		    if (i_64_ >= 3) {
			processLine(i_65_ - 1, i_66_ - 1, -1, -1, i_64_,
				    false);
			i_59_ = 1;
		    }
		    i_63_ = -1;
		    wildRun = 0;
		    i_64_ = 0;
		}
		i_65_++;
	    }
	}
	// The second diagonal direction starts at the right, board.length plus the same offset, and
	// moves x down one half-cell per line.
	int i_71_ = bottomColumn - boardLeftColumn;
	int i_72_ = parityDirection(board.length + i_71_, 0);
	if (i_72_ < 0)
	    i_72_ += 2;
	for (int i_73_ = board.length + i_71_ + i_72_;
	     i_73_ >= 0; i_73_ -= 2) {
	    int i_74_ = -1;
	    int wildRun = 0;
	    int i_75_ = 0;
	    int i_76_ = i_73_;
	    for (int i_77_ = 0; i_77_ <= bottomColumn + 1; i_77_++) {
		boolean bool_78_ = true;
		if (i_76_ >= 0 && i_76_ + 1 < board.length && i_77_ >= 0
		    && i_77_ < board[0].length) {
		    int i_79_ = board[i_76_][i_77_];
		    int i_80_ = board[i_76_ + 1][i_77_];
		    if (i_79_ != -3 || (i_80_ & Integer.MIN_VALUE) == 0)
			bool_78_ = true;
		    else if (i_74_ < 0) {
			i_74_ = i_80_ & 0x7;
			wildRun = (i_80_ & 0x20) == 0 ? 0 : 1;
			i_75_ = 1;
			bool_78_ = false;
		    } else {
			int i_81_ = i_80_ & 0x7;
			if (wildRun > 0) {
			    if ((i_80_ & 0x20) != 0) {
				wildRun++;
				i_75_++;
				bool_78_ = false;
			    } else if (i_74_ == 0) {
				i_74_ = i_81_;
				wildRun = 0;
				i_75_++;
				bool_78_ = false;
			    } else if (i_81_ == i_74_) {
				wildRun = 0;
				i_75_++;
				bool_78_ = false;
			    } else {
				if (i_75_ >= 3) {
				    // The run ended at (x + 1, y - 1), so processLine walks back with step (+1,
				    // -1).
				    processLine(i_76_ + 1, i_77_ - 1, 1, -1,
						i_75_, false);
				    i_59_ = 1;
				    wildRun = 0;
				}
				i_74_ = i_81_;
				i_75_ = wildRun + 1;
				bool_78_ = false;
				wildRun = 0;
			    }
			} else if ((i_80_ & 0x20) != 0) {
			    wildRun = 1;
			    i_75_++;
			    bool_78_ = false;
			} else if (i_81_ == i_74_) {
			    wildRun = 0;
			    i_75_++;
			    bool_78_ = false;
			} else {
			    if (i_75_ >= 3) {
				processLine(i_76_ + 1, i_77_ - 1, 1, -1,
					    i_75_, false);
				i_59_ = 1;
			    }
			    i_74_ = i_81_;
			    i_75_ = 1;
			    bool_78_ = false;
			    wildRun = 0;
			}
		    }
		}
		if (bool_78_) {
		    if (i_75_ >= 3) {
			processLine(i_76_ + 1, i_77_ - 1, 1, -1, i_75_,
				    false);
			i_59_ = 1;
		    }
		    i_74_ = -1;
		    wildRun = 0;
		    i_75_ = 0;
		}
		i_76_--;
	    }
	}
	if (flag || i_59_ != 0) {
	    clearMarks();
	    gamePhase = 5;
	}
	if (!flag && i_59_ == 0)
	    return false;
	return true;
    }

    /**
     * Marks count gems from (x, y) stepping by (dx, dy), skipping off-board positions, non-gems
     * and gems already marked. A count of 3 or more also scores like a group: 10 plus 5 per gem
     * past three, with the popup at (x + dx * count / 2, y + dy * count / 2), so start x 10, step
     * -2 and count 3 put it at x index 7. With bool true, or for a bomb, a cell gets the blast
     * mark 0x40, otherwise 0x80.
     */
    private static void processLine(int i, int i_82_, int i_83_, int i_84_,
				    int i_85_, boolean bool) {
	if (i_85_ >= 3) {
	    int i_86_ = i + i_83_ * i_85_ / 2;
	    int i_87_ = i_82_ + i_84_ * i_85_ / 2;
	    int i_88_ = i_85_;
	    if (PhraseBanner.speed == 0)
		GameEngine.chainCount += i_88_;
	    GameEngine.pendingEffects += i_88_;
	    i_88_ -= 3;
	    int i_89_;
	    for (i_89_ = 10; i_88_ > 0; i_88_--)
		i_89_ += 5;
	    GameEngine.pendingScore += i_89_;
	    ScorePopup popup
		= new ScorePopup(i_86_ * GameEngine.colStep,
			    i_87_ * GameEngine.rowStep, i_89_);
	    scorePopups.addElement(popup);
	}
	// Positions are tested one by one, so a line may run partly off the board and only its
	// on-board gems are marked.
	for (int i_90_ = 0; i_90_ < i_85_; i_90_++) {
	    if (i >= 0 && i + 1 < board.length && i_82_ >= 0
		&& i_82_ < board[0].length) {
		int i_91_ = board[i][i_82_];
		int i_92_ = board[i + 1][i_82_];
		if (i_91_ == -3 && (i_92_ & Integer.MIN_VALUE) != 0
		    && (i_92_ & 0xc0) == 0) {
		    boolean bool_93_ = true;
		    if ((i_92_ & 0x10) != 0) {
			GameEngine.clockInPlay = false;
			GameEngine.actorWaitTimer = 125;
			GameEngine.popupTimer = 48;
			GameEngine.popupX = boardOriginX +
					    i * colStep;
			GameEngine.popupY = boardOriginY +
					    i_82_ * rowStep;
			GameMenu.playFeedback(5, 1);
		    } else if ((i_92_ & 0x8) != 0) {
			bool_93_ = false;
			board[i + 1][i_82_] = i_92_ & ~0x8;
			// The four calls cover (x - 1, y - 1) and (x + 1, y - 1) with step 2, the same pair on
			// line y + 1, then (x - 2, y) and (x + 2, y): the six neighbours. Counts of 2 and 1
			// keep them from scoring.
			processLine(i - 1, i_82_ - 1, 2, 0, 2, true);
			processLine(i - 1, i_82_ + 1, 2, 0, 2, true);
			processLine(i - 2, i_82_, 0, 0, 1, true);
			processLine(i + 2, i_82_, 0, 0, 1, true);
			GameMenu.playFeedback(4, 1);
		    } else if ((i_92_ & 0x20) != 0)
			GameMenu.playFeedback(5, 1);
		    else
			GameMenu.playFeedback(3, 1);
		    int i_94_;
		    // A bomb inside a run is marked 0x40 so it plays the blast animation like the gems it
		    // hit.
		    if (!bool && bool_93_)
			i_94_ = i_92_ | 0x80;
		    else
			i_94_ = i_92_ | 0x40;
		    board[i + 1][i_82_] = i_94_;
		}
	    }
	    i += i_83_;
	    i_82_ += i_84_;
	}
    }

    /**
     * Clears bit 0x4 and resets the blast and vanish sprites so every mark animation starts from
     * its first frame; called whenever new marks are set.
     */
    private static void clearMarks() {
	GameEngine.blastSprite.flags &= ~0x4;
	GameEngine.blastSprite.reset();
	for (int i = 0; i < vanishSprites.length; i++) {
	    GameEngine.vanishSprites[i].flags &= ~0x4;
	    GameEngine.vanishSprites[i].reset();
	}
    }

    /**
     * Runs each tick in phases 5 and 7. A sprite that reports its end (flag 0x8) is rewound, and
     * its marked gems are removed: 0x80 gems when a vanish sprite ends, 0x40 gems when the blast
     * sprite ends. When no marked gem is left, phase 7 finishes the level, going to 8 or to the
     * picture wipe in 10; otherwise dropCells starts the fall, or play resumes in phase 4.
     */
    private static void updateGroups() {
	GameEngine.blastSprite.advance();
	boolean bool = false;
	if ((GameEngine.blastSprite.flags & 0x8) != 0) {
	    GameEngine.blastSprite.flags |= 0x4;
	    GameEngine.blastSprite.rewind();
	    bool = true;
	}
	boolean bool_95_ = false;
	for (int i = 0; i < vanishSprites.length; i++) {
	    GameEngine.vanishSprites[i].advance();
	    if ((GameEngine.vanishSprites[i].flags & 0x8) != 0) {
		GameEngine.vanishSprites[i].flags |= 0x4;
		GameEngine.vanishSprites[i].rewind();
		bool_95_ = true;
	    }
	}
	if (bool_95_ || bool) {
	    boolean bool_96_ = true;
	    for (int i = bottomColumn; i >= 0; i--) {
		int i_97_ = parityDirection(0, i);
		if (i_97_ < 0)
		    i_97_ += 2;
		for (int i_98_ = i_97_; i_98_ < board.length - 1;
		     i_98_ += 2) {
		    int i_99_ = board[i_98_][i];
		    int i_100_ = board[i_98_ + 1][i];
		    if (i_99_ == -3 && (i_100_ & Integer.MIN_VALUE) != 0) {
			int i_101_ = i_100_ & 0x7;
			if ((bool_95_ && (i_100_ & 0x80) != 0)
			    || (bool && (i_100_ & 0x40) != 0)) {
			    // Removing a gem lowers its colour count and the first open task for that colour,
			    // and both half-cells return to empty slots (-2).
			    GameEngine.gemCounts[i_101_]--;
			    board[i_98_][i] = -2;
			    board[i_98_ + 1][i] = -2;
			    if (GameEngine.taskCount > 0)
				decrementTask(i_101_, 1);
			}
		    }
		    // Reread after a possible removal, so only marks still waiting keep bool_96_ false.
		    i_99_ = board[i_98_][i];
		    i_100_ = board[i_98_ + 1][i];
		    if (i_99_ == -3 && (i_100_ & Integer.MIN_VALUE) != 0
			&& (i_100_ & 0xc0) != 0)
			bool_96_ = false;
		}
	    }
	    if (bool_96_) {
		if (GameEngine.gamePhase == 7 || GameEngine.gamePhase == 9
		    || GameEngine.gamePhase == 8) {
		    if (GameEngine.gamePhase == 7) {
			GameMenu.playFeedback(9, 1);
			int i_102_ = 0;
			int i_103_ = 0;
			// Unlocks follow buildBoard's picture choice, so the picture unlocked is the one
			// behind the last stage of its group. Type 0 below stage 17 unlocks every fourth
			// stage, picture (stage - 1) / 4 + 1, so stage 8 gives 2; from 17, every third stage
			// counted from 16, picture (stage - 17) / 3 + 5, so stage 19 gives 5. Other types
			// unlock every fifth stage, picture (stage - 1) / 5 + 1, so stage 10 gives 2.
			if (GameScreen.galleryEnabled) {
			    if (GameScreen.gameType == 0) {
				if (GameScreen.currentStage[GameScreen
								.gameType]
				    < 17) {
				    if (GameScreen.currentStage[GameScreen
								    .gameType]
					% 4 == 0) {
					i_102_ = 1;
					i_103_ = ((GameScreen
						     .currentStage[GameScreen
								       .gameType]
						     - 1)
						  / 4) + 1;
				    }
				} else if ((GameScreen.currentStage[GameScreen
								       .gameType]
					    - 16) % 3 == 0) {
				    i_102_ = 1;
				    i_103_ = ((GameScreen
						   .currentStage[GameScreen
								     .gameType]
					       - 17) / 3) + 5;
				}
			    } else if (GameScreen.currentStage[GameScreen
								   .gameType]
				       % 5 == 0) {
				i_102_ = 1;
				i_103_ = ((GameScreen
					       .currentStage[GameScreen
							     .gameType]
					   - 1) / 5) + 1;
			    }
			}
			// No unlock: straight to the level-complete phase 8, with keys cleared so an earlier
			// press does not count as the key that leaves it.
			if (i_102_ == 0) {
			    GameEngine.gamePhase = 8;
			    KeyHandler.clearKeys();
			    return;
			}
			// unlockedPictures only grows, so replaying an earlier stage cannot lower it.
			if (GameScreen.unlockedPictures < i_103_)
			    GameScreen.unlockedPictures = i_103_;
			GameEngine.gamePhase = 10;
			Intro.setImages(boardImage, levelImage);
		    }
		} else if (!dropCells()) {
		    GameEngine.gamePhase = 4;
		    return;
		}
	    }
	}
    }

    /**
     * Finds the first task whose stored colour equals i + 1 and still has a positive count,
     * subtracts i_104_ when it is positive and returns true; i_104_ of 0 only tests. Example: task
     * {3, 10} with colour 2 and amount 1 becomes {3, 9}.
     */
    protected static boolean decrementTask(int i, int i_104_) {
	for (int i_105_ = 0; i_105_ < taskCount; i_105_++) {
	    if (taskTargets[i_105_][0] == i + 1
		&& taskTargets[i_105_][1] > 0) {
		if (i_104_ > 0)
		    taskTargets[i_105_][1] -= i_104_;
		return true;
	    }
	}
	return false;
    }

    /**
     * Moves each gem at most one line down per call: lines are scanned from bottomColumn - 1
     * upward, so a gem moved to y + 1 is not seen again in this pass. A gem moves to (x - 1, y +
     * 1) or (x + 1, y + 1) when both half-cells there are empty (-2); when both slots are free,
     * type 0 always takes the left one and other types choose at random. Any move sets phase 6,
     * where tick calls this again every frame until nothing moves.
     */
    private static boolean dropCells() {
	boolean bool = false;
	for (int i = bottomColumn - 1; i >= 0; i--) {
	    int i_106_ = parityDirection(0, i);
	    if (i_106_ < 0)
		i_106_ += 2;
	    for (int i_107_ = i_106_; i_107_ < board.length - 1;
		 i_107_ += 2) {
		int i_108_ = board[i_107_][i];
		int i_109_ = board[i_107_ + 1][i];
		if (i_108_ == -3 && (i_109_ & Integer.MIN_VALUE) != 0) {
		    int i_110_ = board[i_107_ - 1][i + 1];
		    int i_111_ = board[i_107_][i + 1];
		    int i_112_ = board[i_107_ + 1][i + 1];
		    int i_113_ = board[i_107_ + 2][i + 1];
		    boolean bool_114_ = false;
		    if (i_110_ == -2 && i_111_ == -2 && i_112_ == -2
			&& i_113_ == -2) {
			if (GameScreen.gameType != 0
			    && GameScreen.randomRange(0, 1024) < 512) {
			    board[i_107_ + 1][i + 1] = i_108_;
			    board[i_107_ + 2][i + 1] = i_109_;
			} else {
			    board[i_107_ - 1][i + 1] = i_108_;
			    board[i_107_][i + 1] = i_109_;
			}
			bool_114_ = true;
		    } else if (i_110_ == -2 && i_111_ == -2) {
			board[i_107_ - 1][i + 1] = i_108_;
			board[i_107_][i + 1] = i_109_;
			bool_114_ = true;
		    } else if (i_112_ == -2 && i_113_ == -2) {
			board[i_107_ + 1][i + 1] = i_108_;
			board[i_107_ + 2][i + 1] = i_109_;
			bool_114_ = true;
		    }
		    if (bool_114_) {
			bool = true;
			board[i_107_][i] = -2;
			board[i_107_ + 1][i] = -2;
		    }
		}
	    }
	}
	if (bool)
	    gamePhase = 6;
	return bool;
    }

    /**
     * Always false in game type 0. Otherwise true when every actor reports status 3; an empty
     * actor list also counts as done, since the loop finds no other status.
     */
    private static boolean allActorsDone() {
	if (GameScreen.gameType != 0) {
	    boolean bool = true;
	    int i = 0;
	    while (i < actorCount) {
		if (actors[i].status != 3) {
		    bool = false;
		    break;
		}
		i++;
	    }
	    if (bool)
		return true;
	    return false;
	}
	return false;
    }

    private static boolean isStuck() {
	if (pendingShift > 0) {
	    boolean bool = true;
	    int i = bottomColumn - pendingShift;
	    while (bool && i >= 0) {
		int i_115_ = parityDirection(0, i);
		if (i_115_ < 0)
		    i_115_ += 2;
		for (int i_116_ = i_115_; bool && i_116_ < board.length - 1;
		     i_116_ += 2) {
		    if (board[i_116_][i] == -3
			&& (board[i_116_ + 1][i] & Integer.MIN_VALUE) != 0
			&& (board[i_116_ + 1][i] & 0xc0) == 0)
			bool = false;
		}
		i--;
	    }
	    if (!bool)
		return true;
	}
	return false;
    }

    /**
     * Switches phase and message together, plays the given sound, drops pending keys and restarts
     * the mark animations.
     */
    private static void enterPhase(int i, int i_117_, int i_118_) {
	gamePhase = i;
	messageId = i_117_;
	GameMenu.playFeedback(i_118_, 1);
	KeyHandler.clearKeys();
	clearMarks();
    }

    /**
     * Marks every gem from bottomColumn up to boardLeftColumn with the blast bit and enters phase
     * 7, so updateGroups clears the board and then finishes the level.
     */
    private static void endRound() {
	gamePhase = 7;
	messageId = 37;
	boolean bool = false;
	for (int i = bottomColumn; i >= boardLeftColumn; i--) {
	    int i_119_ = parityDirection(0, i);
	    if (i_119_ < 0)
		i_119_ += 2;
	    for (int i_120_ = i_119_; i_120_ < board.length - 1; i_120_ += 2) {
		int i_121_ = board[i_120_][i];
		int i_122_ = board[i_120_ + 1][i];
		if (i_121_ == -3 && (i_122_ & Integer.MIN_VALUE) != 0) {
		    bool = true;
		    board[i_120_ + 1][i] |= 0x40;
		}
	    }
	}
	if (bool)
	    GameMenu.playFeedback(4, 1);
	clearMarks();
    }

    /**
     * Advances one frame and returns handleInput's code: 0 normally, -2 on the menu key during
     * play, -3 after a finished level or picture, -4 after a failure and -5 in phase 12. Phase
     * work and actor updates come first, then the end checks and play input, then the score
     * counters, popups, phrase banner and sprite animations.
     */
    public static int tick(byte frame) {
	if (GameEngine.gamePhase <= 3) {
	    ParticleField.update();
	    GameEngine.needsRedraw = true;
	}
	// The clock only runs in phases 4 to 6, so it pauses during the briefing and the endings.
	if (GameEngine.limitSeconds > 0 && GameEngine.gamePhase >= 4
	    && GameEngine.gamePhase < 7)
	    GameEngine.timerTicks--;
	// The cycle is 36 ticks: 21 ticks at 20 down to 0 and 15 ticks at -1 down to -15.
	if (--GameEngine.blinkPhase < -15)
	    GameEngine.blinkPhase = 20;
	int i = 0;
	// Phases that only wait for a key or scroll text go straight to handleInput.
	if (GameEngine.gamePhase == 2 || GameEngine.gamePhase == 11
	    || GameEngine.gamePhase == 9 || GameEngine.gamePhase == 12
	    || GameEngine.gamePhase == 8) {
	    i = handleInput();
	    GameEngine.needsRedraw = true;
	} else if (GameEngine.gamePhase == 4) {
	    // Actors first wait out actorWaitTimer; then after overlayDelay idle ticks up to
	    // actorCount * 16 random actors are asked to spawn, and the first success resets the idle
	    // count. With no actors the loop does not run.
	    if (GameEngine.actorWaitTimer >= 0)
		GameEngine.actorWaitTimer--;
	    else if (++GameEngine.idleCounter >= GameEngine.overlayDelay) {
		boolean bool = false;
		int i_123_ = GameEngine.actorCount << 4;
		for (int i_124_ = 0; i_124_ < i_123_ && !bool; i_124_++) {
		    int i_125_ = GameScreen.randomRange(0,
							GameEngine.actorCount - 1);
		    if (GameEngine.actors[i_125_].spawn()) {
			bool = true;
			GameEngine.needsRedraw = true;
			GameEngine.idleCounter = 0;
		    }
		}
	    }
	} else if (GameEngine.gamePhase == 7) {
	    updateGroups();
	    GameEngine.needsRedraw = true;
	} else if (GameEngine.gamePhase == 10) {
	    GameEngine.needsRedraw = true;
	    // A result of 1 ends the wipe; the picture then stays up in phase 11 until a key is
	    // pressed.
	    if (Intro.advanceWipe() == 1) {
		KeyHandler.clearKeys();
		GameEngine.gamePhase = 11;
		GameEngine.messageId = -1;
	    }
	} else if (GameEngine.gamePhase == 5) {
	    updateGroups();
	    GameEngine.needsRedraw = true;
	} else if (GameEngine.gamePhase == 6)
	    GameEngine.needsRedraw = true;
	int i_126_ = i;
	// Game type 3 raises the difficulty with score: 5 colours from 100 points and 6 from 300, and
	// every further 100 points add 10% speed up to 240%. overlayDelay = 1500 / (speedBase * (100 +
	// boost) / 100), so base 20 gives 75 ticks at 0% and 22 at 240%.
	if (GameScreen.gameType == 3) {
	    if (GameEngine.colorCount < 6
		&& GameEngine.score >= GameEngine.scoreThresholds[0]) {
		if (GameEngine.score >= GameEngine.scoreThresholds[1])
		    GameEngine.colorCount = 6;
		else
		    GameEngine.colorCount = 5;
	    }
	    if (GameEngine.speedBoostPercent < GameEngine.maxSpeedBoost
		&& GameEngine.score >= GameEngine.nextBonusScore
					    + GameEngine.pointsPerStep) {
		GameEngine.nextBonusScore += GameEngine.pointsPerStep;
		GameEngine.speedBoostPercent += GameEngine.speedStep;
		GameEngine.overlayDelay = (1500 / ((GameEngine.speedBase
						    * (100
						       + (GameEngine
							  .speedBoostPercent))
						    / 100)));
	    }
	}
	// Board work and actors stop in the ending and picture phases.
	if (GameEngine.gamePhase != 11 && GameEngine.gamePhase != 9
	    && GameEngine.gamePhase != 8 && GameEngine.gamePhase != 7
	    && GameEngine.gamePhase != 10 && GameEngine.gamePhase != 12) {
	    boolean bool = false;
	    // Actors only move once the clock wait has run out.
	    boolean bool_127_ =
		GameEngine.actorWaitTimer < 0 ? true : false;
	    for (int i_128_ = 0; i_128_ < GameEngine.actorCount; i_128_++) {
		int i_129_ =
		    GameEngine.actors[i_128_].update(bool_127_);
		GameEngine.needsRedraw |= i_129_ == 1;
		bool |= i_129_ == 2;
	    }
	    // End checks run only in play, with nothing held and no actor having returned 2.
	    if (!bool && GameEngine.gamePhase != 6) {
		if (GameEngine.gamePhase == 4 && !holding) {
		    switch (GameScreen.gameType) {
		    case 0: {
			// Type 0 wins on a cleared board and fails when every colour left has fewer than 3
			// gems, since no run of three can form, or when the turns run out.
			int i_130_ = GameEngine.colorCount;
			int i_131_ = 0;
			for (int i_132_ = 0; i_132_ < i_130_; i_132_++) {
			    if (GameEngine.gemCounts[i_132_] > 0)
				i_131_++;
			}
			if (i_131_ == 0) {
			    endRound();
			    break;
			}
			i_130_ = GameEngine.colorCount;
			i_131_ = 0;
			int i_133_ = 0;
			for (int i_134_ = 0; i_134_ < i_130_; i_134_++) {
			    if (GameEngine.gemCounts[i_134_] > 0) {
				i_131_++;
				if (GameEngine.gemCounts[i_134_] < 3)
				    i_133_++;
			    }
			}
			if (i_131_ > 0 && i_131_ == i_133_)
			    enterPhase(9, 47, 8);
			else if (GameEngine.turnLimit > 0
				 && GameEngine.turnsLeft <= 0)
			    enterPhase(9, 47, 8);
			break;
		    }
		    // Type 1 fails when gems pass the limit line or all actors are done; it wins on the
		    // score target, on clearing the target colour, on finishing every task or, with
		    // neither score nor task goal, when the board is nearly empty.
		    case 1:
			if (isStuck())
			    enterPhase(9, 38, 8);
			else if (allActorsDone())
			    enterPhase(9, 38, 8);
			else if (GameEngine.targetScore > 0
				 && GameEngine.score >= GameEngine.targetScore)
			    endRound();
			else if (GameEngine.targetColor > 0
				 && (GameEngine.targetColor
				     <= GameEngine.colorCount)
				 && (GameEngine.gemCounts
				     [GameEngine.targetColor - 1]) <= 0)
			    endRound();
			else if (GameEngine.taskCount > 0) {
			    // Tasks are done when no entry has a positive remaining count.
			    boolean bool_135_ = true;
			    for (int i_136_ = 0;
				 bool_135_ && i_136_ < GameEngine.taskTargets.length;
				 i_136_++) {
				if (GameEngine.taskTargets[i_136_][1] > 0)
				    bool_135_ = false;
			    }
			    if (bool_135_)
				endRound();
			} else if (GameEngine.targetScore == 0
				   && GameEngine.taskCount <= 0) {
			    // Nearly empty means at most one colour left, or at most 3 gems in at most 2
			    // colours: 2 of one colour and 1 of another end the round.
			    int i_137_ = GameEngine.colorCount;
			    int i_138_ = 0;
			    int i_139_ = 0;
			    for (int i_140_ = 0; i_140_ < i_137_; i_140_++) {
				i_139_ += GameEngine.gemCounts[i_140_];
				if (GameEngine.gemCounts[i_140_] > 0)
				    i_138_++;
			    }
			    if (i_138_ <= 1
				|| (i_139_ <= 3 && i_138_ <= 2))
				endRound();
			}
			break;
		    // Type 2 shares type 1's limit and actor failures; when time runs out, a score goal
		    // makes it a failure, while pure survival ends as a win.
		    case 2:
			if (isStuck())
			    enterPhase(9, 38, 8);
			else if (allActorsDone())
			    enterPhase(9, 38, 8);
			else if (GameEngine.targetScore > 0
				 && GameEngine.score >= GameEngine.targetScore)
			    endRound();
			else if (GameEngine.limitSeconds > 0
				 && GameEngine.timerTicks <= 0) {
			    if (GameEngine.targetScore > 0)
				enterPhase(9, 38, 8);
			    else
				endRound();
			}
			break;
		    // Type 3 has no win condition; the round just ends through phase 7 with message 38
		    // when actors are done or gems pass the line.
		    case 3:
			if (allActorsDone())
			    enterPhase(7, 38, 9);
			else if (isStuck())
			    enterPhase(7, 38, 9);
			break;
		    }
		}
		i_126_ = handleInput();
	    } else if (!holding && GameEngine.gamePhase != 5
		       && !dropCells()) {
		if (GameScreen.gameType != 2) {
		    if (!collapseRuns())
			GameEngine.gamePhase = 4;
		} else if (!clearMatchingGroups())
		    GameEngine.gamePhase = 4;
	    }
	}
	// Score and effect counters drain one per tick so the HUD counts up; the win checks read
	// score, so they trail pendingScore.
	if (GameEngine.pendingScore > 0) {
	    GameEngine.needsRedraw = true;
	    GameEngine.pendingScore--;
	    GameEngine.score++;
	}
	if (GameEngine.pendingEffects > 0) {
	    GameEngine.needsRedraw = true;
	    GameEngine.pendingEffects--;
	    GameEngine.bonusTicks++;
	}
	if (GameEngine.scorePopups.size() > 0) {
	    GameEngine.needsRedraw = true;
	    // The backward loop lets removeElementAt drop a popup without skipping the next one.
	    for (int n = scorePopups.size() - 1; n >= 0; n--) {
		ScorePopup popup = (ScorePopup) scorePopups.elementAt(n);
		if (--popup.life < 0)
		    scorePopups.removeElementAt(n);
		else
		    popup.y -= 1;
	    }
	}
	if (GameEngine.popupTimer >= 0) {
	    GameEngine.needsRedraw = true;
	    GameEngine.popupTimer--;
	    GameEngine.popupY--;
	}
	// When a cascade has ended (back in phase 4 with the banner idle), chainCount picks one of
	// four phrases: for types other than 2 at 9, 12, 15 and 18 cleared gems, for type 2 at 12, 15,
	// 18 and 22. speed 1 then keeps chainCount from growing until the next release resets it.
	if (GameScreen.gameType != 0) {
	    if (GameMenu.phrasesMode == 29 && PhraseBanner.phase == 0
		&& PhraseBanner.speed == 0) {
		if (GameEngine.gamePhase == 4) {
		    if (GameScreen.gameType != 2) {
			if (GameEngine.chainCount >= 9) {
			    GameEngine.needsRedraw = true;
			    if (GameEngine.chainCount < 12)
				PhraseBanner.startPhrase(0);
			    else if (GameEngine.chainCount < 15)
				PhraseBanner.startPhrase(1);
			    else if (GameEngine.chainCount < 18)
				PhraseBanner.startPhrase(2);
			    else
				PhraseBanner.startPhrase(3);
			}
		    } else if (GameEngine.chainCount >= 12) {
			GameEngine.needsRedraw = true;
			if (GameEngine.chainCount < 15)
			    PhraseBanner.startPhrase(0);
			else if (GameEngine.chainCount < 18)
			    PhraseBanner.startPhrase(1);
			else if (GameEngine.chainCount < 22)
			    PhraseBanner.startPhrase(2);
			else
			    PhraseBanner.startPhrase(3);
		    }
		    GameEngine.chainCount = 0;
		    PhraseBanner.speed = 1;
		}
	    } else {
		PhraseBanner.advance();
		GameEngine.needsRedraw = true;
	    }
	}
	if (Main.fastRender && Effect.active) {
	    Effect.advance();
	    GameEngine.needsRedraw = true;
	}
	// Gem overlay sprites animate only on frames that redraw.
	if (GameEngine.needsRedraw) {
	    GameEngine.bombSprite.advance();
	    GameEngine.jokerSprite.advance();
	    GameEngine.flagSprite.advance();
	}
	return i_126_;
    }

    /**
     * Reads KeyHandler.flags for the current phase and clears the keys after acting. In play, keys
     * move the cursor while nothing is held and rotate the six gems around it while holding.
     * Releasing a hold ends the turn: the board then drops or is checked for matches in the same
     * frame.
     */
    private static int handleInput() {
	if (GameEngine.gamePhase == 2) {
	    if (KeyHandler.flags != 0) {
		holding = false;
		GameEngine.needsRedraw = true;
		KeyHandler.clearKeys();
		// Tutorial stages (type 0 stage 4 or lower, or 15) show the info panel first; these are
		// the stages startLevel loaded tutorial text for.
		if (GameScreen.gameType == 0
		    && (GameScreen.currentStage[GameScreen.gameType] <= 4
			|| (GameScreen.currentStage[GameScreen.gameType]
			    == 15)))
		    GameEngine.gamePhase = 3;
		else
		    GameEngine.gamePhase = 4;
		System.gc();
	    }
	    return 0;
	}
	if (GameEngine.gamePhase == 3) {
	    if ((KeyHandler.flags & 0x4000) != 0
		|| (KeyHandler.flags & 0x10) != 0) {
		holding = false;
		GameEngine.needsRedraw = true;
		KeyHandler.clearKeys();
		GameEngine.gamePhase = 4;
		return 0;
	    }
	    if ((KeyHandler.flags & 0x80) != 0) {
		GameEngine.needsRedraw = true;
		GameEngine.infoPanel.scrollDown();
	    }
	    if ((KeyHandler.flags & 0x2) != 0) {
		GameEngine.needsRedraw = true;
		GameEngine.infoPanel.scrollUp();
	    }
	    if ((KeyHandler.flags & 0x100) != 0) {
		GameEngine.needsRedraw = true;
		GameEngine.infoPanel.pageDown();
	    }
	    if ((KeyHandler.flags & 0x4) != 0) {
		GameEngine.needsRedraw = true;
		GameEngine.infoPanel.pageUp();
	    }
	    KeyHandler.clearKeys();
	} else if (GameEngine.gamePhase == 11) {
	    if (KeyHandler.flags != 0)
		return -3;
	} else if (GameEngine.gamePhase == 8) {
	    if (KeyHandler.flags != 0)
		return -3;
	} else if (GameEngine.gamePhase == 9) {
	    if (KeyHandler.flags != 0)
		return -4;
	} else if (GameEngine.gamePhase == 12) {
	    if (KeyHandler.flags != 0)
		return -5;
	} else if (GameEngine.gamePhase == 4) {
	    // The menu key leaves play with -2, stopping the sound first in sound mode 4.
	    if ((KeyHandler.flags & 0x8000) != 0) {
		KeyHandler.clearKeys();
		if (GameMenu.soundMode == 4)
		    TextRenderer.soundManager.stop();
		return -2;
	    }
	    // In type 0 this key restores the saved undo state when one exists and does nothing else.
	    if ((KeyHandler.flags & 0x4000) != 0
		&& GameScreen.gameType == 0
		&& StateBackup.saveState > 0) {
		StateBackup.restore();
		KeyHandler.clearKeys();
		GameEngine.needsRedraw = true;
		return 0;
	    }
	    boolean bool = false;
	    if ((KeyHandler.flags & 0x10) != 0
		|| (GameScreen.gameType != 0
		    && (KeyHandler.flags & 0x4000) != 0)) {
		// Picking up saves an undo state in type 0 and uses a turn when turns are limited; putting
		// down moves saveState from 1 to 2.
		holding = !holding;
		if (Main.fastRender)
		    Effect.stop();
		if (GameScreen.gameType == 0) {
		    if (holding)
			StateBackup.save();
		    else if (StateBackup.saveState == 1)
			StateBackup.saveState = 2;
		}
		if (holding && GameEngine.turnLimit > 0)
		    GameEngine.turnsLeft--;
		// Picking up sets the banner speed so chainCount stops growing; putting down resets
		// chainCount and speed unless the banner is at speed 2 or more.
		if (GameScreen.gameType != 0 && PhraseBanner.phase == 0) {
		    if (!holding) {
			if (PhraseBanner.speed < 2) {
			    PhraseBanner.speed = 0;
			    GameEngine.chainCount = 0;
			}
		    } else if (PhraseBanner.speed == 3)
			PhraseBanner.speed = 2;
		    else
			PhraseBanner.speed = 1;
		}
		bool = !holding;
		GameEngine.needsRedraw = true;
		GameMenu.playFeedback(6, 1);
	    }
	    if (holding) {
		if ((KeyHandler.flags & 0x8) != 0) {
		    GameEngine.needsRedraw = true;
		    GameEngine.faceDirection = -1;
		    if (Main.fastRender && !Effect.active)
			Effect.start(GameEngine.cursorX,
				     GameEngine.cursorY,
				     GameEngine.faceDirection);
		    // Five chained swaps turn the ring one step: each slot takes the gem of the next slot
		    // in the list (x + 1, y - 1), (x + 2, y), (x + 1, y + 1), (x - 1, y + 1), (x - 2, y),
		    // (x - 1, y - 1), so the ring turns counter-clockwise on screen.
		    swapGems(GameEngine.cursorX + 1, GameEngine.cursorY - 1,
				     GameEngine.cursorX + 2, GameEngine.cursorY);
		    swapGems(GameEngine.cursorX + 2, GameEngine.cursorY,
				     GameEngine.cursorX + 1, GameEngine.cursorY + 1);
		    swapGems(GameEngine.cursorX + 1, GameEngine.cursorY + 1,
				     GameEngine.cursorX - 1, GameEngine.cursorY + 1);
		    swapGems(GameEngine.cursorX - 1, GameEngine.cursorY + 1,
				     GameEngine.cursorX - 2, GameEngine.cursorY);
		    swapGems(GameEngine.cursorX - 2, GameEngine.cursorY,
				     GameEngine.cursorX - 1, GameEngine.cursorY - 1);
		    GameMenu.playFeedback(2, 1);
		}
		if ((KeyHandler.flags & 0x20) != 0) {
		    GameEngine.needsRedraw = true;
		    GameEngine.faceDirection = 1;
		    if (Main.fastRender && !Effect.active)
			Effect.start(GameEngine.cursorX,
				     GameEngine.cursorY,
				     GameEngine.faceDirection);
		    // The list here runs the other way round the ring, so the same swap chain turns it
		    // clockwise.
		    swapGems(GameEngine.cursorX + 1, GameEngine.cursorY - 1,
				     GameEngine.cursorX - 1, GameEngine.cursorY - 1);
		    swapGems(GameEngine.cursorX - 1, GameEngine.cursorY - 1,
				     GameEngine.cursorX - 2, GameEngine.cursorY);
		    swapGems(GameEngine.cursorX - 2, GameEngine.cursorY,
				     GameEngine.cursorX - 1, GameEngine.cursorY + 1);
		    swapGems(GameEngine.cursorX - 1, GameEngine.cursorY + 1,
				     GameEngine.cursorX + 1, GameEngine.cursorY + 1);
		    swapGems(GameEngine.cursorX + 1, GameEngine.cursorY + 1,
				     GameEngine.cursorX + 2, GameEngine.cursorY);
		    GameMenu.playFeedback(2, 1);
		}
	    } else {
		// Left and right move two half-cells (one gem) and up and down move one line; i_144_ is
		// half a gem back toward the start, used when a sideways move has to slip onto a
		// neighbouring line.
		int i = GameEngine.cursorX;
		int i_143_ = GameEngine.cursorY;
		int i_144_ = 0;
		boolean bool_147_ = false;
		boolean bool_148_ = false;
		boolean bool_149_ = false;
		boolean bool_150_ = false;
		if ((KeyHandler.flags & 0x8) != 0) {
		    GameEngine.needsRedraw = true;
		    bool_149_ = true;
		    i -= 2;
		    i_144_ = 1;
		}
		if ((KeyHandler.flags & 0x20) != 0) {
		    GameEngine.needsRedraw = true;
		    bool_149_ = true;
		    i += 2;
		    i_144_ = -1;
		}
		if ((KeyHandler.flags & 0x2) != 0) {
		    GameEngine.needsRedraw = true;
		    bool_150_ = true;
		    bool_148_ = true;
		    i_143_--;
		}
		if ((KeyHandler.flags & 0x80) != 0) {
		    GameEngine.needsRedraw = true;
		    bool_150_ = true;
		    bool_147_ = true;
		    i_143_++;
		}
		// If the target is not a valid centre, a vertical move tries two half-cells right, then
		// left, then one more line in the same direction; a sideways move tries half a gem back on
		// the line below, then above. No valid fallback leaves the cursor where it was.
		if (bool_149_ || bool_150_) {
		    int i_151_;
		    if ((i_151_ = encodeMove(i, i_143_)) >= 0) {
			GameEngine.cursorX = ((i + (byte) (i_151_
							   & 0x7fffffff)));
			GameEngine.cursorY = i_143_;
		    } else if (bool_150_) {
			int i_152_;
			if ((i_152_ = encodeMove(i + 2, i_143_)) >= 0) {
			    GameEngine.cursorX = ((i + 2 + (byte) (i_152_
								   & (0x7fffffff))));
			    GameEngine.cursorY = i_143_;
			} else if ((i_152_
				    = encodeMove(i - 2, i_143_)) >= 0) {
			    GameEngine.cursorX = ((i - 2 + (byte) (i_152_
								   & (0x7fffffff))));
			    GameEngine.cursorY = i_143_;
			} else {
			    if (bool_147_
				&& (i_152_
				    = encodeMove(i, i_143_ + 1)) >= 0) {
				GameEngine.cursorX = ((i + (byte) (i_152_
								   & (0x7fffffff))));
				GameEngine.cursorY = i_143_ + 1;
			    }
			    if (bool_148_
				&& (i_152_
				    = encodeMove(i, i_143_ - 1)) >= 0) {
				GameEngine.cursorX = ((i + (byte) (i_152_
								   & (0x7fffffff))));
				GameEngine.cursorY = i_143_ - 1;
			    }
			}
		    } else if (bool_149_) {
			int i_153_;
			if ((i_153_ = encodeMove(i + i_144_, i_143_ + 1))
			    >= 0) {
			    GameEngine.cursorX
				= ((i + i_144_ + (byte) (i_153_
							 & (0x7fffffff))));
			    GameEngine.cursorY = i_143_ + 1;
			} else if (((i_153_ = encodeMove(i + i_144_,
							 i_143_ - 1))
				    >= 0)) {
			    GameEngine.cursorX
				= ((i + i_144_ + (byte) (i_153_
							 & 0x7fffffff)));
			    GameEngine.cursorY = i_143_ - 1;
			}
		    }
		}
	    }
	    // After a release, matches are checked in this frame only when nothing could fall;
	    // otherwise dropCells has set phase 6 and the fall continues from tick.
	    if (bool && !dropCells()) {
		if (GameScreen.gameType != 2)
		    collapseRuns();
		else
		    clearMatchingGroups();
	    }
	    KeyHandler.clearKeys();
	}
	return 0;
    }

    /**
     * Exchanges both half-cells of the slots at (i, i_154_) and (i_155_, i_156_); if either pair
     * lies partly off the board nothing changes, so ring positions past an edge stay as they are.
     */
    private static void swapGems
	(int i, int i_154_, int i_155_, int i_156_) {
	if (board != null && i >= 0 && i + 1 < board.length
	    && i_154_ >= 0 && i_154_ < board[0].length && i_155_ >= 0
	    && i_155_ + 1 < board.length && i_156_ >= 0
	    && i_156_ < board[0].length) {
	    int i_157_ = board[i][i_154_];
	    int i_158_ = board[i + 1][i_154_];
	    board[i][i_154_] = board[i_155_][i_156_];
	    board[i + 1][i_154_] = board[i_155_ + 1][i_156_];
	    board[i_155_][i_156_] = i_157_;
	    board[i_155_ + 1][i_156_] = i_158_;
	}
    }

    /**
     * Draws one gem from its flag word at pixel (i, i_159_), with base frame 41 + colour * 2. The
     * first matching bit wins: the vanish mark 0x80 uses that colour's vanish sprite; the blast
     * mark 0x40 shows the base gem only while the blast sprite's first anchor X is positive; a
     * wildcard draws its sprite alone; bombs and clocks add their overlay on the base gem.
     */
    public static void drawTile(Graphics graphics, int i,
				int i_159_, int i_160_) {
	int i_161_;
	int i_162_ = (i_161_ = i_160_ & 0x7) << 1;
	if ((i_160_ & 0x80) != 0) {
	    if (i_161_ < vanishSprites.length)
		vanishSprites[i_161_].draw(graphics, i, i_159_);
	} else if ((i_160_ & 0x40) != 0) {
	    if (blastSprite.getAnchorX(1) > 0)
		SpriteSheet.drawFrame(graphics, i, i_159_, i_162_ + 41, 20);
	    blastSprite.draw(graphics, i, i_159_);
	} else if ((i_160_ & 0x20) != 0)
	    jokerSprite.draw(graphics, i, i_159_);
	else if ((i_160_ & 0x8) != 0) {
	    SpriteSheet.drawFrame(graphics, i, i_159_, i_162_ + 41, 20);
	    bombSprite.draw(graphics, i, i_159_);
	} else if ((i_160_ & 0x10) != 0) {
	    SpriteSheet.drawFrame(graphics, i, i_159_, i_162_ + 41, 20);
	    SpriteSheet.drawFrame(graphics, i, i_159_, 38, 20);
	} else
	    SpriteSheet.drawFrame(graphics, i, i_159_, i_162_ + 41, 20);
    }

    /**
     * Draws only when needsRedraw is set, clears it and returns whether it drew. The phase picks
     * the screen: the briefing in 1 and 2, the picture wipe in 10, the unlocked picture in 11 and
     * the board in 3 to 9; any message is drawn last, over everything.
     */
    public static boolean render(Graphics graphics) {
	if (!GameEngine.needsRedraw)
	    return false;
	GameEngine.needsRedraw = false;
	int i = GameDisplay.screenWidth >> 1;
	int i_163_ = GameDisplay.screenHeight >> 1;
	graphics.setClip(0, 0, GameDisplay.screenWidth,
			 GameDisplay.screenHeight);
	if (GameEngine.gamePhase == 1 || GameEngine.gamePhase == 2)
	    drawBriefing(graphics);
	else if (GameEngine.gamePhase == 10)
	    Intro.paint(graphics);
	else if (GameEngine.gamePhase == 11) {
	    // Same background colour as buildBoard uses, so the picture screen matches the board.
	    graphics.setColor(1977394);
	    graphics
		.fillRect(0, 0, GameDisplay.screenWidth,
			  GameDisplay.screenHeight);
	    if (GameEngine.levelImage != null)
		graphics.drawImage(GameEngine.levelImage, i, i_163_, 3);
	    // The press-key prompt blinks: it shows only during the non-negative half of blinkPhase.
	    if (GameEngine.blinkPhase >= 0) {
		int i_164_ = GameDisplay.screenHeight - 2;
		TextRenderer.drawString
		    (graphics, TextRenderer.getString("PAK"), i,
		     i_164_, 33, 8);
	    }
	} else if (GameEngine.gamePhase >= 3 && GameEngine.gamePhase <= 9) {
	    // The static background from buildBoard goes first; gems are drawn only at -3 markers,
	    // reading the flag word from the next half-cell.
	    graphics
		.drawImage(GameEngine.boardImage, 0, 0, 20);
	    for (int i_165_ = 0; i_165_ < board.length; i_165_++) {
		int i_166_ = boardOriginX + i_165_ * colStep;
		for (int i_167_ = 0; i_167_ < board[0].length;
		     i_167_++) {
		    // cells around the cursor are skipped while the rotation effect is playing
		    if (!Main.fastRender || !Effect.active
			|| ((!(i_165_ - 2 == cursorX)
			     || !(i_167_ == cursorY))
			    && (!(i_165_ + 2 == cursorX)
				|| !(i_167_ == cursorY))
			    && (!(i_165_ - 1 == cursorX)
				|| !(i_167_ - 1 == cursorY))
			    && (!(i_165_ - 1 == cursorX)
				|| !(i_167_ + 1 == cursorY))
			    && (!(i_165_ + 1 == cursorX)
				|| !(i_167_ - 1 == cursorY))
			    && (!(i_165_ + 1 == cursorX)
				|| !(i_167_ + 1 == cursorY)))) {
			int i_168_;
			if ((i_168_ = board[i_165_][i_167_]) != -3)
			    continue;
			int i_169_ = board[i_165_ + 1][i_167_];
			drawTile(graphics, i_166_,
				 boardOriginY + i_167_ * rowStep,
				 i_169_);
		    }
		}
	    }
	    for (int i_170_ = 0; i_170_ < actorCount; i_170_++)
		actors[i_170_].paint(graphics,
					  boardOriginX,
					  boardOriginY);
	    // Phase 3 shows the tutorial panel in place of popups and HUD.
	    if (GameEngine.gamePhase != 3) {
		Enumeration enumeration = scorePopups.elements();
		while (enumeration.hasMoreElements()) {
		    ScorePopup popup = (ScorePopup) enumeration.nextElement();
		    int i_172_ = boardOriginX + popup.x;
		    int i_173_ = boardOriginY + popup.y;
		    TextRenderer.drawString(graphics, popup.label,
					  i_172_, i_173_, 3, 8);
		}
		if (GameEngine.popupTimer >= 0)
		    SpriteSheet.drawFrame(graphics, popupX, popupY, 38,
					  20);
		// The HUD key frames show only in phases 4 to 6, plus the undo frame while an undo state
		// exists in type 0.
		if (GameEngine.gamePhase >= 4 && GameEngine.gamePhase < 7
		    && GameMenu.screenState != 2) {
		    SpriteSheet.drawFrame(graphics,
					  GameDisplay.screenWidth -
					  hudLeftX,
					  GameDisplay.screenHeight, 173, 40);
		    if (GameScreen.gameType == 0
			&& StateBackup.saveState > 0)
			SpriteSheet.drawFrame(graphics, hudLeftX,
					      GameDisplay.screenHeight, 188,
					      36);
		}
		int i_174_ = GameDisplay.screenWidth >> 1;
		// The score shown adds GameScreen.scores for the current game type to this level's score.
		TextRenderer.drawString(graphics,
				      Integer.toString(GameEngine.score
						       + (GameScreen
							  .scores[GameScreen
								  .gameType])),
				      i_174_,
				      (GameDisplay.screenHeight
				       - hudBottomOffset) +
				      (TextRenderer.lightFont.getHeight2() >> 2),
				      17, 2);
		// HUD values per hudMode; buildBoard computed their positions.
		switch (hudMode) {
		case 7: {
		    int i_175_ = (GameEngine.taskTargets[0][1] > 0
				  ? GameEngine.taskTargets[0][1] : 0);
		    TextRenderer.drawString(graphics,
					  Integer.toString(i_175_),
					  GameEngine.hudTextX1,
					  GameEngine.hudTextY1, 36, 2);
		    break;
		}
		case 2: {
		    int i_176_ = GameEngine.turnsLeft;
		    TextRenderer.drawString(graphics,
					  Integer.toString(i_176_),
					  GameEngine.hudTextX1,
					  GameEngine.hudTextY1, 36, 2);
		    break;
		}
		case 6:
		    break;
		case 5: {
		    int i_177_ = 0;
		    for (int i_178_ = 0; i_178_ < GameEngine.colorCount;
			 i_178_++)
			i_177_ += GameEngine.gemCounts[i_178_];
		    // The mode-5 bar shrinks as gems go: 15 gems over 30 slots with hudBarMax 40 gives a
		    // bar of 20.
		    int i_179_ = ((i_177_ * GameEngine.hudBarMax)
				  / GameEngine.placeCount);
		    if (i_179_ > 0)
			Sprite.drawBar(graphics, GameEngine.hudTextX1,
				       GameEngine.hudTextY1, 29, 0, i_179_);
		    break;
		}
		case 10: {
		    int i_180_ = 0;
		    int i_181_ = 0;
		    String string;
		    // timerTicks / 40 gives seconds, shown as mm:ss: 5000 ticks is 125 seconds, "02:05".
		    // In the last 10 seconds the last argument switches to 1 while blinkPhase is not
		    // negative.
		    if (GameEngine.timerTicks > 0) {
			i_180_ = (GameEngine.timerTicks / 40);
			i_181_ = i_180_ / 60;
			i_180_ -= i_181_ * 60;
			if (i_181_ < 10)
			    string = "0" + i_181_ + ":";
			else
			    string = "" + i_181_ + ":";
			if (i_180_ < 10)
			    string += "0" + i_180_;
			else
			    string += i_180_;
		    } else
			string = "00:00";
		    int i_182_ = 2;
		    if (i_181_ == 0 && i_180_ < 10 && blinkPhase >= 0)
			i_182_ = 1;
		    TextRenderer.drawString(graphics, string,
					  GameEngine.hudTextX1,
					  GameEngine.hudTextY1, 36, i_182_);
		    break;
		}
		case 4: {
		    int i_183_ = (GameEngine.taskTargets[0][1] > 0
				  ? GameEngine.taskTargets[0][1] : 0);
		    int i_184_ = (GameEngine.taskTargets[1][1] > 0
				  ? GameEngine.taskTargets[1][1] : 0);
		    TextRenderer.drawString(graphics,
					  Integer.toString(i_183_),
					  GameEngine.hudTextX1,
					  GameEngine.hudTextY1, 36, 2);
		    TextRenderer.drawString(graphics,
					  Integer.toString(i_184_),
					  GameEngine.hudTextX2,
					  GameEngine.hudTextY2, 36, 2);
		    break;
		}
		case 8: {
		    int i_185_ = 0;
		    int i_186_ = 0;
		    String string;
		    if (GameEngine.timerTicks > 0) {
			i_185_ = (GameEngine.timerTicks / 40);
			i_186_ = i_185_ / 60;
			i_185_ -= i_186_ * 60;
			if (i_186_ < 10)
			    string = "0" + i_186_ + ":";
			else
			    string = "" + i_186_ + ":";
			if (i_185_ < 10)
			    string += "0" + i_185_;
			else
			    string += i_185_;
		    } else
			string = "00:00";
		    int i_187_ = 2;
		    if (i_186_ == 0 && i_185_ < 10 && blinkPhase >= 0)
			i_187_ = 1;
		    TextRenderer.drawString(graphics, string,
					  GameEngine.hudTextX1,
					  GameEngine.hudTextY1, 36, i_187_);
		    // Score is clamped to the target first so the bar stops at full: 250 of 500 with
		    // hudBarMax 40 gives 20.
		    int i_188_ = (GameEngine.score > GameEngine.targetScore
				  ? GameEngine.targetScore : GameEngine.score);
		    int i_189_ = ((i_188_ * GameEngine.hudBarMax)
				  / GameEngine.targetScore);
		    if (i_189_ > 0)
			Sprite.drawBar(graphics, GameEngine.hudTextX2,
				       GameEngine.hudTextY2, 28, 0, i_189_);
		    break;
		}
		case 9: {
		    int i_190_ = (GameEngine.score > GameEngine.targetScore
				  ? GameEngine.targetScore : GameEngine.score);
		    int i_191_ = ((i_190_ * GameEngine.hudBarMax)
				  / GameEngine.targetScore);
		    if (i_191_ > 0)
			Sprite.drawBar(graphics, GameEngine.hudTextX1,
				       GameEngine.hudTextY1, 28, 0, i_191_);
		    break;
		}
		}
		if (Main.fastRender)
		    Effect.paint(graphics);
		// The cursor shows in phases 4 and 6 and, with fastRender, not while the rotation effect
		// is playing.
		if ((!Main.fastRender || (!Effect.active
					  && GameEngine.gamePhase >= 4
					  && GameEngine.gamePhase < 7))
		    && (GameEngine.gamePhase == 4
			|| GameEngine.gamePhase == 6))
		    drawCursor(graphics, GameEngine.cursorX,
				   GameEngine.cursorY, true);
		if (GameMenu.phrasesMode == 29 && PhraseBanner.phase > 0)
		    PhraseBanner.paint(graphics);
	    } else {
		GameMenu.drawPanel(graphics,
				   TextScroller.originX,
				   GameEngine.infoPanel.drawX,
				   TextScroller.areaWidth,
				   GameEngine.infoPanel.drawY);
		GameEngine.infoPanel.paint(graphics);
		SpriteSheet.drawFrame(graphics, hudLeftX,
				      GameDisplay.screenHeight, 177, 36);
	    }
	}
	if (GameEngine.messageId >= 0)
	    TextRenderer.drawWrapped
		(graphics, TextRenderer.stringById(GameEngine.messageId),
		 16, GameDisplay.screenWidth);
	return true;
    }

    /**
     * Highlights the six gems around centre (i, i_192_) and draws frame 3 over each slot. Plain
     * gems (no bit in 0xf8) are redrawn with frame 40 + colour * 2 instead of the board's 41 +
     * colour * 2, wildcards with flagSprite, and other special or marked gems are left as drawn.
     * Reads board[i - 2] to board[i + 3] and lines i_192_ ± 1 without bounds checks, so the cursor
     * must be a position encodeMove accepted.
     */
    private static void drawCursor(Graphics graphics, int i, int i_192_,
				       boolean bool) {
	int i_193_ = boardOriginX + GameEngine.colStep * i;
	int i_194_ = boardOriginY + GameEngine.rowStep * i_192_;
	int i_195_;
	// Left neighbour: marker at i - 2 and flag word at i - 1, drawn one cellSize left of the
	// centre.
	if ((i_195_ = board[i - 2][i_192_]) == -3) {
	    int i_196_ = board[i - 1][i_192_];
	    int i_197_ = (i_196_ & 0x7) << 1;
	    if ((i_196_ & 0x20) != 0)
		GameEngine.flagSprite.draw
		    (graphics, i_193_ - GameEngine.cellSize, i_194_);
	    else if ((i_196_ & 0xf8) == 0)
		SpriteSheet.drawFrame(graphics,
				      i_193_ - GameEngine.cellSize,
				      i_194_, i_197_ + 40, 20);
	}
	SpriteSheet.drawFrame(graphics, i_193_ - GameEngine.cellSize, i_194_,
			      3, 20);
	if ((i_195_ = board[i + 2][i_192_]) == -3) {
	    int i_198_ = board[i + 3][i_192_];
	    int i_199_ = (i_198_ & 0x7) << 1;
	    if ((i_198_ & 0x20) != 0)
		GameEngine.flagSprite.draw
		    (graphics, i_193_ + GameEngine.cellSize, i_194_);
	    else if ((i_198_ & 0xf8) == 0)
		SpriteSheet.drawFrame(graphics,
				      i_193_ + GameEngine.cellSize,
				      i_194_, i_199_ + 40, 20);
	}
	SpriteSheet.drawFrame(graphics, i_193_ + GameEngine.cellSize, i_194_,
			      3, 20);
	if ((i_195_ = board[i - 1][i_192_ - 1]) == -3) {
	    int i_200_ = board[i][i_192_ - 1];
	    int i_201_ = (i_200_ & 0x7) << 1;
	    if ((i_200_ & 0x20) != 0)
		GameEngine.flagSprite.draw
		    (graphics, i_193_ - GameEngine.colStep,
		     i_194_ - GameEngine.rowStep);
	    else if ((i_200_ & 0xf8) == 0)
		SpriteSheet.drawFrame(graphics,
				      i_193_ - GameEngine.colStep,
				      i_194_ - GameEngine.rowStep,
				      i_201_ + 40, 20);
	}
	SpriteSheet.drawFrame(graphics, i_193_ - GameEngine.colStep,
			      i_194_ - GameEngine.rowStep, 3, 20);
	if ((i_195_ = board[i - 1][i_192_ + 1]) == -3) {
	    int i_202_ = board[i][i_192_ + 1];
	    int i_203_ = (i_202_ & 0x7) << 1;
	    if ((i_202_ & 0x20) != 0)
		GameEngine.flagSprite.draw
		    (graphics, i_193_ - GameEngine.colStep,
		     i_194_ + GameEngine.rowStep);
	    else if ((i_202_ & 0xf8) == 0)
		SpriteSheet.drawFrame(graphics,
				      i_193_ - GameEngine.colStep,
				      i_194_ + GameEngine.rowStep,
				      i_203_ + 40, 20);
	}
	SpriteSheet.drawFrame(graphics, i_193_ - GameEngine.colStep,
			      i_194_ + GameEngine.rowStep, 3, 20);
	if ((i_195_ = board[i + 1][i_192_ - 1]) == -3) {
	    int i_204_ = board[i + 2][i_192_ - 1];
	    int i_205_ = (i_204_ & 0x7) << 1;
	    if ((i_204_ & 0x20) != 0)
		GameEngine.flagSprite.draw
		    (graphics, i_193_ + GameEngine.colStep,
		     i_194_ - GameEngine.rowStep);
	    else if ((i_204_ & 0xf8) == 0)
		SpriteSheet.drawFrame(graphics,
				      i_193_ + GameEngine.colStep,
				      i_194_ - GameEngine.rowStep,
				      i_205_ + 40, 20);
	}
	SpriteSheet.drawFrame(graphics, i_193_ + GameEngine.colStep,
			      i_194_ - GameEngine.rowStep, 3, 20);
	if ((i_195_ = board[i + 1][i_192_ + 1]) == -3) {
	    int i_206_ = board[i + 2][i_192_ + 1];
	    int i_207_ = (i_206_ & 0x7) << 1;
	    if ((i_206_ & 0x20) != 0)
		GameEngine.flagSprite.draw
		    (graphics, i_193_ + GameEngine.colStep,
		     i_194_ + GameEngine.rowStep);
	    else if ((i_206_ & 0xf8) == 0)
		SpriteSheet.drawFrame(graphics,
				      i_193_ + GameEngine.colStep,
				      i_194_ + GameEngine.rowStep,
				      i_207_ + 40, 20);
	}
	SpriteSheet.drawFrame(graphics, i_193_ + GameEngine.colStep,
			      i_194_ + GameEngine.rowStep, 3, 20);
	// While holding, the arrow frame of the latest rotation shows for one frame; faceDirection is
	// reset right after, so later frames show the neutral frame 36.
	if (holding) {
	    if (Main.fastRender)
		Sprite.drawFrame(graphics, i_193_, i_194_, 36, 0);
	    else if (GameEngine.faceDirection > 0) {
		for (int i_208_ = 0; i_208_ <= 3; i_208_++)
		    Sprite.drawPart(graphics, i_193_, i_194_, 37,
					 0, i_208_);
	    } else if (GameEngine.faceDirection < 0) {
		for (int i_209_ = 0; i_209_ <= 3; i_209_++)
		    Sprite.drawPart(graphics, i_193_, i_194_, 38,
					 0, i_209_);
	    } else if (GameEngine.faceDirection == 0)
		Sprite.drawFrame(graphics, i_193_, i_194_, 36, 0);
	    GameEngine.faceDirection = 0;
	}
    }

    /**
     * Paints the loading and briefing screen: a progress bar, the game type's title, the mode
     * hint, the stage number, the objective text and, for most HUD modes, one icon per colour in
     * play. needsRedraw is set again at the end so the screen repaints every tick for the blinking
     * prompt.
     */
    private static boolean drawBriefing(Graphics graphics) {
	int i = GameDisplay.screenWidth >> 1;
	GameMenu.drawBackground(graphics);
	int i_210_ = TextRenderer.getWidth(TextRenderer.getString("PAK"), 8);
	int i_211_;
	// Bar width is 87% of the menu's icon-to-title span but at least the prompt's width: a span of
	// 120 gives 104.
	if ((i_211_ = ((GameMenu.iconX - GameMenu.titleX) * 87) / 100)
	    < i_210_)
	    i_211_ = i_210_;
	int i_212_ = (GameDisplay.screenWidth - i_211_) >> 1;
	// Filled width follows loadProgress: width 104 at 40% fills 41 pixels.
	int i_213_ = (i_211_ * GameEngine.loadProgress) / 100;
	int i_214_ = ((SpriteSheet.frameHeight(40)
		       + SpriteSheet.frameWidth(40))
		      >> 1);
	// Vertical offset that centres a gem icon within a text row, two pixels lower on screens 132
	// wide or narrower.
	int i_215_ = (GameMenu.itemHeight - i_214_) >> 1;
	if (GameDisplay.screenWidth <= 132)
	    i_215_ += 2;
	int i_216_ = TextRenderer.getHeight(8) + 4;
	int i_217_ = GameMenu.footerY - i_216_ - 2;
	graphics.setColor(3430478);
	graphics.fillRect(i_212_, i_217_, i_213_, i_216_);
	graphics.setColor(1129820);
	graphics.drawRect(i_212_ - 1, i_217_ - 1, i_211_ + 2, i_216_ + 2);
	graphics.setColor(1009259);
	graphics.drawRect(i_212_, i_217_, i_211_, i_216_);
	String string;
	int i_218_ = 8;
	// Phase 1 shows the load percentage; phase 2 shows the prompt in font 4 during the negative
	// half of blinkPhase and font 8 otherwise.
	if (GameEngine.gamePhase == 1) {
	    string = Integer.toString(GameEngine.loadProgress) + "%";
	} else {
	    string = TextRenderer.getString("PAK");
	    if (GameEngine.blinkPhase < 0)
		i_218_ = 4;
	}
	TextRenderer.drawString(graphics, string, i, i_217_ + (i_216_ >> 1),
			      3, i_218_);
	int i_219_ = GameMenu.statusRowBase + GameMenu.itemGap;
	int i_220_ = 8;
	string
	    = TextRenderer.stringById(GameMenu.menuLayouts[1][GameScreen
							      .gameType]);
	int i_221_ = string.length();
	// The title is drawn letter by letter with one extra pixel between letters, so centring
	// subtracts the text width plus length - 1.
	int i_222_ = ((GameDisplay.screenWidth
		       - (TextRenderer.getWidth(string, i_220_) + i_221_
			  - 1))
		      >> 1);
	for (int i_223_ = 0; i_223_ < i_221_; i_223_++) {
	    TextRenderer.drawString(graphics,
				  string.substring(i_223_, i_223_ + 1),
				  i_222_, i_219_, 20, i_220_);
	    i_222_ += (1 + TextRenderer.getWidth((string.substring
						     (i_223_, i_223_ + 1)),
						    i_220_));
	}
	if (GameScreen.gameType == 2)
	    string = TextRenderer.getString("OPT2");
	else
	    string = TextRenderer.getString("OPT1");
	if (GameMenu.optionRows == 1) {
	    i_219_ += GameMenu.itemHeight;
	    TextRenderer.drawString(graphics, string, i, i_219_, 17, 8);
	} else {
	    GameMenu.messages.removeAllElements();
	    TextRenderer.wrapText(GameMenu.messages, string, 8, 0);
	    Enumeration enumeration = GameMenu.messages.elements();
	    while (enumeration.hasMoreElements()) {
		String string_224_;
		if ((string_224_ = (String) enumeration.nextElement()) != null) {
		    i_219_ += GameMenu.itemHeight;
		    TextRenderer.drawString(graphics, string_224_, i,
					  i_219_, 17, 8);
		}
	    }
	}
	i_219_ += GameMenu.itemHeight + GameMenu.itemGap;
	if (GameScreen.gameType != 3) {
	    string = (TextRenderer.stringById(33) + " "
		      + GameScreen.currentStage[GameScreen.gameType]);
	    TextRenderer.drawString(graphics, string, i, i_219_, 17, 8);
	    i_219_ += GameMenu.itemHeight;
	}
	tempLines.removeAllElements();
	// Modes 2 and 6 have plain text; mode 2 fills the first %nn% with turnsLeft.
	if (GameEngine.hudMode == 2 || GameEngine.hudMode == 6) {
	    if (GameEngine.hudMode == 2) {
		string = TextRenderer.getString("TASK8");
		int i_226_;
		if ((i_226_ = string.indexOf("%nn%")) != -1)
		    string = (string.substring(0, i_226_)
			      + GameEngine.turnsLeft
			      + (string.substring
				 (i_226_ + "%nn%".length())));
	    } else
		string = TextRenderer.getString("TASK9");
	    TextRenderer.wrapText(tempLines, string, 4, 0);
	    drawLines(graphics, tempLines, 8, i_219_,
		      GameMenu.itemHeight);
	} else {
	    int i_227_;
	    switch (GameEngine.hudMode) {
	    case 5: {
		string = TextRenderer.getString("TASK1");
		TextRenderer.wrapText(tempLines, string, 4, 0);
		drawLines(graphics, tempLines, 8, i_219_,
			  GameMenu.itemHeight);
		break;
	    }
	    case 8: {
		string = TextRenderer.getString("TASK2");
		int i_228_;
		if ((i_228_ = string.indexOf("%nn%")) != -1)
		    string = (string.substring(0, i_228_)
			      + GameEngine.targetScore
			      + (string.substring
				 (i_228_ + "%nn%".length())));
		// The score has already filled the first %nn% before TASK7 is appended, so the seconds
		// fill the next one.
		string += " " + TextRenderer.getString("TASK7");
		int i_229_;
		if ((i_229_ = string.indexOf("%nn%")) != -1)
		    string = (string.substring(0, i_229_)
			      + GameEngine.limitSeconds
			      + (string.substring
				 (i_229_ + "%nn%".length())));
		TextRenderer.wrapText(tempLines, string, 4, 0);
		drawLines(graphics, tempLines, 8, i_219_,
			  GameMenu.itemHeight);
		break;
	    }
	    case 9: {
		string = TextRenderer.getString("TASK2");
		int i_230_;
		if ((i_230_ = string.indexOf("%nn%")) != -1)
		    string = (string.substring(0, i_230_)
			      + GameEngine.targetScore
			      + (string.substring
				 (i_230_ + "%nn%".length())));
		TextRenderer.wrapText(tempLines, string, 4, 0);
		drawLines(graphics, tempLines, 8, i_219_,
			  GameMenu.itemHeight);
		break;
	    }
	    case 10: {
		string = TextRenderer.getString("TASK6");
		int i_231_;
		if ((i_231_ = string.indexOf("%nn%")) != -1)
		    string = (string.substring(0, i_231_)
			      + GameEngine.limitSeconds
			      + (string.substring
				 (i_231_ + "%nn%".length())));
		TextRenderer.wrapText(tempLines, string, 4, 0);
		drawLines(graphics, tempLines, 8, i_219_,
			  GameMenu.itemHeight);
		break;
	    }
	    case 3: {
		string = TextRenderer.getString("TASK3");
		TextRenderer.wrapText(tempLines, string, 4, 0);
		if ((i_227_ = tempLines.size()) > 0) {
		    int i_232_ = i_219_;
		    Enumeration enumeration = tempLines.elements();
		    while (enumeration.hasMoreElements()) {
			String string_233_;
			if ((string_233_
			     = (String) enumeration.nextElement()) != null) {
			    int i_234_;
			    // A %bb% marker is replaced by the target colour's gem icon: the line is centred
			    // on its width with the marker's text width swapped for the icon width, then drawn
			    // as text, icon, text.
			    if ((i_234_ = string_233_.indexOf("%bb%"))
				!= -1) {
				int i_235_
				    = (TextRenderer.getWidth(string_233_, 8)
				       - TextRenderer.getWidth("%bb%", 8)
				       + SpriteSheet.frameWidth(40));
				String string_236_
				    = string_233_.substring(0, i_234_);
				int i_237_ = (GameDisplay.screenWidth
					      - i_235_) >> 1;
				TextRenderer.drawString(graphics, string_236_,
						      i_237_, i_232_, 20,
						      8);
				i_237_
				    += (TextRenderer.getWidth(string_236_,
								 8));
				SpriteSheet.drawFrame
				    (graphics, i_237_, i_232_ + i_215_,
				     (40 + ((GameEngine.targetColor - 1)
					    << 1)),
				     20);
				String string_238_
				    = (string_233_.substring
				       (i_234_ + "%bb%".length()));
				if (string_238_.length() > 0)
				    TextRenderer.drawString
					(graphics, string_238_,
					 (i_237_
					  + (SpriteSheet.frameWidth(40))),
					 i_232_, 20, 8);
			    } else
				TextRenderer.drawString
				    (graphics, string_233_,
				     GameDisplay.screenWidth >> 1, i_232_, 17,
				     8);
			    i_232_ += GameMenu.itemHeight;
			}
		    }
		}
		break;
	    }
	    case 7: {
		string = TextRenderer.getString("TASK4");
		int i_239_;
		if ((i_239_ = string.indexOf("%nn%")) != -1)
		    string = (string.substring(0, i_239_)
			      + GameEngine.taskTargets[0][1]
			      + (string.substring
				 (i_239_ + "%nn%".length())));
		TextRenderer.wrapText(tempLines, string, 4, 0);
		if ((i_227_ = tempLines.size()) > 0) {
		    int i_240_ = i_219_;
		    Enumeration enumeration = tempLines.elements();
		    while (enumeration.hasMoreElements()) {
			String string_241_;
			if ((string_241_
			     = (String) enumeration.nextElement()) != null) {
			    int i_242_;
			    if ((i_242_ = string_241_.indexOf("%bb%"))
				!= -1) {
				int i_243_
				    = (TextRenderer.getWidth(string_241_, 8)
				       - TextRenderer.getWidth("%bb%", 8)
				       + SpriteSheet.frameWidth(40));
				String string_244_
				    = string_241_.substring(0, i_242_);
				int i_245_ = (GameDisplay.screenWidth
					      - i_243_) >> 1;
				TextRenderer.drawString(graphics, string_244_,
						      i_245_, i_240_, 20,
						      8);
				i_245_
				    += (TextRenderer.getWidth(string_244_,
								 8));
				SpriteSheet.drawFrame
				    (graphics, i_245_, i_240_ + i_215_,
				     (40 + ((GameEngine.taskTargets[0][0] - 1)
					    << 1)),
				     20);
				String string_246_
				    = (string_241_.substring
				       (i_242_ + "%bb%".length()));
				if (string_246_.length() > 0)
				    TextRenderer.drawString
					(graphics, string_246_,
					 (i_245_
					  + (SpriteSheet.frameWidth(40))),
					 i_240_, 20, 8);
			    } else
				TextRenderer.drawString
				    (graphics, string_241_,
				     GameDisplay.screenWidth >> 1, i_240_, 17,
				     8);
			    i_240_ += GameMenu.itemHeight;
			}
		    }
		}
		break;
	    }
	    case 4: {
		string = TextRenderer.getString("TASK5");
		int i_247_;
		if ((i_247_ = string.indexOf("%nn1%")) != -1)
		    string = (string.substring(0, i_247_)
			      + GameEngine.taskTargets[0][1]
			      + (string.substring
				 (i_247_ + "%nn1%".length())));
		int i_248_;
		if ((i_248_ = string.indexOf("%nn2%")) != -1)
		    string = (string.substring(0, i_248_)
			      + GameEngine.taskTargets[1][1]
			      + (string.substring
				 (i_248_ + "%nn2%".length())));
		TextRenderer.wrapText(tempLines, string, 4, 0);
		if ((i_227_ = tempLines.size()) > 0) {
		    int i_249_ = i_219_;
		    Enumeration enumeration = tempLines.elements();
		    while (enumeration.hasMoreElements()) {
			String string_250_;
			if ((string_250_
			     = (String) enumeration.nextElement()) != null) {
			    int i_251_ = string_250_.indexOf("%bb1%");
			    int i_252_ = string_250_.indexOf("%bb2%");
			    // Exactly one marker: the %bb2% case switches to the second task's colour and
			    // marker length.
			    if ((i_251_ != -1 && i_252_ == -1)
				|| (i_251_ == -1 && i_252_ != -1)) {
				String string_253_ = "%bb1%";
				int i_254_ = GameEngine.taskTargets[0][0];
				if (i_252_ != -1) {
				    i_251_ = i_252_;
				    string_253_ = "%bb2%";
				    i_254_ = GameEngine.taskTargets[1][0];
				}
				int i_255_
				    = (TextRenderer.getWidth(string_250_,
								8)
				       - (TextRenderer.getWidth(string_253_,
								   8))
				       + SpriteSheet.frameWidth(40));
				String string_256_
				    = string_250_.substring(0, i_251_);
				int i_257_ = (GameDisplay.screenWidth
					      - i_255_) >> 1;
				TextRenderer.drawString(graphics, string_256_,
						      i_257_, i_249_, 20,
						      8);
				i_257_
				    += (TextRenderer.getWidth(string_256_,
								 8));
				SpriteSheet.drawFrame
				    (graphics, i_257_, i_249_ + i_215_,
				     (40 + ((i_254_ - 1) << 1)), 20);
				String string_258_
				    = (string_250_.substring
				       (i_251_ + string_253_.length()));
				if (string_258_.length() > 0)
				    TextRenderer.drawString
					(graphics, string_258_,
					 (i_257_
					  + (SpriteSheet.frameWidth(40))),
					 i_249_, 20, 8);
			    } else if (i_251_ != -1 && i_252_ != -1) {
				// Both markers on one line: whichever comes first gets its task's colour, and the
				// text between and after is placed past each icon.
				int i_259_
				    = (TextRenderer.getWidth(string_250_, 8)
				       - (TextRenderer.getWidth("%bb1%", 8))
				       - (TextRenderer.getWidth("%bb2%", 8))
				       + (SpriteSheet.frameWidth(40) << 1));
				String string_260_
				    = (string_250_.substring
				       (0, ((i_251_ < i_252_) ? i_251_
					    : i_252_)));
				int i_261_ = (GameDisplay.screenWidth
					      - i_259_) >> 1;
				TextRenderer.drawString(graphics, string_260_,
						      i_261_, i_249_, 20,
						      8);
				i_261_
				    += (TextRenderer.getWidth(string_260_,
								 8));
				SpriteSheet.drawFrame
				    (graphics, i_261_, i_249_ + i_215_,
				     (40
				      + ((GameEngine.taskTargets
					  [(i_251_ < i_252_) ? 0 : 1][0]
					  - 1)
					 << 1)),
				     20);
				String string_270_
				    = (string_250_.substring
				       (((i_251_ < i_252_) ? i_251_ : i_252_)
					+ ((i_251_ < i_252_)
					   ? "%bb1%" : "%bb2%").length()));
				int i_271_ = string_270_.indexOf((i_251_ < i_252_
								  ? "%bb2%"
								  : "%bb1%"));
				i_261_ += SpriteSheet.frameWidth(40);
				String string_272_
				    = string_270_.substring(0, i_271_);
				TextRenderer.drawString(graphics, string_272_,
						      i_261_, i_249_, 20,
						      8);
				i_261_
				    += (TextRenderer.getWidth(string_272_,
								 8));
				SpriteSheet.drawFrame
				    (graphics, i_261_, i_249_ + i_215_,
				     (40
				      + ((GameEngine.taskTargets
					  [(i_251_ < i_252_) ? 1 : 0][0]
					  - 1)
					 << 1)),
				     20);
				String string_273_
				    = (string_270_.substring
				       (i_271_
					+ ((i_251_ < i_252_)
					   ? "%bb2%" : "%bb1%").length()));
				if (string_273_.length() > 0)
				    TextRenderer.drawString
					(graphics, string_273_,
					 (i_261_
					  + (SpriteSheet.frameWidth(40))),
					 i_249_, 20, 8);
			    } else
				TextRenderer.drawString
				    (graphics, string_250_,
				     GameDisplay.screenWidth >> 1, i_249_, 17,
				     8);
			    i_249_ += GameMenu.itemHeight;
			}
		    }
		}
		break;
	    }
	    }
	    // One icon per colour, centred with 4-pixel gaps one and a half icon heights above the
	    // bar: 5 icons of 16 pixels span 96, so on a 176-pixel screen the row starts at x 40.
	    i_210_ = colorCount;
	    int i_262_ = i_217_ - i_214_ - (i_214_ >> 1);
	    int i_263_ = ((GameDisplay.screenWidth - i_214_ * i_210_
			   - 4 * (i_210_ - 1))
			  >> 1);
	    for (int i_264_ = 0; i_264_ < i_210_; i_264_++) {
		SpriteSheet.drawFrame(graphics, i_263_, i_262_,
				      40 + (i_264_ << 1), 20);
		i_263_ += i_214_ + 4;
	    }
	}
	GameEngine.needsRedraw = true;
	return true;
    }

    /**
     * Draws each non-null line centred at the screen's middle, moving down by i_266_ after each.
     */
    private static void drawLines
	(Graphics graphics, Vector vector, int i, int i_265_, int i_266_) {
	int i_267_;
	if ((i_267_ = vector.size()) > 0) {
	    Enumeration enumeration = vector.elements();
	    while (enumeration.hasMoreElements()) {
		String string;
		if ((string = (String) enumeration.nextElement()) != null) {
		    TextRenderer.drawString(graphics, string,
					  GameDisplay.screenWidth >> 1, i_265_,
					  17, 8);
		    i_265_ += i_266_;
		}
	    }
	}
    }

    /**
     * Prerenders everything static into boardImage, which must already exist: background colour,
     * level picture, HUD frame, optional limit line, slot backgrounds, fixed tiles, borders,
     * optional stage label and HUD icons. It also sets boardOriginX and boardOriginY, centring the
     * board and ending it right above the HUD, and the HUD text anchors render uses.
     */
    protected static void buildBoard() {
	// Frame 34 is tiled along the top border and frame 10 down both sides; their sizes drive the
	// loops below.
	int i = SpriteSheet.frameHeight(34);
	int i_268_ = SpriteSheet.frameWidth(34);
	int i_269_ = SpriteSheet.frameWidth(10);
	int i_270_ = SpriteSheet.frameHeight(10);
	int i_271_ = board.length * colStep;
	int i_272_ = board[0].length * rowStep;
	int i_273_ = screenWidth >> 1;
	Graphics graphics;
	(graphics = boardImage.getGraphics()).setColor(1977394);
	graphics.setClip(0, 0, screenWidth, screenHeight);
	graphics.fillRect(0, 0, screenWidth, screenHeight);
	int i_274_;
	// Type 3 picks a random unlocked picture; the other types tie the picture to the stage group,
	// matching the unlock rules in updateGroups.
	if (GameScreen.gameType == 3) {
	    if (GameScreen.unlockedPictures <= 1)
		i_274_ = 1;
	    else
		i_274_ = GameScreen.randomRange(1, GameScreen.unlockedPictures);
	} else if (GameScreen.gameType == 0) {
	    if (GameScreen.currentStage[GameScreen.gameType] < 17)
		i_274_ = ((GameScreen.currentStage[GameScreen.gameType]
			   - 1)
			  / 4) + 1;
	    else
		i_274_ = ((GameScreen.currentStage[GameScreen.gameType]
			   - 17)
			  / 3) + 5;
	} else
	    i_274_ = ((GameScreen.currentStage[GameScreen.gameType] - 1)
		      / 5) + 1;
	// The picture is reloaded only when the gallery is on and the index changed; the old reference
	// is dropped before Main.settle and the load.
	if (GameScreen.galleryEnabled
	    && levelImageIndex != i_274_) {
	    levelImage = null;
	    Main.settle();
	    levelImage = TextRenderer.backImage(i_274_);
	    levelImageIndex = i_274_;
	}
	int i_275_ = i_273_ - (i_271_ >> 1);
	// The board ends right above the HUD: a 208-pixel screen, 32-pixel HUD and 5 lines of 24
	// pixels put its top at y 56.
	int i_276_ = screenHeight - hudBottomOffset - i_272_;
	if (levelImage != null)
	    graphics.drawImage(levelImage, i_273_,
			       i_276_ - i, 17);
	hudSprite
	    .draw(graphics, hudLeftX,
		  screenHeight - hudBottomOffset);
	if (pendingShift > 0) {
	    if (!Main.trialMode) {
		// The line sits at line length - pendingShift - 1. If any actor's bottom (pixelY plus
		// frame 36's height) reaches it, the line is dropped by setting pendingShift to 0, which
		// also turns off isStuck.
		int i_277_ = (i_276_
			      + ((board[0].length - pendingShift - 1)
				 * rowStep));
		boolean bool = true;
		for (int i_278_ = 0; i_278_ < actorCount; i_278_++) {
		    if (i_277_
			<= (i_276_ + actors[i_278_].pixelY
			    + SpriteSheet.frameHeight(36))) {
			bool = false;
			break;
		    }
		}
		if (bool) {
		    int i_279_ = SpriteSheet.frameWidth(99);
		    for (int i_280_ = i_275_;
			 i_280_ < screenWidth - i_275_ - i_279_;
			 i_280_ += i_279_)
			SpriteSheet.drawFrame(graphics, i_280_, i_277_, 99,
					      6);
		} else
		    pendingShift = 0;
	    } else {
		int i_281_ = (i_276_
			      + ((board[0].length - pendingShift - 1)
				 * rowStep));
		boolean bool = true;
		// move the line up until no actor overlaps it
		while (bool) {
		    i_281_ = (i_276_
			      + ((board[0].length - pendingShift - 1)
				 * rowStep));
		    boolean noOverlap = true;
		    for (int i_282_ = 0; i_282_ < actorCount; i_282_++) {
			if ((i_281_
			     < (i_276_ + actors[i_282_].pixelY
				+ SpriteSheet.frameHeight(36)))) {
			    // Each decrement of pendingShift puts the line one rowStep further down the board,
			    // and the check repeats until no actor's bottom is below it.
			    pendingShift--;
			    noOverlap = false;
			    break;
			}
		    }
		    if (noOverlap)
			bool = false;
		}
		int i_283_ = SpriteSheet.frameWidth(99);
		for (int i_284_ = i_275_;
		     i_284_ < screenWidth - i_275_ - i_283_;
		     i_284_ += i_283_)
		    SpriteSheet.drawFrame(graphics, i_284_, i_281_, 99,
					  6);
	    }
	}
	boardOriginX = i_275_;
	boardOriginY = i_276_;
	int i_285_ = i_275_;
	int i_286_ = i_276_;
	// Slot backgrounds go on even half-cells only, since a gem spans two; lines above boardTopRow
	// get none.
	for (int i_287_ = 0; i_287_ < board.length; i_287_++) {
	    for (int i_288_ = 0; i_288_ < board[0].length; i_288_++) {
		if (i_288_ >= boardTopRow && (i_287_ & 0x1) == 0)
		    SpriteSheet.drawFrame(graphics, i_285_, i_286_, 39, 20);
		i_286_ += rowStep;
	    }
	    i_286_ = i_276_;
	    i_285_ += colStep;
	}
	i_285_ = i_275_;
	i_286_ = i_276_;
	for (int i_289_ = 0; i_289_ < board.length; i_289_++) {
	    for (int i_290_ = 0; i_290_ < board[0].length; i_290_++) {
		int i_291_;
		// Values of 0 or more are tile frame numbers taken straight from the level file.
		if ((i_291_ = board[i_289_][i_290_]) >= 0)
		    SpriteSheet.drawFrame(graphics, i_285_, i_286_,
					  i_291_, 20);
		i_286_ += rowStep;
	    }
	    i_286_ = i_276_;
	    i_285_ += colStep;
	}
	if (i_268_ != 0) {
	    // Top border tiles: (board width + both side borders) / tile width, rounded down; with
	    // skipFrame one more tile is drawn, clipped to that width, so the remainder is covered.
	    // 176 pixels over 24-pixel tiles gives 7 tiles plus the clipped one.
	    int i_292_ = (i_271_ + i_269_ + i_269_) / i_268_;
	    if (Main.skipFrame) {
		graphics
		    .setClip(i_275_ - i_269_, 0,
			     i_271_ + i_269_ + i_269_, screenHeight);
		i_292_++;
	    }
	    i_285_ = i_275_ - i_269_;
	    i_286_ = i_276_ - i;
	    for (int i_293_ = 0; i_293_ < i_292_; i_293_++) {
		SpriteSheet.drawFrame(graphics, i_285_, i_286_, 34, 20);
		i_285_ += i_268_;
	    }
	    if (Main.skipFrame)
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}
	if (i_270_ != 0) {
	    // Side tiles: board height / tile height rows on each side, rounded down.
	    int i_294_ = i_272_ / i_270_;
	    i_285_ = i_275_ - i_269_;
	    int i_295_ = i_275_ + i_271_;
	    i_286_ = i_276_;
	    for (int i_296_ = 0; i_296_ < i_294_; i_296_++) {
		SpriteSheet.drawFrame(graphics, i_285_, i_286_, 10, 20);
		SpriteSheet.drawFrame(graphics, i_295_, i_286_, 10, 20);
		i_286_ += i_270_;
	    }
	}
	// The stage label's middle tile count is the text width over the tile width, rounded up and at
	// least 1: 50 pixels over 16-pixel tiles gives 4.
	if (Main.useTimer && screenWidth > 132) {
	    String string
		= (TextRenderer.stringById(33) + " "
		   + GameScreen.currentStage[GameScreen.gameType]);
	    int i_297_ = TextRenderer.getWidth(string, 4);
	    int i_298_ = SpriteSheet.frameWidth(136);
	    int i_299_;
	    if (i_297_ < i_298_)
		i_299_ = 1;
	    else
		i_299_ = i_297_ / i_298_;
	    if (i_299_ * i_298_ < i_297_)
		i_299_++;
	    i_285_ = i_273_ - ((i_299_ * i_298_) >> 1);
	    i_286_ = (screenHeight - hudBottomOffset
		      - SpriteSheet.frameHeight(136) + 2);
	    SpriteSheet.drawFrame(graphics, i_285_, i_286_, 135, 24);
	    for (int i_300_ = 0; i_300_ < i_299_; i_300_++) {
		SpriteSheet.drawFrame(graphics, i_285_, i_286_, 136, 20);
		i_285_ += i_298_;
	    }
	    SpriteSheet.drawFrame(graphics, i_285_, i_286_, 137, 20);
	    if (TextRenderer.scoreOffset > 0)
		i_286_--;
	    else if (Main.skipFrame)
		i_286_ -= 2;
	    TextRenderer.drawString(graphics, string, i_273_, i_286_, 17,
				  8);
	}
	// Per hudMode, objective icons are drawn at hudSprite's anchor points and text anchors are
	// stored for render; an icon frame is 41 + (colour - 1) * 2 for a 1-based colour.
	switch (hudMode) {
	case 3:
	    SpriteSheet.drawFrame
		(graphics,
		 hudSprite.getAnchorX(1) + hudLeftX,
		 (screenHeight - hudBottomOffset
		  + hudSprite.getAnchorY(1)),
		 40 + ((targetColor - 1) << 1) + 1, 20);
	    break;
	case 7:
	    SpriteSheet.drawFrame
		(graphics,
		 hudSprite.getAnchorX(1) + hudLeftX,
		 (screenHeight - hudBottomOffset
		  + hudSprite.getAnchorY(1)),
		 40 + ((taskTargets[0][0] - 1) << 1) + 1, 20);
	    hudTextX1 = hudSprite.getAnchorX(2) + hudLeftX;
	    hudTextY1 = (screenHeight - hudBottomOffset
			 + hudSprite.getAnchorY(2));
	    break;
	case 2: {
	    hudTextX1 = hudSprite.getAnchorX(1) + hudLeftX;
	    hudTextY1 = (screenHeight - hudBottomOffset
			 + hudSprite.getAnchorY(1));
	    break;
	}
	case 6:
	    break;
	case 5:
	    hudTextX1 = hudSprite.getAnchorX(1) + hudLeftX;
	    hudTextY1 = (screenHeight - hudBottomOffset
			 + hudSprite.getAnchorY(1));
	    break;
	case 10:
	    i_285_ = hudSprite.getAnchorX(3) + hudLeftX;
	    i_286_ = (screenHeight - hudBottomOffset
		      + hudSprite.getAnchorY(3));
	    hudIconA.draw(graphics, i_285_, i_286_);
	    hudTextX1 = i_285_ + hudIconA.getAnchorX(1);
	    hudTextY1 = i_286_ + hudIconA.getAnchorY(1);
	    break;
	case 9:
	    i_285_ = hudSprite.getAnchorX(4) + hudLeftX;
	    i_286_ = (screenHeight - hudBottomOffset
		      + hudSprite.getAnchorY(4));
	    hudIconB.draw(graphics, i_285_, i_286_);
	    hudTextX1 = i_285_ + hudIconB.getAnchorX(1);
	    hudTextY1 = i_286_ + hudIconB.getAnchorY(1);
	    break;
	case 8: {
	    i_285_ = hudSprite.getAnchorX(1) + hudLeftX;
	    i_286_ = (screenHeight - hudBottomOffset
		      + hudSprite.getAnchorY(1));
	    hudIconA.draw(graphics, i_285_, i_286_);
	    hudTextX1 = i_285_ + hudIconA.getAnchorX(1);
	    hudTextY1 = i_286_ + hudIconA.getAnchorY(1);
	    int i_301_ = hudSprite.getAnchorX(2) + hudLeftX;
	    i_286_ = (screenHeight - hudBottomOffset
		      + hudSprite.getAnchorY(2));
	    hudIconB.draw(graphics, i_301_, i_286_);
	    hudTextX2 = i_301_ + hudIconB.getAnchorX(1);
	    hudTextY2 = i_286_ + hudIconB.getAnchorY(1);
	    break;
	}
	case 4: {
	    SpriteSheet.drawFrame
		(graphics,
		 hudSprite.getAnchorX(1) + hudLeftX,
		 (screenHeight - hudBottomOffset
		  + hudSprite.getAnchorY(1)),
		 40 + ((taskTargets[0][0] - 1) << 1) + 1, 20);
	    SpriteSheet.drawFrame
		(graphics,
		 hudSprite.getAnchorX(2) + hudLeftX,
		 (screenHeight - hudBottomOffset
		  + hudSprite.getAnchorY(2)),
		 40 + ((taskTargets[1][0] - 1) << 1) + 1, 20);
	    hudTextX1 = hudSprite.getAnchorX(3) + hudLeftX;
	    hudTextY1 = (screenHeight - hudBottomOffset
			 + hudSprite.getAnchorY(3));
	    hudTextX2 = hudSprite.getAnchorX(4) + hudLeftX;
	    hudTextY2 = (screenHeight - hudBottomOffset
			 + hudSprite.getAnchorY(4));
	    break;
	}
	}
    }

    /**
     * 99 ends the round as a win; any other value becomes the current stage, lifts maxStageReached
     * to at least value - 1 and enters phase 12, where a key makes handleInput return -5.
     */
    public static void setProgress(int i) {
	if (i == 99)
	    endRound();
	else {
	    GameScreen.currentStage[GameScreen.gameType] = i;
	    if (GameScreen.maxStageReached[GameScreen.gameType] < i - 1)
		GameScreen.maxStageReached[GameScreen.gameType] = i - 1;
	    gamePhase = 12;
	}
    }

    /**
     * Loads level i for mode i_304_ (0 to 3) and builds all play state: HUD mode, board grid,
     * actors, starting gems, parity, cursor, board image and speed. It runs in phase 1, repainting
     * at each progress step; success enters phase 2 and returns true, and any exception returns
     * false.
     */
    public static boolean startLevel(int i, int i_304_) {
	gamePhase = 1;
	GameEngine.needsRedraw = true;
	// Type 1 picks its HUD by objective in priority order: score target, target colour, two tasks,
	// one task, otherwise the clear-the-board bar.
	switch (i_304_) {
	case 0: {
	    hudMode = 2;
	    hudSprite = new Sprite(23);
	    int stage = GameScreen.currentStage[GameScreen.gameType];
	    if (stage <= 4)
		infoPanel.loadTutorial(stage);
	    else if (stage == 15)
		infoPanel.loadTutorial(5);
	    break;
	}
	case 1:
	    if (targetScore > 0) {
		hudSprite = new Sprite(22);
		hudMode = 9;
		hudBarMax = Sprite.barMax(28, 0);
	    } else if (targetColor > 0) {
		hudSprite = new Sprite(24);
		hudMode = 3;
	    } else if (taskCount == 2) {
		hudSprite = new Sprite(25);
		hudMode = 4;
	    } else if (taskCount == 1) {
		hudSprite = new Sprite(32);
		hudMode = 7;
	    } else {
		hudSprite = new Sprite(26);
		hudMode = 5;
		hudBarMax = Sprite.barMax(29, 0);
	    }
	    break;
	case 2:
	    hudSprite = new Sprite(22);
	    if (limitSeconds > 0) {
		if (targetScore > 0) {
		    hudMode = 8;
		    hudBarMax = Sprite.barMax(28, 0);
		} else
		    hudMode = 10;
	    } else {
		hudMode = 9;
		hudBarMax = Sprite.barMax(28, 0);
	    }
	    break;
	case 3:
	    hudMode = 6;
	    hudSprite = new Sprite(27);
	    break;
	}
	// A gem is cellSize wide and one line high; colStep is half of it because board x counts
	// half-cells.
	rowStep = cellSize = SpriteSheet.frameWidth(7);
	colStep = cellSize >> 1;
	// readGrid fills this array, so it must exist before any grid is read.
	actors = new Actor[4];
	try {
	    int i_305_;
	    byte i_306_ = 0;
	    byte i_307_ = 0;
	    int[][] is = null;
	    if (i_304_ == 0) {
		DataInputStream datainputstream
		    = new DataInputStream(Main.mainClass
					      .getResourceAsStream
					      ("/res/p.rbl"));
		// Reads the 4-byte value at byte (i - 1) * 4 + 1, then skips so the next read is at byte
		// 115 plus that value; level 3 reads the value at byte 9.
		int i_308_ = (i - 1 << 2) + 1;
		datainputstream.skipBytes(i_308_);
		datainputstream.skipBytes(111 - i_308_ + datainputstream.readInt());
		// The record holds a layout number, the turn limit, a width and height, and a width ×
		// height overlay of raw bytes.
		i_305_ = datainputstream.readByte();
		GameEngine.turnLimit = GameEngine.turnsLeft
					    = datainputstream.readByte();
		i_306_ = datainputstream.readByte();
		i_307_ = datainputstream.readByte();
		is = new int[i_306_][i_307_];
		for (int i_309_ = 0; i_309_ < i_306_;
		     i_309_++) {
		    for (int i_310_ = 0; i_310_ < i_307_;
			 i_310_++) {
			int i_311_ = datainputstream.readUnsignedByte();
			is[i_309_][i_310_] = i_311_;
		    }
		}
		datainputstream.close();
	    } else
		i_305_ = i - 1;
	    DataInputStream datainputstream
		= new DataInputStream(Main.mainClass
				      .getResourceAsStream
				      ("/res/l.rbl"));
	    // Same scheme in l.rbl: after reading the value, the next read is at byte 33 plus it.
	    int i_312_ = (i_305_ << 2) + 1;
	    datainputstream.skipBytes(i_312_);
	    datainputstream.skipBytes(29 - i_312_ + datainputstream.readInt());
	    // Board width in half-cells, then the number of playable lines counted from the bottom,
	    // used for boardTopRow.
	    byte i_313_ = datainputstream.readByte();
	    byte i_314_ = datainputstream.readByte();
	    datainputstream.skipBytes(1);
	    loadProgress = 10;
	    GameDisplay.repaintNow();
	    // Three grids follow: top, middle (repeated to fill the screen) and bottom.
	    int[][] is_315_ = readGrid(datainputstream);
	    loadProgress = 25;
	    GameDisplay.repaintNow();
	    int[][] is_316_ = readGrid(datainputstream);
	    loadProgress = 40;
	    GameDisplay.repaintNow();
	    int[][] is_317_ = readGrid(datainputstream);
	    if (i_304_ == 0) {
		for (int i_318_ = 0; i_318_ < i_306_;
		     i_318_++) {
		    for (int i_319_ = 0; i_319_ < i_307_;
			 i_319_++) {
			// Overlay bytes 254 and 255 keep the layout's value and any other value replaces it;
			// the overlay is read raw, without readGrid's mapping.
			if (is[i_318_][i_319_] < 254)
			    is_317_[i_318_][i_319_]
				= is[i_318_][i_319_];
		    }
		}
	    }
	    loadProgress = 70;
	    GameDisplay.repaintNow();
	    datainputstream.close();
	    System.gc();
	    if (is_315_ == null || is_316_ == null
		|| is_317_ == null)
		return false;
	    GameEngine.hudBottomOffset
		= SpriteSheet.frameHeight(152);
	    GameEngine.hudLeftX
		= ((GameDisplay.screenWidth
		    - SpriteSheet.frameWidth(152))
		   >> 1);
	    int i_320_ = SpriteSheet.frameHeight(34);
	    int i_321_ = is_315_[0].length * rowStep;
	    int i_322_ = is_316_[0].length * rowStep;
	    int i_323_ = is_317_[0].length * rowStep;
	    // Middle repeats fill the free height: 208 - 32 - 48 - 32 leaves 96 pixels, and 32-pixel
	    // middles give 3 repeats; a remainder of 0 is below half the top border's height, so 2 are
	    // used.
	    int i_324_ = ((GameDisplay.screenHeight
			   - hudBottomOffset - i_323_ - i_321_)
			  / i_322_);
	    if (((GameDisplay.screenHeight - hudBottomOffset
		  - i_323_ - i_321_ - i_324_ * i_322_)
		 < (i_320_ >> 1)))
		i_324_--;
	    if (i_324_ < 0)
		i_324_ = 0;
	    int i_352_ = (is_315_[0].length + is_317_[0].length
			  + i_324_ * is_316_[0].length);
	    // Rows above the last i_314_ lines are not playable; type 0 opens one more line and
	    // allocates the undo store.
	    boardTopRow = i_352_ - i_314_;
	    boardLeftColumn = is_315_[0].length;
	    board = new int[i_313_][i_352_];
	    if (GameScreen.gameType == 0) {
		boardTopRow--;
		StateBackup.allocate();
	    }
	    for (int i_325_ = 0; i_325_ < i_313_; i_325_++) {
		for (int i_326_ = 0; i_326_ < is_315_[0].length;
		     i_326_++)
		    board[i_325_][i_326_] = is_315_[i_325_][i_326_];
	    }
	    int i_327_ = is_315_[0].length;
	    for (int i_328_ = 0; i_328_ < i_324_; i_328_++) {
		for (int i_329_ = 0; i_329_ < i_313_; i_329_++) {
		    for (int i_330_ = 0; i_330_ < is_316_[0].length;
			 i_330_++) {
			board[i_329_][i_327_ + i_330_]
			    = is_316_[i_329_][i_330_];
		    }
		}
		i_327_ += is_316_[0].length;
	    }
	    loadProgress = 80;
	    GameDisplay.repaintNow();
	    boolean bool = true;
	    if (i_304_ == 0) {
		for (int i_331_ = 0; i_331_ < is_317_[0].length;
		     i_331_++) {
		    for (int i_332_ = 0; i_332_ < i_313_; i_332_++) {
			board[i_332_][i_327_ + i_331_]
			    = is_317_[i_332_][i_331_];
			// Bottom-grid values 41, 43, ..., 51 become gems of colour (v - 41) / 2, so 45 gives
			// colour 2, and x skips one extra half-cell since the gem takes two. bottomColumn ends
			// at the largest line holding a preset gem, because lines run top to bottom in the
			// outer loop.
			if (is_317_[i_332_][i_331_] == 41
			    || is_317_[i_332_][i_331_] == 43
			    || is_317_[i_332_][i_331_] == 45
			    || is_317_[i_332_][i_331_] == 47
			    || is_317_[i_332_][i_331_] == 49
			    || is_317_[i_332_][i_331_] == 51) {
			    int i_333_
				= (is_317_[i_332_][i_331_] - 41) >> 1;
			    int i_334_ = (Integer.MIN_VALUE
					  | 0x7 & i_333_);
			    // a gem occupies two cells: the -3 marker and its flag word
			    board[i_332_][i_327_ + i_331_] = -3;
			    board[i_332_ + 1][i_327_ + i_331_]
				= i_334_;
			    i_332_++;
			    gemCounts[i_333_]++;
			    bottomColumn = i_327_ + i_331_;
			}
		    }
		}
	    } else {
		for (int i_335_ = 0; i_335_ < i_313_; i_335_++) {
		    for (int i_336_ = 0; i_336_ < is_317_[0].length;
			 i_336_++)
			board[i_335_][i_327_ + i_336_]
			    = is_317_[i_335_][i_336_];
		}
		// Other modes start from the lowest line that has any slot.
		bottomColumn = board[0].length - 1;
		while (bool && bottomColumn >= 0) {
		    if (bool = !rowHasPlace(bottomColumn))
			bottomColumn--;
		}
	    }
	    parityFlag = true;
	    boolean bool_337_ = true;
	    for (int i_337_ = 0;
		 bool_337_ && i_337_ < board.length;
		 i_337_++) {
		int i_338_;
		if ((i_338_ = board[i_337_][bottomColumn]) < -1) {
		    bool_337_ = false;
		    parityFlag
			= (((i_337_ & 0x1) == 0
			    && (bottomColumn & 0x1) == 0)
			   || ((i_337_ & 0x1) != 0
			       && (bottomColumn & 0x1) != 0));
		}
	    }
	    bool = true;
	    // The cursor starts at the first valid centre, scanning lines from boardTopRow + 1
	    // downward and x from 0 across, with the snap offset applied.
	    for (GameEngine.cursorY = boardTopRow;
		 bool && GameEngine.cursorY < bottomColumn; ) {
		GameEngine.cursorY++;
		for (GameEngine.cursorX = -1;
		     bool && GameEngine.cursorX < board.length; ) {
		    int i_339_;
		    if ((i_339_ = encodeMove(++GameEngine.cursorX,
					     GameEngine.cursorY))
			>= 0) {
			GameEngine.cursorX += (byte) (i_339_ & 0x7fffffff);
			bool = false;
		    }
		}
	    }
	    if (i_304_ != 0) {
		// Slot half-cells from maxActorColumn to bottomColumn, halved to count gem slots.
		GameEngine.placeCount = 0;
		for (int i_337_ = GameEngine.maxActorColumn;
		     i_337_ <= GameEngine.bottomColumn; i_337_++) {
		    for (int i_340_ = 0; i_340_ < board.length;
			 i_340_++) {
			int i_341_;
			if ((i_341_ = board[i_340_][i_337_]) < -1)
			    GameEngine.placeCount++;
		    }
		}
		GameEngine.placeCount >>= 1;
		int i_342_;
		if (i_304_ == 3)
		    i_342_ = GameEngine.levelCodes[i - 1];
		else
		    i_342_ = GameEngine.statusRowBase;
		// Starting gems come from levelCodes for type 3 or statusRowBase otherwise, capped at 70%
		// of the slots, so 40 slots cap it at 28.
		if (i_342_ >= (GameEngine.placeCount * 70) / 100)
		    i_342_ = (GameEngine.placeCount * 70) / 100;
		// Fills slot after slot from the bottom line upward, stopping before line maxActorColumn;
		// pickColor(true) skips the colour restriction used during play.
		for (int i_343_ = GameEngine.bottomColumn;
		     (i_343_ > GameEngine.maxActorColumn
		      && i_342_ > 0); i_343_--) {
		    int i_344_;
		    if ((i_344_ = parityDirection(0, i_343_)) < 0)
			i_344_ += 2;
		    for (int i_345_ = i_344_;
			 i_345_ < board.length && i_342_ > 0;
			 i_345_ += 2) {
			if (isPlace(i_345_, i_343_)) {
			    int i_346_ = pickColor(true);
			    int i_347_ = (Integer.MIN_VALUE
					  | 0x7 & i_346_);
			    board[i_345_][i_343_] = -3;
			    board[i_345_ + 1][i_343_] = i_347_;
			    i_342_--;
			    GameEngine.gemCounts[i_346_]++;
			}
		    }
		}
	    }
	    GameEngine.loadProgress = 90;
	    GameDisplay.repaintNow();
	    buildBoard();
	    GameEngine.loadProgress = 100;
	    GameDisplay.repaintNow();
	    // Same delay formula as in tick, with the level's speedBase and boost.
	    GameEngine.overlayDelay = (1500 / ((GameEngine.speedBase
						* (100
						   + (GameEngine
						      .speedBoostPercent))
						/ 100)));
	    // Type 0 plays without actors, so any read from the grids are discarded.
	    if (GameScreen.gameType == 0) {
		GameEngine.actorCount = 0;
		GameEngine.actors = null;
	    }
	    gamePhase = 2;
	    blinkPhase = 20;
	    KeyHandler.clearKeys();
	    GameEngine.needsRedraw = true;
	    return true;
	} catch (Exception exception) {
	    return false;
	}
    }

    /**
     * Reads a width byte, a height byte and width × height unsigned bytes, first index outermost.
     * 255 becomes -1 and 254 becomes -2, an empty slot. Values 4 and 5 also create an Actor at
     * that cell, up to actors.length, and raise maxActorColumn, so actors must be allocated first.
     */
    private static int[][] readGrid(DataInputStream datainputstream)
	throws IOException {
	byte i = datainputstream.readByte();
	byte i_348_ = datainputstream.readByte();
	int[][] is = new int[i][i_348_];
	for (int i_349_ = 0; i_349_ < i; i_349_++) {
	    for (int i_350_ = 0; i_350_ < i_348_; i_350_++) {
		int i_351_ = datainputstream.readUnsignedByte();
		if (i_351_ == 255)
		    i_351_ = -1;
		else if (i_351_ == 254)
		    i_351_ = -2;
		is[i_349_][i_350_] = i_351_;
		if ((i_351_ == 4 || i_351_ == 5)
		    && actorCount < actors.length) {
		    Actor actor = new Actor(i_349_, i_350_, i_351_);
		    actors[actorCount++] = actor;
		    if (maxActorColumn < i_350_)
			maxActorColumn = i_350_;
		}
	    }
	}
	return is;
    }

    static byte[] manifestKey1;
    static byte[] manifestKey2;
    static byte[] manifestKey3;
    static byte[] manifestKey4;
    static byte[] manifestKey5;
    static byte[] manifestKey6;
    static byte[] manifestKey7;
    static byte[] manifestKey8;
    static byte[] manifestKey9;
    static byte[] manifestKey10;
    static byte[] manifestKey11;
    static byte[] manifestKey12;
    static byte[] manifestKey13;
    static long seedMask;
    /**
     * Built from four of the byte arrays with new String(byte[]), which uses the platform's
     * default charset.
     */
    public static final String[] manifestKeys;
    static int[] randomOffsets;
    public static String unusedText1;
    public static String unusedText2;
    public static String unusedText3;
    public static String unusedText4;
    public static boolean startupDone;

    static {
	// Created first in the static initializer; the instance is not kept in any field here.
	new StartupTask();
	byte[] heapSizeKey = {77, 73, 68, 108, 101, 116, 45, 72, 101, 97, 112, 45, 83, 105,
		    122, 101};
	manifestKey1 = new byte[] {77, 73, 68, 108, 101, 116, 45, 86, 101, 110,
				   100, 111, 114};
	manifestKey2 = new byte[] {77, 105, 99, 114, 111, 69, 100, 105, 116, 105,
				   111, 110, 46, 86, 101, 114, 115, 105, 111, 110};
	manifestKey3 = new byte[] {77, 105, 99, 114, 111, 69, 100, 105, 116, 105,
				   111, 110, 46, 83, 68, 75};
	manifestKey4 = new byte[] {109, 105, 99, 114, 111, 101, 100, 105, 116,
				   105, 111, 110, 46, 112, 108, 97, 116, 102, 111,
				   114, 109};
	manifestKey5 = new byte[] {77, 73, 68, 108, 101, 116, 45, 86, 101, 114,
				   115, 105, 111, 110};
	manifestKey6 = new byte[] {77, 73, 68, 108, 101, 116, 45, 67, 76, 68, 67};
	manifestKey7 = new byte[] {77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45,
				   83, 105, 122, 101};
	manifestKey8 = new byte[] {77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45,
				   85, 82, 76};
	manifestKey9 = new byte[] {77, 73, 68, 108, 101, 116, 45, 77, 73, 68, 80};
	manifestKey10 = new byte[] {47, 77, 69, 84, 65, 45, 73, 78, 70, 47, 77,
				    65, 78, 73, 70, 69, 83, 84, 46, 77, 70};
	manifestKey11 = new byte[] {102, 105, 108, 101, 58, 47, 47};
	manifestKey12 = new byte[] {104, 116, 116, 112, 58, 47, 47};
	manifestKey13 = new byte[] {104, 116, 116, 112, 115, 58, 47, 47};
	seedMask = -57685L;
	manifestKeys = (new String[]
			{new String(manifestKey1), new String(manifestKey4),
			 new String(manifestKey7), new String(manifestKey8)});
	// Each offset is nextRandomOffset() >> 1, so it lies between 1868 and 2340.
	randomOffsets = (new int[]
			 {nextRandomOffset() >> 1, nextRandomOffset() >> 1,
			  nextRandomOffset() >> 1, nextRandomOffset() >> 1});
	startupDone = false;
    }

    /**
     * new Random().nextInt() % 473 lies in -472 to 472, so adding 4209 gives 3737 to 4681, already
     * positive, and Math.abs leaves it unchanged.
     */
    static int nextRandomOffset() {
	return Math.abs(new Random().nextInt() % 473 + 4209);
    }
}
