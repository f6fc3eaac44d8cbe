/*
 * Runs a picture gallery that shows one unlocked background image at a time, or a text page in the
 * slot just past the last unlocked picture. init picks the first picture and builds the
 * locked-gallery text, changeBackground steps between slots, paint draws whichever is current, and
 * release drops the text and the image. All state is static, and paint and changeBackground use
 * the text list that init creates and release clears, so init has to run first.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BackgroundScreen {
    private static int backIndex;
    public static boolean hasBackground = false;
    public static int galleryState = 0;
    private static Image backImage = null;
    private static Vector galleryItems = null;

    public static void init() {
        galleryItems = new Vector();
        backIndex = 1;
        if (1 <= GameScreen.unlockedPictures) {
            backImage = TextRenderer.loadImage(new StringBuffer().append("/res/back").append(backIndex).toString());
            hasBackground = true;
        }

        if (GameScreen.unlockedPictures < 8) {
            TextRenderer.wrapText(galleryItems, TextRenderer.getString("GAL_CLOSED"), 8, 0);
            if (TextRenderer.getString("GAL_SMS_NUM", "").length() > 0) {
                galleryState = 1;
                String text;
                int pos;
                // Only the first %pp% marker is replaced with the GAL_SMS_PR string; the text is
                // then split at newlines so each paragraph is wrapped on its own.
                if ((pos = (text = TextRenderer.getString("GAL_BUY")).indexOf("%pp%")) != -1) {
                    text = new StringBuffer().append(text.substring(0, pos)).append(TextRenderer.getString("GAL_SMS_PR")).append(text.substring(pos + "%pp%".length())).toString();
                }
                String[] lines;
                for (lines = TextRenderer.split(text, '\n'), pos = 0; pos < lines.length; ++pos) {
                    TextRenderer.wrapText(galleryItems, lines[pos], 8, 0);
                }
            }
        }

    }

    public static void changeBackground(int direction) {
        // Direction 10 sets galleryState 2 and replaces the page text with SMS_FAIL, then still
        // runs through the stepping below.
        if (direction == 10) {
            galleryState = 2;
            galleryItems.removeAllElements();
            TextRenderer.wrapText(galleryItems, TextRenderer.getString("SMS_FAIL"), 8, 0);
        }

        // && binds before ||, so this blocks a backward step from picture 1 only while the gallery
        // is incomplete, and blocks any forward step from the text slot at unlockedPictures + 1.
        if (GameScreen.unlockedPictures < 8 && direction < 0 && backIndex == 1 || direction > 0 && backIndex == GameScreen.unlockedPictures + 1) {
            return;
        }

        if (backImage != null) {
            backImage = null;
            System.gc();
        }

        // Example with 3 unlocked pictures: from picture 3, +1 gives 4, which is past the unlocked
        // range, so the else branch clears hasBackground and keeps the index at 4, the text slot.
        // With all 8 unlocked, 8 + 1 wraps to 1 and 1 - 1 wraps to 8, so the text slot is never
        // reached.
        backIndex += direction;
        if (backIndex > 8) {
            backIndex = 1;
        } else if (backIndex < 1) {
            backIndex = 8;
        }

        if (backIndex <= GameScreen.unlockedPictures) {
            backImage = TextRenderer.loadImage(new StringBuffer().append("/res/back").append(backIndex).toString());
            hasBackground = true;
        } else {
            hasBackground = false;
            backIndex = GameScreen.unlockedPictures + 1;
        }
    }

    public static void release() {
        (galleryItems).removeAllElements();
        galleryItems = null;
        if (backImage != null) {
            backImage = null;
            System.gc();
        }

    }

    public static void paint(Graphics g) {
        g.setClip(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
        g.setColor(1977394);
        g.fillRect(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
        if (hasBackground) {
            // Anchor 3 centres the image; frames 177 and 173 sit in the bottom corners, because
            // flag 32 lifts each by its height and flag 8 moves 173 left by its width.
            g.drawImage(backImage, GameDisplay.screenWidth >> 1, GameDisplay.screenHeight >> 1, 3);
            SpriteSheet.drawFrame(g, 0, GameDisplay.screenHeight, 177, 36);
            SpriteSheet.drawFrame(g, GameDisplay.screenWidth, GameDisplay.screenHeight, 173, 40);
        } else if (galleryState == 1) {
            GameMenu.drawMessageList(g, galleryItems, 8, true, true);
        } else {
            GameMenu.drawMessageList(g, galleryItems, 8, true, false);
        }

    }
}
