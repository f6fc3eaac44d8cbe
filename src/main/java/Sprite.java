/*
 * Holds animations read by load into the shared frames table. Each frame lists tile parts offset
 * from its origin, plus bounds, a duration and up to four anchor points. Static methods draw any
 * frame or part by animation and frame number through SpriteSheet.drawFrame. A Sprite instance
 * tracks playback of one animation: advance counts ticks against each frame's duration, steps
 * forward (or backward with flag 2), and sets flag 8 when the cycle wraps. load must succeed
 * before other members are used.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Sprite {
    /**
     * Indexed by animation, then frame. An animation whose frame count is not positive stays null.
     */
    static SpriteFrame[][] frames;
    static int[][] frameData;        // four extra values read per animation
    /**
     * Value 2 plays backwards, 4 pauses, and 8 is set on the tick the cycle wraps and cleared on
     * the next frame change.
     */
    public int flags = 1;
    public int animId;
    public int frameIndex;
    /**
     * Ticks spent on the current frame.
     */
    private int ticks;
    /**
     * Ticks since the cycle last wrapped.
     */
    private short totalTicks;

    public Sprite(int animId) {
        this.animId = animId;
        this.reset();
    }

    public final void reset() {
        // ~12 clears the pause and wrap flags, and the index moves to the first frame in playing
        // order, which is the last frame when reversed.
        this.flags &= ~12;
        if ((this.flags & 2) != 0) {
            this.frameIndex = frames[this.animId].length - 1;
        } else {
            this.frameIndex = 0;
        }
        this.ticks = 0;
        this.totalTicks = 0;
    }

    /**
     * Puts the index on the final frame in playing order without touching ticks or flags. The next
     * frame change therefore wraps and sets flag 8.
     */
    public final void rewind() {
        if ((this.flags & 2) == 0) {
            this.frameIndex = frames[this.animId].length - 1;
        }
        else {
            this.frameIndex = 0;
        }
    }

    /**
     * Returns the number of parts in the given frame, not a count of frames.
     */
    public static final int frameCount(int anim, int frame) {
        return frames[anim][frame].parts[0].length;
    }

    /**
     * Does nothing while paused. Otherwise each call adds a tick, and once ticks reaches the
     * frame's duration the index moves one frame in the playing direction. Forward through 3
     * frames of duration 2, the index becomes 1 after call 2, 2 after call 4, and 0 with flag 8
     * after call 6.
     */
    public final void advance() {
        if ((this.flags & 4) == 0) {
            ++this.ticks;
            ++this.totalTicks;
            if ((this.flags & 2) == 0) {
                if (this.ticks >= frames[this.animId][this.frameIndex].duration) {
                    this.ticks = 0;
                    if (++this.frameIndex >= frames[this.animId].length) {
                        this.frameIndex = 0;
                        this.totalTicks = 0;
                        this.flags |= 8;
                    } else {
                        // -9 is ~8, so this clears the wrap flag.
                        this.flags &= -9;
                    }
                }
            } else if (this.ticks >= frames[this.animId][this.frameIndex].duration) {
                this.ticks = 0;
                if (--this.frameIndex < 0) {
                    this.frameIndex = frames[this.animId].length - 1;
                    this.totalTicks = 0;
                    this.flags |= 8;
                } else {
                    this.flags &= -9;
                }
            }
        }
    }

    /**
     * An out-of-range frame number, a part past the end, or a disabled part draws nothing. part
     * must not be negative.
     */
    public static void drawPart(Graphics graphics, int x, int y, int anim, int frameNo, int part) {
        if (frameNo >= 0 && frameNo < frames[anim].length) {
            SpriteFrame frame;
            // parts[0] holds tile ids, parts[1] and parts[2] the x and y offsets from the origin,
            // and parts[3] a nonzero enable mark.
            if (part < (frame = frames[anim][frameNo]).parts[0].length && frame.parts[3][part] != 0) {
                SpriteSheet.drawFrame(graphics, x + frame.originX + frame.parts[1][part], y + frame.originY + frame.parts[2][part], frame.parts[0][part], 0);
            }

        }
    }

    /**
     * Returns originX plus the part's x offset, or 0 for an out-of-range part. frameNo must
     * already be valid.
     */
    public static int getFrameX(int anim, int frameNo, int part) {
        SpriteFrame frame = frames[anim][frameNo];

        return part >= 0 && part < frame.parts[0].length ? frame.originX + frame.parts[1][part] : 0;
    }

    public static void drawFrame(Graphics graphics, int x, int y, int anim, int frameNo) {
        if (frameNo >= 0 && frameNo < frames[anim].length) {
            SpriteFrame frame;
            int partCount = (frame = frames[anim][frameNo]).parts[0].length;

            for(int part = 0; part < partCount; ++part) {
                if (frame.parts[3][part] != 0) {
                    SpriteSheet.drawFrame(graphics, x + frame.originX + frame.parts[1][part], y + frame.originY + frame.parts[2][part], frame.parts[0][part], 0);
                }
            }

        }
    }

    /**
     * Width of the frame's bounds, the largest length drawBar can reveal.
     */
    public static int barMax(int anim, int frameNo) {
        SpriteFrame frame = frames[anim][frameNo];
        return frame.right - frame.left;
    }

    /**
     * Draws the frame clipped to length pixels from its left bound. clipRect intersects with the
     * current clip, which is saved first and restored after, so callers keep their clip.
     */
    public static void drawBar(Graphics graphics, int x, int y, int anim, int frameNo, int length) {
        SpriteFrame frame = frames[anim][frameNo];
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.clipRect(x + frame.left, y + frame.top, length, frame.bottom - frame.top);
        drawFrame(graphics, x, y, anim, frameNo);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Uses frame 0 of the animation. It draws the first count parts, then, if parts remain, draws
     * the last part's tile at part count's offset. With 5 parts and count 2, parts 0 and 1 are
     * drawn, then part 4's tile at part 2's position. count must not exceed the part count.
     */
    public static void drawLeadingParts(Graphics graphics, int x, int y, int anim, int frameNo, int count) {
        if (0 < frames[anim].length) {
            SpriteFrame frame;
            int partCount = (frame = frames[anim][0]).parts[0].length;

            int part;
            for(part = 0; part < count; ++part) {
                if (frame.parts[3][part] != 0) {
                    SpriteSheet.drawFrame(graphics, x + frame.originX + frame.parts[1][part], y + frame.originY + frame.parts[2][part], frame.parts[0][part], 0);
                }
            }

            if (count < partCount) {
                SpriteSheet.drawFrame(graphics, x + frame.originX + frame.parts[1][part], y + frame.originY + frame.parts[2][part], frame.parts[0][partCount - 1], 0);
            }
        }
    }

    /**
     * Draws the current frame with the same loop as drawFrame, but without its range check.
     */
    public final void draw(Graphics graphics, int x, int y) {
        SpriteFrame frame;
        int partCount = (frame = frames[this.animId][this.frameIndex]).parts[0].length;

        for(int part = 0; part < partCount; ++part) {
            if (frame.parts[3][part] != 0) {
                SpriteSheet.drawFrame(graphics, x + frame.originX + frame.parts[1][part], y + frame.originY + frame.parts[2][part], frame.parts[0][part], 0);
            }
        }

    }

    /**
     * Adds the x offset of anchor 1 to 4 to originX; any other anchor number gives originX alone.
     */
    public final int getAnchorX(int anchor) {
        SpriteFrame frame = frames[this.animId][this.frameIndex];
        int offset = 0;
        switch(anchor) {
        case 1:
            offset = frame.anchorX1;
            break;
        case 2:
            offset = frame.anchorX2;
            break;
        case 3:
            offset = frame.anchorX3;
            break;
        case 4:
            offset = frame.anchorX4;
        }

        return frame.originX + offset;
    }

    /**
     * Same as getAnchorX, for the y axis.
     */
    public final int getAnchorY(int anchor) {
        SpriteFrame frame = frames[this.animId][this.frameIndex];
        int offset = 0;
        switch(anchor) {
        case 1:
            offset = frame.anchorY1;
            break;
        case 2:
            offset = frame.anchorY2;
            break;
        case 3:
            offset = frame.anchorY3;
            break;
        case 4:
            offset = frame.anchorY4;
        }

        return frame.originY + offset;
    }

    /*Resource layout (big-endian):

        int     flags (bit 0 set: anchors are shorts, otherwise bytes)
        int     num_anims
        {
                short   num_frames
                short   data0..data3 (kept in frameData)

                {
                        short   left
                        short   top
                        short   width
                        short   height
                        byte    num_parts
                        byte    duration
                        short   originx
                        short   originy
                        byte    anchor_count
                        anchor1..anchor4 (as many as anchor_count)

                        {
                                short   tile
                                short   x
                                short   y
                        }
                }
        }*/


    public static boolean load(String path) {
        // Any exception, including a missing resource, makes load return false and leaves frames
        // partly built.
        try {
            InputStream in = Main.mainClass.getResourceAsStream(path);
            DataInputStream stream = new DataInputStream(in);
            // Only bit 0 of the flags word is used; it selects byte or short anchors below.
            int format = stream.readInt() & 1;
            frames = new SpriteFrame[stream.readInt()][];
            frameData  = new int [frames.length][4];
            for(int anim = 0; anim < frames.length; ++anim) {
                short numFrames = stream.readShort();
                frameData[anim][0] = stream.readShort();
                frameData[anim][1] = stream.readShort();
                frameData[anim][2] = stream.readShort();
                frameData[anim][3] = stream.readShort();
                if (numFrames > 0) {
                    frames[anim] = new SpriteFrame[numFrames];

                    for(int frameNo = 0; frameNo < numFrames; ++frameNo) {
                        (frames[anim])[frameNo] = new SpriteFrame();

                        SpriteFrame frame = (frames[anim])[frameNo];
                        frame.left = stream.readShort();
                        frame.top = stream.readShort();
                        frame.right = stream.readShort();
                        frame.bottom = stream.readShort();
                        // right and bottom arrive as width and height and become edges here, so
                        // left 10 with width 30 gives right 40.
                        frame.bottom += frame.top;
                        frame.right += frame.left;
                        byte numParts = stream.readByte();
                        frame.parts[0] = new int[numParts];
                        frame.parts[1] = new int[numParts];
                        frame.parts[2] = new int[numParts];
                        frame.parts[3] = new int[numParts];
                        frame.duration = stream.readByte();
                        frame.originX = stream.readShort();
                        frame.originY = stream.readShort();
                        byte numAnchors;
                        if ((numAnchors = stream.readByte()) > 0) {
                            if ((format & 1) == 0) {
                                frame.anchorX1 = stream.readByte();
                                frame.anchorY1 = stream.readByte();
                            } else {
                                frame.anchorX1 = stream.readShort();
                                frame.anchorY1 = stream.readShort();
                            }
                        }

                        if (numAnchors > 1) {
                            if ((format & 1) == 0) {
                                frame.anchorX2 = stream.readByte();
                                frame.anchorY2 = stream.readByte();
                            } else {
                                frame.anchorX2 = stream.readShort();
                                frame.anchorY2 = stream.readShort();
                            }
                        }

                        if (numAnchors > 2) {
                            if ((format & 1) == 0) {
                                frame.anchorX3 = stream.readByte();
                                frame.anchorY3 = stream.readByte();
                            } else {
                                frame.anchorX3 = stream.readShort();
                                frame.anchorY3 = stream.readShort();
                            }
                        }

                        if (numAnchors > 3) {
                            if ((format & 1) == 0) {
                                frame.anchorX4 = stream.readByte();
                                frame.anchorY4 = stream.readByte();
                            } else {
                                frame.anchorX4 = stream.readShort();
                                frame.anchorY4 = stream.readShort();
                            }
                        }

                        for(int part = 0; part < numParts; ++part) {
                            short tile = stream.readShort();
                            short partX = stream.readShort();
                            short partY = stream.readShort();
                            frame.parts[0][part] = tile;
                            frame.parts[1][part] = partX;
                            frame.parts[2][part] = partY;
                            // Every loaded part is enabled; drawing skips only parts whose entry
                            // is 0.
                            frame.parts[3][part] = 1;
                        }
                    }
                }
            }

            stream.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
