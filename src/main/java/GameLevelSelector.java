/*
 * Level picker that shows one of eight level images with animated left and right arrows and a
 * caption, all centred in GameMenu's content area. layout must run first: it loads image 0, builds
 * the two arrow sprites and computes every position. changeLevel steps the index with wrap-around
 * and starts a short highlight on the arrow for that direction. update advances the sprites and
 * counts the highlights down, draw renders image, arrows and caption, and release drops the
 * references.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameLevelSelector {
    private static int imageX = 0;
    private static int textY = 0;
    private static int imageY = 0;
    private static int rightX = 0;
    private static int bottomY = 0;
    private static int imageIndex = 0;
    private static Sprite leftButton = null;
    private static Sprite rightButton = null;
    private static boolean leftPressed = false;
    private static int leftTimer = 0;
    private static boolean rightPressed = false;
    private static int rightTimer = 0;
   
    private static Image levelImage = null;
    private static boolean layoutVertical = false;
  
    public static void layout() 
    {
    	// A non-zero STMAL property puts the caption under the image; otherwise the caption is
    	// wrapped and centred on the screen by drawWrapped.
    	layoutVertical = TextRenderer.getInt("STMAL", 0) != 0;
        imageIndex = 0;
        levelImage = TextRenderer.loadImage("/res/l"+imageIndex);

        leftButton = new Sprite(39);
        rightButton = new Sprite(40);
        leftPressed = false;
        rightPressed = false;
        
        int imageWidth;
        int imageHeight;
        if (levelImage != null)
        {
        	imageWidth = levelImage.getWidth();
        	imageHeight = levelImage.getHeight();
        } else {
        	// Without a picture the size comes from sprite 41's frame data, and draw then paints
        	// that sprite's frame for the level instead.
        	imageWidth = Sprite.frameData[41][2];
        	imageHeight = Sprite.frameData[41][3];
        }
        // rightX mirrors imageX: a 240-wide screen and a 180-wide image give imageX 30 and rightX
        // 210.
        imageX = (GameDisplay.screenWidth - imageWidth) >> 1;
        rightX = GameDisplay.screenWidth - imageX;
        
        
        if (layoutVertical){
        	if (GameMenu.contentHeight > (imageHeight+TextRenderer.getHeight(4)))
            {
        		// The spare height is split into three equal gaps; content height 300, image 180
        		// and text 30 give a gap of 30, so imageY is contentY+30 and textY is imageY+210.
        		int cy = GameMenu.contentHeight - imageHeight - TextRenderer.getHeight(4);
        		cy = cy/3;
        		imageY = (GameMenu.contentY+cy);
        		textY = imageY + imageHeight+cy;
            } else {
            	imageY = (GameMenu.contentY+((GameMenu.contentHeight - imageHeight)>>1));
            	// When image and caption do not both fit, the image is centred in the content
            	// area, possibly starting above contentY, and the caption sits at mid-screen.
            	textY = GameDisplay.screenHeight>>1;
            }
        } else {
        	imageY = (GameMenu.contentY+((GameMenu.contentHeight - imageHeight)>>1));
        }        
       
        // Arrows are aligned so their bottom edge meets the image's bottom edge, using the height
        // of sprite 39's frame.
        bottomY = imageY+imageHeight-Sprite.frameData[39][3];
    }

    public static void changeLevel(int advance) {
        // change level to advance
        imageIndex += advance;
        // Wraps over indices 0 to 7, so stepping past either end goes to the other end.
        if (imageIndex > 7) imageIndex = 0;
        else if (imageIndex < 0) imageIndex = 7;
        if (advance < 0)
        {
        	// A highlight already running keeps its remaining time instead of restarting.
        	if (!leftPressed)
            {
        		leftPressed = true;
        		leftTimer = 4;
            }
        } else 
        if (advance > 0)
        {
        	if (!rightPressed)
            {
        		rightPressed = true;
        		rightTimer = 4;
            }
        }
        
        // Reloads only in picture mode; in sprite mode draw takes the frame straight from
        // imageIndex.
        if (levelImage != null)
        {
        	levelImage = null;
        	levelImage = TextRenderer.loadImage("/res/l"+imageIndex);
        }
    }

    public static int getLevelNumber() {
        // return the current level number
        return imageIndex+1; // counter from 0
    }

    public static void release() {
        // free resources
        leftButton = null;
        rightButton = null;
        levelImage = null;
    }


    public static void update() {
        // update animated graphics
        if (leftButton != null && rightButton != null)
        {
        	leftButton.advance();
        	rightButton.advance();
        	if (leftPressed)
        	{
        		// With the timer starting at 4 and cleared once below zero, the highlight ends on
        		// the fifth update call.
        		leftTimer--;
        		if (leftTimer < 0)
        		{
        			leftPressed = false;
        			// Returning here skips the right arrow's countdown on the tick the left
        			// highlight ends.
        			return;
        		}
        	}
        	if (rightPressed)
        	{
        		rightTimer--;
        		if (rightTimer < 0) rightPressed = false;
        	}
        }
        
    }

    public static void draw(Graphics g) {
    	// draw image
        if (levelImage != null)
        {
        	g.drawImage(levelImage, imageX, imageY, Graphics.TOP|Graphics.LEFT);
        } else {
        	Sprite.drawFrame(g, imageX, imageY, 41, imageIndex);
        }
        // left arrow
        int spriteOffsetX = Sprite.getFrameX(39, leftButton.frameIndex, 0);
        if (leftPressed) 
        {
        	
        	// Frames 195 and 196 are drawn while an arrow is pressed, 193 and 194 otherwise.
        	SpriteSheet.drawFrame(g, imageX+spriteOffsetX, bottomY, 195, Graphics.TOP|Graphics.LEFT);
        } else {
        	SpriteSheet.drawFrame(g, imageX+spriteOffsetX, bottomY, 193, Graphics.TOP|Graphics.LEFT);
        }
        // right arrow
        spriteOffsetX = Sprite.getFrameX(40, rightButton.frameIndex, 0);
        if (rightPressed) 
        {
        	SpriteSheet.drawFrame(g, rightX+spriteOffsetX, bottomY, 196, Graphics.TOP|Graphics.LEFT);
        } else {
        	SpriteSheet.drawFrame(g, rightX+spriteOffsetX, bottomY, 194, Graphics.TOP|Graphics.LEFT);
        }

        // text
        if (layoutVertical)
        {
            TextRenderer.drawString(g, TextRenderer.getString("SELST"), GameDisplay.screenWidth/2, textY, Graphics.HCENTER|Graphics.TOP, 8);
        } else {
            // In the horizontal layout drawWrapped places the caption, centring the wrapped block
            // on the full screen height.
            TextRenderer.drawWrapped(g, TextRenderer.getString("SELST"), 16, GameMenu.contentWidth);
        }
        
    }

}
