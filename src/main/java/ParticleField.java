/*
 * Animates a backdrop of falling tiles that leave sparks behind, plus two looping corner sprites.
 * update() advances three frame indices on every second call and pauses a random span after each
 * full cycle. It also ages out trail sparks, spawns a tile after a random delay, and moves each
 * tile down half a tile width per call, dropping it past the bottom edge. paint() draws that
 * state. initSize() must run first, since the spacing and the spawn range depend on the tile
 * width.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class ParticleField {
private static int sparkIndex = 0;

private static int sparkTimer = 20;

private static int flameIndex = 0;

private static int flameTimer = 15;

public static int glintIndex = 0;

private static int glintTimer = 5;

private static Vector fallingGems = new Vector();

private static Vector trails = new Vector();

private static int gemWidth = 0;

private static int halfGemWidth = 0;

private static int spawnTimer = 0;

private static byte tickParity = 0;

public static void initSize() {
    gemWidth = SpriteSheet.frameWidth(7);
    halfGemWidth = gemWidth >> 1;
}

public static void update() {
    // tickParity goes to 1 and then 2, and the else branch resets it to 0, so the frame indices
    // advance only on alternate calls.
    if (++tickParity % 2 != 0) {
        if (--sparkTimer <= 0) {
            sparkIndex++;
            if (sparkIndex > Sprite.frames[33].length - 1) {
                sparkIndex = 0;
                sparkTimer = GameScreen.randomRange(20, 30);
            }
        }
        if (--flameTimer <= 0) {
            flameIndex++;
            if (flameIndex > Sprite.frames[34].length - 1) {
                flameIndex = 0;
                flameTimer = GameScreen.randomRange(15, 35);
            }
        }
        if (--glintTimer <= 0) {
            glintIndex++;
            if (glintIndex > Sprite.frames[35].length - 1) {
                glintIndex = 0;
                glintTimer = GameScreen.randomRange(10, 30);
            }
        }
    } else {
        tickParity = 0;
    }
    // Walks backwards so that removing an expired spark does not shift sparks not yet visited.
    for (int i = trails.size() - 1; i >= 0; i--) {
        Spark s = (Spark)trails.elementAt(i);
        if (--s.life < 0)
            trails.removeElementAt(i);
    }
    if (--spawnTimer <= 0) {
        Particle p = new Particle();
        // Keeps the low three bits of the random pick; the top bit is then set on the value passed
        // to drawTile.
        int tileIdx = 7 & GameScreen.randomRange(0, 5);
        tileIdx |= Integer.MIN_VALUE;
        // Keeps a new tile at least one tile width from the left edge and two from the right.
        int xPos = GameScreen.randomRange(gemWidth, GameDisplay.screenWidth - (gemWidth << 1));
        p.type = tileIdx;
        p.x = xPos;
        p.y = 0;
        fallingGems.addElement(p);
        spawnTimer = GameScreen.randomRange(30, 50);
    }
    for (int i = 0; i < fallingGems.size(); i++) {
        Particle part = (Particle)fallingGems.elementAt(i);
        part.y += halfGemWidth;
        if (part.y < GameDisplay.screenHeight) {
            int dist = part.y;
            int steps = dist / gemWidth;
            int remainder = dist % gemWidth;
            // leave a trail spark once per tile of fall distance
            if (steps >= 1 && remainder < halfGemWidth) {
                // With half-width moves this fires on every second move: with width 16, y = 16, 32
                // and 48 leave a spark while 24 and 40 do not. The spark sits centred one tile
                // above the tile.
                Spark sp = new Spark(part.x + halfGemWidth, part.y - gemWidth);
                trails.addElement(sp);
            }
            continue;
        }
        // The post-decrement keeps i on the slot the next tile shifts into.
        fallingGems.removeElementAt(i--);
    }
}

public static void paint(Graphics gc) {
    Enumeration e = fallingGems.elements();
    while (e.hasMoreElements()) {
        Particle p = (Particle)e.nextElement();
        GameEngine.drawTile(gc, 0 + p.x, 0 + p.y, p.type);
    }
    int maxTrail = Sprite.frames[2].length;
    e = trails.elements();
    while (e.hasMoreElements()) {
        Spark sp = (Spark)e.nextElement();
        // The frame index rises as the spark's life counts down.
        Sprite.drawFrame(gc, 0 + sp.x, 0 + sp.y, 2, maxTrail - sp.life);
    }
    int hudH = SpriteSheet.frameHeight(159);
    Sprite.drawFrame(gc, 1, GameDisplay.screenHeight - hudH, 33, sparkIndex);
    Sprite.drawFrame(gc, GameDisplay.screenWidth - 1 - Sprite.frameData[33][2], GameDisplay.screenHeight - hudH, 34, flameIndex);
}
}
