/*
 * Plays a centred text banner. One of four strings, looked up by key, splits at the screen centre,
 * and its halves slide in from both edges with wide letter gaps. The gaps then close up, and the
 * text is wiped from the centre outward by an end sprite and a row of column sprites, while two
 * rows of bar tiles sweep across. initLayout() precomputes every per-phrase position, and
 * startPhrase() picks a phrase and enters phase 1. advance() moves the phase and bar state
 * machines on alternate calls, and paint() draws what the current phase and moveMode select; phase
 * 0 is idle.
 */
import javax.microedition.lcdui.Graphics;

final class PhraseBanner {
private static int baseY = 0;

/**
 * Stage of the text: 1 halves sliding in, 2 and 3 gaps closing, 4 a single setup step, 5 column
 * wipe, 0 idle.
 */
public static int phase = 0;

public static byte speed = 3;

private static String[] phrases;

private static int[] phraseLengths = { 0, 0, 0, 0 };

private static int[][] charWidths;

private static int[] maxCharWidth = { 0, 0, 0, 0 };

/**
 * X where each phrase splits: the left half ends here and the right half starts here.
 */
private static int[] startX = { 0, 0, 0, 0 };

/**
 * Index of the last character of each phrase's left half; the right half starts at the next index.
 */
private static int[] highlightIndex = { 0, 0, 0, 0 };

/**
 * Step budget for phase 1, and the start value of the phase 2 and phase 3 counters.
 */
private static int[] rowHeight = { 0, 0, 0, 0 };

/**
 * Start x of the split characters in phase 1, a whole number of steps away from their end
 * positions.
 */
private static int[] leftOffset = { 0, 0, 0, 0 };

private static int[] rightOffset = { 0, 0, 0, 0 };

private static int curX = 0;

private static int curEndX = 0;

private static int currentPhrase = 0;

private static int frameCounter = 0;

private static int endSpriteFrames = 0;

private static int endCountdown = 0;

private static int columnCount = 0;

private static int headSpriteFrames = 0;

/**
 * Per-column countdowns for sprite 21; a column is drawn while its value is at least 0.
 */
private static int[] headFrames;

private static int[] columnX;

private static int tailSpriteFrames = 0;

private static int[] tailFrames;

/**
 * X positions of the cells to the right of the centre sprite, mirroring columnX.
 */
private static int[] columnLowY;

private static int headSize = 0;

private static int tailSize = 0;

private static byte tickParity = 0;

/**
 * Bar state: 1 sliding in with shrinking steps, 2 sliding out with growing steps, 0 done.
 */
private static int moveMode = 0;

private static int charSpacing = 0;

private static int marginX = 0;

private static int[] rowSpan = { 0, 0, 0, 0 };

private static int[] stepUnit = { 0, 0, 0, 0 };

private static int[] baseOffset = { 0, 0, 0, 0 };

private static int moveOffset = 0;

private static int moveCounter = 0;

private static int visibleCount = 0;

public static void initLayout() {
    phrases = new String[4];
    phrases[0] = TextRenderer.getString("PHRASE1");
    phrases[1] = TextRenderer.getString("PHRASE2");
    phrases[2] = TextRenderer.getString("PHRASE3");
    phrases[3] = TextRenderer.getString("PHRASE4");
    phase = 0;
    speed = 3;
    baseY = GameDisplay.screenHeight / 2;
    endSpriteFrames = Sprite.frames[19].length;
    headSpriteFrames = Sprite.frames[21].length;
    tailSpriteFrames = Sprite.frames[20].length;
    // Evaluates as (height / 3) << 1, two thirds of the font height; the bar rows sit this far
    // above and below baseY.
    charSpacing = TextRenderer.phraseFont.getHeight2() / 3 << 1;
    int t = SpriteSheet.frameWidth(114);
    // Counts the bar tiles that fit with one tile of room on each side. With width 240 and tile
    // 16: (240 - 32) / 16 = 13 tiles, and marginX = (240 - 208) / 2 = 16 centres them.
    visibleCount = (GameDisplay.screenWidth - (t << 1)) / t;
    marginX = GameDisplay.screenWidth - visibleCount * t >> 1;
    headSize = Sprite.frameData[19][2];
    tailSize = Sprite.frameData[20][2];
    // Counts the tailSize-wide cells that fit between the left edge and the centre sprite, which
    // is headSize wide.
    columnCount = (GameDisplay.screenWidth - headSize >> 1) / tailSize;
    columnX = new int[columnCount];
    headFrames = new int[columnCount];
    // Columns start at the centre sprite's left edge and step left by tailSize.
    int x = GameDisplay.screenWidth - headSize >> 1;
    for (int k = 0; k < columnCount; ) {
        headFrames[k] = 0;
        x -= tailSize;
        columnX[k] = x;
        k++;
    }
    columnLowY = new int[columnCount];
    tailFrames = new int[columnCount];
    // The mirrored positions start at the centre sprite's right edge and step right.
    int y = (GameDisplay.screenWidth - headSize >> 1) + headSize;
    for (int m = 0; m < columnCount; ) {
        tailFrames[m] = 0;
        columnLowY[m] = y;
        y += tailSize;
        m++;
    }
    charWidths = new int[4][];
    int centerX = GameDisplay.screenWidth >> 1;
    for (int j = 0; j < 4; j++) {
        phraseLengths[j] = phrases[j].length();
        charWidths[j] = new int[phraseLengths[j]];
        // Left edge of the phrase when it is drawn centred.
        x = GameDisplay.screenWidth - TextRenderer.phraseFont.getStringWidth(phrases[j]) >> 1;
        boolean firstHalf = true;
        // find the character closest to the screen centre where the phrase splits
        for (int k = 0; k < phrases[j].length(); k++) {
            int w = TextRenderer.phraseFont.getCharWidth(phrases[j].charAt(k));
            if (firstHalf) {
                // The first character to cross the centre decides the split. If more of it lies
                // left of centre, it joins the left half and startX is its right edge; otherwise
                // the split falls before it. With centre 60, x 56 and width 8, 4 is not more than
                // 4, so highlightIndex is k - 1 and startX is 56.
                if (x + w > centerX) {
                    firstHalf = false;
                    if (centerX - x > x + w - centerX) {
                        highlightIndex[j] = k;
                        startX[j] = x + w;
                    } else {
                        highlightIndex[j] = k - 1;
                        startX[j] = x;
                    }
                } else {
                    x += w;
                }
            }
            // maxCharWidth serves as the letter gap in phases 1 and 2.
            if (w > maxCharWidth[j])
                maxCharWidth[j] = w;
            charWidths[j][k] = w;
        }
        // One phase-1 step is the split character's width plus the gap. lc counts whole steps, and
        // leftOffset is the remainder, so stepping stops with curX at startX minus that width.
        // With startX 56, gap 8 and width 8: lc = 64 / 16 = 4 and leftOffset = 0, and curX then
        // steps 16, 32, 48 and stops.
        int lc = (startX[j] + maxCharWidth[j]) / (charWidths[j][highlightIndex[j]] + maxCharWidth[j]);
        leftOffset[j] = startX[j] + maxCharWidth[j] - lc * (charWidths[j][highlightIndex[j]] + maxCharWidth[j]);
        // The right side works the same way: curEndX starts rc steps past startX and steps back
        // exactly onto it.
        int rc = (GameDisplay.screenWidth - startX[j]) / (charWidths[j][highlightIndex[j] + 1] + maxCharWidth[j]);
        rightOffset[j] = startX[j] + rc * (
                charWidths[j][highlightIndex[j] + 1] + maxCharWidth[j]);
        // Phase 1 gets one step more than the longer side needs.
        rowHeight[j] = ((lc > rc) ? lc : rc) + 1;
        // rowSpan adds the character count of the longer half to rowHeight; it is the number of
        // bar slide-in steps.
        rowSpan[j] = rowHeight[j] + ((highlightIndex[j] > phraseLengths[j] - highlightIndex[j] - 1) ? (highlightIndex[j] + 1) : (phraseLengths[j] - highlightIndex[j] - 1));
        // stepUnit and baseOffset make the shrinking steps land on target. moveOffset gains
        // stepUnit * rowSpan * (rowSpan - 1) / 2 and ends at screenWidth - marginX. With width
        // 240, marginX 20 and rowSpan 4: stepUnit = 400 / 5 / 4 = 20 and baseOffset = 240 - 120 -
        // 20 = 100, and then +60, +40 and +20 reach 220.
        stepUnit[j] = (GameDisplay.screenWidth - (marginX << 1) << 1) / (1 + rowSpan[j]) / rowSpan[j];
        baseOffset[j] = GameDisplay.screenWidth - (stepUnit[j] * rowSpan[j] * (rowSpan[j] - 1) >> 1) - marginX;
    }
}

/**
 * Same as resetCounters, and also recentres baseY.
 */
public static void resetAll() {
    phase = 0;
    speed = 3;
    baseY = GameDisplay.screenHeight / 2;
}

public static void resetCounters() {
    phase = 0;
    speed = 3;
}

/**
 * Needs initLayout() first, and idx must be 0 to 3. Arms both the text (phase 1) and the bars
 * (moveMode 1) from that phrase's precomputed values.
 */
public static void startPhrase(int idx) {
    tickParity = 0;
    currentPhrase = idx;
    frameCounter = rowHeight[currentPhrase];
    curX = leftOffset[currentPhrase];
    curEndX = rightOffset[currentPhrase];
    phase = 1;
    moveCounter = rowSpan[currentPhrase];
    moveMode = 1;
    moveOffset = baseOffset[currentPhrase];
    GameMenu.playFeedback(1, 1);
}

public static void advance() {
    // the animation only steps on every second tick
    if (++tickParity % 2 != 0)
        return;
    if (phase > 0 && moveMode > 0)
        if (moveMode == 1) {
            if (--moveCounter > 0) {
                moveOffset += moveCounter * stepUnit[currentPhrase];
            } else {
                moveMode = 2;
                moveOffset = GameDisplay.screenWidth - (marginX << 1);
                moveCounter = 2;
            }
        } else if (moveMode == 2) {
            // Mode 2 retreats with steps of 5, 8, 11 and so on, and stops as soon as the next step
            // would reach 0 or below.
            moveCounter += 3;
            int offset = moveOffset - moveCounter * stepUnit[currentPhrase];
            if (offset > 0) {
                moveOffset = offset;
            } else {
                moveMode = 0;
            }
        }
    if (phase == 1) {
        // The post-decrement allows up to rowHeight + 1 steps before phase 2 is forced.
        if (frameCounter-- >= 0) {
            int done = 0;
            // Each half moves one step toward startX until another step would overshoot. done
            // reaches 2 only when both halves refuse in the same call.
            if (curX + charWidths[currentPhrase][highlightIndex[currentPhrase]] + maxCharWidth[currentPhrase] < startX[currentPhrase]) {
                curX += charWidths[currentPhrase][highlightIndex[currentPhrase]] + maxCharWidth[currentPhrase];
            } else {
                done++;
            }
            if (curEndX - (charWidths[currentPhrase][highlightIndex[currentPhrase] + 1] + maxCharWidth[currentPhrase]) >= startX[currentPhrase]) {
                curEndX -= charWidths[currentPhrase][highlightIndex[currentPhrase] + 1] + maxCharWidth[currentPhrase];
            } else {
                done++;
            }
            if (done == 2) {
                phase = 2;
                frameCounter = rowHeight[currentPhrase];
            }
        } else {
            phase = 2;
            frameCounter = rowHeight[currentPhrase];
        }
    } else if (phase == 2) {
        // Counts down from rowHeight to 0 before phase 3.
        if (frameCounter-- == 0) {
            phase = 3;
            frameCounter = rowHeight[currentPhrase];
        }
    } else if (phase == 3) {
        // Runs on past 0 to -3, which gives phase 3 extra steps.
        if (frameCounter-- == -3) {
            phase = 4;
            endCountdown = endSpriteFrames;
        }
    } else if (phase == 4) {
        // A single setup step that starts the end-sprite countdown and arms only column 0.
        endCountdown--;
        headFrames[0] = headSpriteFrames;
        tailFrames[0] = tailSpriteFrames;
        for (int i = 1; i < columnCount; i++) {
            headFrames[i] = 0;
            tailFrames[i] = 0;
        }
        frameCounter = 0;
        phase = 5;
    } else if (phase == 5) {
        endCountdown--;
        // Each step ages every armed column and arms the next one outward, so the column
        // animations start one step apart. The banner goes idle once the outermost column's head
        // countdown is at 0 or below.
        frameCounter++;
        int i;
        for (i = 0; i < frameCounter && i < columnCount; i++) {
            headFrames[i] = headFrames[i] - 1;
            tailFrames[i] = tailFrames[i] - 1;
        }
        if (frameCounter < columnCount) {
            headFrames[frameCounter] = headSpriteFrames;
            tailFrames[frameCounter] = tailSpriteFrames;
        } else if (headFrames[columnCount - 1] <= 0) {
            phase = 0;
        }
    }
}

public static void paint(Graphics gc) {
    int tileW = SpriteSheet.frameWidth(114);
    if (phase > 0 && moveMode > 0)
        if (moveMode == 1) {
            int x = moveOffset;
            for (int n = 0; x > 0 && n < visibleCount; n++) {
                SpriteSheet.drawFrame(gc, x, baseY + charSpacing, 114, 10);
                x -= tileW;
            }
            int xRight = GameDisplay.screenWidth - moveOffset;
            for (int i = 0; xRight < GameDisplay.screenWidth && i < visibleCount; i++) {
                SpriteSheet.drawFrame(gc, xRight, baseY - charSpacing, 114, 6);
                xRight += tileW;
            }
        } else if (moveMode == 2) {
            // Mode 2 fills each row to the screen edge with no tile limit, with the rows on
            // swapped sides of baseY.
            int x = moveOffset;
            while (x > 0) {
                SpriteSheet.drawFrame(gc, x, baseY - charSpacing, 114, 10);
                x -= tileW;
            }
            int xRight = GameDisplay.screenWidth - moveOffset;
            while (xRight < GameDisplay.screenWidth) {
                SpriteSheet.drawFrame(gc, xRight, baseY + charSpacing, 114, 6);
                xRight += tileW;
            }
        }
    int r;
    if (phase == 1) {
        // The left half is drawn from the split character leftwards, each character one
        // maxCharWidth gap further out, until the left edge; the right half mirrors this from
        // curEndX.
        int i = curX;
        for (r = highlightIndex[currentPhrase]; r >= 0 && i >= 0; ) {
            TextRenderer.phraseFont.drawString(gc, phrases[currentPhrase].substring(r, r + 1), i, baseY, 6);
            if (r > 0)
                i -= charWidths[currentPhrase][r - 1] + maxCharWidth[currentPhrase];
            r--;
        }
        int xRight = curEndX;
        for (r = highlightIndex[currentPhrase] + 1; r < phraseLengths[currentPhrase] && xRight < GameDisplay.screenWidth; ) {
            TextRenderer.phraseFont.drawString(gc, phrases[currentPhrase].substring(r, r + 1), xRight, baseY, 6);
            xRight += charWidths[currentPhrase][r] + maxCharWidth[currentPhrase];
            r++;
        }
    } else if (phase == 2) {
        // count is frameCounter plus the distance from the split, and a character keeps its gap
        // only while count reaches rowHeight. As frameCounter falls, the gaps close from the split
        // outward.
        int n = startX[currentPhrase] - charWidths[currentPhrase][highlightIndex[currentPhrase]];
        int count = frameCounter;
        for (r = highlightIndex[currentPhrase]; r >= 0 && n >= 0; ) {
            TextRenderer.phraseFont.drawString(gc, phrases[currentPhrase].substring(r, r + 1), n, baseY, 6);
            if (r > 0) {
                n -= charWidths[currentPhrase][r - 1];
                if (count >= rowHeight[currentPhrase])
                    n -= maxCharWidth[currentPhrase];
            }
            r--;
            count++;
        }
        int xRight = startX[currentPhrase];
        int countRight = frameCounter;
        for (r = highlightIndex[currentPhrase] + 1; r < phraseLengths[currentPhrase] && xRight < GameDisplay.screenWidth; ) {
            TextRenderer.phraseFont.drawString(gc, phrases[currentPhrase].substring(r, r + 1), xRight, baseY, 6);
            xRight += charWidths[currentPhrase][r];
            if (countRight >= rowHeight[currentPhrase])
                xRight += maxCharWidth[currentPhrase];
            r++;
            countRight++;
        }
    } else if (phase == 3) {
        // Characters near the split sit one pixel apart, while those whose count reaches rowHeight
        // snap to the unspaced plainX. The spacing spreads outward as frameCounter falls toward
        // -3.
        int n = startX[currentPhrase] - charWidths[currentPhrase][highlightIndex[currentPhrase]] - 1;
        int plainX = startX[currentPhrase] - charWidths[currentPhrase][highlightIndex[currentPhrase]];
        int count = frameCounter;
        for (r = highlightIndex[currentPhrase]; r >= 0 && n >= 0; ) {
            TextRenderer.phraseFont.drawString(gc, phrases[currentPhrase].substring(r, r + 1), n, baseY, 6);
            if (r > 0) {
                plainX -= charWidths[currentPhrase][r - 1];
                n -= charWidths[currentPhrase][r - 1] + 1;
                if (count >= rowHeight[currentPhrase])
                    n = plainX;
            }
            r--;
            count++;
        }
        int xRight = startX[currentPhrase];
        int plainXRight = startX[currentPhrase];
        int countRight = frameCounter;
        for (r = highlightIndex[currentPhrase] + 1; r < phraseLengths[currentPhrase] && xRight < GameDisplay.screenWidth; ) {
            TextRenderer.phraseFont.drawString(gc, phrases[currentPhrase].substring(r, r + 1), xRight, baseY, 6);
            plainXRight += charWidths[currentPhrase][r];
            xRight += charWidths[currentPhrase][r] + 1;
            if (countRight >= rowHeight[currentPhrase])
                xRight = plainXRight;
            r++;
            countRight++;
        }
    } else if (phase == 4) {
        // The text stays one pixel spaced, and characters overlapping the centre sprite's
        // headSize-wide span are skipped while sprite 19 plays at the centre.
        int n = startX[currentPhrase] - charWidths[currentPhrase][highlightIndex[currentPhrase]] - 1;
        for (r = highlightIndex[currentPhrase]; r >= 0 && n >= 0; ) {
            if (n + charWidths[currentPhrase][r] <= GameDisplay.screenWidth - headSize >> 1)
                TextRenderer.phraseFont.drawString(gc, phrases[currentPhrase].substring(r, r + 1), n, baseY, 6);
            if (r > 0)
                n -= charWidths[currentPhrase][r - 1] + 1;
            r--;
        }
        int xRight = startX[currentPhrase];
        for (r = highlightIndex[currentPhrase] + 1; r < phraseLengths[currentPhrase] && xRight < GameDisplay.screenWidth; ) {
            if (xRight >= (GameDisplay.screenWidth - headSize >> 1) + headSize)
                TextRenderer.phraseFont.drawString(gc, phrases[currentPhrase].substring(r, r + 1), xRight, baseY, 6);
            xRight += charWidths[currentPhrase][r] + 1;
            r++;
        }
        Sprite.drawFrame(gc, GameDisplay.screenWidth >> 1, baseY, 19, endSpriteFrames - endCountdown);
    } else if (phase == 5) {
        // The hidden span widens by tailSize on each side per frameCounter step, keeping pace with
        // the columns drawn below.
        int n = startX[currentPhrase] - charWidths[currentPhrase][highlightIndex[currentPhrase]] - 1;
        for (r = highlightIndex[currentPhrase]; r >= 0 && n >= 0; ) {
            if (n + charWidths[currentPhrase][r] <= (GameDisplay.screenWidth - headSize >> 1) + (tailSize >> 1) - tailSize * (frameCounter + 1))
                TextRenderer.phraseFont.drawString(gc, phrases[currentPhrase].substring(r, r + 1), n, baseY, 6);
            if (r > 0)
                n -= charWidths[currentPhrase][r - 1] + 1;
            r--;
        }
        int xRight = startX[currentPhrase];
        for (r = highlightIndex[currentPhrase] + 1; r < phraseLengths[currentPhrase] && xRight < GameDisplay.screenWidth; ) {
            if (xRight >= (GameDisplay.screenWidth - headSize >> 1) + headSize + tailSize * frameCounter + (tailSize >> 1))
                TextRenderer.phraseFont.drawString(gc, phrases[currentPhrase].substring(r, r + 1), xRight, baseY, 6);
            xRight += charWidths[currentPhrase][r] + 1;
            r++;
        }
        // The frame is endSpriteFrames - endCountdown; drawing stops once the countdown drops
        // below 0.
        if (endCountdown >= 0)
            Sprite.drawFrame(gc, GameDisplay.screenWidth >> 1, baseY, 19, endSpriteFrames - endCountdown);
        // Each column sprite plays from frame 0 upward as its countdown falls and is hidden once
        // the countdown goes negative. The tailSize / 2 offset centres it on its cell.
        for (r = 0; r < columnCount; r++) {
            if (headFrames[r] >= 0)
                Sprite.drawFrame(gc, columnX[r] + (tailSize >> 1), baseY, 21, headSpriteFrames - headFrames[r]);
            if (tailFrames[r] >= 0)
                Sprite.drawFrame(gc, columnLowY[r] + (tailSize >> 1), baseY, 20, tailSpriteFrames - tailFrames[r]);
        }
    }
}
}
