/*
 * Reads a sprite index that cuts packed image files into rectangular frames, and draws a frame by
 * clipping its image to the frame's rectangle. loadSpriteIndex has to succeed before the other
 * methods, which read the frame table it builds. Each image file is loaded only the first time one
 * of its frames is drawn.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    private static Image[] images;
    private static byte[] imageGroups;
    private static SpriteFrame[] frames;

    public static boolean loadSpriteIndex() {
        try {
            InputStream resourceAsStream = Main.mainClass.getResourceAsStream("/res/pic.ndx");
            DataInputStream stream;
            // The index holds three ints (groups, images, frames), then per group a block count,
            // and per block a frame count followed by four shorts per frame; each block is one
            // image file, so all its frames point at the current image number.
            int groupCount = (stream = new DataInputStream(resourceAsStream)).readInt();
            int imageTotal = stream.readInt();
            int frameTotal = stream.readInt();
            images = new Image[imageTotal];
            imageGroups = new byte[imageTotal];
            SpriteSheet.frames = new SpriteFrame[frameTotal];
            int frameNo = 0;
            int imageNo = 0;
            for (int group = 0; group < groupCount; ++group) {
                int blockCount = stream.readInt();
                for (int block = 0; block < blockCount; ++block) {
                    int frameCount = stream.readInt();
                    for (int f = 0; f < frameCount; ++f) {
                        SpriteFrame spriteFrame = new SpriteFrame();
                        SpriteSheet.frames[frameNo++] = spriteFrame;
                        spriteFrame.image = (short) imageNo;
                        spriteFrame.offsetX = stream.readShort();
                        spriteFrame.offsetY = stream.readShort();
                        spriteFrame.width = stream.readShort();
                        spriteFrame.height = stream.readShort();
                    }
                    imageGroups[imageNo++] = (byte) group;
                }
            }
            stream.close();
            System.gc();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static int frameWidth(int index) {
        if (index >= 0 && index < frames.length) {
            return frames[index].width;
        }
        return 0;
    }

    public static int frameHeight(int index) {
        if (index >= 0 && index < frames.length) {
            return frames[index].height;
        }
        return 0;
    }

    public static void drawFrame(Graphics graphics, int x, int y, int frame, int flags) {
        if (frame >= 0 && frame < frames.length) {
            SpriteFrame spriteFrame = frames[frame];
            // The flags use the Graphics anchor bits: 8 and 32 align the right and bottom edges, 1
            // and 2 centre, and other bits keep (x, y) as the top-left corner. A 20x10 frame drawn
            // at (176, 208) with flags 40 starts at (156, 198).
            if ((flags & 8) != 0) {
                x -= spriteFrame.width;
            }

            if ((flags & 32) != 0) {
                y -= spriteFrame.height;
            }

            if ((flags & 1) != 0) {
                x -= spriteFrame.width >> 1;
            }

            if ((flags & 2) != 0) {
                y -= spriteFrame.height >> 1;
            }

            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            // Narrowing the clip to the frame shows only its part of the shared image; the saved
            // clip is restored after drawing.
            graphics.clipRect(x, y, spriteFrame.width, spriteFrame.height);
            // Images are loaded lazily on first use
            if (images[spriteFrame.image] == null) {
                images[spriteFrame.image] = TextRenderer.loadImage(new StringBuffer().append("/res/p").append(spriteFrame.image).toString());
            }

            // Subtracting the frame's position inside the image moves that region onto (x, y);
            // anchor 20 is TOP | LEFT.
            graphics.drawImage(images[spriteFrame.image], x - spriteFrame.offsetX, y - spriteFrame.offsetY, 20);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
}
