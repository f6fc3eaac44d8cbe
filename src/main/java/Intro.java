/*
 * Draws a striped wipe transition. A solid background and a centred image are covered by 26
 * horizontal strips of a pattern image, and each advanceWipe call narrows the strips until the
 * centre image shows fully. setImages must run first to supply both images and reset the wipe.
 * advanceWipe marks the screen dirty, so paint redraws only after a step.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Intro {
    private static int wipeStep = 176;
    private static Image patternImage;
    private static Image centerImage;
    private static int wipeOffset = 0;
    private static boolean dirty;

    public static void setImages(Image pattern, Image center) {
        Intro.patternImage = pattern;
        Intro.centerImage = center;
        Intro.wipeOffset = 0;
        // Each step becomes screenWidth / (screenWidth >> 1), which is 2 for widths of 4 or more.
        // A 240-pixel screen then finishes after 120 calls.
        Intro.wipeStep = GameDisplay.screenWidth >> 1;
    }

    public static int advanceWipe() {
        Intro.dirty = true;
        final int step = GameDisplay.screenWidth / Intro.wipeStep;
        Intro.wipeOffset += step;
        // Returns 1 once the strips have shrunk to nothing, 0 while the wipe is still running.
        if (Intro.wipeOffset >= GameDisplay.screenWidth) {
            return 1;
        }
        return 0;
    }

    public static boolean paint(final Graphics graphics) {
        if (!Intro.dirty) {
            return false;
        }
        Intro.dirty = false;
        final int centerX = GameDisplay.screenWidth >> 1;
        final int centerY = GameDisplay.screenHeight >> 1;
        graphics.setClip(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
        graphics.setColor(1977394);
        graphics.fillRect(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
        // Anchor 3 is HCENTER | VCENTER, which centres both images on the screen.
        graphics.drawImage(Intro.centerImage, centerX, centerY, 3);
        final byte strips = 26;
        // Adding 1 makes the 26 strips cover the full height even when it is not a multiple of 26.
        final int stripHeight = GameDisplay.screenHeight / strips + 1;
        int stripY = 0;
        int stripWidth = GameDisplay.screenWidth - Intro.wipeOffset;
        // alternate strips slide from opposite sides
        for (int i = 0; i < strips; ++i) {
            graphics.setClip((i & 0x1) == 0x0 ? 0 : Intro.wipeOffset, stripY, stripWidth, stripHeight);
            graphics.drawImage(Intro.patternImage, centerX, centerY, 3);
            stripY += stripHeight;
        }
        graphics.setClip(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
        return true;
    }
}
